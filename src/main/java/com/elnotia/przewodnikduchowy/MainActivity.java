/*
 * Serves as the home screen that Login opens. Creation builds one of two layouts: a two-pane
 * layout keeps a menu fragment and shows content in the right-hand container, while a one-pane
 * list starts separate activities. After that it points the singleton's curr_inflated_view at its
 * root and runs sprawdzAktualizacje. That method either schedules a foreground update check and
 * marks the update button, or starts background loading of prayer-book titles, the user audio id
 * and recordings. Every return from a started activity repeats the check, and the singleton's lock
 * flag blocks settings and two list entries.
 */
package com.elnotia.przewodnikduchowy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnotia.app.AktualizacjaSprawdz;
import com.elnotia.app.AsyncAudioId;
import com.elnotia.app.AsyncModlitewnikIds;
import com.elnotia.app.AsyncModlitewnikNagrania;
import com.elnotia.app.MySingleton;
import com.elnotia.entity.MenuListAdapter;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class MainActivity extends FragmentActivity implements
FragmentUtworzNotatke.OnHeadlineSelectedListener, AsyncAudioId.AsyncResponseUserId, FragmentWyslijNotatke.OnHeadlineSelectedListener {
	public static final String NEW_MSG = "com.elnotia.przewodnikduchowy.NEW_MSG";
	private ImageButton aktualizacjaButton;
	private TextView aktualizujtv;
	private ListView menuList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		wypelnij();
		// Set after wypelnij so code that reads curr_inflated_view reaches this activity's views.
		MySingleton.getInstance().curr_inflated_view = findViewById(android.R.id.content).getRootView();
		sprawdzAktualizacje();
	}

	/**
	 * Picks one of two paths from the network state and stored settings. For example, on mobile
	 * data with aktualizujAutomatycznieGSM set to "1" and the first update run over, it takes the
	 * first branch; with WiFi it always takes the else branch.
	 */
	private void sprawdzAktualizacje()
	{
		Boolean uzyjWiFi = MySingleton.getInstance().isWiFiConnected();
		Boolean pobrac = false;
		Boolean showMsg = false;
		final Boolean connected = MySingleton.getInstance().isConnected();
		
		String pobierz = MySingleton.getInstance().getBaza().pobierzUstawienie("aktualizujAutomatycznie");
		String pobierzGSM = MySingleton.getInstance().getBaza().pobierzUstawienie("aktualizujAutomatycznieGSM");
		
		final String aktu = MySingleton.getInstance().getBaza().pobierzDataAktualizacji();
		final String ostatnia = MySingleton.getInstance().getBaza().pobierzDataOstatniejLiturgii();
		if (pobierz != null && pobierz.equals("1")) pobrac = true;
		
		final Boolean gsm = pobierzGSM != null && pobierzGSM.equals("1") ? true : false;
		showMsg = MySingleton.getInstance().isAktualizacjaSprawdzona() == true ? true : false;
		
		if (!MySingleton.getInstance().getFirstRunAktualizacja() && !uzyjWiFi && connected && gsm){
			// A zero delay still defers the check until the current main-thread work, such as
			// onCreate, has finished. Any exception it throws is swallowed.
			new Handler().postDelayed(
					new Runnable() {
						public void run() {
							try {
								new AktualizacjaSprawdz(aktu, ostatnia).execute(new String[]{""});
							} catch(Exception e)
							{}
		            } }, 0);
			// Reads the singleton flags 3020 ms later, expecting the check to have set them by
			// then. If it has not, the button stays as it is until the next call.
			new Handler().postDelayed(
					new Runnable() {
						public void run() {
							try {
								MainActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Boolean show = MySingleton.getInstance().isAktualizacjaSprawdzona();
										Boolean dostepne = MySingleton.getInstance().getAktualizacjeDostepne();
										Boolean connected = MySingleton.getInstance().isConnected();
										// Clearing AktualizacjaSprawdzona afterwards means one
										// check result marks the button only once. The time is
										// saved under "aktualizacjaBackground" in yyyy/MM/dd
										// HH:mm:ss form.
										if (dostepne && show && connected){
											aktualizacjaButton.setBackgroundResource(R.drawable.aktualizacja_small);
											aktualizacjaButton.setTag(R.string.aktualizacja_sprawdz, "Aktualizuj");
											MySingleton.getInstance().setAktualizacjaSprawdzona(false);
											SimpleDateFormat formatter5= new SimpleDateFormat(
								                    "yyyy/MM/dd HH:mm:ss");
								            String time = formatter5.format(new Date(System.currentTimeMillis()));
											MySingleton.getInstance().getBaza().zapiszUstawienia("aktualizacjaBackground", time);
										}
									}
								});
							} catch(Exception e)
							{}
		            } }, 3020);
		}else
		{
			// Skips starting another background check while the singleton reports one in progress.
			if (!MySingleton.getInstance().getAktualizacjaTrwa())
			MySingleton.getInstance().sprawdzAktualizacjeBackground();
			String ids = MySingleton.getInstance().getBaza().pobierzUstawieniaModlitewnikTytuly();
			// An empty stored list of title ids triggers a fetch of them.
			if (ids.equals("")) new AsyncModlitewnikIds(this).execute(new String[]{""});
			
			// A USER_AUDIO_ID of -1 means no id is held in memory yet, so the stored setting is
			// tried first.
			if (MySingleton.getInstance().USER_AUDIO_ID==-1){
        		String id_string = MySingleton.getInstance().getBaza().pobierzUstawienie("audio_id_user");
        		Integer id = 0;
        		// A null or non-numeric setting throws NumberFormatException, which clears
        		// id_string so it counts as missing. For example, "abc" leads to a fetch when none
        		// is pending.
        		try{
        			id = Integer.parseInt(id_string);
        		}catch (NumberFormatException e)
        		{
        			id_string = null;
        		}
        		final Boolean pobrane = MySingleton.getInstance().pobieranie_UserAudioId;
        		// pobieranie_UserAudioId keeps a second fetch from starting. The early return
        		// skips the recordings here; on this path processFinishUserId, the delegate
        		// callback, is what loads them.
        		if (!pobrane && (id_string == null || id_string.equals(""))){
        			AsyncAudioId t = new AsyncAudioId();
					t.delegate = this;
	        		t.execute("");
	        		MySingleton.getInstance().pobieranie_UserAudioId = true;
	        		return;
        		}else{
        			// Zero or negative stored ids are ignored, leaving USER_AUDIO_ID at -1; a valid one
        			// goes on to the recordings, as it does once USER_AUDIO_ID is set.
        			if (id>0) {
        				MySingleton.getInstance().USER_AUDIO_ID = id;
        				pobierzModlitewnikBiblijni();
        			}
        		}
			}else pobierzModlitewnikBiblijni();
		}
	}
	
	/**
	 * Reached once a user audio id is known, whether it came from memory, from the stored setting
	 * or from the fetch callback.
	 */
	private void pobierzModlitewnikBiblijni(){
		new AsyncModlitewnikNagrania(this).execute(""); 
	}
	
	/**
	 * Counts back presses while the back stack is empty: the first press shows a toast and the
	 * second closes the activity. Only popping a fragment resets the count, so the second press
	 * can come any time later.
	 */
	private int backCount = 0;
	@Override
    public void onBackPressed() {
        FragmentManager fm = this.getSupportFragmentManager();
        if(fm != null && fm.getBackStackEntryCount() > 0){
            if(fm.getBackStackEntryCount()>0){
                fm.popBackStack();
                backCount = 0;
            }
        }else{
            backCount++;
            if(backCount == 1){
            	Toast.makeText(getApplicationContext(),
                        "Naciśnij przycisk \"powrót\" ponownie aby zamknąć aplikację",
                        Toast.LENGTH_SHORT).show();
            }else{
                super.onBackPressed();
            }
        }
    }

	public void updateUlubione(){
		TextView tv_ulubioneCount = (TextView)findViewById(R.id.tv_ulubioneCount);
		if (tv_ulubioneCount!=null) tv_ulubioneCount.setText(String.valueOf(MySingleton.getInstance().getUlubioneCount()));
	}

    @Override
    protected void onResume() {
    	
    	// Whenever the singleton reports audio playing, shows the play/pause strip with a pause
    	// icon and a "Stop" label. Otherwise the strip's visibility is left unchanged.
    	RelativeLayout component = (RelativeLayout)findViewById(R.id.playPause_component);
		if (component!=null && MySingleton.getInstance().getIsPlaying()){
			component.setVisibility(View.VISIBLE);
			ImageButton audioView = (ImageButton) findViewById(R.id.play_view);
			audioView.setImageResource(R.drawable.pause);
			TextView playInfo = (TextView)findViewById(R.id.tv_playinfo);
			playInfo.setText("Stop");
		}
    	
    	updateUlubione();
    	
    	menuItemVisibitity("home",true);
    	menuItemVisibitity("kalendarz",false);
    	menuItemVisibitity("ulubione",false);
    	menuItemVisibitity("aktualizuj",true);
    	menuItemVisibitity("info",true);
    	menuItemVisibitity("ustawienia",true);
    	super.onResume();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Runs for every request code (0, 128, 998 or any other). It points curr_inflated_view
    	// back at this activity's root before repeating the update check.
    	MySingleton.getInstance().curr_inflated_view = findViewById(android.R.id.content).getRootView();
    	sprawdzAktualizacje();
    }

    @Override
    protected void onStart() {
    	super.onStart();
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }

	/**
	 * Matches only five ids; any other id, such as "kalendarz" or "pin", finds no component and
	 * changes nothing. Hidden entries use GONE, so they take up no space.
	 */
	public void menuItemVisibitity(String id, Boolean visible)
	{
		RelativeLayout component = null;
		if (id.equals("ulubione")) component = (RelativeLayout)findViewById(R.id.ulubione_component);
		else if (id.equals("home")) component = (RelativeLayout)findViewById(R.id.home_component);
		else if (id.equals("aktualizuj")) component = (RelativeLayout)findViewById(R.id.aktualizacja_component);
		else if (id.equals("ustawienia")) component = (RelativeLayout)findViewById(R.id.ustawienia_component);
		else if (id.equals("info")) component = (RelativeLayout)findViewById(R.id.info_component);
		if (component!=null){
			if (visible == true) component.setVisibility(View.VISIBLE);
			else component.setVisibility(View.GONE);
		}
	}
	/**
	 * Settings open only when the lock flag is off. The Options dialog is shown through the
	 * support fragment manager, and any failure to show it is ignored.
	 */
	private View.OnClickListener ustawieniaViewListener = new View.OnClickListener()  {
        @Override
        public void onClick(View v) {
        	if (MySingleton.getInstance().getHaslo()){
        		Toast.makeText(MainActivity.this, "Aby korzystać z tej funkcjonalności należy się zalogować", Toast.LENGTH_SHORT).show();
        		return;
        	}
        	try{
                DialogFragment newFragment = new Options();
                newFragment.show(MainActivity.this.getSupportFragmentManager(), "NoticeDialogFragment");
        	}
        	catch(Exception ee) {}
        }
	};

 

	/**
	 * Everything runs inside one try block, so an exception at any step silently skips the rest of
	 * the setup, including the click listeners set later.
	 */
	private void wypelnij()
	{
		try {
			ModlitewnikLista.initPrivatePrays();
	        String data_aktualizacji = MySingleton.getInstance().getBaza().pobierzDataAktualizacji();
			String ekran_startowy = MySingleton.getInstance().getBaza().pobierzUstawienie("ekran_startowy");
			// With no start screen chosen, both automatic-update settings are forced to "1". This
			// repeats on each creation until a start screen is saved, which happens below only
			// when the update date differs from "0000/00/00".
			if (ekran_startowy == null || ekran_startowy.equals("") || ekran_startowy.equals("0")){
				MySingleton.getInstance().getBaza().zapiszUstawienia("aktualizujAutomatycznieGSM", "1");
				MySingleton.getInstance().getBaza().zapiszUstawienia("aktualizujAutomatycznie", "1");
			}
			
			FragmentMenuList menuListFragment = (FragmentMenuList)getSupportFragmentManager().findFragmentById(R.id.fragment_menulist);
			
			Boolean load_fragment = false;
			// Two-pane layout: the menu list fragment is present
			if (findViewById(R.id.fragment_menulist) != null && menuListFragment!=null && menuListFragment.isInLayout()) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				// With the date "0000/00/00" nothing is placed in the right pane here; the update
				// fragment is added further down instead.
				if (!data_aktualizacji.equals("0000/00/00")){
					ekran_startowy = MySingleton.getInstance().getBaza().pobierzUstawienie("ekran_startowy");
					// An unset start screen defaults to liturgy and is saved. An unrecognised
					// stored value replaces nothing, so the commit is empty.
					if (ekran_startowy == null || ekran_startowy.equals("") || ekran_startowy.equals("0")) {
						ekran_startowy = "liturgy";
						MySingleton.getInstance().getBaza().zapiszUstawienia("ekran_startowy", "liturgy");
						ft.replace(R.id.fragment_kontener_prawy, new FragmentLiturgia(), "tag_liturgia" );
					}
					else {
						if (ekran_startowy.equals("liturgy")) ft.replace(R.id.fragment_kontener_prawy, new FragmentLiturgia(), "tag_liturgia" );
						else if (ekran_startowy.equals("menu")) ft.replace(R.id.fragment_kontener_prawy, new FragmentONas(), "tag_onas" );
						else if (ekran_startowy.equals("breviary")) ft.replace(R.id.fragment_kontener_prawy, new FragmentBreviary(), "tag_breviary" );
					}
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				}
				ft.commit();
				// load_fragment records that the two-pane path was taken; the update and first-run
				// handling below depends on it.
				load_fragment = true;
				
				aktualizacjaButton = (ImageButton) findViewById(R.id.aktualizacja_view);
		        View.OnClickListener aktualizacjaClickListener = new View.OnClickListener()  {
		            @Override
		            public void onClick(View v) {
		            	
		            	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		            	// Added to the back stack so a back press pops it, which restores the
		            	// previous right-pane content and resets backCount.
		            	ft.replace(R.id.fragment_kontener_prawy, new FragmentAktualizacja(), "tag_aktualizacja");
		            	ft.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
		            	ft.addToBackStack(null);
								ft.commit();
		            }
		        };
		        aktualizacjaButton.setOnClickListener(aktualizacjaClickListener); 	
			} else {
				// One-pane layout: show the menu list and open activities from it
				menuList = (ListView) findViewById(R.id.main_menuList);
				
				// Labels and icons are parallel arrays, and the item position indexes the switch
				// below (0 Liturgia through 6 Ulubione), so all three must be reordered together.
				String[] predefinedItems = {"Liturgia słowa", "Biblia audio", "Brewiarz", "Modlitewnik", "Pomoc", "Notatki", "Ulubione"};

				int[] iconsId = new int[]{ R.drawable.book, R.drawable.bible_audio, R.drawable.breviary, R.drawable.hands, R.drawable.help, R.drawable.notes, R.drawable.add_favourites };

				MenuListAdapter myListAdapter = new MenuListAdapter(this, predefinedItems, iconsId);
				menuList.setAdapter(myListAdapter);
	        	
				
				AdapterView.OnItemClickListener mMessageClickedHandler = new AdapterView.OnItemClickListener()  {
		            @Override
					public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		            	Intent intent = null;
		            	switch (position)
		            	{
		            	case 0:
		            		intent = new Intent(getApplicationContext(), Liturgia.class);
		            		break;
		            	case 1:
		            		intent = new Intent(getApplicationContext(), BibleAudio.class);
		            		break;
		            	case 2:
		            		intent = new Intent(getApplicationContext(), Breviary.class);
		            		break;
		            	case 3:
		            		intent = new Intent(getApplicationContext(), ModlitewnikLista.class);
		            		break;
		            	case 4:
		            		intent = new Intent(getApplicationContext(), Poradnik.class);
		            		break;
		            	case 5:
		            		intent = new Intent(getApplicationContext(), Notatki.class);
		            		break;
		            	case 6:
		            		intent = new Intent(getApplicationContext(), Ulubione.class);
		            		break;
		            	}
		            	
						// The lock is checked after the intent is built. With the flag on,
						// positions 3 (ModlitewnikLista) and 4 (Poradnik) show a toast and start
						// nothing, while the other entries open as usual.
						Boolean is_haslo = MySingleton.getInstance().getHaslo();
			        	if (is_haslo && (position == 3  || position == 4)){
			        		Toast.makeText(getApplicationContext(), "Aby korzystać z tej funkcjonalności należy się zalogować", Toast.LENGTH_SHORT).show();
			        		return; 
			        	}
		            	if (intent != null){
		            		// Started for a result so that returning here triggers
		            		// onActivityResult and a fresh update check.
		            		startActivityForResult(intent, 128);
		            		MainActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		            	}
			        }
				};
				menuList.setOnItemClickListener(mMessageClickedHandler);
				aktualizujtv = (TextView) findViewById(R.id.tv_aktualizacja);
				
				aktualizacjaButton = (ImageButton) findViewById(R.id.aktualizacja_view);
		        View.OnClickListener aktualizacjaButtonListener = new View.OnClickListener()  {
		            @Override
		            public void onClick(View v) {
		            	
		            	Intent intent = new Intent(MainActivity.this, Aktualizacja.class);
				         intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				         startActivity(intent);
		            }
		        };
		        
				// A missing setting leaves the button's default look. Any stored value other than
				// "1" tags it "Aktualizuj" and gives it the dark background.
				String pobierzAutomatycznie = MySingleton.getInstance().getBaza().pobierzUstawienie("aktualizujAutomatycznie");
				if (pobierzAutomatycznie != null && !pobierzAutomatycznie.equals("1")){ 
					aktualizacjaButton.setTag(R.string.aktualizacja_sprawdz, "Aktualizuj");
					aktualizacjaButton.setBackgroundResource(R.drawable.aktualizacja_small_dark);
				}

		        aktualizacjaButton.setOnClickListener(aktualizacjaButtonListener);
        	
			}

			ImageButton ustawieniaButton = (ImageButton) findViewById(R.id.ustawienia_view);
	        ustawieniaButton.setOnClickListener(ustawieniaViewListener); 
			
			// With the update date at "0000/00/00" the user is sent to the update screen. The
			// one-pane layout launches Aktualizacja with the PIERWSZE extra; the two-pane layout
			// puts FragmentAktualizacja on the back stack and shows a long toast.
			if (data_aktualizacji.equals("0000/00/00"))
			{
				if (load_fragment == false)
	        	{
					Intent intent = new Intent(this, Aktualizacja.class);
			         intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			         intent.putExtra("PIERWSZE", "777");
			         startActivity(intent);
		            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	        	}else{
	        		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	        		ft.replace(R.id.fragment_kontener_prawy, new FragmentAktualizacja(), "tag_aktualizacja");
	            	ft.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
	            	ft.addToBackStack(null);
					ft.commit();
	            	Toast.makeText(this, "Aby korzystać z aplikacji należy dokonać aktualizacji", Toast.LENGTH_LONG).show();
	        	}
			}else{
				
					
				// Opens the chosen start screen once per launch, since Login sets the first-run
				// flag and this block clears it. An unset choice saves liturgy but opens nothing
				// this time, and "menu" stays on the list.
				if (load_fragment == false && MySingleton.getInstance().getFirstRun()){
					Class<?> c = null;
					
					ekran_startowy = MySingleton.getInstance().getBaza().pobierzUstawienie("ekran_startowy");
					if (ekran_startowy == null || ekran_startowy.equals("") || ekran_startowy.equals("0")) {
						MySingleton.getInstance().getBaza().zapiszUstawienia("ekran_startowy", "liturgy");
					}
					else if (ekran_startowy.equals("liturgy")) c = Liturgia.class;
					else if (ekran_startowy.equals("menu")){} 
					else if (ekran_startowy.equals("breviary")){
						c = Breviary.class;
					}
					
					if (c != null) startActivityForResult(new Intent(MainActivity.this, c), 998);
					
					MySingleton.getInstance().setFirstRun(false);
				}
			}
		}catch (Exception e){}
	}

	/**
	 * Deletes older liturgies, logging a ParseException instead of stopping. It then finishes this
	 * activity and starts a fresh MainActivity, so wypelnij and the update check run again. The
	 * cleared first-run flag keeps the new instance from reopening the start screen.
	 */
	public void deleteItem()
	{
    	 try {
			MySingleton.getInstance().getBaza().UsunStarszeLiturgie();
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	 finish();
    	// and start it over
         startActivityForResult(new Intent(getApplicationContext(), MainActivity.class),0);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	
	/**
	 * Callback for the two fragment listener interfaces this class implements. It pops one
	 * back-stack entry when there is one, returning the right pane to its previous content.
	 */
	@Override
	public void onArticleSelected(int position) {
		FragmentManager fm = this.getSupportFragmentManager();
        if(fm != null && fm.getBackStackEntryCount() > 0) {
            if(fm.getBackStackEntryCount()>0){
                fm.popBackStack();
            }
        }
        menuItemVisibitity("pin",false);
    	menuItemVisibitity("edit",false);
    	menuItemVisibitity("send",false);
    	menuItemVisibitity("delete",false);
	}

	/**
	 * Ignores the returned string and goes straight to loading recordings; USER_AUDIO_ID is not
	 * set here.
	 */
	@Override
	public void processFinishUserId(String input) {
		pobierzModlitewnikBiblijni();
	}
}
