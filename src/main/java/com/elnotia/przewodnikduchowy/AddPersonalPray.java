/*
 * Screen for writing a new personal prayer or editing a stored one. When started with a prayer id
 * and title in its extras, it loads the stored text and pre-fills both fields. On save it updates
 * that record; otherwise it stores a new entry under "Modlitwy osobiste". It reports the outcome
 * through the activity result code and a message, then closes with a slide animation.
 */
package com.elnotia.przewodnikduchowy;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elnotia.app.MySingleton;

public class AddPersonalPray extends FragmentActivity implements View.OnClickListener {

	private Typeface font;
	private EditText tytul;
	private EditText notatka;
	private ImageButton utworz;
	/**
	 * Null when creating a prayer; set from the extras when editing, and it decides between update
	 * and insert.
	 */
	private String id_modlitwy;
	
	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.add_personal_pray);
		Bundle extras = getIntent().getExtras();
		
		font = Typeface.createFromAsset(getAssets(), MySingleton.getInstance().getFontType());
		TextView tytul_txt = (TextView) findViewById(R.id.tv_tytul);
		tytul_txt.setTypeface(font);
		utworz = (ImageButton) findViewById(R.id.b_utworzNotatke);
		utworz.setOnClickListener(this);
		tytul = (EditText) findViewById(R.id.eT_tytul);
		notatka = (EditText) findViewById(R.id.eT_notatka);
		String tytul_t= null;
		if(extras!= null ){
			id_modlitwy = extras.getString("PrayId");
			tytul_t = extras.getString("PrayTitle");
			// The stored body sits at index 1 and holds HTML, so it is rendered before being
			// placed in the editable field.
			String[] modlitwa = MySingleton.getInstance().getBaza().pobierzText(0, tytul_t, id_modlitwy);
			tytul.setText(tytul_t);
			notatka.setText(Html.fromHtml(modlitwa[1]));
	}
		
		MySingleton.getInstance().sprawdzAktualizacjeBackground();
	}
	
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.b_utworzNotatke){
			String tytul_nowy = tytul.getText().toString();
			String notatka_nowa = notatka.getText().toString();
			// Whitespace-only input counts as empty; in that case nothing is saved and the screen
			// stays open.
			if( tytul_nowy.trim().equals("") || notatka_nowa.trim().equals("")){
				Toast.makeText(getApplicationContext(), "Oba pola są wymagane", Toast.LENGTH_LONG).show();
			}  else{
				if(id_modlitwy != null){
					setResult(222);
				} else {
					setResult(128);
				}
				int wynik=-1;
				// The caller receives the last code set: 765 after an edit and 333 after a new
				// prayer.
				if(id_modlitwy != null){
					wynik = MySingleton.getInstance().getBaza().updateModlitwy(id_modlitwy, tytul.getText().toString() , notatka.getText().toString());
					setResult(765);
				} else{
					wynik = MySingleton.getInstance().getBaza().zapiszModlitewnik(tytul_nowy, notatka_nowa, "Modlitwy osobiste");
					setResult(333);
				}
				
				// Any value of zero or more from the database call is treated as a successful
				// save.
				if(wynik > -1 ){
					Toast.makeText(getApplicationContext(), "Modlitwa zapisana pomyślnie", Toast.LENGTH_LONG).show();
				} else{
					Toast.makeText(getApplicationContext(), "Nie udało się zapisać modlitwy", Toast.LENGTH_LONG).show();
				}
				// The keyboard is hidden before finishing so it does not stay over the screen
				// underneath.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(notatka.getWindowToken(), 0);
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
}
