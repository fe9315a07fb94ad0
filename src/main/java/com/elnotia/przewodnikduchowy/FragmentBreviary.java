/*
 * Lists the offices from a JSON feed and opens the chosen one in the system browser. A background
 * thread downloads the feed and wraps it in BreviaryLinkData. An empty BreviaryLinkData is used
 * when the body does not parse or anything throws. The thread then posts a runnable on the
 * main-thread Handler, which builds a NotatkiListAdapter from the names and attaches a click
 * listener that opens each item's URL. createThreadsFields must run before createUiFields, which
 * starts the thread that posts to the handler.
 */
package com.elnotia.przewodnikduchowy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnotia.app.MySingleton;
import com.elnotia.entity.NotatkiListAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentBreviary extends Fragment {
	private ListView listView;
	private NotatkiListAdapter lAdapter;
	private Handler handler;
	/**
	 * Set only by the background thread before it posts, and read on the main thread by the
	 * runnable and the click listener.
	 */
	private BreviaryLinkData breviaryLinkData;
	private Runnable updateResultsRunnable;
	private View view;
	
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The handler must exist before the thread that posts to it starts.
		createThreadsFields();
		createUiFields();
		
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        view= inflater.inflate(R.layout.modlitewnik_fragment, container, false);
        return view;
	}
	
	private void createUiFields()
	{
		listView = (ListView)view.findViewById(R.id.lv_modlitewnik);
		
		// The feed is read off the main thread, and the list is filled only when
		// updateResultsRunnable is posted.
		new Thread(new Runnable(){
	        @Override
	        public void run() {

				getOffices();
	        }
	    }).start();
		
		MySingleton.getInstance().sprawdzAktualizacjeBackground();
	}
	private void createThreadsFields(){
    	handler = new Handler();
	    updateResultsRunnable = new Runnable() {

	        @Override
	        public void run() {
	        	// Item names drive the list length; the sub and ids arrays match that length but
	        	// hold only null elements.
	        	String[] data=breviaryLinkData.getNames();
	        	String [] sub=new String[data.length];
	        	String [] ids=new String[data.length];
	        	// The clickables from the same data go to the adapter with the names, so their
	        	// indexes line up.
	        	lAdapter=new NotatkiListAdapter(getActivity(),data, sub, ids, breviaryLinkData.getClickables());
	    		listView.setAdapter(lAdapter);
	    		AdapterView.OnItemClickListener itemListener=new AdapterView.OnItemClickListener()
	    		{
					@Override
					public void onItemClick(AdapterView<?> arg0, View v,int position, long arg3) 
					{
							    Intent browserintent = new Intent(Intent.ACTION_VIEW);
							    // The list position is used as the index into the link data,
							    // matching the order of the names shown.
							    browserintent.setData(Uri.parse(breviaryLinkData.getUrl(position)));
							    startActivity(browserintent);
					}
	    		};
	    		listView.setOnItemClickListener(itemListener);


	        }
	    };
    }
 
    private void  getOffices(){

        HttpURLConnection urlConnection = null;
        
    	String path ="http://api.breviary-feed.example/brewiarz/?link=kk";

    	URL url;
		try {
			url = new URL(path);
	        urlConnection = (HttpURLConnection) url.openConnection();
	        urlConnection.setRequestMethod("GET");
	        urlConnection.connect();

	        InputStream inStream = urlConnection.getInputStream();

	        JSONObject objs = getJSON(inStream);

	        inStream.close();

	        // A body that does not parse gives an empty data object, so the runnable never sees a
	        // null breviaryLinkData.
	        if(objs!=null){
		        breviaryLinkData=new BreviaryLinkData(objs);
	        }else{
		        breviaryLinkData=new BreviaryLinkData();
	        }
		} catch (Exception e) {
			e.printStackTrace();
			// Network or parse errors also fall back to empty data, so the list simply shows
			// nothing.
			breviaryLinkData=new BreviaryLinkData();
		}
        
        
        // Posted on every path, so the adapter is always set, even when the list is empty.
        handler.post(updateResultsRunnable);
    }
    
    // reads the response and strips a JSONP-style "(...);" wrapper before parsing
    private JSONObject getJSON(InputStream website) throws IOException{
    	    BufferedReader rd = new BufferedReader(new InputStreamReader(website));
    	    StringBuilder sb = new StringBuilder();
    	    String line;
    	    while ((line = rd.readLine()) != null) {
    	      sb.append(line);
    	    }
    	    
    	    String jsonTxt = sb.toString();
    	    // Removes a JSONP-style wrapper: "(" + body + ");" leaves only the body; the suffix is
    	    // checked first, then the prefix.
    	    if (jsonTxt.endsWith(");")) {
    	        jsonTxt = jsonTxt.substring(0, jsonTxt.length() - 2);
    	    }
    	    if (jsonTxt.startsWith("(")) {
    	    	jsonTxt = jsonTxt.substring(1);
    	    }
		    try {
		    	// A parse failure is swallowed and null is returned, which getOffices treats as
		    	// empty data.
		    	return new JSONObject(jsonTxt);
		    } catch (JSONException e) {
		    }
		    return null;     
    }
}
