/*
 * Shows one text from the local database (a prayer, a liturgy passage or a note) and lets the user
 * favourite it, share it, toggle a larger reading view and, for prayers with a matching recording,
 * start audio. onCreate reads the intent extras, picks a layout and maps the stored font setting
 * to title and body sizes. wypelnij() then queries the database and fills and wires the views. The
 * extras stored in fields decide both which query runs and which favourites call onClick makes. A
 * Facebook UiLifecycleHelper receives the activity's lifecycle callbacks.
 */
package com.elnotia.przewodnikduchowy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnotia.app.MySingleton;
import com.elnotia.entity.MediaContainer;
import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class WidokTextu extends FragmentActivity implements View.OnClickListener {
	private String typ;
	private String tytul;
	private String data_dodania;
	private String grupa;
	private String id;
	private TextView tv_tytul;
	private EditText tv_widok;
	private ImageButton ulubione;
	private Typeface font;
	/**
	 * Stays -1 until wypelnij() parses the third element of the fetched row. A value of 1 means
	 * the text is already a favourite, and onClick then refuses a second add.
	 */
	private int ulubiony_stan = -1;
	/**
	 * True when the ULUBIONE extra equals "Ulubione"; the favourites button then removes the entry
	 * instead of adding it.
	 */
	private Boolean usunac_ulubiony=false;
	private ScrollView scroll_view;
	private UiLifecycleHelper uiHelper;
	private WebView webView;
	private String fullScreen = "";
	private String typpozycji = "";
	private ImageButton play;
	private RelativeLayout play_layout;
	/**
	 * Title and heading size kept as a string. onCreate overwrites it with "22", "26" or "30", and
	 * wypelnij() also writes it into the WebView CSS as pixels.
	 */
	private String czcionka_size = "16";
	private int font_size = 16;
	private ImageButton ib_biblijni;
	/**
	 * Database row: [0] is the title HTML, [1] the body HTML and [2] the favourite flag as an
	 * integer string. Its length is checked for 3 before use.
	 */
	private String[] text = {"","",""};	
	/**
	 * Tap state of the play button; false means the next tap starts playback.
	 */
	private Boolean gra = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		

		// No status callback is given, but the helper still needs every lifecycle event, which
		// onResume, onPause, onSaveInstanceState, onDestroy and onActivityResult forward to it.
		uiHelper = new UiLifecycleHelper(this, null);
		uiHelper.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			typ = bundle.getString("TYP_TEXTU");
			tytul = bundle.getString("TYTUL_TEXTU");
			data_dodania = bundle.getString("DATA_TEXTU");
			grupa = bundle.getString("GRUPA");
			id = bundle.getString("ID_TEXTU");
			String ulubiona =  bundle.getString("ULUBIONE");
			if (ulubiona != null && ulubiona.equals("Ulubione")) usunac_ulubiony = true;
			fullScreen = bundle.getString("TEXT_FULLSCREEN");
			typpozycji = bundle.getString("TYP_POZYCJI");
		} 
		
		// Type "99" selects the note layout. Both layouts must contain the ids that wypelnij() and
		// onCreate look up, because those views are used without null checks.
		if (typ !=null && typ.equals("99")) {
			setContentView(R.layout.widok_notatki);
		} else 	{
			setContentView(R.layout.widok_tekstu);
		}
		font = Typeface.createFromAsset(getAssets(), MySingleton.getInstance().getFontType());
		czcionka_size = MySingleton.getInstance().getFontSize();
		// Maps the stored body size to a larger title size. Null or "16" gives body 16 and title
		// 22, and "20" gives 20 and 26. Any other value gives 24 and 30, so "18", for example,
		// falls into the last branch.
		if (czcionka_size==null) {
			czcionka_size = "22";
			font_size=16;
		} else if (czcionka_size.equals("16")) {
			czcionka_size = "22";
			font_size=16;
		} else if (czcionka_size.equals("20")) {
			czcionka_size="26";
			font_size=20;
		} else {
			czcionka_size="30";
			font_size=24;
		}

		
		// Must run after setContentView and after the sizes are set, because it reads font,
		// czcionka_size and font_size.
		wypelnij();
	
		//ustaw scrollview tak, aby zawsze zaczynał nam się od początku	
		scroll_view = (ScrollView) findViewById(R.id.scrollView1);
		scroll_view.smoothScrollTo(0, 0);
		// Stores this screen's root view in a shared field of the singleton, so code outside this
		// activity can reach its views until another screen overwrites the field.
		MySingleton.getInstance().curr_inflated_view = findViewById(android.R.id.content).getRootView();
	}
	
	/**
	 * Returns the ID_TEXTU extra, or "-1" once onClick has added a favourite for a text that had
	 * no id.
	 */
	public String getNotatkaId() {
		return this.id;
	}
	
	/**
	 * Loads the row and wires every button on the screen. It runs from onCreate and again from
	 * onActivityResult on result 222, so each call re-queries the database and re-registers the
	 * listeners.
	 */
	private void wypelnij() {
		tv_tytul = (TextView) findViewById(R.id.tv_tytul);
		tv_widok = (EditText) findViewById(R.id.tv_widok);
		tv_tytul.setTypeface(font);
		tv_tytul.setTextSize(Float.valueOf(czcionka_size).floatValue());
		tv_widok.setTypeface(font);
		tv_widok.setTextSize(font_size);
		webView = (WebView) findViewById(R.id.tv_widok_web);
		
		Boolean czyLiturgia = false;
		
		//sprawdzamy czy mamy do czynienia z liturgią
		if (typ != null && typ.equals("235")) {
			// Type "235" loads liturgy by date and "236" by id. In both cases typpozycji selects
			// the part, and the title view is hidden further down.
			text = MySingleton.getInstance().getBaza().pobierzTextLiturgii(data_dodania, typpozycji);
			czyLiturgia = true;
		}
		else if (typ != null && typ.equals("236")) {
			text = MySingleton.getInstance().getBaza().pobierzTextLiturgiiById(id,typpozycji);
			czyLiturgia = true;
		} // ścieżka dla zwykłych modlitw
		else if (id != null) {
			// Any other type must be a numeric string, because Integer.parseInt throws
			// NumberFormatException otherwise. The lookup uses the id if one is given, the title
			// alone when there is no date, and otherwise the title, date and group.
			text = MySingleton.getInstance().getBaza().pobierzText(Integer.parseInt(typ),tytul,id);
		} else if (data_dodania == null) {
			text = MySingleton.getInstance().getBaza().pobierzText(Integer.parseInt(typ),tytul);
		} else {
			text = MySingleton.getInstance().getBaza().pobierzText(Integer.parseInt(typ),tytul,data_dodania,grupa);
		}
		
		// A null row or one without exactly three elements leaves the text views empty, but the
		// size, long-press, share and fullscreen wiring below still runs.
		if (text != null && text.length == 3) {
			ulubione = (ImageButton) findViewById(R.id.iV_ulubione_dodaj);
			
			ulubiony_stan = Integer.parseInt(text[2]);
			if (ulubiony_stan==1 && !usunac_ulubiony) {
				ulubione.setImageResource(R.drawable.ulubione_ustawione);
			}
			// When the screen comes from the favourites list, the remove icon takes precedence
			// even if ulubiony_stan is 1.
			if (usunac_ulubiony) {
				ulubione.setImageResource(R.drawable.usun_ulubione);
			}		
			ulubione.setOnClickListener(this);

			//jeżeli wyświetlany jest kontent liturgii to nie mamy tytułu
			if (czyLiturgia) {
				tv_tytul.setVisibility(View.GONE);
			} else {
				tv_tytul.setText(Html.fromHtml(text[0]));
			}
			// Type "0" shows the body in a WebView page built here instead of the EditText, and it
			// may also reveal the audio controls.
			if (typ != null && typ.equals("0")) {
				
				//Przyciski odtwarzania
				play = (ImageButton) findViewById(R.id.iB_wt_play);
				ib_biblijni = (ImageButton)findViewById(R.id.ib_biblijni);			
				
				tv_widok.setVisibility(View.GONE);			
				webView.setVisibility(View.VISIBLE);
				webView.getSettings().setDefaultFontSize(18);
				String content = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><html>   <head>      <meta http-equiv=\"content-type\" content=\"text/html;\" charset=\"UTF-8\">         <style>"
						+ "            /** Specify a font named \"MyFont\", "
						+ "         and specify the URL where it can be found: */          @font-face {"
						+ "            font-family: \"MyFont\";"
						+ "           src: url('"
						+ MySingleton.getInstance().getFontType() + "');" + "       }"
						+ "  html * { font-family:\"MyFont\" !important; font-size:"+ font_size +"px;}"
						+ "  html h1, html h2, html h3 { font-family:\"MyFont\" !important; font-size:"+ czcionka_size +"px;}"
						+ " </style></head><body>" + "   <span>" + text[1]+ " </span></body></html>";
				webView.setBackgroundColor(getResources().getColor(R.color.yell_back));
				webView.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", null);
	            String ustawienie_biblijni = MySingleton.getInstance().getBaza().pobierzUstawieniaModlitwBiblijni();
	            String ustawienie_tytuly = MySingleton.getInstance().getBaza().pobierzUstawieniaModlitewnikTytuly();
	            // When offline, the play button is removed and the recording lookup is skipped
	            // entirely.
	            if (MySingleton.getInstance().isConnected() == false) {
	            	if (play != null) {play.setVisibility(View.GONE);}          	
	            } else {
	                JSONObject jObject_biblijni = null;
	                JSONObject jObject_tytuly = null;
	                // Both settings are parsed only when the titles setting is non-empty. If
	                // either parse fails, jObject_tytuly stays null, and the else branch below
	                // then hides the play button.
	                if (ustawienie_tytuly.equals("") == false) {
	                    try {
	                        jObject_biblijni = new JSONObject(ustawienie_biblijni);
	                        jObject_tytuly = new JSONObject(ustawienie_tytuly);
	            
	                    } catch (JSONException e) {
	                        e.printStackTrace();
	                    }
	                }
	                if (jObject_tytuly != null) {
	                    String modlitwa = "";
	                    try {
	                        // Two-step lookup: the prayer title maps to a key in the titles
	                        // object, and that key maps to a recording URL in the second object. A
	                        // missing key leaves an empty string, which keeps the button hidden.
	                        modlitwa = jObject_tytuly.getString(tytul);
	                    } catch (JSONException e) {
	                        e.printStackTrace();
	                    }
	                    if (modlitwa.equals("")) {
	                    	if (play != null) {
	                    		play.setVisibility(View.INVISIBLE);
	                    	}
	                    } else {
	                    	
	                    	//zabawy z playerem
	                    	
	                        String url = "";
	                        try {
	                            url = jObject_biblijni.getString(modlitwa);
	                        } catch (JSONException e) {
	                            e.printStackTrace();
	                        }
	                        // Only a non-empty URL enables playback. The URL and the "Modlitewnik"
	                        // mode are stored in the singleton before the play button is shown, so
	                        // onClick only needs to start the media container.
	                        if (url.equals("") == false) {
	                            try {
	    	
	                            	//ustawiamy warunki uruchomienia i komunikacji z Playerem
	                    			MySingleton.getInstance().setModlitwaNagranieURL(url);
	                    			MySingleton.getInstance().setCoGrac("Modlitewnik");
	                    			play.setVisibility(View.VISIBLE);                     					
	                    			play.setOnClickListener(this);
	                    			play_layout = (RelativeLayout) findViewById(R.id.playPause_component);
	                    			if (play_layout != null) play_layout.setVisibility(View.VISIBLE);
	                    			                        			
	                    			// The second button appears one second after the play controls
	                    			// become visible.
	                    			new Handler().postDelayed(new Runnable() { public void run() 
	                    			{ ib_biblijni.setVisibility(View.VISIBLE);
	                                } }, 1000L); 
	                            	ib_biblijni.setOnClickListener(this);
	    	
	                            } catch (Exception e) {

	                            }
	                        }
	                    } 
	                } else {
	                	if (play != null) {play.setVisibility(View.INVISIBLE);}
	                }
	            }
			} else {
				tv_widok.setText(Html.fromHtml(text[1]));
			}
			ulubiony_stan = Integer.parseInt(text[2]);
		}
		
		ImageButton size = (ImageButton) findViewById(R.id.iV_size);
		size.setOnClickListener(this);
		
		//implementacja działania long click click modlitw
		View.OnLongClickListener longChanged = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				
				// Long press on the WebView opens the contextual menu from mActionModeCallback.
				// Returning false leaves the press unconsumed, so the view's own long-press
				// handling still runs.
				startActionMode(mActionModeCallback);
				return false;
			}
			
		};
		
		webView.setOnLongClickListener(longChanged);
				
		
		// When opened with TEXT_FULLSCREEN set to "TAKJEST", the bottom menu starts hidden and the
		// size button shows the close icon. In that mode a tap on it finishes the screen.
		if (fullScreen !=null && fullScreen.equals("TAKJEST")) {
			View bottom_menu = findViewById(R.id.bottom_menu);
			ImageButton size_b = (ImageButton) findViewById(R.id.iV_size);
			bottom_menu.setVisibility(View.GONE);
			size_b.setBackgroundResource(R.drawable.window_close);
		}

		ImageButton share = (ImageButton) findViewById(R.id.iB_wt_share);
		share.setOnClickListener(this);	
		
		MySingleton.getInstance().sprawdzAktualizacjeBackground();
	}

	@Override
	public void onClick(View b) {
		if (b.getId() == R.id.iV_ulubione_dodaj) {
			
			// When getHaslo() is true, favourites are blocked with a login prompt. This check runs
			// before both the add and the remove paths.
			if (MySingleton.getInstance().getHaslo()) {	
				
				Toast.makeText(getApplicationContext(), "Aby korzystać z tej funkcjonalności należy się zalogować", Toast.LENGTH_SHORT).show();		
				return;
			}
			
			if (usunac_ulubiony) {
				long result;
					//usuń ulubione z listy
					if (typ != null && typ.equals("236")) {
						result = MySingleton.getInstance().getBaza().usunUlubione(typpozycji, tytul, data_dodania, grupa,Integer.parseInt(id));
					} else {
						result = MySingleton.getInstance().getBaza().usunUlubione(typ, tytul, data_dodania, grupa,Integer.parseInt(id));
					}
					// On success the button is hidden so it cannot be pressed again, and the
					// favourites count label is refreshed.
					if (result > 0) {
						Toast.makeText(getApplicationContext(), "Usunięto ulubionych", Toast.LENGTH_SHORT).show();
						ulubione.setVisibility(View.INVISIBLE);
						updateUlubione();
					}
					return;
			}
			
			if (ulubiony_stan==1) {
				Toast.makeText(getApplicationContext(), "Obiekt jest już dodany do ulubionych", Toast.LENGTH_SHORT).show();		
				return;
			}
			
			long result;
			// A missing id becomes "-1" so parseInt below gets a number; getNotatkaId() then also
			// returns "-1".
			if (this.id==null) this.id="-1";
			//dodaj ulubione pod listę
			if (typ != null && typ.equals("235")) {
				result = MySingleton.getInstance().getBaza().dodajUlubione(data_dodania,typpozycji);
			} else {
				result = MySingleton.getInstance().getBaza().dodajUlubione(typ, tytul, data_dodania, grupa,Integer.parseInt(id));
			}
			if (result > 0) {
				Toast.makeText(getApplicationContext(), "Dodano do ulubionych", Toast.LENGTH_SHORT).show();	
				// Disabling clicks blocks a second add on this screen, because ulubiony_stan is
				// not changed here.
				ulubione.setClickable(false);
				ulubione.setImageResource(R.drawable.ulubione_ustawione);
				updateUlubione();
			}
			return;
		}
		if (b.getId() == R.id.iV_size) {
			// finish() does not return, so the menu toggle below still runs before the activity
			// closes.
			if (fullScreen !=null && fullScreen.equals("TAKJEST")) {
				finish();
			}
			
			View bottom_menu = findViewById(R.id.bottom_menu);
			ImageButton size = (ImageButton) b;
			// Switches between the enlarged view, with the menu hidden and the close icon shown,
			// and the normal view with the enlarge icon.
			if (bottom_menu.getVisibility()==View.VISIBLE) {
				bottom_menu.setVisibility(View.GONE);
				size.setBackgroundResource(R.drawable.window_close);
			} else {
				bottom_menu.setVisibility(View.VISIBLE);
				size.setBackgroundResource(R.drawable.plain_text_powieksz);
			}
		} else if (b.getId() == R.id.iB_wt_share && text != null && text.length == 3) {
			MySingleton.getInstance().setShareTyp("text_widok");
			MySingleton.getInstance().setTextDoShare(text[1]);
			OptionsShare dialog = new OptionsShare();		
			dialog.show(getSupportFragmentManager(), "NoticeDialogFragment");
		} else if (b.getId() == R.id.iB_wt_play) {
			
			try {
				final MediaContainer mediaCon = MySingleton.getInstance().getMediaContainer(); 
				// Starting playback is posted 10 ms later on the main thread and sets track number
				// 99 on the shared media container. Pausing calls holdPlayer directly.
				if (gra == false) {
					play.setImageResource(R.drawable.pause);
						new Handler().postDelayed(new Runnable() { public void run() 
					{ mediaCon.setTrackNumber(99);
					 } }, 10L); 
					gra = true;
				} else {
					play.setImageResource(R.drawable.play);
					mediaCon.holdPlayer();
					gra = false;
				}
			} catch (Exception e) {
				
			}
		} else if (b.getId() == R.id.ib_biblijni) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://biblijni.pl/"));
            startActivity(browserIntent);
		}
	}

	@Override
	public void onBackPressed() {
		// Back always reports 128, replacing any 222 that onActivityResult set earlier.
		setResult(128);
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// UtworzNotatke returns 222 after updating a note. On that code this screen reloads its
		// row, passes 222 on to its own caller and skips the Facebook handling.
		if (resultCode==222) {
			wypelnij();
			setResult(222);
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
		FacebookDialog.Callback callback = new FacebookDialog.Callback() {

			@Override
			public void onError(FacebookDialog.PendingCall pendingCall, Exception error,
					Bundle data) {
				Log.e("Activity",
						String.format("Error: %s", error.toString()));
			}

			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
				Log.i("Activity", "Success!");
			}
		};

		// Other results go first to the share helper and then to the active Facebook session. Any
		// exception there, including a missing session, is only logged.
		uiHelper.onActivityResult(requestCode, resultCode, data, callback);
		try {
			Session.getActiveSession().onActivityResult(WidokTextu.this,requestCode, resultCode, data);
		} catch (Exception e) {
			Log.v("VM", "WYjatek przy callbacku " + e.getMessage());
		}
	}

	/**
	 * Does nothing when the current layout has no count label.
	 */
	private void updateUlubione() {
		TextView tv_ulubioneCount = (TextView) findViewById(R.id.tv_ulubioneCount);
		if (tv_ulubioneCount != null) tv_ulubioneCount.setText(String.valueOf(MySingleton.getInstance().getUlubioneCount()));	
	}
	
	@Override
	protected void onResume() {
		// Refreshing on each resume keeps the favourites count current after the user returns from
		// other screens.
		updateUlubione();
		uiHelper.onResume();
	    super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    uiHelper.onDestroy();
	}
	
	/**
	 * Contextual menu for the WebView long press. The aktualizacja_component item shows a toast
	 * and closes the mode, while any other item only shows a toast.
	 */
	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

		// Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
        	MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.style, menu);
            Log.d(null, "Menu Inflado");
            return true;
        }
        
        private void show() {
            Toast.makeText(getActivity(), "show", Toast.LENGTH_LONG).show();
            Log.d(null,"show()");
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        	
            switch (item.getItemId()) {
        		case R.id.aktualizacja_component:
                	show();
                    mode.finish(); // Action picked, so close the CAB
                    return false;
            	default:
                	Toast.makeText(getActivity(), "NACIŚNIĘTE", Toast.LENGTH_LONG).show();
            }
            return false;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            

        }
    };
    
    /**
     * Gives the anonymous callback the activity as the Context for its toasts.
     */
    private Context getActivity() {
    	return this;
    }
}
