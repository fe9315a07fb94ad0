/*
 * Builds the main menu panel: a toolbar of image buttons and a seven-row list, each of which can
 * swap a fragment into the right-hand container R.id.fragment_kontener_prawy. onCreateView sets up
 * the views and the font, and then onActivityCreated builds the list and its click handling from
 * the view stored in the field. The info, favourites and list handlers first queue a pop of every
 * back stack entry and then commit a replace, so the new screen starts with an empty back stack.
 * Shared state comes from MySingleton: getHaslo() blocks the features that need a login,
 * getIsPlaying() drives the play button, and its database supplies the last update date.
 */
package com.elnotia.przewodnikduchowy;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnotia.app.MySingleton;
import com.elnotia.entity.MediaContainer;
import com.elnotia.entity.MenuListAdapter;

public class FragmentMenuList extends Fragment {
	
	private TextView tv,tv_play,tv_homeinfo,tv_ulubioneinfo,tv_ustawieniainfo,tv_info;
	private ImageButton play;
	private ListView menuList;
	private RelativeLayout play_layout,ulubione_layout;
	private View view;
	/**
	 * Last tapped row. It starts at -1, which no row has, so a first tap on any row is taken.
	 */
	private int pozycja=-1;
	/**
	 * Play state as read from MySingleton on each click; the singleton's value overwrites it at
	 * the start of every play click, so what is set here does not carry over to the next click.
	 */
	private Boolean gra=false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		view = inflater.inflate(R.layout.fragment_menulista,container,false);
		ModlitewnikLista.initPrivatePrays();
		((ImageButton) view.findViewById(R.id.pin_view)).setOnClickListener(pinViewListener);
		((ImageButton) view.findViewById(R.id.home_view)).setOnClickListener(homeViewListener);
		((ImageButton) view.findViewById(R.id.info_view)).setOnClickListener(infoViewListener);
		((ImageButton) view.findViewById(R.id.ulubione_view)).setOnClickListener(ulubioneViewListener);
		((ImageButton) view.findViewById(R.id.ustawienia_view)).setOnClickListener(ustawieniaViewListener);
	
		// Załadowanie czcionki do widoku
		Typeface tf = Typeface.createFromAsset(FragmentMenuList.this.getActivity().getAssets(), MySingleton.getInstance().getFontType());
		
		// Definiowanie komponentów widoku
		play_layout = (RelativeLayout) view.findViewById(R.id.playPause_component);
		// Both components start hidden, and nothing in this class makes them visible again.
		play_layout.setVisibility(View.GONE);
		ulubione_layout = (RelativeLayout) view.findViewById(R.id.ulubione_component_frag);
		ulubione_layout.setVisibility(View.GONE);
		// playListener, like the other listeners, is a field whose initializer runs when the
		// fragment is constructed, so it already exists here even though it is declared further
		// down.
		play = (ImageButton) view.findViewById(R.id.play_view);
		play.setOnClickListener(playListener);
		tv_play = (TextView) view.findViewById(R.id.tv_playinfo);
		tv_homeinfo = (TextView) view.findViewById(R.id.tv_homeinfo);
		tv_ulubioneinfo =(TextView) view.findViewById(R.id.tv_ulubioneinfo);
		tv_ustawieniainfo=(TextView) view.findViewById(R.id.tv_ustawieniainfo);
		tv_info = (TextView) view.findViewById(R.id.tv_info);
			
		// Ustawienia czcionki
		tv_play.setTypeface(tf);
		tv_homeinfo.setTypeface(tf);
		tv_ulubioneinfo.setTypeface(tf);
		tv_info.setTypeface(tf);
		tv_ustawieniainfo.setTypeface(tf);
	
		return view;
	}
	
	
	// Listener odpowiadający za elementy info
		private View.OnClickListener infoViewListener = new View.OnClickListener() {
			// Queues a pop of each back stack entry, then replaces the right container with
			// FragmentONas unless a login is required.
			@Override
			public void onClick(View v) {
				// Pobieranie FragmentManager, czyszczenie backstack i otwieranie fragmentu "O nas"
				FragmentManager fm = FragmentMenuList.this.getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				
				if(fm != null && fm.getBackStackEntryCount() > 0)
				{
					// popBackStack() is asynchronous, so getBackStackEntryCount() does not drop
					// while the loop runs and one pop is queued per entry; with 3 entries the loop
					// runs 3 times and all three are popped when the queue runs.
					for(int i = 0; i < fm.getBackStackEntryCount(); i++)
						fm.popBackStack();
				}
				
				ft.replace(R.id.fragment_kontener_prawy, new FragmentONas(), "tag_onas");
				// When getHaslo() is true the toast asks the user to log in and the method returns
				// before commit, so the replace is dropped while the pops queued above still run.
				if(MySingleton.getInstance().getHaslo())
				{
					Toast.makeText(FragmentMenuList.this.getActivity(), "Aby korzystać z tej funkcjonalności należy się zalogować", Toast.LENGTH_SHORT).show();
					return;
				}
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				ft.commit();
			}
		};
	
	
	
	
	
	// Listener odpowiadający za elementy play i pause
	private View.OnClickListener playListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Declared final so that the delayed Runnable below can use it.
			final MediaContainer mediaCon = MySingleton.getInstance().getMediaContainer();
			
			// The singleton's flag, not this fragment's last value, decides which branch runs.
			gra = MySingleton.getInstance().getIsPlaying();
			if(gra==false)
			{
				play.setImageResource(R.drawable.pause);
				tv_play.setText("Stop");
				// The Handler is created on the main thread inside onClick, so the Runnable runs
				// there about 10 ms later, after the icon and label have already changed.
				Handler handle = new Handler();
				handle.postDelayed(new Runnable() {
					@Override
					public void run() {
						mediaCon.setTrackNumber(99);	
					}
				}, 10);
				// Only the local copy changes; MySingleton's playing flag is not set in this
				// method.
				gra = true;
			}
			else
			{	
				play.setImageResource(R.drawable.play);
				tv_play.setText("Play");
				mediaCon.holdPlayer();
				gra = false;
			}	
		
		} // END onClick()
	}; // END playListener
	
	
	/*
	 * Listener otwierający okno logowania
	 */
	private View.OnClickListener pinViewListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// pin_view, the button this opens from, is hidden in onActivityCreated whenever no
			// login is needed.
			FragmentActivity a=FragmentMenuList.this.getActivity();
			DialogFragment newFragment = new Logowanie();
			newFragment.show(a.getSupportFragmentManager(), "LogowanieDialogFragment");
		} // END onClick()
	}; // END pinViewListener	
	
	

	// Listener odpowiadający za elementy home
		private View.OnClickListener homeViewListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pobieranie FragmentManager i powrót do fragmentu main menu
				FragmentManager fm = FragmentMenuList.this.getActivity().getSupportFragmentManager();
				fm.beginTransaction();
				
				// Only pops; since menu rows commit without addToBackStack, the right container
				// returns to the screen a menu row last opened.
				if(fm != null && fm.getBackStackEntryCount() > 0)
				{
					for(int i = 0; i < fm.getBackStackEntryCount(); i++)
						fm.popBackStack();
				}
			}
		};
		
	
		
		// Listener odpowiadający za elementy ulubione
				private View.OnClickListener ulubioneViewListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Pobieranie FragmentManager, czyszczenie backstack i otwieranie fragmentu ulubionych
						FragmentManager fm = FragmentMenuList.this.getActivity().getSupportFragmentManager();
						// Same flow as the info button, with FragmentUlubione under tag_ulubione;
						// the login check again comes after the pops are queued.
						FragmentTransaction ft = fm.beginTransaction();
						
						if(fm != null && fm.getBackStackEntryCount() > 0)
						{
							for(int i = 0; i < fm.getBackStackEntryCount(); i++)
								fm.popBackStack();
						}
						
						ft.replace(R.id.fragment_kontener_prawy, new FragmentUlubione(), "tag_ulubione");
						if(MySingleton.getInstance().getHaslo())
						{
							Toast.makeText(FragmentMenuList.this.getActivity(), "Aby korzystać z tej funkcjonalności należy się zalogować", Toast.LENGTH_SHORT).show();
							return;
						}
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
						ft.commit();
					}
				};

	
		// Listener odpowiadający za elementy ustawienia
				private View.OnClickListener ustawieniaViewListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// When a login is needed, the settings dialog is not shown and the back
						// stack is left as it is.
						if(MySingleton.getInstance().getHaslo())
							Toast.makeText(FragmentMenuList.this.getActivity(), "Aby korzystać z tej funkcjonalności należy się zalogować", Toast.LENGTH_SHORT).show();
						else
						{
							FragmentActivity a=FragmentMenuList.this.getActivity();
							DialogFragment newFragment = new Options();
							// setTargetFragment lets the Options dialog reach this fragment
							// through getTargetFragment(), with 333 as the request code.
							newFragment.setTargetFragment(FragmentMenuList.this,333);
							newFragment.show(a.getSupportFragmentManager(), "NoticeDialogFragment");
						}
					}
				};
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
				// Ustawienie (pobranie) ilości ulubionych
				((TextView) view.findViewById(R.id.tv_ulubioneCount)).setText(String.valueOf(MySingleton.getInstance().getUlubioneCount()));
						
				menuList = (ListView) view.findViewById(R.id.main_menuList);
				
				// Tworzenie tablicy i pobranie nazw elementów tablicy
				String[] values = {"Liturgia słowa", "Biblia audio", "Brewiarz", "Modlitewnik", "Pomoc", "Notatki", "Ulubione"};
				// Labels and icons are parallel arrays, and index i is also the case in the switch
				// below; for example, row 3 is Modlitewnik with R.drawable.hands and opens
				// FragmentModlitewnikLista.
				MenuListAdapter adapter = new MenuListAdapter(this.getActivity(), values, 
						new int[]{R.drawable.book, R.drawable.bible_audio, R.drawable.breviary, R.drawable.hands, R.drawable.help, R.drawable.notes,R.drawable.add_favourites});
				// Dodanie dpliku adaptera
				menuList.setAdapter(adapter);
				menuList.setAdapter(adapter);
				// Listener do obsługi naciśnięcia danego elementu layoutu
				AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Jeśli stisnięto daną pozycję ponownie to nic nie będzie się działo
						if(pozycja==position)
						return;
						
						// Set before the database check so the later paths can clear it; after a
						// successful open it stays set, so tapping the same row again does nothing
						// until another row is tapped.
						pozycja=position;
						
						// Sprawdzenie czy baza była już aktualizowana
						String modDate = MySingleton.getInstance().getBaza().pobierzDataAktualizacji();
						// A date of "0000/00/00" means the database was never updated. Every row
						// then leads to the update screen, and pozycja is cleared so that the row
						// opens when tapped again.
						if(modDate.equals("0000/00/00"))
						{
							pozycja=-1;
							// Pobieranie FragmentManager i otwieranie fragmentu aktualizacji
							FragmentTransaction ft = FragmentMenuList.this.getActivity().getSupportFragmentManager().beginTransaction();
							ft.replace(R.id.fragment_kontener_prawy, new FragmentAktualizacja(), "tag_aktualizacja");
							ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
							// This commit has no addToBackStack, so the update screen is not
							// recorded on the back stack.
							ft.commit();
							
							Toast.makeText(FragmentMenuList.this.getActivity(), "Aby korzystać z aplikacji należy dokonać aktualizacji", Toast.LENGTH_SHORT).show();
							
							return;
						}
						
						// Ustawienie fragmentu do otwarcia, jego wysrodkowania i <<ogarnięcia>> backstack
						FragmentManager fm = FragmentMenuList.this.getActivity().getSupportFragmentManager();
						FragmentTransaction ft = fm.beginTransaction();
						
						// Same pop loop as the info button: one pop is queued per entry before the
						// replace is recorded.
						if(fm != null && fm.getBackStackEntryCount() > 0)
						{
							for(int i = 0; i < fm.getBackStackEntryCount(); i++)
								fm.popBackStack();
						}
						
						// The adapter holds seven rows, so position runs from 0 to 6 and the
						// default case records no replace.
						switch(position)
						{
							// Liturgia
							case 0:
								ft.replace(R.id.fragment_kontener_prawy, new FragmentLiturgia(), "tag_liturgia");
							break;
							
							// Biblia Audio
							case 1:
								ft.replace(R.id.fragment_kontener_prawy, new FragmentBibleAudio(), "tag_bible_audio");
							break;
							
							// Brewiarz
							case 2:
								ft.replace(R.id.fragment_kontener_prawy, new FragmentBreviary(), "tag_breviary");

							break;
							
							// Modlitewnik
							case 3:
								ft.replace(R.id.fragment_kontener_prawy, new FragmentModlitewnikLista(), "tag_modlitewnik");
							break;
							
							// Pomoc
							case 4:
								ft.replace(R.id.fragment_kontener_prawy, new FragmentPoradnik(), "tag_poradni");
							break;
							
							//Notatki
							case 5:
								ft.replace(R.id.fragment_kontener_prawy, new FragmentNotatki(), "tag_notatki");

								break;
							// ulubione
							case 6:
								ft.replace(R.id.fragment_kontener_prawy, new FragmentUlubione(), "tag_ulubione");
								
								break;
							default:
								break;
					
						}
						// Only rows 3 and 4 are checked for a login; every other row opens even
						// when getHaslo() is true.
						if(MySingleton.getInstance().getHaslo())
						{
							
							// Rows 3 and 4 need a login. Returning drops the recorded replace, but
							// the back stack pops above are already queued; pozycja is cleared so
							// that the row opens once logged in.
							if((position==3)||(position==4))
							{
								pozycja=-1;
								Toast.makeText(FragmentMenuList.this.getActivity(), "Aby korzystać z tej funkcjonalności należy się zalogować", Toast.LENGTH_SHORT).show();
								return;
							}
							
						}
																
						// No addToBackStack, so the screen opened for a row replaces the container
						// without a back stack entry.
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);	
						ft.commit();
					} // END onItemClick()
				}; // END itemClickListener
				
						
				menuList.setOnItemClickListener(itemClickListener);
		
		
				// The login button stays visible only while getHaslo() reports that a login is
				// needed.
				if(!MySingleton.getInstance().getHaslo())
					((ImageButton) view.findViewById(R.id.pin_view)).setVisibility(View.GONE);
		
	} // END onActivityCreate()

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
	} // END onCreate()
	
	/**
	 * Passes every result to the base class; no request code, including the 333 set for Options,
	 * is handled here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
				
		super.onActivityResult(requestCode, resultCode, data);
	}
} // END FragmentMenuList
