/*
 * Shows liturgical readings for a range of days loaded from the singleton's database, one
 * expandable list page per row inside a ViewFlipper, with a header giving the shown day's date and
 * church-calendar label. wypelnij builds the pages and the parallel date arrays. Each page change
 * (buttons, swipes, the today view, a calendar result of 128) sets pos, then runs aktualizacjaDaty
 * and then sprawdzNagraniaDlaDaty, in that order because the recording lookup reads the curr_date
 * that aktualizacjaDaty has just written. The lookup first gets a user audio id through
 * AsyncAudioId if none is stored, then runs AsyncNagranieId for curr_date. processFinish turns on
 * play controls for the matching page, and playback requests from the page adapters reach the
 * shared MediaContainer through requestMP3Data.
 */
package com.elnotia.przewodnikduchowy;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elnotia.app.AsyncAudioId;
import com.elnotia.app.AsyncNagranieId;
import com.elnotia.app.MySingleton;
import com.elnotia.entity.CustomActionMenu;
import com.elnotia.entity.ExpandableListAdapter;
import com.elnotia.entity.GroupEntity;
import com.elnotia.entity.MediaContainer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The activity is the click listener for its own buttons and the callback target of both lookup
 * tasks and of every page adapter, so all their results come back into the fields below.
 */
public class Liturgia extends FragmentActivity implements View.OnClickListener, AsyncAudioId.AsyncResponseUserId, AsyncNagranieId.AsyncResponse, ExpandableListAdapter.PlayMP3Request
{
	/**
	 * Index of the page whose date is today, or -1 when today is not among the loaded rows;
	 * wypelnij resets it on each reload, and pokazDzis uses -1 to decide to reload around the
	 * current time.
	 */
	private Integer iDzisiaj = -1;
	/**
	 * Index of the displayed flipper child, which is also the index into daty_publikacji and
	 * daty_koscielna; it must be updated before aktualizacjaDaty reads it.
	 */
	private int pos = 0;
	ViewFlipper viewFlipp;
	private TextView txt, data_koscielna;
	ImageButton prev,next,home,kal;
	private TextView dzis;
	/**
	 * Church-calendar label per page, filled in row order in step with daty_publikacji.
	 */
	private String[] daty_koscielna;
    /**
     * Publication date per page, read as "yyyy/MM/dd": aktualizacjaDaty takes the year from
     * characters 0-4, the month from 5-7 and the day from 8 on.
     */
    private String[] daty_publikacji;
	/**
	 * The shown day as "yyyy-MM-dd", sent to AsyncNagranieId; it stays empty until
	 * aktualizacjaDaty first runs.
	 */
	private String curr_date = "";
	private MediaContainer mediaCon;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liturgia);
		// Must run before wypelnij, which uses viewFlipp, txt and data_koscielna set up here.
		wypelnij_kontrolki();
		wypelnij(MySingleton.getInstance().pobierzDataLiturgi());
		mediaCon = MySingleton.getInstance().getMediaContainer();
		// Runs after wypelnij so that curr_date already holds the date of the initially shown
		// page.
		sprawdzNagraniaDlaDaty();
	}
    /**
     * Two-stage check that runs only when connected. With stored setting "42" the id 42 is
     * published as USER_AUDIO_ID and recordings for curr_date are requested. With a missing or
     * non-numeric setting the id task starts, unless the singleton flag shows one was already
     * started. A numeric but non-positive value such as "0" goes to the else branch and starts
     * nothing.
     */
    private void sprawdzNagraniaDlaDaty()
    {
        if(MySingleton.getInstance().isConnected())
        {
            String audioIdTekst = MySingleton.getInstance().getBaza().pobierzUstawienie("audio_id_user");
            // Stays 0 when parsing fails, so the else branch below then starts no lookup.
            Integer audioUserId = 0;
            try
            {
                audioUserId = Integer.parseInt(audioIdTekst);
            }
            catch(NumberFormatException e)
            {
                // Integer.parseInt also throws NumberFormatException for null, so both a missing
                // and an unparsable setting end up here and count as "no id stored".
                audioIdTekst = null;
            }

            if(!MySingleton.getInstance().pobieranie_UserAudioId && (audioIdTekst == null || audioIdTekst.equals("")))
            {
                AsyncAudioId aa = new AsyncAudioId();
                aa.delegate = this;
                aa.execute("");
                // The flag is raised right after starting the task, so later calls made while it
                // stays true skip a second id fetch and fall to the else branch.
                MySingleton.getInstance().pobieranie_UserAudioId = true;
            }
            else
            {
                if(audioUserId > 0)
                {
                    MySingleton.getInstance().USER_AUDIO_ID = audioUserId;
                    // curr_date is captured when the task is built, so its result names the date
                    // that was shown then, even if the user has flipped pages since.
                    AsyncNagranieId aa = new AsyncNagranieId(curr_date);
                    aa.delegate = this;
                    aa.execute("");
                }
            }
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The calendar is started with startActivityForResult and request code 0; only result code
		// 128 reloads the pages around the date the singleton now holds, and any other result
		// leaves the current pages as they are.
		if(resultCode == 128)
		{
			wypelnij(MySingleton.getInstance().pobierzDataLiturgi());
            sprawdzNagraniaDlaDaty();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View src)
	{
		switch (src.getId())
		{
			// Both the calendar button and the church-date label open the calendar, and its answer
			// comes back through onActivityResult.
			case R.id.kalendarz_view:
			    Intent i = new Intent(getApplicationContext(), Kalendarz.class);
			    startActivityForResult(i, 0);
			    break;
			
			case R.id.liturgia_sub_tv:
			    Intent intent = new Intent(getApplicationContext(), Kalendarz.class);
			    startActivityForResult(intent, 0);
			    break;
			
			case R.id.b_next:
				viewFlipp.setInAnimation(this, R.anim.in_from_right);
				viewFlipp.setOutAnimation(this, R.anim.out_to_left);
				// ViewFlipper wraps here: from the last page showNext goes to page 0, and from
				// page 0 showPrevious goes to the last, unlike swipes, which stop at the ends.
				viewFlipp.showNext();
				// pos is read back from the flipper rather than counted, so it stays correct after
				// wrapping.
				pos = viewFlipp.getDisplayedChild();
				aktualizacjaDaty();
                sprawdzNagraniaDlaDaty();
				break;
			
			case R.id.b_prev:
				viewFlipp.setInAnimation(this, R.anim.in_from_left);
				viewFlipp.setOutAnimation(this, R.anim.out_to_right);
				viewFlipp.showPrevious();
				pos = viewFlipp.getDisplayedChild();
				aktualizacjaDaty();
                sprawdzNagraniaDlaDaty();
				break;
			
			case R.id.home_view:
				finish();
				break;
			case R.id.dzis_view:
				pokazDzis();
			default:
				break;
		}
	}

    /**
     * Swipe direction recorded during ACTION_MOVE and acted on at ACTION_UP; only LR and RL change
     * pages.
     */
    enum Action
    {
        LR, // Left to Right
        RL, // Right to Left
        TB, // Top to Bottom
        BT, // Bottom to Top
        None // when no action was detected
    }
    /**
     * Travel in pixels, as MotionEvent coordinates are, that a move must exceed to count as a
     * swipe.
     */
    private static final int MIN_DISTANCE = 50;
    /**
     * Where the finger went down, set on ACTION_DOWN and used as the origin for each later move.
     */
    float downX=0, downY=0;
    Action mSwipeDetected = Action.None;
    /**
     * Przeciągnięcie przewija widoki (ViewFlipper)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // An activity receives only the touches that no view under the finger consumed.
        switch (event.getAction())
        {
        // pierwsze położenie palca na ekranie
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            downY = event.getY();
            // Cleared on each new touch; once a move sets a direction it stays set even if the
            // finger comes back, until the next ACTION_DOWN.
            mSwipeDetected = Action.None;
            break;
        // przesuwanie palca, po którym wciąż jest ekranie
        case MotionEvent.ACTION_MOVE:
            float moveX = event.getX();
            float moveY = event.getY();
            // Positive when the finger moved left: going down at x=300 and moving to x=200 gives
            // diffX=100, more than 50, so RL, which shows the next page.
            float diffX = downX - moveX;
            // This is already an absolute value, so the TB branch below can never be taken; vertical
            // travel over 50 sets BT when it is longer than the horizontal travel.
            float diffAbs = Math.abs(downY - moveY);
            //sprawdzenie czy przesunięcie w poziomie
            if (diffX < -MIN_DISTANCE)
            {
                mSwipeDetected = Action.LR;
            }
            if (diffX > MIN_DISTANCE)
            {
                mSwipeDetected = Action.RL;
            }         
            //sprawdzenie czy przesunięcie w pionie
            if (Math.abs(diffAbs) > MIN_DISTANCE && diffAbs > Math.abs(diffX))
            {
                // MIN_DISTANCE has been surpassed:
                // vertical swipe detection
                if (diffAbs<0)
                    mSwipeDetected = Action.TB;
                // Vertical wins only when its travel exceeds both 50 and the horizontal travel: a
                // move of 60 across and 80 down gives BT, which ACTION_UP ignores, so no page
                // changes.
                if (diffAbs>0)
                    mSwipeDetected = Action.BT;
            }
            
            break;
            
        // Kiedy palec został odłożony, wykonaj zadanie
        case MotionEvent.ACTION_UP:
            // Pokaż następny widok (w prawo)
        	if(mSwipeDetected == Action.RL)
        	{
				// On the last page a right-to-left swipe does nothing, rather than wrapping as the
				// next button does.
				if(viewFlipp.getDisplayedChild() == viewFlipp.getChildCount() - 1)
	   				 break; 
				
				viewFlipp.setInAnimation(getApplicationContext(), R.anim.in_from_right);
				viewFlipp.setOutAnimation(getApplicationContext(), R.anim.out_to_left);
				viewFlipp.showNext();
				pos = viewFlipp.getDisplayedChild();
				aktualizacjaDaty();
				sprawdzNagraniaDlaDaty();
        	}
            
            // Pokaż poprzedni widok (w lewo)
            else if (mSwipeDetected == Action.LR)
            {
				// Likewise on the first page a left-to-right swipe does nothing.
				if(viewFlipp.getDisplayedChild() == 0)
					break; 
				
				viewFlipp.setInAnimation(getApplicationContext(), R.anim.in_from_left);
				viewFlipp.setOutAnimation(getApplicationContext(), R.anim.out_to_right);
				viewFlipp.showPrevious();
				pos = viewFlipp.getDisplayedChild();
				aktualizacjaDaty();
				sprawdzNagraniaDlaDaty();
            }
            break;
            
        default:
            break;
        }
        
        // Returning false reports the event as not consumed, even when a swipe changed the page.
        return false;
    }	
	@Override
	public void processFinish(String output)
	{
		try
			{
				// The page of the day whose recordings were looked up, which a swipe may have left.
				int strona = java.util.Arrays.asList(daty_publikacji).indexOf(output.replace("-", "/"));
				// If the date is no longer among the loaded pages, indexOf gives -1, getChildAt
				// returns null and the resulting exception is caught below, so no page changes.
				ExpandableListAdapter exa = (ExpandableListAdapter)((ExpandableListView)viewFlipp.getChildAt(strona)).getExpandableListAdapter();
				// Only the adapter of the page for that date shows its play control;
				// notifyDataSetChanged redraws the list with it.
				exa.setShowPlay(true);
				exa.notifyDataSetChanged();
			}
		catch(Exception ex)
		{
		}
	}
	/**
	 * Called by a page adapter through its delegate. true sets track number 99 on the shared
	 * container; false pauses the player through holdPlayer if a container exists. The three
	 * listed exception types are printed and the call returns normally.
	 */
	@Override
	public void requestMP3Data(String dataPublikacji, String typPozycji, Boolean odtworz)
	{		
			// A null odtworz throws NullPointerException when it is unboxed here.
			if(odtworz == true)
			try
			{
				mediaCon.setTrackNumber(99);
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (SecurityException e)
			{
				e.printStackTrace();
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
			else
				if(mediaCon != null)
				{
					mediaCon.holdPlayer();
				}

	}
	
	/**
	 * Working reference reused by wypelnij to build each page and then to expand them; after a
	 * reload it holds the last page touched.
	 */
	ExpandableListView mExpandableListView;

	@Override
	public void pokazBiblijnych()
	{
		// Opens the fixed web address with ACTION_VIEW, so whichever installed app handles it,
		// usually a browser, shows the page.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://biblijni.pl/")));
	}

	/**
	 * wypelnia kontrolki danymi pobranymi z bazy
	 */
	private void wypelnij(long dataDocelowa)
	{
		// Rebuilds every page for the rows the database returns for the target time, one page per
		// row in row order, each with five groups. It shows the row whose date matches the target
		// (page 0 if none) and records today's row. If no rows come back it opens Aktualizacja
		// instead. Any exception on the way is stored as a message in the singleton, leaving
		// whatever pages were already built.
		try
		{
			// Reset before each reload so that a range without today leaves -1 for pokazDzis.
			iDzisiaj = -1;
			// Old pages are removed first; without this each reload would append its pages after
			// the previous ones and break the index match with the new arrays.
			viewFlipp.removeAllViews();
			ArrayList<HashMap<String, String>> fillMaps = MySingleton.getInstance().getBaza().pobierzLiturgie(dataDocelowa);
	
			if(fillMaps != null && fillMaps.size() > 0)
			{
				int rozmiar = fillMaps.size();
		        // Both arrays are replaced on each successful reload, so indexes saved from an
		        // earlier load no longer apply.
		        daty_publikacji = new String[rozmiar];
		        daty_koscielna = new String[rozmiar];
		
				// Formatted with the same "yyyy/MM/dd" pattern as the stored dates so that a plain
				// string comparison can find the target row.
				String dataDoc = new SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date(dataDocelowa));
		
				String[] pierwsze = new String[rozmiar];
	            String[] psalm = new String[rozmiar];
	            String[] drugie = new String[rozmiar];
	            String[] ewangelia = new String[rozmiar];
	            String[] rozwazania = new String[rozmiar];
	
				HashMap<String, String> map;
				// i stays 0 when no row matches the target, so the first page is shown.
				int i = 0, k = 0, j=0; 

				for (k = 0; k < rozmiar; k++)
				{
					map = fillMaps.get(k);
					String date_public = map.get("data_publikacji");
	                daty_publikacji[k] = date_public;
	                daty_koscielna[k] = map.get("data_koscielna");
	                pierwsze[k] = map.get("pierwsze");
	                drugie[k] = map.get("drugie");
	                psalm[k] = map.get("psalm");
	                ewangelia[k] = map.get("ewangelia");
	                rozwazania[k] = map.get("rozwazania");

					String dzisDate = new SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date());
				// If two rows carried the same date, the later one would win here and for today
				// below.
				if(dataDoc.equals(date_public))
					i = k;

				if(dzisDate.equals(date_public))
					iDzisiaj = k;
		
				ArrayList<GroupEntity> Lista = new ArrayList<GroupEntity>();
				// The group order here fixes the indexes used by the switch below and by
				// expandGroup(3), which therefore opens the Gospel group.
				String[] sekcje = { "Pierwsze czytanie", "Psalm", "Drugie czytanie", "Ewangelia", "Rozważanie" };
	
				for (j = 0; j < 5; j++)
				{
				GroupEntity Grupy = new GroupEntity();

				Grupy.Name = sekcje[j];
				String kluczPola = "";
				String zawartoscPola = "";
				switch (j)
				{
					case 0:
						kluczPola = "pierwsze";
						zawartoscPola = pierwsze[k];
						break;
					case 1:
						kluczPola = "psalm";
						zawartoscPola = psalm[k];
						break;
					case 2:
						kluczPola = "drugie";
						zawartoscPola = drugie[k];
						break;
					case 3:
						kluczPola = "ewangelia";
						zawartoscPola = ewangelia[k];
						break;
					case 4:
						kluczPola = "rozwazania";
						zawartoscPola = rozwazania[k];
						break;
					default:
						break;
					}
				
					GroupEntity.GroupItemEntity item = Grupy.new GroupItemEntity();
	                
					// Reads the same map field as zawartoscPola, so the item's text is the
					// section's content.
					item.Name = map.get(kluczPola);
					Grupy.GroupItemCollection.add(item);
	                // A section with null or empty text gets visibility 0; for example a row with
	                // no second reading gets 0 on group 2, and every other section gets 1.
	                Grupy.visibility = zawartoscPola != null && !zawartoscPola.equals("") ? 1 : 0;
					Lista.add(Grupy);
				}
				
                mExpandableListView = new ExpandableListView(Liturgia.this);
                // Each page is a fresh list inflated without a parent, because one view can be a
                // child of the flipper only once.
                mExpandableListView = (ExpandableListView) getLayoutInflater().inflate(R.layout.expand_listview, null);
                mExpandableListView.setTranscriptMode(ExpandableListView.TRANSCRIPT_MODE_DISABLED);
                // The adapter gets its page's date, and its delegate is this activity, so play
                // requests from that page arrive in requestMP3Data.
                ExpandableListAdapter adapter = new ExpandableListAdapter(Liturgia.this, mExpandableListView, Lista, date_public,this);
				adapter.delegate = this;
                mExpandableListView.setDescendantFocusability(ExpandableListView.FOCUS_BEFORE_DESCENDANTS);
                mExpandableListView.setAdapter(adapter);
                mExpandableListView.setGroupIndicator(null);
                mExpandableListView.setCacheColorHint(Color.TRANSPARENT);
                mExpandableListView.setFocusable(false);
                // Pages are added in row order, keeping child k paired with daty_publikacji[k] as
                // aktualizacjaDaty and processFinish expect.
                viewFlipp.addView(mExpandableListView);
			}
	
			// Shows the target row's page and sets pos to it before aktualizacjaDaty reads pos.
			viewFlipp.setDisplayedChild(i);
			pos = i;
			aktualizacjaDaty();
			try
			{
				for(j = 0; j < viewFlipp.getChildCount(); j++)
				{
					mExpandableListView = (ExpandableListView)viewFlipp.getChildAt(j);
	                // Opens the Gospel group on every page; any failure while doing so is ignored
	                // and the pages keep their other state.
	                mExpandableListView.expandGroup(3);
				}
            }catch(Exception ex){}
		}
		else
		{
			// With no rows for the range the update screen opens, with CLEAR_TOP and the extra
			// PIERWSZE set to "777"; the pages were already removed and the date arrays keep their
			// earlier contents.
			Intent intent = new Intent(this, Aktualizacja.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("PIERWSZE", "777");
			startActivity(intent);
			overridePendingTransition (R.anim.in_from_right, R.anim.out_to_left);
		}
		// The background update check starts after either branch, unless an exception jumped to
		// the catch first.
		MySingleton.getInstance().sprawdzAktualizacjeBackground();
	}
	catch(Exception ex)
	{
		// The exception text goes to the singleton instead of closing the activity.
		MySingleton.getInstance().setMess(ex.getMessage());
	}
	}

	//заполняем контролы
	private void wypelnij_kontrolki()
	{
		// The font comes from an asset path that the singleton supplies and is shared by every
		// label set up below.
		final Typeface tf = Typeface.createFromAsset(getAssets(), MySingleton.getInstance().getFontType());
		viewFlipp = (ViewFlipper) findViewById(R.id.viewFlipper1);
		prev = (ImageButton) findViewById(R.id.b_prev);
		next = (ImageButton) findViewById(R.id.b_next);
		kal = (ImageButton) findViewById(R.id.kalendarz_view);
		home = (ImageButton) findViewById(R.id.home_view);
		dzis = (TextView)findViewById(R.id.dzis_view);
		
		TextView tv_homeinfo = (TextView)findViewById(R.id.tv_homeinfo);
		// These three labels are null-checked, so the layout may omit any of them.
		if(tv_homeinfo != null)
			tv_homeinfo.setTypeface(tf);
		TextView tv_kalendarzinfo = (TextView)findViewById(R.id.tv_kalendarzinfo);
		if(tv_kalendarzinfo != null)
			tv_kalendarzinfo.setTypeface(tf);
		TextView tv_dateinfo = (TextView)findViewById(R.id.tv_dateinfo);
		if(tv_dateinfo != null)
			tv_dateinfo.setTypeface(tf);

		// All these buttons, the church-date label and the today view share onClick, which tells
		// them apart by view id.
		prev.setOnClickListener(this);
		next.setOnClickListener(this);
		kal.setOnClickListener(this);
		home.setOnClickListener(this);

		txt = (TextView) findViewById(R.id.liturgia_tv);
		data_koscielna = (TextView)findViewById(R.id.liturgia_sub_tv);
		data_koscielna.setOnClickListener(this);

		dzis.setOnClickListener(this);
	    txt.setTypeface(tf);

		SimpleDateFormat miesiacSF = new SimpleDateFormat("MM");
		SimpleDateFormat dzienSF= new SimpleDateFormat("dd");
		// Computed once, when the controls are set up.
		Date calPom = new Date(System.currentTimeMillis());
		String dzis_miesiac = miesiacSF.format(calPom);
		// Builds the today label as the zero-padded day and a three-letter Polish month: month
		// "03" gives "MAR", so the 5th reads "05 MAR".
		switch(dzis_miesiac)
    	{
    		case "01":
                dzis_miesiac = "STY";
                break;
			case "02":
    			dzis_miesiac = "LUT";
    			break;
    			case "03":
    			dzis_miesiac = "MAR";
    			break;

    		case "04":
    			dzis_miesiac = "KWI";
    			break;
    		case "05":
    			dzis_miesiac = "MAJ";
    			break;

    		case "06":
    			dzis_miesiac = "CZE";
    			break;

    		case "07":
    			dzis_miesiac = "LIP";
    			break;

    		case "08":
    			dzis_miesiac = "SIE";
    			break;

    		case "09":
    			dzis_miesiac = "WRZ";
    			break;

    		case "10":
    			dzis_miesiac = "PAŹ";
    			break;

    		case "11":
    			dzis_miesiac = "LIS";
    			break;

    		case "12":
    			dzis_miesiac = "GRU";
        break;

    	}
        String dzis_dzien = dzienSF.format(calPom);
    	dzis.setText(dzis_dzien + " " + dzis_miesiac);
    	dzis.setTypeface(tf);
        data_koscielna.setTypeface(tf);
    }

	private void pokazDzis()
	{
		// When today is not loaded, the singleton's date is set to now before reloading, so a
		// later reload or restore also targets today.
		if(iDzisiaj == -1)
        {
            long now = new java.util.Date().getTime();
            MySingleton.getInstance().ustawDataLiturgi(now);
            wypelnij(now);
            sprawdzNagraniaDlaDaty();
        }
		else
			if(pos != iDzisiaj)
			{
				// Slides in the direction of travel: with pos 4 and today at 2 the target lies
				// back, so the new page enters from the left. When pos already equals today
				// nothing happens.
				if(pos > iDzisiaj)
				{
					viewFlipp.setInAnimation(this, R.anim.in_from_left);
					viewFlipp.setOutAnimation(this, R.anim.out_to_right);
				}
				else
				{
					viewFlipp.setInAnimation(this, R.anim.in_from_right);
					viewFlipp.setOutAnimation(this, R.anim.out_to_left);
				}
				viewFlipp.setDisplayedChild(iDzisiaj);
				pos = viewFlipp.getDisplayedChild();
				aktualizacjaDaty();
                sprawdzNagraniaDlaDaty();
			}
	}

	/**
	 * просто юпдейтим ячейки по дате
	 */
	private void aktualizacjaDaty()
	{
        // Skipped when no rows have been loaded, leaving the header and curr_date as they were.
        if(daty_publikacji != null && daty_publikacji.length > 0)
        {
            String dateToSett = daty_publikacji[pos];
            String aktualna_data = "";
            String nazwaMiesiaca = "styczeń";
            // Characters 5-7 of "yyyy/MM/dd" are the month; any other value keeps the default name
            // set above.
            String miesiac = dateToSett.substring(5, 7);

            if(miesiac.equals("01"))
                nazwaMiesiaca = "stycznia";
            else if(miesiac.equals("02"))
                nazwaMiesiaca = "lutego";
            else if(miesiac.equals("03"))
                nazwaMiesiaca = "marca";
            else if(miesiac.equals("04"))
                nazwaMiesiaca = "kwietnia";
            else if(miesiac.equals("05"))
                nazwaMiesiaca = "maja";
            else if(miesiac.equals("06"))
                nazwaMiesiaca = "czerwca";
            else if(miesiac.equals("07"))
                nazwaMiesiaca = "lipca";
            else if(miesiac.equals("08"))
                nazwaMiesiaca = "sierpnia";
            else if(miesiac.equals("09"))
                nazwaMiesiaca = "września";
            else if(miesiac.equals("10"))
                nazwaMiesiaca = "października";
            else if(miesiac.equals("11"))
                nazwaMiesiaca = "listopada";
            else if(miesiac.equals("12"))
                nazwaMiesiaca = "grudnia";

            // Header text is the day part, the genitive month name and the year, so month "03"
            // gives "marca" between the day and the year.
            aktualna_data = daty_publikacji[pos].substring(8) + " " + nazwaMiesiaca + " " + daty_publikacji[pos].substring(0, 4);
            txt.setText(aktualna_data);
            data_koscielna.setText(daty_koscielna[pos]);
            // Same date rebuilt with dashes; processFinish reverses this to find the page again.
            curr_date = daty_publikacji[pos].substring(0, 4) + "-" + miesiac + "-" + daty_publikacji[pos].substring(8);
            // The singleton also gets the shown date as the date for playback.
            MySingleton.getInstance().setDataDoGrania(curr_date);
        }
	}

	/**
	 * The Bundle is not read: wypelnij has already reloaded around the saved date and shows it at
	 * pos, which can differ from the page number saved in the singleton.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		viewFlipp.setDisplayedChild(pos);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		try
		{
			// The displayed page and its date are kept in the singleton, not in the Bundle;
			// onCreate then reloads around that date through pobierzDataLiturgi. An empty array or
			// an unparsable date is ignored.
			int posit = viewFlipp.getDisplayedChild();
            MySingleton.getInstance().ustawPrzegladanaStrone(posit);
            String tt = daty_publikacji[posit];
            Date dt = new SimpleDateFormat("yyyy/MM/dd").parse(tt);
            MySingleton.getInstance().ustawDataLiturgi(dt.getTime());
		}
		catch(Exception ex)
		{
		}
	}
	/*
     * Widok z panelami czytań wypełnionymi podaną treścią
     */
     private View wypelnionyWidok(String content)
     {
    	// Builds one panel view in which all five editors get the same HTML content, each starting
    	// collapsed (tag 0). Tapping a title toggles that editor and its companion row.
    	final View liturgiaContentView = getLayoutInflater().inflate(R.layout.liturgia_contentview, null);
    	EditText ed_pierwsze = (EditText)liturgiaContentView.findViewById(R.id.et_pierwsze);
    	EditText ed_drugie = (EditText)liturgiaContentView.findViewById(R.id.et_drugie);
    	EditText ed_psalm = (EditText)liturgiaContentView.findViewById(R.id.et_psalm);
    	EditText ed_ewangelia = (EditText)liturgiaContentView.findViewById(R.id.et_ewangelia);
    	EditText ed_rozwazanie = (EditText)liturgiaContentView.findViewById(R.id.et_rozwazanie);
    	
    	ed_pierwsze.setText(Html.fromHtml(content));
    	ed_drugie.setText(Html.fromHtml(content));
    	ed_psalm.setText(Html.fromHtml(content));
    	ed_ewangelia.setText(Html.fromHtml(content));
    	ed_rozwazanie.setText(Html.fromHtml(content));

        // The tag holds each editor's toggle state, 0 hidden and 1 shown, so the first tap on a
        // title shows its editor.
        ed_drugie.setTag(0);
        ed_pierwsze.setTag(0);
        ed_psalm.setTag(0);
        ed_ewangelia.setTag(0);
        ed_rozwazanie.setTag(0);
  
        ed_pierwsze.setCustomSelectionActionModeCallback(new CustomActionMenu(ed_pierwsze, this, "", "AA"));
        ed_drugie.setCustomSelectionActionModeCallback(new CustomActionMenu(ed_drugie, this, "", "AA"));
        ed_psalm.setCustomSelectionActionModeCallback(new CustomActionMenu(ed_psalm, this, "", "AA"));
        ed_ewangelia.setCustomSelectionActionModeCallback(new CustomActionMenu(ed_ewangelia, this, "", "AA"));
        ed_rozwazanie.setCustomSelectionActionModeCallback(new CustomActionMenu(ed_rozwazanie, this, "", "AA"));

    	TextView tit_pierwsze = (TextView)liturgiaContentView.findViewById(R.id.title_pierwsze);
    	TextView tit_drugie = (TextView)liturgiaContentView.findViewById(R.id.title_drugie);
    	TextView tit_psalm = (TextView)liturgiaContentView.findViewById(R.id.title_psalm);
    	TextView tit_ewangelia = (TextView)liturgiaContentView.findViewById(R.id.title_ewangelia);
    	TextView tit_rozwazanie = (TextView)liturgiaContentView.findViewById(R.id.title_rozwazanie);

		View.OnClickListener ocl = new View.OnClickListener()
    	{

			@Override
			public void onClick(View src)
			{
				switch(src.getId())
                {
                case R.id.title_pierwsze:
                    // The companion rows are looked up through the activity's findViewById, which
                    // searches the activity's content view rather than liturgiaContentView.
                    RelativeLayout rl_przy = (RelativeLayout)findViewById(R.id.rl_przy_pierwsze);
                    // The tag was set as an int, so the Integer cast and unboxed comparison read
                    // back 0 or 1.
                    if((Integer)ed_pierwsze.getTag() == 1)
                        {
                        ed_pierwsze.setVisibility(View.GONE);
                        ed_pierwsze.setTag(0);
                        rl_przy.setVisibility(rl_przy.INVISIBLE);
                        }
                    else
                    {
                        ed_pierwsze.setVisibility(View.VISIBLE);
                        ed_pierwsze.setTag(1);
                        rl_przy.setVisibility(rl_przy.VISIBLE);
                    }
                break;

                case R.id.title_drugie:
                    RelativeLayout rl_przy_d = (RelativeLayout)findViewById(R.id.rl_przy_drugie);
                    if((Integer)ed_drugie.getTag() == 1)
                        {
                        ed_drugie.setVisibility(View.GONE);
                        ed_drugie.setTag(0);
                        rl_przy_d.setVisibility(rl_przy_d.INVISIBLE);
                        }
                    else
                    {
                        ed_drugie.setVisibility(View.VISIBLE);
                        ed_drugie.setTag(1);
                        rl_przy_d.setVisibility(rl_przy_d.VISIBLE);
                    }

                break;

                case R.id.title_psalm:
                    RelativeLayout rl_przy_p = (RelativeLayout)findViewById(R.id.rl_przy_psalm);
                    if((Integer)ed_psalm.getTag() == 1)
                        {
                        ed_psalm.setVisibility(View.GONE);
                        ed_psalm.setTag(0);
                        rl_przy_p.setVisibility(rl_przy_p.INVISIBLE);
                        }
                    else
                    {
                        ed_psalm.setVisibility(View.VISIBLE);
                        ed_psalm.setTag(1);
                        rl_przy_p.setVisibility(rl_przy_p.VISIBLE);
                    }

                break;

                case R.id.title_ewangelia:
                    RelativeLayout rl_przy_e = (RelativeLayout)findViewById(R.id.rl_przy_ewangelia);
                    if((Integer)ed_ewangelia.getTag() == 1)
                        {
                        ed_ewangelia.setVisibility(View.GONE);
                        ed_ewangelia.setTag(0);
                        rl_przy_e.setVisibility(rl_przy_e.INVISIBLE);
                        }
                    else
                    {
                        ed_ewangelia.setVisibility(View.VISIBLE);
                        ed_ewangelia.setTag(1);
                        rl_przy_e.setVisibility(rl_przy_e.VISIBLE);
                    }

                break;

                case R.id.title_rozwazanie:
                    RelativeLayout rl_przy_r = (RelativeLayout)findViewById(R.id.rl_przy_rozwazanie);
                    if((Integer)ed_rozwazanie.getTag() == 1)
                        {
                        ed_rozwazanie.setVisibility(View.GONE);
                        ed_rozwazanie.setTag(0);
                        // Unlike the other four sections, hiding the reflection sets its row to
                        // GONE rather than INVISIBLE, so that row also stops taking space.
                        rl_przy_r.setVisibility(rl_przy_r.GONE);
                        }
                    else
                    {
                        ed_rozwazanie.setVisibility(View.VISIBLE);
                        ed_rozwazanie.setTag(1);
                        rl_przy_r.setVisibility(rl_przy_r.VISIBLE);
                    }

                break;
                    
                }
				
			}
	    	
    	};

    	tit_pierwsze.setOnClickListener(ocl);
    	tit_drugie.setOnClickListener(ocl);
        tit_psalm.setOnClickListener(ocl);
        tit_ewangelia.setOnClickListener(ocl);
    	tit_rozwazanie.setOnClickListener(ocl);
    	return liturgiaContentView;
     }

    @Override
    public void onBackPressed()
	{
        // Result 998 is what the caller receives when the user leaves with back; the animation
        // then slides the screen out to the right.
        setResult(998);
        finish();
        overridePendingTransition (R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void processFinishUserId(String output)
    {
        // The output is not read; the check simply runs again, reading the setting anew, so once a
        // valid id is stored the recordings lookup for curr_date starts.
        sprawdzNagraniaDlaDaty();
    }
}
