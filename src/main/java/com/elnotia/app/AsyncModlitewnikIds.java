/*
 * Downloads the prayer-book index from a server and stores it in the local database.
 * doInBackground posts three fixed form fields and trims stray characters around the JSON reply.
 * When corr is "true", it pairs the tytul and ids arrays by index into a title-to-id object, then
 * saves that object and the raw ids array through MySingleton's database. Every failure is
 * swallowed and the result is always null, so callers see an update only through the stored
 * settings.
 */
package com.elnotia.app;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AsyncModlitewnikIds extends AsyncTask<String, Integer, String> {
	
	private int syncCount = 0;
	private int ilosc = 1;	
	private FragmentActivity activity;
	private String typ = "";
	
	public AsyncModlitewnikIds(FragmentActivity activity )
	{
		this.activity = activity;
	}
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
 
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values[0]);
    }
 
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

    }
 
    @Override
    protected String doInBackground(String... params) {

        try 
        {
        	HttpClient httpClient = new DefaultHttpClient();
        	HttpPost httpPost = new HttpPost("http://www.server.example/mobile/aktualizuj_modlitewnik.php");
        	
        	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			
        	nameValuePairs.add(new BasicNameValuePair("data", "0000/00/00"));
			nameValuePairs.add(new BasicNameValuePair("pd", "liturgia"));
			nameValuePairs.add(new BasicNameValuePair("city", "chicago"));

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse httpResp = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResp.getEntity();
			typ = "modlitewnik";

			String wynik = inputStreamToString(httpEntity.getContent()).toString().trim();
			
			// strip stray characters around the JSON object
			if ( !wynik.substring(0, 1).equals("{"))
            {
                // Only one leading character is dropped, so "#{...}" parses but two stray
                // characters still fail; an empty reply makes substring(0, 1) throw, which ends in
                // the catch.
                wynik = wynik.substring(1);
            }

            String lastChar = wynik.substring(wynik.length()-1);

            if ( !lastChar.equals("}"))
            {
                // Cuts everything after the last brace, e.g. "{"a":1}##" becomes "{"a":1}"; with
                // no brace, lastIndexOf gives -1, the result is empty and parsing throws.
                wynik = wynik.substring(0, wynik.lastIndexOf("}") + 1);
            }
			
			JSONObject json = new JSONObject(wynik);
			String corr = json.getString("corr");
			String tytul = "";
			String ids = "";
			
			JSONArray tytulArray = null;
			JSONArray idsArray = null;
			
			if ( corr != null )
			{
				if ( corr.equals("true"))
				{	
					 // Both arrays arrive as JSON strings inside the object, so each is parsed a
					 // second time. For any other corr they stay null, idsArray.toString() later
					 // throws, and nothing is saved.
					 tytulArray = new JSONArray(json.getString("tytul"));
					 idsArray = new JSONArray(json.getString("ids"));
				}			
			}		
			

			JSONObject mapa = new JSONObject();
			
			if ( tytulArray != null )
			{
				int count = tytulArray.length();
				
				// Pairs by position, e.g. tytul ["A","B"] with ids ["1","2"] gives
				// {"A":"1","B":"2"}; a repeated title keeps the later id, and a shorter ids array
				// throws before anything is stored.
				for (int i=0; i<count; i++){
					mapa.put(tytulArray.get(i).toString(), idsArray.get(i).toString());
				 }
			}
			
            tytul = mapa.toString();
            ids = idsArray.toString();

            syncCount++;

            // The saves run in this order, so if the second throws, the titles are already
            // replaced but the ids are not.
            MySingleton.getInstance().getBaza().zapiszUstawieniaModlitewnikTytuly(tytul);
            MySingleton.getInstance().getBaza().zapiszUstawieniaModlitewnikIds(ids);
        }
        catch (Exception e) 
        {
        }

        return null;
    }

    private StringBuilder inputStreamToString(InputStream is) throws IOException {
        String line = "";
        StringBuilder total = new StringBuilder();
        
        BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
        while ((line = rd.readLine()) != null) { 
            total.append(line); 
        }
        
        return total;
    }

}
