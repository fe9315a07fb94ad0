/*
 * A bottom menu bar for the note screen, built as a RelativeLayout that inflates its own layout
 * and wires five image buttons. The send, edit and delete handlers all read the note text from the
 * hosting activity's tv_widok view and do nothing when that view is absent. Edit and delete also
 * cast the host to WidokTextu to get the note id, so this menu only works fully inside that
 * activity. Favourites and home navigate elsewhere, and the favourites count is refreshed from
 * MySingleton each time the bar is attached to a window.
 */
package com.elnotia.przewodnikduchowy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnotia.app.MySingleton;

public class MenuNotatki extends RelativeLayout {
     private LayoutInflater inflater;
    /** The parent context */
    private Context mContext;
    /**
     * Holds the favourites-count label; it is only assigned and written in onAttachedToWindow.
     */
    private TextView tv;
    
    /**
     * The context must be a FragmentActivity, because the font setup casts it to reach the assets.
     * Inflating with attachToRoot true makes the menu views children of this layout, which is why
     * the findViewById calls below can run on this object.
     */
    public MenuNotatki(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.menu_notatki, this, true);
        ImageButton ulubioneView = (ImageButton) findViewById(R.id.ulubione_view);
        ulubioneView.setOnClickListener(ulubioneViewListener);
        ImageButton homeView = (ImageButton) findViewById(R.id.home_view);
        homeView.setOnClickListener(homeViewListener);
        ImageButton edytujNotatke = (ImageButton) findViewById(R.id.edit_note);
        edytujNotatke.setOnClickListener(editNoteListener);
        ImageButton wyslijNotatke = (ImageButton) findViewById(R.id.send_note);
        wyslijNotatke.setOnClickListener(sendNoteListener);
        ImageButton usunNotatki = (ImageButton) findViewById(R.id.delete_note);
        usunNotatki.setOnClickListener(deleteNoteListener);
        
        //font setup
        Typeface font = Typeface.createFromAsset(((FragmentActivity) mContext).getAssets(), MySingleton.getInstance().getFontType());
        TextView tvEdit = (TextView) findViewById(R.id.tv_editinfo);
        TextView tvHome = (TextView) findViewById(R.id.tv_homeinfo);
        TextView tvUlubione = (TextView) findViewById(R.id.tv_ulubioneinfo);
        TextView tvSend = (TextView) findViewById(R.id.tv_sendinfo);
        TextView tvUsun = (TextView) findViewById(R.id.tv_usuninfo);
        // The five labels share one Typeface, loaded from the asset path returned by
        // getFontType(). A new Typeface is created for each menu instance.
        tvEdit.setTypeface(font);
        tvHome.setTypeface(font);
        tvUlubione.setTypeface(font);
        tvSend.setTypeface(font);
        tvUsun.setTypeface(font);
	
    }
    
    /**
     * This sends only the displayed text under "TEXTU", without the note id.
     */
    private View.OnClickListener sendNoteListener = new View.OnClickListener() {
        // The text is read from the host activity, not from this layout, when the button is
        // clicked, so it reflects whatever the screen shows at that moment.
        public void onClick(View v) {
	   FragmentActivity activity = (FragmentActivity) mContext;
	   TextView tv = (TextView) activity.findViewById(R.id.tv_widok);
	   if (tv!=null){
	   String noteText = tv.getText().toString();
	   Intent i = new Intent(mContext, WyslijNotatke.class);
	   i.putExtra("TEXTU", noteText);
	   activity.startActivity(i);
	   activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	   
	   }
        }
    };
    
    private View.OnClickListener deleteNoteListener = new View.OnClickListener() {
        public void onClick(View v) {
	   final FragmentActivity activity = (FragmentActivity) mContext;
	   final TextView tv = (TextView) activity.findViewById(R.id.tv_widok);
	   // The confirmation dialog only appears when the host shows tv_widok. Answering "no" just
	   // dismisses it, with no other effect.
	   if (tv!=null){
	      new AlertDialog.Builder(mContext)
	       .setTitle("Usuwanie notatki")
	       .setMessage("Czy napewno chcesz usunąć notatkę?")
	       .setIcon(android.R.drawable.ic_dialog_alert)
	       .setPositiveButton(R.string.tak, new DialogInterface.OnClickListener() {
	  public void onClick(DialogInterface dialog, int which) {
		//usun
		// The id comes from the hosting WidokTextu activity, so which note is deleted depends on
		// that activity's state when the user confirms.
		String id_notatki = ((WidokTextu) activity).getNotatkaId();
		MySingleton.getInstance().getBaza().usunNotatke(id_notatki);
		
		// The result is set before finish() so the activity that started this screen receives code
		// 876 in its onActivityResult.
		activity.setResult(876);
		activity.finish();
	  }
})
	       .setNegativeButton(R.string.nie, null).show();
	   
	   }
        }
    };
    
    private View.OnClickListener editNoteListener = new View.OnClickListener() {
        public void onClick(View v) {
        	FragmentActivity activity = (FragmentActivity) mContext;
        	TextView tv = (TextView) activity.findViewById(R.id.tv_widok);
        	if (tv!=null){
        		String noteText = tv.getText().toString();
        		// The host must be a WidokTextu or this cast throws. Request code 0 routes the
        		// editor's result back to the host's onActivityResult.
        		String id_notatki = ((WidokTextu) activity).getNotatkaId();
        		Intent i = new Intent(mContext, UtworzNotatke.class);
        		i.putExtra("TEXT_DLA_NOTATKI", noteText);
        		i.putExtra("ID_NOTATKI", id_notatki);
        		activity.startActivityForResult(i, 0);
        		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        
        	}
        }
    };
    
    
    private View.OnClickListener homeViewListener = new View.OnClickListener() {
        public void onClick(View v) {
	    Intent i = new Intent(getContext(), MainActivity.class);
            // With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
            // activities above it are finished. Unlike the other buttons, no slide transition is
            // applied.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getContext().startActivity(i);
        }
    };
    
    private View.OnClickListener ulubioneViewListener = new View.OnClickListener() {
        public void onClick(View v) {
	    // When getHaslo() is true, only a toast is shown and no screen opens.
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
    
    @Override
    protected void onAttachedToWindow() {
	super.onAttachedToWindow();
	   
	   // The count is read again on every attach, so a re-attached menu shows the current value.
	   // While the menu stays attached, the label is not updated.
	   tv = (TextView) findViewById(R.id.tv_ulubioneCount);
	   tv.setText(String.valueOf(MySingleton.getInstance().getUlubioneCount()));
    }
}
