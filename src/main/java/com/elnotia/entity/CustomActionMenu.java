/*
 * Supplies the text-selection action bar for one EditText, replacing its items with a menu that
 * either saves the selected text as a note or deletes saved notes. Both actions go through the
 * database held by the app singleton. They are keyed by the data string and by the type string
 * with "_action" appended, which keeps these entries apart from other notes of the same type. A
 * toast reports the result from the returned row count, and the action mode is then closed.
 */
package com.elnotia.entity;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.elnotia.app.MySingleton;
import com.elnotia.przewodnikduchowy.R;

public class CustomActionMenu implements ActionMode.Callback {

    /**
     * Passed unchanged as the first key of both database calls.
     */
    private String data;
    private String typ;
    private EditText controlka; 
    private Context mContext;

    public CustomActionMenu(EditText control, Context context, String data2, String typ2) {
        controlka=control; 
        mContext=context;
        data=data2;
        typ=typ2;
    }
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The menu is cleared first so that only the items inflated from R.menu.style remain in
        // it.
        MenuInflater inflater = mode.getMenuInflater();
        menu.clear();
        inflater.inflate(R.menu.style, menu);
        mode.setTitle("Zaznaczony tekst");
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

        // Focus is pulled back to the EditText each time the menu is prepared; returning true
        // tells the framework the menu may have changed.
        controlka.requestFocus();

        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    	// Read before any change of focus or text; a selection made backwards has its start after
    	// its end, and no selection gives -1, so the range is ordered and kept inside the text.
    	int sS = Math.max(0, Math.min(controlka.getSelectionStart(), controlka.getSelectionEnd()));
    	int sE = Math.max(0, Math.max(controlka.getSelectionStart(), controlka.getSelectionEnd()));
    	SpannableStringBuilder str = new SpannableStringBuilder(controlka.getText());
    	// Notes saved here under the suffixed type are the ones the list adapter reads back and
    	// highlights inside the matching text.
    	String typAkcji = typ + "_action";
        switch (item.getItemId()) {
        
            case R.id.menu_nowa_notatka:
            	
            	// Example: a selection from 10 back to 4 gives sS 4 and sE 10, so substring(4, 10)
            	// saves six characters; any result above -1 counts as success.
            	int rows = MySingleton.getInstance().getBaza().zapiszNotatkeDlaRozwazania(str.toString().substring(sS, sE), data, typAkcji);
            	if(rows > -1){
            		Toast.makeText(mContext, "Notatka zapisana pomy\u015blnie", Toast.LENGTH_LONG).show();
            	}else{
            		Toast.makeText(mContext, "Nie uda\u0142o si\u0119 zapisa\u0107 notatki", Toast.LENGTH_LONG).show();
            	}
                mode.finish(); 
                return false;
            case R.id.menu_usun_notatka:
            	int rows1 = MySingleton.getInstance().getBaza().usunNotatkeDlaRozwazania(data, typAkcji);
            	if(rows1 > -1){
            		// Only a count above one picks the plural message; a count of 0 or 1 shows the
            		// singular one, and -1 shows the failure toast.
            		if(rows1 >1){
            			Toast.makeText(mContext, "Notatki usuni\u0119te pomy\u015blnie", Toast.LENGTH_LONG).show();
            		}else{
            			Toast.makeText(mContext, "Notatka usuni\u0119ta pomy\u015blnie", Toast.LENGTH_LONG).show();
            		}
            	}else{
            		Toast.makeText(mContext, "Nie uda\u0142o si\u0119 usun\u0105\u0107 notatki", Toast.LENGTH_LONG).show();
            	}
            	mode.finish(); 
            	return false;

            default:
                return false;
        }
    }

	@Override
	public void onDestroyActionMode(ActionMode mode) {
	}
}
