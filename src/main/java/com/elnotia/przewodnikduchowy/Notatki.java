/*
 * Notatki reads every note from the singleton's database into three parallel arrays, newest first,
 * and binds them to a NotatkiListAdapter. The row click listener reads those same arrays at tap
 * time, so each reload must replace all three together. Either request code coming back runs
 * wypelnij again, and each reload also asks the singleton for a background update check. When the
 * database returns nothing, the list is hidden and the info text is shown in its place.
 */
package com.elnotia.przewodnikduchowy;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnotia.app.MySingleton;
import com.elnotia.entity.NotatkiListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Notes on the phone, newest first. A row opens the note in WidokTextu and the add button opens
 * UtworzNotatke; the list is read again when either returns.
 */
public class Notatki extends FragmentActivity {
	/**
	 * Title, date and id arrays share one index, which is the list position; wypelnij sets all
	 * three on each non-empty reload.
	 */
	private ListView lv;
	private String[] tytul;
	private String[] data_dodania;
	private String[] id_notatki;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notatki_fragment);
		lv = (ListView) findViewById(R.id.lv_notatki);
		findViewById(R.id.b_dodajNotatke).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request code 128 is never compared: onActivityResult reloads for any code
				// and any result.
				startActivityForResult(new Intent(getApplicationContext(), UtworzNotatke.class), 128);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		// The font is applied only to the heading, not to the list rows.
		Typeface font = Typeface.createFromAsset(getAssets(), MySingleton.getInstance().getFontType());
		((TextView) findViewById(R.id.textView1)).setTypeface(font);
		// Runs after lv is assigned, because wypelnij sets the adapter and visibility on it.
		wypelnij();
	}

	private void wypelnij() {
		ArrayList<HashMap<String, String>> lista = MySingleton.getInstance().getBaza().pobierzNotatki();
		TextView info = (TextView) findViewById(R.id.tv_notatki_info);
		if (lista != null && lista.size() > 0) {
			int size = lista.size();
			tytul = new String[size];
			data_dodania = new String[size];
			id_notatki = new String[size];
			// The database returns notes in the order they were added, so reading it backwards
			// puts the newest first.
			for (int i = 0; i < size; i++) {
				// With three notes, i = 0 reads index 2 and i = 2 reads index 0.
				HashMap<String, String> wpis = lista.get(size - 1 - i);
				tytul[i] = wpis.get("tytul");
				data_dodania[i] = wpis.get("data_dodania");
				id_notatki[i] = wpis.get("id_notatki");
			}
			// The adapter gets an empty fourth array; note ids are only passed on through the
			// click intent.
			lv.setAdapter(new NotatkiListAdapter(this, tytul, data_dodania, new String[size]));
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(getApplicationContext(), WidokTextu.class);
					// Besides the type, the title, date and id are sent, so WidokTextu receives
					// the note's own fields.
					intent.putExtra("TYP_TEXTU", "99");
					intent.putExtra("TYTUL_TEXTU", tytul[position]);
					intent.putExtra("DATA_TEXTU", data_dodania[position]);
					intent.putExtra("ID_TEXTU", id_notatki[position]);
					startActivityForResult(intent, 99);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			});
			lv.setVisibility(View.VISIBLE);
			info.setVisibility(View.GONE);
		} else {//brak notatek
			lv.setVisibility(View.GONE);
			info.setVisibility(View.VISIBLE);
		}
		// Because wypelnij runs on create and after every return, the update check runs each time
		// as well.
		MySingleton.getInstance().sprawdzAktualizacjeBackground();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The list is rebuilt even when the child was cancelled, because resultCode is not
		// checked.
		wypelnij();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
}
