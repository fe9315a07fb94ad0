/*
 * Feeds an ExpandableListView whose group headers carry buttons for adding a note, opening the
 * text full screen and playing audio. Its children are EditTexts showing HTML text, with saved
 * selections highlighted and saved notes listed beneath. Expand and collapse listeners, set in the
 * constructor, write groupStatus, which getGroupView reads to pick the arrow icon and decide which
 * buttons show. Play taps toggle a tag on each header button and track the last group started in
 * prev_playPause, while the delegate receives the request shortly after. Notes open either as a
 * fragment in the right-hand container, when the menu list fragment is in the layout, or as a new
 * activity.
 */
package com.elnotia.entity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnotia.app.MySingleton;
import com.elnotia.przewodnikduchowy.FragmentMenuList;
import com.elnotia.przewodnikduchowy.FragmentUtworzNotatke;
import com.elnotia.przewodnikduchowy.FragmentWidokTextu;
import com.elnotia.przewodnikduchowy.R;
import com.elnotia.przewodnikduchowy.UtworzNotatke;
import com.elnotia.przewodnikduchowy.WidokTextu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Callback to the hosting screen: requestMP3Data receives the data string, the tapped group's
     * title and whether to start (true) or stop (false); pokazBiblijnych is called from the
     * child's side button.
     */
    public interface PlayMP3Request {
        void requestMP3Data(String dataPublikacji, String typPozycji, Boolean odtworz);
        void pokazBiblijnych();
    }

    /**
     * Must be assigned by the host before any play or side button is tapped, since both clicks
     * call it directly.
     */
    public PlayMP3Request delegate = null;
    private Context mContext;
    private FragmentActivity activity = null;

    private Typeface font; 
    /**
     * Child text size; the constructor replaces it with 16, 20 or 24.
     */
    private int text_size = 28;
    /**
     * Header text size kept as a string and parsed with Float.valueOf in getGroupView; the
     * constructor replaces it with 24, 28 or 32.
     */
    private String czcionka_size="16";

    private List<GroupEntity> mGroupCollection;
    private ExpandableListView mExpandableListView;
    /**
     * One slot per group at construction: 1 while expanded, 0 while collapsed; all start at 0, so
     * every header first draws collapsed.
     */
    private int[] groupStatus;
    /**
     * Position of the group whose play button was last tapped to start, or -1 when none is marked
     * as playing.
     */
    private int prev_playPause=-1;
    /**
     * Holds the play button from the latest header view built for each group, so that a later tap
     * on another header can reset its icon and tag.
     */
    private ImageButton prev_playPause_b[];
    private String data_publikacji;


    private Boolean showPlay=false;
    /**
     * Group position whose child EditText last gained focus; -1 until one does.
     */
    private int currentlyFocusedRow=-1;

    public ExpandableListAdapter(Context context,
                                 ExpandableListView expandableListView, List<GroupEntity> groupCollection, String dataPublikacji, FragmentActivity a) {

        mContext = context;
        mGroupCollection = groupCollection;
        mExpandableListView = expandableListView;
        groupStatus = new int[mGroupCollection.size()];

        prev_playPause_b = new ImageButton[mGroupCollection.size()];
        data_publikacji=dataPublikacji;

        font = Typeface.createFromAsset(mContext.getAssets(), MySingleton.getInstance().getFontType());

        activity=a;
        // The stored setting picks a pair of sizes: null or 16 gives header 24 and child 16, 20
        // gives 28 and 20, and any other value, such as 18, falls to 32 and 24.
        czcionka_size = MySingleton.getInstance().getFontSize();
        if(czcionka_size==null){
        	czcionka_size="24";
        	text_size=16;
        }else{
        	if(czcionka_size.equals("16")){
        		czcionka_size="24";
        		text_size=16;
        	}else if(czcionka_size.equals("20") ){
        		czcionka_size="28";
        		text_size=20;
        	}else{
        		czcionka_size="32";
        		text_size=24;
        	}
        }
        setListEvent();
    }

    private void setListEvent() {

        mExpandableListView.setOnGroupExpandListener(new OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Only the array changes here; getGroupView reads this value the next time the
                // header is drawn.
                groupStatus[groupPosition] = 1;
            }
        });


        mExpandableListView.setOnGroupCollapseListener(new OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                groupStatus[groupPosition] = 0;
            }
        });
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return mGroupCollection.get(groupPosition).GroupItemCollection.get(childPosition).Name;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Unique within its group, as hasStableIds promises.
        return childPosition;
    }

    @Override
    public View getChildView(final int pozycja_grupy, int childPosition, boolean isLastChild, View child, ViewGroup parent) {
        Boolean bm=true;

        String nazwaGrupy = mGroupCollection.get(pozycja_grupy).Name;

        // A new view is inflated on every call, so the note rows added below go onto a freshly
        // inflated layout rather than one filled by an earlier call.
        child = LayoutInflater.from(mContext).inflate(R.layout.list_group_item_rozwazania, null);

        ChildHolder holder = new ChildHolder();
        holder.title = (EditText)child.findViewById(R.id.item_title);
        holder.ib_biblijni_liturgia_item=(ImageButton)child.findViewById(R.id.ib_biblijni_liturgia_item);

        //Tworzenie i obsługa edycji
        final ArrayList<HashMap<String, Integer>> hl = new ArrayList<HashMap<String, Integer>>();
        try{
        	// The group name becomes the menu's type, so selections saved from this EditText are
        	// stored under the group name plus _action and are read back below.
        	CustomActionMenu cam = new CustomActionMenu(holder.title, mContext, data_publikacji,nazwaGrupy);
        	holder.title.setCustomSelectionActionModeCallback( cam );
        	final int poz = pozycja_grupy;
        	OnFocusChangeListener ofcl = new OnFocusChangeListener(){
        		@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus)
		            {
		                currentlyFocusedRow = poz ;
		            }
				} 
        	};
        	// Focus is tracked by group, not by child: when the group that last held focus is
        	// rebuilt, its EditText takes focus again and all of its text is selected.
        	if (currentlyFocusedRow == poz)
            {
                //request the focus on the EditText
                holder.title.requestFocus();
                holder.title.selectAll();
            }
            //set the focus change listener
        	holder.title.setOnFocusChangeListener(ofcl );
        } catch (Exception e){
        	Log.d("MMMM", e.getMessage());
        }
        holder.title.setTypeface(font);
        holder.title.setTextSize(text_size);

        // The side button shows only when play is enabled, and a tap on it is forwarded to the
        // delegate.
        if(showPlay){
        	holder.ib_biblijni_liturgia_item.setVisibility(View.VISIBLE);
        	OnClickListener ocl = new OnClickListener(){
        		@Override
				public void onClick(View v) {
        			delegate.pokazBiblijnych();
				} 
        	};
        	holder.ib_biblijni_liturgia_item.setOnClickListener(ocl);
        }else{
        	holder.ib_biblijni_liturgia_item.setVisibility(View.INVISIBLE);
        }


        //pozycja_grupy = grupatextu
        //childPosition = id pozycji
        String nazwaPozycji=mGroupCollection.get(pozycja_grupy).GroupItemCollection.get(childPosition).Name;
        Spannable wordToSpan = new SpannableString("");
        
        // Null text leaves an empty span; otherwise the HTML is rendered to styled text that
        // highlight spans can be added to.
        if(nazwaPozycji!=null) wordToSpan = new SpannableString(Html.fromHtml(nazwaPozycji));  
               
        if(bm){
 
    		// Pobierz zapisane notatki i action
        	String [] notatki = MySingleton.getInstance().getBaza().pobierzNotatkiLitugrii(data_publikacji,nazwaGrupy);
        	// Entries saved under the group name plus _action are the selected passages to
        	// highlight, while the plain list above holds notes shown as rows.
        	String [] notatkiAction = MySingleton.getInstance().getBaza().pobierzNotatkiLitugrii(data_publikacji,nazwaGrupy+"_action");
        	final LinearLayout lo = (LinearLayout)child.findViewById(R.id.rozwazania_pozycje_dolisty);
        	// One shared listener serves every note row; it reads the note text and group name
        	// from the tapped row's own TextViews, so each row opens its own note.
        	OnClickListener ocl = new OnClickListener(){
        		@Override
				public void onClick(View v) {
        			try{
            			
            			FragmentMenuList fMenuList = (FragmentMenuList)activity.getSupportFragmentManager().findFragmentById(R.id.fragment_menulist);
            			// The menu list fragment being in the layout marks the two-pane screen;
            			// there the text replaces the right container with a back-stack entry, and
            			// otherwise a separate activity opens with the same four extras.
            			if(activity.findViewById(R.id.fragment_menulist)!=null && fMenuList != null && fMenuList.isInLayout()){
            				// Tablet
            		    	FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            		    	
            		    	Bundle args = new Bundle();

        	    			String tt = ((TextView)v.findViewById(R.id.tv_tytul_rozwazanie_notatka)).getText().toString();
        	    			String rt = ((TextView)v.findViewById(R.id.tv_tytul_rozwazanie_grupa)).getText().toString();
        	    			args.putString("TYP_TEXTU","66");
        	    			args.putString("TYTUL_TEXTU", tt);
        	    			args.putString("DATA_TEXTU",data_publikacji );
        	    			args.putString("GRUPA", rt);

        			    	FragmentWidokTextu newFragment = new FragmentWidokTextu();
        			    	newFragment.setArguments(args);
        			    	// Replace whatever is in the fragment container with this fragment
        			    	// and add the transaction to the back stack
        			    	ft.replace(R.id.fragment_kontener_prawy, newFragment, "tag_widok_tekstu");
        			    	ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        			    	ft.addToBackStack(null);
        			    	ft.commit();
        		    		
            			} else{
	            			Intent i = new Intent(mContext, WidokTextu.class);
		        			i.putExtra("TYP_TEXTU","66");
		        			String tt = ((TextView)v.findViewById(R.id.tv_tytul_rozwazanie_notatka)).getText().toString();
		        			String rt = ((TextView)v.findViewById(R.id.tv_tytul_rozwazanie_grupa)).getText().toString();
		        			i.putExtra("TYTUL_TEXTU", tt);
		        			i.putExtra("DATA_TEXTU",data_publikacji );
		        			i.putExtra("GRUPA", rt);
	
		        			
		        			mContext.startActivity(i);
            			}
            		}catch(Exception e){
        			}
        		}
        	};
        	
        	
        	// Each saved note becomes one inflated row appended to the layout, showing the note
        	// and the group name, both rendered from HTML.
        	for (int i = 0; i < notatki.length; i++) {
        		final View list = LayoutInflater.from(mContext).inflate(R.layout.list_group_rozwazania_item, null);
        		
        		
        		TextView tv;
        		TextView tv1;
        		
        		tv= (TextView)list.findViewById(R.id.tv_tytul_rozwazanie_notatka);
        		tv1 = (TextView)list.findViewById(R.id.tv_tytul_rozwazanie_grupa);
        		tv.setText(Html.fromHtml(notatki[i]));
        		tv1.setText(Html.fromHtml(nazwaGrupy));
        		list.setOnClickListener(ocl);
        		lo.addView(list);
        	}
        	
			for (int i =0; i <notatkiAction.length; i++){
				// indexOf marks only the first match and skips text that is not found: in "abc def
				// abc" a saved "abc" yields start 0 and end 3, and the second copy stays plain.
				int sPosition=wordToSpan.toString().indexOf(notatkiAction[i]);
				if(sPosition >= 0){
					// Offsets are stored under the keys start and end and read back when the spans
					// are applied.
					HashMap<String, Integer> hm = new HashMap<String, Integer>();
					hm.put("start", sPosition);
					hm.put("end", sPosition+notatkiAction[i].length());
					hl.add(hm);
				}
			}
			
        }
        child.setTag(holder);

        // The side button is hidden for the group whose name, with HTML removed, is Psalm,
        // whatever showPlay says.
        if(Html.fromHtml(mGroupCollection.get(pozycja_grupy).Name).toString().equals("Psalm")) holder.ib_biblijni_liturgia_item.setVisibility(View.INVISIBLE);
        
    	Resources res = activity.getResources();
    	// Each range gets its own background span in the same colour; exclusive-exclusive spans do
    	// not grow when text is typed at their edges.
    	for(int i=0; i<hl.size(); i++){
    		HashMap<String, Integer> m = hl.get(i);
    		
    		int tc = res.getColor(R.color.zaznaczenie_tekstu_1);
    		wordToSpan.setSpan(
    				new BackgroundColorSpan(tc),
    				m.get("start"),
    				m.get("end"),
    				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	}
    	
        // Text is set only after all spans are added, so the EditText receives the highlighted
        // copy.
        holder.title.setText(wordToSpan);
        
        return child;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mGroupCollection.get(groupPosition).GroupItemCollection.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupCollection.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mGroupCollection.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int pozGrupaTestu, boolean isExpanded, View group, ViewGroup parent) {
    	
    	// A group with visibility 0 gets a blank layout with no buttons, and its slot in
    	// prev_playPause_b is left as an earlier call stored it.
    	if(mGroupCollection.get(pozGrupaTestu).visibility==0) return LayoutInflater.from(mContext).inflate(R.layout.list_group_rozwazanie_blank, null);
    	
    	
    	
        group = LayoutInflater.from(mContext).inflate(R.layout.list_group_rozwazania, null);
        GroupHolder holder = new GroupHolder();
        holder.img = (ImageView) group.findViewById(R.id.tag_img);
        holder.title = (TextView) group.findViewById(R.id.group_title);
        holder.title.setTypeface(font, Typeface.NORMAL);
        // The header size is the string chosen in the constructor, parsed here to a float.
        holder.title.setTextSize( Float.valueOf(czcionka_size));
        holder.dd = (ImageButton) group.findViewById(R.id.b_dodaj_rozwazania);
        
        
        
        holder.fs = (ImageButton) group.findViewById(R.id.b_pelny_tekst);
        holder.play = (ImageButton) group.findViewById(R.id.b_rozwazanie_play);
        // Recorded before the listeners are set, so the play handler of another group can reach
        // this button.
        prev_playPause_b[pozGrupaTestu]=holder.play;
        if(holder.dd != null){
	        OnClickListener ocl = new OnClickListener(){
	        	@Override
				public void onClick(View v) {
	    			
	    			FragmentMenuList fMenuList = (FragmentMenuList)activity.getSupportFragmentManager().findFragmentById(R.id.fragment_menulist);
	    			// Same two-pane test as the note rows: the note editor replaces the right
	    			// container with a back-stack entry, and otherwise it opens as an activity for
	    			// result with request code 128.
	    			if(activity.findViewById(R.id.fragment_menulist)!=null && fMenuList != null && fMenuList.isInLayout()){
            			// Tablet
        		    	FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        		    	
        		    	Bundle args = new Bundle();

    	    			
        		    	args.putString("DATA_ROZWAZANIA",data_publikacji );
        		    	// The group title is read from a sibling of the tapped button, so the
        		    	// layout must keep each button and group_title under the same parent.
        		    	args.putString("TYP_POZYCJI", ((TextView)( (View)v.getParent() ).findViewById(R.id.group_title)).getText().toString());

		    	    	FragmentUtworzNotatke newFragment = new FragmentUtworzNotatke();
		    	    	newFragment.setArguments(args);
		    	    	// Replace whatever is in the fragment container with this fragment
		    	    	// and add the transaction to the back stack
		    	    	ft.replace(R.id.fragment_kontener_prawy, newFragment, "tag_utworz");
		    	    	ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		    	    	ft.addToBackStack(null);
		    	    	ft.commit();
		    		
            		} else{
            		
	        	    	// This cast requires the adapter's context to be a FragmentActivity.
	        	    	FragmentActivity activity = (FragmentActivity)mContext;
	    				Intent i = new Intent(activity, UtworzNotatke.class);
	    				i.putExtra("DATA_ROZWAZANIA", data_publikacji);
	    				i.putExtra("TYP_POZYCJI", ((TextView)((View)v.getParent()).findViewById(R.id.group_title)).getText().toString() );
	    				activity.startActivityForResult(i, 128);
            		}
	
	    			
	            }
	        };
	        holder.dd.setOnClickListener(ocl);
	        
	        
	        
	        OnClickListener ocl2 = new OnClickListener(){
	        	@Override
				public void onClick(View v) {
	    	
					// Full screen always opens a new activity, with no two-pane branch, marked by
					// the TEXT_FULLSCREEN extra.
					Intent i = new Intent(ExpandableListAdapter.this.mContext, WidokTextu.class);
					i.putExtra("TYP_TEXTU", "235");
					i.putExtra("TYP_POZYCJI", ((TextView)( (View)v.getParent() ).findViewById(R.id.group_title)).getText().toString());
					i.putExtra("DATA_TEXTU", data_publikacji);
					i.putExtra("TEXT_FULLSCREEN", "TAKJEST");
					ExpandableListAdapter.this.mContext.startActivity(i);
	
	    			
	            }
	        };
	        holder.fs.setOnClickListener(ocl2);
	        
	        
	        
	        OnClickListener ocl3 = new OnClickListener(){
	        	@Override
				public void onClick(View v) {
	 	        	// Tag 0 means the button shows play and the tap starts audio; tag 1 means it
	 	        	// shows pause and the tap stops it; the tag is read before any reset below.
	 	        	int stan = (int)v.getTag();
	    			
            		
                    // The group tapped to play before, this one included, is reset to play; this
                    // group then becomes the last one tapped, until a stop clears it below.
                    ImageButton me=(ImageButton)v;
                    if(prev_playPause>-1 && prev_playPause_b[prev_playPause]!=null) {
                        prev_playPause_b[prev_playPause].setImageResource(R.drawable.play);
                        prev_playPause_b[prev_playPause].setTag(Integer.valueOf(0));
                    }
                    prev_playPause=pozGrupaTestu;
                    final String tytulGrupy = ((TextView)((View)v.getParent()).findViewById(R.id.group_title)).getText().toString();
                    // The title is stored in the singleton on both start and stop taps.
                    MySingleton.getInstance().setCoGrac(tytulGrupy);
                    // Example: with group 2 playing, a tap on group 5 resets button 2 to play,
                    // sets prev_playPause to 5, shows pause and asks to start; a second tap on 5
                    // reads tag 1, so prev_playPause returns to -1 and a stop is asked.
                    if(stan==0){
                        me.setImageResource(R.drawable.pause);
                        zacznijOdtwarzanie(true,tytulGrupy);
                        v.setTag(Integer.valueOf(1));
                    }else{
                        prev_playPause=-1;
                        zacznijOdtwarzanie(false,tytulGrupy);
                        v.setTag(Integer.valueOf(0));
                    }

                }
            };
            holder.play.setOnClickListener(ocl3);
            // Every newly built header starts at tag 0; the expanded branch below may raise it to
            // 1.
            holder.play.setTag(Integer.valueOf(0));
        
        
        }        
        group.setTag(holder);
        if(holder.share != null) holder.share.setVisibility(View.INVISIBLE);
        // Collapsed headers show the side arrow and hide all three buttons.
        if (groupStatus[pozGrupaTestu] == 0) {
            holder.img.setImageResource(R.drawable.liturgia_side);
            if(holder.dd != null)
            	holder.dd.setVisibility(View.INVISIBLE);
            if(holder.fs != null)
            	holder.fs.setVisibility(View.INVISIBLE);
            if(holder.play != null)
            	holder.play.setVisibility(View.INVISIBLE);
            
        } else {
        	holder.img.setImageResource(R.drawable.liturgia_down);
        	if(holder.dd != null){
	            holder.dd.setVisibility(View.VISIBLE);
	            // Buttons are made non-focusable because focusable children in a list row keep the
	            // row itself from taking clicks, which would stop the group from expanding and
	            // collapsing.
	            holder.dd.setFocusable(false);
        	}
        	
        	if(holder.fs != null){
	            holder.fs.setVisibility(View.VISIBLE);
	            holder.fs.setFocusable(false);
        	}

        	if(holder.play != null){
        		if(showPlay){
        			holder.play.setVisibility(View.VISIBLE);
        		}else{
        			holder.play.setVisibility(View.INVISIBLE);
        		}
	            holder.play.setFocusable(false);
	            
	            // The play tag was just set to 0 above, so pause shows only when this group was
	            // the last one tapped to play.
	            int stan = (int)holder.play.getTag();
	            
	            // Keeps the pause icon across rebuilds: the header of the group still marked as
	            // playing comes back showing pause, with tag 1.
	            if(prev_playPause == pozGrupaTestu || stan ==1){
	                holder.play.setImageResource(R.drawable.pause);
                    holder.play.setTag(Integer.valueOf(1));
	            }
        	}
        }


        final String nazwa = Html.fromHtml(mGroupCollection.get(pozGrupaTestu).Name).toString();
        
        
        // This overrides the showPlay choice above: the Psalm group, and any header drawn while
        // the singleton reports no connection, shows no play button.
        if(nazwa.equals("Psalm") || !MySingleton.getInstance().isConnected()){
        	if(holder.play != null)
        		holder.play.setVisibility(View.INVISIBLE);
        }
        
        holder.title.setText(nazwa);
        
        return group;
    }


    private void zacznijOdtwarzanie(final Boolean odtworz, final String tytul){
        // The Handler posts to the looper of the calling thread, the UI thread for clicks, so the
        // delegate runs about 10 ms later, after the click handler has set the icon and tag.
        new Handler().postDelayed(new Runnable() {
            public void run() {

			  delegate.requestMP3Data(data_publikacji, tytul, odtworz);

                        }}, 10);
    }


    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return false;
    }

    public void setShowPlay(Boolean pokaz){
    	showPlay=true;
    }
    
    /**
     * Bundles the views of one header so they can be stored as the view's tag.
     */
    class GroupHolder {
        ImageView img;
        TextView title;
        ImageButton dd;
        ImageButton fs;
        ImageButton play;
        ImageButton share;
    }

    class ChildHolder {
        ImageView img;
        EditText  title;
        ImageButton ib_biblijni_liturgia_item;
    }


}
