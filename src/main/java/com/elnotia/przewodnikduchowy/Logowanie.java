/*
 * Shows a dialog with e-mail and PIN fields. The save button compares both entries with the stored
 * "email" and "pin" settings. On an exact match it clears the singleton's lock flag, which
 * MainActivity checks before opening gated screens. A toast reports success or failure either way,
 * and the cancel button closes the dialog without touching the flag.
 */
package com.elnotia.przewodnikduchowy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elnotia.app.MySingleton;

public class Logowanie extends DialogFragment {

	private View dialogView;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Kept in a field so the button listener, which runs after this method returns, can look
		// up the input fields.
		dialogView = inflater.inflate(R.layout.loguj_dialog, null);
		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		builder.setView(dialogView)
				// Add action buttons
				.setPositiveButton(R.string.zapisz,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								EditText e1 = (EditText)dialogView.findViewById(R.id.username);
								String email = e1.getText().toString();
								EditText e2 = (EditText)dialogView.findViewById(R.id.password);
								String PIN = e2.getText().toString();
								// The match is exact and case-sensitive, with no trimming: a PIN
								// typed as "1234 " does not match a stored "1234", and a null
								// stored value never matches.
								if (email.equals(MySingleton.getInstance().getBaza().pobierzUstawienie("email")) && PIN.equals(MySingleton.getInstance().getBaza().pobierzUstawienie("pin")))
								{
									MySingleton.getInstance().setHaslo(false);
									Toast.makeText(getActivity(), "Logowanie powiodło się", Toast.LENGTH_SHORT).show();
								}else Toast.makeText(getActivity(), "Logowanie nie powiodło się", Toast.LENGTH_SHORT).show();
							}
						})
				.setNegativeButton(R.string.anuluj,	new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Logowanie.this.getDialog().cancel();
					}
				});
		return builder.create();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
}
