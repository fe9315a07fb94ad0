/*
 * Drives the notes feature the way a user would, screen by screen, and checks both what the
 * screens show and what the database holds. Robolectric never launches a started activity, so
 * Uruchom.nastepna builds each next screen from the intent the previous one started. Results are
 * carried back by hand with receiveResult. The helpers chain in a fixed order: notatki opens the
 * list, napisz writes a note, otworz opens it, and formularz joins them into the send form. The
 * last test repeats the flow on a large screen, where each screen is a fragment in the right pane
 * instead of an activity.
 */
package com.elnotia.przewodnikduchowy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnotia.app.BazaDanych;
import com.elnotia.app.MySingleton;
import com.elnotia.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotatkiTest {
    /**
     * Returns the singleton's database, the same one the screens write to, so assertions see
     * exactly what the UI stored.
     */
    private static BazaDanych baza() {
        return MySingleton.getInstance().getBaza();
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the view
     * has no such id.
     */
    private static String tekst(android.view.View widok, int id) {
        return ((TextView) widok.findViewById(id)).getText().toString();
    }

    /**
     * Searches from the decor view, so it finds ids anywhere in the activity's window.
     */
    private static String tekst(android.app.Activity ekran, int id) {
        return tekst(ekran.getWindow().getDecorView(), id);
    }

    /** The notes list from the home screen's "Notatki" row. */
    private static Notatki notatki() {
        // A server start failure surfaces here as an AssertionError thrown by Uruchom.serwer.
        Uruchom.serwer();
        MainActivity main = Uruchom.start();
        // Menu row 5 must start Notatki; nastepna fails the test if the next started intent names
        // any other class.
        Uruchom.kliknij((ListView) main.findViewById(R.id.main_menuList), 5);
        return Uruchom.nastepna(main, Notatki.class);
    }

    /** Writes a note through the list's add button and the editor. */
    private static void napisz(Notatki notatki, String tresc) {
        notatki.findViewById(R.id.b_dodajNotatke).performClick();
        // Peeking leaves the intent queued for nastepna to consume while keeping a reference to
        // it; receiveResult needs that reference afterwards.
        Intent prosba = shadowOf(notatki).peekNextStartedActivity();
        UtworzNotatke edytor = Uruchom.nastepna(notatki, UtworzNotatke.class);
        ((EditText) edytor.findViewById(R.id.eT_notatka)).setText(tresc);
        edytor.findViewById(R.id.b_utworzNotatke).performClick();
        // Saving must finish the editor; otherwise no result code is set to pass back.
        assertTrue(edytor.isFinishing());
        // The editor's result is delivered to the list by hand, because activities built
        // separately are not linked by Robolectric.
        shadowOf(notatki).receiveResult(prosba, shadowOf(edytor).getResultCode(), null);
    }

    /** Opens row 0 of the list. */
    private static WidokTextu otworz(Notatki notatki) {
        // Row 0 holds the note just written; the tablet test checks this with ten older notes
        // present.
        Uruchom.kliknij((ListView) notatki.findViewById(R.id.lv_notatki), 0);
        return Uruchom.nastepna(notatki, WidokTextu.class);
    }

    /** A new note's send form, opened from the note's text screen. */
    private static WyslijNotatke formularz(String tresc) {
        // Each call starts again from Login and the home screen, so calling it twice in one test
        // writes two notes.
        Notatki notatki = notatki();
        napisz(notatki, tresc);
        WidokTextu notatka = otworz(notatki);
        notatka.findViewById(R.id.send_note).performClick();
        return Uruchom.nastepna(notatka, WyslijNotatke.class);
    }

    @Test
    public void writtenNoteIsListedAndOpensWithFavourites() {
        Notatki notatki = notatki();
        napisz(notatki, "pierwsza");
        // wiersz matches the row's tV_title or tV_menuItem text and throws AssertionError if no
        // row matches.
        assertEquals(0, Uruchom.wiersz((ListView) notatki.findViewById(R.id.lv_notatki), "pierwsza"));
        WidokTextu notatka = otworz(notatki);
        assertEquals("pierwsza", tekst(notatka, R.id.tv_widok));
        notatka.findViewById(R.id.iV_ulubione_dodaj).performClick();
        assertEquals("1", tekst(notatka, R.id.tv_ulubioneCount));
    }

    @Test
    public void editUpdatesTheSameNoteWithoutQuotes() {
        Notatki notatki = notatki();
        napisz(notatki, "stara");
        WidokTextu notatka = otworz(notatki);
        notatka.findViewById(R.id.edit_note).performClick();
        // Peeked for the same reason as in napisz: the intent is needed again at the receiveResult
        // call below.
        Intent prosba = shadowOf(notatka).peekNextStartedActivity();
        UtworzNotatke edytor = Uruchom.nastepna(notatka, UtworzNotatke.class);
        EditText pole = (EditText) edytor.findViewById(R.id.eT_notatka);
        // The editor opened from a note's screen is pre-filled with that note's text.
        assertEquals("stara", pole.getText().toString());
        pole.setText("nowa");
        edytor.findViewById(R.id.b_utworzNotatke).performClick();
        assertEquals(222, shadowOf(edytor).getResultCode());
        // Result code 222 is handed back by hand, and the text screen must then show the new text.
        shadowOf(notatka).receiveResult(prosba, 222, null);
        assertEquals("nowa", tekst(notatka, R.id.tv_widok));
        // A single stored note proves the edit replaced the old text rather than adding a second
        // note.
        assertEquals(1, baza().pobierzNotatki().size());
    }

    @Test
    public void sendPostsTheNoteFromTheStoredSender() {
        WyslijNotatke formularz = formularz("do wysłania");
        // The sender address is stored after the form is open; the send still uses it, so the
        // sender is read at send time.
        baza().zapiszUstawienia("email", "ja@parafia.example");
        assertEquals("do wysłania", tekst(formularz, R.id.editText_notatka));
        ((EditText) formularz.findViewById(R.id.editText_adresat)).setText("brat@parafia.example");
        // Recording the outbox size lets get(przed) pick the message this send adds, whatever
        // entries came before.
        int przed = StandInServer.outbox().size();
        formularz.findViewById(R.id.b_wyslijNotatke_now).performClick();
        // Sending runs in the background; czekaj idles the looper and polls every 10 ms, up to
        // 1500 times, for the success toast.
        Uruchom.czekaj(() -> "wiadomość wysłana pomyślnie".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> list = StandInServer.outbox().get(przed);
        assertEquals("brat@parafia.example", list.get("odbiorcy"));
        assertEquals("ja@parafia.example", list.get("nadawca"));
        assertEquals("do wysłania", list.get("wiadomosc"));
        assertEquals("true", list.get("https"));

        // wyslijBezSerwera stops the server, clicks, and waits for the failure toast, then
        // restarts the server in a finally block.
        WyslijNotatke drugi = formularz("bez serwera");
        ((EditText) drugi.findViewById(R.id.editText_adresat)).setText("brat@parafia.example");
        Uruchom.wyslijBezSerwera(drugi.findViewById(R.id.b_wyslijNotatke_now));
    }

    @Test
    public void textLookupsReadTheirRowOrReturnNothing() {
        baza().zapiszNotatke("jedyna");
        // With 99 as the first argument, element 1 of the result is the stored text itself.
        assertEquals("jedyna", baza().pobierzText(99, "jedyna")[1]);
        // The three lookups that match no row return empty arrays, not null, so callers must check
        // the length before indexing.
        assertEquals(0, baza().pobierzText(99, "jedyna", "9999").length);
        assertEquals(0, baza().pobierzText(66, "jedyna", "2020/01/01", "Ewangelia").length);
        assertEquals(0, baza().pobierzText(0, "Ojcze nasz", "2020/01/01", "").length);
    }

    @Test
    public void sendFormRefusesWhatItsChecksRefuse() {
        WyslijNotatke formularz = formularz("tekst");
        EditText adresat = (EditText) formularz.findViewById(R.id.editText_adresat);
        int przed = StandInServer.outbox().size();

        // No email is stored yet, so the first click is refused for the missing sender even though
        // the recipient is well formed.
        adresat.setText("brat@parafia.example");
        formularz.findViewById(R.id.b_wyslijNotatke_now).performClick();
        assertEquals("Aby wysłać wiadomość należy skonfigurować pole email w ustawieniach aplikacji", ShadowToast.getTextOfLatestToast());
        baza().zapiszUstawienia("email", "ja@parafia.example");
        adresat.setText("brat(at)parafia");
        formularz.findViewById(R.id.b_wyslijNotatke_now).performClick();
        // The refusal toast repeats the rejected address after the colon.
        assertEquals("Niepoprawny adres odbiorcy: brat(at)parafia", ShadowToast.getTextOfLatestToast());
        ((EditText) formularz.findViewById(R.id.editText_notatka)).setText("");
        formularz.findViewById(R.id.b_wyslijNotatke_now).performClick();
        assertEquals("Wiadomość nie może być pusta", ShadowToast.getTextOfLatestToast());
        // None of the three refusals closes the form or posts anything.
        assertTrue(!formularz.isFinishing() && StandInServer.outbox().size() == przed);
    }

    @Test
    public void deleteRemovesTheNoteAndItsFavourite() {
        Notatki notatki = notatki();
        napisz(notatki, "do usunięcia");
        WidokTextu notatka = otworz(notatki);
        // A favourite is added first, so the test can check that deleting also removes it.
        notatka.findViewById(R.id.iV_ulubione_dodaj).performClick();
        notatka.findViewById(R.id.delete_note).performClick();
        // Deletion waits for the confirmation dialog; przycisk taps the latest dialog's positive
        // button and idles the looper.
        Uruchom.przycisk(AlertDialog.BUTTON_POSITIVE);
        assertTrue(notatka.isFinishing());
        assertEquals(876, shadowOf(notatka).getResultCode());
        // With no notes left, pobierzNotatki returns null, not an empty list.
        assertEquals(null, baza().pobierzNotatki());
        assertEquals(0, MySingleton.getInstance().getUlubioneCount());
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletWritesOpensAndSendsANote() {
        // Uruchom.tablet runs the first update, waits until its back stack is empty, then starts
        // the app again through Login.
        MainActivity main = Uruchom.tablet();
        for (int i = 1; i <= 10; i++) {
            baza().zapiszNotatke("notatka " + i);
        }
        Uruchom.kliknij((ListView) main.findViewById(R.id.main_menuList), 5);
        // prawy idles the looper before looking up the pane, so each lookup sees the fragment
        // committed by the previous click.
        Uruchom.prawy(main).getView().findViewById(R.id.b_dodajNotatke).performClick();
        Fragment edytor = Uruchom.prawy(main);
        ((EditText) edytor.getView().findViewById(R.id.eT_notatka)).setText("z tabletu");
        edytor.getView().findViewById(R.id.b_utworzNotatke).performClick();

        // After saving, the pane goes back to the notes list; the cast fails if any other fragment
        // is there.
        FragmentNotatki lista = (FragmentNotatki) Uruchom.prawy(main);
        ListView lv = (ListView) lista.getView().findViewById(R.id.lv_notatki);
        assertEquals(0, Uruchom.wiersz(lv, "z tabletu"));
        Uruchom.kliknij(lv, 0);
        FragmentWidokTextu notatka = (FragmentWidokTextu) Uruchom.prawy(main);
        assertEquals("z tabletu", tekst(notatka.getView(), R.id.tv_widok));
        notatka.getView().findViewById(R.id.edit_note).performClick();
        edytor = Uruchom.prawy(main);
        ((EditText) edytor.getView().findViewById(R.id.eT_notatka)).setText("poprawiona");
        edytor.getView().findViewById(R.id.b_utworzNotatke).performClick();
        notatka = (FragmentWidokTextu) Uruchom.prawy(main);
        assertEquals("poprawiona", tekst(notatka.getView(), R.id.tv_widok));
        notatka.getView().findViewById(R.id.send_note).performClick();
        Fragment formularz = Uruchom.prawy(main);
        ((EditText) formularz.getView().findViewById(R.id.editText_adresat)).setText("brat@parafia.example");
        int przed = StandInServer.outbox().size();
        formularz.getView().findViewById(R.id.b_wyslijNotatke_now).performClick();
        Uruchom.czekaj(() -> "wiadomość wysłana pomyślnie".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("poprawiona", StandInServer.outbox().get(przed).get("wiadomosc"));
    }
}
