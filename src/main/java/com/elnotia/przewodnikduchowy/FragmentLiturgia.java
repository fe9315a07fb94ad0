/*
 * Shows liturgy readings for a range of days, one swipeable page per day, and links each page to
 * audio recordings. wypelnij loads the rows for a date from the database, builds one
 * ExpandableListView per row inside the ViewFlipper, and records which pages match the requested
 * date and today. Buttons, swipes and the today label move between pages. After each move,
 * aktualizacjaDaty refreshes the header from the parallel date arrays and sprawdzNagraniaDlaDaty
 * starts the asynchronous lookups. Their callbacks, processFinishUserId and processFinish, either
 * rerun the lookup or turn on the play button of the page whose date came back.
 */
package com.elnotia.przewodnikduchowy;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elnotia.app.AsyncAudioId;
import com.elnotia.app.AsyncNagranieId;
import com.elnotia.app.MySingleton;
import com.elnotia.entity.ExpandableListAdapter;
import com.elnotia.entity.GroupEntity;
import com.elnotia.entity.MediaContainer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public  class FragmentLiturgia extends Fragment implements View.OnClickListener, AsyncNagranieId.AsyncResponse, AsyncAudioId.AsyncResponseUserId, ExpandableListAdapter.PlayMP3Request {

	
	/**
	 * Holds one ExpandableListView per loaded row, in the same order as daty_publikacji and
	 * daty_koscielna, so a child index is also an array index.
	 */
	ViewFlipper viewFlipp;
	ImageButton prev,next,kal;
	TextView dzis;
	private MediaContainer mediaCon;
	private TextView txt;
	private TextView data_koscielna;
	private TextView data_publikacji;
	private String[] daty_publikacji;
	private String[] daty_koscielna;
	/**
	 * Index of the page whose publication date equals today, or -1 when today is not among the
	 * loaded rows.
	 */
	private Integer iDzisiaj = -1;
	/**
	 * Touch-down coordinates kept between ACTION_DOWN and later ACTION_MOVE events of the same
	 * gesture.
	 */
	float downX = 0.0f, downY = 0.0f;
	ExpandableListView mExpandableListView;
	
    enum Action { LR, RL, TB, BT, None };

	Action mSwipeDetected = Action.None;
	
	/**
	 * Mirrors the flipper's displayed child and is re-read after every move, because
	 * aktualizacjaDaty uses it to index the date arrays.
	 */
	private int pos = 0;
	private float lastX;
	/**
	 * Date of the displayed page in yyyy-MM-dd form; it is set by aktualizacjaDaty and sent to
	 * AsyncNagranieId.
	 */
	private String curr_date="";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view =  inflater.inflate(R.layout.liturgia_fragment, container,
		        false);
		// The font asset path comes from the singleton and is applied to the header, the today
		// label, the optional info labels and the date labels.
		Typeface font =Typeface.createFromAsset(getActivity().getAssets(), MySingleton.getInstance().getFontType());
		
		
		 viewFlipp = (ViewFlipper)view.findViewById(R.id.viewFlipper1);
		 prev = (ImageButton)view.findViewById(R.id.b_prev);
		 next = (ImageButton)view.findViewById(R.id.b_next);
		 kal = (ImageButton)view.findViewById(R.id.kalendarz_view);
		 dzis = (TextView)view.findViewById(R.id.dzis_view);
		 
		 prev.setOnClickListener(this);  
		 next.setOnClickListener(this);  	
		 kal.setOnClickListener(this);  	
		 dzis.setOnClickListener(this);  	
		 dzis.setTypeface(font);
			// Builds the today label as the two-digit day followed by a three-letter month label
			// taken from the two-digit month number; for a month number outside 01–12 the digits
			// stay as they are.
			SimpleDateFormat fm1 = new SimpleDateFormat("MM");
			SimpleDateFormat fd1 = new SimpleDateFormat("dd");
			Date dDzisiaj = new Date(System.currentTimeMillis());
			String sm1 = fm1.format(dDzisiaj);
			if(sm1.equals("01")) sm1 ="STY";
			else if(sm1.equals("02")) sm1 ="LUT";
			else if(sm1.equals("03")) sm1 ="MAR";
			else if(sm1.equals("04")) sm1 ="KWI";
			else if(sm1.equals("05")) sm1 ="MAJ";
			else if(sm1.equals("06")) sm1 ="CZE";
			else if(sm1.equals("07")) sm1 ="LIP";
			else if(sm1.equals("08")) sm1 ="SIE";
			else if(sm1.equals("09")) sm1 ="WRZ";
			else if(sm1.equals("10")) sm1 ="PAŹ";
			else if(sm1.equals("11")) sm1 ="LIS";
			else if(sm1.equals("12")) sm1 ="GRU";
			
			String sd1 = fd1.format(dDzisiaj);
		dzis.setText(sd1+" "+sm1);
		
		txt = (TextView) view.findViewById(R.id.liturgia_tv);
		txt.setTypeface(font);
		
		
		
		TextView tv; 
		// These labels are only styled when the inflated layout contains them, hence the null
		// checks.
		tv = (TextView)view.findViewById(R.id.tv_homeinfo);
		if(tv!=null)
		tv.setTypeface(font);   
		tv = (TextView)view.findViewById(R.id.tv_kalendarzinfo);
		if(tv!=null)
		tv.setTypeface(font);   
		tv = (TextView)view.findViewById(R.id.tv_dateinfo);
		if(tv!=null)
		tv.setTypeface(font);   

		
		data_koscielna = (TextView) view.findViewById(R.id.liturgia_sub_tv);
		data_koscielna.setTypeface(font);

		data_koscielna.setOnClickListener(this);
		
		return view;
	}
	
	private void sprawdzNagraniaDlaDaty()
	{
		// Only runs while connected. An unparsable or missing setting is treated as absent, so the
		// user id is requested first; the recordings lookup only starts once a positive id is
		// stored. A value of zero or below starts neither task.
		if(MySingleton.getInstance().isConnected()){
			String user_audio_id = MySingleton.getInstance().getBaza().pobierzUstawienie("audio_id_user");
			Integer uai = 0;
			try{
				 uai=Integer.parseInt(user_audio_id);
				}catch(NumberFormatException e){user_audio_id=null;}
			// The singleton flag stops a second id request while one is under way; its callback,
			// processFinishUserId, re-enters this method.
			if( (MySingleton.getInstance().pobieranie_UserAudioId==false) && (user_audio_id==null || user_audio_id.equals(""))){
				 AsyncAudioId asyncAudioId = new AsyncAudioId();
				 asyncAudioId.delegate=this;
				 asyncAudioId.execute("");
				 MySingleton.getInstance().pobieranie_UserAudioId=true;
			}else if(uai>0){
				MySingleton.getInstance().USER_AUDIO_ID = uai;
				// Looks up recordings for the page currently shown; the answer arrives in
				// processFinish.
				AsyncNagranieId task = new AsyncNagranieId(curr_date);
				task.delegate = this;
		        task.execute("");
			}
		}
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Needs the views bound in onCreateView, so it cannot run earlier. wypelnij already calls
		// sprawdzNagraniaDlaDaty once the pages exist.
		wypelnij(MySingleton.getInstance().pobierzDataLiturgi());
		mediaCon = MySingleton.getInstance().getMediaContainer();
		sprawdzNagraniaDlaDaty();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
	}

	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
	        case R.id.b_next:
	        	// Animations are set before each move so the slide direction matches the button.
	        	// ViewFlipper wraps around at either end, which is why pos is read back from the
	        	// flipper instead of being counted.
	        	viewFlipp.setInAnimation(getActivity(),R.anim.in_from_right);
	    		viewFlipp.setOutAnimation(getActivity(), R.anim.out_to_left);
	        	viewFlipp.showNext();
	        	pos = viewFlipp.getDisplayedChild();
	        	aktualizacjaDaty();
				sprawdzNagraniaDlaDaty();
	        	break;
	        case R.id.b_prev:
	        	viewFlipp.setInAnimation(getActivity(),R.anim.in_from_left);
	    		viewFlipp.setOutAnimation(getActivity(), R.anim.out_to_right);
	    		viewFlipp.showPrevious();
	    		pos = viewFlipp.getDisplayedChild();
	    		aktualizacjaDaty();
				sprawdzNagraniaDlaDaty();
	        	break;
	        case R.id.dzis_view:
	        	pokazDzis();
	        	break;
	        // Both the church-date label and the calendar button open the calendar in the
	        // right-hand container; the back stack lets Back return to this page.
	        case R.id.liturgia_sub_tv:
	        	FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
	 	       FragmentKalendarz fragment = new FragmentKalendarz();
	 	       transaction.replace(R.id.fragment_kontener_prawy, fragment,"tag_kalendarz");

	 	        // Apply changes
	 	       transaction.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
	 	       transaction.addToBackStack(null);
	 	      transaction.commit();
	        	break;
	        case R.id.kalendarz_view:
	        	FragmentTransaction transaction2 = getActivity().getSupportFragmentManager().beginTransaction();
	 	       FragmentKalendarz fragment2 = new FragmentKalendarz();
	 	       transaction2.replace(R.id.fragment_kontener_prawy, fragment2,"tag_kalendarz");

	 	        // Apply changes
	 	       transaction2.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
	 	       transaction2.addToBackStack(null);
	 	       transaction2.commit();
	        	break;
		 }
	}

	private void pokazDzis() {
		
		
		// When today is not among the loaded pages, the liturgy date is set to now and all pages
		// are rebuilt around it, which selects today's page through iWybrana.
		if(iDzisiaj==-1){
			Date dDzisiaj = new Date();
			long lDzisiaj = dDzisiaj.getTime();
			MySingleton.getInstance().ustawDataLiturgi(lDzisiaj);
			wypelnij(lDzisiaj);
			return;
		}
		if(pos==iDzisiaj)
			return;
		// The slide direction follows the relative position. For example, with pos 5 and today at
		// 2 the pages slide in from the left, as if going back.
		if(pos>iDzisiaj){
			viewFlipp.setInAnimation(getActivity(),R.anim.in_from_left);
			viewFlipp.setOutAnimation(getActivity(), R.anim.out_to_right);
		}
		else
		{
			viewFlipp.setInAnimation(getActivity(),R.anim.in_from_right);
	    	viewFlipp.setOutAnimation(getActivity(), R.anim.out_to_left);
		}
			viewFlipp.setDisplayedChild(iDzisiaj);
			pos = viewFlipp.getDisplayedChild();
		
		aktualizacjaDaty();
		sprawdzNagraniaDlaDaty();
	}

	private void wypelnij(long lDataL)
	{
		try
		{
		// Reset before the rebuild, so it stays -1 unless a row matches today.
		iDzisiaj = -1;
		// czyscimy ViewFlamia
		viewFlipp.removeAllViews();
		// Each row is a map whose keys include data_publikacji, data_koscielna, pierwsze, psalm,
		// drugie, ewangelia and rozwazania.
		ArrayList<HashMap<String,String>> oLiturgia = MySingleton.getInstance().getBaza().pobierzLiturgie(lDataL);
		if(oLiturgia!=null&&oLiturgia.size()>0)
		{
					int iSize = oLiturgia.size();
					daty_publikacji = new String[iSize];
					daty_koscielna= new String[iSize];
					
					
					// One listener is shared by every page. On ACTION_UP it moves by one page only
					// when a horizontal swipe was detected; otherwise it returns false so the list
					// still scrolls and handles clicks.
					View.OnTouchListener onTouchListener = new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							  switch (event.getAction())
				                {
				                    case MotionEvent.ACTION_DOWN:
				                        downX = event.getX();
				                        downY = event.getY();
				                        mSwipeDetected = Action.None;
				                        break;

				                    case MotionEvent.ACTION_UP:
				                    {
				                        if (mSwipeDetected == Action.RL)
				                        {

				                        	viewFlipp.setInAnimation(getActivity(),R.anim.in_from_right);
				                        	viewFlipp.setOutAnimation(getActivity(), R.anim.out_to_left);
				                        	viewFlipp.showNext();
				                			pos = viewFlipp.getDisplayedChild();
				                			aktualizacjaDaty();
											sprawdzNagraniaDlaDaty();

				                            return true;
				                        }

				                        else if (mSwipeDetected == Action.LR)
				                        {
				                        	viewFlipp.setInAnimation(getActivity(),R.anim.in_from_left);
				                        	viewFlipp.setOutAnimation(getActivity(), R.anim.out_to_right);
				                        	viewFlipp.showPrevious();
				                			pos = viewFlipp.getDisplayedChild();
				                			aktualizacjaDaty();
											sprawdzNagraniaDlaDaty();
						
				                            return true;
				                        }
				                        break;
				                    }

				                    case MotionEvent.ACTION_MOVE:
				                    {
				                    float moveX = event.getX();
				                    float moveY = event.getY();

				                    // deltaX is positive when the finger moved left. For example,
				                    // down at x=100 and move to x=30 gives 70, which marks RL and
				                    // leads to showNext on release.
				                    float deltaX = downX - moveX;
				                    float deltaY = Math.abs(downY - moveY);


				                    // horizontal swipe detection
				                    if (deltaX < -50)
				                    {
				                        mSwipeDetected = Action.LR;
				                    }

				                    if (deltaX > 50)
				                    {
				                        mSwipeDetected = Action.RL;
				                    }

				                    // vertical swipe detection
				                    if (Math.abs(deltaY) > 50 && deltaY > Math.abs(deltaX))
				                    {
				                        if (deltaY < 0)
				                        {
				                            mSwipeDetected = Action.TB;
				                        }

				                        if (deltaY > 0)
				                        {
				                            mSwipeDetected = Action.BT;
				                        }
				                    }
				                    break;
				                    }
				                }


				            return false;
						}
					};
					
					// The requested date is formatted the same way as data_publikacji, so plain
					// string equality selects the start page; without a match, page 0 is shown.
					String sd1 = new SimpleDateFormat("yyyy/MM/dd").format(new Date(lDataL));
					int iWybrana = 0;
					String[] pierwsze = new String[iSize];
			 		String[] ewangelia = new String[iSize];
			 		String[] psalm = new String[iSize];
			 		String[] drugie = new String[iSize];
			 		String[] rozwazania = new String[iSize];
					for(int i=0;i<oLiturgia.size();i++)
					{
						
						HashMap<String,String> oJednaData = oLiturgia.get(i);
						daty_publikacji[i] = oJednaData.get("data_publikacji");
						daty_koscielna[i] = oJednaData.get("data_koscielna");
						pierwsze[i] = oJednaData.get("pierwsze");
						drugie[i] = oJednaData.get("drugie");
						psalm[i] = oJednaData.get("psalm");
						ewangelia[i] = oJednaData.get("ewangelia");
						rozwazania[i] = oJednaData.get("rozwazania");
						
						
						if(sd1.equals(oJednaData.get("data_publikacji")))
							iWybrana = i;
						String dzis = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
						if(dzis.equals(oJednaData.get("data_publikacji")))
						{
							iDzisiaj = i;
						

						}
						
				    	// Each page gets five groups in a fixed order: first reading, psalm,
				    	// second reading, gospel, reflection. Each group holds one child with the
				    	// text of its field.
				    	ArrayList<GroupEntity> listDataHeader = new ArrayList<GroupEntity>();

				            GroupEntity item;

				            // Adding child data
				            String []arrayNames = new String[5];
				            
				            arrayNames[0]="Pierwsze czytanie";
				            arrayNames[1]="Psalm";
				            arrayNames[2]="Drugie czytanie";
				            arrayNames[3]="Ewangelia";
				            arrayNames[4]="Rozważanie";
				            
				    		
				    		for (int j=0;j<arrayNames.length;j++)
				    		{
				    			String sField="";
				    			String sDlapodkat="";
				    			
				    			item = new GroupEntity();
					            item.Name = arrayNames[j];
				    			
				    			switch(j)
				    			{
				    			case 0:
				    				sField="pierwsze";
				    				sDlapodkat = pierwsze[i];
				    				break;
				    			case 1:
				    				sField="psalm";
				    				sDlapodkat = psalm[i];
				    				break;
				    			case 2:
				    				sField="drugie";
				    				sDlapodkat = drugie[i];
				    				break;
				    			case 3:
				    				sField="ewangelia";
				    				sDlapodkat = ewangelia[i];
				    				break;
				    			case 4:
				    				sField="rozwazania";
				    				sDlapodkat = rozwazania[i];
				    				break;
				    				
				    			}
				    			
				    			 GroupEntity.GroupItemEntity child = item.new GroupItemEntity();
				    			child.Name = oJednaData.get(sField);
				                
				                //Add Child to specific group
				                item.GroupItemCollection.add(child);
				                // A group whose text is null or empty gets visibility 0, which the
				                // adapter reads.
				                if(sDlapodkat==null || sDlapodkat.equals(""))
				                	item.visibility = 0;
				                else
				                item.visibility = 1;
				                //Add Group to list

				                listDataHeader.add(item);
				    		}
				    		mExpandableListView = new ExpandableListView(getActivity());
				    		// The adapter receives the row's publication date and calls back into
				    		// this fragment through delegate for play requests and the external
				    		// link.
				    		ExpandableListAdapter adapter = new ExpandableListAdapter(getActivity(), mExpandableListView, listDataHeader, oJednaData.get("data_publikacji"), getActivity());
				    		adapter.delegate = this;
				    		mExpandableListView.setAdapter(adapter);
				    		mExpandableListView.setGroupIndicator(null);
				    		mExpandableListView.setOnTouchListener(onTouchListener);

				    		mExpandableListView.setCacheColorHint(Color.TRANSPARENT); // gdy sroll mruga na czarno ( for debug)
				    		viewFlipp.addView(mExpandableListView);
						
				    	}

					// Shows the page for the requested date and syncs pos before the header is
					// refreshed and the recordings are looked up.
					viewFlipp.setDisplayedChild(iWybrana);
					pos = iWybrana;
					aktualizacjaDaty();
					sprawdzNagraniaDlaDaty();
					
					
					// Expands group 3, the gospel, on every page.
					for(int i=0;i<viewFlipp.getChildCount();i++)
					{
						ExpandableListView lv = (ExpandableListView)viewFlipp.getChildAt(i);
						lv.expandGroup(3);
					}			
					 MySingleton.getInstance().sprawdzAktualizacjeBackground();
			

			
		}
		
		else
		{
			// When no rows exist for the date, the right-hand container switches to the update
			// screen.
			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
 	       FragmentAktualizacja fragment = new FragmentAktualizacja();
 	       transaction.replace(R.id.fragment_kontener_prawy, fragment,"tag_aktualizacja");

 	        // Apply changes
 	       transaction.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
 	       transaction.addToBackStack(null);
 	       transaction.commit();
		}
	}
	catch(Exception e){MySingleton.getInstance().setMess(e.getMessage());}
	}

	private void aktualizacjaDaty()
	{
		// Assumes each entry has the form yyyy/MM/dd. substring(5,7) gives the month, substring(8)
		// the day, and substring(0,4) the year.
		if(daty_publikacji!=null&&daty_publikacji.length>0)
		{
			// Default month text, used only when the two digits match none of the twelve cases.
			String sMonth_s = "styczeń";
			String sMonth_d =daty_publikacji[pos].substring(5,7);
			if(sMonth_d.equals("01")) sMonth_s ="stycznia";
			else if(sMonth_d.equals("02")) sMonth_s ="lutego";
			else if(sMonth_d.equals("03")) sMonth_s ="marca";
			else if(sMonth_d.equals("04")) sMonth_s ="kwietnia";
			else if(sMonth_d.equals("05")) sMonth_s ="maja";
			else if(sMonth_d.equals("06")) sMonth_s ="czerwca";
			else if(sMonth_d.equals("07")) sMonth_s ="lipca";
			else if(sMonth_d.equals("08")) sMonth_s ="sierpnia";
			else if(sMonth_d.equals("09")) sMonth_s ="września";
			else if(sMonth_d.equals("10")) sMonth_s ="października";
			else if(sMonth_d.equals("11")) sMonth_s ="listopada";
			else if(sMonth_d.equals("12")) sMonth_s ="grudnia";
			// The header reads as day, month name in the genitive form, year; the church date of
			// the same row goes below it.
			String sData=daty_publikacji[pos].substring(8)+" "+sMonth_s+" "+daty_publikacji[pos].substring(0,4);
			txt.setText(sData);
			data_koscielna.setText(daty_koscielna[pos]);
			
			// Rebuilds the same date with dashes for the recording lookup and for the player's
			// date in the singleton.
			curr_date = daty_publikacji[pos].substring(0,4)+"-"+sMonth_d+"-"+daty_publikacji[pos].substring(8);
			MySingleton.getInstance().setDataDoGrania(curr_date);
		}
	}

	
	@Override
	public void processFinish(String output) {
			
		try{
		// The page of the day whose recordings were looked up gets its play button, even if a
		// swipe has left it. Failures, such as a missing child, are swallowed.
		int strona = java.util.Arrays.asList(daty_publikacji).indexOf(output.replace("-", "/"));
		// indexOf returns -1 when the date is not among the pages, and getChildAt then returns
		// null.
		ExpandableListView mExpandableListView = ((ExpandableListView)viewFlipp.getChildAt(strona));
		ExpandableListAdapter loAdapter = (ExpandableListAdapter)mExpandableListView.getExpandableListAdapter();
		
		loAdapter.setShowPlay(true);
		
		loAdapter.notifyDataSetChanged();
		}catch(Exception e)
		{
		}
	}
	
	
	
	@Override
	public void requestMP3Data(String dataPublikacji, String typPozycji, Boolean odtworz) {
		// odtworz true means play and false means pause; only the pause branch checks mediaCon for
		// null.
		if(odtworz)
		{
			try{
				
				// Only the play request is passed on. dataPublikacji and typPozycji are not used,
				// and track number 99 is always requested.
				mediaCon.setTrackNumber(99);			
				
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		else //wstrzymaj
		{
			if(mediaCon!=null)
				mediaCon.holdPlayer();
		}
		
	}

	@Override
	public void pokazBiblijnych() {
		// Opens a fixed web page in whatever app handles ACTION_VIEW for that address.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://biblijni.pl/"));
		startActivity(i);
				
	}

	@Override
	public void processFinishUserId(String output) {
		// The user id request has finished, so the check runs again: it reads the setting anew and
		// starts the recordings lookup if the setting now holds a positive number.
		sprawdzNagraniaDlaDaty();
		
	}
	

	
}
