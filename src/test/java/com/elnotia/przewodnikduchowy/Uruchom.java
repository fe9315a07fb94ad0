package com.elnotia.przewodnikduchowy;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnotia.app.MySingleton;

import com.elnotia.stubs.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Test helpers: the app's own start, the stand-in server and waiting for background work. */
final class Uruchom {
    private Uruchom() {
    }

    static void serwer() {
        try {
            StandInServer.start();
        } catch (Exception e) {
            // A failed start becomes a test failure, so callers need no checked exception.
            throw new AssertionError(e);
        }
    }

    /** Taps a send button with the server down and waits for the failed-send message. */
    static void wyslijBezSerwera(View przycisk) {
        // The restart sits in finally, so later tests find the server running even if the wait
        // times out.
        StandInServer.stop();
        try {
            przycisk.performClick();
            czekaj(() -> "Nie udało się wysłać wiadomości".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            serwer();
        }
    }

    /** Idles the main looper until the condition holds; AsyncTasks run on real threads. */
    static void czekaj(BooleanSupplier warunek) {
        // 1500 rounds of at least 10 ms give the background work about 15 seconds before the test
        // fails.
        for (int i = 0; i < 1500; i++) {
            // Each round idles first, so results posted to the main looper by background threads
            // are delivered before the check.
            ShadowLooper.idleMainLooper();
            if (warunek.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting");
    }

    /** Connects Wi-Fi (true) or mobile data (false, Robolectric's default), or nothing (null). */
    static void siec(Boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int typ : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            // A type is connected only when wifi is not null and names that type; null leaves both
            // types disconnected.
            boolean wlaczona = wifi != null && wifi == (typ == ConnectivityManager.TYPE_WIFI);
            NetworkInfo info = ShadowNetworkInfo.newInstance(wlaczona ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    typ, 0, true, wlaczona ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
            shadowOf(cm).setNetworkInfo(typ, info);
            if (wlaczona) {
                shadowOf(cm).setActiveNetworkInfo(info);
            }
        }
        if (wifi == null) {
            // The loop sets no active network when nothing connects, so Robolectric's default one
            // is cleared here.
            shadowOf(cm).setActiveNetworkInfo(null);
        }
    }

    /** Lets a background update check run again, as after 16 minutes. */
    static void poKwadransie() {
        Calendar c = Calendar.getInstance();
        // The time must use this pattern; 16 minutes before 10:30:00 is stored as 10:14:00 on the
        // same day.
        c.add(Calendar.MINUTE, -16);
        MySingleton.getInstance().getBaza().zapiszUstawienia("aktualizacjaBackground", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(c.getTime()));
    }

    /** Removes the stored liturgy after today, so the server has newer days again. */
    static void usunPrzyszleLiturgie() {
        MySingleton.getInstance().getBaza().getHelper().getWritableDatabase()
                .delete("liturgia", "data_publikacji > ?", new String[] {new SimpleDateFormat("yyyy/MM/dd").format(new Date())});
    }

    /** Login, its two-second splash, then the home screen it starts. */
    static MainActivity start() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Moves the clock past the two-second splash, so Login starts the home screen.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** Taps a button (AlertDialog.BUTTON_...) of the dialog shown last. */
    static void przycisk(int ktory) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(ktory).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps row {@code pozycja} of a list, as a finger on that row would. */
    static void kliknij(ListView lista, int pozycja) {
        // The position also serves as the row id; the looper is idled so that whatever the tap
        // posts has run by the time this returns.
        lista.performItemClick(lista.getAdapter().getView(pozycja, null, lista), pozycja, pozycja);
        ShadowLooper.idleMainLooper();
    }

    /** The row of a list whose title ({@code tV_title} or {@code tV_menuItem}) is the text. */
    static int wiersz(ListView lista, String tytul) {
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            View row = lista.getAdapter().getView(i, null, lista);
            // Note rows carry tV_title and menu rows carry tV_menuItem, so either one is read.
            TextView tv = (TextView) (row.findViewById(R.id.tV_title) != null ? row.findViewById(R.id.tV_title) : row.findViewById(R.id.tV_menuItem));
            if (tv.getText().toString().equals(tytul)) {
                return i;
            }
        }
        // A missing row fails the test instead of returning -1.
        throw new AssertionError("no row " + tytul);
    }

    /** Builds the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T nastepna(Activity z, Class<T> klasa) {
        // The intent is taken, not peeked, so each started activity is built once and a second
        // call sees the next one.
        Intent intent = shadowOf(z).getNextStartedActivity();
        // A null intent fails here before getComponent is read.
        if (intent == null || !intent.getComponent().getClassName().equals(klasa.getName())) {
            fail("expected " + klasa.getSimpleName() + " but got " + intent);
        }
        return Robolectric.buildActivity(klasa, intent).setup().get();
    }

    /** A first start on a fresh database: the home screen, the update screen and its download. */
    static MainActivity poAktualizacji() {
        serwer();
        MainActivity main = start();
        Aktualizacja aktualizacja = nastepna(main, Aktualizacja.class);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        czekaj(aktualizacja::isFinishing);
        return main;
    }

    /** A tablet after its first update, started again: the liturgy is the start screen on the right. */
    static MainActivity tablet() {
        serwer();
        // This first tablet start is built without Login; an empty back stack marks the end of its
        // first update.
        MainActivity pierwszy = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        czekaj(() -> pierwszy.getSupportFragmentManager().getBackStackEntryCount() == 0);
        // The second start goes through Login, as a later start would.
        MainActivity main = start();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** The fragment in the tablet's right pane, once pending transactions have run. */
    static Fragment prawy(MainActivity main) {
        // Transactions posted by the last tap run first; without that the previous fragment would
        // be returned.
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_kontener_prawy);
    }
}
