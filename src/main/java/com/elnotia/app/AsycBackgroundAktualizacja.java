/*
 * Refreshes four content sections from the update server in a fixed order: about-us settings,
 * guide, prayer book and liturgy readings. It then fetches a prayer set from a separate API,
 * stamps today's date as the new update date and prunes old liturgy. Each section repeats the same
 * steps: POST with its parameters in the query string, including the previous update date; read
 * and repair the body; parse it; copy its parallel JSON arrays into String arrays; and write them
 * row by row to the database held by MySingleton. syncCount rises once per section, and
 * onPostExecute shows a completion toast only when all four were reached. Any exception in the
 * sections skips everything after it, including the date stamp.
 */
package com.elnotia.app;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.Toast;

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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class AsycBackgroundAktualizacja extends AsyncTask<String, Integer, String> {

    /**
     * Used only for the toast in onPostExecute, so it must still be a valid context when the task
     * finishes.
     */
    private Context activity = null;
    /**
     * ilosc is the number of sections expected, and syncCount counts the sections that got past
     * parsing. ilosc_pozycji bounds each section's save loop, and posrednia tracks the position
     * within it.
     */
    private int syncCount = 0, ilosc = 4, ilosc_pozycji = 0, posrednia = 0;
    private String typ = "";
    /**
     * Holds the update date from before this run. It is read at the start of doInBackground and
     * reused in every section URL and in onPostExecute.
     */
    private String data = "";

    public AsycBackgroundAktualizacja(Context c) {
        this.activity = c;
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

        // syncCount reaches 4 only if every section got past its parse step. It is incremented
        // before each save loop, so a failure while saving the last section still counts.
        if (syncCount==ilosc) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            String currentDate = sdf.format(new Date((System.currentTimeMillis())));
            // the update date as it was before this run, which has just saved today's date
            String savedDate = data;

            // The toast appears only when the date from before this run differs from today's, so a
            // second run on the same day finishes silently.
            if(!currentDate.equals(savedDate)) {
                Toast.makeText(activity, "Aktualizacja zakończona", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected String doInBackground(String... aurl) {
        String url = "";
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        int index = 0, sub_index = 0;
        JSONArray array=null, array_opis=null, array_data=null, array_link=null;
        String result = "", corr = "";
        // This value is read once before any request. When it equals "0000/00/00", the liturgy
        // section calls the pobierz_liturgia script instead of aktualizacja_liturgia.
        data = MySingleton.getInstance().getBaza().pobierzDataAktualizacji();

        try {

            // onas
            typ = "informacje";
            index = 0;
            array = null;
            URL httpurl = new URL("http://www.update-server.example/mobile/aktualizuj_onas.php?pd=" + "liturgia" + "&city=" + "chicago" + "&data=" + data);
            connection = (HttpURLConnection) httpurl.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.connect();
            inputStream = connection.getInputStream();
            result = inputStreamToString(inputStream).toString().trim();
            inputStream.close();
            // The trimmed reply is repaired before parsing: if its first character is not "{",
            // exactly one character is dropped.
            if (!result.substring(0,1 ).equals("{")) result = result.substring(1);
            if (!result.substring(result.length()-1  ).equals("}")) result = result.substring(0, result.lastIndexOf("}"));

            JSONObject jobj    = new JSONObject(result);
            corr               = jobj.getString("corr");
            String pozycje_tresc[] = {}, pozycje_opis[] = {}, pozycje_data[] = {};
            String[] pozycje_link = {};

            // Only a corr of "true" fills the arrays. Otherwise they stay null, the String arrays
            // stay empty, and the loop below saves nothing.
            if (corr!=null&&corr.equals("true")) {
                array          = new JSONArray(jobj.getString("tresc"));
                array_opis = new JSONArray(jobj.getString("opis"));
                array_data     = new JSONArray(jobj.getString("data"));
            }

            if (array!=null) {
                pozycje_tresc  = new String[array.length()];
                for(index=0; index<array.length(); index++) pozycje_tresc[index] = array.get(index).toString();
            }

            if (array_opis!=null) {
                pozycje_opis = new String[array_opis.length()];
                for(index=0; index<array_opis.length(); index++) pozycje_opis[index] = array_opis.get(index).toString();
            }

            if (array_data!=null) {
                pozycje_data = new String[array_data.length()];
                for(index=0; index<array_data.length(); index++) pozycje_data[index] = array_data.get(index).toString();
            }

            //pobieranie ilości pozycji
            ilosc_pozycji = pozycje_tresc.length;
            // The row count comes from tresc, but the loop indexes opis with the same index, so
            // the server must send at least as many opis entries as tresc entries.
            syncCount++;

            //rozpoznanie przy synchronizacji
            for(sub_index=0; sub_index<ilosc_pozycji; sub_index++) {

                posrednia = sub_index+1;
                // Only the opis values are written for this section. tresc supplies just the row
                // count, and the "data" array is parsed but not stored.
                MySingleton.getInstance().getBaza().zapiszUstawienia("onas", pozycje_opis[sub_index]);
                SystemClock.sleep(1);
            }

            // poradnik
            typ = "poradnik";
            index = 0;
            array = null; array_opis = null; array_link = null;
            url = "http://www.update-server.example/mobile/aktualizuj_poradnik.php?pd=" + "liturgia" + "&city=" + "chicago" + "&data=" + data;
            httpurl = new URL(url);
            connection = (HttpURLConnection) httpurl.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.connect();
            inputStream = connection.getInputStream();
            result = inputStreamToString(inputStream).toString().trim();
            inputStream.close();
            if (!result.substring(0,1 ).equals("{"))
                result = result.substring(1);
            if (!result.substring(result.length()-1  ).equals("}"))
                result = result.substring(0, result.lastIndexOf("}"));

            jobj    = new JSONObject(result);
            corr            = jobj.getString("corr");
            // Resetting tresc to an empty array makes the loop run zero times when corr is not
            // "true". In that case opis and link stay null and are never indexed.
            pozycje_tresc = new String[0]; pozycje_opis = null; pozycje_link = null;
            if (corr!=null&&corr.equals("true")) {
                array = new JSONArray(jobj.getString("tresc"));
                array_opis  = new JSONArray(jobj.getString("opis"));
                // The guide's link values are taken from the server's "data" key.
                array_link  = new JSONArray(jobj.getString("data"));
            }

            if (array!=null) {
                pozycje_tresc = new String[array.length()];
                for(index=0; index<array.length(); index++) pozycje_tresc[index]   = array.get(index).toString();
            }

            if (array_opis!=null) {
                pozycje_opis  = new String[array_opis.length()];
                for(index=0; index<array_opis.length(); index++) pozycje_opis[index]    = array_opis.get(index).toString();
            }

            if (array_link!=null) {
                pozycje_link  = new String[array_link.length()];
                for(index=0; index<array_link.length(); index++) pozycje_link[index]    = array_link.get(index).toString();
            }

            //pobieranie ilości pozycji
            ilosc_pozycji = pozycje_tresc.length;
            syncCount++;

            //rozpoznanie przy synchronizacji
            for(sub_index=0; sub_index<ilosc_pozycji; sub_index++) {

                posrednia = sub_index+1;

                // Rows pair link, tresc and opis by position, so all three arrays must be at least
                // as long as tresc.
                MySingleton.getInstance().getBaza().zapiszPoradnik(pozycje_link[sub_index], pozycje_tresc[sub_index], pozycje_opis[sub_index]);
                SystemClock.sleep(1);
            }


            //modlitwy
            typ = "modlitewnik";
            index = 0;
            array = null; array_opis = null; array_link = null;
            url = "http://www.update-server.example/mobile/aktualizuj_modlitewnik.php?pd=" + "liturgia" + "&city=" + "chicago" + "&data=" + data;
            httpurl = new URL(url);
            connection = (HttpURLConnection) httpurl.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.connect();
            inputStream = connection.getInputStream();
            result = inputStreamToString(inputStream).toString().trim();
            inputStream.close();
            if (!result.substring(0,1 ).equals("{"))
                result = result.substring(1);
            if (!result.substring(result.length()-1  ).equals("}"))
                result = result.substring(0, result.lastIndexOf("}"));

            jobj    = new JSONObject(result);
            corr            = jobj.getString("corr");
            // The prayer book follows the same pattern. The empty title array sets the row count
            // when corr fails, and content and typ come from the "tresc" and "typ" keys.
            String[] pozycje_title = new String[0], pozycje_content = null, pozycje_typ = null;

            if (corr!=null&&corr.equals("true")) {
                array = new JSONArray(jobj.getString("tytul"));
                array_opis  = new JSONArray(jobj.getString("tresc"));
                array_link   = new JSONArray(jobj.getString("typ"));
            }


            if (array!=null) {
                pozycje_title = new String[array.length()];
                for(index=0; index<array.length(); index++) pozycje_title[index]   = array.get(index).toString();
            }

            if (array_opis!=null) {
                pozycje_content  = new String[array_opis.length()];
                for(index=0; index<array_opis.length(); index++) pozycje_content[index]    = array_opis.get(index).toString();
            }

            if (array_link!=null) {
                pozycje_typ = new String[array_link.length()];
                for(index=0; index<array_link.length(); index++) pozycje_typ[index]    = array_link.get(index).toString();
            }

            //pobieranie ilości pozycji
            ilosc_pozycji = pozycje_title.length;
            syncCount++;

            //rozpoznanie przy synchronizacji
            for(sub_index=0; sub_index<ilosc_pozycji; sub_index++) {

                posrednia = sub_index+1;
                // Title, content and typ are matched by index, so content and typ must be at least
                // as long as the title array.
                MySingleton.getInstance().getBaza().zapiszModlitewnik(pozycje_title[sub_index], pozycje_content[sub_index], pozycje_typ[sub_index]);
                SystemClock.sleep(1);
            }

            //pobieranie liturgii
            typ = "liturgia";
            // The reset is needed because in this section ilosc_pozycji counts only entries of
            // type "1", not rows.
            ilosc_pozycji = 0;
            index = 0;
            array = null; array_opis = null; array_link = null;
            pozycje_title = new String[0];

            // The stored date picks the endpoint, and both URLs carry the same parameters.
            if(data.equals("0000/00/00")) {
                url = "http://www.update-server.example/mobile/pobierz_liturgia.php?pd=" + "liturgia" + "&city=" + "chicago" + "&data=" + data;
                httpurl = new URL(url);
            }
            else {
                url = "http://www.update-server.example/mobile/aktualizacja_liturgia.php?pd=" + "liturgia" + "&city=" + "chicago" + "&data=" + data;
                httpurl = new URL(url);
            }

            connection = (HttpURLConnection) httpurl.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.connect();
            inputStream = connection.getInputStream();
            result = inputStreamToString(inputStream).toString().trim();
            inputStream.close();
            if (!result.substring(0,1 ).equals("{"))
                result = result.substring(1);
            if (!result.substring(result.length()-1  ).equals("}"))
                result = result.substring(0, result.lastIndexOf("}"));

            jobj    = new JSONObject(result);
            corr            = jobj.getString("corr");

            JSONArray array_publikacja = null, array_typ = null, array_liturgia = null;
            // pozycje_typ_czytania starts empty rather than null, so the type loop can still run
            // its zero rows when corr is not "true".
            String[] pozycje_data_publikacji = null, pozycje_czytanie = null, pozycje_typ_czytania = new String[0], pozycje_data_koscielna = {};

            if (corr!=null&&corr.equals("true")) {
                array = new JSONArray(jobj.getString("tytul"));
                array_opis  = new JSONArray(jobj.getString("tresc"));
                array_link  = new JSONArray(jobj.getString("data_publikacji"));
                array_typ   = new JSONArray(jobj.getString("typ"));
                array_liturgia = new JSONArray(jobj.getString("data_koscielna"));
            }

            if (array!=null) {
                pozycje_title  = new String[array.length()];
                for(index=0; index<array.length(); index++) pozycje_title[index] = array.get(index).toString();
            }

            if (array_opis!=null) {
                pozycje_czytanie = new String[array_opis.length()];
                for(index=0; index<array_opis.length(); index++) pozycje_czytanie[index] = array_opis.get(index).toString();
            }

            if (array_link!=null) {
                pozycje_data_publikacji = new String[array_link.length()];
                for(index=0; index<array_link.length(); index++) pozycje_data_publikacji[index] = array_link.get(index).toString();
            }

            if (array_typ!=null) {
                pozycje_typ_czytania = new String[array_typ.length()];
                for(index=0; index<array_typ.length(); index++) {
                    pozycje_typ_czytania[index] = array_typ.get(index).toString();
                    // Example: types ["1","2","1"] give an ilosc_pozycji of 2, while all three
                    // rows are still saved below.
                    if (pozycje_typ_czytania[index].equals("1")) ilosc_pozycji++;
                }
            }

            if (array_liturgia!=null) {
                pozycje_data_koscielna = new String[array_liturgia.length()];
                for(index=0; index<array_liturgia.length(); index++) pozycje_data_koscielna[index] = array_liturgia.get(index).toString();
            }

            // ilosc_pozycji holds the count of type "1" entries; all entries are saved
            int liczba_pozycji = pozycje_title.length;
            // The save loop is bounded by the title count, not by ilosc_pozycji.
            syncCount++;

            //rozpoznanie przy synchronizacji
            posrednia = 0;
            // Readings, types, publication dates and church dates are read at the same index as
            // the titles, so each array must be at least as long as the title array. Here
            // posrednia counts the type "1" rows seen so far.
            for(sub_index=0; sub_index<liczba_pozycji; sub_index++) {

                if(pozycje_typ_czytania[sub_index].equals("1")) posrednia++;
                MySingleton.getInstance().getBaza().zapiszLiturgie(pozycje_czytanie[sub_index], pozycje_typ_czytania[sub_index], pozycje_data_publikacji[sub_index], pozycje_data_koscielna[sub_index]);
                SystemClock.sleep(1);
            }

            // This call runs after the four sections and before the date stamp. It catches its own
            // exceptions, so a failure inside it does not stop the new date from being saved.
            doPrayUrls();

            //wpisywanie do bazy nowej daty
            String stringdate = "";
            DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
            Date today = new Date(System.currentTimeMillis());
            // Formatted as yyyy/MM/dd in the device's default zone, which is the same format
            // onPostExecute compares against.
            stringdate = df.format(today);

            // This is reached only when no exception occurred in any of the four sections, so a
            // failed run leaves the old date and the next run requests the same range again.
            MySingleton.getInstance().getBaza().ustawDataAktualizacji(stringdate);
            // Old liturgy is pruned only after the new date has been written.
            MySingleton.getInstance().getBaza().UsunStarszeLiturgie ();

        }
        catch (Exception e) {
        }

        // The result is always null. Completion is signalled only through syncCount, which
        // onPostExecute reads.
        return null;
    }


    /**
     * Posts an application id, the user's audio id and a derived key to the prayer API, then
     * stores the returned prayers as one JSON object string. All failures are swallowed, and
     * nothing is saved in that case.
     */
    private void doPrayUrls () {
        System.out.println("AsyncBackgroundAktualizacja");
        String urlParameters = "", response = "";

        try {
            String APP_ID            = "000000000";
            String USER_ID           = String.valueOf(MySingleton.getInstance().USER_AUDIO_ID);
            String Zone_Date_Format  = "yyyyMMdd";
            DateFormat DateFormat_Z  = new SimpleDateFormat(Zone_Date_Format);
            // The key's date part is the current day in GMT, formatted as yyyyMMdd, so devices in
            // different zones produce the same key at the same moment.
            DateFormat_Z.setTimeZone(TimeZone.getTimeZone("gmt"));
            Date Zone_Date           = new Date(System.currentTimeMillis());
            String Date_PoKonw       = DateFormat_Z.format(Zone_Date);
            BigDecimal b_appid       = new BigDecimal(APP_ID);
            // The eight-digit date string is parsed as a whole number and used directly in the
            // arithmetic. BigDecimal keeps the product exact whatever the length of the ids.
            BigDecimal b_zonadate    = new BigDecimal(Date_PoKonw);
            BigDecimal b_userid      = new BigDecimal(MySingleton.getInstance().USER_AUDIO_ID);
            // appkey = appid * date + 753 + userid
            BigDecimal b_appid_result_w1 = b_appid.multiply(b_zonadate);
            BigDecimal b_appid_result_w2 = b_appid_result_w1.add(new BigDecimal(753));
            BigDecimal b_appid_result    = b_appid_result_w2.add(b_userid);
            String APP_KEY           = String.valueOf(b_appid_result);

            // The values are encoded only after the key is computed, so the key arithmetic uses
            // the raw digits.
            APP_ID           = URLEncoder.encode(APP_ID, "UTF-8");
            USER_ID          = URLEncoder.encode(USER_ID, "UTF-8");
            APP_KEY          = URLEncoder.encode(APP_KEY, "UTF-8");

            String url = "https://www.biblijni.pl/biblijni_api/modlitwy.php";
            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();

            //add request header
            con.setRequestMethod("POST");
            con.setRequestProperty("User-Agent", "Android Agent");
            con.setRequestProperty("Accept-Language", "UTF-8");

            // These parameters are sent as a form-style body rather than in the URL.
            urlParameters = "appid=" + APP_ID + "&userid=" + USER_ID + "&appkey=" + APP_KEY;

            // Send post request
            con.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
            wr.write(urlParameters);
            wr.flush();

            // getResponseCode completes the exchange. For an error status, getInputStream below
            // throws, so control jumps to the catch and nothing is stored.
            int responseCode = con.getResponseCode();
            System.out.println("Response Code : " + responseCode);

            InputStream inputStream = con.getInputStream();
            response = inputStreamToString(inputStream).toString().trim();

            // The reply must be a JSON array of objects carrying "ids" and "modlitwa". Each prayer
            // is put into one object keyed by its ids, so a repeated ids keeps the later prayer.
            JSONArray jsonArray = new JSONArray(response);
            int lenght = jsonArray.length();
            JSONObject jsonObject;
            String ids = "";
            String content = "";
            JSONObject temp = new JSONObject();
            for (int i=0; i<lenght; i++) {
                jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject!=null) {
                    ids     = jsonObject.getString("ids");
                    content = jsonObject.getString("modlitwa");
                    temp.put(ids, content);
                }
                jsonObject = null;
            }

            // The whole map is saved as a single string, which becomes "{}" when the server
            // returns an empty array.
            MySingleton.getInstance().getBaza().zapiszUstawieniaModlitwBiblijni(temp.toString());
        }
        catch (Exception e) {
        }
    }


    // metoda konwertująca InputStream do String
    private StringBuilder inputStreamToString(InputStream is) throws IOException {
        // The body is read as UTF-8 through an 8-character buffer. Lines are concatenated without
        // separators, just as in the update check.
        String line = "";
        StringBuilder total = new StringBuilder();
        // wrap a BufferedReader around the InputStream
        BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
        // read response into the StringBuilder and return
        while ((line = rd.readLine()) != null) {
            total.append(line);
        }
        return total;
    }
}
