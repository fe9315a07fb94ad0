/*
 * Looks up the audio recordings for one day from the biblijni.pl readings API and hands the day
 * back to a listener. doInBackground signs the request with the same per-day key as the prayer
 * download, posts it with the day given to the constructor, and reads the first object of the
 * returned array. Its four recording URLs, for two readings, the gospel and the reflection, go to
 * MySingleton as the current tracks and under that day. onPostExecute then always calls
 * delegate.processFinish with the requested day, whether or not the fetch worked.
 */
package com.elnotia.app;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class AsyncNagranieId extends AsyncTask<String, Integer, String> {

	private int syncCount = 0;
	private String data = "";
    /**
     * Must be set before execute, since onPostExecute calls it without a null check.
     */
    public AsyncResponse delegate = null;

    public AsyncNagranieId( String data ) {

        this.data = data;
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

        // the day looked up, so the delegate can find its page
        delegate.processFinish(data);
    }
 
    @Override
    protected String doInBackground(String... params) {

        System.out.println("AsyncNagranieId");
        
        try 
        {
            String appKey;
            // app id issued by the API provider
            int idAplikacji = 0;
            int salt = 753;
            int userId = MySingleton.getInstance().USER_AUDIO_ID;

            SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
            // GMT fixes which calendar day feeds the key, independent of the device's zone.
            fmt.setTimeZone(TimeZone.getTimeZone("gmt"));
            Date date = new Date(System.currentTimeMillis());
            String dzis = fmt.format(date);

            // appkey = appid * today's GMT date + 753 + user id
            BigDecimal bDzis = new BigDecimal(dzis);
            BigDecimal bAppid = new BigDecimal(idAplikacji);
            BigDecimal bSalt = new BigDecimal(salt);
            BigDecimal bUserId = new BigDecimal(userId);

            // BigDecimal keeps the product exact, where an eight-digit date times the app id could
            // overflow an int.
            bDzis = bAppid.multiply(bDzis);

            bDzis = bDzis.add(bSalt);
            bDzis = bDzis.add(bUserId);

            String sUserId = URLEncoder.encode(String.valueOf(userId), "UTF-8");
            String sIdAplikacji = URLEncoder.encode(String.valueOf(idAplikacji), "UTF-8");
            appKey = URLEncoder.encode(String.valueOf(bDzis), "UTF-8");
            // The day is sent exactly as the constructor received it, only URL-encoded.
            String czytanyDzien = URLEncoder.encode(data, "UTF-8");

            URL url = new URL("https://www.biblijni.pl/biblijni_api/czytania.php");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent", "Android Agent");
            conn.setRequestProperty("Accept-Charset", "UTF-8");
            conn.setDoOutput(true);
            OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream());
            osw.write("appid=" + sIdAplikacji + "&userid=" + sUserId + "&appkey=" + appKey + "&date=" + czytanyDzien);
            osw.flush();

            String wynik = inputStreamToString(conn.getInputStream()).toString().trim();
            JSONArray array  = new JSONArray(wynik);
            // Only the first element is read; an empty array makes getJSONObject throw, so nothing
            // is published.
            JSONObject jsonObject = array.getJSONObject(0);

            String nazwy[] = {"czytanie1", "czytanie2", "ewangelia", "rozwazanie"};
            String urls[] = new String[nazwy.length];

            // czytanie i ewangelia
            if ( jsonObject.length() == 5 )
            {
                // These are read only when the object has exactly five keys; any other count
                // leaves all four slots null, and that all-null array is still published below.
                urls[0] = jsonObject.getString(nazwy[0]);
                urls[1] = jsonObject.getString(nazwy[1]);
                urls[2] = jsonObject.getString(nazwy[2]);
                urls[3] = jsonObject.getString(nazwy[3]);

            }

            // The same array instance goes to both setters, in this order.
            MySingleton.getInstance().setTrackUrls(urls);

            MySingleton.getInstance().setTrackForDay(data, urls);
            syncCount++;
        }
        catch (Exception e) 
        {
        }

        return null;
    }

    private StringBuilder inputStreamToString(InputStream inputStream) throws IOException
    {
        StringBuilder sb = new StringBuilder();
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
        String line;
        while ((line = in.readLine()) != null)
        {
            sb.append(line);
        }

        return sb;
    }

    /**
     * Callback for whoever owns the task; output is the day string passed to the constructor, not
     * the fetched URLs.
     */
    public interface AsyncResponse {
        void processFinish(String output);
    }

}
