/*
 * Shows a fixed "O nas" title with a body text read from the database, reusing the text view
 * layout with its favourite, size and share buttons hidden. The font is loaded in onCreateView and
 * applied in wypelnij, which runs from onActivityCreated, so the view and font already exist when
 * wypelnij reads them.
 */
package com.elnotia.przewodnikduchowy;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnotia.app.MySingleton;

public class FragmentONas extends Fragment {


	private View view;
	private TextView tv_tytul;
	private TextView tv_widok;
	private Typeface font;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.widok_tekstu_fragment, container, false);
		font= Typeface.createFromAsset(getActivity().getAssets(),MySingleton.getInstance().getFontType());
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		wypelnij();

	}

	@SuppressWarnings("deprecation")
	private void wypelnij() {	
		tv_tytul = (TextView) view.findViewById(R.id.tv_tytul);
		tv_widok = (TextView) view.findViewById(R.id.tv_widok);
		tv_widok.setTypeface(font);		

		// Entry 5 of the text store is requested; element 1 of the returned array is the HTML body
		// shown below.
		String[] txt = MySingleton.getInstance().getBaza()
				.pobierzText(5, "");
		tv_tytul.setText(Html.fromHtml("O nas"));
		tv_widok.setText(Html.fromHtml(txt[1]));
		tv_tytul.setTypeface(font);	
		tv_widok.setTypeface(font);	

		//wylacz nieactywne buttony
		ImageButton iV_ulubione_dodaj = (ImageButton) view.findViewById(R.id.iV_ulubione_dodaj);
		iV_ulubione_dodaj.setVisibility(View.INVISIBLE);//ulubione button hide	
		ImageButton ibtn_sizeup = (ImageButton) view.findViewById(R.id.iV_size);
		ibtn_sizeup.setVisibility(View.INVISIBLE);//size button hide	
		ImageButton iB_shareText = (ImageButton) view.findViewById(R.id.iB_wt_share);
		iB_shareText.setVisibility(View.INVISIBLE);//share button hide	
		
		ScrollView sView = (ScrollView) view.findViewById(R.id.scrollView1);
		// Starts the reused scroll view at the top.
		sView.smoothScrollTo(0, 0);
		
		MySingleton.getInstance().sprawdzAktualizacjeBackground();
	}	

	
}
