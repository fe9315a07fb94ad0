/*
 * A shared bottom menu bar, built as a RelativeLayout that inflates its own layout, sets one font
 * on its labels and wires its buttons. Playback state is not kept here. Each play-button click
 * reads it from MySingleton and then drives the MediaContainer, so the button acts as a toggle
 * over the singleton's state. The favourites, info and settings handlers share one gate: when
 * MySingleton.getHaslo() returns true they show a toast instead of navigating. The pin button,
 * which opens the login dialog, is hidden on attach when getHaslo() is false.
 */
package com.elnotia.przewodnikduchowy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnotia.app.MySingleton;
import com.elnotia.entity.MediaContainer;

public class Menu_Dolne extends RelativeLayout {
    private LayoutInflater inflater;
    /** The parent context */
    private Context mContext;
    private TextView tv;
    private ImageButton play;
    private RelativeLayout aktualizujtext_component;
    private TextView tv_play;
    private RelativeLayout play_layout;
    
    /**
     * This field is overwritten from getIsPlaying() at the start of every click, so the value
     * assigned at the end of a click never decides the next one.
     */
    private Boolean gra = false;
    
    public Menu_Dolne(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The context must be a FragmentActivity, because the font line below casts it to read the
        // assets.
        inflater.inflate(R.layout.menu_example, this, true);
        
        Typeface font = Typeface.createFromAsset(((FragmentActivity) mContext).getAssets(), MySingleton.getInstance().getFontType());
        TextView tvAktualizuj = (TextView) findViewById(R.id.tv_aktualizujinfo);
        TextView tvHome = (TextView) findViewById(R.id.tv_homeinfo);
        TextView tvUlubione = (TextView) findViewById(R.id.tv_ulubioneinfo);
        TextView tvUstawienia = (TextView) findViewById(R.id.tv_ustawieniainfo);
        TextView tvInfo = (TextView) findViewById(R.id.tv_info);
        
     
        play_layout = (RelativeLayout) findViewById(R.id.playPause_component);
	// The play/pause component starts hidden, and nothing in this class makes it visible again.
	play_layout.setVisibility(View.GONE);
	 play = (ImageButton) findViewById(R.id.play_view);
        play.setOnClickListener(playListener);
	tv_play = (TextView) findViewById(R.id.tv_playinfo);
        tvAktualizuj.setTypeface(font);
        tvHome.setTypeface(font);
        tvUlubione.setTypeface(font);
        tvUstawienia.setTypeface(font);
        tvInfo.setTypeface(font);
        
        ImageButton homeView = (ImageButton) findViewById(R.id.home_view);
        homeView.setOnClickListener(homeViewListener);
        ImageButton infoView = (ImageButton) findViewById(R.id.info_view);
        infoView.setOnClickListener(infoViewListener);
        ImageButton ulubioneView = (ImageButton) findViewById(R.id.ulubione_view);
        ulubioneView.setOnClickListener(ulubioneViewListener);
        ((ImageButton) findViewById(R.id.pin_view)).setOnClickListener(pinViewListener);
        ((ImageButton) findViewById(R.id.ustawienia_view)).setOnClickListener(ustawieniaViewListener);
	
	
    }
    
   private View.OnClickListener playListener = new View.OnClickListener() {
        public void onClick(View v) {
	   // The field is final so the delayed Runnable below can capture it.
	   final MediaContainer mediaCon = MySingleton.getInstance().getMediaContainer();
	   gra = MySingleton.getInstance().getIsPlaying();
	  // If the singleton reports no playback, the button switches to pause/"Stop" and the track
	  // change is posted. Otherwise it switches back to play/"Play" and the player is held.
	  if (!gra){
	     play.setImageResource(R.drawable.pause);
	     tv_play.setText("Stop");
	     Handler handler = new Handler();
	    // new Handler() binds to the looper of the thread running onClick. The Runnable therefore
	    // runs on that thread about 10 ms later, after the icon and label have changed, and it
	    // passes track number 99 to the container.
	    handler.postDelayed(new Runnable(){
	   public void run(){
	   mediaCon.setTrackNumber(99);
	    }}, 10);
	     gra=true;
	  } else {
	     play.setImageResource(R.drawable.play);
	  tv_play.setText("Play");
	  mediaCon.holdPlayer();
	  gra=false;
	  }
	  
       }
    };
   
    
    /**
     * Attached to the pin button: opens the login dialog.
     */
    private View.OnClickListener pinViewListener = new View.OnClickListener() {
        public void onClick(View v) {
	   FragmentActivity activity = (FragmentActivity) mContext;
	   // Each click creates a new Logowanie fragment and shows it under the tag
	   // "LogowanieDialogFragment".
	   DialogFragment newFragment = new Logowanie();
	  newFragment.show(activity.getSupportFragmentManager(), "LogowanieDialogFragment");      
        }
    };
    
    private View.OnClickListener homeViewListener = new View.OnClickListener() {
        public void onClick(View v) {
	    Intent i = new Intent(getContext(), MainActivity.class);
	    // The HOME_PRESSED extra carries the string "9899" to MainActivity. CLEAR_TOP then
	    // finishes any activities above an existing MainActivity instance.
	    i.putExtra("HOME_PRESSED", "9899");
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getContext().startActivity(i);
        }
    };
    
    private View.OnClickListener ulubioneViewListener = new View.OnClickListener() {
        public void onClick(View v) {
	    if (MySingleton.getInstance().getHaslo()){
	       Toast.makeText(mContext, "Aby korzystać z tej funkcjonalności należy się zalogować", Toast.LENGTH_SHORT).show();
	    } else {
		Intent i = new Intent(getContext(), Ulubione.class);
	    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(i);
            ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	    }
        }
    };
    
    private View.OnClickListener infoViewListener = new View.OnClickListener() {
        public void onClick(View v) {
	    // Uses the same getHaslo() gate as favourites before opening Onas with a slide transition.
	    if (MySingleton.getInstance().getHaslo()){
	       Toast.makeText(mContext, "Aby korzystać z tej funkcjonalności należy się zalogować", Toast.LENGTH_SHORT).show();
	    } else {
		Intent i = new Intent(getContext(), Onas.class);
	    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(i);
            ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	    }
        }
    };
    
     /**
      * Attached to the settings button; a screen may set its own listener over it. Exceptions
      * from showing the dialog are caught and discarded.
      */
     private View.OnClickListener ustawieniaViewListener = new View.OnClickListener() {
        public void onClick(View v) {
	  if (MySingleton.getInstance().getHaslo()){
	      Toast.makeText(mContext, "Aby korzystać z tej funkcjonalności należy się zalogować", Toast.LENGTH_SHORT).show();
	   } else {
	   try{
	   // Create an instance of the dialog fragment and show it
	   FragmentActivity activity = (FragmentActivity) mContext;
	   // A new Options fragment is shown under the tag "NoticeDialogFragment" on every click that
	   // passes the getHaslo() gate.
	   DialogFragment newFragment = new Options();
	  newFragment.show(activity.getSupportFragmentManager(), "NoticeDialogFragment");
	  } catch(Exception e){
	  }
	  
        }
    }};
    
    @Override
    protected void onAttachedToWindow() {
	super.onAttachedToWindow();
	   
	   // The favourites count is read from the singleton on each attach, not while the menu is
	   // shown.
	   tv = (TextView) findViewById(R.id.tv_ulubioneCount);
	   tv.setText(String.valueOf(MySingleton.getInstance().getUlubioneCount()));
	   
	   // The pin is hidden only when getHaslo() is false, so it stays visible in the same state
	   // where the other buttons show the toast. This code only ever hides it, so a hidden pin
	   // stays hidden for this instance.
	   if (!MySingleton.getInstance().getHaslo()){
	      ImageButton tmpView = (ImageButton) findViewById(R.id.pin_view);
	      (tmpView).setVisibility(View.GONE);
	   }
    }
    
}
