/*
 * Robolectric tests of content updates. Each test drives the app through Uruchom helpers and
 * checks the singleton's database: the first full update, a tablet update pane that closes, the
 * update offer on mobile data, a background update on Wi-Fi limited to one per quarter hour,
 * updates that finish when the server has nothing new, and a server outage that leaves the update
 * pending. StandInServer is stopped inside try blocks and restarted in finally, so the tests that
 * follow get their server back.
 */
package com.elnotia.przewodnikduchowy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.elnotia.app.BazaDanych;
import com.elnotia.app.MySingleton;
import com.elnotia.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AktualizacjaTest {
    /**
     * Every read goes back through the singleton, so it sees the database of the application the
     * current test started.
     */
    private final BazaDanych baza() {
        return MySingleton.getInstance().getBaza();
    }

    @Test
    public void firstUpdateStoresAllContent() {
        Uruchom.poAktualizacji();
        assertTrue(baza().pobierzText(5, "")[1].contains("codzienna modlitwa"));
        assertEquals(2, baza().pobierzPoradnik().length);
        assertEquals("Ojcze nasz", baza().pobierzModlitwyHash("Modlitwy codzienne").get(0).get("tytul"));
        // Seven liturgy dates are expected after a full update; the Wi-Fi test below shows that
        // three of them lie in the future.
        assertEquals(7, baza().pobierzDatyLiturgii().size());
        assertTrue(baza().pobierzUstawieniaModlitwBiblijni().contains("ojcze-nasz.mp3"));
        // The stored update date uses the yyyy/MM/dd pattern and is today's date.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), baza().pobierzDataAktualizacji());
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletUpdatePaneClosesWhenDone() {
        Uruchom.serwer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper for one second lets posted UI work run before the back stack is
        // checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // On a large screen the update is a back-stack entry, so a count of zero means the pane
        // closed.
        Uruchom.czekaj(() -> main.getSupportFragmentManager().getBackStackEntryCount() == 0);
        assertEquals(7, baza().pobierzDatyLiturgii().size());
    }

    @Test
    public void checkOnMobileDataMarksUpdateOnlyWhenServerHasNewerLiturgy() {
        Uruchom.poAktualizacji();
        Uruchom.poKwadransie();
        MainActivity main = sprawdz();
        // With nothing newer on the server, the update view gets no tag.
        assertNull(main.findViewById(R.id.aktualizacja_view).getTag(R.string.aktualizacja_sprawdz));

        // Removing future liturgies makes the server's data newer than the database's, so the same
        // check now tags the view.
        Uruchom.usunPrzyszleLiturgie();
        Uruchom.poKwadransie();
        main = sprawdz();
        assertEquals("Aktualizuj", main.findViewById(R.id.aktualizacja_view).getTag(R.string.aktualizacja_sprawdz));
    }

    private MainActivity sprawdz() {
        MainActivity main = Uruchom.start();
        Uruchom.czekaj(() -> MySingleton.getInstance().isAktualizacjaSprawdzona());
        // Idles just over three seconds so delayed main-thread work after the check has run.
        ShadowLooper.idleMainLooper(3020, TimeUnit.MILLISECONDS);
        return main;
    }

    /** A start on Wi-Fi a quarter of an hour on, with newer liturgy on the server: the background update runs. */
    private static void startNaWifi() {
        Uruchom.usunPrzyszleLiturgie();
        Uruchom.poKwadransie();
        Uruchom.siec(true);
        Uruchom.start();
        Uruchom.czekaj(() -> MySingleton.getInstance().isAktualizacjaSprawdzona());
        // Three seconds of idle allow background writes to start before the callers check the
        // database.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    @Test
    public void wifiStartUpdatesInBackgroundOncePerQuarterHour() {
        Uruchom.poAktualizacji();
        startNaWifi();
        // The last day's meditation is the background update's last liturgy write.
        Calendar zaTrzyDni = Calendar.getInstance();
        zaTrzyDni.add(Calendar.DATE, 3);
        String ostatni = new SimpleDateFormat("yyyy/MM/dd").format(zaTrzyDni.getTime());
        Uruchom.czekaj(() -> String.valueOf(baza().pobierzTextLiturgii(ostatni, "Rozważanie")[1]).contains("dzień +3"));
        // All seven dates are back after the background update.
        assertEquals(7, baza().pobierzDatyLiturgii().size());
        Uruchom.czekaj(() -> baza().pobierzUstawieniaModlitewnikTytuly().contains("\"Ojcze nasz\":\"m1\""));

        // A second start in the same quarter hour: isAktualizacjaSprawdzona stays false, and the
        // database keeps the 7 − 3 = 4 dates left after removing the future ones.
        Uruchom.usunPrzyszleLiturgie();
        Uruchom.start();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertFalse(MySingleton.getInstance().isAktualizacjaSprawdzona());
        assertEquals(4, baza().pobierzDatyLiturgii().size());
    }

    @Test
    public void updatesEndWhenTheServerHasNothingNew() {
        MainActivity main = Uruchom.poAktualizacji();
        String dzis = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        // A far-future update date is set; after the update the stored date is today's again, even
        // though the server had nothing new.
        baza().ustawDataAktualizacji("2999/01/01");
        main.findViewById(R.id.aktualizacja_view).performClick();
        Aktualizacja aktualizacja = Uruchom.nastepna(main, Aktualizacja.class);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Uruchom.czekaj(aktualizacja::isFinishing);
        assertEquals(dzis, baza().pobierzDataAktualizacji());
        // The home view of the finished update screen starts MainActivity.
        aktualizacja.findViewById(R.id.home_view).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(aktualizacja).getNextStartedActivity().getComponent().getClassName());

        // The same reset is checked on the background path, by starting on Wi-Fi.
        baza().ustawDataAktualizacji("2999/01/01");
        startNaWifi();
        Uruchom.czekaj(() -> dzis.equals(baza().pobierzDataAktualizacji()));
    }

    @Test
    public void serverDownLeavesTheUpdatePending() throws Exception {
        StandInServer.stop();
        try {
            Aktualizacja aktualizacja = Uruchom.nastepna(Uruchom.start(), Aktualizacja.class);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            View postep = aktualizacja.findViewById(R.id.progressBar_aktualizuj);
            // The progress bar turning INVISIBLE marks the end of the failed attempt; the screen
            // stays open and the update date keeps its initial value.
            Uruchom.czekaj(() -> postep.getVisibility() == View.INVISIBLE);
            assertFalse(aktualizacja.isFinishing());
            assertEquals("0000/00/00", baza().pobierzDataAktualizacji());
        } finally {
            StandInServer.start();
        }
        // Once the server is back, a new start finishes the update and stores all seven dates.
        Aktualizacja ponownie = Uruchom.nastepna(Uruchom.start(), Aktualizacja.class);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Uruchom.czekaj(ponownie::isFinishing);
        assertEquals(7, baza().pobierzDatyLiturgii().size());
    }
}
