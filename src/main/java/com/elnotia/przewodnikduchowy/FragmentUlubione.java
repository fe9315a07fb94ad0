/*
 * Lists the favourite entries, highest nr first, and opens the chosen one in the text view
 * fragment with its title, id and type. wypelnij builds three parallel arrays that the click
 * listener reads by position, so their order must match the adapter's. Reading types are all sent
 * as one shared text type code, while other types pass through unchanged. With no favourites, the
 * list is hidden and an info text is shown.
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
import android.widget.TextView;

import com.elnotia.app.MySingleton;
import com.elnotia.entity.NotatkiListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class FragmentUlubione extends Fragment {

	private View view;
	private ListView lv;
    private NotatkiListAdapter lAdapter;
    private String[] tytul;
	private String[] ids;
	private String[] typ;
    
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
		try{
		lv = (ListView) view.findViewById(R.id.lv_modlitewnik);
		ArrayList<HashMap<String, String>> lista = MySingleton.getInstance().getBaza().pobierzUlubione();
		if(lista != null && lista.size()>0){
			HashMap<String, String> wpis;
			int il_ogl = lista.size();
			 // Map przechowujący
			Map<Integer, Integer> map = new HashMap<Integer, Integer>();
			Map<Integer, Integer> sortedMap = new TreeMap<Integer, Integer>(); 
			Integer j = 0;
			tytul = new String[il_ogl];
			ids = new String[il_ogl];
			typ = new String[il_ogl];
			String[] between = new String[il_ogl];
			
			for (int i = 0; i < il_ogl; i++) {
				wpis = lista.get(i);
				String part = wpis.get("nr");
				// Keys are each row's numeric nr: nr 2, 9, 5 at rows 0, 1, 2 sort to 2, 5, 9 and
				// are read backwards, so the list shows rows 1, 2, 0. Two rows with equal nr keep
				// only the later one, leaving null slots at the end, and a non-numeric nr throws.
				map.put(Integer.valueOf(part), Integer.valueOf(i));
			}		
			sortedMap.putAll(map);
			Set set = sortedMap.keySet();
			ArrayList lst = new ArrayList(set);
			for(int i = lst.size()-1; i>= 0; i--){
				Integer pos = sortedMap.get(lst.get(i));				
				wpis = lista.get(pos);
				tytul[j] = wpis.get("tytul");
				ids[j] = wpis.get("id");
				typ[j] = wpis.get("typ");
				j++;
			}		
			// The id array goes in as the adapter's third column, and the second column is all
			// nulls.
			lAdapter = new NotatkiListAdapter(getActivity(), tytul, between, ids);
			lv.setAdapter(lAdapter);
			
		  // Definiujemy sluchacz zdarzen
			AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
				  public void onItemClick(AdapterView<?> parent, final View view,
				                          int position, long id) {
				      
					  Bundle bundle = new Bundle();
					  bundle.putString("TYTUL_TEXTU", tytul[position]);
					  bundle.putString("ID_TEXTU", ids[position]);
					  bundle.putString("ULUBIONE", "Ulubione");
					  bundle.putString("TYP_POZYCJI", typ[position]);				  
					  
					  // Any of the five reading types maps to code 236; for any other type its own
					  // text is sent as the code.
					  if(typ[position].equals("Pierwsze czytanie") || 
							  typ[position].equals("Psalm") ||
							  typ[position].equals("Drugie czytanie") ||
							  typ[position].equals("Ewangelia") ||
							  typ[position].equals("Rozważanie")){
						  bundle.putString("TYP_TEXTU", "236");						  
					  } else {
						  bundle.putString("TYP_TEXTU", typ[position]);
					  }
					  
					  FragmentManager fm = getActivity().getSupportFragmentManager();
					  FragmentWidokTextu fragment = new FragmentWidokTextu();
					  fragment.setArguments(bundle);
					  FragmentTransaction ft = fm.beginTransaction();
					  ft.replace(R.id.fragment_kontener_prawy, fragment,"tag_widoktext");
					  ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					  ft.addToBackStack(null);
					  ft.commit();
					  
				  }
			};
		// Podpinamy tworzonego sluchacza do obiektu ListView
		lv.setOnItemClickListener(itemListener);	
	} else{//brak ulubionych
		lv.setVisibility(View.GONE);
		TextView tView = (TextView) view.findViewById(R.id.tv_notatki_info);
		tView.setVisibility(View.VISIBLE);
	}
		// The update check sits inside the try, so it is skipped when building the list fails; any
		// exception here is dropped without a message.
		MySingleton.getInstance().sprawdzAktualizacjeBackground();	
		}catch(Exception e){
		} 
	}

}
