/*
 * Robolectric tests of audio playback for liturgy readings and for a prayer. nagranie builds the
 * address the app is expected to request, with the user's audio id and a date key, and registers a
 * 60-second recording under it with ShadowMediaPlayer. Each test then clicks through the screens,
 * presses play and checks the singleton's MediaPlayer state and the play/stop label. A reading
 * with no registered recording must raise the player's error toast. Without a network, the play
 * button stays hidden and no audio user id is stored.
 */
package com.elnotia.przewodnikduchowy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elnotia.app.MySingleton;
import com.elnotia.entity.ExpandableListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    /** The device: media info for a recording as MediaContainer asks for it, ready after the given delay. */
    private static String nagranie(String url, int przygotowanie) {
        // Today's date is taken in GMT, not in the local zone, so the key follows the GMT day.
        SimpleDateFormat gmt = new SimpleDateFormat("yyyyMMdd");
        gmt.setTimeZone(TimeZone.getTimeZone("gmt"));
        int uzytkownik = MySingleton.getInstance().USER_AUDIO_ID;
        // The key is today's yyyyMMdd read as a number, times 636328494, plus 753 plus the user
        // id; with id 5 the added term is 758. BigDecimal keeps the product exact.
        BigDecimal klucz = new BigDecimal(636328494).multiply(new BigDecimal(gmt.format(new Date()))).add(new BigDecimal(753 + uzytkownik));
        // Only the file name changes: "_636328494_", the id, "_" and the key are inserted before
        // ".mp3".
        String adres = url.replace(".mp3", "_636328494_" + uzytkownik + "_" + klucz + ".mp3");
        // MediaInfo takes a duration of 60000 ms and the given preparation delay in ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(adres), new ShadowMediaPlayer.MediaInfo(60000, przygotowanie));
        return adres;
    }

    private static String dzien(int przesuniecie) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, przesuniecie);
        // Dashes here, not the slashes of the database dates, because this string goes into
        // recording URLs and the track lookup.
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    private static MediaPlayer odtwarzacz() {
        return MySingleton.getInstance().getMediaPlayer();
    }

    /** The liturgy screen once its recordings for today have come and the gospel's play shows. */
    private static Liturgia liturgia(MainActivity main) {
        // Menu row 0 opens Liturgia.
        Uruchom.kliknij((ListView) main.findViewById(R.id.main_menuList), 0);
        Liturgia liturgia = Uruchom.nastepna(main, Liturgia.class);
        // Group 3's play button appears only once today's recordings have arrived.
        Uruchom.czekaj(() -> grupa(liturgia, 3).findViewById(R.id.b_rozwazanie_play).getVisibility() == View.VISIBLE);
        return liturgia;
    }

    private static View grupa(Liturgia liturgia, int ktora) {
        // The view is built straight from the adapter with no view to reuse, so it reflects the
        // adapter's current state.
        ExpandableListView grupy = (ExpandableListView) ((ViewFlipper) liturgia.findViewById(R.id.viewFlipper1)).getCurrentView();
        grupy.expandGroup(ktora);
        return ((ExpandableListAdapter) grupy.getExpandableListAdapter()).getGroupView(ktora, true, null, grupy);
    }

    @Test
    public void readingPlaysAndPauses() {
        MainActivity main = Uruchom.poAktualizacji();
        Liturgia liturgia = liturgia(main);
        // A positive audio_id_user shows that fetching the recordings also stored the user id that
        // nagranie uses.
        assertTrue(Integer.parseInt(MySingleton.getInstance().getBaza().pobierzUstawienie("audio_id_user")) > 0);
        // Group 1 shows no play button.
        assertEquals(View.INVISIBLE, grupa(liturgia, 1).findViewById(R.id.b_rozwazanie_play).getVisibility());
        View play = grupa(liturgia, 3).findViewById(R.id.b_rozwazanie_play);
        assertEquals(View.VISIBLE, play.getVisibility());
        // A 500 ms preparation delay lets the test see PREPARING before playback starts.
        String adres = nagranie("https://www.biblijni.pl/nagrania/" + dzien(0) + "/ewangelia.mp3", 500);

        play.performClick();
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        assertEquals(DataSource.toDataSource(adres), shadowOf(odtwarzacz()).getDataSource());
        // The recording is prepared without holding up the screen; it plays once ready.
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(odtwarzacz()).getState());
        // After the 500 ms delay the player is playing and the label offers Stop.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(odtwarzacz().isPlaying());
        assertEquals("Stop", ((TextView) main.findViewById(R.id.tv_playinfo)).getText().toString());

        // A second press on the same button stops playback and the label returns to Play.
        play.performClick();
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        assertFalse(odtwarzacz().isPlaying());
        assertEquals("Play", ((TextView) main.findViewById(R.id.tv_playinfo)).getText().toString());

        // Moving to the next day must fetch that day's tracks.
        liturgia.findViewById(R.id.b_next).performClick();
        Uruchom.czekaj(() -> MySingleton.getInstance().getTracksForDay(dzien(1)) != null);
    }

    @Test
    public void readingWithoutRecordingShowsThePlayersError() {
        Liturgia liturgia = liturgia(Uruchom.poAktualizacji());
        // Group 4's recording is not registered with the shadow player, so preparing it fails.
        grupa(liturgia, 4).findViewById(R.id.b_rozwazanie_play).performClick();
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        assertEquals("Błąd inicjalizacji odtwarzacza", ShadowToast.getTextOfLatestToast());
        assertFalse(odtwarzacz().isPlaying());
    }

    @Test
    public void withoutConnectionPlayIsHidden() {
        MainActivity main = Uruchom.poAktualizacji();
        // With no network, forcing setShowPlay(true) still leaves the button hidden, and no audio
        // user id is stored.
        Uruchom.siec(null);
        Uruchom.kliknij((ListView) main.findViewById(R.id.main_menuList), 0);
        Liturgia liturgia = Uruchom.nastepna(main, Liturgia.class);
        ExpandableListAdapter adapter = (ExpandableListAdapter) ((ExpandableListView) ((ViewFlipper) liturgia.findViewById(R.id.viewFlipper1)).getCurrentView()).getExpandableListAdapter();
        adapter.setShowPlay(true);
        assertEquals(View.INVISIBLE, grupa(liturgia, 3).findViewById(R.id.b_rozwazanie_play).getVisibility());
        assertEquals("", MySingleton.getInstance().getBaza().pobierzUstawienie("audio_id_user"));
    }

    @Test
    public void prayerPlaysAndTheBottomMenuPausesIt() {
        // Wi-Fi is on before the update, and the test waits until prayer titles are stored, so the
        // prayer's play button can appear.
        Uruchom.siec(true);
        MainActivity main = Uruchom.poAktualizacji();
        Uruchom.czekaj(() -> MySingleton.getInstance().getBaza().pobierzUstawieniaModlitewnikTytuly().contains("Ojcze nasz"));
        Uruchom.kliknij((ListView) main.findViewById(R.id.main_menuList), 3);
        ModlitewnikLista typy = Uruchom.nastepna(main, ModlitewnikLista.class);
        ListView lv = (ListView) typy.findViewById(R.id.lv_modlitewnik);
        // The rows are found by title, because row order comes from the database.
        Uruchom.kliknij(lv, Uruchom.wiersz(lv, "Modlitwy codzienne"));
        Modlitewnik modlitwy = Uruchom.nastepna(typy, Modlitewnik.class);
        lv = (ListView) modlitwy.findViewById(R.id.lv_modlitewnik);
        Uruchom.kliknij(lv, Uruchom.wiersz(lv, "Ojcze nasz"));
        WidokTextu modlitwa = Uruchom.nastepna(modlitwy, WidokTextu.class);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, modlitwa.findViewById(R.id.ib_biblijni).getVisibility());
        View play = modlitwa.findViewById(R.id.iB_wt_play);
        assertEquals(View.VISIBLE, play.getVisibility());
        // A zero preparation delay lets the prayer play after only 10 ms of idle.
        String adres = nagranie("https://www.biblijni.pl/nagrania/modlitwy/ojcze-nasz.mp3", 0);

        play.performClick();
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        assertEquals(DataSource.toDataSource(adres), shadowOf(odtwarzacz()).getDataSource());
        assertTrue(odtwarzacz().isPlaying());
        View dolny = modlitwa.findViewById(R.id.play_view);
        assertNotNull(dolny);
        // The bottom play_view pauses at once; resuming needs an idle before isPlaying turns true.
        dolny.performClick();
        assertFalse(odtwarzacz().isPlaying());
        dolny.performClick();
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        assertTrue(odtwarzacz().isPlaying());
    }
}
