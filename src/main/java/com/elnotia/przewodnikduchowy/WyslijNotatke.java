/*
 * Sends a note by email. The user enters a recipient and the text, which can be prefilled from the
 * TEXTU extra. onClick requires non-empty text, a recipient matching the platform email pattern
 * and a valid sender address stored in the settings under "email". It then passes the recipient
 * and text to AsyncJob and closes.
 */
package com.elnotia.przewodnikduchowy;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.elnotia.app.AsyncJob;
import com.elnotia.app.MySingleton;

public class WyslijNotatke extends FragmentActivity implements View.OnClickListener {
	
	private ImageButton wyslij;
	private Typeface font;
	private EditText adresaci;
	private EditText text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wyslij_notatke);
		font = Typeface.createFromAsset(getAssets(), MySingleton.getInstance().getFontType());
		Bundle bundle = getIntent().getExtras();
		// With no extras the text starts empty. With extras but no TEXTU key it is null, which
		// setText displays as empty.
		String defult_text = null;
		if (bundle != null) {
			defult_text = bundle.getString("TEXTU");
		} else {
			defult_text = "";
		}
		
		adresaci = (EditText) findViewById(R.id.editText_adresat);
		text = (EditText) findViewById(R.id.editText_notatka);
		
		text.setText(defult_text);
		text.setTypeface(font);
		
		wyslij = (ImageButton)findViewById(R.id.b_wyslijNotatke_now);
		wyslij.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View b) {

		if (b.getId() == R.id.b_wyslijNotatke_now) {
			String s = text.getText().toString();
			String adr_temp = adresaci.getText().toString();
			// getText().toString() does not return null, so the empty check is what decides. The
			// recipient must be a single address, because a comma-separated list fails the
			// pattern.
			if (s == null || s.equals("")) {
				Toast.makeText(getApplicationContext(), "Wiadomość nie może być pusta", Toast.LENGTH_SHORT).show();	
				return;
			} else if (isEmailValid(adr_temp) == false) {
				Toast.makeText(getApplicationContext(), "Niepoprawny adres odbiorcy: "+adr_temp, Toast.LENGTH_SHORT).show();	
				return;
			}
			
			// The stored sender address is only validated here and is not passed to AsyncJob.
			String real_email = MySingleton.getInstance().getBaza().pobierzUstawienie("email");
			if (real_email == null || isEmailValid(real_email) == false) {
				Toast.makeText(getApplicationContext(), "Aby wysłać wiadomość należy skonfigurować pole email w ustawieniach aplikacji", Toast.LENGTH_SHORT).show();	
				return;
			}
			// The job is started before the keyboard is hidden, and the one-second sleep then
			// blocks the main thread before finish().
			new AsyncJob(adresaci.getText().toString(),text.getText().toString(), WyslijNotatke.this).execute("");
			InputMethodManager imm = (InputMethodManager)getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
			SystemClock.sleep(1000);
			finish();
		}
	}
	
	/**
	 * matches() requires the whole string to be one address, so leading or trailing spaces make it
	 * fail.
	 */
	boolean isEmailValid(CharSequence email) {
	    return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	@Override
	public void onBackPressed() {
		// Closes without sending, using the same slide animation as the note editor.
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
}
