/*
 * Shows the list of prayer categories and opens the chosen one in FragmentModlitewnik.
 * onCreateView inflates the list layout, and onActivityCreated fills it through wypelnij, using
 * the stored view, before it starts AsyncModlitewnikNagrania.
 */
package com.elnotia.przewodnikduchowy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnotia.app.AsyncModlitewnikNagrania;
import com.elnotia.app.MySingleton;
import com.elnotia.entity.NotatkiListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentModlitewnikLista extends Fragment {
	private ListView lv;
	private NotatkiListAdapter lAdapter;
	private ArrayAdapter adapter;
	private String[] values;
	private View view;
	private String[] tytul;
	private String[] ids;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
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
				
		
		// The list is filled from the database first; AsyncTask's execute() then returns at once
		// and the download task runs in the background.
		wypelnij();
		
		// Pobranie nagrań modlitewnika
		new AsyncModlitewnikNagrania(getActivity()).execute("");
	}
	
	private void wypelnij() {
		lv = (ListView) view.findViewById(R.id.lv_modlitewnik);
		
		// Each record's typ value becomes a row title and later the typ that FragmentModlitewnik
		// lists prayers for.
		ArrayList<HashMap<String, String>> lista = MySingleton.getInstance().getBaza().pobierzModlitwyHash("0");
		
		
		// With no records, neither the adapter nor the click listener is set and the list stays
		// empty.
		if(lista != null && lista.size() > 0)
		{
			int size = lista.size();
			tytul = new String[size];
			ids = new String[size];
			HashMap<String, String> map;
			
			// empty gives a null subtitle for every row.
			String[] empty = new String[size];
			
			// Unlike FragmentModlitewnik, no record is skipped here, so row i maps straight to
			// record i.
			for(int i=0; i<size;i++)
			{
				map = lista.get(i);
				tytul[i] = map.get("typ");
				ids[i] = map.get("id");
			}
		
			
			lAdapter = new NotatkiListAdapter(FragmentModlitewnikLista.this.getActivity(), tytul, empty, ids);
								
			lv.setAdapter(lAdapter);
			
			AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					Bundle bundle = new Bundle();
					// A title of Modlitwy osobiste makes FragmentModlitewnik show its personal
					// layout with add, edit and delete.
					bundle.putString("TYP_TEXTU", tytul[position]);
					
					FragmentManager fm = FragmentModlitewnikLista.this.getActivity().getSupportFragmentManager();
					Fragment fragmentWidok = new FragmentModlitewnik();
					fragmentWidok.setArguments(bundle);
					FragmentTransaction ft = fm.beginTransaction();
					// tag_widoktext1 is the tag FragmentModlitewnik looks up to refresh itself
					// after a delete.
					ft.replace(R.id.fragment_kontener_prawy, fragmentWidok, "tag_widoktext1");
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					ft.addToBackStack(null);
					ft.commit();
				}
			}; // END AdapterView.OnItemClickListener lista
			
			lv.setOnItemClickListener(itemClickListener);				
		} // END if lista != null && lista.size()
		
	} // END wypełnij()
	
} // END class FragmentModlitewnikLista
