/*
 * Drives the app's secondary screens under Robolectric from the home screen: the prayer-book type
 * list, the about screen, the notes list, the settings dialog and the home-screen widget. Each
 * test sets up its starting state with the Uruchom helpers, reaches a screen by clicking menu rows
 * or views, and checks what that screen shows. Data is seeded and read back through the single
 * database held by MySingleton. The settings test saves through the dialog and then starts a new
 * MainActivity, so its checks pass only if the saved values are read again on launch. The widget
 * test reads Robolectric shadow fields by name to reach the views a launcher would host.
 */
package com.elnotia.przewodnikduchowy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.elnotia.app.BazaDanych;
import com.elnotia.app.MyWidgetProvider;
import com.elnotia.app.MySingleton;
import com.elnotia.app.WidgetService;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The screens that the first commit used but did not hold: Options, ModlitewnikLista, Onas, Notatki, ListProvider. */
@RunWith(RobolectricTestRunner.class)
public class EkranyTest {
    /**
     * The screens use this same database instance, so rows saved here are visible to them without
     * any reload step.
     */
    private BazaDanych baza() {
        return MySingleton.getInstance().getBaza();
    }

    @Test
    public void prayerBookListsTypesAndOpensOne() {
        MainActivity main = Uruchom.poAktualizacji();
        // Row 3 of the home menu opens the prayer-book type list, the same row that maps to
        // FragmentModlitewnikLista on a tablet.
        Uruchom.kliknij((ListView) main.findViewById(R.id.main_menuList), 3);
        ModlitewnikLista lista = Uruchom.nastepna(main, ModlitewnikLista.class);
        ListView lv = (ListView) lista.findViewById(R.id.lv_modlitewnik);
        // After the update three prayer types are listed; the row is then found by its text, so
        // the test does not depend on their order.
        assertEquals(3, lv.getAdapter().getCount());
        Uruchom.kliknij(lv, Uruchom.wiersz(lv, "Modlitwy do Ducha Świętego"));
        Modlitewnik modlitewnik = Uruchom.nastepna(lista, Modlitewnik.class);
        // The chosen type's title reaches Modlitewnik as the TYP_TEXTU extra.
        assertEquals("Modlitwy do Ducha Świętego", modlitewnik.getIntent().getStringExtra("TYP_TEXTU"));
    }

    @Test
    public void personalPrayersAreReachableInAnEmptyPrayerBook() {
        Uruchom.start();
        MainActivity main = Uruchom.start();
        // No update runs in this test, unlike poAktualizacji, yet the store already holds exactly
        // one personal prayer.
        assertEquals(1, baza().pobierzModlitwyHash("Modlitwy osobiste").size());
        Uruchom.kliknij((ListView) main.findViewById(R.id.main_menuList), 3);
        ModlitewnikLista lista = Uruchom.nastepna(main, ModlitewnikLista.class);
        ListView lv = (ListView) lista.findViewById(R.id.lv_modlitewnik);
        // With nothing else stored, the type list has a single row, so position 0 is the personal
        // prayers.
        assertEquals(1, lv.getAdapter().getCount());
        Uruchom.kliknij(lv, 0);
        Modlitewnik osobiste = Uruchom.nastepna(lista, Modlitewnik.class);
        // The add button is present even when the list is empty and its adapter counts zero rows.
        assertNotNull(osobiste.findViewById(R.id.b_addPersonalPray));
        assertEquals(0, ((ListView) osobiste.findViewById(R.id.lv_modlitewnik)).getAdapter().getCount());
    }

    @Test
    public void aboutUsShowsTheStoredText() {
        MainActivity main = Uruchom.poAktualizacji();
        // The about screen is opened from a view on the home screen, not from the menu list.
        main.findViewById(R.id.info_view).performClick();
        Onas onas = Uruchom.nastepna(main, Onas.class);
        assertTrue(((TextView) onas.findViewById(R.id.tv_widok)).getText().toString().contains("codzienna modlitwa"));
        // The favourites icon is hidden here, so the about text cannot be starred.
        assertEquals(View.INVISIBLE, onas.findViewById(R.id.iV_ulubione_dodaj).getVisibility());
    }

    @Test
    public void notesListNewestFirstAndOpensOne() {
        MainActivity main = Uruchom.start();
        // Two notes are saved in order, and the list must put the later one, "druga", in row 0.
        baza().zapiszNotatke("pierwsza");
        baza().zapiszNotatke("druga");
        Uruchom.kliknij((ListView) main.findViewById(R.id.main_menuList), 5);
        Notatki notatki = Uruchom.nastepna(main, Notatki.class);
        ListView lv = (ListView) notatki.findViewById(R.id.lv_notatki);
        assertEquals(0, Uruchom.wiersz(lv, "druga"));
        Uruchom.kliknij(lv, 0);
        WidokTextu notatka = Uruchom.nastepna(notatki, WidokTextu.class);
        assertEquals("druga", ((TextView) notatka.findViewById(R.id.tv_widok)).getText().toString());
    }

    @Test
    public void savedSettingsAreReadBackAndAnEmptyNumberKeepsTheDefault() {
        MainActivity main = Uruchom.poAktualizacji();
        // A stored count of 2 should show up pre-filled in the dialog's number field.
        baza().zapiszUstawienia("ilosc_liturgii", "2");
        main.findViewById(R.id.ustawienia_view).performClick();
        // The dialog is shown through the main looper, so the looper is idled before the latest
        // dialog is fetched.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RadioGroup start = (RadioGroup) dialog.findViewById(R.id.rg_ekran_startowy);
        // The radio buttons are found by their tags, choosing the breviary as the start screen and
        // font size 24.
        start.check(start.findViewWithTag("breviary").getId());
        RadioGroup font = (RadioGroup) dialog.findViewById(R.id.rg_font_rozmiar);
        font.check(font.findViewWithTag("24").getId());
        EditText ilosc = (EditText) dialog.findViewById(R.id.et_ilosc_liturgii);
        assertEquals("2", ilosc.getText().toString());
        // The field is cleared before confirming, to check that an empty number keeps the default
        // instead of saving the previous value.
        ilosc.setText("");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The liturgy query again returns seven days, the default count that also gives
        // LiturgiaTest its seven pages, not the stored 2.
        assertEquals(7, baza().pobierzLiturgie(System.currentTimeMillis()).size());
        MainActivity nowa = Uruchom.start();
        // The new MainActivity goes straight on to the breviary, which shows that the start-screen
        // choice was saved.
        Uruchom.nastepna(nowa, Breviary.class);
        ListView menu = (ListView) nowa.findViewById(R.id.main_menuList);
        TextView wiersz = (TextView) menu.getAdapter().getView(0, null, menu).findViewById(R.id.tV_menuItem);
        // The menu row's size is converted from pixels to sp by dividing by scaledDensity; the
        // size tagged 24 gives 30 sp on a menu row, so the row size is not the tag value itself.
        assertEquals(30f, wiersz.getTextSize() / RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().scaledDensity, 0.01f);
    }

    @Test
    public void widgetRowShowsTodaysGospel() {
        Uruchom.poAktualizacji();
        AppWidgetManager awm = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        // The shadow's createWidget binds a widget of this provider with widget_layout and returns
        // its id.
        int id = shadowOf(awm).createWidget(MyWidgetProvider.class, R.layout.widget_layout);
        // A launcher applies the widget's views in an AppWidgetHostView, which binds the list to WidgetService.
        RemoteViews widok = ReflectionHelpers.getField(((Map<?, ?>) ReflectionHelpers.getField(shadowOf(awm), "widgetInfos")).get(id), "lastRemoteViews");
        // Inflating the views into a host view gives the widget's header the same day title that
        // the liturgy screen shows.
        View widget = widok.apply(RuntimeEnvironment.getApplication(), new AppWidgetHostView(RuntimeEnvironment.getApplication()));
        assertEquals("Piątek, dzień +0", ((TextView) widget.findViewById(R.id.group_title_widget)).getText().toString());
        // The list's service intent is read from its remote adapter by field name; it is then used
        // to build WidgetService and call onGetViewFactory directly, as a host would.
        Intent intent = ReflectionHelpers.getField(ReflectionHelpers.getField(widget.findViewById(R.id.widgetListView), "mRemoteAdapter"), "mIntent");
        RemoteViewsService.RemoteViewsFactory factory = ReflectionHelpers.callInstanceMethod(
                Robolectric.buildService(WidgetService.class, intent).create().get(), "onGetViewFactory",
                ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        assertEquals(1, factory.getCount());
        TextView wiersz = (TextView) factory.getViewAt(0).apply(RuntimeEnvironment.getApplication(), null);
        // The widget holds one row, today's gospel, and its text is trimmed so that whitespace
        // around the markup does not affect the check.
        assertEquals("Ewangelia na dzień +0.", wiersz.getText().toString().trim());
    }
}
