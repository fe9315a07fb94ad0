/*
 * Feeds a ListView with title, subtitle and id rows taken from parallel arrays indexed by
 * position. An optional enables array greys out and disables single rows; without it, every row
 * keeps BaseAdapter's default of enabled. Titles are rendered as HTML, while the subtitle and id
 * are plain text.
 */
package com.elnotia.entity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnotia.app.MySingleton;
import com.elnotia.przewodnikduchowy.R;

public class NotatkiListAdapter extends BaseAdapter {

	public String[] data;
	public String[] subdata;
	public String[] ids;
	public String[] orgIds;
	/**
	 * One flag per row; when null, no row is disabled or greyed.
	 */
	public boolean[] enables;
	
	public static LayoutInflater inflater= null;
	public Activity activity;
	
	Typeface font;

	/**
	 * The sub and ids arrays must cover every position where data holds a non-null entry, because
	 * getView reads all three at the same index.
	 */
	public NotatkiListAdapter(Activity a, String[] d, String[] sub, String[] ids) {
		activity = a;
		data = d;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		subdata = sub;
		this.ids = ids;
		orgIds = null;
		
		font = Typeface.createFromAsset(activity.getAssets(), (MySingleton.getInstance().getFontType()));
	}
	
	public NotatkiListAdapter(Activity a, String[] d, String[] sub, String[] ids, String[] orgIds) {
		activity = a;
		data = d;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		subdata = sub;
		this.ids = ids;
		this.orgIds = orgIds;
		
		font = Typeface.createFromAsset(activity.getAssets(), (MySingleton.getInstance().getFontType()));
	}
	
	/**
	 * Used when some rows must not react to taps, for example entries without a usable link.
	 */
	public NotatkiListAdapter(Activity a, String[] d, String[] sub, String[] ids, boolean[] enables) {
		this.activity = a;
		this.enables = enables;
		this.data = d;
		inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.subdata = sub;
		this.ids = ids;
		this.orgIds = null;
		
		font = Typeface.createFromAsset(this.activity.getAssets(), (MySingleton.getInstance().getFontType()));
	}
	
	/**
	 * ListView does not deliver item clicks for a row reported disabled here.
	 */
	@Override
	public boolean isEnabled(int position) {
		if (enables != null)
			return enables[position];
		else
			return super.isEnabled(position);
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
 
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if(convertView == null)
			vi = inflater.inflate(R.layout.notatki_list, null);
		TextView title = (TextView)vi.findViewById(R.id.tV_title);
		title.setTypeface(font);
		
		TextView body = (TextView)vi.findViewById(R.id.tV_subtitle);
		TextView sID = (TextView)vi.findViewById(R.id.tV_sID);
		// The colour is reset on every call because a recycled row may still carry the grey of a
		// disabled row.
		title.setTextColor(activity.getResources().getColor(R.color.red_text));
		if(enables != null && !enables[position])
			title.setTextColor(activity.getResources().getColor(R.color.sub_text));
		// Positions past the end of data leave the row's existing contents untouched.
		if(position < data.length){
			if(data[position]!=null){
				title.setText(Html.fromHtml(data[position]));
				body.setText(subdata[position]);
				sID.setText(ids[position]);
			} else {
				// A recycled row may still hold another entry's text.
				title.setText("");
				body.setText("");
				sID.setText("");
			}
		}
		return vi;
	}
}
