/*
 * Shows a dialog with three tappable rows, each of which starts ShareToFacebook with a different
 * TYP extra ("facebook", "twitter" or "pozostale") and then cancels the dialog. ShareToFacebook
 * reads that extra to decide how the text is shared. The view is inflated and wired in
 * onCreateDialog, and the dialog's negative button only cancels it.
 */
package com.elnotia.przewodnikduchowy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

public class OptionsShare extends DialogFragment
{
	 /**
	  * Root of the inflated share_dialog layout; the three rows below are looked up inside it, so
	  * it must be inflated first.
	  */
	 private View v;	
	 private RelativeLayout rl_facebook;
	 private RelativeLayout rl_twitter;
	 private RelativeLayout rl_pozostale;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflate the layout for the dialog
        LayoutInflater inflater = getActivity().getLayoutInflater();
        v = inflater.inflate(R.layout.share_dialog, null);
        
        this.rl_facebook = (RelativeLayout) v.findViewById(R.id.rl_facebook);
        this.rl_twitter = (RelativeLayout) v.findViewById(R.id.rl_twitter);
        this.rl_pozostale = (RelativeLayout) v.findViewById(R.id.rl_pozostale);
        
        View.OnClickListener listenerFacebook = new View.OnClickListener() 
        {
          @Override
          public void onClick(View v) 
          {
        	  // Request code 0 is passed, but this class does not override onActivityResult to
        	  // handle a result.
        	  Intent newActivity = new Intent(getActivity(), ShareToFacebook.class);
              newActivity.putExtra("TYP", "facebook"); 
              startActivityForResult(newActivity, 0); 
              // The dialog closes once the share screen is launched; the other two rows repeat
              // these steps with their own TYP value.
              getDialog().cancel();
          }
        };
        this.rl_facebook.setOnClickListener(listenerFacebook);
        
        View.OnClickListener listenerTwitter = new View.OnClickListener() 
        {
          @Override
          public void onClick(View v) 
          {
        	  Intent newActivity = new Intent(getActivity(), ShareToFacebook.class);
              newActivity.putExtra("TYP", "twitter"); 
              startActivityForResult(newActivity, 0); 
              getDialog().cancel();
          }
        };
        this.rl_twitter.setOnClickListener(listenerTwitter);
        
        View.OnClickListener listenerPozostale = new View.OnClickListener() 
        {
          @Override
          public void onClick(View v) 
          {
        	  Intent newActivity = new Intent(getActivity(), ShareToFacebook.class);
              newActivity.putExtra("TYP", "pozostale"); 
              startActivityForResult(newActivity, 0); 
              getDialog().cancel();
          }
        };
        this.rl_pozostale.setOnClickListener(listenerPozostale);

        // The inflated view becomes the whole dialog body; the builder adds only the cancel
        // button, labelled from R.string.anuluj.
        builder.setView(v)
               .setNegativeButton(R.string.anuluj, new DialogInterface.OnClickListener() 
               {
                   @Override
                   public void onClick(DialogInterface dialog, int id) 
                   {
                	   // getDialog() is reached through OptionsShare.this because inside this
                	   // listener plain this refers to the DialogInterface listener.
                	   OptionsShare.this.getDialog().cancel();
                   }
               });

        return builder.create();
    }
	
    /**
     * Returns true only when the whole sequence matches Android's built-in email pattern, since
     * matches() requires a full match rather than a found substring.
     */
    boolean isEmailValid(CharSequence email) 
    {
    	return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
    
    /**
     * Adds nothing beyond the superclass call; all view setup happens in onCreateDialog.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) 
    {
    	
        super.onViewCreated(view, savedInstanceState);
    }
    
	
	
}
