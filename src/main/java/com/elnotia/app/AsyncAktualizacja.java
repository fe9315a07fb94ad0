/*
 * Runs a content update off the UI thread. It fetches four sections from the app server in a fixed
 * order: informacje, poradnik, modlitewnik and liturgia. Each request passes the last stored
 * update date, and each entry is written into the local database through MySingleton's Baza. After
 * the sections it fetches the prayer map in doPrayUrls, records the new update date and prunes
 * older liturgies. The fields typ, ilosc_pozycji and posrednia are written on the worker thread
 * and read by onProgressUpdate on the UI thread to label the progress bar, while syncCount tells
 * onPostExecute whether every section was reached.
 */
package com.elnotia.app;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnotia.przewodnikduchowy.MainActivity;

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

public class AsyncAktualizacja extends AsyncTask<String, Integer, String> {
    /**
     * Incremented once as each of the four sections is reached, before that section's entries are
     * written, so an exception in an earlier section leaves it below ilosc.
     */
    private int syncCount = 0;
    /**
     * Number of sections onPostExecute expects in syncCount before it clears the back stack or
     * finishes the activity; it has to match the four syncCount++ steps in doInBackground.
     */
    private int ilosc = 4;
    /**
     * Entry count of the current section, used as the progress denominator; for liturgia it counts
     * only entries of type "1".
     */
    private int ilosc_pozycji = 0;
    /**
     * 1-based position of the entry being saved, shown as posrednia/ilosc_pozycji in infoTv.
     */
    private int posrednia = 0;
    private ProgressBar pbM;
    private FragmentActivity activity;
    private TextView infoTv;
    /**
     * Label of the section being fetched, set in doInBackground and shown before the counter in
     * onProgressUpdate.
     */
    private String typ = "";

    /**
     * infoTv may be null and every use of it is guarded, while pbM and activity are used without
     * checks.
     */
    public AsyncAktualizacja(ProgressBar pbM, FragmentActivity activity, TextView infoTv) {
        this.pbM = pbM;
        this.activity = activity;
        this.infoTv = infoTv;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pbM.setVisibility(View.VISIBLE);
        if (infoTv!=null) infoTv.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // progress[0] is the percentage computed as posrednia*100/ilosc_pozycji, which fits the
        // ProgressBar default maximum of 100; with integer division, entry 3 of 8 gives 37.
        pbM.setProgress(progress[0]);
        // Shows the section and counter, for example "poradnik: 3/8".
        if (infoTv!=null) infoTv.setText(typ+": "+String.valueOf(posrednia)+"/"+String.valueOf(ilosc_pozycji));
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The bar is hidden and reset whether or not the update got through all sections.
        pbM.setVisibility(View.INVISIBLE);
        pbM.setProgress(0);
        // doInBackground always returns null, so completion is judged by syncCount, which equals
        // ilosc (4) only when all four sections reached their counter step.
        if(syncCount==ilosc) {
            // co ma nastąpić przy zakończeniu wszystkich operacji
            if (infoTv!=null) infoTv.setVisibility(View.INVISIBLE);
            final FragmentManager fragmentManager = activity.getSupportFragmentManager();
            if (fragmentManager != null && fragmentManager.getBackStackEntryCount()>0) {
                // The count is re-read on each pass, but popBackStack only queues the pop, so the
                // count holds during the loop and one pop is queued per entry.
                for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
                    fragmentManager.popBackStack();
                }
            }else{
                // With no back stack, any activity other than MainActivity is finished;
                // MainActivity itself stays open.
                if(activity.getClass()!=MainActivity.class){
                    activity.finish();
                }
            }
        }
    }


    @Override
    protected String doInBackground(String... arg) {
        // Last stored update date, appended unencoded as the data query parameter of every section
        // request.
        String dataAktualizacji = MySingleton.getInstance().getBaza().pobierzDataAktualizacji();
        try {
            HttpURLConnection urlConnection = null;
            URL url = null;
            String result = "";

            // RRRR/MM/DD

            typ = "informacje";
            // The parameters travel in the URL; the POST sends no body and only the response is
            // read.
            url = new URL("http://www.app-server.example/mobile/aktualizuj_onas.php?pd=liturgia&city=chicago&data="+dataAktualizacji);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.connect();
            InputStream in = urlConnection.getInputStream();
            // inputStreamToString joins lines without separators, so the trimmed result is a
            // single line.
            result = inputStreamToString(in).toString().trim();
            in.close();
            // Drops one leading character when the text does not start with a brace, and below
            // cuts the text at the last closing brace when it ends with something else; an empty
            // reply makes substring throw, which ends the whole update through the catch.
            if (!result.substring(0, 1).equals("{")) {
                result = result.substring(1);
            }
            if (!result.substring(result.length() - 1).equals("}")) {
                result = result.substring(0, result.lastIndexOf("}"));
            }
            JSONObject json = new JSONObject(result);
            JSONArray ja_data = null;
            JSONArray ja_data2 = null;
            JSONArray ja_data3 = null;
            // getString throws when corr is absent. Each array field is read as a string and
            // parsed again as a JSONArray, and only when corr is exactly "true"; otherwise the
            // section keeps zero entries and its loop is skipped.
            String corr = json.getString("corr");
            String[] str_tresci = new String[0];
            String[] str_opis = new String[0];
            String str_dane[] = new String[0];

            if (corr != null) {
                if (corr.equals("true")) {
                    ja_data = new JSONArray(json.getString("tresc"));
                    ja_data2 = new JSONArray(json.getString("opis"));
                    ja_data3 = new JSONArray(json.getString("data"));
                }
            }

            if (ja_data != null) {
                str_tresci = new String[ja_data.length()];
                for (int i = 0; i < ja_data.length(); i++) {
                    str_tresci[i] = ja_data.get(i).toString();
                }
            }

            if (ja_data2 != null) {
                str_opis = new String[ja_data2.length()];
                for (int i = 0; i < ja_data2.length(); i++) {
                    str_opis[i] = ja_data2.get(i).toString();
                }
            }

            if (ja_data3 != null) {
                str_dane = new String[ja_data3.length()];
                for (int i = 0; i < ja_data3.length(); i++) {
                    str_dane[i] = ja_data3.get(i).toString();
                }
            }

            // The count comes from tresc, while the loop saves opis values, each under the same
            // "onas" setting key, so opis must be at least as long as tresc.
            ilosc_pozycji = str_tresci.length;
            syncCount++;
            for(int i=0; i < ilosc_pozycji; i++) {
                posrednia = i + 1;
                // Percentage of this section done, for example entry 2 of 4 gives 50.
                publishProgress(posrednia * 100 / ilosc_pozycji);
                MySingleton.getInstance().getBaza().zapiszUstawienia("onas", str_opis[i]);
                SystemClock.sleep(1);
            }

            // Same fetch and trim steps for the guide section; str_tresci is reset to empty so
            // that a false or missing corr yields zero entries here.
            typ = "poradnik";
            url = new URL("http://www.app-server.example/mobile/aktualizuj_poradnik.php?pd=liturgia&city=chicago&data="+dataAktualizacji);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.connect();
            in = urlConnection.getInputStream();
            result = inputStreamToString(in).toString().trim();
            in.close();
            if (!result.substring(0, 1).equals("{")) {
                result = result.substring(1);
            }
            if (!result.substring(result.length() - 1).equals("}")) {
                result = result.substring(0, result.lastIndexOf("}"));
            }
            json = new JSONObject(result);
            corr = json.getString("corr");
            str_tresci = new String[0];
            str_opis = null;
            ja_data = null;
            ja_data2 = null;
            ja_data3 = null;

            if(corr!=null) {
                if (corr.equals("true")) {
                    ja_data = new JSONArray(json.getString("tresc"));
                    ja_data2 = new JSONArray(json.getString("opis"));
                    ja_data3 = new JSONArray(json.getString("data"));
                }
            }

            if(ja_data!=null) {
                str_tresci = new String[ja_data.length()];
                for (int i = 0; i < ja_data.length(); i++) {
                    str_tresci[i] = ja_data.get(i).toString();
                }
            }

            if(ja_data2!=null) {
                str_opis = new String[ja_data2.length()];
                for (int i = 0; i < ja_data2.length(); i++) {
                    str_opis[i] = ja_data2.get(i).toString();
                }
            }

            if(ja_data3!=null) {
                str_dane = new String[ja_data3.length()];
                for (int i = 0; i < ja_data3.length(); i++) {
                    str_dane[i] = ja_data3.get(i).toString();
                }
            }

            // Index i is shared across data, tresc and opis, so the three arrays are expected to
            // be in the same order and at least as long as tresc.
            ilosc_pozycji = str_tresci.length;
            syncCount++;
            for(int i=0; i < ilosc_pozycji; i++){
                posrednia = i+1;
                publishProgress(posrednia*100/ilosc_pozycji);
                MySingleton.getInstance().getBaza().zapiszPoradnik(str_dane[i], str_tresci[i], str_opis[i]);
                SystemClock.sleep(1);
            }

            // The prayer book section reads tytul, tresc and typ, and its entry count comes from
            // tytul.
            typ = "modlitewnik";
            url = new URL("http://www.app-server.example/mobile/aktualizuj_modlitewnik.php?pd=liturgia&city=chicago&data="+dataAktualizacji);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.connect();
            in = urlConnection.getInputStream();
            result = inputStreamToString(in).toString().trim();
            in.close();
            if(!result.substring(0, 1).equals("{")){
                result = result.substring(1);
            }
            if(!result.substring(result.length() - 1).equals("}")){
                result = result.substring(0, result.lastIndexOf("}"));
            }
            json = new JSONObject(result);
            JSONArray ja_data5 = null;
            corr = json.getString("corr");
            String[] str_tytul = new String[0];
            str_tresci = null;
            String[] str_typy = null;
            ja_data = null;
            ja_data2 = null;

            if(corr!=null) {
                if (corr.equals("true")) {
                    ja_data = new JSONArray(json.getString("tytul"));
                    ja_data2 = new JSONArray(json.getString("tresc"));
                    ja_data5 = new JSONArray(json.getString("typ"));
                }
            }

            if(ja_data!=null) {
                str_tytul = new String[ja_data.length()];
                for (int i = 0; i < ja_data.length(); i++) {
                    str_tytul[i] = ja_data.get(i).toString();
                }
            }

            if(ja_data2!=null) {
                str_tresci = new String[ja_data2.length()];
                for (int i = 0; i < ja_data2.length(); i++) {
                    str_tresci[i] = ja_data2.get(i).toString();
                }
            }

            if(ja_data5!=null){
                str_typy = new String[ja_data5.length()];
                for (int i = 0; i < ja_data5.length(); i++) {
                    str_typy[i] = ja_data5.get(i).toString();
                }
            }

            ilosc_pozycji = str_tytul.length;
            syncCount++;
            for(int i=0; i < ilosc_pozycji; i++){
                posrednia = i+1;
                publishProgress(posrednia*100/ilosc_pozycji);
                MySingleton.getInstance().getBaza().zapiszModlitewnik(str_tytul[i], str_tresci[i], str_typy[i]);
                SystemClock.sleep(1);
            }

            typ = "liturgia";
            // Reset to 0 because for liturgia it is counted up below from type "1" entries rather
            // than taken from an array length.
            ilosc_pozycji = 0;
            // When the stored date is exactly "0000/00/00" the pobierz_liturgia script is called,
            // otherwise the aktualizacja_liturgia script; both get the same query parameters.
            if(dataAktualizacji.equals("0000/00/00")) {
                url = new URL("http://www.app-server.example/mobile/pobierz_liturgia.php?pd=liturgia&city=chicago&data="+dataAktualizacji);
            }else{
                url = new URL("http://www.app-server.example/mobile/aktualizacja_liturgia.php?pd=liturgia&city=chicago&data="+dataAktualizacji);
            }

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.connect();
            in = urlConnection.getInputStream();
            result = inputStreamToString(in).toString().trim();
            in.close();
            if (!result.substring(0, 1).equals("{")) {
                result = result.substring(1);
            }
            if (!result.substring(result.length() - 1).equals("}")) {
                result = result.substring(0, result.lastIndexOf("}"));
            }
            json = new JSONObject(result);
            JSONArray ja_data4 = null;
            corr = json.getString("corr");
            str_tytul = new String[0];
            str_tresci = null;
            String[] str_dane2 = null;
            str_typy = new String[0];
            String str_swieta[] = new String[0];
            ja_data = null;
            ja_data2 = null;
            ja_data3 = null;
            ja_data5 = null;

            if(corr!=null){
                if(corr.equals("true")){
                    ja_data = new JSONArray(json.getString("tytul"));
                    ja_data2 = new JSONArray(json.getString("tresc"));
                    ja_data3 = new JSONArray(json.getString("data_publikacji"));
                    ja_data5 = new JSONArray(json.getString("typ"));
                    ja_data4 = new JSONArray(json.getString("data_koscielna"));
                }
            }

            if(ja_data!=null) {
                str_tytul = new String[ja_data.length()];
                for (int i = 0; i < ja_data.length(); i++) {
                    str_tytul[i] = ja_data.get(i).toString();
                }
            }

            if(ja_data2!=null) {
                str_tresci = new String[ja_data2.length()];
                for (int i = 0; i < ja_data2.length(); i++) {
                    str_tresci[i] = ja_data2.get(i).toString();
                }
            }

            if(ja_data3!=null) {
                str_dane2 = new String[ja_data3.length()];
                for (int i = 0; i < ja_data3.length(); i++) {
                    str_dane2[i] = ja_data3.get(i).toString();
                }
            }

            if(ja_data5!=null){
                str_typy = new String[ja_data5.length()];
                for (int i = 0; i < ja_data5.length(); i++) {
                    str_typy[i] = ja_data5.get(i).toString();
                    // Only type "1" entries count toward the progress denominator, so types [1, 2,
                    // 1] give 2.
                    if(str_typy[i].equals("1")) ilosc_pozycji++;
                }
            }

            if(ja_data4!=null){
                str_swieta = new String[ja_data4.length()];
                for (int i = 0; i < ja_data4.length(); i++) {
                    str_swieta[i] = ja_data4.get(i).toString();
                }
            }

                // progress counts only entries of type "1"
                int length = str_tytul.length;
                syncCount++;
                posrednia = 0;
                // Every entry is saved, but progress moves only on type "1" ones: with types [1,
                // 2, 1] the bar shows 50 and then 100. With no type "1" entries nothing is
                // published, so the division by a zero ilosc_pozycji is never reached.
                for (int i = 0; i < length; i++) {
                    if(str_typy[i].equals("1")) {
                        posrednia++;
                        publishProgress(posrednia * 100 / ilosc_pozycji);
                    }
                    MySingleton.getInstance().getBaza().zapiszLiturgie(str_tresci[i], str_typy[i], str_dane2[i], str_swieta[i]);
                    SystemClock.sleep(1);
                }

            // Runs only after all four sections, and it swallows its own failures, so they never
            // skip the steps below.
            doPrayUrls();

            // Today's date in the same yyyy/MM/dd shape as dataAktualizacji, in the default time
            // zone. It is reached only when every step above succeeded, so a failed run keeps the
            // old date and the next run sends it again.
            String str_data = new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis()));
            MySingleton.getInstance().getBaza().ustawDataAktualizacji(str_data);
            MySingleton.getInstance().getBaza().UsunStarszeLiturgie();
            str_data = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
            // Full timestamp of this successful run, stored as the "aktualizacjaBackground"
            // setting.
            MySingleton.getInstance().getBaza().zapiszUstawienia("aktualizacjaBackground", str_data);

        } catch (Exception e1) {
            // a failed step silently ends the update
        }
        // Reached both after success and after any caught exception, so the in-progress flag is
        // cleared either way.
        MySingleton.getInstance().setAktualizacjaTrwa(false);
        return null;
    }

    /**
     * Fetches prayer texts from a remote API and stores them as one JSON object that maps each ids
     * value to its modlitwa text. Any failure, including an error status for which getInputStream
     * throws, is swallowed so the update goes on.
     */
    private void doPrayUrls(){
        System.out.println("AsyncAktualizacja");
        URL url = null;
        HttpURLConnection urlConnection = null;
        try {
            String APPID = URLEncoder.encode("000000000", "UTF-8");
            String USERID = URLEncoder.encode(String.valueOf(MySingleton.getInstance().USER_AUDIO_ID), "UTF-8");
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyyMMdd");
            // The date is taken in GMT, so the key uses the UTC calendar day whatever the device
            // zone is.
            dateFormat2.setTimeZone(TimeZone.getTimeZone("gmt"));
            String dd = dateFormat2.format(new Date(System.currentTimeMillis()));
            // appkey is the app id number multiplied by today's yyyyMMdd value, plus 753, plus the
            // user id, sent as its decimal string; BigDecimal keeps the arithmetic exact.
            BigDecimal dd2 = new BigDecimal(dd);
            BigDecimal aAPPID = new BigDecimal("000000000");
            BigDecimal bUSERID = new BigDecimal(MySingleton.getInstance().USER_AUDIO_ID);
            BigDecimal wynik = aAPPID.multiply(dd2);
            BigDecimal wynik2 = wynik.add(new BigDecimal(753));
            BigDecimal wynik3 = wynik2.add(bUSERID);
            String APPKEY = URLEncoder.encode(String.valueOf(wynik3), "UTF-8");

            url = new URL("https://www.biblijni.pl/biblijni_api/modlitwy.php");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            // add request header
            urlConnection.setRequestProperty("User-Agent", "Android Agent");
            urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
            urlConnection.setDoOutput(true);
            // Form-style body whose values were URL-encoded above.
            String urlParameters = "appid=" + APPID + "&userid=" + USERID + "&appkey=" + APPKEY;

            // Send post request
            OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
            wr.write(urlParameters);
            // flush pushes the body out before getResponseCode starts reading the response.
            wr.flush();

            int responseCode = urlConnection.getResponseCode();
            System.out.println("Response Code : " + responseCode);

            InputStream inputStream = urlConnection.getInputStream();
            String response = inputStreamToString(inputStream).toString().trim();
            // The reply is expected to be a JSON array of objects with ids and modlitwa fields; a
            // repeated ids replaces the earlier text, since put overwrites the key.
            JSONArray jaMod = new JSONArray(response);
            JSONObject mapaB = new JSONObject();
            for (int i = 0; i < jaMod.length(); i++) {
                JSONObject jso = jaMod.getJSONObject(i);
                if (jso != null) {
                    String ids = jso.getString("ids");
                    String modlitwa = jso.getString("modlitwa");
                    mapaB.put(ids, modlitwa);
                }
            }

            // The map is stored as a single JSON string.
            MySingleton.getInstance().getBaza().zapiszUstawieniaModlitwBiblijni(mapaB.toString());

        } catch (Exception ex) {
            // prayers are optional; failures are ignored
        }
    }

    /**
     * Reads the whole stream as UTF-8 and concatenates the lines with their breaks dropped, so
     * "a\nb" comes back as "ab". The stream is not closed here, and callers close it themselves.
     */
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
