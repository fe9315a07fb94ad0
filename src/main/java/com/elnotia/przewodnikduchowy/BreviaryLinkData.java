/*
 * Holds the breviary list as three parallel arrays of names, links and clickable flags, all of the
 * same length. It is built either from a JSON reply or as a single error row.
 */
package com.elnotia.przewodnikduchowy;

import org.json.JSONException;
import org.json.JSONObject;

public class BreviaryLinkData {
	
	String[] names;
	String[] links;
	boolean[] clickables;
	
	/**
	 * Reads each entry of "results", and "clickable" counts as true only for the string "1". A
	 * missing key throws JSONException, and the caller turns that into the error row.
	 */
	public BreviaryLinkData(JSONObject json) throws JSONException {
		int length = json.getJSONArray("results").length();
		names = new String[length];
		links = new String[length];
		clickables = new boolean[length];
		JSONObject element = null;
		for (int i=0; i<length; i++) {
			element = json.getJSONArray("results").getJSONObject(i);
			names[i] = element.getString("nazwa");
			links[i] = element.getString("link");
			clickables[i] = element.getString("clickable").equals("1");
		}
	}
	
	/**
	 * The single error row is not clickable and carries an empty link.
	 */
	public BreviaryLinkData() {
		names = new String[1];
		links = new String[1];
		clickables = new boolean[1];
		names[0] = "Wystąpił błąd...";
		links[0] = "";
		clickables[0] = false;
	}
	
	public String[] getNames() {
		return names;
	}
	
	public boolean[] getClickables() {
		return clickables;
	}
	
	/**
	 * The position must lie within the list, as with the other arrays.
	 */
	public String getUrl(int position) {
		return links[position];
	}
}
