package com.elnotia.przewodnikduchowy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnotia.app.AsyncModlitewnikNagrania;
import com.elnotia.app.BazaDanych;
import com.elnotia.app.MySingleton;
import com.elnotia.entity.NotatkiListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Top level of the prayer book on the phone: one row per prayer type. Tapping a row opens
 * Modlitewnik for that type.
 */
public class ModlitewnikLista extends FragmentActivity {
	private static final String MODLITWY_OSOBISTE = "Modlitwy osobiste";
	private ListView lv;
	private String[] tytul;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modlitewnik);
		wypelnij();

		// Pobranie nagrań modlitewnika
		new AsyncModlitewnikNagrania(this).execute("");
	}

	/**
	 * Makes sure the personal prayers type exists, as a row of that type with a blank title that
	 * the prayer lists skip, so its list and add button can be reached before the first personal
	 * prayer is saved. A second call adds nothing.
	 */
	public static void initPrivatePrays() {
		BazaDanych baza = MySingleton.getInstance().getBaza();
		// A null result and an empty list both count as the type being missing.
		ArrayList<HashMap<String, String>> osobiste = baza.pobierzModlitwyHash(MODLITWY_OSOBISTE);
		if (osobiste == null || osobiste.size() == 0) {
			baza.zapiszModlitewnik("", "", MODLITWY_OSOBISTE);
		}
	}

	private void wypelnij() {
		lv = (ListView) findViewById(R.id.lv_modlitewnik);

		// The "0" argument asks for the list of prayer types; each "typ" is a row title.
		ArrayList<HashMap<String, String>> lista = MySingleton.getInstance().getBaza().pobierzModlitwyHash("0");
		// With no types the list gets no adapter and no click listener, so it stays empty.
		if (lista != null && lista.size() > 0) {
			int size = lista.size();
			// tytul is a field because the click listener reads it by row position after this
			// method returns.
			tytul = new String[size];
			String[] ids = new String[size];
			for (int i = 0; i < size; i++) {
				tytul[i] = lista.get(i).get("typ");
				ids[i] = lista.get(i).get("id");
			}
			// The ids go in the adapter's fourth slot, and the second slot gets a blank array of
			// the same size.
			lv.setAdapter(new NotatkiListAdapter(this, tytul, new String[size], ids));
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(getApplicationContext(), Modlitewnik.class);
					intent.putExtra("TYP_TEXTU", tytul[position]);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// Set right after finish so this screen slides out the way it came in.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
}
