/*
 * Sends a message through a server-side mail script off the UI thread and reports the outcome with
 * a toast. The constructor captures recipients, message and sender. doInBackground posts them as a
 * UTF-8 form, parses the reply as JSON, and returns "true" only when its corr field is exactly
 * "true"; otherwise it returns null. onPostExecute then picks the success or failure text from
 * that one value, so any network, parsing or missing-field error ends in the failure toast.
 */
package com.elnotia.app;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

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
import org.json.JSONObject;

public class AsyncMail extends AsyncTask<String, Integer, String> {

	String wiadomosc = "";
    String odbiorcy = "";
    String nadawca = "";
	/**
	 * Used only as the Context for the toast, so it must still be usable when the task finishes on
	 * the UI thread.
	 */
	Activity activity = null;
	
	public AsyncMail(String odbiorcy, String wiadomosc, String nadawca, Activity activity) {	
		this.odbiorcy = odbiorcy;
		this.wiadomosc = wiadomosc;
		this.activity = activity;
        this.nadawca = nadawca;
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
        
        // Comparing against the literal keeps a null result, which every failure path produces,
        // from throwing.
        Toast toast = Toast.makeText(activity, "true".equals(result) ? "Wiadomość wysłana pomyślnie" : "Nie udało się wysłać wiadomości", Toast.LENGTH_SHORT);
		toast.show();			

    }
 
    @Override
    protected String doInBackground(String... params) {
 
        try 
        {
        	HttpClient httpClient = new DefaultHttpClient();
        	HttpPost httpPost = new HttpPost("https://www.server.example/mobile/wyslij_email.php");
        	
        	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			nameValuePairs.add(new BasicNameValuePair("pd", "liturgia"));
			nameValuePairs.add(new BasicNameValuePair("city", "chicago"));
			nameValuePairs.add(new BasicNameValuePair("odbiorcy", odbiorcy));
            nameValuePairs.add(new BasicNameValuePair("wiadomosc", wiadomosc));
            nameValuePairs.add(new BasicNameValuePair("nadawca", nadawca));
			
			// Encoding as UTF-8 keeps non-ASCII characters in the message and names intact on the
			// way to the server.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF8"));
			HttpResponse httpResp = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResp.getEntity();
				
			// Lines are joined without separators before parsing, which JSON tolerates between
			// tokens.
			String result = inputStreamToString(httpEntity.getContent()).toString();
			
			JSONObject json = new JSONObject(result);		
				

			// getString throws JSONException when corr is absent, and the catch turns that into a
			// null result.
			String corr = json.getString("corr");
			
			if ( corr != null )
			{
				if ( corr.equals("true"))
				{	
					return corr;
				}
			}		

        }
        catch (Exception e) 
        {
        }
        return null;
    }

    /**
     * Reads the whole stream with the platform default charset, UTF-8 on Android, dropping line
     * breaks.
     */
    private StringBuilder inputStreamToString(InputStream is) throws IOException {
        String line = "";
        StringBuilder total = new StringBuilder();
        
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        while ((line = rd.readLine()) != null) { 
            total.append(line); 
        }
        
        return total;
    }

}
