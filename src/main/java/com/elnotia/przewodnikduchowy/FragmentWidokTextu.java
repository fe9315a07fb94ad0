/*
 * Shows one text loaded from the database, chosen by a type code plus the title, date, group or id
 * passed as arguments. onCreateView reads the arguments and inflates the note layout for type
 * "99", or the text layout otherwise. onActivityCreated calls wypelnij, which sets the fonts and
 * loads a three-part result into text. For type "0" it renders the body in a WebView and may
 * enable audio; for other types it renders into an EditText. One onClick handles favourites, full
 * screen, sharing, play/pause and the external link. Three separate listeners handle note edit,
 * send and delete, and they are wired only when their buttons exist in the inflated layout.
 */
package com.elnotia.przewodnikduchowy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnotia.app.MySingleton;
import com.elnotia.entity.MediaContainer;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentWidokTextu extends Fragment implements View.OnClickListener {

	private View view;
	private WebView webView;
	private TextView tv_tytul;
	private EditText tv_widok;
	/**
	 * Filled from arguments; id may later be set to "-1" when adding a favourite.
	 */
	private String tytul, data_dodania, typ, grupa, id;
	private Typeface font;
	/**
	 * -1 until a text loads, then the integer in text[2]; 1 means already a favourite.
	 */
	private int ulubiony_stan = -1;
	private ImageButton play, ulubione;
	/**
	 * True when the ULUBIONE argument equals "Ulubione"; it turns the star button into a
	 * remove-from-favourites button.
	 */
	private Boolean usunac_ulubiony = false;
	private String fullScreen = "", typpozycji = "";
	/**
	 * czcionka_size is the title/heading size and font_size the body size; wypelnij overwrites
	 * both.
	 */
	private String  czcionka_size = "16";
	private int  font_size = 16;
	private RelativeLayout play_layout;

	/**
	 * After loading: [0] title HTML, [1] body HTML, [2] favourite flag as an integer string; null
	 * if the database returned nothing.
	 */
	private String[] text = { "", "", "" };
	
	/**
	 * Tracks whether the play button is in its playing (pause icon) state.
	 */
	private Boolean gra = false;

	private ImageButton ib_biblijni;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Bundle b = this.getArguments();
		if (b != null) {
			typ = b.getString("TYP_TEXTU");
			tytul = b.getString("TYTUL_TEXTU");
			data_dodania = b.getString("DATA_TEXTU");
			grupa = b.getString("GRUPA");
			id = b.getString("ID_TEXTU");
			String ulubiona = b.getString("ULUBIONE");
			if (ulubiona != null && ulubiona.equals("Ulubione"))
				usunac_ulubiony = true;
			fullScreen = b.getString("TEXT_FULLSCREEN");
			typpozycji = b.getString("TYP_POZYCJI");
		}

		if(typ.equals("99")) //notatki
			view = inflater.inflate(R.layout.widok_notatki_fragment, container,
					false);
		else
			view = inflater.inflate(R.layout.widok_tekstu_fragment, container,
				false);
		
		webView = (WebView) view.findViewById(R.id.tv_widok_web);
		// findViewById returns null when the inflated layout has no such view, hence the check.
		if(webView !=null)
			webView.setBackgroundColor(getResources().getColor(R.color.yell_back));
		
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

	private void wypelnij() {

		font = Typeface.createFromAsset(getActivity().getAssets(), MySingleton.getInstance().getFontType());
		
		czcionka_size = MySingleton.getInstance().getFontSize();
		// Maps the stored size to title/body sizes: null or "16" gives 22/16, "20" gives 26/20,
		// and any other value gives 30/24.
		if(czcionka_size==null){
			czcionka_size = "22";
			font_size = 16;
		}
		else if(czcionka_size.equals("16")){
			czcionka_size = "22";
			font_size = 16;
		}
		else if(czcionka_size.equals("20")){
			czcionka_size = "26";
			font_size = 20;
		}
		else{
			czcionka_size = "30";
			font_size = 24;
		}
			
		tv_tytul = (TextView) view.findViewById(R.id.tv_tytul);
		tv_widok = (EditText) view.findViewById(R.id.tv_widok);

		tv_tytul.setTypeface(font);
		tv_tytul.setTextSize(Float.valueOf(czcionka_size));
		tv_widok.setTypeface(font);
		tv_widok.setTextSize(font_size);

		JSONObject jObj_titles = null;
		
		// pobierz odpowiedni tekst
		text = null;

		// The branches are checked in order: "235" loads by date and position type, "236" by id,
		// any other type with an id by type/title/id, no date by type/title, otherwise by
		// type/title/date/group. The last three need typ to be numeric for Integer.parseInt.
		if (typ != null && typ.equals("235")) // liturgie
			text = MySingleton.getInstance().getBaza()
					.pobierzTextLiturgii(data_dodania, typpozycji);
		else if (typ != null && typ.equals("236"))// notatki liturgia
			text = MySingleton.getInstance().getBaza()
					.pobierzTextLiturgiiById(id, typpozycji);
		else if (id != null) // combine -czyta z odsylaczy
			text = MySingleton.getInstance().getBaza()
					.pobierzText(Integer.parseInt(typ), tytul, id);
		else if (data_dodania == null)
			text = MySingleton.getInstance().getBaza()
					.pobierzText(Integer.parseInt(typ), tytul);
		else
			text = MySingleton.getInstance()
					.getBaza()
					.pobierzText(Integer.parseInt(typ), tytul, data_dodania,
							grupa);

		// Only a three-element result is rendered; otherwise the title and body stay empty, but
		// the remaining buttons are still wired below.
		if (text != null && text.length == 3) {

			// ustaw guziczek dodawania do ulubionych
			// jesli jest w ulubionych ustaw zoltona gwiazdke
			ulubione = (ImageButton) view.findViewById(R.id.iV_ulubione_dodaj);
			ulubiony_stan = Integer.parseInt(text[2]);

			// The set-star icon shows only outside removal mode; in removal mode the remove icon
			// replaces it.
			if (ulubiony_stan == 1 && !usunac_ulubiony)
				ulubione.setImageResource(R.drawable.ulubione_ustawione);

			if (usunac_ulubiony) {
				ulubione.setImageResource(R.drawable.usun_ulubione);
			}

			ulubione.setOnClickListener(this);

			tv_tytul.setText(Html.fromHtml(text[0]));

			//wczytujemy tekst html do webwiewa tylko dla typu 0
			if(typ!=null && typ.equals("0"))
			{
				play = (ImageButton) view.findViewById(R.id.iB_wt_play);
				ib_biblijni = (ImageButton) view.findViewById(R.id.ib_biblijni);
				tv_widok.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				webView.getSettings().setDefaultFontSize(18);
				// The inline @font-face loads the configured font file relative to the asset base
				// URL passed to loadDataWithBaseURL. With size setting "20", body text is 20px and
				// h1-h3 are 26px. text[1] is inserted as raw HTML.
				String content="<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"+
					"<html>"+
					  "   <head>"+
					  	"      <meta http-equiv=\"content-type\" content=\"text/html;\" charset=\"UTF-8\">"+
					  		"         <style>"+
					  		  "            /** Specify a font named \"MyFont\"," +
					  		   "          and specify the URL where it can be found: */" +
					  		   "          @font-face {"+
					  		     "            font-family: \"MyFont\";"+
					  		    "           src: url('"+MySingleton.getInstance().getFontType()+"');"+
					  		"       }"+
					  		"  html * { font-family:\"MyFont\" !important; font-size:"+font_size+"px;}"+
					  		"  html h1, html h2, html h3 { font-family:\"MyFont\" !important; font-size:"+czcionka_size+"px;}"+
					  		" </style>"+
					  "</head>"+
					  "<body>"+
					    "   <span>"+text[1]+" </span>"+
					  "</body>"+
					"</html>";
				
				webView.setBackgroundColor(getResources().getColor(R.color.yell_back));
				webView.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", null);

				// A two-step lookup: the titles JSON maps this text's title to a keyword, and the
				// other JSON maps that keyword to a recording URL.
				String words = MySingleton.getInstance().getBaza().pobierzUstawieniaModlitwBiblijni();
				String words_titles = MySingleton.getInstance().getBaza().pobierzUstawieniaModlitewnikTytuly();
				String url_modlitwy;
				JSONObject jObj = null;
				
				//connect to internet?
				boolean connected = MySingleton.getInstance().isConnected();
				
				// Offline hides play with GONE; later cases use INVISIBLE, which keeps its space
				// in the layout.
				if (!connected)
				{
					if(play!=null) play.setVisibility(View.GONE);
				} else {
				
					// With an empty setting or a parse error jObj stays null, and the else branch
					// below hides play.
					if (!words.equals("")) {
						try {
							jObj = new JSONObject(words);
							jObj_titles = new JSONObject(words_titles);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					if(jObj !=null)
					{
						try {
							String slowo_kluczowe = jObj_titles.getString(tytul);
						
							// An empty keyword means this title has no recording.
							if (slowo_kluczowe.equals("")) {
								if(play !=null )	play.setVisibility(View.INVISIBLE);
							}
							else
							{	
								url_modlitwy = "";
								try {
									url_modlitwy = jObj.getString(slowo_kluczowe);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if (!url_modlitwy.equals("")) // its ok can show play icon
								{
									// The URL and the "Modlitewnik" label are stored in the
									// singleton for the player; the shared play/pause bar in the
									// singleton's current view is shown as well.
									MySingleton.getInstance()
											.setModlitwaNagranieURL(url_modlitwy);
									MySingleton.getInstance().setCoGrac("Modlitewnik");
				
									play.setVisibility(View.VISIBLE);
									play.setOnClickListener(this);
									
									play_layout = (RelativeLayout) MySingleton.getInstance().curr_inflated_view.findViewById(R.id.playPause_component);
									if(play_layout!=null)
										play_layout.setVisibility(View.VISIBLE);
									// The external-link button appears one second after the
									// recording is found.
									new Handler().postDelayed(new Runnable() {
										@Override 
										public void run() {
											ib_biblijni.setVisibility(View.VISIBLE);
										}
									}, 1000);
									ib_biblijni.setOnClickListener(this);
								} 
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
					else
					{
						if(play !=null) play.setVisibility(View.INVISIBLE);
					}
				}
			}
			else
				tv_widok.setText(Html.fromHtml(text[1]));
			
			ulubiony_stan = Integer.parseInt(text[2]);
		}

		// ustaw guziczek czcionki
		((ImageButton) view.findViewById(R.id.iV_size)).setOnClickListener(this);

		// These buttons exist only in some layouts, so each listener is set only when findViewById
		// finds the view.
		ImageButton editNote, sendNote, delNote;

		editNote = (ImageButton) view.findViewById(R.id.edit_note);
		sendNote = (ImageButton) view.findViewById(R.id.send_note);
		delNote = (ImageButton) view.findViewById(R.id.delete_note);

		if (editNote != null) {
			editNote.setOnClickListener(editNoteListener);
		}
		if (sendNote != null) {
			sendNote.setOnClickListener(sendNoteListener);
		}
		if (delNote != null) {
			delNote.setOnClickListener(deleteNoteListener);
		}

		((ImageButton) view.findViewById(R.id.iB_wt_share))
				.setOnClickListener(this);
		
		MySingleton.getInstance().sprawdzAktualizacjeBackground();
	}

	private View.OnClickListener sendNoteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Reads the displayed text, including any edits made in the EditText, and opens the
			// send-note screen in the right container, with back navigation.
			TextView tv_widok = (TextView) getActivity().findViewById(R.id.tv_widok);
			if(tv_widok != null)
			{
				String noteText = tv_widok.getText().toString();
				FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();  
				Bundle args = new Bundle();  
				args.putString("TEXTU", noteText);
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
	private View.OnClickListener deleteNoteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// textV serves only as a presence check; deletion uses the note id, after a yes/no
			// confirmation.
			final TextView textV = (TextView) getActivity().findViewById(R.id.tv_widok);
			if(textV != null)
		    {
				//ask for confirmation
				new AlertDialog.Builder(getActivity())
			    .setTitle("Usuwanie notatki")
			    .setMessage("Czy napewno chcesz usunąć notatkę?")
			    .setIcon(android.R.drawable.ic_dialog_alert)
			    .setPositiveButton(R.string.tak, new DialogInterface.OnClickListener() {

				    public void onClick(DialogInterface dialog, int whichButton) {
				         
					     // Only the id identifies the note to delete.
					     MySingleton.getInstance().getBaza().usunNotatke(id);
					     
					     //wroc do list notatek
					     FragmentManager fm = getActivity().getSupportFragmentManager();
					     // Pops only when an entry exists, so after a delete the user returns to
					     // the previous screen when there is one.
					     if (fm != null && (fm.getBackStackEntryCount()>0)){
					         fm.popBackStack();
					     }
			    }}).setNegativeButton(R.string.nie, null).show();
				 
		    }
		}
	};
	
	private View.OnClickListener editNoteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TextView tv_widok = (TextView) view.findViewById(R.id.tv_widok);
			if(tv_widok != null)
		    {
				String noteText = tv_widok.getText().toString();
				Bundle bundle = new Bundle();
				// Passing ID_NOTATKI makes FragmentUtworzNotatke update this note instead of
				// creating one, and keeps the text unquoted.
				bundle.putString("TEXT_DLA_NOTATKI", noteText);
				bundle.putString("ID_NOTATKI", id);

				FragmentManager fr = getActivity().getSupportFragmentManager();
				Fragment createNoteFrag = new FragmentUtworzNotatke();
				createNoteFrag.setArguments(bundle);
				
				FragmentTransaction transaction =  fr.beginTransaction();
				transaction.replace(R.id.fragment_kontener_prawy, createNoteFrag, "tag_utworznotatke");
				transaction.addToBackStack(null);
				transaction.commit();
		    }
		}
	};
	
	private void pokazCalyEkran() {
		// Reopens the same text in a full-screen activity with the same arguments, plus a
		// TEXT_FULLSCREEN marker; the zoom transition is applied after the start.
		Intent intent = new Intent(getActivity(), WidokTextu.class);
		intent.putExtra("TYP_TEXTU", typ);
		intent.putExtra("TYTUL_TEXTU", tytul);
		intent.putExtra("DATA_TEXTU", data_dodania);
		intent.putExtra("GRUPA", grupa);
		intent.putExtra("ID_TEXTU", id);
		intent.putExtra("TYP_POZYCJI", typpozycji);
		intent.putExtra("TEXT_FULLSCREEN", "TAKJEST");
		startActivityForResult(intent, 0);
		getActivity().overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}

	private void updateUlubione() {
		((MainActivity) getActivity()).updateUlubione();
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.iV_ulubione_dodaj) {
			// When getHaslo returns true, favourites are refused with a message asking the user to
			// log in.
			if (MySingleton.getInstance().getHaslo()) {
				Toast.makeText(getActivity(),
						"Aby korzystać z tej funkcjonalności należy się zalogować",
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (usunac_ulubiony) // czyli usuwamy z ulubionych
			{
				int result = 0;
				// Type "236" is removed under its position type rather than typ; both calls need
				// id to parse as an integer.
				if (typ != null && typ.equals("236"))
					result = MySingleton.getInstance().getBaza().usunUlubione(typpozycji,
									tytul, data_dodania, grupa, Integer.parseInt(id));
				else
					result = MySingleton.getInstance().getBaza().usunUlubione(typ, tytul, data_dodania, grupa, Integer.parseInt(id));

				if (result > 0) {
					Toast.makeText(getActivity(), "Usunięto ulubionych",
							Toast.LENGTH_SHORT).show();
					// On success the star is hidden, since this screen no longer represents a
					// favourite.
					ulubione.setVisibility(View.INVISIBLE);
					updateUlubione();
				}
			} else // czyli dodajemy do ulubionych
			{
				// Already a favourite: only a message is shown, and no database call is made.
				if (ulubiony_stan == 1) {
					Toast.makeText(getActivity(),
							"Obiekt jest już dodany do ulubionych",
							Toast.LENGTH_SHORT).show();
					return;
				}
				int result = 0;
				
				// A missing id becomes "-1" so parseInt succeeds; the field keeps this value
				// afterwards.
				if(id == null)
					id = "-1";
				
				// Type "235" is added by date and position type; other types use the full
				// type/title/date/group/id key.
				if (typ != null && typ.equals("235"))
					result = MySingleton.getInstance().getBaza().dodajUlubione(data_dodania, typpozycji);
				else
					result = MySingleton.getInstance().getBaza()
							.dodajUlubione(typ, tytul,data_dodania, grupa, Integer.parseInt(id));

				if (result > 0) {
					Toast.makeText(getActivity(), "Dodano do ulubionych",
							Toast.LENGTH_SHORT).show();
					// Disabling the button prevents a second add on this screen.
					ulubione.setClickable(false);
					ulubione.setImageResource(R.drawable.ulubione_ustawione);
					updateUlubione();
				}
			}

		} else if (v.getId() == R.id.iV_size) {

			pokazCalyEkran();
		}
		else if(v.getId() == R.id.iB_wt_share && text != null && text.length == 3)
		{	
			// Shares only a text that loaded.
			MySingleton.getInstance().setShareTyp("text_widok");
			// The body HTML and the "text_widok" share type go through the singleton to the share
			// dialog.
			MySingleton.getInstance().setTextDoShare(text[1]);
			
			OptionsShare share_options = new OptionsShare();
			share_options.show(getActivity().getSupportFragmentManager(), "NoticeDialogFragment");
		}
		else if(v.getId() == R.id.iB_wt_play)
		{
			final MediaContainer mediaCon = MySingleton.getInstance().getMediaContainer();
			// The first press shows the pause icon and starts the track through the media
			// container after 10 ms; the next press pauses with holdPlayer; gra records which
			// state applies.
			if(!gra)
			{
			    play.setImageResource(R.drawable.pause);
			    	
			    // start playin audio
			    new Handler().postDelayed(new Runnable() {
						@Override 
						public void run() {
							mediaCon.setTrackNumber(99); 
						}
					}, 10);
				
				gra = true;
			    
			}
			else
		    {
				play.setImageResource(R.drawable.play);
				mediaCon.holdPlayer();
				gra = false;
			} 
		}
		else if(v.getId() == R.id.ib_biblijni)
		{
			// Opens the external site in the device browser.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://biblijni.pl/")));
		}
	}
}
