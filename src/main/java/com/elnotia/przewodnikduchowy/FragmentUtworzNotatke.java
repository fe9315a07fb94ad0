/*
 * A screen for writing a new note or editing an existing one, then saving it through the database
 * object held by MySingleton. onCreateView reads the optional arguments into fields.
 * onActivityCreated then calls wypelnij, which wires the save button and fills in any passed text.
 * On click, the save path depends on those fields: update by note id, save for a meditation date,
 * or plain save. After the save it tells the host activity through OnHeadlineSelectedListener and
 * hides the keyboard. onAttach requires the host activity to implement that listener, because the
 * click handler calls it without a check.
 */
package com.elnotia.przewodnikduchowy;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elnotia.app.MySingleton;

public class FragmentUtworzNotatke extends Fragment {

	private View view;
	private ImageButton utworz;
	private EditText notatka;
	
	/**
	 * "00" is the sentinel for no meditation date; the save branch also treats null as no date,
	 * which is what getString gives when arguments exist but lack the key.
	 */
	private String data_rozwazania = "00";
	/**
	 * Only used by the meditation-specific save.
	 */
	private String typ_pozycji;
	/**
	 * extra_text pre-fills the editor; a non-null id_notatki turns a save into an update and stops
	 * the pre-filled text from being quoted.
	 */
	private String extra_text, id_notatki;
	
	//Container Activity must implement this interface
    OnHeadlineSelectedListener mCallback;
    
    // The container Activity must implement this interface so the frag can deliver messages
    public interface OnHeadlineSelectedListener {
        /** Called after the note has been saved */
        public void onArticleSelected(int position);
    }

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		view = inflater.inflate(R.layout.utworz_notatke_fragment, container, false);
		
		// Without arguments the defaults stay, so a save creates a plain note.
		Bundle b = this.getArguments();
		if(b!=null)
		{
			data_rozwazania = b.getString("DATA_ROZWAZANIA");
			typ_pozycji = b.getString("TYP_POZYCJI");
			extra_text = b.getString("TEXT_DLA_NOTATKI");
			id_notatki = b.getString("ID_NOTATKI");
		}
		
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), MySingleton.getInstance().getFontType());

		TextView tv_title = (TextView) view.findViewById(R.id.tV_title);
	    tv_title.setTypeface(font);
	    
		return view;
		
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	@Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // Casting here makes a host without the interface fail at attach time, before any save
            // reaches mCallback.
            mCallback = (OnHeadlineSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // wypelnij needs the view from onCreateView and a live activity for toasts and the
        // keyboard service, so it runs here.
        wypelnij();
    }

	private void wypelnij() {
		
		utworz = (ImageButton) view.findViewById(R.id.b_utworzNotatke);
		notatka = (EditText) view.findViewById(R.id.eT_notatka);
		
		//send note to db
		View.OnClickListener on_click = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					if (v.getId() == R.id.b_utworzNotatke) {

						// An id wins over a date: with id "5" and a date both set, only the update
						// runs.
						if(id_notatki!=null)
						{
							// Any result above -1 counts as success; the same threshold is used in
							// all three save branches.
							if (MySingleton.getInstance().getBaza().updateNotatki(notatka.getText().toString(), id_notatki) > -1) {
								Toast.makeText(getActivity(), "Notatka zapisana pomyślnie", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(getActivity(), "Nie udało się zapisać notatki", Toast.LENGTH_LONG).show();
							}
						}
						else if (data_rozwazania!=null && !data_rozwazania.equals("00")) {
							// zapisz notatke dla konkretnego rozważania
							if (MySingleton.getInstance().getBaza().zapiszNotatkeDlaRozwazania(notatka.getText().toString(),
											data_rozwazania, typ_pozycji) > -1) {
								Toast.makeText(getActivity(), "Notatka zapisana pomyślnie", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(getActivity(), "Nie udało się zapisać notatki", Toast.LENGTH_LONG).show();
							}
						} else {
							if (MySingleton.getInstance().getBaza().zapiszNotatke(notatka.getText().toString()) > -1) {
								Toast.makeText(getActivity(), "Notatka zapisana pomyślnie", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(getActivity(), "Nie udało się zapisać notatki", Toast.LENGTH_LONG).show();
							}
						}
						
						// Runs after every save attempt, successful or not, always with position
						// 1.
						mCallback.onArticleSelected(1);
		
						// The note field's window token is needed to close the soft keyboard it
						// opened.
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
				        imm.hideSoftInputFromWindow(notatka.getWindowToken(), 0);
				        
					} else {

						// przejdz do ekranu wysyłania notatki
						FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();  
						Bundle args = new Bundle();  
						args.putString("TEXTU", notatka.getText().toString());
						Fragment new_fragment = new FragmentWyslijNotatke();
						new_fragment.setArguments(args);
						
						//now replace whatever is in the fragment_container view with this fragment,  
						//and add the transaction to the back stack  
						transaction.replace(R.id.fragment_kontener_prawy, new_fragment, "tag_wyslijnotatke");  
						transaction.addToBackStack(null);
						
						//Commit the transaction 
						transaction.commit();
					}
			}
		};
		utworz.setOnClickListener(on_click);
		
		if(extra_text!=null)
		{
			// A new note quotes the passed text, so "abc" becomes "\"abc\""; when editing (id set)
			// the text is kept as stored.
			if(id_notatki==null)
				extra_text = "\""+extra_text+"\"";
			SpannableStringBuilder stringBuilder = new SpannableStringBuilder(extra_text);
			// The length is taken after quoting, so the added quotes are italic too.
			stringBuilder.setSpan(new StyleSpan(Typeface.ITALIC), 0, extra_text.length(), 1);
			notatka.setText(stringBuilder);
		}
		MySingleton.getInstance().sprawdzAktualizacjeBackground();
	}
	

}
