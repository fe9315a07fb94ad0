/*
 * An activity that shows, month by month, the dates for which liturgy is stored. wypelnij reads
 * the dates ("data_publikacji") from the database held by MySingleton and uses monthDifference to
 * count the months from the first date to the last. It then calls przygotujDaty once per month;
 * each call uses up one run of same-month dates from ostatnia_data and fills the shared fields
 * (roki, miesiace, miesiace_pelne at g_count, aktywne, przesuniecie, przygotowane_daty). wypelnij
 * turns those fields into one ViewFlipper page per distinct month label. The buttons and
 * horizontal swipes page through the flipper, and aktualizacjaDaty keeps the header in step.
 * Tapping an available day stores it in MySingleton, sets result 128 and closes the activity; if
 * there are no dates, Aktualizacja is started instead.
 */
package com.elnotia.przewodnikduchowy;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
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

public class Kalendarz extends FragmentActivity implements OnClickListener {

	private String dni[];

	private String numbers[];

	private String miesiace[];

	private String roki[];

	private String miesiace_nazwy[];

	private String miesiace_pelne[];

	/**
	 * Reallocated by przygotujDaty for each month; index day-1 is set to 1 when that day has a
	 * stored date.
	 */
	private int aktywne[] = null;

	private GridView gridView, gw_dni;

	private LayoutInflater inflater;

	private View v;

	Typeface font;

	private SimpleDateFormat sdf, miesiaceDF;

	private String daty_publikacji[];

	/**
	 * Index into daty_publikacji where the next call to przygotujDaty resumes.
	 */
	private int ostatnia_data = 0;

	private int currentMonth = -1;

	private ViewFlipper viewFlipp;

	/**
	 * Cell count for the month being prepared: leading blanks plus days in the month.
	 */
	private int przygotowane_daty = 0;

	/**
	 * Day of week of the month's 1st, with Sunday moved from 1 to 8, so that the value minus 2 is
	 * the number of blank cells in a week that starts on Monday.
	 */
	private int przesuniecie = 0;

	/**
	 * Next free slot in roki, miesiace and miesiace_pelne; it advances once for each month that
	 * przygotujDaty starts.
	 */
	private int g_count = 0;

	private ImageButton prev, next;

	ExpandableListView mExpandableListView;

	float downX = 0;

	float downY = 0;

	enum Action {
		LR, // Left to Right
		RL, // Right to Left
		TB, // Top to bottom
		BT, // Bottom to Top
		None // when no action was detected
	}

	Action mSwipeDetected = Action.None;

	private float lastX;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kalendarz);

		dni = new String[] { "pn", "wt", "śr", "cz", "pi", "so", "nd" };

		numbers = new String[] { "I", "II", "III", "IV", "V", "VI", "VII",
				"VIII", "IX", "X", "XI", "XII" };

		miesiace_nazwy = new String[] { "styczeń", "luty", "marzec",
				"kwiecień", "maj", "czerwiec", "lipiec", "sierpień",
				"wrzesień", "październik", "listopad", "grudzień" };

		inflater = this.getLayoutInflater();

		font = Typeface.createFromAsset(this.getAssets(), MySingleton
				.getInstance().getFontType());

		((TextView) findViewById(R.id.liturgia_tv)).setTypeface(font);

		prev = (ImageButton) findViewById(R.id.b_prev);
		next = (ImageButton) findViewById(R.id.b_next);
		prev.setOnClickListener(this);
		next.setOnClickListener(this);

		viewFlipp = (ViewFlipper) findViewById(R.id.viewFlipper_kal);

		wypelnij(MySingleton.getInstance().pobierzDataLiturgi());

	}

	/**
	 * Calendar-year difference only, for example 2015 minus 2013 gives 2, whatever the month and
	 * day.
	 */
	public int getYear(Date date1, Date date2) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");

		int inYear = Integer.parseInt(sdf.format(date1));
		int outYear = Integer.parseInt(sdf.format(date2));

		return (outYear - inYear);

	}

	private void wypelnij(long dateSelected) {

		try {
			viewFlipp.removeAllViews();
			ArrayList<HashMap<String, String>> daty = MySingleton.getInstance()
					.getBaza().pobierzDatyLiturgii();

			if (null!=daty && daty.size()>0) 
			{

				daty_publikacji = new String[daty.size()];
	
				sdf = new SimpleDateFormat("yyyy/MM/dd");
	
				miesiaceDF = new SimpleDateFormat("yyyy/MM");
				Date currentDate = new Date();
	
				for (int i = 0; i < daty.size(); i++) {
					HashMap<String, String> m = daty.get(i);
					daty_publikacji[i] = m.get("data_publikacji");
					// Each date is parsed only to check it; a malformed value throws, and the
					// outer catch stores the message in MySingleton, leaving the flipper empty.
					sdf.parse(daty_publikacji[i]);
				}
	
				// Uses the first and last entries, so the count covers the whole span only when
				// the list is in date order.
				double diff = monthDifference(daty_publikacji[0],
						daty_publikacji[daty.size() - 1]);
				if(daty.size()==0){
					return;
				}
				// monthDifference returns 0 when it fails, and 0 is raised to 1 here so at least
				// one month is prepared.
				if (!(diff > 0)) {
					diff = 1;
				}
				int difference = (int) diff;
				roki = new String[difference];
				miesiace = new String[difference];
				miesiace_pelne = new String[difference];
	
				String today_miesiac = miesiaceDF.format(currentDate);
	
				int nowaPozycja = 0;
				
				String poprzednia_etykieta = "";
	
				// Each pass calls przygotujDaty, which fills slot i of the label arrays and sets
				// the aktywne, przesuniecie and przygotowane_daty values that the adapter below
				// receives.
				for (int i = 0; i < diff; i++) {
	
					przygotujDaty();
				
					String etykieta =  miesiace_pelne[i] + " " + roki[i];
					// miesiace has no leading zero, so both forms are tried against the yyyy/MM of
					// today; a repeated month has no page of its own.
					if ((today_miesiac.equals( roki[i] + "/" + miesiace[i])
							|| today_miesiac.equals( roki[i] + "/" + "0"
									+ miesiace[i])) && !etykieta.equals(poprzednia_etykieta)) {
						nowaPozycja = i;
					}
					// A month whose label repeats the previous one adds no page.
					if(!etykieta.equals(poprzednia_etykieta)){
					
					v = inflater.inflate(R.layout.kalendarz_item, null);
	
					TextView tv = (TextView) v.findViewById(R.id.tv_miesiac);
					tv.setTypeface(font);
					tv.setText(miesiace_pelne[i] + " " + roki[i]);
					gw_dni = (GridView) v.findViewById(R.id.gridview_dni);
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							this, R.layout.grid_item, dni);
					gw_dni.setAdapter(adapter);
	
					gridView = (GridView) v.findViewById(R.id.gridview);
					// A new adapter is made for each page, and aktywne is a new array for each
					// month, so every page keeps its own set of active days.
					KalendarzListAdapter adapter_kalendarz = new KalendarzListAdapter(
							this, przygotowane_daty, aktywne, przesuniecie);
					gridView.setAdapter(adapter_kalendarz);
				
					
					
					gridView.setOnItemClickListener(new OnItemClickListener() {
		
						public void onItemClick(AdapterView<?> parent, View v,
								int position, long id) {
							TextView tv = (TextView) v;
		
							// A cell whose text has either of these two colours only shows a
							// message; any other cell is taken as a day of the displayed page.
							if (tv.getCurrentTextColor() == -4410728
									|| tv.getCurrentTextColor() == -616835) {
								Toast.makeText(getApplicationContext(),
										"Dla danej daty liturgia jest niedostępna",
										Toast.LENGTH_SHORT).show();
							} else {
		
								String d = tv.getText().toString();
		
								// Builds "yyyy/M/d" from the displayed page, for example
								// "2014/3/7", which is then parsed with the "yyyy/MM/dd" format
								// from above.
								String wybrana_data = roki[viewFlipp
										.getDisplayedChild()]
										+ "/"
										+ miesiace[viewFlipp
												.getDisplayedChild()]
										+ "/"
										+ d;
								try {
									Date dat = sdf.parse(wybrana_data);
									
									MySingleton.getInstance().ustawDataLiturgi(dat.getTime());
									// The caller gets result code 128; if parsing fails, no result
									// is set, but the activity still finishes.
									setResult(128);
									
								} catch (ParseException e) {
		
									e.printStackTrace();
								}
	
								finish();
							}
						}
					});
					
					viewFlipp.addView(v);
					}
					
					poprzednia_etykieta = etykieta;
				}

				// nowaPozycja stays 0 when no page matches the current month, so the first month
				// is shown.
				viewFlipp.setDisplayedChild(nowaPozycja);
				aktualizacjaDaty();
			} 
			else 
			{
				Intent pocz = new Intent(
						this,
						Aktualizacja.class);
		
				// With no stored dates, the update screen opens with the "PIERWSZE" extra and any
				// activities above it are cleared.
				pocz.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				pocz.putExtra("PIERWSZE", "777");
		
				startActivity(pocz);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		} catch (Exception e) {
			MySingleton.getInstance().setMess(e.getMessage());
		}
	}

	/**
	 * Reads forward from ostatnia_data while the dates stay in the same month. At the first date
	 * of another month it saves that index in ostatnia_data and returns the finished month
	 * (0-based). Any exception also ends the month early.
	 */
	private int przygotujDaty() throws ParseException {

		int licznik = 0;

		// miesiąc przygotowanej grupy dat
		int miesiac = 0;
	
		int ld = daty_publikacji.length;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		
		int n = ostatnia_data;

		

		Calendar c = new GregorianCalendar();
		try {

			while (n < ld) {

				try {

					sdf.parse(daty_publikacji[n]);
					c.setTime(new Date(daty_publikacji[n]));

					// The first date of a call starts a new month: it computes the weekday of the
					// 1st, fills the label slot g_count and allocates aktywne.
					if (licznik == 0) {
						int dzien = c.get(Calendar.DAY_OF_MONTH);
						currentMonth = c.get(Calendar.MONTH);
						miesiac = currentMonth;
						
						
						if (dzien == 1) {
							przesuniecie = c.get(Calendar.DAY_OF_WEEK);

							// niedziela na końcu tygodnia (tydzień od poniedziałku)
							if (przesuniecie == Calendar.SUNDAY) {
								przesuniecie = 8;
							}

						} else {

							// When the first stored date is not the 1st, the 1st of the same month
							// is built as "yyyy/M/01" to find its weekday.
							Calendar cal = new GregorianCalendar();

							String currDay = String.valueOf(c
									.get(Calendar.YEAR))
									+ "/"
									+ String.valueOf(c.get(Calendar.MONTH) + 1)
									+ "/" + "01";

							cal.setTime(new Date(currDay));

							przesuniecie = cal.get(Calendar.DAY_OF_WEEK);

							if (przesuniecie == Calendar.SUNDAY) {
								przesuniecie = 8;
							}

						}

						roki[g_count] = String.valueOf(c.get(Calendar.YEAR));
						miesiace[g_count] = String.valueOf(c.get(Calendar.MONTH) + 1);

						miesiace_pelne[g_count] = miesiace_nazwy[c
								.get(Calendar.MONTH)];

						// For example, a 31-day month whose 1st is a Wednesday (DAY_OF_WEEK 4)
						// gives 4 + 29 = 33 cells: 2 blanks and 31 days.
						przygotowane_daty = przesuniecie
								+ (c.getActualMaximum(Calendar.DAY_OF_MONTH) - 2);

						aktywne = new int[c
								.getActualMaximum(Calendar.DAY_OF_MONTH)];

						g_count++;
					}

					// This always matches on the first date, since currentMonth was just set; only
					// month numbers are compared, not years.
					if (currentMonth == c.get(Calendar.MONTH)) {

						// Day 15 sets aktywne[14].
						aktywne[c.get(Calendar.DAY_OF_MONTH) - 1] = 1;
						n++;

						licznik++;

					} else {
						// The date that ended this month is not consumed, so the next call starts
						// its month there.
						ostatnia_data = n;

						currentMonth = c.get(Calendar.MONTH);
						return miesiac;
					}

				} catch (android.net.ParseException e) {

					return miesiac;
				}

			}

			return miesiac;
		} catch (Throwable e) {
			return miesiac;
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent touchevent) {

		switch (touchevent.getAction()) {

		case MotionEvent.ACTION_DOWN: {
			downX = touchevent.getX();
			downY = touchevent.getY();
			mSwipeDetected = Action.None;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			float currentX = touchevent.getX();
			float currentY = touchevent.getY();

			// A positive deltaX means the finger moved left (RL), which shows the next month; a
			// negative deltaX means it moved right (LR), which shows the previous one.
			float deltaX = downX - currentX;
			float deltaY = Math.abs(downY - currentY);

			// A horizontal move over 50 pixels sets a direction; a vertical move over 50 that is
			// longer than the horizontal one overrides it.
			if (deltaX < -50) {
				mSwipeDetected = Action.LR;
			}

			if (deltaX > 50) {
				mSwipeDetected = Action.RL;
			}

			if (Math.abs(deltaY) > 50 && deltaY > Math.abs(deltaX)) {
				// vertical swipe detected lets check it out
				if (deltaY < 0) {
					mSwipeDetected = Action.TB;

				}
				if (deltaY > 0)
					mSwipeDetected = Action.BT;
			}

			break;
		}
		case MotionEvent.ACTION_UP: {

			if (mSwipeDetected == Action.RL) {

				// At the last page a right-to-left swipe does nothing; the first page works the
				// same way for LR below.
				if (viewFlipp.getDisplayedChild() == viewFlipp.getChildCount() - 1)
					return false;

				viewFlipp.setInAnimation(getApplicationContext(),
						R.anim.in_from_right);
				viewFlipp.setOutAnimation(getApplicationContext(),
						R.anim.out_to_left);
				viewFlipp.showNext();
				aktualizacjaDaty();

			}

			if (mSwipeDetected == Action.LR) {
				if (viewFlipp.getDisplayedChild() == 0)
					return false;
				viewFlipp.setInAnimation(getApplicationContext(),
						R.anim.in_from_left);
				viewFlipp.setOutAnimation(getApplicationContext(),
						R.anim.out_to_right);
				viewFlipp.showPrevious();
				aktualizacjaDaty();
			}

		}
		}

		// Returns false on every path, so the event is never reported as consumed.
		return false;
	}

	private void aktualizacjaDaty() {
		// Shows the label stored at the displayed child's index in miesiace_pelne and roki.
		TextView tv2 = (TextView) findViewById(R.id.liturgia_sub_tv);
		tv2.setTypeface(font);
		tv2.setText(miesiace_pelne[viewFlipp.getDisplayedChild()] + " "
				+ roki[viewFlipp.getDisplayedChild()]);

	}


	public void onClick(View v) {
		int ile_widokow = viewFlipp.getChildCount();

		int aktualny = viewFlipp.getDisplayedChild();

		switch (v.getId()) {
		case R.id.b_next:

			if (aktualny == ile_widokow - 1)
				return;

			viewFlipp.setInAnimation(this, R.anim.in_from_right);
			viewFlipp.setOutAnimation(this, R.anim.out_to_left);
			viewFlipp.showNext();

			aktualizacjaDaty();

			break;

		case R.id.b_prev:

			if (aktualny == 0)
				return;

			viewFlipp.setInAnimation(this, R.anim.in_from_left);
			viewFlipp.setOutAnimation(this, R.anim.out_to_right);
			viewFlipp.showPrevious();

			aktualizacjaDaty();

			break;

		}

	}

	/**
	 * Counts calendar months from start to end, both included. For example, "2013/11/05" to
	 * "2014/02/10" gives diffYear 1, diffMonth 12 + 1 - 10 = 3, and a result of 4. If parsing
	 * fails, it returns 0.
	 */
	public double monthDifference(String start, String End) {

		double rslt = 0;
			try {
				Date date1 = new Date(start);

				Date date2 = new Date(End);

				Calendar startCalendar = new GregorianCalendar();
				startCalendar.setTime(date1);
				Calendar endCalendar = new GregorianCalendar();
				endCalendar.setTime(date2);

				int diffYear = endCalendar.get(Calendar.YEAR)
						- startCalendar.get(Calendar.YEAR);
				int diffMonth = diffYear * 12
						+ endCalendar.get(Calendar.MONTH)
						- startCalendar.get(Calendar.MONTH);

				rslt = diffMonth + 1;

			} catch (Exception ex) {
				ex.printStackTrace();
				System.out.println("Error Occurred");
			} finally {
				System.out.println(rslt);
			}

			return rslt;
	}
}
