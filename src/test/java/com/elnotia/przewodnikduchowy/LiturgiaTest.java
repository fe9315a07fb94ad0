/*
 * Exercises the liturgy screen on phone and tablet: paging through days in a ViewFlipper, swipes,
 * the calendar picker, recreation, notes on a reading, text highlights and favourites. Most tests
 * start from liturgia(), which opens home menu row 0 on an updated app; strona and adapter then
 * reach the ExpandableListView on the page now shown and its adapter, where group 3 is the gospel.
 * Expected dates come from dzien, which formats today shifted by a number of days, so the
 * assertions hold on any run date. Tests with the large qualifier use Uruchom.tablet and read the
 * right-hand fragment through Uruchom.prawy instead of following started activities.
 */
package com.elnotia.przewodnikduchowy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.text.Selection;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elnotia.app.MySingleton;
import com.elnotia.entity.ExpandableListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LiturgiaTest {
    /**
     * Returns today moved by przesuniecie days in the given pattern; dzien(-1, "dd") on the 10th
     * gives "09", and Calendar.add carries across month ends, so dzien(1, "dd") on the 31st gives
     * "01".
     */
    private static String dzien(int przesuniecie, String wzor) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, przesuniecie);
        return new SimpleDateFormat(wzor).format(c.getTime());
    }

    private static Liturgia liturgia() {
        MainActivity main = Uruchom.poAktualizacji();
        Uruchom.kliknij((ListView) main.findViewById(R.id.main_menuList), 0);
        return Uruchom.nastepna(main, Liturgia.class);
    }

    private static ExpandableListView strona(Liturgia liturgia) {
        // Only the displayed child is the day on screen; the other days stay in the flipper as
        // children with their own lists.
        return (ExpandableListView) ((ViewFlipper) liturgia.findViewById(R.id.viewFlipper1)).getCurrentView();
    }

    private static ExpandableListAdapter adapter(Liturgia liturgia) {
        return (ExpandableListAdapter) strona(liturgia).getExpandableListAdapter();
    }

    private static String data(Liturgia liturgia) {
        return ((TextView) liturgia.findViewById(R.id.liturgia_tv)).getText().toString();
    }

    @Test
    public void pagesByDayWithPrevNextAndToday() {
        Liturgia liturgia = liturgia();
        ViewFlipper strony = (ViewFlipper) liturgia.findViewById(R.id.viewFlipper1);
        // Seven day pages, with today in the middle at index 3.
        assertEquals(7, strony.getChildCount());
        assertEquals(3, strony.getDisplayedChild());
        // The header starts with the two-digit day followed by a space, so the check ignores the
        // rest of the date.
        assertTrue(data(liturgia).startsWith(dzien(0, "dd") + " "));
        assertEquals("Piątek, dzień +0", ((TextView) liturgia.findViewById(R.id.liturgia_sub_tv)).getText().toString());
        ExpandableListView grupy = strona(liturgia);
        // The gospel group, index 3, opens already expanded.
        assertTrue(grupy.isGroupExpanded(3));
        assertEquals("Ewangelia", ((TextView) adapter(liturgia).getGroupView(3, true, null, grupy).findViewById(R.id.group_title)).getText().toString());
        // No second reading on a weekday: its group is a blank row.
        assertNull(adapter(liturgia).getGroupView(2, false, null, grupy).findViewById(R.id.group_title));

        // One next and two prev clicks go to +1, back to 0, then to -1, so the header shows
        // yesterday; dzis_view then jumps back to the middle page.
        liturgia.findViewById(R.id.b_next).performClick();
        assertEquals("Sobota, dzień +1", ((TextView) liturgia.findViewById(R.id.liturgia_sub_tv)).getText().toString());
        liturgia.findViewById(R.id.b_prev).performClick();
        liturgia.findViewById(R.id.b_prev).performClick();
        assertTrue(data(liturgia).startsWith(dzien(-1, "dd") + " "));
        liturgia.findViewById(R.id.dzis_view).performClick();
        assertEquals(3, strony.getDisplayedChild());
    }

    @Test
    public void swipesMoveBetweenDaysButDoNotWrap() {
        Liturgia liturgia = liturgia();
        ViewFlipper strony = (ViewFlipper) liturgia.findViewById(R.id.viewFlipper1);
        // Three next clicks from index 3 reach the last page, 6.
        for (int i = 0; i < 3; i++) {
            liturgia.findViewById(R.id.b_next).performClick();
        }
        assertEquals(6, strony.getDisplayedChild());
        // On the last page a drag from x 300 to 100 does not wrap round to the first page; a drag
        // from 100 to 300 goes back one page to index 5, which is today plus two.
        przesun(liturgia, 300, 100);
        assertEquals(6, strony.getDisplayedChild());
        przesun(liturgia, 100, 300);
        assertEquals(5, strony.getDisplayedChild());
        assertTrue(data(liturgia).startsWith(dzien(2, "dd") + " "));
    }

    /**
     * Feeds a down, move and up event along y 200, 50 ms apart, straight into the activity's
     * onTouchEvent, giving a horizontal drag from odX to doX.
     */
    private static void przesun(Liturgia liturgia, float odX, float doX) {
        long t = SystemClock.uptimeMillis();
        liturgia.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, odX, 200, 0));
        liturgia.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, doX, 200, 0));
        liturgia.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, doX, 200, 0));
    }

    @Test
    public void withoutLiturgyTheUpdateScreenOpens() {
        MainActivity main = Uruchom.start();
        // Takes the intent main started at launch off the queue, so the next one checked is the
        // one opened from the menu.
        shadowOf(main).getNextStartedActivity();
        Uruchom.kliknij((ListView) main.findViewById(R.id.main_menuList), 0);
        Liturgia liturgia = Uruchom.nastepna(main, Liturgia.class);
        // With no liturgy stored, Liturgia itself starts Aktualizacja with PIERWSZE set to "777".
        Intent aktualizacja = shadowOf(liturgia).getNextStartedActivity();
        assertEquals(Aktualizacja.class.getName(), aktualizacja.getComponent().getClassName());
        assertEquals("777", aktualizacja.getStringExtra("PIERWSZE"));
    }

    @Test
    public void calendarPicksADay() {
        Liturgia liturgia = liturgia();
        // The gospel's play button is polled with Uruchom.czekaj; the test waits for it to be
        // visible on each day it shows before going on.
        BooleanSupplier gra = () -> adapter(liturgia).getGroupView(3, true, null, strona(liturgia)).findViewById(R.id.b_rozwazanie_play).getVisibility() == View.VISIBLE;
        Uruchom.czekaj(gra);
        // Pages of one day on each side: a day two away leaves today out.
        MySingleton.getInstance().getBaza().zapiszUstawienia("ilosc_liturgii", "2");
        liturgia.findViewById(R.id.kalendarz_view).performClick();
        // peek leaves the intent queued for nastepna and keeps it, so it can be handed back with
        // the result later.
        Intent prosba = shadowOf(liturgia).peekNextStartedActivity();
        Kalendarz kalendarz = Uruchom.nastepna(liturgia, Kalendarz.class);
        // Two days back, or two ahead on the 1st or 2nd, so the day stays inside the displayed
        // month; on the 15th the target is the 13th, on the 2nd it is the 4th.
        int przesuniecie = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) > 2 ? -2 : 2;
        GridView dni = (GridView) ((ViewFlipper) kalendarz.findViewById(R.id.viewFlipper_kal)).getCurrentView().findViewById(R.id.gridview);
        for (int i = 0; i < dni.getAdapter().getCount(); i++) {
            View dzien = dni.getAdapter().getView(i, null, dni);
            // Cells are matched by their two-digit text, and the loop clicks the first cell that
            // shows the target day.
            if (((TextView) dzien).getText().toString().equals(dzien(przesuniecie, "dd"))) {
                dni.performItemClick(dzien, i, i);
                break;
            }
        }
        assertTrue(kalendarz.isFinishing());
        // Picking a day finishes the calendar with result code 128, which is passed to Liturgia by
        // hand with receiveResult.
        assertEquals(128, shadowOf(kalendarz).getResultCode());
        shadowOf(liturgia).receiveResult(prosba, 128, null);
        // The header now names the picked day, and the play button must show again on that day's
        // page before returning to today.
        assertTrue(data(liturgia).startsWith(dzien(przesuniecie, "dd") + " "));
        Uruchom.czekaj(gra);
        liturgia.findViewById(R.id.dzis_view).performClick();
        assertTrue(data(liturgia).startsWith(dzien(0, "dd") + " "));
        Uruchom.czekaj(gra);
    }

    /**
     * Keeps today's month the last with liturgy and adds one day, the 2nd, of the latest month at
     * least three months back whose 1st is a Sunday, so empty months lie between. Returns that day.
     */
    private static Calendar miesiacZLuka() {
        Uruchom.usunPrzyszleLiturgie();
        Calendar dzien = Calendar.getInstance();
        dzien.set(Calendar.DAY_OF_MONTH, 1);
        dzien.add(Calendar.MONTH, -3);
        // Each step keeps the date on a 1st, so DAY_OF_WEEK tests the weekday that each month
        // starts on.
        while (dzien.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            dzien.add(Calendar.MONTH, -1);
        }
        dzien.set(Calendar.DAY_OF_MONTH, 2);
        // One reading stored under yyyy/MM/dd puts a month with liturgy well before today's, with
        // empty months between them.
        MySingleton.getInstance().getBaza().zapiszLiturgie("<p>Ewangelia.</p>", "5", new SimpleDateFormat("yyyy/MM/dd").format(dzien.getTime()), "Poniedziałek");
        return dzien;
    }

    @Test
    public void calendarOpensOnTodaysMonthPastEmptyMonths() {
        Liturgia liturgia = liturgia();
        miesiacZLuka();
        liturgia.findViewById(R.id.kalendarz_view).performClick();
        Kalendarz kalendarz = Uruchom.nastepna(liturgia, Kalendarz.class);
        ViewFlipper miesiace = (ViewFlipper) kalendarz.findViewById(R.id.viewFlipper_kal);
        // There are several month pages, and the last one, today's month, is shown rather than the
        // first.
        assertTrue(miesiace.getChildCount() > 1);
        assertEquals(miesiace.getChildCount() - 1, miesiace.getDisplayedChild());
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletCalendarOpensOnTodaysMonthAndPutsTheFirstUnderItsWeekday() {
        MainActivity main = Uruchom.tablet();
        Calendar dzien = miesiacZLuka();
        // On a tablet the calendar opens inside the right-hand pane, so its flipper is read from
        // the pane's view.
        Uruchom.prawy(main).getView().findViewById(R.id.kalendarz_view).performClick();
        ViewFlipper miesiace = (ViewFlipper) Uruchom.prawy(main).getView().findViewById(R.id.viewFlipper_kal);
        assertEquals(miesiace.getChildCount() - 1, miesiace.getDisplayedChild());
        // Monday-first weeks: six blank cells, then the 1st under Sunday.
        GridView dni = (GridView) miesiace.getChildAt(0).findViewById(R.id.gridview);
        // Six blank cells come first, then every day of the month; a 30-day month gives 36 cells,
        // and cell 6, the seventh, shows "01".
        assertEquals(6 + dzien.getActualMaximum(Calendar.DAY_OF_MONTH), dni.getAdapter().getCount());
        assertEquals("01", ((TextView) dni.getAdapter().getView(6, null, dni)).getText().toString());
    }

    @Test
    public void recreatedScreenShowsTheDayItNames() {
        MainActivity main = Uruchom.poAktualizacji();
        // Pages of one day on each side.
        MySingleton.getInstance().getBaza().zapiszUstawienia("ilosc_liturgii", "2");
        Uruchom.kliknij((ListView) main.findViewById(R.id.main_menuList), 0);
        // The activity is built through a controller from the intent main started, so that it can
        // be recreated afterwards.
        ActivityController<Liturgia> ekran = Robolectric.buildActivity(Liturgia.class, shadowOf(main).getNextStartedActivity()).setup();
        ekran.get().findViewById(R.id.b_next).performClick();
        // After recreation the screen still shows tomorrow, at index 1, the middle of the three
        // pages that one day on each side gives.
        ekran.recreate();
        Liturgia liturgia = ekran.get();
        assertTrue(data(liturgia).startsWith(dzien(1, "dd") + " "));
        assertEquals(1, ((ViewFlipper) liturgia.findViewById(R.id.viewFlipper1)).getDisplayedChild());
    }

    @Test
    public void noteOnAReadingIsListedUnderItAndOpens() {
        Liturgia liturgia = liturgia();
        ExpandableListView grupy = strona(liturgia);
        // The add button on the gospel header opens UtworzNotatke with the reading's type in
        // TYP_POZYCJI.
        adapter(liturgia).getGroupView(3, true, null, grupy).findViewById(R.id.b_dodaj_rozwazania).performClick();
        Intent prosba = shadowOf(liturgia).peekNextStartedActivity();
        UtworzNotatke edytor = Uruchom.nastepna(liturgia, UtworzNotatke.class);
        assertEquals("Ewangelia", prosba.getStringExtra("TYP_POZYCJI"));
        ((EditText) edytor.findViewById(R.id.eT_notatka)).setText("Moja myśl");
        edytor.findViewById(R.id.b_utworzNotatke).performClick();
        // The editor's result code is passed back by hand, and the page list is fetched again
        // afterwards because the old view may have been replaced.
        shadowOf(liturgia).receiveResult(prosba, shadowOf(edytor).getResultCode(), null);

        grupy = strona(liturgia);
        // The note is listed first under the gospel's text; tapping it opens WidokTextu with
        // TYP_TEXTU "66".
        View czytanie = adapter(liturgia).getChildView(3, 0, true, null, grupy);
        View notatka = ((android.view.ViewGroup) czytanie.findViewById(R.id.rozwazania_pozycje_dolisty)).getChildAt(0);
        assertEquals("Moja myśl", ((TextView) notatka.findViewById(R.id.tv_tytul_rozwazanie_notatka)).getText().toString());
        notatka.performClick();
        WidokTextu widok = Uruchom.nastepna(liturgia, WidokTextu.class);
        assertEquals("66", widok.getIntent().getStringExtra("TYP_TEXTU"));
        assertEquals("Moja myśl", ((TextView) widok.findViewById(R.id.tv_widok)).getText().toString());
    }

    @Test
    public void selectedTextIsSavedHighlightedAndRemoved() {
        Liturgia liturgia = liturgia();
        ExpandableListView grupy = strona(liturgia);
        // The gospel's text on screen: the fourth group's header, then its text.
        EditText tekst = (EditText) grupy.getChildAt(4 - grupy.getFirstVisiblePosition()).findViewById(R.id.item_title);
        // Selects the first nine characters and drives the custom selection menu directly, without
        // a real long press.
        tekst.setSelection(0, 9);
        ActionMode.Callback menu = tekst.getCustomSelectionActionModeCallback();
        ActionMode tryb = tekst.startActionMode(menu);
        menu.onActionItemClicked(tryb, tryb.getMenu().findItem(R.id.menu_nowa_notatka));
        // Saving the selection stores one note under today's date and the key "Ewangelia_action".
        assertEquals(1, MySingleton.getInstance().getBaza().pobierzNotatkiLitugrii(dzien(0, "yyyy/MM/dd"), "Ewangelia_action").length);

        // The redrawn gospel text carries one background span that ends at 9, matching the
        // selection.
        Spanned podswietlony = (Spanned) ((EditText) adapter(liturgia).getChildView(3, 0, true, null, grupy).findViewById(R.id.item_title)).getText();
        BackgroundColorSpan[] zaznaczenia = podswietlony.getSpans(0, podswietlony.length(), BackgroundColorSpan.class);
        assertEquals(1, zaznaczenia.length);
        assertEquals(9, podswietlony.getSpanEnd(zaznaczenia[0]));

        // Running the remove item with the same selection deletes that stored note.
        tryb = tekst.startActionMode(menu);
        menu.onActionItemClicked(tryb, tryb.getMenu().findItem(R.id.menu_usun_notatka));
        assertEquals(0, MySingleton.getInstance().getBaza().pobierzNotatkiLitugrii(dzien(0, "yyyy/MM/dd"), "Ewangelia_action").length);

        // With the selection gone the action still ends normally.
        Selection.removeSelection(tekst.getText());
        // Saving with no selection still reports the save in a toast.
        tryb = tekst.startActionMode(menu);
        menu.onActionItemClicked(tryb, tryb.getMenu().findItem(R.id.menu_nowa_notatka));
        assertEquals("Notatka zapisana pomyślnie", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fullTextGoesToFavouritesAndBack() {
        Liturgia liturgia = liturgia();
        // The full-text button opens WidokTextu without its bottom menu.
        adapter(liturgia).getGroupView(3, true, null, strona(liturgia)).findViewById(R.id.b_pelny_tekst).performClick();
        WidokTextu pelny = Uruchom.nastepna(liturgia, WidokTextu.class);
        assertEquals(View.GONE, pelny.findViewById(R.id.bottom_menu).getVisibility());
        assertEquals("Ewangelia na dzień +0.", ((TextView) pelny.findViewById(R.id.tv_widok)).getText().toString().trim());
        // Starring raises the favourites count to 1; the entry then opens from Ulubione, home row
        // 6, with TYP_TEXTU "236", and starring it again there brings the count back to 0.
        pelny.findViewById(R.id.iV_ulubione_dodaj).performClick();
        assertEquals("1", ((TextView) pelny.findViewById(R.id.tv_ulubioneCount)).getText().toString());

        MainActivity main = Uruchom.start();
        Uruchom.kliknij((ListView) main.findViewById(R.id.main_menuList), 6);
        Ulubione ulubione = Uruchom.nastepna(main, Ulubione.class);
        Uruchom.kliknij((ListView) ulubione.findViewById(R.id.lv_modlitewnik), 0);
        WidokTextu zUlubionych = Uruchom.nastepna(ulubione, WidokTextu.class);
        assertEquals("236", zUlubionych.getIntent().getStringExtra("TYP_TEXTU"));
        assertEquals("Ewangelia na dzień +0.", ((TextView) zUlubionych.findViewById(R.id.tv_widok)).getText().toString().trim());
        zUlubionych.findViewById(R.id.iV_ulubione_dodaj).performClick();
        assertEquals(0, MySingleton.getInstance().getUlubioneCount());
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletLiturgyWithAReadingNote() {
        MainActivity main = Uruchom.tablet();
        FragmentLiturgia liturgia = (FragmentLiturgia) Uruchom.prawy(main);
        // On a large screen the liturgy sits in a right-hand fragment, while its subtitle view is
        // found on main itself.
        assertEquals("Piątek, dzień +0", ((TextView) main.findViewById(R.id.liturgia_sub_tv)).getText().toString());
        ExpandableListView grupy = (ExpandableListView) ((ViewFlipper) liturgia.getView().findViewById(R.id.viewFlipper1)).getCurrentView();
        ExpandableListAdapter adapter = (ExpandableListAdapter) grupy.getExpandableListAdapter();
        adapter.getGroupView(3, true, null, grupy).findViewById(R.id.b_dodaj_rozwazania).performClick();
        // On a tablet the note editor replaces the right pane instead of starting an activity.
        FragmentUtworzNotatke edytor = (FragmentUtworzNotatke) Uruchom.prawy(main);
        ((EditText) edytor.getView().findViewById(R.id.eT_notatka)).setText("Na tablecie");
        edytor.getView().findViewById(R.id.b_utworzNotatke).performClick();

        // After the save the pane holds a FragmentLiturgia again, so the fragment and its list are
        // read anew.
        liturgia = (FragmentLiturgia) Uruchom.prawy(main);
        grupy = (ExpandableListView) ((ViewFlipper) liturgia.getView().findViewById(R.id.viewFlipper1)).getCurrentView();
        View czytanie = ((ExpandableListAdapter) grupy.getExpandableListAdapter()).getChildView(3, 0, true, null, grupy);
        ((android.view.ViewGroup) czytanie.findViewById(R.id.rozwazania_pozycje_dolisty)).getChildAt(0).performClick();
        // Tapping the note swaps in FragmentWidokTextu, which shows the note's text.
        FragmentWidokTextu notatka = (FragmentWidokTextu) Uruchom.prawy(main);
        assertEquals("Na tablecie", ((TextView) notatka.getView().findViewById(R.id.tv_widok)).getText().toString());
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletMenuRowsOpenTheirScreens() {
        MainActivity main = Uruchom.tablet();
        ListView menu = (ListView) main.findViewById(R.id.main_menuList);
        // The fragment class each menu row puts into the right pane, indexed by row.
        Class<?>[] ekrany = {FragmentLiturgia.class, FragmentBibleAudio.class, FragmentBreviary.class, FragmentModlitewnikLista.class,
                FragmentPoradnik.class, FragmentNotatki.class, FragmentUlubione.class};
        // Row 0 comes last, so the liturgy pane is checked after the other screens have replaced
        // it.
        for (int wiersz : new int[] {1, 2, 3, 4, 5, 6, 0}) {
            Uruchom.kliknij(menu, wiersz);
            Fragment ekran = Uruchom.prawy(main);
            assertEquals(ekrany[wiersz], ekran.getClass());
            if (ekran instanceof FragmentBreviary) {
                // As a user would, wait for the offices before leaving the breviary.
                Uruchom.czekaj(() -> ((ListView) ekran.getView().findViewById(R.id.lv_modlitewnik)).getAdapter() != null);
            }
        }
    }
}
