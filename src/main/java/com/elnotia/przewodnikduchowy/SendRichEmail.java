/*
 * Shows a form for a name, a surname, a message and the sender's email address, titled either as a
 * question to a priest or as a prayer request according to the "typ" extra. On send it checks the
 * fields in order and builds one HTML-style message. It then starts two AsyncMail tasks, one to
 * the address the user typed and one to an internal address chosen by type. After that it hides
 * the keyboard and closes. In the priest variant a second button opens a Messenger conversation;
 * in the prayer variant that button is hidden.
 */
package com.elnotia.przewodnikduchowy;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elnotia.app.AsyncMail;
import com.elnotia.app.MySingleton;

public class SendRichEmail extends FragmentActivity implements View.OnClickListener 
{
	private EditText text;
	private EditText adresaci;
	private EditText imie;
	private EditText nazwisko;
	private ImageButton wyslij;
	/**
	 * Either "SendRichEmailPriest" or "SendRichEmailPray", as passed by Poradnik; both onCreate
	 * and the send path branch on it.
	 */
	private String typ;
	private Typeface font;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_question);
        
        this.font = Typeface.createFromAsset(this.getAssets(), MySingleton.getInstance().getFontType()); 
        
        // getExtras() is read without a null check, so this activity must be started with a "typ"
        // extra.
        this.typ = this.getIntent().getExtras().getString("typ");
        
        TextView tV_header = (TextView) findViewById(R.id.tV_title);
        TextView tv_info_form = (TextView) findViewById(R.id.tv_info_form);
        tV_header.setTypeface(this.font);
        
        // The button is wired only for the priest type and hidden for the prayer type; for any
        // other type it stays visible but has no listener.
        ImageButton b_sendFacebook = (ImageButton) findViewById(R.id.b_sendFacebook);
        
        //w zaleznosci od typu
       if(this.typ.equals("SendRichEmailPriest"))
       {
    	   tV_header.setText("Zapytaj księdza");
    	   tv_info_form.setText(this.getText(R.string.info_form));
    	   b_sendFacebook.setOnClickListener(this);
       }
        
       if(this.typ.equals("SendRichEmailPray"))
       {
    	   tV_header.setText("Poproś o modlitwę");
    	   tv_info_form.setText(this.getText(R.string.info_form_modlitwa));
    	   b_sendFacebook.setVisibility(View.GONE);
       }
        
        // The loaded font is applied to every input field as well as the header.
        this.adresaci = (EditText) findViewById(R.id.editText_adresat);
        this.adresaci.setTypeface(this.font);
        
        this.text = (EditText) findViewById(R.id.editText_notatka);
        this.text.setTypeface(this.font); 
        
        this.imie = (EditText) findViewById(R.id.editText_imie);
        this.imie.setTypeface(this.font); 
        
        this.nazwisko = (EditText) findViewById(R.id.editText_nazwisko);
        this.nazwisko.setTypeface(this.font); 
        
        this.wyslij = (ImageButton) findViewById(R.id.b_sendQuestion); 
        this.wyslij.setOnClickListener(this); 
    }

    @Override
    public void onClick(View v) 
    {   
       	// One listener serves both buttons, so the branch is chosen by the clicked view's id.
       	switch (v.getId()) 
       	{  
       	case R.id.b_sendQuestion:
       		
       		// Every field is trimmed first, so input made only of spaces counts as empty.
       		String tresc = this.text.getText().toString().trim();
       		String adresat = this.adresaci.getText().toString().trim();
       		String imie = this.imie.getText().toString().trim();
       		String nazwisko = this.nazwisko.getText().toString().trim();
       		
       		// The checks run name, surname, message, then address; the first failing check shows
       		// its toast and returns, so each tap shows only one error.
       		if(imie.equals(""))
       		{
       			Toast.makeText(getApplicationContext(), "Imię nie może być puste", Toast.LENGTH_SHORT).show();
       			return;
       		}
       		
       		if(nazwisko.equals(""))
       		{
       			Toast.makeText(getApplicationContext(), "Nazwisko nie może być puste", Toast.LENGTH_SHORT).show();
       			return;
       		}
       		
       		if(tresc.equals(""))
       		{
       			Toast.makeText(getApplicationContext(), "Wiadomość nie może być pusta", Toast.LENGTH_SHORT).show();
       			return;
       		}
       		
        	// The address must match Android's email pattern in full; the rejected text is echoed
        	// in the toast.
        	if(!this.isEmailValid(adresat))
        	{
    	   		Toast.makeText(getApplicationContext(), "Niepoprawny adres odbiorcy: " + adresat, Toast.LENGTH_SHORT).show();
    	   		return;
        	}
        	
        	String adresatWew = ""; 
        	String temat = "";
       		
        	// The subject prefix and the internal recipient depend on typ; for a type matching
        	// neither, the subject holds only the common suffix.
        	if(this.typ.equals("SendRichEmailPriest"))
           {
        		temat = "Pytanie do księdza wysłane ";
        		adresatWew = "priest@parish.example"; 
           }
        	
        	if(this.typ.equals("SendRichEmailPray"))
            {
        		temat = "Prośba o modlitwę wysłana ";
        		adresatWew = "prayer@parish.example"; 
            }
        	
        	// The common app-name suffix is added here, and the body below joins subject, sender
        	// and text with HTML line breaks, in the form subject<br>Nadawca: imie
        	// nazwisko<br>tresc.
        	temat += "z aplikacji mobilnej „SŁOWO BOŻE”";
        	
       		//tworze test emaila
        	String displayMessage = temat + "<br>Nadawca: " + imie + " " + nazwisko + "<br>" + tresc; 
       		
        	//uzytkownik
        	new AsyncMail(adresat, displayMessage, adresat, SendRichEmail.this).execute("");
        	// Pauses the calling thread for one second after starting each task; both tasks
        	// receive the user's address as their third argument.
        	SystemClock.sleep(1000);
        	
        	//adres wewnetrzny
        	new AsyncMail(adresatWew, displayMessage, adresat, SendRichEmail.this).execute("");
        	SystemClock.sleep(1000);

        	//zeby schowac klawiature
        	InputMethodManager imm = (InputMethodManager)getSystemService(
        	        Context.INPUT_METHOD_SERVICE);
        	// Hides the soft keyboard tied to the message field's window before the activity
        	// finishes.
        	imm.hideSoftInputFromWindow(this.text.getWindowToken(), 0);
        	
        	this.finish();
       		break;
       		
       	case R.id.b_sendFacebook:
       		
       		String fbId = "123456789"; 
       		Intent intent = null;
       		try 
       		{
       		    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb-messenger://user/" + fbId));
       		} 
       		catch (ActivityNotFoundException e) 
       		{
       			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.me/" + fbId));
       		}
       		
       		// The intent is started only when some installed activity resolves it; otherwise the
       		// tap does nothing.
       		if(intent.resolveActivity(this.getPackageManager()) != null)
       		{
       		    startActivity(intent);
       		}
       		
			break;
       	}  
    }

    /**
     * Same full-match check as in OptionsShare: returns true only when the whole text is an email
     * address per Patterns.EMAIL_ADDRESS.
     */
    boolean isEmailValid(CharSequence email) 
    {
    	return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
    
	@Override
	public void onBackPressed() 
	{
		// finish is called first and the transition is overridden right after, so the slide-back
		// animation replaces the default exit one.
		this.finish();
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
}
