/*
 * Checks that saved settings change later behaviour and that a PIN locks features until the right
 * login. Settings are changed through the settings dialog or written straight to the database. The
 * app is then started again with Uruchom.start, because saving finishes the home screen and
 * settings are read on a new start. A phone test and a tablet test cover the lock, and the last
 * test checks the widget's title before any liturgy is stored.
 */
package com.elnotia.przewodnikduchowy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elnotia.app.MyWidgetProvider;
import com.elnotia.app.MySingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UstawieniaTest {
    /**
     * The toast shown when a locked feature is used.
     */
    private static final String ZABLOKOWANE = "Aby korzystać z tej funkcjonalności należy się zalogować";

    /** Opens the settings dialog from a settings button and returns it. */
    private static AlertDialog ustawienia(View przycisk) {
        // The dialog is built on click, so the looper is idled before the latest dialog is
        // fetched.
        przycisk.performClick();
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Throws ClassCastException if the id is not an EditText inside the dialog.
     */
    private static void wpisz(AlertDialog dialog, int id, String tekst) {
        ((EditText) dialog.findViewById(id)).setText(tekst);
    }

    @Test
    public void savedSettingsChangeWhatTheirReadersDo() {
        MainActivity main = Uruchom.poAktualizacji();
        AlertDialog dialog = ustawienia(main.findViewById(R.id.ustawienia_view));
        ((CheckBox) dialog.findViewById(R.id.cb_aktualizuj)).setChecked(false);
        RadioGroup font = (RadioGroup) dialog.findViewById(R.id.rg_font_rozmiar);
        font.check(font.findViewWithTag("24").getId());
        wpisz(dialog, R.id.et_ilosc_liturgii, "2");
        wpisz(dialog, R.id.et_dni_do_wykasowania, "-1");
        // Saving finishes the home screen, so the app is started again below to read the new
        // settings.
        Uruchom.przycisk(AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        // Right after saving, four liturgy dates remain stored.
        assertEquals(4, MySingleton.getInstance().getBaza().pobierzDatyLiturgii().size());

        main = Uruchom.start();
        // With the update box unchecked, the update button's tag under aktualizacja_sprawdz reads
        // "Aktualizuj".
        assertEquals("Aktualizuj", main.findViewById(R.id.aktualizacja_view).getTag(R.string.aktualizacja_sprawdz));
        Liturgia liturgia = Uruchom.nastepna(main, Liturgia.class);
        // The flipper holds two pages, matching the "2" entered above.
        assertEquals(2, ((ViewFlipper) liturgia.findViewById(R.id.viewFlipper1)).getChildCount());
        MySingleton.getInstance().getBaza().zapiszNotatke("duże litery");
        Uruchom.kliknij((ListView) main.findViewById(R.id.main_menuList), 5);
        Notatki notatki = Uruchom.nastepna(main, Notatki.class);
        Uruchom.kliknij((ListView) notatki.findViewById(R.id.lv_notatki), 0);
        TextView tekst = (TextView) Uruchom.nastepna(notatki, WidokTextu.class).findViewById(R.id.tv_widok);
        // getTextSize returns pixels; dividing by scaledDensity gives sp, which must equal the
        // chosen tag 24 within 0.01.
        assertEquals(24f, tekst.getTextSize() / RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().scaledDensity, 0.01f);
    }

    @Test
    public void pinLocksUntilTheRightLogin() {
        MainActivity main = Uruchom.poAktualizacji();
        MySingleton.getInstance().getBaza().zapiszUstawienia("email", "jan@parafia.example");
        MySingleton.getInstance().getBaza().zapiszUstawienia("pin", "1234");
        main = Uruchom.start();
        // Discards the screen the start opened, so the assertNull below sees only what the tap
        // started.
        shadowOf(main).getNextStartedActivity();
        ListView menu = (ListView) main.findViewById(R.id.main_menuList);
        // With a PIN stored, menu row 3 only shows the lock toast.
        Uruchom.kliknij(menu, 3);
        assertEquals(ZABLOKOWANE, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.ustawienia_view).performClick();
        assertEquals(ZABLOKOWANE, ShadowToast.getTextOfLatestToast());

        View pin = main.findViewById(R.id.pin_view);
        assertEquals(View.VISIBLE, pin.getVisibility());
        zaloguj(pin, "jan@parafia.example", "9999");
        assertEquals("Logowanie nie powiodło się", ShadowToast.getTextOfLatestToast());
        // A wrong code leaves the lock flag set.
        assertTrue(MySingleton.getInstance().getHaslo());
        zaloguj(pin, "jan@parafia.example", "1234");
        assertFalse(MySingleton.getInstance().getHaslo());
        Uruchom.kliknij(menu, 3);
        // After a correct login, row 3 opens ModlitewnikLista; nastepna fails the test if it does
        // not.
        Uruchom.nastepna(main, ModlitewnikLista.class);
    }

    private static void zaloguj(View pin, String email, String kod) {
        // Tapping the pin view opens the login dialog that is filled in below.
        pin.performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        wpisz(dialog, R.id.username, email);
        wpisz(dialog, R.id.password, kod);
        Uruchom.przycisk(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletSettingsAndLock() {
        MainActivity main = Uruchom.tablet();
        AlertDialog dialog = ustawienia(main.findViewById(R.id.ustawienia_view));
        RadioGroup start = (RadioGroup) dialog.findViewById(R.id.rg_ekran_startowy);
        // The start-screen choice is made by the radio button whose tag is "breviary".
        start.check(start.findViewWithTag("breviary").getId());
        wpisz(dialog, R.id.et_email, "jan@parafia.example");
        wpisz(dialog, R.id.et_pin, "1234");
        Uruchom.przycisk(AlertDialog.BUTTON_POSITIVE);

        main = Uruchom.start();
        View brewiarz = Uruchom.prawy(main).getView();
        assertTrue(Uruchom.prawy(main) instanceof FragmentBreviary);
        // The breviary list's adapter is set later, so the test waits for it before going on.
        Uruchom.czekaj(() -> ((ListView) brewiarz.findViewById(R.id.lv_modlitewnik)).getAdapter() != null);
        Uruchom.kliknij((ListView) main.findViewById(R.id.main_menuList), 0);
        assertTrue(Uruchom.prawy(main) instanceof FragmentLiturgia);
        main.findViewById(R.id.info_view).performClick();
        // Setting the PIN locks the info button as well, until the login below.
        assertEquals(ZABLOKOWANE, ShadowToast.getTextOfLatestToast());
        zaloguj(main.findViewById(R.id.pin_view), "jan@parafia.example", "1234");
        main.findViewById(R.id.info_view).performClick();
        assertTrue(Uruchom.prawy(main) instanceof FragmentONas);
    }

    @Test
    public void widgetWithoutTodaysLiturgyIsLeftUnchanged() {
        // Only the splash and home screen run here, with no update, and the widget's title is
        // expected to stay empty.
        Uruchom.start();
        AppWidgetManager awm = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        int id = shadowOf(awm).createWidget(MyWidgetProvider.class, R.layout.widget_layout);
        assertEquals("", ((TextView) shadowOf(awm).getViewFor(id).findViewById(R.id.group_title_widget)).getText().toString());
    }
}
