/*
 * Lists breviary offices fetched from a content service and opens the chosen one in an external
 * app. A background thread downloads the list and turns it into BreviaryLinkData, substituting a
 * single error row when the request or parsing fails. It then posts a runnable to a main-thread
 * Handler, which builds the adapter and click handling. Rows marked non-clickable are shown grey
 * and disabled.
 */
package com.elnotia.przewodnikduchowy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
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

public class Breviary extends FragmentActivity {

	private ListView listView;

	private NotatkiListAdapter lAdapter;

	/**
	 * Set on the background thread before the post; read only by the posted runnable and the click
	 * listener.
	 */
	private BreviaryLinkData breviaryLinkData;

	private Handler handler;
	private Runnable updateResultsRunnable;

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.modlitewnik);
		// The handler must exist before the thread that posts to it starts.
		createThreadsFields();
		createUiFields();
	}

	/**
	 * Tworzenie elementów UI
	 */
	private void createUiFields() {
		setResult(128);
		listView = (ListView) findViewById(R.id.lv_modlitewnik);
		new Thread(new Runnable() {
			public void run() {
				getOffices();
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
				String[] data = breviaryLinkData.getNames();
				// Subtitles and ids have no source here, so these arrays stay filled with null and
				// each row shows only its name.
				String[] sub = new String[data.length];
				String[] ids = new String[data.length];
				lAdapter = new NotatkiListAdapter(Breviary.this, data, sub, ids,
						breviaryLinkData.getClickables());
				listView.setAdapter(lAdapter);
				AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							final View view, final int position, final long id) {
						// Hands the row's link to whichever app handles ACTION_VIEW. The error row
						// is disabled, so its empty link is never opened.
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(breviaryLinkData.getUrl(position)));
						startActivity(i);
					}
				};
				listView.setOnItemClickListener(itemListener);
			}
		};
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	/**
	 * Pobierz nazwy i linki oficjów
	 */
	private void getOffices() {
		try {
			 URL url = new URL(
			 "http://content.example/brewiarz/?link=kk");
			 HttpURLConnection urlConnection = (HttpURLConnection)
			 url.openConnection();
			 urlConnection.setRequestMethod("GET");
			 urlConnection.connect();
			 InputStream content = urlConnection.getInputStream();
			 JSONObject json = getJSON(content);
			 content.close();
			// A reply that is not JSON and any exception, including a missing key in an entry,
			// both end in the one-row error list.
			if (json != null) {
				breviaryLinkData = new BreviaryLinkData(json);
			} else {
				breviaryLinkData = new BreviaryLinkData();
			}
		} catch (Exception e) {
			e.printStackTrace();
			breviaryLinkData = new BreviaryLinkData(); // bez internetu podaj błąd
		}
		// Posted in every case so the list always receives an adapter.
		handler.post(updateResultsRunnable);
	}

	/**
	 * Pobierz JSONObject z InputStream
	 * 
	 * @param content
	 *            - InputStream
	 * @return JSONObject
	 * @throws IOException
	 */
	private JSONObject getJSON(InputStream content) throws IOException {
		// Uses the same unwrapping as in BibleAudio: the lines are joined, then a trailing ");"
		// and a leading "(" are removed. Null means the rest is not valid JSON.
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
		} catch (JSONException e) {
			return null;
		}
	}
}
