/*
 * Lets the user write a note and saves it through the singleton's database, using one of three
 * storage calls depending on which intent extras arrived. onCreate reads the extras and prefills
 * the editor with any passed text in italics. onClick then either updates an existing note, saves
 * a note linked to a meditation date, or saves a plain note. It reports the outcome with a toast,
 * hides the keyboard and finishes with a result code that tells the caller whether an existing
 * note was edited.
 */
package com.elnotia.przewodnikduchowy;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elnotia.app.MySingleton;

public class UtworzNotatke extends FragmentActivity implements View.OnClickListener {

	private EditText notatka;
	private ImageButton utworz;
	private Typeface font;
	/**
	 * Defaults to "00", which onClick treats the same as null, so the note is saved without a
	 * meditation link. It is overwritten from the extras and becomes null when the bundle lacks
	 * DATA_ROZWAZANIA.
	 */
	private String data_rozwazania="00";
	private String typ_pozycji;
	private String extra_text;
	private String id_notatki;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.utworz_notatke);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			data_rozwazania = bundle.getString("DATA_ROZWAZANIA");
			typ_pozycji = bundle.getString("TYP_POZYCJI");
			extra_text = bundle.getString("TEXT_DLA_NOTATKI");
			id_notatki = bundle.getString("ID_NOTATKI");
		}		
		font = Typeface.createFromAsset(getAssets(), MySingleton.getInstance().getFontType());
		TextView tv_tytul = (TextView)findViewById(R.id.tv_tytul);
		tv_tytul.setTypeface(font);
		utworz = (ImageButton)findViewById(R.id.b_utworzNotatke);
		utworz.setOnClickListener(this);
		notatka = (EditText)findViewById(R.id.eT_notatka);
		
		if (extra_text != null) {
			
			// Only a new note gets the passed text wrapped in double quotes. When an id is passed,
			// the text is shown exactly as given.
			if (id_notatki == null) {
				extra_text = "\""+extra_text+"\"";
			}
			
			SpannableStringBuilder str = new SpannableStringBuilder(extra_text);
			// The italic span covers the whole prefilled string, from index 0 to its length.
			str.setSpan(new StyleSpan(Typeface.ITALIC), 0, extra_text.length(), 1);
			notatka.setText(str);
		}
		MySingleton.getInstance().sprawdzAktualizacjeBackground();
	}

	@Override
	public void onClick(View b) {
		
		
		if (b.getId() == R.id.b_utworzNotatke) {
			
			//Zapisanie notatki
			
			long result;
			
			// An existing id wins over a meditation date, so an edited note is updated in place
			// rather than saved a second time.
			if (id_notatki != null) {
				result = MySingleton.getInstance().getBaza().updateNotatki(notatka.getText().toString(),id_notatki);
			} else if (data_rozwazania != null && !data_rozwazania.equals("00")) {
				result = MySingleton.getInstance().getBaza().zapiszNotatkeDlaRozwazania(notatka.getText().toString(),data_rozwazania,typ_pozycji);
			} else {
				result = MySingleton.getInstance().getBaza().zapiszNotatke(notatka.getText().toString());
			}
			
			// Any result of zero or more counts as success; a negative result shows the failure
			// toast.
			if (result>-1) {
				Toast.makeText(getApplicationContext(), "Notatka zapisana pomyślnie", Toast.LENGTH_LONG).show();				
			} else {
				Toast.makeText(getApplicationContext(), "Nie udało się zapisać notatki", Toast.LENGTH_LONG).show();
			}
			InputMethodManager imm = (InputMethodManager)getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(notatka.getWindowToken(), 0);
			
			
			// The caller gets 222 after an edit and 128 after either kind of new save. WidokTextu
			// reloads its text when it receives 222.
			if (id_notatki != null) {
				setResult(222);
			} else {
				setResult(128);
			}
			// overridePendingTransition comes after finish() so the slide animation applies to
			// this activity's exit.
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	}

	@Override
    public void onBackPressed() {
		// Leaves without saving and without setting any result.
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
}
