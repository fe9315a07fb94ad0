/*
 * Lists the prayers of one category and opens a chosen prayer in FragmentWidokTextu. The category
 * arrives as the TYP_TEXTU argument: onCreateView stores it in typ and picks the layout, and
 * onActivityCreated then calls wypelnij, which needs both the stored view and typ. wypelnij reads
 * the records from the database, keeps parallel arrays of titles and ids that list positions index
 * into, and attaches the click handlers. For the personal category, an add button and a long-press
 * menu let the user add, edit or delete prayers, and a delete rebuilds the fragment so the list is
 * read again.
 */
package com.elnotia.przewodnikduchowy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.elnotia.app.MySingleton;
import com.elnotia.entity.NotatkiListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class FragmentModlitewnik extends Fragment {
	private ListView lv;
	private NotatkiListAdapter lAdapter;
	private ImageButton b_addPersonalPray;
	private String typ;
	private View view;
	private ArrayAdapter adapter;
	private String[] values;
	private String[] tytul;
	private String[] ids;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		Bundle args = getArguments();

		// Without arguments typ stays null and the general layout is inflated.
		if(args != null)
			typ = args.getString("TYP_TEXTU");

		// Only the category Modlitwy osobiste gets the personal layout, whose views wypelnij later
		// looks up by id.
		if(typ != null && typ.equals("Modlitwy osobiste"))
			view = inflater.inflate(R.layout.modlitewnik_personal_fragment, container, false);
		else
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
	
	private void wypelnij() {
		lv = (ListView) view.findViewById(R.id.lv_modlitewnik);
		
		b_addPersonalPray = (ImageButton) view.findViewById(R.id.b_addPersonalPray);
		
		// findViewById returns null when the inflated layout has no such button, and then no add
		// listener is attached.
		if(b_addPersonalPray != null)
		{
			View.OnClickListener addListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentTransaction ft = FragmentModlitewnik.this.getActivity().getSupportFragmentManager().beginTransaction();
					ft.replace(R.id.fragment_kontener_prawy, new FragmentAddPersonalPray(), "tag_addpersonalpray");
					// Added to the back stack so that Back returns to this list.
					ft.addToBackStack(null);
					ft.commit();				
				}
			}; // END addListener 
			
			
			
			b_addPersonalPray.setOnClickListener(addListener);
		}
		
		ArrayList<HashMap<String, String>> modlitwy = MySingleton.getInstance().getBaza().pobierzModlitwyHash(typ);
		
		
		if(modlitwy != null && modlitwy.size() > 0)
		{
			int count = modlitwy.size();
			
			// subtitles is sized by all records, not by the titles kept below, and its entries
			// stay null.
			String[] subtitles = new String[count];
			
			Vector<String> tytulList = new Vector<String>();
			Vector<String> idsList = new Vector<String>();
			for(int i=0; i<count;i++)
			{
				HashMap<String, String> rekord = modlitwy.get(i);
				// Records with a blank title are dropped, and ids is filled in the same step so
				// both stay aligned: titles "A", "  ", "B" give tytul {A, B} and ids with the
				// first and third ids, so row 1 opens the third record.
				if(!rekord.get("tytul").trim().equals(""))
				{
					tytulList.add(rekord.get("tytul"));
					idsList.add(rekord.get("id"));
				}
			}
			
			tytul = new String[tytulList.size()];
			ids = new String[idsList.size()];
			tytulList.toArray(tytul);
			idsList.toArray(ids);
		
			lAdapter = new NotatkiListAdapter(FragmentModlitewnik.this.getActivity(), tytul, subtitles, ids);
					
			lv.setAdapter(lAdapter);
			
			AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					Bundle bundle = new Bundle();
					// TYP_TEXTU is fixed at "0" for every prayer opened here, while the title and
					// id come from the tapped row.
					bundle.putString("TYP_TEXTU", "0");
					bundle.putString("TYTUL_TEXTU", tytul[position]);
					bundle.putString("ID_TEXTU", ids[position]);
					
					FragmentManager fm = FragmentModlitewnik.this.getActivity().getSupportFragmentManager();
					
					Fragment fragmentWidok = new FragmentWidokTextu();
					fragmentWidok.setArguments(bundle);
					
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(R.id.fragment_kontener_prawy, fragmentWidok, "tag_widoktext");
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					ft.addToBackStack(null);
					ft.commit();
				}
			}; // END AdapterView.OnItemClickListener lista
			

			
			
			lv.setOnItemClickListener(itemClickListener);
			
			// Dla modlitew osobistych
			if(typ != null && typ.equals("Modlitwy osobiste"))
			{
				AdapterView.OnItemLongClickListener lListener = new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
						final AlertDialog.Builder ab = new AlertDialog.Builder(FragmentModlitewnik.this.getActivity())
						.setTitle("Dostępne opcje")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton("Edytuj", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								FragmentTransaction ft = FragmentModlitewnik.this.getActivity().getSupportFragmentManager().beginTransaction();
								
								Fragment fragment = new FragmentAddPersonalPray();
								Bundle bundle = new Bundle();
								// Same fragment as the add button, but it gets the tapped row's id
								// and title as arguments.
								bundle.putString("PrayId", ids[position]);
								bundle.putString("PrayTitle", tytul[position]);
								fragment.setArguments(bundle);
								
								ft.replace(R.id.fragment_kontener_prawy, fragment, "tag_addpersonalpray");
								ft.addToBackStack(null);
								ft.commit();
								
							}
						})
						.setNegativeButton("Usuń", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							AlertDialog.Builder konfimracja = new AlertDialog.Builder(FragmentModlitewnik.this.getActivity())
							.setTitle("Usuwanie modlitwy")
							.setMessage("Czy napewno chcesz usunąć modlitwę?")
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton(R.string.tak, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) 
							{
								
								String id = ids[position];
								MySingleton.getInstance().getBaza().usunModlitwe(id);
								
								// Odświeżenie listy przez ponowne dołączenie fragmentu
								FragmentManager fm = FragmentModlitewnik.this.getActivity().getSupportFragmentManager();
								// tag_widoktext1 is the tag FragmentModlitewnikLista gives this
								// fragment when it opens it, so the lookup finds the instance
								// showing this list.
								FragmentModlitewnik f = (FragmentModlitewnik) FragmentModlitewnik.this.getFragmentManager().findFragmentByTag("tag_widoktext1"); 
								FragmentTransaction ft = fm.beginTransaction();
								// Detaching and attaching in one transaction tears down and
								// rebuilds the view, which runs onCreateView and onActivityCreated
								// again, so wypelnij re-reads the list without the deleted prayer.
								ft.detach(f);
								ft.attach(f);
								ft.commit();
							}
									}).setNegativeButton(R.string.nie, null);
										
										konfimracja.show();
									}
								})
								;
									
									ab.show();
					// Returning true consumes the long press, so the row's normal click does not
					// also open the prayer.
					return true;
					}
				};
				
				lv.setOnItemLongClickListener(lListener);
			}
		} // END if modlitwy != null && modlitwy.size()
	
		// Runs after the list is built, whether or not any prayers were found.
		MySingleton.getInstance().sprawdzAktualizacjeBackground();
		
	} // END wypełnij()
	
} // END class FragmentModlitewnik
