/*
 * Holds process-wide app state in one instance: the application context, the database handle,
 * screen and playback flags, share and font settings, play lists, plus network checks and the
 * scheduling of background updates. initInstance must run before getInstance returns anything but
 * null, and before any method that touches the context. initDB must run before the database-backed
 * getters, which otherwise work on a null handle. Most fields are plain values that one part of
 * the app sets and another reads, so callers must set them before the reading screen or service
 * asks for them.
 */
package com.elnotia.app;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnotia.entity.MediaContainer;
import com.elnotia.przewodnikduchowy.R;

import java.io.IOException;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class MySingleton {

    private static MySingleton instance = null;
    /**
     * Static so the network checks, database and media helpers can reach it; it is the context
     * passed to the most recent initInstance call.
     */
    private static Context appContext;
    private BazaDanych bazaDanych;
    /**
     * View whose play/pause controls setIsPlaying redraws; while it is null only the flag changes.
     */
    public View curr_inflated_view;
    /** Biblijni user id in memory; -1 until it is read from the "audio_id_user" setting. */
    public int USER_AUDIO_ID = -1;
    /** Set once a user-id request has been started, so only one runs per process. */
    public Boolean pobieranie_UserAudioId = false;
    private String mess;
    private int przegladanaStrona = 0;
    /**
     * Chosen liturgy date in epoch milliseconds; 0 means none is chosen and the current time is
     * used instead.
     */
    private long dataLiturgii = 0;
    private String[] trackUrls;
    private int ulubioneCount = 0;
    private String PIN = "";
    private Boolean haslo = false;
    private Boolean serviceDziala = false;
    private Boolean firstRun = true;
    private Boolean aktualizacjaSprawdzonaRun = false;
    private Boolean dostepne = false;
    private Boolean firstRunAktualizacja = false;
    private Boolean krecony = false;
    private Boolean aktualizacjaTrwa = false;
    private String share_data = "";
    private String share_typ = "";
    private String data_do_grania = "";
    private String co_grac = "";
    /**
     * Defaults used until setFontType or setFontSize replace them; the size is kept as a string,
     * not a number.
     */
    private String font_type = "Times_New_Roman.ttf";
    private String font_size = "16";
    private String text_do_share = "";

    private String modlitwaNagranieURL = "";
    private String[] modlitwyIDzNagraniami;
    /**
     * Guards sprawdzAktualizacjeBackground so a second call does not schedule another run while
     * one is pending or running.
     */
    private Boolean trwaAktualizacja = false;

    private MediaContainer mediaContainer;
    private MediaPlayer mediaPlayer;

    private Boolean isplaying=false;

    /**
     * Stores the flag first, then redraws the play/pause component of curr_inflated_view. False
     * shows the play icon with the label Play, and true shows the pause icon with Stop. The
     * component is made visible in both cases. Any exception from the view lookups or casts is
     * ignored, so the stored flag can change even when the screen does not.
     */
    public void setIsPlaying(Boolean isplaying) {
        this.isplaying = isplaying;
        try {
            if (curr_inflated_view != null) {
                RelativeLayout pp_componnet = (RelativeLayout) curr_inflated_view.findViewById(R.id.playPause_component);
                if(isplaying == false){
                    if (pp_componnet != null) {
                        pp_componnet.setVisibility(View.VISIBLE);
                        ((ImageButton) curr_inflated_view.findViewById(R.id.play_view)).setImageResource(R.drawable.play);
                        ((TextView) curr_inflated_view.findViewById(R.id.tv_playinfo)).setText("Play");
                    }
                }else{
                    if (pp_componnet != null) {
                        pp_componnet.setVisibility(View.VISIBLE);
                        ((ImageButton) curr_inflated_view.findViewById(R.id.play_view)).setImageResource(R.drawable.pause);
                        ((TextView) curr_inflated_view.findViewById(R.id.tv_playinfo)).setText("Stop");
                    }
                }

            }
        } catch (Exception e) {
        }
    }


    private MySingleton() {
    }

    public Boolean getIsPlaying() {
        return this.isplaying;
    }

    /**
     * Each call makes a new instance, so state held by the previous one, including its database
     * handle and player, is not carried over.
     */
    public static void initInstance(Context ctx) {
        appContext = ctx;
        instance = new MySingleton();
    }

    /**
     * Returns null until initInstance has been called.
     */
    public static MySingleton getInstance() {
        return instance;
    }

    /**
     * True only when the Wi-Fi network is connected or still connecting; mobile data does not
     * count here.
     */
    public boolean isWiFiConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        return isConnected;
    }

    /**
     * Opens the database only the first time. Later calls keep the same handle but still reset the
     * krecony flag to false.
     */
    public void initDB() {
        if (bazaDanych == null) {
            bazaDanych = new BazaDanych(appContext);
        }
        setKrecony(false);
    }

    public BazaDanych getBaza() {
        return bazaDanych;
    }

    public void ustawPrzegladanaStrone(int strona) {
        przegladanaStrona = strona;
    }

    public int pobierzPrzegladanaStrona() {
        return przegladanaStrona;
    }

    public void setMess(String mess) {
        this.mess = mess;

    }

    public String getMess() {
        return mess;
    }

    public void ustawDataLiturgi(long d) {
        dataLiturgii = d;
    }

    /**
     * Any value above 0 set through ustawDataLiturgi wins. A value of 0, or a negative one, falls
     * back to the current time, so ustawDataLiturgi(0) returns to today.
     */
    public long pobierzDataLiturgi() {
        long currentTimeMillis;
        if (dataLiturgii > 0) {
            currentTimeMillis = dataLiturgii;
        } else {
            currentTimeMillis = System.currentTimeMillis();
        }
        return currentTimeMillis;
    }

    /**
     * Checks Wi-Fi first, then mobile, and finally falls back to whatever network is active, so
     * a connection of any other type still counts.
     */
    public boolean isConnected() {
        NetworkInfo networkInfo;
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo == null || !wifiInfo.isConnectedOrConnecting()) {
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileInfo == null || !mobileInfo.isConnectedOrConnecting()) {
                networkInfo = null;
            } else {
                networkInfo = mobileInfo;
            }
        } else {
            networkInfo = wifiInfo;
        }
        // A connected Wi-Fi or mobile network returns true here; otherwise the active network of
        // any type decides.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            return true;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting()) {
            return false;
        }
        return true;
    }

    public void setUlubioneCount(int u) {
        ulubioneCount = u;
    }

    /**
     * Reads the count from the database on every call, overwriting any value from
     * setUlubioneCount. If the database is not opened or the query throws, it reports 0.
     */
    public int getUlubioneCount() {
        try {
            ulubioneCount = bazaDanych.ulubioneCount();
        } catch (Exception ignored) {
            ulubioneCount = 0;
        }
        return ulubioneCount;
    }

    /**
     * Reads the pin setting fresh on each call and caches it in PIN; initDB must have run first.
     */
    public String pobierzPIN() {
        PIN = bazaDanych.pobierzUstawienie("pin");
        return PIN;
    }

    public String pobierzLogin() {
        return bazaDanych.pobierzUstawienie("email");
    }

    public void setHaslo(Boolean h) {
        haslo = h;
    }

    public Boolean getHaslo() {
        return haslo;
    }

    public Boolean getServiceDziala() {
        return serviceDziala;
    }

    public void setServiceDziala(Boolean serviceDziala) {
        this.serviceDziala = serviceDziala;
    }

    public Boolean getFirstRun() {
        return firstRun;
    }

    public void setFirstRun(Boolean firstRun) {
        this.firstRun = firstRun;
    }

    public Boolean isAktualizacjaSprawdzona() {
        return aktualizacjaSprawdzonaRun;
    }

    public void setAktualizacjaSprawdzona(Boolean aktualizacjaSprawdzona) {
        this.aktualizacjaSprawdzonaRun = aktualizacjaSprawdzona;
    }

    public void setAktualizacjeDostepne(Boolean dostepne) {
        this.dostepne = dostepne;
    }

    public Boolean getAktualizacjeDostepne() {
        return dostepne;
    }

    /**
     * Returns true only when the aktualizacjaBackground setting holds a time no more than 15 whole
     * minutes ago, and caches the result in firstRunAktualizacja. Minutes are truncated, so a gap
     * of 15 min 59 s gives 15 and still returns true, while a gap of 16 minutes returns false. An
     * empty or missing setting returns false.
     */
    public Boolean getFirstRunAktualizacja() {
        firstRunAktualizacja = true;
        String aktualizacja_background = getBaza().pobierzUstawienie("aktualizacjaBackground");
        if (aktualizacja_background != null && !aktualizacja_background.equals("")) {
            Calendar lastTime = Calendar.getInstance();
            try {
                SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                java.util.Date date= dateFormat.parse(aktualizacja_background);
                lastTime.setTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar today = Calendar.getInstance();
            // A stored time in the future gives a negative gap, which also counts as recent.
            long diff = today.getTimeInMillis() - lastTime.getTimeInMillis();
            int minutly = (int) (diff / 1000 / 60);
            if (minutly > 15) {
                firstRunAktualizacja = false;
            }
        } else {
            firstRunAktualizacja = false;
        }
        return firstRunAktualizacja;
    }

    public void setFirstRunAktualizacja(Boolean firstRunAktualizacja) {
        this.firstRunAktualizacja = firstRunAktualizacja;
    }

    public Boolean getKrecony() {
        return krecony;
    }

    public void setKrecony(Boolean krecony) {
        this.krecony = krecony;
    }

    public void setAktualizacjaTrwa(Boolean aktualizacjaTrwa) {
        this.aktualizacjaTrwa = aktualizacjaTrwa;
    }

    public Boolean getAktualizacjaTrwa() {
        return aktualizacjaTrwa;
    }

    public void setShareTyp(String shareTyp) {
        this.share_typ = shareTyp;
    }

    public String getShareTyp() {
        return share_typ;
    }

    public void setShareData(String shareData) {
        this.share_data = shareData;
    }

    public String getShareData() {
        return share_data;
    }

    public MediaPlayer getMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        return mediaPlayer;
    }

    /**
     * Built lazily with the application context. If the constructor throws one of the caught
     * exceptions, null is returned and the next call tries again.
     */
    public MediaContainer getMediaContainer() {
        if (mediaContainer == null) {
            try {
                mediaContainer = new MediaContainer(appContext);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mediaContainer;
    }


    public  String getFontType(){
        return  font_type;
    }
    public void setFontType( String fontType){
        font_type = fontType;
    }
    public  String getFontSize(){
        return font_size;
    }
    public void setFontSize( String fontSize){
        font_size = fontSize;
    }



    // play list
    public void setTrackUrls(String[] trackUrls) {
        this.trackUrls = trackUrls;
    }

    public String[] getTrackUrl() {
        return trackUrls;
    }


    /**
     * Play lists keyed by a day string. A second put for the same day replaces the list, and an
     * unknown day returns null.
     */
    HashMap<String, String[]> mapa_audio = new HashMap<String, String[]>();
    public void setTrackForDay(String day,  String[] ModLiturgistId){
        mapa_audio.put(day, ModLiturgistId);
    }
    public String[] getTracksForDay(String day){
        return mapa_audio.get(day);
    }


    public   void setTextDoShare( String text){
        text_do_share = text;
    }
    /**
     * Wraps the stored text in a new one-element array on each call.
     */
    public   String[] pobierzTextDoShare(){
        return new String[]{text_do_share};
    }





    /**
     * Starts a background update only when four conditions hold: no background update was recorded
     * in the last 15 minutes, Wi-Fi is connected, the aktualizujAutomatycznie setting equals 1,
     * and no earlier run is still pending. It then posts two tasks on a Handler for the calling
     * thread's Looper. The first runs at once and checks for updates using the stored update date
     * and last-liturgy date. The second runs 3 s later and applies any updates found.
     */
    public void sprawdzAktualizacjeBackground() {
        final Boolean wifiConnected = isWiFiConnected();
        final Boolean isConnected = isConnected();
        String aktualizacjaAut = null;
        String aktualizacjaAutGSM = null;
        Boolean isAktualizacja = false;
        Boolean isAktualizacjaGSM = false;
        aktualizacjaAut = getBaza().pobierzUstawienie("aktualizujAutomatycznie");
        aktualizacjaAutGSM = getBaza().pobierzUstawienie("aktualizujAutomatycznieGSM");
        final String aktu = getBaza().pobierzDataAktualizacji();
        final String ostatnia = getBaza().pobierzDataOstatniejLiturgii();
        if (aktualizacjaAut != null && aktualizacjaAut.equals("1")) {
            isAktualizacja = true;
        }
        if (aktualizacjaAutGSM != null && aktualizacjaAutGSM.equals("1")) {
            isAktualizacjaGSM = true;
        }

        // trwaAktualizacja is set before posting, so a repeated call within the 3 s window is
        // skipped.
        if (!getFirstRunAktualizacja() && wifiConnected && isAktualizacja && !trwaAktualizacja) {
            trwaAktualizacja = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        trwaAktualizacja = true;
                        AktualizacjaSprawdz aktualizacja = new AktualizacjaSprawdz(aktu, ostatnia);
                        aktualizacja.execute("");
                    } catch (Exception e) {
                    }
                }
            }, 0);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The flags are read once and not waited on. If availability or the
                        // checked flag is still false after 3 s, nothing is started in this run.
                        Boolean aktualizacjeDostepen = getAktualizacjeDostepne();
                        Boolean sprawdzono = isAktualizacjaSprawdzona();
                        if (aktualizacjeDostepen && sprawdzono && wifiConnected) {
                            AsycBackgroundAktualizacja aktualizowanie = new AsycBackgroundAktualizacja(MySingleton.appContext);
                            aktualizowanie.execute("");
                            setAktualizacjaSprawdzona(true);
                            // Saving this timestamp makes getFirstRunAktualizacja return true for
                            // the next 15 minutes, which blocks further runs. The same yyyy/MM/dd
                            // HH:mm:ss pattern is used there to parse it back.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                            // java.sql.Date extends java.util.Date, so the formatter prints the
                            // full time of day here, not just the date.
                            String data = dateFormat.format(new Date(System.currentTimeMillis()));
                            getBaza().zapiszUstawienia("aktualizacjaBackground", data);
                        }
                    } catch (Exception e) {
                    }
                    // Cleared after the try whether the update started, was skipped or threw, so a
                    // later call can schedule again.
                    trwaAktualizacja = false;
                }
            }, 3000);
        }
    }




    public String getDataDoGrania() {
        return data_do_grania;
    }
    public void setDataDoGrania(String data) {
        data_do_grania = data;
    }

    public String getCoGrac() {
        return co_grac;
    }
    public void setCoGrac(String gc) {
        co_grac = gc;
    }

    public String[] getModlitwyNagraniaID() {
        return modlitwyIDzNagraniami;

    }
    public void setModlitwyNagraniaID(String[] modlitwyNagranieURL) {
        modlitwyIDzNagraniami = modlitwyNagranieURL;
    }

    public String pobierzModlitwaNagranieURL() {
        return modlitwaNagranieURL;
    }
    public void setModlitwaNagranieURL(String modlitwaNagranieURL) {
        this.modlitwaNagranieURL = modlitwaNagranieURL;
    }


}
