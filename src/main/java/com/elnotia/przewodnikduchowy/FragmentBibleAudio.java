/*
 * Shows a WebView that loads a web page for listening to the Bible. A background thread asks a
 * JSON feed for the page address and takes the "link" of the first entry in "results". If the
 * request or parsing fails, a built-in default address is kept. The thread then posts a runnable
 * through a Handler made on the main thread, and that runnable loads the address into the WebView.
 * createThreadsFields must run before createUiFields, because the thread posts to the handler.
 */
package com.elnotia.przewodnikduchowy;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elnotia.app.MySingleton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentBibleAudio extends Fragment {
	private WebView webView;
	private Handler handler;
	/**
	 * Written by the background thread and read by the runnable on the main thread once it is
	 * posted.
	 */
	private String bibleAudioUrl;
	private Runnable updateResultsRunnable;
	private View view;
	
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// The handler must exist before the thread that posts to it starts.

		createThreadsFields();

		// Starts the network thread, which posts updateResultsRunnable, so the handler must exist
		// before this call.
		createUiFields();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        view= inflater.inflate(R.layout.bible_audio_fragment, container, false);
        return view;
	}

	public void createUiFields()
	{
		this.webView = (WebView)view.findViewById(R.id.WebViewBibleAudio);
		webView.setBackgroundColor(getResources().getColor(R.color.yell_back));
		// JavaScript is enabled so the loaded page can run its scripts.
		webView.getSettings().setJavaScriptEnabled(true);
		
		// The network request runs off the main thread, and the result comes back only through
		// handler.post.
		new Thread(new Runnable(){
	        @Override
	        public void run() {

				goToBibleAudioUrl();
	        }
	    }).start();
		
		MySingleton.getInstance().sprawdzAktualizacjeBackground();
	}


    /**
     * The Handler is created on the calling thread, here the main thread, so the runnable runs
     * where the WebView may be touched.
     */
    public void createThreadsFields(){
    	handler = new Handler();
	    updateResultsRunnable = new Runnable() {
	        @Override
	        public void run() {
	            webView.loadUrl(bibleAudioUrl);
	           
	        }
	    };
    }
    
    public void  goToBibleAudioUrl(){

        HttpURLConnection urlConnection = null;

        // Default page, kept whenever the feed cannot be read or parsed.
        bibleAudioUrl= "http://www.biblijni.pl/BibliaSlowoBoze/";
        
    	String path ="http://api.breviary-feed.example/brewiarz/biblijni.php?link=kk";

    	URL url;
		try {
			url = new URL(path);
	        urlConnection = (HttpURLConnection) url.openConnection();
	        urlConnection.setRequestMethod("GET");
	        urlConnection.connect();

	        InputStream inStream = urlConnection.getInputStream();

	        JSONObject objs = getJSON(inStream);

	        inStream.close();

	        // getJSON returns null for a body that is not a JSON object, and then the default
	        // address stays.
	        if(objs!=null){
		        JSONArray array= objs.getJSONArray("results");
	
		        // Only the first result is used; an empty array throws, the error is caught below,
		        // and the default stays.
		        JSONObject pierwszyWynik=array.getJSONObject(0);
	
		        bibleAudioUrl = pierwszyWynik.getString("link");
	
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}


        // Posted after both success and failure, so the WebView always loads some address.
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
    	    // The closing ");" is removed before the opening "(", so "({\"a\":1});" becomes
    	    // "{\"a\":1}"; readLine also drops line breaks between the parts.
    	    if (jsonTxt.endsWith(");")) {
    	        jsonTxt = jsonTxt.substring(0, jsonTxt.length() - 2);
    	    }
    	    if (jsonTxt.startsWith("(")) {
    	    	jsonTxt = jsonTxt.substring(1);
    	    }
		    try {
		    	// A body that will not parse yields null instead of an exception.
		    	return new JSONObject(jsonTxt);
		    } catch (JSONException e) {
		    }
		    return null;
    }
}
