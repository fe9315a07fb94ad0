/*
 * Shows a form that sends either a question to a priest or a prayer request by mail, chosen by the
 * typ argument. onCreateView reads typ. onActivityCreated then calls createUiFields, which sets
 * the title, info text and fonts and wires the buttons to onClick. On send, the input is checked
 * field by field, and two mail tasks are started: one to the sender's own address and one to the
 * fixed recipient for the chosen typ. The host activity is then notified through the callback set
 * in onAttach.
 */
package com.elnotia.przewodnikduchowy;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elnotia.app.AsyncMail;
import com.elnotia.app.MySingleton;

public class FragmentSendRichEmail extends Fragment implements android.view.View.OnClickListener {
	private Typeface font;
	private View view;
	private EditText adresaci;
	private EditText text;
	private EditText imie;
	private EditText nazwisko;
	private ImageButton wyslij;
	/**
	 * Set in onAttach from the host activity and used after a successful send.
	 */
	private FragmentUtworzNotatke.OnHeadlineSelectedListener mCallback;
    
	private String typ;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		createUiFields(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.send_question, container, false);

		// Without arguments typ stays null, yet createUiFields compares it, so callers must set
		// it.
		Bundle bundle = getArguments();
		if (bundle != null) {
			typ = bundle.getString("typ");
		}
		return view;
	}

	
	public void createUiFields(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		font= Typeface.createFromAsset(getActivity().getAssets(),MySingleton.getInstance().getFontType());
		
		TextView title = (TextView) view.findViewById(R.id.tV_title);
		TextView info = (TextView) view.findViewById(R.id.tv_info_form);
		title.setTypeface(font);
		ImageButton sendFacebook = (ImageButton) view.findViewById(R.id.b_sendFacebook);

		// Only the priest form wires the messenger button; the prayer form removes it from the
		// layout.
		if(typ.equals("SendRichEmailPriest")){
			title.setText("Zapytaj księdza");
			info.setText(getText(R.string.info_form));
			sendFacebook.setOnClickListener(this);
		}
		if(typ.equals("SendRichEmailPray")){
			title.setText("Poproś o modlitwę");
			info.setText(getText(R.string.info_form_modlitwa));
			sendFacebook.setVisibility(View.GONE);
		}

		title.setTextColor(getActivity().getResources().getColor(R.color.title_font));
		
		adresaci = (EditText) view.findViewById(R.id.editText_adresat);
		adresaci.setTypeface(font);
		
		text = (EditText) view.findViewById(R.id.editText_notatka);
		text.setTypeface(font);
		imie =  (EditText) view.findViewById(R.id.editText_imie);	
		imie.setTypeface(font);
		nazwisko =  (EditText) view.findViewById(R.id.editText_nazwisko);
		nazwisko.setTypeface(font);
		wyslij = (ImageButton) view.findViewById(R.id.b_sendQuestion);
		wyslij.setOnClickListener(this);
	}

	@Override
	public void onClick(View buttonView) {
		if(buttonView.getId() == R.id.b_sendQuestion){
			String tekst = text.getText().toString().trim();
			String adrres = adresaci.getText().toString().trim();
			String name = imie.getText().toString().trim();
			String surname = nazwisko.getText().toString().trim();
			
			//sprawdzenie czy wypelniono pola
			if(name.equals("")){
				Toast.makeText(getActivity(), "Imię nie może być puste", Toast.LENGTH_SHORT).show();
			}else if(surname.equals("")){
				Toast.makeText(getActivity(), "Nazwisko nie może być puste", Toast.LENGTH_SHORT).show();
			}else if(tekst.equals("")){
				Toast.makeText(getActivity(), "Wiadomość nie może być pusta", Toast.LENGTH_SHORT).show();
				
			}else if(!isEmailValid(adrres)){
				Toast.makeText(getActivity(), "Niepoprawny adres odbiorcy: "+adrres, Toast.LENGTH_SHORT).show();
			}else{//jest ok
				String subject = "";
				String odbiorcy = "";
				// A typ other than these two leaves both the subject and the recipient empty.
				if(typ.equals("SendRichEmailPriest")){
					//temat listu
					subject = "Pytanie do księdza wysłane ";
					//mailowa skrzynka ksiedza
					odbiorcy = "kaplan@mail.example";
				}
				if(typ.equals("SendRichEmailPray")){
					//temat listu
					subject = "Prośba o modlitwę wysłana ";
					//mailowa skrzynka odbiorcy prosby
					odbiorcy = "modlitwa@mail.example";
				}
				//tresc listu
				String komunikat = subject + "z aplikacji mobilnej „SŁOWO BOŻE”<br>" + "Nadawca: "+ name + " " +
						surname + "<br>" +tekst;
				
				//send to remote server	Async
				AsyncMail task1 = new AsyncMail(adrres,komunikat,adrres,getActivity());
				task1.execute("");
				SystemClock.sleep(1000);
				AsyncMail task2 = new AsyncMail(odbiorcy,komunikat,adrres,getActivity());
				task2.execute("");
				SystemClock.sleep(1000);
				//hide keyboard
				((InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
								text.getWindowToken(), 0);
				//zwroc sie do Intencji aby wstawil aktualizowany tekst
				mCallback.onArticleSelected(1);				
			}

		}else if(buttonView.getId() == R.id.b_sendFacebook){
			Intent intent = null;
			try {
				String url = "fb-messenger://user/";
				String id = "000000000";
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url + id));
			} catch (ActivityNotFoundException e) {
				String url = "http://m.me/";
				String id = "000000000";
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url + id));
			}
			// The messenger view is opened only when some installed activity can handle the
			// intent; otherwise the click does nothing.
			if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
				startActivity(intent);
			}

		}

	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the note editor's listener interface; any other
            // host fails at attach time with a ClassCastException naming the activity.
            mCallback = (FragmentUtworzNotatke.OnHeadlineSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }
    boolean isEmailValid(CharSequence email) {
	    // The whole trimmed input must match the platform's email address pattern, not just a part
	    // of it.
	    return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
