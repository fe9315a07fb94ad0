/*
 * Asks the update server whether new content exists since the stored update date and last liturgy
 * date, and reports the answer only through flags on MySingleton, not through the task result. The
 * background step posts both dates as form fields and parses a JSON reply holding "corr" and
 * "ilosc". Updates count as available only when corr is "true" and ilosc parses to a number above
 * zero. The checked flag is set last, so it stays unset whenever any earlier step throws.
 */
package com.elnotia.app;

import android.os.AsyncTask;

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

public class AktualizacjaSprawdz extends AsyncTask<String, Integer, String> {
    /**
     * Both dates are fixed at construction and sent unchanged as the "data" and
     * "data_ostatniej_liturgii" form fields.
     */
    private String data_aktualizacji = "", data_ostatniej_liturgii = "";

    public AktualizacjaSprawdz(String data, String data_liturgii) {
        this.data_aktualizacji        = data;
        this.data_ostatniej_liturgii  = data_liturgii;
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
    protected String doInBackground(String... aurl) {
        // The defaults "0" and "false" are overwritten by getString before they are used, and
        // getString throws if either key is missing from the reply.
        String result          = "", ilosc = "0", corr = "false";
        try {
            HttpClient httpclient  = new DefaultHttpClient();
            HttpPost httppost      = new HttpPost("http://www.update-server.example/mobile/aktualizacja_sprawdz.php");
            List<NameValuePair> opcje = new ArrayList<NameValuePair>(4);
            opcje.add(new BasicNameValuePair("data",                 data_aktualizacji));
            opcje.add(new BasicNameValuePair("data_ostatniej_liturgii",  data_ostatniej_liturgii));
            opcje.add(new BasicNameValuePair("pd",                   "liturgia"));
            opcje.add(new BasicNameValuePair("city",                 "chicago"));
            httppost.setEntity(new UrlEncodedFormEntity(opcje));
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity     = response.getEntity();
            InputStream inputStream = entity.getContent();
            result = inputStreamToString(inputStream).toString();

            JSONObject jobj = new JSONObject(result);
            corr            = jobj.getString("corr");
            ilosc           = jobj.getString("ilosc");

            // Example: {"corr":"true","ilosc":"3"} sets availability to true, while "ilosc":"0" or
            // a corr of "false" sets it to false. A non-numeric ilosc makes parseInt throw, which
            // leaves both flags untouched.
            if (corr!=null&&corr.equals("true")) {
                if(Integer.parseInt(ilosc)>0) MySingleton.getInstance().setAktualizacjeDostepne(true);
                else MySingleton.getInstance().setAktualizacjeDostepne(false);
            }
            else {
                MySingleton.getInstance().setAktualizacjeDostepne (false);
            }

            MySingleton.getInstance().setAktualizacjaSprawdzona     (true);
        }
        catch (Exception e) {
            // Any network, JSON or number failure lands here. The task returns null on both paths,
            // so callers must read MySingleton rather than the result.
            return null;
        }
        return null;
    }

    // metoda konwertująca InputStream do String
    private StringBuilder inputStreamToString(InputStream is) throws IOException {
        // Lines are joined without separators, because readLine strips the terminators. The reader
        // uses the platform default charset.
        String line = "";
        StringBuilder total = new StringBuilder();
        // wrap a BufferedReader around the InputStream
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        // read response into the StringBuilder and return
        while ((line = rd.readLine()) != null) {
            total.append(line);
        }
        return total;
    }
}
