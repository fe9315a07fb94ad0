/*
 * Feeds a menu ListView with one row per label, pairing each label with the image at the same
 * index. The row text is styled from the singleton's font type and size settings.
 */
package com.elnotia.entity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnotia.app.MySingleton;
import com.elnotia.przewodnikduchowy.R;

public class MenuListAdapter extends BaseAdapter {

	private String[] data;
	private static LayoutInflater inflater= null;
	private Activity activity;
	Typeface font;
	/**
	 * Read by position alongside data, so it needs at least as many entries as data.
	 */
	private int[] images;
	
	public MenuListAdapter(Activity a, String[]	d, int[] imgs) {
		activity = a;
		data = d;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		images = imgs;
		
		font = Typeface.createFromAsset(activity.getAssets(), (MySingleton.getInstance().getFontType()));
	}
 
 
	public int getCount() {
		return data.length;
	}
 
	public Object getItem(int position) {
		return position;
	}
 
	public long getItemId(int position) {
		return position;
	}
 
	/**
	 * Reuses a recycled row when one is given. The stored font size maps to a larger menu size:
	 * null or "16" gives 22, "20" gives 26, and any other value gives 30.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if(convertView == null)
			vi = inflater.inflate(R.layout.main_menu, null);
		TextView title = (TextView)vi.findViewById(R.id.tV_menuItem);
		title.setTypeface(font, Typeface.BOLD);
		String sf = MySingleton.getInstance().getFontSize();
		if(sf == null ){
			sf = "22";
		} else if(sf.equals("16")){
			sf = "22";
		} else if(sf.equals("20")){
			sf = "26";
		} else {
			sf = "30";
		}
		title.setTextSize(Float.valueOf(sf));
		ImageView image = (ImageView) vi.findViewById(R.id.iV_menuItem);
		title.setText(data[position]);
		image.setImageResource(images[position]);
		return vi;
	}
}
