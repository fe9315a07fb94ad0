/*
 * Posts a message form to the app server's email script on a background thread and shows a toast
 * with the outcome. The recipients and message text come from the constructor, and the sender
 * comes from the stored "email" setting. doInBackground returns "true" only when the reply's corr
 * field is "true". onPostExecute shows the success text for that result and the failure text for
 * anything else, including null after an exception.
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

public class AsyncJob extends AsyncTask<String, Integer, String> {
    String wiadomosc, odbiorcy;
    Activity activity;
    /**
     * activity is kept to show the toast on the UI thread after the request finishes.
     */
    public AsyncJob(String odbiorcy, String wiadomosc, Activity activity) {
        this.wiadomosc=wiadomosc;
        this.odbiorcy=odbiorcy;
        this.activity=activity;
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
        super.onPostExecute(result);
        // Comparing from the literal keeps a null result on the failure branch without a separate
        // null check.
        Toast.makeText(activity, "true".equals(result) ? "wiadomość wysłana pomyślnie" : "Nie udało się wysłać wiadomości", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected String doInBackground(String... arg) {
        HttpClient client;
        HttpPost post;
        HttpEntity ht;
        List<NameValuePair> nameValuePairs = null;
        try {
            client = new DefaultHttpClient();
            post = new HttpPost("https://www.app-server.example/mobile/wyslij_email.php");
            // Capacity 5 matches the five fields added below.
            nameValuePairs = new ArrayList<NameValuePair>(5);
            nameValuePairs.add(new BasicNameValuePair("pd", "liturgia"));
            nameValuePairs.add(new BasicNameValuePair("city", "chicago"));
            nameValuePairs.add(new BasicNameValuePair("odbiorcy", odbiorcy));
            nameValuePairs.add(new BasicNameValuePair("wiadomosc", wiadomosc));
            String nadawca = MySingleton.getInstance().getBaza().pobierzUstawienie("email");
            nameValuePairs.add(new BasicNameValuePair("nadawca", nadawca));
            // Form fields are encoded as UTF-8.
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = client.execute(post);
            ht = response.getEntity();
            InputStream is = ht.getContent();
            String request = inputStreamToString(is).toString();

            JSONObject json = new JSONObject(request);
            // getString throws when corr is missing, which lands in the catch and returns null.
            String corr = json.getString("corr");

            if(corr!=null){
                if(corr.equals("true")){
                    return corr;
                }else{
                }
            }
        } catch (Exception e) {
            // a failed send returns null, and onPostExecute reports it
        }

        return null;
    }

    private StringBuilder inputStreamToString(InputStream is) throws IOException {
        String rLine = "";
        StringBuilder answer = new StringBuilder();
        // Decodes with the platform default charset, unlike the UTF-8 readers in the other tasks,
        // and drops line breaks while joining.
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));

        while ((rLine = rd.readLine()) != null) {
            answer.append(rLine);
        }
        return answer;
    }
}
