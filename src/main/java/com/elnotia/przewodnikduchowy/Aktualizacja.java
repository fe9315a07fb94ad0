/*
 * Screen that downloads content updates. One second after it opens, it starts an AsyncAktualizacja
 * task bound to its progress bar, and either update button tries to start it again. A shared flag
 * in MySingleton stops a second task from starting while one is running. When opened as the
 * first-run screen, it refuses back navigation so the content must be obtained first.
 */
package com.elnotia.przewodnikduchowy;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnotia.app.AsyncAktualizacja;
import com.elnotia.app.MySingleton;

public class Aktualizacja extends FragmentActivity implements View.OnClickListener {

	private ProgressBar pb;
	private ImageButton aktualizuj;
	private ImageButton aktualizuj_dolny;
	private ImageButton home_v;
	private Typeface font;
	private TextView info;
	private Boolean jedziemy = false;
	/**
	 * True only when the extras carry "PIERWSZE" equal to "777"; it blocks leaving with the back
	 * key.
	 */
	private Boolean pierwsze = false;

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.aktualizacja);

		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			String tmp = extras.getString("PIERWSZE");
			if (tmp.equals("777")) {
				pierwsze = true;
			}
		}
		font = Typeface.createFromAsset(getAssets(), MySingleton.getInstance()
				.getFontType());
		wypelnij();
	}

	private void wypelnij() {
		aktualizuj = (ImageButton) findViewById(R.id.imageButton_aktualizacja);
		aktualizuj_dolny = (ImageButton) findViewById(R.id.aktualizacja_view);
		home_v = (ImageButton) findViewById(R.id.home_view);
		info = (TextView) findViewById(R.id.tV_aktualizacja);
		info.setTypeface(font);
		TextView tv = (TextView) findViewById(R.id.tv_aktualizacjainfo);
		if (tv != null) {
			tv.setTypeface(font);
		}
		pb = (ProgressBar) findViewById(R.id.progressBar_aktualizuj);
		aktualizuj.setOnClickListener(this);
		aktualizuj_dolny.setOnClickListener(this);
		home_v.setOnClickListener(this);

		// automatyczny start aktualizacji po sekundzie
		Handler handler = new Handler();
		// The update starts without any tap; the Runnable runs on the main thread after 1000 ms.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startAktualizacjaAutomatyczna();
			}
		}, 1000);

	}

	/**
	 * Start asynchronicznego pobierania aktualizacji
	 */
	private void startAktualizacjaAutomatyczna() {
		// The flag is set before execute, so a button tap during the same run finds it set and
		// does nothing. This method never clears it.
		if (!MySingleton.getInstance().getAktualizacjaTrwa()) {
			TextView tvInfo = (TextView) findViewById(R.id.tv_aktualizacja);
			AsyncAktualizacja aktualizacja = new AsyncAktualizacja(pb, this, tvInfo);
			MySingleton.getInstance().setAktualizacjaTrwa(true);
			aktualizacja.execute("");
			info.setText("Trwa pobieranie aktualizacji");
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.imageButton_aktualizacja|| v.getId() == R.id.aktualizacja_view) {
			startAktualizacjaAutomatyczna();
		} else if (v.getId() == R.id.home_view) {

			Intent intent = new Intent(getApplicationContext(), MainActivity.class);

			// CLEAR_TOP returns to an existing MainActivity and drops the screens above it instead
			// of stacking another copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		if (pierwsze) {
			Toast.makeText(getApplicationContext(),
					"Aby móc korzystać z aplikacji należy pobrać treści",
					Toast.LENGTH_SHORT).show();
		} else {
			finish();
			overridePendingTransition(R.anim.in_from_left,
					R.anim.out_to_right);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
