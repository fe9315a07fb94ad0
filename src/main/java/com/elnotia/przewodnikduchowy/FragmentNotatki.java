/*
 * Shows the stored notes as a list, highest numeric id first, and opens either a chosen note or
 * the note editor in the right-hand container. The list is built by wypelnij from rows read
 * through the singleton's database. The field arrays it fills are shared with the item click
 * listener, which reads them by list position, so their order must stay the same as the adapter's.
 * When there are no rows, the list is hidden and an info text is shown instead.
 */
package com.elnotia.przewodnikduchowy;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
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
import android.widget.TextView;

import com.elnotia.app.MySingleton;
import com.elnotia.entity.NotatkiListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class FragmentNotatki extends Fragment {
	private View view;
	private ListView lv;
	private ImageButton dodajNotatke;
    private NotatkiListAdapter lAdapter;
    private ArrayAdapter adapter;
    /**
     * Parallel arrays indexed by list position; element k of each belongs to the same note row.
     */
    private String[] tytul;
	private String[] data_dodania;
	private String[] data_rozwazania;
	private String[] id_notatki;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.notatki_fragment, container, false);
		lv = (ListView) view.findViewById(R.id.lv_notatki);
		dodajNotatke= (ImageButton) view.findViewById(R.id.b_dodajNotatke);
	    // Opening the editor replaces the right-hand container and adds the change to the back
	    // stack, so Back returns to this list.
	    View.OnClickListener b_listener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.fragment_kontener_prawy,
						new FragmentUtworzNotatke(), "tag_utworznotatke");
				ft.addToBackStack(null);
				ft.commit();						
			}
		};
		dodajNotatke.setOnClickListener(b_listener);

		// The list is filled here and again in onActivityCreated, so the adapter and item listener
		// are built twice per view creation, and each pass replaces the previous ones.
		wypelnij();

    	//zmiana czcionki
	    Typeface font = Typeface.createFromAsset(getActivity().getAssets(), MySingleton.getInstance().getFontType());    
	    TextView tytul = (TextView) view.findViewById(R.id.textView1);
	    tytul.setTypeface(font);
				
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
			ArrayList<HashMap<String, String>> lista = MySingleton.getInstance().getBaza().pobierzNotatki();
			// A null or empty result goes to the else branch, which hides the list instead of
			// building empty arrays.
			if(lista != null && lista.size()>0){
				HashMap<String, String> wpis;
				int il_ogl = lista.size();
				 // Map przechowujący
				Map<Integer, Integer> map = new HashMap<Integer, Integer>();
				tytul = new String[il_ogl];
				String[] kategoria = new String[il_ogl];
				data_dodania = new String[il_ogl];
				data_rozwazania = new String[il_ogl];
				id_notatki = new String[il_ogl];
				Integer j = 0;
				Map<Integer, Integer> sortedMap = new TreeMap<Integer, Integer>(); 					
				for (int i = 0 ; i < il_ogl; i++) {
					wpis = lista.get(i);
					String id_num = wpis.get("id_notatki");
					// Maps each numeric note id to its row index. A non-numeric id throws and
					// lands in the catch below. Two rows with the same id keep only the later
					// index, which leaves unfilled null slots at the end of the arrays.
					map.put(Integer.valueOf(id_num), Integer.valueOf(i));
				}
				// The TreeMap orders ids numerically, and walking its keys backwards gives
				// descending order: ids 3, 10, 7 at rows 0, 1, 2 come out as 10, 7, 3, so
				// positions 0, 1, 2 hold rows 1, 2, 0.
				sortedMap.putAll(map);
				Set set = sortedMap.keySet();
				ArrayList lst = new ArrayList(set);
				for(int i = lst.size()-1; i>= 0; i--){
					Integer pos = sortedMap.get(lst.get(i));				
					wpis = lista.get(pos);
					tytul[j] = wpis.get("tytul");
					kategoria[j] = wpis.get("tresc");
					data_dodania[j] = wpis.get("data_dodania");
					data_rozwazania[j] = wpis.get("data_rozwazania");
					id_notatki[j] = wpis.get("id_notatki");
					j++;
				}		
				// The adapter's third column is an array of nulls of the same length.
				String[] betweenItems = new String[tytul.length];
				lAdapter = new NotatkiListAdapter(getActivity(), tytul, data_dodania, betweenItems);
				lv.setAdapter(lAdapter);
				
			  // Definiujemy sluchacz zdarzen
				AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
					  public void onItemClick(AdapterView<?> parent, final View view,
					                          int position, long id) {
					      
						  Bundle bundle = new Bundle();
						  // Type code 99, together with the note's title, both dates and its id,
						  // is handed to the text view fragment through its arguments.
						  bundle.putString("TYP_TEXTU", "99");
						  bundle.putString("TYTUL_TEXTU", tytul[position]);
						  bundle.putString("DATA_TEXTU", data_dodania[position]);
						  bundle.putString("DATA_ROZWAZANIA", data_rozwazania[position]);
						  bundle.putString("ID_TEXTU", id_notatki[position]);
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
			} else{//brak notatek
				lv.setVisibility(View.GONE);
				TextView tView = (TextView) view.findViewById(R.id.tv_notatki_info);
				tView.setVisibility(View.VISIBLE);
			}
			// The background update check runs after either branch, but not when an exception was
			// caught.
			MySingleton.getInstance().sprawdzAktualizacjeBackground();	
		}catch(Exception e){
   			// Any failure, including a non-numeric id, is reported only through the singleton's
   			// message field.
   			MySingleton.getInstance().setMess(e.getMessage());
		}
	}
}
