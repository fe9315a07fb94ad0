/*
 * Requests a user id from a remote API on a background thread. It strips braces and quote
 * characters from the reply and stores what is left as the "audio_id_user" setting. When the task
 * ends, onPostExecute notifies the delegate with an empty string, so the id itself does not travel
 * through the callback.
 */
package com.elnotia.app;

import android.os.AsyncTask;
import android.util.Log;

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

public class AsyncAudioId extends AsyncTask<String, Integer, String> {
    private int syncCount = 0;
    /**
     * Has to be set before the task finishes, because onPostExecute calls it without a null check
     * whether or not the request succeeded.
     */
    public AsyncResponseUserId delegate = null;

    public interface AsyncResponseUserId {
        void processFinishUserId(String output);
    }

    public AsyncAudioId() {

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
    }

    @Override
    protected void onPostExecute(String result) {
        // The callback runs on the UI thread after both a successful request and a failed one.
        super.onPostExecute(result);
        // co ma nastąpić przy zakończeniu wszystkich operacji
        delegate.processFinishUserId("");
    }


    @Override
    protected String doInBackground(String... arg) {
        System.out.println("AsyncAudioId");
        URL url = null;
        HttpURLConnection urlConnection = null;
        try {
            String APPID = URLEncoder.encode("000000000", "UTF-8");
            // userid is sent as 0, and the key below has no user id term, unlike the key of the
            // prayers request.
            String USERID = URLEncoder.encode("0", "UTF-8");
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyyMMdd");
            // Formats the date in the device's default time zone, unlike the GMT date used for the
            // prayers request.
            String dd = dateFormat2.format(new Date(System.currentTimeMillis()));
            BigDecimal dd2 = new BigDecimal(dd);
            BigDecimal aAPPID = new BigDecimal("000000000");
            BigDecimal wynik = aAPPID.multiply(dd2);
            BigDecimal wynik2 = wynik.add(new BigDecimal(753));
            String APPKEY = URLEncoder.encode(String.valueOf(wynik2), "UTF-8");

            url = new URL("https://www.biblijni.pl/biblijni_api/get_user.php");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            // add request header
            urlConnection.setRequestProperty("User-Agent", "Android Agent");
            urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
            urlConnection.setDoOutput(true);
            String urlParameters = "appid=" + APPID + "&userid=" + USERID + "&appkey=" + APPKEY;

            // Send post request
            OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
            wr.write(urlParameters);
            wr.flush();

            int responseCode = urlConnection.getResponseCode();
            System.out.println("Response Code : " + responseCode);

            InputStream is = urlConnection.getInputStream();
            String userid = inputStreamToString(is).toString().trim();
            // Removes every brace and every single or double quote, so a reply of {"42"} becomes
            // 42.
            userid = userid.replace("{", "");
            userid = userid.replace("}", "");
            userid = userid.replace("\"", "");
            userid = userid.replace("'", "");

            // Saved only when every step above succeeded; on failure the setting is left
            // untouched.
            MySingleton.getInstance().getBaza().zapiszUstawienia("audio_id_user", userid);

            for(int q=0; q<100; q++){
                Log.d("WIADOMOŚĆ KONTROLNA", String.valueOf(q));
            }

            syncCount++;

        } catch (Exception e1) {
            // the user id stays unset when the request fails
        }
        // The result is ignored by onPostExecute.
        return null;
    }

    private StringBuilder inputStreamToString(InputStream is) throws IOException {
        String rLine = "";
        StringBuilder answer = new StringBuilder();
        BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);

        while ((rLine = rd.readLine()) != null) {
            answer.append(rLine);
        }

        return answer;
    }
}
