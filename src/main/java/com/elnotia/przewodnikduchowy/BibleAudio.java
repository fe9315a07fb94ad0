/*
 * Shows a Bible audio page in a WebView with JavaScript enabled. A background thread asks a
 * content service for the page address and keeps a built-in address if the request or parsing
 * fails. It then posts to a Handler created on the main thread, which loads that address into the
 * WebView.
 */
package com.elnotia.przewodnikduchowy;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.elnotia.app.MySingleton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class BibleAudio extends FragmentActivity {
	private WebView webView;
	/**
	 * Written by the background thread before the post and read by the posted runnable on the main
	 * thread.
	 */
	private String bibleAudioUrl;
	
	private Handler handler;
	private Runnable updateResultsRunnable;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bible_audio);
		// The handler must exist before the thread that posts to it starts.
		createThreadsFields();
		createUiFields();
	}
	
	/**
	 * tworzy elementy UI potrzebne na wstepie i po załadowaniu parametrów
	 */
	private void createUiFields() {
		setResult(128);
		webView = (WebView) findViewById(R.id.WebViewBibleAudio);
        webView.setBackgroundColor(getResources().getColor(R.color.yell_back));
        webView.getSettings().setJavaScriptEnabled(true);
        
        // The network request runs off the main thread, where Android does not allow network
        // access.
        new Thread(new Runnable() {
			public void run() {
				goToBibleAudioUrl();
			}
		}).start();
        
        MySingleton.getInstance().sprawdzAktualizacjeBackground();
	}
	
	/**
	 * Tworzenie wątków wykorzystywanych w kodzie klasy
	 */
	private void createThreadsFields() {
		handler = new Handler();
		updateResultsRunnable = new Runnable() {
			public void run() {
				webView.loadUrl(bibleAudioUrl);
			}
		};
	}

	/**
	 * Wyswietlenie strony ze spisem biblii
	 */
	private void goToBibleAudioUrl(){

		// Kept whenever the request fails or the reply does not parse as JSON.
		bibleAudioUrl = "http://www.biblijni.pl/BibliaSlowoBoze/";
		try {
			URL url = new URL("http://content.example/brewiarz/biblijni.php?link=kk");
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();
			InputStream content = urlConnection.getInputStream();
			JSONObject json = getJSON(content);
			content.close();
			if (json != null) {
				// Takes the "link" of the first entry in "results". A missing key or an empty
				// array throws, which leaves the default in place.
				bibleAudioUrl = json.getJSONArray("results").getJSONObject(0).getString("link");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Posted in every case, including after a failure, so the WebView always loads some
		// address.
		handler.post(updateResultsRunnable);
	}
	

	/**
	 * Pobierz JSONObject z InputStream
	 * 
	 * @param content - InputStream
	 * @return JSONObject
	 * @throws IOException
	 */
	private JSONObject getJSON(InputStream content) throws IOException {
		// Joins the lines without separators and strips a wrapper of the form "(...);", so
		// "({\"results\":[]});" becomes "{\"results\":[]}". Returns null when the remaining text
		// still does not parse.
		BufferedReader r = new BufferedReader(new InputStreamReader(content));
		StringBuilder response = new StringBuilder();
		String line;
		while ((line = r.readLine()) != null) {
			response.append(line);
		}
		String jsonStr = response.toString();
		if (jsonStr.endsWith(");"))
			jsonStr = jsonStr.substring(0, jsonStr.length() - 2);
		if (jsonStr.startsWith("("))
			jsonStr = jsonStr.substring(1);
		try {
			return new JSONObject(jsonStr);
		} catch (JSONException e){
			return null;
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.in_from_left,
				R.anim.out_to_right);
	}
}
