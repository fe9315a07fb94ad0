/*
 * Robolectric tests of the Bible audio web view, the breviary office list and sharing a note.
 * z_menu opens a main-menu row and returns the activity it started. zaladowana and oficja wait for
 * work that follows a fetch from StandInServer. Stopping that server checks the fallbacks: a
 * default Bible address and a single error row. The tablet test looks in the right-hand fragment
 * rather than in a new activity. The sharing tests store a note, open it from Notatki and tap a
 * share dialog row, then inspect the intent ShareToFacebook starts.
 */
package com.elnotia.przewodnikduchowy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnotia.app.MySingleton;
import com.elnotia.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class BrewiarzTest {
    /**
     * The Bible address the feed supplies; without the feed, a different default address is
     * loaded.
     */
    private static final String BIBLIA = "https://www.biblijni.pl/BibliaSlowoBoze/?kk";

    private static <T extends Activity> T z_menu(int wiersz, Class<T> klasa) {
        MainActivity main = Uruchom.start();
        Uruchom.kliknij((ListView) main.findViewById(R.id.main_menuList), wiersz);
        return Uruchom.nastepna(main, klasa);
    }

    private static String zaladowana(WebView web) {
        // The URL is loaded only after a fetch, so the test waits for the first load rather than
        // reading it at once.
        Uruchom.czekaj(() -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
    }

    private static ListView oficja(View ekran) {
        ListView lista = (ListView) ekran.findViewById(R.id.lv_modlitewnik);
        // The office list gets its adapter only after the feed is read.
        Uruchom.czekaj(() -> lista.getAdapter() != null);
        return lista;
    }

    @Test
    public void bibleAudioLoadsTheFeedsLinkOrTheDefault() throws Exception {
        Uruchom.serwer();
        BibleAudio biblia = z_menu(1, BibleAudio.class);
        assertEquals(BIBLIA, zaladowana((WebView) biblia.findViewById(R.id.WebViewBibleAudio)));
        StandInServer.stop();
        try {
            biblia = z_menu(1, BibleAudio.class);
            assertEquals("http://www.biblijni.pl/BibliaSlowoBoze/", zaladowana((WebView) biblia.findViewById(R.id.WebViewBibleAudio)));
        } finally {
            StandInServer.start();
        }
    }

    @Test
    public void breviaryListsOfficesAndOpensOne() {
        Uruchom.serwer();
        Breviary brewiarz = z_menu(2, Breviary.class);
        ListView lista = oficja(brewiarz.getWindow().getDecorView());
        // Three rows; the "Kompleta (jutro)" row is disabled and drawn in the sub_text colour.
        assertEquals(3, lista.getAdapter().getCount());
        int kompleta = Uruchom.wiersz(lista, "Kompleta (jutro)");
        assertFalse(lista.getAdapter().isEnabled(kompleta));
        assertEquals(brewiarz.getResources().getColor(R.color.sub_text),
                ((TextView) lista.getAdapter().getView(kompleta, null, lista).findViewById(R.id.tV_title)).getCurrentTextColor());
        Uruchom.kliknij(lista, Uruchom.wiersz(lista, "Jutrznia"));
        // Tapping an office opens its link with ACTION_VIEW.
        Intent link = shadowOf(brewiarz).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("https://brewiarz.example/kk/jutrznia.php"), link.getData());
    }

    @Test
    public void breviaryShowsAnErrorRowWithoutTheFeed() throws Exception {
        StandInServer.stop();
        try {
            ListView lista = oficja(z_menu(2, Breviary.class).getWindow().getDecorView());
            // Without the feed, the list holds only the error row.
            assertEquals(1, lista.getAdapter().getCount());
            assertEquals(0, Uruchom.wiersz(lista, "Wystąpił błąd..."));
        } finally {
            StandInServer.start();
        }
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletBibleAudioAndBreviary() {
        MainActivity main = Uruchom.tablet();
        ListView menu = (ListView) main.findViewById(R.id.main_menuList);
        Uruchom.kliknij(menu, 1);
        // On a tablet, menu rows replace the right-hand fragment, so views are looked up under
        // Uruchom.prawy(main).
        assertEquals(BIBLIA, zaladowana((WebView) Uruchom.prawy(main).getView().findViewById(R.id.WebViewBibleAudio)));
        Uruchom.kliknij(menu, 2);
        assertEquals(3, oficja(Uruchom.prawy(main).getView()).getAdapter().getCount());
    }

    /** A note's text screen with the share dialog's row tapped; returns the share screen. */
    private static ShareToFacebook udostepnij(String tresc, int wiersz) {
        Uruchom.serwer();
        MySingleton.getInstance().getBaza().zapiszNotatke(tresc);
        Notatki notatki = z_menu(5, Notatki.class);
        // Notatki lists newest first, so row 0 is the note just saved.
        Uruchom.kliknij((ListView) notatki.findViewById(R.id.lv_notatki), 0);
        WidokTextu notatka = Uruchom.nastepna(notatki, WidokTextu.class);
        notatka.findViewById(R.id.iB_wt_share).performClick();
        ShadowLooper.idleMainLooper();
        // The share dialog is the latest dialog; the given row id picks the target.
        ShadowDialog.getLatestDialog().findViewById(wiersz).performClick();
        return Uruchom.nastepna(notatka, ShareToFacebook.class);
    }

    @Test
    public void shareToOtherAppsSendsThePlainText() {
        // An activity is registered for ACTION_SEND with text/plain so that the share has an app
        // to offer.
        ResolveInfo aplikacja = new ResolveInfo();
        aplikacja.activityInfo = new ActivityInfo();
        aplikacja.activityInfo.packageName = "com.example.poczta";
        aplikacja.activityInfo.name = "com.example.poczta.Wyslij";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), aplikacja);
        ShareToFacebook share = udostepnij("<b>Słowo</b> na dziś", R.id.rl_pozostale);
        Intent wybor = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, wybor.getAction());
        // The HTML tags are stripped: "<b>Słowo</b> na dziś" is sent as "Słowo na dziś".
        assertEquals("Słowo na dziś", ((Intent) wybor.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.isFinishing());
    }

    @Test
    public void twitterWithoutItsAppOpensTheTweetPageWith140Characters() throws Exception {
        StringBuilder dlugi = new StringBuilder();
        // Appending 11-character pieces until the length reaches 200 gives 19 pieces, 209
        // characters.
        while (dlugi.length() < 200) {
            dlugi.append("Słowo Boże ");
        }
        ShareToFacebook share = udostepnij(dlugi.toString(), R.id.rl_twitter);
        Intent strona = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The tweet page gets only the first 140 characters, URL-encoded as UTF-8, inside the
        // chooser's EXTRA_INTENT.
        assertEquals(Uri.parse("https://twitter.com/intent/tweet?text=" + URLEncoder.encode(dlugi.substring(0, 140), "UTF-8")), strona.getData());
    }

    @Test
    public void facebookOpensTheSdksLogin() {
        ShareToFacebook share = udostepnij("Słowo", R.id.rl_facebook);
        // The Facebook row starts the Facebook SDK's login activity.
        assertEquals("com.facebook.LoginActivity", shadowOf(share).getNextStartedActivity().getComponent().getClassName());
    }
}
