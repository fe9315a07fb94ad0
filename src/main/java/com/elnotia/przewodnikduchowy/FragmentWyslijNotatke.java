/*
 * A fragment for sending a note. It shows a note text passed in its arguments, takes a recipient
 * address, and checks that the note is not empty and that the address is a valid email. When both
 * checks pass, it starts an AsyncJob with the address and the note, hides the keyboard and tells
 * the host activity to switch to position 1. Android calls onAttach first, which binds the host as
 * the callback. onCreateView then inflates the layout, reads the arguments and loads the font, and
 * onActivityCreated binds the widgets using both.
 */
package com.elnotia.przewodnikduchowy;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elnotia.app.AsyncJob;
import com.elnotia.app.MySingleton;

public class FragmentWyslijNotatke extends Fragment implements OnClickListener {

	private EditText adresaci, text;

	private String extra_text, doWyslania;

	private ImageButton wyslij;

	private View view;
	
	public interface OnHeadlineSelectedListener {
		  public void onArticleSelected(int position);
		}

		/**
		 * Set in onAttach to the host activity and used only after a successful send.
		 */
		OnHeadlineSelectedListener mCallback;
		
		
	/**
	 * Czcionka
	 */
	private Typeface font;

	/**
	 * pobierz tekst, który ma być wysłany do adresata
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.wyslij_notatke, container, false);
		
		// Arguments are optional; without them, or without the "TEXTU" key, doWyslania stays null
		// and the note field starts out with nothing from it.
		Bundle b = getArguments();
		if (null != b) {
			doWyslania = b.getString("TEXTU");
		}

		// wypelnij applies this font, so the font must be loaded here, before onActivityCreated
		// runs.
		font = Typeface.createFromAsset(getActivity().getAssets(),
				MySingleton.getInstance().getFontType());

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    // Runs after onCreateView, so view, font and doWyslania are already set when the widgets
	    // are bound.
	    wypelnij();

	}

	/**
	 * Ustawienie czcionek
	 */
	private void wypelnij() {
		((TextView)view.findViewById(R.id.tV_title)).setTypeface(font);
		
		adresaci = (EditText) view.findViewById(R.id.editText_adresat);
		text = (EditText) view.findViewById(R.id.editText_notatka);
		text.setTypeface(font);
		text.setText(doWyslania);
		wyslij = (ImageButton) view.findViewById(R.id.b_wyslijNotatke_now);
		wyslij.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.b_wyslijNotatke_now:
			
			
			String txtNotatka = text.getText().toString();
			String txtDo = adresaci.getText().toString();
			
			//Sprawdzenie czy notatka nie jest pusta
			if(txtNotatka == null || txtNotatka.equals("")) 
			{
				Toast.makeText(getActivity(), "Wiadomość nie może być pusta", Toast.LENGTH_SHORT).show();
			}
			//Sprawdzenie czy adres email jest prawidłowy
			else if(!isEmailValid(txtDo)) 
			{
				Toast.makeText(getActivity(), "Niepoprawny adres odbiorcy: " + txtDo, Toast.LENGTH_SHORT).show();
			}
			//Jezeli oby dwa warunki są prawidłowe wysylam
			else 
			{
				// The send runs through AsyncJob; this method does not wait for it or check its
				// outcome before moving on.
				new AsyncJob(adresaci.getText().toString(),
						text.getText().toString(), getActivity())
						.execute("");
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Activity.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);

				// Blocks the UI thread for 100 ms before the host is told to show position 1.
				SystemClock.sleep(100);
				 	mCallback.onArticleSelected(1);
		

			}
			break;

		default:
			break;
		}
	}
	
	 @Override
	    public void onAttach(Activity activity) {
	        super.onAttach(activity);

	        // This makes sure that the container activity has implemented
	        // the callback interface. If not, it throws an exception
	        try {
	            mCallback = (OnHeadlineSelectedListener) activity;
	        } catch (ClassCastException e) {
	            throw new ClassCastException(activity.toString()
	                    + " must implement OnHeadlineSelectedListener");
	        }
	    }
	
	 boolean isEmailValid(CharSequence email) {
	        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
	    }
	}
