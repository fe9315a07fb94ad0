/*
 * A screen that runs the app update with a progress bar and a status label. Both buttons and a
 * one-second delayed post call startAktualizacjaAutomatyczna. A flag shared through MySingleton
 * lets only one AsyncAktualizacja start while another is marked as running. The same flag also
 * makes onConfigurationChanged skip the base handling during an update.
 */
package com.elnotia.przewodnikduchowy;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnotia.app.AsyncAktualizacja;
import com.elnotia.app.MySingleton;

public class FragmentAktualizacja extends Fragment {
	private ImageButton aktualizuj;
	private ImageButton aktualizuj_dolny;
	private ImageButton home_v;
	private TextView info;
	private ProgressBar pb;
	/**
	 * Set when the "PIERWSZE" argument equals "777", and cleared once an update starts.
	 */
	private Boolean pierwsze = false;
	private Boolean jedziemy = false;
	private View view;
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		view= inflater.inflate(R.layout.aktualizacja, container, false);
		
		Bundle bundle = getArguments();
		// Without arguments pierwsze stays false; with them, the value is compared as a string.
		if(bundle!=null && bundle.getString("PIERWSZE").equals("777"))
			pierwsze = true;
		
		wypelnij();
		
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void wypelnij()
	{
		Typeface font=Typeface.createFromAsset(getActivity().getAssets(),MySingleton.getInstance().getFontType());
	    aktualizuj = (ImageButton)view.findViewById(R.id.imageButton_aktualizacja);
		aktualizuj_dolny = (ImageButton)view.findViewById(R.id.aktualizacja_view);
		home_v = (ImageButton)view.findViewById(R.id.home_view);
		// The home button is hidden, so the update buttons are the only controls shown.
		home_v.setVisibility(ImageButton.INVISIBLE);
		info = (TextView)view.findViewById(R.id.tV_aktualizacja);
		info.setTypeface(font);
		pb = (ProgressBar)view.findViewById(R.id.progressBar_aktualizuj);
		
		TextView infodolny=(TextView)view.findViewById(R.id.tv_aktualizacjainfo);
		// The lower info label is looked up by id and styled only when the layout holds it.
		if(infodolny!=null)
			infodolny.setTypeface(font);
		
	    View.OnClickListener l = new View.OnClickListener()
	    {
			@Override
			public void onClick(View v) {
				
				if(v.getId() == R.id.imageButton_aktualizacja || v.getId() == R.id.aktualizacja_view)
					startAktualizacjaAutomatyczna();
			}
	    };
	    
	    aktualizuj.setOnClickListener(l);
	    aktualizuj_dolny.setOnClickListener(l);
	    // start the update automatically shortly after the view is built
	    new Handler().postDelayed(new Runnable()
	    {
		@Override
		public void run() {
			startAktualizacjaAutomatyczna();
		}  
	},1000);
		    
	}
	
	
	private void startAktualizacjaAutomatyczna()
	{
		// The flag is set to true before the task is executed, so repeated taps or the delayed
		// call never start a second task.
		if(!MySingleton.getInstance().getAktualizacjaTrwa()) 
		{
			TextView tV = ((TextView)view.findViewById(R.id.tv_aktualizacja));
			MySingleton.getInstance().setAktualizacjaTrwa(true);
			// The task gets the progress bar, the activity and a status text view so it can report
			// progress.
			new AsyncAktualizacja(pb, getActivity(), tV     ).execute("");
			pierwsze=false;
			info.setText("Trwa pobieranie aktualizacji");
		}
	}
	
	@Override   
	public void onConfigurationChanged(Configuration newConfig) 
	{
		// While an update is marked as running, the base configuration handling is skipped.
		if(!MySingleton.getInstance().getAktualizacjaTrwa())
			super.onConfigurationChanged(newConfig);
	}
}
