/*
 * Covers the prayer book, the guide and favourites: reading a prayer, adding, editing and deleting
 * personal prayers, the question form and how it sends mail, the messenger button, and favourites
 * on phone and tablet. Helpers walk from the home menu to a screen (modlitwy, poradnik, pytanie)
 * and open rows by their visible title (otworz), so the tests do not rely on row order. Results
 * from child screens are passed back by hand with receiveResult, using the request peeked before
 * the child was taken. Data is seeded and read through MySingleton's database, and sent mail is
 * checked in the outbox the tests read.
 */
package com.elnotia.przewodnikduchowy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnotia.app.MySingleton;
import com.elnotia.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ModlitewnikTest {
    /** The prayers of one type, from the home screen through the list of types. */
    private static Modlitewnik modlitwy(MainActivity main, String typ) {
        // Row 3 of the home menu is the prayer book's list of types.
        Uruchom.kliknij((ListView) main.findViewById(R.id.main_menuList), 3);
        ModlitewnikLista typy = Uruchom.nastepna(main, ModlitewnikLista.class);
        ListView lv = (ListView) typy.findViewById(R.id.lv_modlitewnik);
        Uruchom.kliknij(lv, Uruchom.wiersz(lv, typ));
        return Uruchom.nastepna(typy, Modlitewnik.class);
    }

    /**
     * Finds the row with the given title in that list, clicks it and returns the WidokTextu it
     * opens.
     */
    private static WidokTextu otworz(android.app.Activity lista, int listaId, String tytul) {
        ListView lv = (ListView) lista.findViewById(listaId);
        Uruchom.kliknij(lv, Uruchom.wiersz(lv, tytul));
        return Uruchom.nastepna(lista, WidokTextu.class);
    }

    private static void wpisz(android.app.Activity ekran, int id, String tekst) {
        ((EditText) ekran.findViewById(id)).setText(tekst);
    }

    @Test
    public void prayerTextShowsInTheWebViewWithTheAppFont() {
        Modlitewnik modlitwy = modlitwy(Uruchom.poAktualizacji(), "Modlitwy codzienne");
        // After the update two daily prayers are stored.
        assertEquals(2, ((ListView) modlitwy.findViewById(R.id.lv_modlitewnik)).getAdapter().getCount());
        WidokTextu modlitwa = otworz(modlitwy, R.id.lv_modlitewnik, "Zdrowaś Maryjo");
        // The prayer is rendered as HTML in a WebView; the HTML last passed to loadDataWithBaseURL
        // must hold both the prayer's text and the url of the app's font file.
        String html = shadowOf((WebView) modlitwa.findViewById(R.id.tv_widok_web)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Zdrowaś Maryjo, łaski pełna"));
        assertTrue(html.contains("url('Times_New_Roman.ttf')"));
        assertEquals("Zdrowaś Maryjo", ((TextView) modlitwa.findViewById(R.id.tv_tytul)).getText().toString());
    }

    @Test
    public void personalPrayerIsAddedEditedAndDeleted() {
        Modlitewnik osobiste = modlitwy(Uruchom.poAktualizacji(), "Modlitwy osobiste");
        osobiste.findViewById(R.id.b_addPersonalPray).performClick();
        Intent prosba = shadowOf(osobiste).peekNextStartedActivity();
        AddPersonalPray nowa = Uruchom.nastepna(osobiste, AddPersonalPray.class);
        wpisz(nowa, R.id.eT_tytul, "Za rodzinę");
        nowa.findViewById(R.id.b_utworzNotatke).performClick();
        // With only the title filled, a toast says both fields are required and the editor stays
        // open.
        assertEquals("Oba pola są wymagane", ShadowToast.getTextOfLatestToast());
        assertFalse(nowa.isFinishing());
        wpisz(nowa, R.id.eT_notatka, "Panie, czuwaj nad nimi.");
        nowa.findViewById(R.id.b_utworzNotatke).performClick();
        // The result is passed back by hand, after which the list holds the new prayer.
        shadowOf(osobiste).receiveResult(prosba, shadowOf(nowa).getResultCode(), null);
        ListView lv = (ListView) osobiste.findViewById(R.id.lv_modlitewnik);
        assertEquals(1, lv.getAdapter().getCount());

        // The long press is simulated by calling the listener with a null view; the dialog's
        // positive button opens the same editor with the body already filled in.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        Uruchom.przycisk(AlertDialog.BUTTON_POSITIVE);
        prosba = shadowOf(osobiste).peekNextStartedActivity();
        AddPersonalPray edycja = Uruchom.nastepna(osobiste, AddPersonalPray.class);
        assertEquals("Panie, czuwaj nad nimi.", ((EditText) edycja.findViewById(R.id.eT_notatka)).getText().toString());
        wpisz(edycja, R.id.eT_tytul, "Za rodzinę i przyjaciół");
        edycja.findViewById(R.id.b_utworzNotatke).performClick();
        shadowOf(osobiste).receiveResult(prosba, shadowOf(edycja).getResultCode(), null);
        // After the edit the list screen is opened again, so the new Modlitewnik is taken, and its
        // row 0 has the new title.
        osobiste = Uruchom.nastepna(osobiste, Modlitewnik.class);
        lv = (ListView) osobiste.findViewById(R.id.lv_modlitewnik);
        assertEquals(0, Uruchom.wiersz(lv, "Za rodzinę i przyjaciół"));

        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        // Negative on the item dialog, then positive on the dialog shown next, deletes the prayer;
        // the list screen then reopens with no rows.
        Uruchom.przycisk(AlertDialog.BUTTON_NEGATIVE);
        Uruchom.przycisk(AlertDialog.BUTTON_POSITIVE);
        osobiste = Uruchom.nastepna(osobiste, Modlitewnik.class);
        assertEquals(0, ((ListView) osobiste.findViewById(R.id.lv_modlitewnik)).getAdapter().getCount());
    }

    private static Poradnik poradnik() {
        MainActivity main = Uruchom.poAktualizacji();
        // Row 4 of the home menu is the guide.
        Uruchom.kliknij((ListView) main.findViewById(R.id.main_menuList), 4);
        return Uruchom.nastepna(main, Poradnik.class);
    }

    /** The "Zapytaj księdza" form from the guide's extra row. */
    private static SendRichEmail pytanie(Poradnik poradnik) {
        ListView lv = (ListView) poradnik.findViewById(R.id.lv_modlitewnik);
        Uruchom.kliknij(lv, Uruchom.wiersz(lv, "Zapytaj księdza"));
        return Uruchom.nastepna(poradnik, SendRichEmail.class);
    }

    @Test
    public void helpTopicsOpenAndTheQuestionFormSends() {
        Poradnik poradnik = poradnik();
        WidokTextu temat = otworz(poradnik, R.id.lv_modlitewnik, "Jak dodać notatkę");
        // The topic's text is trimmed before it is compared.
        assertEquals("Przy czytaniu naciśnij przycisk notatki.", ((TextView) temat.findViewById(R.id.tv_widok)).getText().toString().trim());

        SendRichEmail formularz = pytanie(poradnik);
        wpisz(formularz, R.id.editText_imie, "Jan");
        wpisz(formularz, R.id.editText_nazwisko, "Kowalski");
        wpisz(formularz, R.id.editText_notatka, "Jak się modlić?");
        wpisz(formularz, R.id.editText_adresat, "jan.kowalski");
        formularz.findViewById(R.id.b_sendQuestion).performClick();
        // A recipient without a domain part is rejected with a toast that repeats it.
        assertEquals("Niepoprawny adres odbiorcy: jan.kowalski", ShadowToast.getTextOfLatestToast());
        // The outbox size and toast count are taken before the valid send, so the new message is
        // found by index and the wait is for exactly two more toasts.
        int przed = StandInServer.outbox().size();
        int toasty = ShadowToast.shownToastCount();
        wpisz(formularz, R.id.editText_adresat, "jan@parafia.example");
        formularz.findViewById(R.id.b_sendQuestion).performClick();
        // A valid send closes the form at once, while the toasts arrive later, hence the wait.
        assertTrue(formularz.isFinishing());
        Uruchom.czekaj(() -> ShadowToast.shownToastCount() == toasty + 2);
        // The entry at przed + 1 is checked, so with 4 entries before the send it is index 5; it
        // goes to a fixed recipient, not the address typed, puts the sender's name before the
        // question and was sent over HTTPS.
        assertEquals("priest@parish.example", StandInServer.outbox().get(przed + 1).get("odbiorcy"));
        assertTrue(StandInServer.outbox().get(przed + 1).get("wiadomosc").contains("Nadawca: Jan Kowalski<br>Jak się modlić?"));
        assertEquals("true", StandInServer.outbox().get(przed + 1).get("https"));

        formularz = pytanie(poradnik);
        wpisz(formularz, R.id.editText_imie, "Jan");
        wpisz(formularz, R.id.editText_nazwisko, "Kowalski");
        wpisz(formularz, R.id.editText_notatka, "Bez serwera?");
        wpisz(formularz, R.id.editText_adresat, "jan@parafia.example");
        // The same form is sent again through wyslijBezSerwera, the case with no server.
        Uruchom.wyslijBezSerwera(formularz.findViewById(R.id.b_sendQuestion));
    }

    @Test
    public void messengerButtonStartsItsViewIntent() {
        SendRichEmail formularz = pytanie(poradnik());
        // An app is registered for the view intent so the package manager can resolve it; the
        // button's started intent must carry that same data URI.
        ResolveInfo messenger = new ResolveInfo();
        messenger.activityInfo = new ActivityInfo();
        messenger.activityInfo.packageName = "com.facebook.orca";
        messenger.activityInfo.name = "com.facebook.orca.Messenger";
        Intent widok = new Intent(Intent.ACTION_VIEW, Uri.parse("fb-messenger://user/123456789"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(widok, messenger);
        formularz.findViewById(R.id.b_sendFacebook).performClick();
        assertEquals(widok.getData(), shadowOf(formularz).getNextStartedActivity().getData());
    }

    @Test
    public void favouritesFromPrayersTopicsAndNotesAreListedOpenedAndRemoved() {
        MainActivity main = Uruchom.poAktualizacji();
        // Favourites come from three sources, a prayer, a guide topic and a note, and the count on
        // the last screen reads "3".
        otworz(modlitwy(main, "Modlitwy codzienne"), R.id.lv_modlitewnik, "Ojcze nasz").findViewById(R.id.iV_ulubione_dodaj).performClick();
        Uruchom.kliknij((ListView) main.findViewById(R.id.main_menuList), 4);
        otworz(Uruchom.nastepna(main, Poradnik.class), R.id.lv_modlitewnik, "Jak czytać liturgię").findViewById(R.id.iV_ulubione_dodaj).performClick();
        MySingleton.getInstance().getBaza().zapiszNotatke("ulubiona notatka");
        Uruchom.kliknij((ListView) main.findViewById(R.id.main_menuList), 5);
        WidokTextu notatka = otworz(Uruchom.nastepna(main, Notatki.class), R.id.lv_notatki, "ulubiona notatka");
        notatka.findViewById(R.id.iV_ulubione_dodaj).performClick();
        assertEquals("3", ((TextView) notatka.findViewById(R.id.tv_ulubioneCount)).getText().toString());

        Uruchom.kliknij((ListView) main.findViewById(R.id.main_menuList), 6);
        Ulubione ulubione = Uruchom.nastepna(main, Ulubione.class);
        assertEquals(3, ((ListView) ulubione.findViewById(R.id.lv_modlitewnik)).getAdapter().getCount());
        WidokTextu temat = otworz(ulubione, R.id.lv_modlitewnik, "Jak czytać liturgię");
        // The ID_TEXTU extra set by the favourites list finds the stored topic, whose field at
        // index 2 reads "1".
        assertEquals("1", MySingleton.getInstance().getBaza().pobierzText(2, "Jak czytać liturgię", temat.getIntent().getStringExtra("ID_TEXTU"))[2]);
        assertEquals("Wybierz dzień w kalendarzu i rozwiń czytanie.", ((TextView) temat.findViewById(R.id.tv_widok)).getText().toString().trim());
        // Unstarring the topic drops the count from 3 to 2.
        temat.findViewById(R.id.iV_ulubione_dodaj).performClick();
        assertEquals("2", ((TextView) temat.findViewById(R.id.tv_ulubioneCount)).getText().toString());
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletPrayerBookAndFavourites() {
        MainActivity main = Uruchom.tablet();
        ListView menu = (ListView) main.findViewById(R.id.main_menuList);
        // On a tablet each menu pick and each row tap replaces the right pane, so the pane's view
        // is read again after every click.
        Uruchom.kliknij(menu, 3);
        ListView lv = (ListView) Uruchom.prawy(main).getView().findViewById(R.id.lv_modlitewnik);
        Uruchom.kliknij(lv, Uruchom.wiersz(lv, "Modlitwy do Ducha Świętego"));
        lv = (ListView) Uruchom.prawy(main).getView().findViewById(R.id.lv_modlitewnik);
        Uruchom.kliknij(lv, Uruchom.wiersz(lv, "Przyjdź, Duchu Święty"));
        View modlitwa = Uruchom.prawy(main).getView();
        assertTrue(shadowOf((WebView) modlitwa.findViewById(R.id.tv_widok_web)).getLastLoadDataWithBaseURL().data.contains("Przyjdź, Duchu Święty..."));
        modlitwa.findViewById(R.id.iV_ulubione_dodaj).performClick();
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_ulubioneCount)).getText().toString());
        MySingleton.getInstance().getBaza().zapiszNotatke("ulubiona notatka");
        Uruchom.kliknij(menu, 5);
        Uruchom.kliknij((ListView) Uruchom.prawy(main).getView().findViewById(R.id.lv_notatki), 0);
        Uruchom.prawy(main).getView().findViewById(R.id.iV_ulubione_dodaj).performClick();
        // A gospel favourite for today's date is added straight to the database.
        MySingleton.getInstance().getBaza().dodajUlubione(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), "Ewangelia");

        Uruchom.kliknij(menu, 6);
        lv = (ListView) Uruchom.prawy(main).getView().findViewById(R.id.lv_modlitewnik);
        // The prayer is in row 2, and row 0 is the gospel, whose iV_size button opens the full
        // text as a separate WidokTextu activity.
        assertEquals(2, Uruchom.wiersz(lv, "Przyjdź, Duchu Święty"));
        Uruchom.kliknij(lv, 0);
        Uruchom.prawy(main).getView().findViewById(R.id.iV_size).performClick();
        WidokTextu pelny = Uruchom.nastepna(main, WidokTextu.class);
        assertEquals("Ewangelia na dzień +0.", ((TextView) pelny.findViewById(R.id.tv_widok)).getText().toString().trim());

        // Back returns the pane to the favourites list.
        main.onBackPressed();
        lv = (ListView) Uruchom.prawy(main).getView().findViewById(R.id.lv_modlitewnik);
        Uruchom.kliknij(lv, Uruchom.wiersz(lv, "ulubiona notatka"));
        View notatka = Uruchom.prawy(main).getView();
        assertEquals("ulubiona notatka", ((TextView) notatka.findViewById(R.id.tv_widok)).getText().toString());
        notatka.findViewById(R.id.iV_ulubione_dodaj).performClick();
        // Unstarring the note drops the count from 3 to 2.
        assertEquals("2", ((TextView) main.findViewById(R.id.tv_ulubioneCount)).getText().toString());

        // A favourite whose prayer is gone opens empty, with nothing to share.
        MySingleton.getInstance().getBaza().dodajUlubione("0", "", "", "", 9999);
        // The row added for the missing prayer opens at position 0, and its share button shows no
        // NoticeDialogFragment.
        main.onBackPressed();
        Uruchom.kliknij((ListView) Uruchom.prawy(main).getView().findViewById(R.id.lv_modlitewnik), 0);
        Uruchom.prawy(main).getView().findViewById(R.id.iB_wt_share).performClick();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("NoticeDialogFragment"));
    }
}
