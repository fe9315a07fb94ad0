/*
 * Shows the months that have liturgy publication dates as calendar pages in a ViewFlipper and lets
 * the user pick a day. onActivityCreated reads the current liturgy date from MySingleton and calls
 * wypelnij. wypelnij loads the publication dates from the database, sizes the month arrays with
 * monthDifference and then calls przygotujDaty once per month. Each przygotujDaty call resumes at
 * ostatnia_data and leaves that month's year, number, name, day flags and grid offset in fields,
 * which wypelnij reads at once to build the page. The prev/next buttons flip pages and refresh the
 * subtitle, and tapping a day stores that date in MySingleton and pops the back stack.
 */
package com.elnotia.przewodnikduchowy;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elnotia.app.MySingleton;
import com.elnotia.entity.KalendarzListAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class FragmentKalendarz extends Fragment implements View.OnClickListener {


    private View view;
    private View v;
    private ViewFlipper viewFlipp;
    private GridView gridView;
    private GridView gw_dni;
    /**
     * Day flags for the month prepared last: index day-1 holds 1 when that day has a publication
     * date. A new array is made for each month.
     */
    private int[] aktywne = null;
    /**
     * roki, miesiace and miesiace_pelne are filled in parallel, one slot per prepared month at
     * index g_count, and are read back by the flipper's displayed child index.
     */
    private String dni[],miesiace[], miesiace_pelne[], daty_publikacji[];
    private String miesiace_nazwy[],roki[],numbers[];
    /**
     * Index into daty_publikacji where the next przygotujDaty call starts.
     */
    private int ostatnia_data=0;
    /**
     * przygotowane_daty is the cell count of the month grid, meaning the leading blanks plus the
     * days.
     */
    private int currentMonth = -1, przygotowane_daty = 0;
    /**
     * przesuniecie is Calendar.DAY_OF_WEEK of the month's first day with Sunday moved to 8, so
     * Monday (2) to Sunday (8) fit a Monday-first week. g_count is the next free month slot and is
     * never reset here.
     */
    private int przesuniecie=0,g_count = 0;
    /**
     * Shared with the day-click listener, which parses the tapped date with it.
     */
    private SimpleDateFormat sdf;
    /**
     * Kept from onCreateView so that wypelnij can inflate one page per month.
     */
    private  LayoutInflater inflater_p;
    Typeface font;
    private ImageButton prev,next;


    public FragmentKalendarz(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.kalendarz, container, false);
        inflater_p = inflater;
        font = Typeface.createFromAsset(getActivity().getAssets(), MySingleton.getInstance().getFontType());

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Monday-first order, matching the przesuniecie offsets used by the day grid.
        dni = new String[]{"pn", "wt", "śr", "cz", "pi", "so", "nd"};
        numbers = new String[]{"I","II","III","IV","V","VI","VII","VIII","IX","X","XI","XII"};
        // Indexed by Calendar.MONTH, where January is 0.
        miesiace_nazwy = new String[]{"styczeń","luty","marzec","kwiecień","maj","czerwiec","lipiec","sierpień","wrzesień","październik","listopad","grudzień"};
        prev = (ImageButton) view.findViewById(R.id.b_prev);
        next = (ImageButton) view.findViewById(R.id.b_next);
        prev.setOnClickListener(this);
        next.setOnClickListener(this);

        TextView tv = (TextView) view.findViewById(R.id.liturgia_tv);
        tv.setTypeface(font);
        viewFlipp = (ViewFlipper) view.findViewById(R.id.viewFlipper_kal);

        // The date in milliseconds whose month is shown first.
        long data = MySingleton.getInstance().pobierzDataLiturgi();

        wypelnij(data);

    }

    private void wypelnij(long data){
        try {

            // Clearing first keeps a rebuild from stacking duplicate pages.
            viewFlipp.removeAllViews();
            ArrayList<HashMap<String,String>> tmp = MySingleton.getInstance().getBaza().pobierzDatyLiturgii();
            if (tmp != null && tmp.size()>0) {
                int rozmiar = tmp.size();
                daty_publikacji = new String[rozmiar];
                sdf = new SimpleDateFormat("yyyy/MM/dd");
                SimpleDateFormat ssdf = new SimpleDateFormat("yyyy/MM");
                Date today = new Date(data);
                HashMap<String, String> map;

                for (int i = 0; i < rozmiar; i++) {

                    map = tmp.get(i);

                    daty_publikacji[i] = map.get("data_publikacji");
                    // The parse result is discarded. A malformed date throws ParseException, which
                    // the final catch records, so no pages are built.
                    sdf.parse(daty_publikacji[i]);

                }

                // The first and last entries are taken as the range ends. For example, 2020/11/05
                // and 2021/02/10 give 4, one slot each for November through February.
                double diff = monthDifference(daty_publikacji[0], daty_publikacji[rozmiar - 1]);

                if (rozmiar == 0)
                    return;

                // monthDifference returns 0 on failure, and this keeps at least one slot.
                if (!(diff > 0)) diff = 1;

                roki = new String[(int) diff];
                miesiace = new String[(int) diff];
                miesiace_pelne = new String[(int) diff];
                String today_miesiac = ssdf.format(today);
                int pos = 0;
                String poprzednia_etykieta = "";

                // When the data runs out before diff passes, for example because some month has no
                // dates, przygotujDaty starts again at the same ostatnia_data and repeats the last
                // month, which the label check below skips.
                for (int i = 0; i < diff; i++) {

                    przygotujDaty();

                    // Matches today's yyyy/MM against the month stored without a leading zero, for
                    // both one- and two-digit months; a repeated month has no page of its own.
                    if ((today_miesiac.equals(roki[i] + "/" + miesiace[i])
                            || today_miesiac.equals(roki[i] + "/0" + miesiace[i])) && !poprzednia_etykieta.equals(miesiace_pelne[i] + " " + roki[i])) {
                        pos = i;
                    }
                    String etykieta = miesiace_pelne[i]+" "+roki[i];
                    if (!etykieta.equals(poprzednia_etykieta)) {

                        v = inflater_p.inflate(R.layout.kalendarz_item, null);
                        TextView tv_miesiac = (TextView) v.findViewById(R.id.tv_miesiac);
                        tv_miesiac.setTypeface(font);
                        tv_miesiac.setText(miesiace_pelne[i] + " " + roki[i]);

                        gw_dni = (GridView) v.findViewById(R.id.gridview_dni);
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                                R.layout.grid_item, dni);
                        gw_dni.setAdapter(adapter);

                        gridView = (GridView) v.findViewById(R.id.gridview);
                        // Receives the cell count, day flags and offset that przygotujDaty has
                        // just set for this month.
                        gridView.setAdapter(new KalendarzListAdapter(getActivity(), przygotowane_daty, aktywne, przesuniecie));
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View v, int position,
                                                    long id) {
                                TextView tv = (TextView) v;
                                // The cell text is the day number.
                                String data = tv.getText().toString();

                                // Rebuilds the date from the displayed page. For example, roki
                                // "2021", miesiace "2" and cell "7" give "2021/2/7", which sdf
                                // accepts without leading zeros.
                                String data_pop = roki[viewFlipp.getDisplayedChild()] + "/" + miesiace[viewFlipp.getDisplayedChild()] + "/" + data;
                                try {
                                    Date ddd = sdf.parse(data_pop);
                                    // Stores the chosen date as milliseconds, then leaves the
                                    // calendar by popping the back stack when it has an entry.
                                    MySingleton.getInstance().ustawDataLiturgi(ddd.getTime());
                                    FragmentManager mgr = getActivity().getSupportFragmentManager();
                                    if (mgr != null && mgr.getBackStackEntryCount() > 0) {
                                        mgr.popBackStack();
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                        viewFlipp.addView(v);

                    }
                    poprzednia_etykieta = miesiace_pelne[i] + " " + roki[i];
                }

                // Opens on the month that contains the given date, or on the first page when no
                // month matches.
                viewFlipp.setDisplayedChild(pos);
                aktualizacjaDaty();
            }else{
                // With no dates, the Aktualizacja activity is started instead, carrying the
                // "PIERWSZE" extra.
                Intent intent = new Intent(getActivity(), Aktualizacja.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("PIERWSZE","777");
                startActivity(intent);
                return;
            }
        }catch (Exception e){
            // A failure only records its message in MySingleton, and any pages already added stay.
            MySingleton.getInstance().setMess(e.getMessage());
        }

    }

    // Prepares the next month of publication dates, starting at ostatnia_data
    private int przygotujDaty() throws ParseException {

        // Returns the Calendar.MONTH of the prepared month, which wypelnij ignores.
        int data_len = daty_publikacji.length;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

        // Counts the dates taken in this call. Zero means the current date still has to set up the
        // month.
        int dni_active = 0;
        int miesiac = 0;

        Calendar currentTime = new GregorianCalendar();

        for (int i = ostatnia_data; i < data_len; i++) {
            try {
                sdf.parse(daty_publikacji[i]);
                // The Date(String) constructor reads the yyyy/MM/dd text as a local date.
                Date da = new Date(daty_publikacji[i]);
                currentTime.setTime(da);

                if (dni_active == 0) {

                    int dzien = currentTime.get(Calendar.DAY_OF_MONTH);
                    miesiac = currentTime.get(Calendar.MONTH);

                    if (dzien == 1) {

                        // For example, a month starting on a Wednesday gives 4, which means two
                        // blank cells.
                        przesuniecie = currentTime.get(Calendar.DAY_OF_WEEK);
                        przesuniecie = (przesuniecie == Calendar.SUNDAY) ? 8 : przesuniecie;

                    } else {


                        Calendar tmp = new GregorianCalendar();
                        String rok = String.valueOf(currentTime.get(Calendar.YEAR));

                        // Builds the 1st of the same month, for example "2021/3/01", to find its
                        // weekday.
                        String fStr = rok + "/" + String.valueOf(miesiac + 1) + "/01";

                        Date d = new Date(fStr);
                        tmp.setTime(d);

                        // The same Sunday-to-8 mapping as above, for a month whose first data day
                        // is not the 1st.
                        przesuniecie = tmp.get(Calendar.DAY_OF_WEEK);
                        przesuniecie = (przesuniecie == Calendar.SUNDAY) ? 8 : przesuniecie;
                    }

                    miesiac = currentTime.get(Calendar.MONTH);
                    roki[g_count] = String.valueOf(currentTime.get(Calendar.YEAR));
                    miesiace[g_count] = String.valueOf(miesiac + 1);
                    miesiace_pelne[g_count] = miesiace_nazwy[miesiac];
                    currentMonth = miesiac;
                    // For example, a Wednesday start (4) with 31 days gives 4 - 2 + 31 = 33 cells.
                    przygotowane_daty = przesuniecie - 2 + currentTime.getActualMaximum(Calendar.DAY_OF_MONTH);
                    aktywne = new int[currentTime.getActualMaximum(Calendar.DAY_OF_MONTH)];
                    g_count++;
                }

                // Only the month field is compared, not the year.
                if (currentMonth == currentTime.get(Calendar.MONTH)) {
                    int dzien = currentTime.get(Calendar.DAY_OF_MONTH);
                    aktywne[dzien - 1] = 1;
                    dni_active++;
                } else {
                    // The first date of another month marks where the next call resumes. It is
                    // left unprocessed here.
                    ostatnia_data = i;
                    currentMonth = currentTime.get(Calendar.MONTH);
                    return miesiac;

                }
            }catch(ParseException ee){
                // A parse failure stops early and leaves ostatnia_data unchanged.
                return miesiac;
            } catch(Throwable t) {
                return miesiac;
            }
        }

        // Reached when the data ends. ostatnia_data is not moved, so another call prepares this
        // month again.
        return miesiac;

    }


    @Override
    public void onClick(View v) {

        // The bounds checks below keep the flipper from wrapping past the first or last page.
        int count = viewFlipp.getChildCount();
        int b = viewFlipp.getDisplayedChild();

        switch (v.getId()){
            case R.id.b_prev: if(b!= 0){
                // The animations are set before each flip so the slide direction matches the
                // button.
                viewFlipp.setInAnimation(getActivity(),R.anim.in_from_left);
                viewFlipp.setOutAnimation(getActivity(),R.anim.out_to_right);
                viewFlipp.showPrevious();
                aktualizacjaDaty();
            }
                break;
            case R.id.b_next: if(b!=count-1){
                viewFlipp.setInAnimation(getActivity(),R.anim.in_from_right);
                viewFlipp.setOutAnimation(getActivity(),R.anim.out_to_left);
                viewFlipp.showNext();
                aktualizacjaDaty();
            }
                break;
            default:
                break;

        }
    }

    private void aktualizacjaDaty(){
        TextView tv = (TextView) view.findViewById(R.id.liturgia_sub_tv);
        tv.setTypeface(font);
        // The subtitle shows the month-name and year slots at the displayed page index.
        tv.setText(miesiace_pelne[viewFlipp.getDisplayedChild()]+" "+roki[viewFlipp.getDisplayedChild()]);
    }

    /**
     * Counts the calendar months from date1's month to date2's month inclusive, using the
     * Date(String) parser. A parse failure returns 0.
     */
    public double monthDifference(String date1, String date2) {

        try {
            Date dateOne = new Date(date1);
            Date dateTwo = new Date(date2);
            Calendar one = new GregorianCalendar();
            one.setTime(dateOne);
            Calendar two = new GregorianCalendar();
            two.setTime(dateTwo);

            // Whole years become 12 months each, plus date2's zero-based month.
            int sVal = ((two.get(Calendar.YEAR) - one.get(Calendar.YEAR)) * 12)
                    + two.get(Calendar.MONTH);
            int k = one.get(Calendar.MONTH);
            // Adding 1 makes the count inclusive, so two dates in the same month give 1.
            double tVal = sVal - k + 1;
            System.out.println(tVal);
            return tVal;

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Error Occurred");
        } catch (Throwable t) {
            // any other failure also yields 0
        }

        System.out.println(0.0);
        return 0;
    }
}
