/*
 * A form for writing a personal prayer or editing an existing one, with a title field and a body
 * field. When the fragment's arguments carry "PrayId" and "PrayTitle", createUiFields loads that
 * record and fills both fields; otherwise the form starts empty. The button handler checks both
 * fields, then updates the record if an id was loaded or inserts a new one under "Modlitwy
 * osobiste". After saving it reports the outcome in a toast, tells the host activity through
 * onArticleSelected(1) and hides the keyboard. The calls must come in order: onAttach, then
 * onCreateView, then onActivityCreated.
 */
package com.elnotia.przewodnikduchowy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elnotia.app.MySingleton;

public class FragmentAddPersonalPray extends Fragment implements View.OnClickListener {
	private ImageButton utworz;
	private Typeface font;
    private EditText notatka, tytul;
    private String id_modlitwy;
    private View view;
    
	/**
	 * Host activity callback, cast in onAttach; after either save path it is called with 1.
	 */
	private FragmentUtworzNotatke.OnHeadlineSelectedListener mCallback;
	/**
	 * Runs after onCreateView, so view is already inflated when createUiFields looks up widgets in
	 * it.
	 */
	public void onActivityCreated(Bundle savedInstanceState)
	{	
		super.onActivityCreated(savedInstanceState);
		createUiFields(savedInstanceState);
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
        view= inflater.inflate(R.layout.add_personal_pray, container, false);
        return view;
	}
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    // The cast fails as soon as the fragment attaches, so a wrong host is caught before any
	    // save reaches the callback.
	    try {
	        mCallback = (FragmentUtworzNotatke.OnHeadlineSelectedListener) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString()
	                + " must implement OnHeadlineSelectedListener");
	    }
	}
	public void createUiFields(Bundle savedInstanceState)
	{
		Bundle bundle=getArguments();
		// The typeface is created from the asset path that MySingleton gives and is applied only
		// to the title label.
		font=Typeface.createFromAsset(getActivity().getAssets(),MySingleton.getInstance().getFontType());
		((TextView)view.findViewById(R.id.tv_tytul)).setTypeface(font);
		this.utworz = (ImageButton)view.findViewById(R.id.b_utworzNotatke);
		utworz.setOnClickListener(this);
		tytul=(EditText)view.findViewById(R.id.eT_tytul);
		notatka=(EditText)view.findViewById(R.id.eT_notatka);
		
		// Edit mode is chosen here; without arguments id_modlitwy stays null and onClick inserts
		// instead of updating.
		if(bundle!=null)
		{
			id_modlitwy=bundle.getString("PrayId");
			String nazwa=bundle.getString("PrayTitle");
		    // The second element of the returned array is the stored body, rendered as HTML so
		    // markup shows as styled text.
		    String []dane = MySingleton.getInstance().getBaza().pobierzText(0,nazwa,id_modlitwy);
		    tytul.setText(nazwa);
		    notatka.setText(Html.fromHtml(dane[1]));  
		}
		MySingleton.getInstance().sprawdzAktualizacjeBackground();
		
	}
	@Override
	public void onClick(View v) 
	{
		    if(v.getId()==R.id.b_utworzNotatke)
		    {
		    	String tytul1=tytul.getText().toString();
		    	String notatka1=notatka.getText().toString();
		    	
		    	// Trimming makes whitespace-only input count as empty, so a title of "   " still
		    	// shows the warning and saves nothing.
		    	if(tytul1.trim().equals("") || notatka1.trim().equals(""))
		    	{
			    	Toast.makeText(getActivity(), "Oba pola są wymagane",Toast.LENGTH_LONG).show();	
		    	}else
		    	{
			    	int result;
			    	// A loaded id means the record already exists, so it is overwritten rather
			    	// than duplicated.
			    	if(id_modlitwy != null)
			    	{
						result=MySingleton.getInstance().getBaza().updateModlitwy(id_modlitwy,tytul.getText().toString(),notatka.getText().toString());
						mCallback.onArticleSelected(1);
			    	}
			    	else
			    	{
			    		result = MySingleton.getInstance().getBaza().zapiszModlitewnik(tytul1, notatka1, "Modlitwy osobiste");
			    		mCallback.onArticleSelected(1);
			    	}
			    	// Any result of 0 or more counts as success; only negative values show the
			    	// failure toast.
			    	if(result>-1)
			    		Toast.makeText(getActivity(), "Modlitwa zapisana pomyślnie",Toast.LENGTH_LONG).show();	
			    	else
			    		Toast.makeText(getActivity(), "Nie udało się zapisać modlitwy",Toast.LENGTH_LONG).show();	
			    	((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(notatka.getWindowToken(), 0);
		    	}

		    }
	}

}
