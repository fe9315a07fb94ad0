/*
 * Acts as the splash screen. It reads the font file and font size settings through MySingleton's
 * store, writes defaults ("Times_New_Roman.ttf" and "20") when a value is null or empty, and
 * passes both to the singleton. It then resets the per-launch flags that MainActivity reads and
 * sets the lock flag. Two seconds later it opens MainActivity for a result.
 */
package com.elnotia.przewodnikduchowy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;

import com.elnotia.app.MySingleton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Login extends Activity {
private Typeface font;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		String fonttype_user = MySingleton.getInstance().getBaza().pobierzUstawienie("font_ustawienia");
		// The default is saved as well as used, so the next launch reads it from the store instead
		// of falling back again.
		if (fonttype_user == null || fonttype_user.equals(""))
		{
			fonttype_user = "Times_New_Roman.ttf";
			MySingleton.getInstance().getBaza().zapiszUstawienia("font_ustawienia", "Times_New_Roman.ttf");
		}
		MySingleton.getInstance().setFontType(fonttype_user);
		String fontize_user = MySingleton.getInstance().getBaza().pobierzUstawienie("font_rozmiar");
		if (fontize_user == null || fontize_user.equals(""))
		{
			fontize_user = "20";
			MySingleton.getInstance().getBaza().zapiszUstawienia("font_rozmiar", "20");
		}
		MySingleton.getInstance().setFontSize(fontize_user);

		// The stored font name is used directly as an asset path, so it has to match a file in the
		// app's assets.
		font = Typeface.createFromAsset( getAssets(), fonttype_user);

		wypelnij();
	}
	
	private void wypelnij()
	{
		MySingleton.getInstance().setFirstRun(true);
		MySingleton.getInstance().setAktualizacjaSprawdzona(false);
		MySingleton.getInstance().setAktualizacjeDostepne(false);
		// A stored e-mail and PIN lock the gated screens until Logowanie matches them.
		MySingleton.getInstance().setHaslo(!MySingleton.getInstance().pobierzPIN().equals("") && !MySingleton.getInstance().pobierzLogin().equals(""));
		// Runs on the main thread after 2000 ms; this activity is not finished, so it stays below
		// MainActivity. A splash closed by then opens nothing.
		new Handler().postDelayed(
				new Runnable() {
            public void run() {
            	if (isFinishing()) return;
            	Intent loginIntent = new Intent(getApplicationContext(), MainActivity.class);
				startActivityForResult(loginIntent,0);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            } }, 2000);
	}

	/**
	 * Joins lines with no separator, because readLine drops line ends: "a\nb" becomes "ab". The
	 * stream is not closed here.
	 */
	private StringBuilder inputStreamToString(InputStream is) throws IOException {
	    StringBuilder sb = new StringBuilder();
	    BufferedReader br = new BufferedReader(new InputStreamReader(is));
	    String line;
	    while ((line = br.readLine()) != null) {
	        sb.append(line);
	    }
	    return sb;
	}
}
