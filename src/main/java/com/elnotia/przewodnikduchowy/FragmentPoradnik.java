/*
 * Lists the guide topics read from the database, followed by two fixed entries that open the mail
 * form, one to ask a priest and one to request prayer. wypelnij builds the values array, which the
 * click listener also reads by position. The listener picks the target fragment by comparing the
 * clicked label. Every choice replaces the right-hand container and is added to the back stack.
 */
package com.elnotia.przewodnikduchowy;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnotia.app.MySingleton;
import com.elnotia.entity.NotatkiListAdapter;

public class FragmentPoradnik extends Fragment {

	private View view;
	private ListView lv;
    private NotatkiListAdapter lAdapter;
    private String[] values;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.modlitewnik_fragment, container, false);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		wypelnij();
	}

	@SuppressLint("UseValueOf")
	private void wypelnij() {
		lv = (ListView) view.findViewById(R.id.lv_modlitewnik);
		String[] nawigacja = MySingleton.getInstance().getBaza().pobierzPoradnik();
        // Defined Array values to show in ListView
		String[] between = new String[nawigacja.length+2];
		String[] b2 = new String[nawigacja.length+2];
		values= new String[nawigacja.length+2];
		for(int i =0; i < nawigacja.length; i++){
			values[i] = nawigacja[i];
		}
        // These labels must match the strings compared in the listener, since the branch is chosen
        // by text and not by position; a topic with the same text would also open the mail form.
        values[values.length-2] = "Zapytaj księdza";
        values[values.length-1] = "Poproś o modlitwę";
		lAdapter = new NotatkiListAdapter(getActivity(), values, between, b2);
		lv.setAdapter(lAdapter);
		AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
			  public void onItemClick(AdapterView<?> parent, final View view,
			                          int position, long id) {
				  if(values[position].equals("Zapytaj księdza")){
						Bundle bundle = new Bundle();
						//chcemy zapytac ksiedza
						bundle.putString("typ", "SendRichEmailPriest");
						FragmentManager fm = getActivity().getSupportFragmentManager();
						FragmentSendRichEmail fragment = new FragmentSendRichEmail();
						fragment.setArguments(bundle);
						FragmentTransaction ft = fm.beginTransaction();
						ft.replace(R.id.fragment_kontener_prawy, fragment, "tag_sendmail");
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
						ft.addToBackStack(null);
						ft.commit();						
				  } else if(values[position].equals("Poproś o modlitwę")){
						Bundle bundle = new Bundle();
						//chcemy poprosic o modlitwe
						bundle.putString("typ", "SendRichEmailPray");
						FragmentManager fm = getActivity().getSupportFragmentManager();
						FragmentSendRichEmail fragment = new FragmentSendRichEmail();
						fragment.setArguments(bundle);
						FragmentTransaction ft = fm.beginTransaction();
						ft.replace(R.id.fragment_kontener_prawy, fragment, "tag_sendmail");
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
						ft.addToBackStack(null);
						ft.commit();										
				  } else {
					  Bundle bundle = new Bundle();
					  // Any other entry opens the text view with type code 02 and the clicked
					  // topic's title.
					  bundle.putString("TYP_TEXTU", "02");
					  bundle.putString("TYTUL_TEXTU", values[position]);
					  FragmentManager fm = getActivity().getSupportFragmentManager();
					  FragmentWidokTextu fragment = new FragmentWidokTextu();
					  fragment.setArguments(bundle);
					  FragmentTransaction ft = fm.beginTransaction();
					  ft.replace(R.id.fragment_kontener_prawy, fragment,"tag_widoktext");
					  ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					  ft.addToBackStack(null);
					  ft.commit();
				  }
			  }
		};
		// Podpinamy tworzonego sluchacza do obiektu ListView
		lv.setOnItemClickListener(itemListener);	
		// Runs the background update check once the list and listener are set up.
		MySingleton.getInstance().sprawdzAktualizacjeBackground();
	}

}
