/*
 * Plays one audio recording at a time through the media player that MySingleton hands out,
 * choosing its address from the singleton's current selection and day. A caller sets a track
 * number, which resets the player and calls prepareTrack. Preparation runs asynchronously:
 * onPrepared starts playback and onCompletion stops it, and both keep the singleton's playing flag
 * in step. The player comes from the singleton, so the listeners registered here replace any set
 * on that object elsewhere.
 */
package com.elnotia.entity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Toast;

import com.elnotia.app.MySingleton;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class MediaContainer implements View.OnClickListener,  MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener{

	
	private AssetFileDescriptor afd;
	private MediaPlayer mediaPlayer;
	private int mediaFileLengthInMilliseconds;
	private Context pContext;
	private int trackNumber = 1;

	@SuppressLint("SimpleDateFormat")
	public MediaContainer(Context pContext) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {

		mediaPlayer = MySingleton.getInstance().getMediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnBufferingUpdateListener(this);
		this.pContext = pContext;
		mediaPlayer.setOnCompletionListener(this);
	}


	public int getTrackNumber() {
		return trackNumber;
	}

	/**
	 * Stores the number, then stops the player and resets it to the idle state that setDataSource
	 * requires. The listeners are registered again before prepareTrack runs. Any failure is only
	 * printed.
	 */
	public void setTrackNumber(int trackNumber) {
		this.trackNumber = trackNumber;
		try {
			if(mediaPlayer.isPlaying()){
				mediaPlayer.stop();
			}
			mediaPlayer.reset();

			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
			prepareTrack();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {

	}


	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}


	@Override
	public void onCompletion(MediaPlayer mp) {
		holdPlayer();
	}


	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		MySingleton.getInstance().setIsPlaying(true);
	}

	
	@SuppressLint("SimpleDateFormat")
	public void prepareTrack(){

		String url = null;
		try {
			String dataDoGrania = MySingleton.getInstance().getDataDoGrania();
			String[] dzienneCzytania = MySingleton.getInstance().getTracksForDay(dataDoGrania);
			String coGrac = MySingleton.getInstance().getCoGrac();
			// In prayer-book mode the prayer recording's own URL is used. Otherwise the default is
			// the first track URL. When the day has readings, it is replaced by index 0 to 3 for
			// the four reading labels, and an unknown label keeps the default.
			if(coGrac.equals("Modlitewnik")){
				url = MySingleton.getInstance().pobierzModlitwaNagranieURL();
			} else {
				url = MySingleton.getInstance().getTrackUrl()[0];
				if(dzienneCzytania!=null && coGrac.equals("Pierwsze czytanie")){
					url = dzienneCzytania[0];
				} else if(dzienneCzytania!=null && coGrac.equals("Drugie czytanie")){
					url = dzienneCzytania[1];
				} else if(dzienneCzytania!=null && coGrac.equals("Ewangelia")){
					url = dzienneCzytania[2];
				} else if(dzienneCzytania!=null && coGrac.equals("Rozważanie")){
					url = dzienneCzytania[3];
				}
			}
			// With no address the player stays reset, no preparation starts and only a message is
			// shown.
			if(url==null || url.equals("")){
				Toast.makeText(pContext, "Błąd inicjalizacji odtwarzacza", Toast.LENGTH_LONG).show();
				return;
			}
			
			// Builds a per-request suffix. Today's GMT date is read as the number yyyyMMdd,
			// multiplied by a fixed factor, and then the salt and the user audio id are added.
			SimpleDateFormat dfDate  = new SimpleDateFormat("yyyyMMdd");
			dfDate.setTimeZone(TimeZone.getTimeZone("gmt")); // ensure time is in Zulu
			String date = dfDate.format(new Date(System.currentTimeMillis()));
			BigDecimal now = new BigDecimal(date);
			BigDecimal licz1 = new BigDecimal(636328494); 
			licz1 = licz1.multiply(now);
			BigDecimal salt = new BigDecimal(753);
			BigDecimal user_uiD = new BigDecimal(MySingleton.getInstance().USER_AUDIO_ID);
			licz1 = licz1.add(salt).add(user_uiD);
			
			String postfix = "_" + MySingleton.getInstance().USER_AUDIO_ID + "_" + licz1+".mp3"; 
			// String.replace changes every ".mp3", so ".../a.mp3" becomes
			// ".../a_636328494_<id>_<value>.mp3". An address without ".mp3" is used unchanged.
			url = url.replace(".mp3", "_" + 636328494 +postfix);
			mediaPlayer.setDataSource(url);
			// Prepared off the UI thread; onPrepared starts playback.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(pContext, "Błąd inicjalizacji odtwarzacza", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Stops the player only if it is playing, but always clears the singleton's playing flag,
	 * including after natural completion.
	 */
	public void holdPlayer(){
		if(mediaPlayer.isPlaying()){
			mediaPlayer.stop();
		}
		MySingleton.getInstance().setIsPlaying(false);
	}
}
