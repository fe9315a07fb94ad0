/*
 * Lists advice titles read from the app database and appends two fixed entries that open the email
 * form, one to ask a priest and one to request prayer. Tapping a title opens WidokTextu with text
 * type "02" and that title. Tapping either fixed entry opens SendRichEmail with the form type that
 * it checks. The activity sets result code 128 for whoever started it, and onResume refreshes a
 * favourites counter if the layout has one.
 */
package com.elnotia.przewodnikduchowy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnotia.app.MySingleton;
import com.elnotia.entity.NotatkiListAdapter;

public class Poradnik extends FragmentActivity
{
	/**
	 * Holds the titles in list order, followed by the two fixed entries; the click listener looks
	 * entries up here by position.
	 */
	private String[] values;
	private ArrayAdapter adapter;
	private NotatkiListAdapter lAdapter;
	private ListView lv;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.modlitewnik);
       this.wypelnij();
    }
    
  	private void wypelnij() 
	{
	    // Result 128 is the code that Ulubione.onActivityResult treats as a signal to reload its
	    // list.
	    this.setResult(128);
		this.lv = (ListView) findViewById(R.id.lv_modlitewnik);
		String[] tytuly = MySingleton.getInstance().getBaza().pobierzPoradnik();
		// Two slots longer than the titles so they line up with values; the entries are left null.
		String[] ids = new String[tytuly.length + 2]; //dodatkowo daje jeszcze dwa pola na przycisk
		String[] typy = new String[tytuly.length + 2]; //dodatkowo daje jeszcze dwa pola na przycisk
		
        // Example: 3 titles give 5 entries, with indices 3 and 4 holding the two fixed labels.
        this.values = new String[tytuly.length + 2];
        for(int i = 0; i < tytuly.length; i++)
        {
        	this.values[i] = tytuly[i];
        }

        this.values[this.values.length - 2] = "Zapytaj księdza";
        this.values[this.values.length - 1] = "Poproś o modlitwę";
        
	    this.lAdapter = new NotatkiListAdapter(this,  this.values, ids, typy);
	    this.lv.setAdapter(this.lAdapter); 
	    
	    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() 
	    {
	      @Override
	      public void onItemClick(AdapterView<?> parent, final View view,
	          int position, long id) 
	      {
	    	  // The branch is chosen by comparing label text, so a database title equal to one of
	    	  // the fixed labels would also open the email form.
	    	  if(Poradnik.this.values[position].equals("Zapytaj księdza")) 
	    	  {
	    		  Intent newActivity = new Intent(getApplicationContext(), SendRichEmail.class); 
	    		  // SendRichEmail reads this "typ" extra to set its header, its info text and its
	    		  // internal recipient.
	    		  newActivity.putExtra("typ", "SendRichEmailPriest"); //typ formularza
		          startActivity(newActivity);
		          overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	    	  }
	    	  
	    	  else if(Poradnik.this.values[position].equals("Poproś o modlitwę")) 
	    	  {
	    		  Intent newActivity = new Intent(getApplicationContext(), SendRichEmail.class); 
	    		  newActivity.putExtra("typ", "SendRichEmailPray"); //typ formularza
		          startActivity(newActivity);
		          overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	    	  }
	    	  
	    	  else
	    	  {
	    		  Intent newActivity = new Intent(getApplicationContext(), WidokTextu.class); 
		          newActivity.putExtra("TYP_TEXTU", "02");
		          newActivity.putExtra("TYTUL_TEXTU", Poradnik.this.values[position]);
		          startActivity(newActivity);
		          overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	    	  }
	    	  
	      }
	    };
	    
	    this.lv.setOnItemClickListener(listener);
	    
		// Started on each wypelnij call, after the adapter and listener are in place.
		MySingleton.getInstance().sprawdzAktualizacjeBackground();
	 }
	
	@Override
	public void onBackPressed() 
	{
		this.finish();
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	@Override
	protected void onResume() 
	{
	    // findViewById returns null when this layout lacks the counter view, so the check keeps
	    // onResume from failing.
	    TextView tV = (TextView) findViewById(R.id.tv_ulubioneCount);

	    if(tV != null)
	    {
	    	tV.setText(String.valueOf(MySingleton.getInstance().getUlubioneCount()));
	    }
	    
	    super.onResume();
	}
}
