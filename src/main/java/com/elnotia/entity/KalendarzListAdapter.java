/*
 * Fills a grid with the days of one month. The count given to the constructor sets how many cells
 * there are, and cells before the offset stay blank. Each later cell shows a two-digit day number,
 * coloured by whether that day is marked active and by whether it is every seventh cell.
 */
package com.elnotia.entity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnotia.app.MySingleton;
import com.elnotia.przewodnikduchowy.R;

public class KalendarzListAdapter  extends BaseAdapter {
    private Activity activity;
    /**
     * Static, so all instances share the inflater set by the latest constructor.
     */
    private static LayoutInflater inflater = null;
    private int data;
    private int[] aktywne;
    private String[] numbers;
    private int[] images;
    /**
     * Taken from the constructor's ileSiePo; the first day falls at cell przesuniecie - 2.
     */
    private int przesuniecie;
    Typeface font;
    
    
    public KalendarzListAdapter(Activity a, int d, int[] aktywne, int ileSiePo) {
        String[] numbers={"01","02","03","04","05","06","07","08","09","10","11","12","13","14","15","16","17","18","19","20","21","22","23","24","25","26","27","28","29","30","31"};
        this.numbers = numbers;
        activity = a;
        data = d;
        this.aktywne = aktywne;
        this.przesuniecie = ileSiePo;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        font = Typeface.createFromAsset(activity.getAssets(), MySingleton.getInstance().getFontType());
    }
    
    /**
     * The cell count, blanks included, is the d passed in.
     */
    @Override
    public int getCount() {
        return data;
    }
    
    @Override
    public Object getItem(int position) {
        return position;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // Recycled cells are reused, and only new ones are inflated from grid_item.
        if(convertView==null)
            vi = inflater.inflate(R.layout.grid_item, null);
             
        TextView text = (TextView) vi.findViewById(R.id.textView);
        
        // jesli to nie jest jeszcze poprzedni miesiąc
        if(position>=przesuniecie - 2){ 
	        int ile_przesunac=przesuniecie;
	        Boolean zniedzielą=false;
	        // Every seventh cell, at positions 6, 13, 20 and so on, takes the first colour of
	        // whichever pair applies.
	        if((position+1) % 7 <= 0) zniedzielą=true;
	        if(przesuniecie==8 && position ==  0) zniedzielą=true;
	        
	        
	        // Example: with przesuniecie 4, cells 0 and 1 stay blank, cell 2 shows 01 and reads
	        // aktywne[0], and cell 8 shows 07.
	        text.setText(numbers[position - ile_przesunac + 2]);
	        try{
		        // A value of 1 in aktywne picks the first pair of colours and any other value the
		        // second; an index past the end of aktywne throws, and the catch falls back to a
		        // single colour.
		        if(aktywne[position - ile_przesunac + 2]==1){
		        	if(zniedzielą) text.setTextColor(0xFFFA4616);
		        	else text.setTextColor(0xFF4A4A4A);
		        }else{
		        	if(zniedzielą) text.setTextColor(0xFFF6967D);
	    	        else text.setTextColor(0xFFBCB298);
		        }
	        }catch (Exception e){
	        	text.setTextColor(0xFF4A4A4A);
	        }
	        text.setTypeface(font, Typeface.ITALIC);
	        text.setGravity(Gravity.CENTER);
        } else {
        	// A recycled cell may still hold another cell's day.
        	text.setText("");
        }
        return vi;
    }

}
