package com.elnotia.przewodnikduchowy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.elnotia.app.BazaDanych;
import com.elnotia.app.MySingleton;

/**
 * Settings dialog: start screen, automatic updates, font size, the liturgy window, the days after
 * which liturgies are deleted, and the e-mail and PIN of the lock. An empty number field is saved
 * empty, so its reader keeps its own default.
 */
public class Options extends DialogFragment {

	private View dialogView;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The view is kept in a field because zapisz runs later, from the button, and reads every
		// control from this view.
		dialogView = getActivity().getLayoutInflater().inflate(R.layout.options, null);
		BazaDanych baza = MySingleton.getInstance().getBaza();

		zaznacz(R.id.rg_ekran_startowy, baza.pobierzUstawienie("ekran_startowy"), "liturgy");
		// The font size is read from the singleton rather than the database, and "20" is checked
		// when it is unset.
		zaznacz(R.id.rg_font_rozmiar, MySingleton.getInstance().getFontSize(), "20");
		((CheckBox) dialogView.findViewById(R.id.cb_aktualizuj)).setChecked("1".equals(baza.pobierzUstawienie("aktualizujAutomatycznie")));
		((CheckBox) dialogView.findViewById(R.id.cb_aktualizuj_gsm)).setChecked("1".equals(baza.pobierzUstawienie("aktualizujAutomatycznieGSM")));
		((EditText) dialogView.findViewById(R.id.et_ilosc_liturgii)).setText(baza.pobierzUstawienie("ilosc_liturgii"));
		((EditText) dialogView.findViewById(R.id.et_dni_do_wykasowania)).setText(baza.pobierzUstawienie("dni_do_wykasowania"));
		((EditText) dialogView.findViewById(R.id.et_email)).setText(MySingleton.getInstance().pobierzLogin());
		((EditText) dialogView.findViewById(R.id.et_pin)).setText(MySingleton.getInstance().pobierzPIN());

		builder.setView(dialogView)
				.setPositiveButton(R.string.zapisz, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						zapisz();
					}
				})
				.setNegativeButton(R.string.anuluj, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Closing this way writes nothing.
						Options.this.getDialog().cancel();
					}
				});
		return builder.create();
	}

	private void zapisz() {
		BazaDanych baza = MySingleton.getInstance().getBaza();
		String font = wybrany(R.id.rg_font_rozmiar);
		baza.zapiszUstawienia("ekran_startowy", wybrany(R.id.rg_ekran_startowy));
		// The checkboxes store "1" or "0", and they read back as checked only for "1".
		baza.zapiszUstawienia("aktualizujAutomatycznie", ((CheckBox) dialogView.findViewById(R.id.cb_aktualizuj)).isChecked() ? "1" : "0");
		baza.zapiszUstawienia("aktualizujAutomatycznieGSM", ((CheckBox) dialogView.findViewById(R.id.cb_aktualizuj_gsm)).isChecked() ? "1" : "0");
		baza.zapiszUstawienia("font_rozmiar", font);
		// The size is both stored and set on the singleton, so screens that read it from the
		// singleton get the new value at once.
		MySingleton.getInstance().setFontSize(font);
		baza.zapiszUstawienia("ilosc_liturgii", tekst(R.id.et_ilosc_liturgii));
		baza.zapiszUstawienia("dni_do_wykasowania", tekst(R.id.et_dni_do_wykasowania));
		baza.zapiszUstawienia("email", tekst(R.id.et_email));
		baza.zapiszUstawienia("pin", tekst(R.id.et_pin));
		// Over the home screen the new days-to-keep value is applied at once, and the screen
		// starts again with the new settings.
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).deleteItem();
		}
	}

	/** Checks the radio button whose tag is the value, or the default one for an unknown value. */
	private void zaznacz(int grupa, String wartosc, String domyslna) {
		RadioGroup rg = (RadioGroup) dialogView.findViewById(grupa);
		// Buttons are matched by tag, so each tag must equal the stored value it stands for. A
		// null value and an empty one both fall back to the default.
		View rb = rg.findViewWithTag(wartosc == null || wartosc.equals("") ? domyslna : wartosc);
		if (rb == null) {
			rb = rg.findViewWithTag(domyslna);
		}
		rg.check(rb.getId());
	}

	private String wybrany(int grupa) {
		RadioGroup rg = (RadioGroup) dialogView.findViewById(grupa);
		// The saved value is the checked button's tag, the same tag zaznacz matches when the
		// dialog opens.
		return rg.findViewById(rg.getCheckedRadioButtonId()).getTag().toString();
	}

	private String tekst(int pole) {
		// The text is trimmed, so a field of spaces is saved empty and its reader keeps its
		// default.
		return ((EditText) dialogView.findViewById(pole)).getText().toString().trim();
	}
}
