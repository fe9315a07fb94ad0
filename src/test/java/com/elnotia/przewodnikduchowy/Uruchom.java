package com.elnotia.przewodnikduchowy;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elnotia.stubs.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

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
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper until the condition holds; AsyncTasks run on real threads. */
    static void czekaj(BooleanSupplier warunek) {
        for (int i = 0; i < 1500; i++) {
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

    /** Login, its two-second splash, then the home screen it starts. */
    static MainActivity start() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** Builds the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T nastepna(Activity z, Class<T> klasa) {
        Intent intent = shadowOf(z).getNextStartedActivity();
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
}
