/*
 * Onas shows the about-us text, taken as element 1 of pobierzText(5, ""), in the shared text-view
 * layout under a fixed title and the singleton's font. It hides the buttons that layout has for
 * other texts, starts at the top, and asks for a background update check.
 */
package com.elnotia.przewodnikduchowy;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnotia.app.MySingleton;

/**
 * "O nas" on the phone: the stored about-us text, without the favourites, size and share buttons.
 */
public class Onas extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widok_tekstu);
		Typeface font = Typeface.createFromAsset(getAssets(), MySingleton.getInstance().getFontType());

		TextView tv_tytul = (TextView) findViewById(R.id.tv_tytul);
		TextView tv_widok = (TextView) findViewById(R.id.tv_widok);
		// Element 1 holds the body; after an update, AktualizacjaTest checks its content at this
		// same index.
		String[] txt = MySingleton.getInstance().getBaza().pobierzText(5, "");
		tv_tytul.setText(Html.fromHtml("O nas"));
		tv_widok.setText(Html.fromHtml(txt[1]));
		tv_tytul.setTypeface(font);
		tv_widok.setTypeface(font);

		//wylacz nieaktywne buttony
		findViewById(R.id.iV_ulubione_dodaj).setVisibility(View.INVISIBLE);
		// INVISIBLE rather than GONE keeps the layout's spacing the same as on the other text
		// screens.
		findViewById(R.id.iV_size).setVisibility(View.INVISIBLE);
		findViewById(R.id.iB_wt_share).setVisibility(View.INVISIBLE);

		((ScrollView) findViewById(R.id.scrollView1)).smoothScrollTo(0, 0);

		// An update check runs on each opening.
		MySingleton.getInstance().sprawdzAktualizacjeBackground();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
}
