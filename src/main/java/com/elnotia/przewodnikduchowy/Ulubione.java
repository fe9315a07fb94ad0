/*
 * Shows the saved favourites from the app database, highest nr first, and opens WidokTextu for a
 * tapped entry. wypelnij reads rows carrying nr, tytul, id and typ, and orders them by nr,
 * descending, into three parallel arrays. It hands the titles and ids to the list adapter. An
 * empty or null result hides the list and shows an info text instead. When an opened text returns
 * result code 128, wypelnij runs again to rebuild the list.
 */
package com.elnotia.przewodnikduchowy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnotia.app.MySingleton;
import com.elnotia.entity.NotatkiListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Ulubione extends FragmentActivity
{
	/**
	 * tytul, ids and typ are parallel arrays indexed by list position, filled in the same loop so
	 * that one position picks the same row in all three.
	 */
	private String[] tytul;
	private String[] ids;
	private String[] typ;

	private NotatkiListAdapter lAdapter;
	private ListView lv;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.ulubione);
       this.wypelnij();
    }
    
  	private void wypelnij() 
	{
  		try
  		{
  		    // Sets the same 128 code that this class checks in onActivityResult.
  		    this.setResult(128);
  		    
  		    this.lv = (ListView) findViewById(R.id.lv_modlitewnik);
  			
  			ArrayList<HashMap<String,String>> listItems = MySingleton.getInstance().getBaza().pobierzUlubione();
  	        
  			if(listItems != null && listItems.size() > 0)
  			{
  		        int size = listItems.size();
  		        // mapa links each row's nr value to its index in listItems; a repeated nr keeps
  		        // only the later index.
  		        Map<Integer, Integer> mapa = new HashMap<Integer, Integer>();
  		        Map<Integer, Integer> sorted = new TreeMap<Integer, Integer>();
  		        Integer i = 0;
  		        Integer j = 0;
  	     
  		        this.tytul = new String[size];
  		        this.ids = new String[size];
  		        this.typ = new String[size];
  		        // time is passed to the adapter just as it is allocated here, with null in every
  		        // slot.
  		        String[] time = new String[size];
  		        
  		        for (i = 0; i < size; i++)
  		        {
  		        	// Integer.valueOf needs nr to be numeric text; otherwise it throws, and the
  		        	// empty catch at the end leaves the list unset.
  		        	mapa.put(Integer.valueOf(listItems.get(i).get("nr")), i);
  		        }
  		 
  		        // A TreeMap orders the keys as numbers, so "9" sorts before "10".
  		        sorted.putAll(mapa);
  		 
  		        Set<Integer> set = sorted.keySet();
  		 
  		        ArrayList<Integer> al = new ArrayList<Integer>(set);

  		        j = 0;
  		 
  		        // Walks the keys from largest to smallest, so the highest nr is shown first: nr
  		        // values 3, 10 and 7 in rows 0, 1 and 2 give the display order row 1, row 2, row
  		        // 0.
  		        for (i = (al.size() - 1); i >= 0; i--) 
  		        {
  		            // sorted maps nr back to the row index, so this fetches the original row for
  		            // each key.
  		            HashMap<String,String> wpis = listItems.get(sorted.get(al.get(i)));
  		            
  		            this.tytul[j] = wpis.get("tytul");
  		            this.ids[j] = wpis.get("id");
  		            this.typ[j] = wpis.get("typ");
  		            j++;
  		        }
  		        
  		     // The adapter receives the titles, the time array and the ids; the types stay in
  		     // this.typ for the click handler.
  		     this.lAdapter = new NotatkiListAdapter(this,  this.tytul, time, this.ids);
  		     this.lv.setAdapter(this.lAdapter); 
  		    
  		    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() 
  		    {
  		      @Override
  		      public void onItemClick(AdapterView<?> parent, final View view,
  		          int position, long id) 
  		      {
  		          Intent newActivity = new Intent(getApplicationContext(), WidokTextu.class); 
  		          newActivity.putExtra("TYTUL_TEXTU", Ulubione.this.tytul[position]);
  		          newActivity.putExtra("ID_TEXTU", Ulubione.this.ids[position]);
  		          newActivity.putExtra("ULUBIONE", "Ulubione");
  		          // TYP_POZYCJI keeps the raw typ, while TYP_TEXTU below is "236" for the five
  		          // liturgy part names and the raw typ for every other value.
  		          newActivity.putExtra("TYP_POZYCJI", Ulubione.this.typ[position]);
  		          
  		          //dla teksotw dodatkowych nie ma typu tekstu, wiec tu jest przypisywany do liturgii
  		          if(Ulubione.this.typ[position].equals("Pierwsze czytanie") || Ulubione.this.typ[position].equals("Psalm") || Ulubione.this.typ[position].equals("Drugie czytanie") || Ulubione.this.typ[position].equals("Ewangelia") || Ulubione.this.typ[position].equals("Rozważanie"))
  		          {
  		        	  newActivity.putExtra("TYP_TEXTU", "236"); 
  		          }
  		          
  		          else
  		          {
  		        	  newActivity.putExtra("TYP_TEXTU", Ulubione.this.typ[position]); 
  		          }
  		          
  		          // Request code 989 is sent, but onActivityResult reacts to the result code
  		          // alone.
  		          startActivityForResult(newActivity, 989);
  		      }
  		    };
  		    
  		    this.lv.setOnItemClickListener(listener);
  	        
  			}
  			
  			else
  			{
  				// With no favourites, the list is hidden and the info text is shown in its place.
  				this.lv.setVisibility(View.GONE);
  				TextView info = (TextView) findViewById(R.id.tv_ulubione_info);
  				info.setVisibility(View.VISIBLE);
  			}
  		}
  		
  		catch(Exception ex)
  		{
  			
  		}
  		
	 }
	
	@Override
	public void onBackPressed() 
	{
		this.finish();
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	 @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) 
     {
		 // Only result 128 triggers a rebuild, whatever the request code; wypelnij then sets a new
		 // adapter and listener from fresh database rows.
		 if(resultCode == 128)
		 {
			 this.wypelnij();
		 }
		 
         super.onActivityResult(requestCode, resultCode, data);
      }
	
}
