/*
 * A screen that lists prayer titles of the type given by the TYP_TEXTU extra. onCreate picks one
 * of two layouts, then wypelnij() loads rows from the database, keeps the titles and ids of rows
 * with a non-blank title in two parallel arrays, and binds them to the list. Tapping an item opens
 * WidokTextu. For the "Modlitwy osobiste" type, a long press also offers edit and delete. Edits
 * and deletes lead back through onActivityResult or an activity restart, so the list is rebuilt.
 * Playback controls are shown from MySingleton state after filling and again on every resume.
 */
package com.elnotia.przewodnikduchowy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnotia.app.MySingleton;
import com.elnotia.entity.NotatkiListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class Modlitewnik extends FragmentActivity {
   private ImageButton b_addPersonalPray;
   private ListView lv = null;
   /**
    * tytul and ids are parallel, so tytul[k] and ids[k] belong to the same row. The click handlers
    * index both arrays with the list position.
    */
   private String[] tytul;
   private String[] ids;
   private Typeface font;
   private NotatkiListAdapter lAdapter;
   /**
    * Stays null when the intent has no extras, and is then passed as-is to pobierzModlitwyHash.
    */
   private String typ = null;
   
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            typ = extras.getString("TYP_TEXTU");
        }

   // Only the exact string "Modlitwy osobiste" selects the personal layout. A null or any other
   // value falls back to the general layout.
   if (typ != null && typ.equals("Modlitwy osobiste")){
      this.setContentView(R.layout.modlitewnik_personal);
   } else {
      
      this.setContentView(R.layout.modlitewnik);
   }

       font = Typeface.createFromAsset(getAssets(), MySingleton.getInstance().getFontType());
        // Get the activity title font and set the font typeface
        TextView tvTytul = (TextView) findViewById(R.id.tv_tytul);
        // The title view is optional, so its absence from a layout is tolerated.
        if (tvTytul!=null) tvTytul.setTypeface(font);
        
        wypelnij();
        
	
    }
    
    /**
     * Every step below runs inside one try block, so the first exception skips the remaining
     * steps, including the update check and the play-state refresh, without any message. The
     * method can run more than once, from onCreate and after result code 333, and each run
     * re-registers all listeners.
     */
    private void wypelnij() {
	
	try{
		lv = (ListView) findViewById(R.id.lv_modlitewnik);
		
		// add new personal prayer
                b_addPersonalPray = (ImageButton) findViewById(R.id.b_addPersonalPray);
                // The add button is only wired when the current layout contains it. Request code
                // 128 is used here and for edits.
                if (b_addPersonalPray!=null){
                  b_addPersonalPray.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    Intent intent = new Intent(getApplicationContext(), AddPersonalPray.class);
                startActivityForResult(intent,128);
			}
		});
                }
		      
		
	//wypelnij liste
      ArrayList<HashMap<String, String>> tresc = MySingleton.getInstance().getBaza().pobierzModlitwyHash(typ);
      String jstring = MySingleton.getInstance().getBaza().pobierzUstawieniaModlitewnikTytuly();
      String jstringids = MySingleton.getInstance().getBaza().pobierzUstawieniaModlitewnikIds();
      // The settings strings are parsed only when the titles string is non-empty. Malformed JSON
      // throws into the outer catch, and the list is then not filled on this run.
      if (!jstring.equals("")){
      JSONArray jArrayIds = new JSONArray(jstringids);
      JSONObject jObject = new JSONObject(jstring);
      }
	
      // With a null or empty result no adapter is set, so the ListView keeps whatever adapter it
      // already had.
      if (tresc!=null && tresc.size() > 0) {
	 int i = 0;
	 // poka rozmiar tablicy stringow
	 int sz = tresc.size();
	 //inicjalizacja wektorow pustych
	 Vector<Object> tytulList = new Vector<Object>();
	 Vector<Object> idsList = new Vector<Object>();
	 
	 for (i=0; i < sz; i++){
	    HashMap<String, String> map = tresc.get(i);
	    // Rows whose title is blank after trimming are dropped from both lists together. For
	    // example, titles "A", " ", "B" with ids 1, 2, 3 give tytul = [A, B] and ids = [1, 3].
	    if (!map.get("tytul").trim().equals("")){
	      tytulList.add(map.get("tytul"));
	      idsList.add(map.get("id"));
	    }
	 }
	 tytul = new String[tytulList.size()];
	 ids = new String[tytulList.size()];
	 tytulList.toArray(tytul);
	 idsList.toArray(ids);
	  // The author array has the same length as the titles but holds only nulls.
	  String[] autor = new String[tytulList.size()];
	 lAdapter = new NotatkiListAdapter(Modlitewnik.this, tytul, autor, ids);
	 lv.setAdapter(lAdapter);
	 
	 lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    
	    // The position is used directly as an index into the arrays built above, and TYP_TEXTU "0"
	    // is sent along with the title and id.
	    public void onItemClick(AdapterView<?> a, View v, int i, long id) {
		Intent intent = new Intent(getApplicationContext(), WidokTextu.class);
		intent.putExtra("TYP_TEXTU", "0");
		intent.putExtra("TYTUL_TEXTU", tytul[i]);
		intent.putExtra("ID_TEXTU", ids[i]);
		
		startActivity(intent);
	       overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		
		
	    }
	    
	 });
	 
	 // Long-press options are registered only for the personal type. Other lists respond only to
	 // taps.
	 if (typ != null && typ.equals("Modlitwy osobiste")){
	  lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        	
        	@Override
        	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
        		long id) { 
        	    new AlertDialog.Builder(Modlitewnik.this)
        	    .setTitle("Dostępne opcje")
        	    .setIcon(android.R.drawable.ic_dialog_info)
        	    .setPositiveButton("Edytuj", new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
        		  Intent intent = new Intent(getApplicationContext(), AddPersonalPray.class);
        		  
        		  intent.putExtra("PrayId", ids[position]);
        		  intent.putExtra("PrayTitle", tytul[position]);
        		  startActivityForResult(intent,128);
        		}
        	    })
        	    .setNegativeButton("Usuń", new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
        		  new AlertDialog.Builder(Modlitewnik.this)
        		  .setTitle("Usuwanie modlitwy")
        		  .setMessage("Czy napewno chcesz usunąć modlitwę?")
        		  .setIcon(android.R.drawable.ic_dialog_alert)
        		  .setPositiveButton(R.string.tak, new DialogInterface.OnClickListener() {
        		      public void onClick(DialogInterface confirmDialog, int confirmWhich) {
        			//usun
        			String prayId = ids[position];
        		
        			// After the row is deleted, the activity restarts itself from its own intent
        			// so the list is rebuilt with the deletion.
        			MySingleton.getInstance().getBaza().usunModlitwe(prayId);
        			
        			Intent inte = getIntent();
        			finish();
        			startActivity(inte);
        			
        		      }
        		  })
        		  .setNegativeButton(R.string.nie, null).show();
        		
                    	  
                    	   
                    	 
        		  }
        	    }).show();
        	
        		// Returning true consumes the long press, so the ordinary item click does not also
        		// fire.
        		return true; 
        	}
            });
        	
	 }
	 
      }
      
      
      
         // These two calls run whether or not the list had any rows.
         MySingleton.getInstance().sprawdzAktualizacjeBackground();
        sprawdzStanPlay();
	} catch (Exception e){
	   
	}
	
    }
    
     private void sprawdzStanPlay(){
         try{
         // The root view is stored on the singleton before the play controls are checked.
         MySingleton.getInstance().curr_inflated_view = this.findViewById(android.R.id.content).getRootView();
         RelativeLayout minMenu = (RelativeLayout) findViewById(R.id.playPause_component);
         if (minMenu!=null){
            // The controls are only switched to the visible "Stop" state while playing. Nothing
            // here hides them again.
            if (MySingleton.getInstance().getIsPlaying()){
               minMenu.setVisibility(View.VISIBLE);
               ImageButton play = (ImageButton) findViewById(R.id.play_view);
                play.setImageResource(R.drawable.pause);
               TextView tv_play = (TextView) findViewById(R.id.tv_playinfo);
               tv_play.setText("Stop");
            }
         }
         } catch (Exception e){
            
         }
      }
    
    @Override
    public void onBackPressed() {
    	this.finish();
        // Finishing with the reverse slide mirrors the in_from_right/out_to_left transition used
        // when screens open.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    
      
    
    /**
     * Only the result code is checked, whatever request started the child. Code 333 refills the
     * list in place, and code 765 restarts the activity from its own intent.
     */
    protected void onActivityResult (int requestCode, int resultCode, Intent data){
	
	if (resultCode == 333 ){
	    wypelnij();
	}
	if (resultCode == 765){
	    Intent intent = getIntent();
	    finish();
	    startActivity(intent);
	    }
	
	super.onActivityResult(requestCode, resultCode, data);
	
    }
    
    @Override
     protected void onResume() {
       // The favourites count and play controls are refreshed before super.onResume(), using the
       // same checks as sprawdzStanPlay, but without storing the root view.
       TextView tv = (TextView) findViewById(R.id.tv_ulubioneCount);
	 if (tv!=null) tv.setText(String.valueOf(MySingleton.getInstance().getUlubioneCount()));
	 try{
	    RelativeLayout minMenu = (RelativeLayout) findViewById(R.id.playPause_component);
         if (minMenu!=null){
            if (MySingleton.getInstance().getIsPlaying()){
               minMenu.setVisibility(View.VISIBLE);
               ImageButton play = (ImageButton) findViewById(R.id.play_view);
                play.setImageResource(R.drawable.pause);
               TextView tv_play = (TextView) findViewById(R.id.tv_playinfo);
               tv_play.setText("Stop");
            }
         }
	 } catch (Exception e) {
	   
	}
	 super.onResume();
   }
    
}
