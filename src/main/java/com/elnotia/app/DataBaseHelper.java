/*
 * Copies a SQLite database shipped as an app asset named "baza" into the app's database directory,
 * then serves reads and writes on its tables liturgia, modlitewnik, poradnik, notatki, ulubione
 * and ustawienia. On a fresh install createDataBase must run before any query, because onCreate
 * builds no tables and the schema comes only from the copied file. Most methods reassign the
 * shared myDataBase field from getReadableDatabase or getWritableDatabase before use, so the field
 * holds whichever connection the last call fetched. Rows come back as String arrays or lists of
 * HashMaps keyed by column name. Favourites in ulubione point at rows of other tables through
 * id_ulubionego plus a typ string, and deleting prayers or notes also deletes their ulubione rows.
 */
package com.elnotia.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Uses version 1 with an empty onCreate and onUpgrade, so the helper never creates or migrates
 * tables itself.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	/**
	 * Used both as the asset file name read by copyDataBase and as the database file name given to
	 * the helper, so the copy lands where the helper later opens.
	 */
	private static String DB_NAME = "baza";

	/**
	 * Absolute path of the database file, set once in the constructor from getDatabasePath and
	 * used by checkDataBase, copyDataBase and openDataBase.
	 */
	private String DB_PATH = "";

	/**
	 * Shared connection that nearly every method overwrites before querying; close() closes
	 * whatever it holds last.
	 */
	private SQLiteDatabase myDataBase;

	private final Context myContext;

	public DataBaseHelper(Context context) {

		// The null factory selects the default cursor factory; version 1 together with the empty
		// onUpgrade means an existing file is never migrated.
		super(context, DB_NAME, null, 1);
		this.myContext = context;
		// Computed after super() because the path needs the context, and it must match the file
		// the helper opens so the copied asset is the one queried.
		DB_PATH = context.getDatabasePath(DB_NAME).getAbsolutePath();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Copies the asset only when checkDataBase cannot open an existing file; if a readable file is
	 * already there it is kept as is, so user data in notatki or ulubione survives restarts.
	 */
	public void createDataBase() throws IOException {

		boolean dbExist = checkDataBase();
		if (dbExist) {

			// The existence check opened and closed its own handle, so this only closes a
			// connection left in the field by earlier use.
			if (myDataBase != null && myDataBase.isOpen()) {
				myDataBase.close();
			}
		} else {
			// Opening through the helper first makes the helper create the database file, and with
			// it the parent directory, so FileOutputStream can open DB_PATH for the copy.
			myDataBase = this.getReadableDatabase();
			try {
				copyDataBase();
				if (myDataBase != null && myDataBase.isOpen()) {
					// Closing after the copy drops the helper's handle on the file that was
					// overwritten, so the next getReadableDatabase opens the copied content.
					myDataBase.close();
				}
			} catch (IOException e) {
				// The IOException is rethrown as an Error, which is unchecked, so callers
				// declaring IOException never catch it as such.
				throw new Error("Error copying database");
			}
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {

		// Runs on every connection the helper opens, including the ones that query methods fetch.
		super.onOpen(db);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// Keeps the database in rollback-journal mode on API 16 and later, so all data sits in
			// the single file at DB_PATH rather than partly in a write-ahead log next to it.
			db.disableWriteAheadLogging();
		}
	}

	/**
	 * Reports whether a database file can be opened read-only at DB_PATH; a missing or unreadable
	 * file raises SQLiteException, which leaves checkDB null and makes the result false.
	 */
	private boolean checkDataBase() {

		SQLiteDatabase checkDB = null;
		try {
			// Read-only mode means the check never creates a file, so a missing database stays
			// missing and createDataBase goes on to copy the asset.
			checkDB = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {

		}
		if (checkDB != null && checkDB.isOpen()) {
			checkDB.close();
		}
		return checkDB != null ? true : false;
	}

	/**
	 * Overwrites the file at DB_PATH with the asset byte for byte, replacing whatever the helper
	 * created there.
	 */
	private void copyDataBase() throws IOException {

		try (InputStream myInput = myContext.getAssets().open(DB_NAME);
				OutputStream myOutput = new FileOutputStream(DB_PATH)) {
			byte[] buffer = new byte[1024];
			int length;
			// Copies in 1024-byte chunks until the asset is exhausted; both streams are closed
			// even if a read or write throws.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
		}
	}

	/**
	 * Opens a separate read-only connection into the field; later query methods replace it with
	 * the helper's connection.
	 */
	public void openDataBase() throws SQLException {

		myDataBase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
	}

	/**
	 * Closes the field's connection before the helper's own, since the two can be different
	 * objects after openDataBase.
	 */
	@Override
	public synchronized void close() {

		if (myDataBase != null)
			myDataBase.close();
		super.close();

	}

	/**
	 * Returns the liturgia rows whose data_publikacji falls in a window centred on the given
	 * instant, oldest first. The window width comes from the ilosc_liturgii setting, or 30 when
	 * that is empty, and it is halved so each side gets half. For example, with the setting "10"
	 * and a day D, the bounds are D minus 5 days and D plus 5 days, and BETWEEN includes both
	 * ends. The result is null when no rows match or any exception occurs.
	 */
	public ArrayList<HashMap<String, String>> PobierzLiturgie(long timestamp) throws ParseException {

		ArrayList<HashMap<String, String>> daneListy = null;
		Cursor kursorek = null;
		try {
			if (myDataBase != null && myDataBase.isOpen()) {

			}
			int ilosc_liturgii = 30;

			String tmp = PobierzUstawienie("ilosc_liturgii");
			if (tmp != null && !tmp.equals("")) {
				// A value that does not parse throws NumberFormatException, which the outer catch
				// swallows, so the method then returns null.
				ilosc_liturgii = Integer.parseInt(tmp);
			}
			// Integer division drops the remainder, so an odd setting such as 7 gives 3 days on
			// each side.
			ilosc_liturgii = ilosc_liturgii / 2;
			// Dates written as yyyy/MM/dd compare as text in the same order as in time, which the
			// string range in the query relies on, given data_publikacji is stored in that same
			// format.
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd");

			Date data = new Date(timestamp);

			Calendar cal = Calendar.getInstance();
			cal.setTime(data);
			// Calendar.add handles month and year rollover, so adding 15 days near the end of a
			// month lands in the next month.
			cal.add(Calendar.DATE, ilosc_liturgii);
			data = new Date(cal.getTimeInMillis());
			String gt = sdf1.format(data);

			// The calendar is reset to the original instant before going backwards; otherwise the
			// lower bound would be measured from the upper bound already computed.
			cal.setTime(new Date(timestamp));
			cal.add(Calendar.DATE, -ilosc_liturgii);
			data = new Date(cal.getTimeInMillis());
			String lt = sdf1.format(data);

			String selectQuery = "SELECT * FROM liturgia WHERE data_publikacji BETWEEN ? AND ? ORDER BY data_publikacji ASC";

			myDataBase = this.getReadableDatabase();
			// Bound in order lower then upper, matching BETWEEN ? AND ?.
			kursorek = myDataBase.rawQuery(selectQuery, new String[] { lt, gt });

			// The list is created only once a first row exists, so an empty result yields null,
			// not an empty list.
			if (kursorek.moveToFirst()) {
				daneListy = new ArrayList<HashMap<String, String>>();
				do {
					HashMap<String, String> danePozycji = new HashMap<String, String>();
					// Columns are read by position: 0 data_koscielna, 2 data_publikacji, then 3 to
					// 8 for the reading texts and rozwazania. Column 1 is skipped here and is the
					// row id in other methods, so the asset's column order must stay fixed.
					danePozycji.put("data_koscielna", kursorek.getString(0));
					danePozycji.put("data_publikacji", kursorek.getString(2));
					danePozycji.put("pierwsze", kursorek.getString(3));
					danePozycji.put("psalm", kursorek.getString(4));
					danePozycji.put("drugie", kursorek.getString(5));
					danePozycji.put("antyfona", kursorek.getString(6));
					danePozycji.put("ewangelia", kursorek.getString(7));
					danePozycji.put("rozwazania", kursorek.getString(8));
					daneListy.add(danePozycji);
				} while (kursorek.moveToNext());
			}
			try {
				if (kursorek != null && !kursorek.isClosed()) {
					kursorek.close();
				}
			} catch (Exception zz) {

			}
		} catch (Exception z) {
			try {
				if (kursorek != null && !kursorek.isClosed()) {
					kursorek.close();
				}
				if (myDataBase != null && myDataBase.isOpen()) {

				}
			} catch (Exception zz) {

			}
		}

		return daneListy;
	}

	/**
	 * Looks up the single liturgia row whose data_publikacji equals the given date string exactly,
	 * so the date must be formatted as stored. The list holds at most one map because of LIMIT 1,
	 * and it is null when the date has no row.
	 */
	public ArrayList<HashMap<String, String>> PobierzLiturgieWidget(String date) throws ParseException {

		ArrayList<HashMap<String, String>> daneListy = null;
		Cursor kursorek = null;
		try {
			if (myDataBase != null && myDataBase.isOpen()) {

			}

			String selectQuery = "SELECT * FROM liturgia WHERE data_publikacji = ? ORDER BY data_publikacji ASC LIMIT 1";

			myDataBase = this.getReadableDatabase();
			kursorek = myDataBase.rawQuery(selectQuery, new String[] { date });

			if (kursorek.moveToFirst()) {
				daneListy = new ArrayList<HashMap<String, String>>();
				do {
					HashMap<String, String> danePozycji = new HashMap<String, String>();
					danePozycji.put("data_koscielna", kursorek.getString(0));
					danePozycji.put("data_publikacji", kursorek.getString(2));
					danePozycji.put("pierwsze", kursorek.getString(3));
					danePozycji.put("psalm", kursorek.getString(4));
					danePozycji.put("drugie", kursorek.getString(5));
					danePozycji.put("antyfona", kursorek.getString(6));
					danePozycji.put("ewangelia", kursorek.getString(7));
					danePozycji.put("rozwazania", kursorek.getString(8));
					daneListy.add(danePozycji);
				} while (kursorek.moveToNext());
			}
			try {
				if (kursorek != null && !kursorek.isClosed()) {
					kursorek.close();
				}
			} catch (Exception zz) {

			}
		} catch (Exception z) {
			try {
				if (kursorek != null && !kursorek.isClosed()) {
					kursorek.close();
				}
				if (myDataBase != null && myDataBase.isOpen()) {

				}
			} catch (Exception zz) {

			}
		}

		return daneListy;
	}

	/**
	 * Returns one map per liturgia row, holding only data_publikacji from column 2, sorted oldest
	 * first; null when the table is empty or the query fails.
	 */
	public ArrayList<HashMap<String, String>> PobierzDatyLiturgii() throws ParseException {

		ArrayList<HashMap<String, String>> daneListy = null;
		Cursor kursorek = null;
		try {
			if (myDataBase != null && myDataBase.isOpen()) {

			}
			myDataBase = this.getReadableDatabase();
			kursorek = myDataBase.rawQuery("SELECT * FROM liturgia WHERE 1 ORDER BY data_publikacji ASC", null);
			if (kursorek.moveToFirst()) {
				daneListy = new ArrayList<HashMap<String, String>>();
				do {
					HashMap<String, String> danePozycji = new HashMap<String, String>();
					danePozycji.put("data_publikacji", kursorek.getString(2));
					daneListy.add(danePozycji);
				} while (kursorek.moveToNext());
			}
			try {
				if (kursorek != null && !kursorek.isClosed()) {
					kursorek.close();
				}
			} catch (Exception zz) {

			}
		} catch (Exception z) {
			try {
				if (kursorek != null && !kursorek.isClosed()) {
					kursorek.close();
				}
				if (myDataBase != null && myDataBase.isOpen()) {

				}
			} catch (Exception zz) {

			}
		}

		return daneListy;
	}

	/**
	 * Returns the tytul of each modlitewnik row, filtered by typ: 1 and 2 select that typ, while 0
	 * and any other value select every row. The array is sized from getCount, so it has exactly
	 * one slot per row, and it has length 0 when nothing matches.
	 */
	public String[] PobierzModlitwy(int typ) {

		String[] daneListy = new String[0];
		String selectQuery = "SELECT tytul FROM modlitewnik WHERE ";
		String dodajWhere = "";
		switch (typ) {
		case 0:
			dodajWhere = "1";
			break;

		case 1:
			dodajWhere = "typ = 1";
			break;
		case 2:
			dodajWhere = "typ = 2";
			break;
		default:
			dodajWhere = "1";
			break;
		}
		// The filter is chosen from fixed strings, never from caller text, so the assembled query
		// holds only these literals.
		selectQuery += dodajWhere;

		myDataBase = this.getReadableDatabase();
		Cursor kursorek = myDataBase.rawQuery(selectQuery, null);

		if (kursorek.moveToFirst()) {
			daneListy = new String[kursorek.getCount()];
			int i = 0;
			do {
				daneListy[i] = kursorek.getString(0);
				i++;
			} while (kursorek.moveToNext());
		}

		if (kursorek != null && !kursorek.isClosed()) {
			kursorek.close();
		}

		return daneListy;
	}

	/**
	 * Returns id, tytul and typ maps from modlitewnik for one typ value bound as a parameter. The
	 * argument "0" switches to a DISTINCT query whose id and tytul are the constant 1, which
	 * yields one map per distinct typ in the table. A null argument throws inside the try and the
	 * method returns null.
	 */
	public ArrayList<HashMap<String, String>> PobierzModlitwyHash(String dodajWhere) {

		ArrayList<HashMap<String, String>> daneListy = null;
		Cursor kursorek = null;
		try {
			if (myDataBase != null && myDataBase.isOpen()) {

			}
			String selectQuery;
			String[] args = null;
			if (dodajWhere.equals("0")) {
				selectQuery = "SELECT DISTINCT 1 AS id, 1 AS tytul, typ  FROM modlitewnik WHERE 1";
			} else {
				selectQuery = "SELECT id, tytul, typ FROM modlitewnik WHERE typ = ?";
				// The typ value is passed as a bound argument, so any text the caller supplies is
				// compared as a value and never becomes SQL.
				args = new String[] { dodajWhere };
			}

			myDataBase = this.getReadableDatabase();
			kursorek = myDataBase.rawQuery(selectQuery, args);

			if (kursorek.moveToFirst()) {
				daneListy = new ArrayList<HashMap<String, String>>();
				do {
					HashMap<String, String> danePozycji = new HashMap<String, String>();
					danePozycji.put("id", kursorek.getString(0));
					danePozycji.put("tytul", kursorek.getString(1));
					danePozycji.put("typ", kursorek.getString(2));
					daneListy.add(danePozycji);
				} while (kursorek.moveToNext());
			}
			try {
				if (kursorek != null && !kursorek.isClosed()) {
					kursorek.close();
				}
			} catch (Exception zz) {

			}
		} catch (Exception z) {
			try {
				if (kursorek != null && !kursorek.isClosed()) {
					kursorek.close();
				}
				if (myDataBase != null && myDataBase.isOpen()) {

				}
			} catch (Exception zz) {

			}
		}

		return daneListy;
	}

	/**
	 * Returns {tytul, tresc, flag} for one row chosen by num and text, where flag is "1" when
	 * ulubione has a favourite of the matching typ for that row's id and "0" otherwise. num 0
	 * searches modlitewnik prayers of typ 0 by exact title, 2 searches poradnik by title, 5 reads
	 * the ustawienia row named onas, and 99 takes notatki rows. When several rows match, each
	 * overwrites the slots and the last one wins.
	 */
	public String[] PobierzText(int num, String text) {

		String[] daneListy = new String[0];
		String selectQuery = "";
		String dodajWhere = "";
		String[] args = null;
		String dWhere = "";
		String id = "";
		switch (num) {
		case 0:
			dodajWhere = " typ = 0 AND tytul = ?";
			args = new String[] { text };
			selectQuery = "SELECT tytul, tresc, id FROM modlitewnik WHERE ";
			break;

		case 1:
			dodajWhere = "typ = 1";
			break;
		case 2:
			dodajWhere = "tytul = ?";
			args = new String[] { text };
			selectQuery = "SELECT tytul, tresc, id FROM poradnik WHERE ";
			break;
		case 5:
			// For the settings table the nazwa and wartosc columns fill the title and text slots.
			dodajWhere = "nazwa = 'onas'";
			selectQuery = "SELECT nazwa, wartosc, id FROM ustawienia WHERE ";
			break;
		case 99:
			dodajWhere = "1";
			// The notatki query has no condition on text, so the last note returned by the query
			// supplies the result.
			selectQuery = "SELECT tytul, tresc, id FROM notatki WHERE ";
			break;
		default:
			dodajWhere = "1";
			break;
		}
		selectQuery += dodajWhere;

		myDataBase = this.getReadableDatabase();
		Cursor kursorek = myDataBase.rawQuery(selectQuery, args);
		if (kursorek.moveToFirst()) {
			// The three-slot array is created only when a row exists; slot 2 stays null until the
			// favourites check below fills it.
			daneListy = new String[3];
			do {
				daneListy[0] = kursorek.getString(0);
				daneListy[1] = kursorek.getString(1);
				id = kursorek.getString(2);
			} while (kursorek.moveToNext());
		}

		if (kursorek != null && !kursorek.isClosed()) {
			kursorek.close();
		}
		switch (num) {
		case 99:
			// Each favourites query fixes typ to the code used when the item was stored: '0'
			// prayers, '02' poradnik, '5' settings and '99' notes.
			dWhere = "SELECT * FROM ulubione WHERE id_ulubionego = CAST(? AS INTEGER) AND typ = '99'";
			break;
		case 0:
			dWhere = "SELECT * FROM ulubione WHERE id_ulubionego = CAST(? AS INTEGER) AND typ = '0'";
			break;
		case 2:
			dWhere = "SELECT * FROM ulubione WHERE id_ulubionego = CAST(? AS INTEGER) AND typ = '02'";
			break;
		case 5:
			dWhere = "SELECT * FROM ulubione WHERE id_ulubionego = CAST(? AS INTEGER) AND typ = '5'";
			break;
		default:
			dodajWhere = "1";
			break;
		}
		// A num with no favourites query (1 or any unknown value) leaves dWhere empty and returns
		// the empty placeholder. A missing id does the same, because the favourites lookup needs
		// an id.
		if (id == null || id.equals("") || dWhere.equals("")) {
			return new String[] { "", "", "0" };
		}
		myDataBase = this.getReadableDatabase();
		kursorek = myDataBase.rawQuery(dWhere, new String[] { id });
		if (kursorek.moveToFirst()) {
			// The flag only says that a favourite exists; it is returned as a string so the whole
			// result stays a String array.
			daneListy[2] = "1";
		} else {
			daneListy[2] = "0";
		}
		if (kursorek != null && !kursorek.isClosed()) {
			kursorek.close();
		}

		return daneListy;
	}

	/**
	 * Returns a reading from the liturgia row with the given id as {text, text, flag}; both slots
	 * hold the same column because a reading has no separate title. The type label picks the
	 * column: "Pierwsze czytanie" 3, "Psalm" 4, "Drugie czytanie" 5, "Ewangelia" 7, "Rozważanie"
	 * 8. Any other label leaves the text slots as "".
	 */
	public String[] PobierzTextLiturgiiById(String lid, String type) {

		String selectQuery = "SELECT l.* FROM liturgia AS l WHERE id = CAST(? AS INTEGER)";
		String[] daneListy = new String[] { "", "", "0" };
		myDataBase = this.getReadableDatabase();
		Cursor kursorek = myDataBase.rawQuery(selectQuery, new String[] { lid });

		if (kursorek.moveToFirst()) {
			do {
				// lid is replaced by the value of column 1 of the row, and that value is what the
				// favourites lookup below matches against id_ulubionego.
				lid = kursorek.getString(1);
				if (type.equals("Pierwsze czytanie")) {
					daneListy[0] = kursorek.getString(3);
					daneListy[1] = kursorek.getString(3);
				} else

				if (type.equals("Psalm")) {
					daneListy[0] = kursorek.getString(4);
					daneListy[1] = kursorek.getString(4);
				} else

				if (type.equals("Drugie czytanie")) {
					daneListy[0] = kursorek.getString(5);
					daneListy[1] = kursorek.getString(5);
				} else

				if (type.equals("Ewangelia")) {
					daneListy[0] = kursorek.getString(7);
					daneListy[1] = kursorek.getString(7);
				} else

				if (type.equals("Rozważanie")) {
					daneListy[0] = kursorek.getString(8);
					daneListy[1] = kursorek.getString(8);
				}

			} while (kursorek.moveToNext());
		}

		if (kursorek != null && !kursorek.isClosed()) {
			kursorek.close();
		}
		// Liturgy favourites store the reading label itself as typ, so one day can carry a
		// separate favourite for each of its readings.
		String dWhere = "SELECT * FROM ulubione WHERE id_ulubionego = CAST(? AS INTEGER) AND typ = ?";

		myDataBase = this.getReadableDatabase();
		kursorek = myDataBase.rawQuery(dWhere, new String[] { lid, type });
		if (kursorek.moveToFirst()) {
			daneListy[2] = "1";
		} else {
			daneListy[2] = "0";
		}
		if (kursorek != null && !kursorek.isClosed()) {
			kursorek.close();
		}

		return daneListy;
	}

	/**
	 * Same as PobierzTextLiturgiiById, but the row is found by its data_publikacji string rather
	 * than its id, and the id for the favourites check is taken from column 1 of the matched row.
	 */
	public String[] PobierzTextLiturgia(String ldate, String dynamiczny_typ) {

		String selectQuery = "";
		String dWhere = "";
		String id = "";
		selectQuery = "SELECT l.* FROM liturgia AS l WHERE data_publikacji = ?";
		String[] daneListy = new String[] { "", "", "0" };

		myDataBase = this.getReadableDatabase();
		Cursor kursorek = myDataBase.rawQuery(selectQuery, new String[] { ldate });

		if (kursorek.moveToFirst()) {
			do {
				id = kursorek.getString(1);
				if (dynamiczny_typ.equals("Pierwsze czytanie")) {
					daneListy[0] = kursorek.getString(3);
					daneListy[1] = kursorek.getString(3);
				} else

				if (dynamiczny_typ.equals("Psalm")) {
					daneListy[0] = kursorek.getString(4);
					daneListy[1] = kursorek.getString(4);
				} else

				if (dynamiczny_typ.equals("Drugie czytanie")) {
					daneListy[0] = kursorek.getString(5);
					daneListy[1] = kursorek.getString(5);
				} else

				if (dynamiczny_typ.equals("Ewangelia")) {
					daneListy[0] = kursorek.getString(7);
					daneListy[1] = kursorek.getString(7);
				} else

				if (dynamiczny_typ.equals("Rozważanie")) {
					daneListy[0] = kursorek.getString(8);
					daneListy[1] = kursorek.getString(8);
				}

			} while (kursorek.moveToNext());
		}

		if (kursorek != null && !kursorek.isClosed()) {
			kursorek.close();
		}
		dWhere = "SELECT * FROM ulubione WHERE id_ulubionego = CAST(? AS INTEGER) AND typ = ?";

		myDataBase = this.getReadableDatabase();
		kursorek = myDataBase.rawQuery(dWhere, new String[] { id, dynamiczny_typ });
		if (kursorek.moveToFirst()) {
			daneListy[2] = "1";
		} else {
			daneListy[2] = "0";
		}
		if (kursorek != null && !kursorek.isClosed()) {
			kursorek.close();
		}

		return daneListy;
	}

	/**
	 * Returns {tytul, tresc, flag} for a row chosen by its numeric id in modlitewnik (num 0),
	 * poradnik (2) or notatki (99); the text argument is not read.
	 */
	public String[] PobierzText(int num, String text, String id) {

		String[] daneListy = new String[0];
		String selectQuery = "";
		String dodajWhere = "";
		String dWhere = "";
		switch (num) {
		case 0:
			dodajWhere = " id = CAST(? AS INTEGER)";
			selectQuery = "SELECT tytul, tresc FROM modlitewnik WHERE ";
			break;

		case 2:
			dodajWhere = " id = CAST(? AS INTEGER)";
			selectQuery = "SELECT tytul, tresc FROM poradnik WHERE ";
			break;

		case 99:
			dodajWhere = " id = CAST(? AS INTEGER)";
			selectQuery = "SELECT tytul, tresc FROM notatki WHERE ";
			break;
		default:
			dodajWhere = "1";
			break;
		}
		// Any other num returns the fixed empty result before a query runs.
		if (dodajWhere.equals("1")) {
			return new String[] { "", "", "0" };
		}
		selectQuery += dodajWhere;

		myDataBase = this.getReadableDatabase();
		// The id string is cast to INTEGER inside SQL, so "12" matches the integer id 12.
		Cursor kursorek = myDataBase.rawQuery(selectQuery, new String[] { id });
		if (kursorek.moveToFirst()) {
			daneListy = new String[3];
			do {
				daneListy[0] = kursorek.getString(0);
				daneListy[1] = kursorek.getString(1);
			} while (kursorek.moveToNext());
		}

		if (kursorek != null && !kursorek.isClosed()) {
			kursorek.close();
		}

		// The type is built from num, so favourites for this overload are searched under "0",
		// "02" or "99"; poradnik favourites are stored as "02", as in the other lookups.
		dWhere = "SELECT * FROM ulubione WHERE id_ulubionego = CAST(? AS INTEGER) AND typ = ?";

		myDataBase = this.getReadableDatabase();
		kursorek = myDataBase.rawQuery(dWhere, new String[] { id, num == 2 ? "02" : String.valueOf(num) });
		// If no row matched above, daneListy still has length 0 and is returned empty.
		if (kursorek.moveToFirst() && daneListy.length > 1) {
			daneListy[2] = "1";
		} else if (daneListy.length > 1) {
			daneListy[2] = "0";
		}
		if (kursorek != null && !kursorek.isClosed()) {
			kursorek.close();
		}

		return daneListy;
	}

	/**
	 * Like PobierzText(num, text) but matches titles with LIKE on the part of text before its
	 * first double quote. The prefix ends one character before the quote: for text Ab "x", the
	 * quote sits at index 3, substring(0, 2) gives Ab and the pattern is %Ab%. Text with no quote,
	 * or with one at index 0, sets the index to 1, so the prefix is empty and %% matches any
	 * title. num 66 also filters by data_rozwazania and grupa, and num 99 by data_dodania.
	 */
	public String[] PobierzText(int num, String text, String ldate, String liturgia_typ) {

		String[] daneListy = new String[0];
		String selectQuery = "";
		String dodajWhere = "";
		String[] args = null;
		String dWhere = "";
		String id = "";
		// indexOf returns -1 when there is no double quote, which the next check turns into 1.
		int do_ktorego_tytuly = text.indexOf("\"");
		if (do_ktorego_tytuly <= 0) {
			do_ktorego_tytuly = 1;
		}
		switch (num) {
		case 0:
			dodajWhere = " typ = 0 AND tytul like ?";
			// The % signs on both sides make the match a substring search within tytul.
			args = new String[] { "%" + text.substring(0, do_ktorego_tytuly - 1) + "%" };
			selectQuery = "SELECT tytul, tresc, id FROM modlitewnik WHERE ";
			break;

		case 1:
			dodajWhere = "typ = 1";
			break;
		case 66:
			dodajWhere = "tytul like ? AND data_rozwazania = ? AND grupa = ?";
			// These three values match the columns that ZapiszNotatkeDlaRozwazania writes, so this
			// finds a note saved for one liturgy date and group.
			args = new String[] { "%" + text.substring(0, do_ktorego_tytuly - 1) + "%", ldate, liturgia_typ };
			selectQuery = "SELECT tytul, tresc, id FROM notatki WHERE ";
			break;
		case 99:
			dodajWhere = "tytul like ? AND data_dodania = ?";
			args = new String[] { "%" + text.substring(0, do_ktorego_tytuly - 1) + "%", ldate };
			selectQuery = "SELECT tytul, tresc, id FROM notatki WHERE ";
			break;
		default:
			dodajWhere = "1";
			break;
		}
		selectQuery += dodajWhere;

		myDataBase = this.getReadableDatabase();
		Cursor kursorek = myDataBase.rawQuery(selectQuery, args);
		if (kursorek.moveToFirst()) {
			daneListy = new String[3];
			do {
				daneListy[0] = kursorek.getString(0);
				daneListy[1] = kursorek.getString(1);
				id = kursorek.getString(2);
			} while (kursorek.moveToNext());
		}

		if (kursorek != null && !kursorek.isClosed()) {
			kursorek.close();
		}

		// num 66 has no favourites query and falls to the default branch, as does num 1.
		switch (num) {
		case 0:
			dWhere = "SELECT * FROM ulubione WHERE id_ulubionego = CAST(? AS INTEGER) AND typ = '0'";
			break;
		case 2:
			dWhere = "SELECT * FROM ulubione WHERE id_ulubionego = CAST(? AS INTEGER) AND typ = '02'";
			break;

		case 5:
			dWhere = "SELECT * FROM ulubione WHERE id_ulubionego = CAST(? AS INTEGER) AND typ = '5'";
			break;
		case 99:
			dWhere = "SELECT * FROM ulubione WHERE id_ulubionego = CAST(? AS INTEGER) AND typ = '99'";
			break;
		default:
			dodajWhere = "1";
			break;
		}
		// With no favourites query the result is returned as it is; the length guard covers the
		// case where no row matched and daneListy is still empty, so slot 2 cannot be written.
		if (dodajWhere.equals("1")) {
			if (daneListy.length > 1) {
				daneListy[2] = "0";
			}
			return daneListy;
		}
		myDataBase = this.getReadableDatabase();
		kursorek = myDataBase.rawQuery(dWhere, dWhere.equals("") ? null : new String[] { id });
		if (kursorek.moveToFirst() && daneListy.length > 1) {
			daneListy[2] = "1";
		} else

		if (daneListy.length > 1) {
			daneListy[2] = "0";
		}
		if (kursorek != null && !kursorek.isClosed()) {
			kursorek.close();
		}

		return daneListy;
	}

	/**
	 * Returns, in query order, column 1 of each note saved for one liturgy date and group, which
	 * in notatki is tresc; the array is empty when none exist.
	 */
	public String[] PobierzNotatkiLitugrii(String ldate, String liturgia_typ) {

		String[] daneListy = new String[0];
		String selectQuery = "SELECT * FROM notatki WHERE data_rozwazania = ? AND grupa = ?";
		myDataBase = this.getReadableDatabase();
		Cursor kursorek = myDataBase.rawQuery(selectQuery, new String[] { ldate, liturgia_typ });
		if (kursorek.moveToFirst()) {
			daneListy = new String[kursorek.getCount()];
			int i = 0;
			do {
				daneListy[i] = kursorek.getString(1);
				i++;
			} while (kursorek.moveToNext());
		}
		if (kursorek != null && !kursorek.isClosed()) {
			kursorek.close();
		}
		return daneListy;
	}

	/**
	 * Returns every note as a map of id_notatki, tresc, tytul, data_dodania and data_rozwazania,
	 * read by column positions 0 to 4; null when the table is empty or the query fails.
	 */
	public ArrayList<HashMap<String, String>> PobierzNotatki() {

		ArrayList<HashMap<String, String>> daneListy = null;
		Cursor kursorek = null;
		try {
			if (myDataBase != null && myDataBase.isOpen()) {

			}
			myDataBase = this.getReadableDatabase();
			kursorek = myDataBase.rawQuery("SELECT * FROM notatki WHERE 1", null);
			if (kursorek.moveToFirst()) {
				daneListy = new ArrayList<HashMap<String, String>>();
				do {
					HashMap<String, String> danePozycji = new HashMap<String, String>();
					danePozycji.put("tresc", kursorek.getString(1));
					danePozycji.put("tytul", kursorek.getString(2));
					danePozycji.put("data_dodania", kursorek.getString(3));
					danePozycji.put("data_rozwazania", kursorek.getString(4));
					danePozycji.put("id_notatki", kursorek.getString(0));
					daneListy.add(danePozycji);
				} while (kursorek.moveToNext());
			}
			try {
				if (kursorek != null && !kursorek.isClosed()) {
					kursorek.close();
				}
			} catch (Exception zz) {
			}
		} catch (Exception z) {
			try {
				if (kursorek != null && !kursorek.isClosed()) {
					kursorek.close();
				}
				if (myDataBase != null && myDataBase.isOpen()) {

				}
			} catch (Exception zz) {
			}
		}

		return daneListy;
	}

	/**
	 * Inserts a free note whose text goes into both tytul and tresc, stamped with the current
	 * local time as yyyy/MM/dd HH:mm:ss. It returns the new row id cast to int.
	 */
	public int zapiszNotatke(String tresc) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date data = new Date(System.currentTimeMillis());
		String teraz = sdf.format(data);
		int wynik = 0;
		ContentValues values = new ContentValues();
		values.put("tytul", tresc);
		values.put("tresc", tresc);
		values.put("data_dodania", teraz);
		myDataBase = this.getWritableDatabase();
		try {
			wynik = (int) myDataBase.insertOrThrow("notatki", null, values);
		} catch (SQLiteConstraintException z) {
			wynik = (int) myDataBase.insertOrThrow("notatki", null, values);
		}
		return wynik;
	}

	/**
	 * Saves a note tied to a liturgy entry: data_rozwazania and grupa hold the date and group, the
	 * keys that PobierzNotatkiLitugrii and UsunNotatkeDlaRozwazania later search. It returns the
	 * new row id cast to int.
	 */
	public int ZapiszNotatkeDlaRozwazania(String tresc, String ldata, String liturgia_typ) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date data = new Date(System.currentTimeMillis());
		String teraz = sdf.format(data);
		int wynik = 0;
		ContentValues values = new ContentValues();
		values.put("tytul", tresc);
		values.put("tresc", tresc);
		values.put("data_dodania", teraz);
		values.put("data_rozwazania", ldata);
		values.put("grupa", liturgia_typ);
		myDataBase = this.getWritableDatabase();
		try {
			wynik = (int) myDataBase.insertOrThrow("notatki", null, values);
		} catch (SQLiteConstraintException z) {
			wynik = (int) myDataBase.insertOrThrow("notatki", null, values);
		}
		return wynik;
	}

	/**
	 * Deletes every note saved for one liturgy date and group and returns how many rows went. It
	 * first reads all matching ids and closes the cursor, then deletes row by row, then removes
	 * each note's typ "99" favourite.
	 */
	public int UsunNotatkeDlaRozwazania(String ldate, String liturgia_typ) {

		int wynik = 0;
		String selectQuery = "SELECT id FROM notatki WHERE  data_rozwazania = ? AND grupa = ?";
		myDataBase = this.getReadableDatabase();
		Cursor kursorek = myDataBase.rawQuery(selectQuery, new String[] { ldate, liturgia_typ });
		String[] daneListy = new String[0];
		if (kursorek.moveToFirst()) {
			daneListy = new String[kursorek.getCount()];
			int i = 0;
			do {
				daneListy[i] = kursorek.getString(0);
				i++;
			} while (kursorek.moveToNext());
		}
		if (kursorek != null && !kursorek.isClosed()) {
			kursorek.close();
		}

		myDataBase = this.getWritableDatabase();
		for (int i = 0; i < daneListy.length; i++) {
			if (daneListy[i] != null)
				try {
					// The id is parsed to an int before it is joined into the clause, so only a
					// number reaches the SQL text.
					wynik += myDataBase.delete("notatki", "id = " + Integer.parseInt(daneListy[i]), null);
				} catch (SQLiteConstraintException z) {
					wynik += myDataBase.delete("notatki", "id = " + Integer.parseInt(daneListy[i]), null);
				}
		}
		for (int i = 0; i < daneListy.length; i++) {
			if (daneListy[i] != null)
				UsunUlubione("99", "", "", "", Integer.parseInt(daneListy[i]));
		}
		return wynik;
	}

	/**
	 * Updates the modlitewnik row with this id, replacing tytul, tresc and data_dodania. If no row
	 * has that id, it inserts a new row instead and returns the new row id rather than a count, so
	 * a result of 1 can mean either one updated row or a new row with id 1. The inserted row gets
	 * no id or typ from this method.
	 */
	public int UpdateModlitwy(String id, String tytul, String tresc) {

		int wynik = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date data = new Date(System.currentTimeMillis());
		String teraz = sdf.format(data);

		ContentValues values = new ContentValues();
		values.put("tytul", tytul);
		values.put("tresc", tresc);
		values.put("data_dodania", teraz);
		myDataBase = this.getWritableDatabase();
		try {
			wynik = myDataBase.update("modlitewnik", values, "id = CAST(? AS INTEGER)", new String[] { id });
			if (wynik == 0) {
				wynik = (int) myDataBase.insertOrThrow("modlitewnik", null, values);
			}
		} catch (SQLiteConstraintException z) {
			wynik = myDataBase.update("modlitewnik", values, "id = CAST(? AS INTEGER)", new String[] { id });
			if (wynik == 0) {
				wynik = (int) myDataBase.insertOrThrow("modlitewnik", null, values);
			}
		}
		return wynik;
	}

	/**
	 * Same update-or-insert as UpdateModlitwy, for notatki, with the single text used as both
	 * tytul and tresc.
	 */
	public int UpdateNotatki(String tresc, String id) {

		int wynik = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date data = new Date(System.currentTimeMillis());
		String teraz = sdf.format(data);

		ContentValues values = new ContentValues();
		values.put("tytul", tresc);
		values.put("tresc", tresc);
		values.put("data_dodania", teraz);
		myDataBase = this.getWritableDatabase();
		try {
			wynik = myDataBase.update("notatki", values, "id = CAST(? AS INTEGER)", new String[] { id });
			if (wynik == 0) {
				wynik = (int) myDataBase.insertOrThrow("notatki", null, values);
			}
		} catch (SQLiteConstraintException z) {
			wynik = myDataBase.update("notatki", values, "id = CAST(? AS INTEGER)", new String[] { id });
			if (wynik == 0) {
				wynik = (int) myDataBase.insertOrThrow("notatki", null, values);
			}
		}
		return wynik;
	}

	/**
	 * Deletes the prayer with this id, then its typ "0" favourite, and returns the number of
	 * prayer rows deleted. A non-numeric id makes parseInt throw after the first delete has
	 * already run.
	 */
	public int UsunModlitwe(String id) {

		int wynik = 0;
		myDataBase = this.getWritableDatabase();
		try {
			wynik = myDataBase.delete("modlitewnik", "id = CAST(? AS INTEGER)", new String[] { id });
		} catch (SQLiteConstraintException z) {
			wynik = myDataBase.delete("modlitewnik", "id = CAST(? AS INTEGER)", new String[] { id });
		}

		UsunUlubione("0", "", "", "", Integer.parseInt(id));
		return wynik;
	}

	/**
	 * Deletes the note with this id, then its typ "99" favourite, and returns the number of note
	 * rows deleted.
	 */
	public int UsunNotatke(String id) {

		int wynik = 0;
		myDataBase = this.getWritableDatabase();
		try {
			wynik = myDataBase.delete("notatki", "id = CAST(? AS INTEGER)", new String[] { id });
		} catch (SQLiteConstraintException z) {
			wynik = myDataBase.delete("notatki", "id = CAST(? AS INTEGER)", new String[] { id });
		}
		UsunUlubione("99", "", "", "", Integer.parseInt(id));
		return wynik;
	}

	/**
	 * Returns the data_aktualizacji setting, the last matching row's value if there are several.
	 * When none is found or the read fails, it returns "0000/00/00" and also writes that value, so
	 * later reads find a row.
	 */
	public String PobierzDateAktualizacji() {

		String wynik = "";
		Cursor kursorek = null;
		try {
			if (myDataBase != null && myDataBase.isOpen()) {

			}
			myDataBase = this.getReadableDatabase();
			kursorek = myDataBase.rawQuery("SELECT wartosc FROM ustawienia WHERE nazwa = 'data_aktualizacji'", null);
			if (kursorek.moveToFirst()) {
				do {
					wynik = kursorek.getString(0);
				} while (kursorek.moveToNext());
			}
			try {
				if (kursorek != null && !kursorek.isClosed()) {
					kursorek.close();
				}
			} catch (Exception zz) {
			}
		} catch (Exception z) {
			try {
				if (kursorek != null && !kursorek.isClosed()) {
					kursorek.close();
				}
				if (myDataBase != null && myDataBase.isOpen()) {

				}
			} catch (Exception zz) {
			}
		}
		if (wynik.equals("")) {
			wynik = "0000/00/00";
			UstawDateAktualizacji("0000/00/00");
		}
		return wynik;
	}

	/**
	 * Returns the newest data_publikacji in liturgia, found by sorting descending with LIMIT 1. An
	 * empty table or a failed read returns "0000/00/00" and writes that value to the
	 * data_aktualizacji setting as well.
	 */
	public String PobierzDataOstatniejLiturgii() {

		String wynik = "";
		Cursor kursorek = null;
		try {
			if (myDataBase != null && myDataBase.isOpen()) {

			}
			myDataBase = this.getReadableDatabase();
			kursorek = myDataBase.rawQuery("SELECT data_publikacji FROM liturgia WHERE 1 ORDER BY data_publikacji DESC LIMIT 1", null);
			if (kursorek.moveToFirst()) {
				do {
					wynik = kursorek.getString(0);
				} while (kursorek.moveToNext());
			}
			try {
				if (kursorek != null && !kursorek.isClosed()) {
					kursorek.close();
				}
			} catch (Exception zz) {
			}
		} catch (Exception z) {
			try {
				if (kursorek != null && !kursorek.isClosed()) {
					kursorek.close();
				}
				if (myDataBase != null && myDataBase.isOpen()) {

				}
			} catch (Exception zz) {
			}
		}
		if (wynik.equals("")) {
			wynik = "0000/00/00";
			UstawDateAktualizacji("0000/00/00");
		}
		return wynik;
	}

	/**
	 * Upserts the data_aktualizacji setting: update first, insert only when no row was changed.
	 * The result is the number of rows updated or, after an insert, the new row id.
	 */
	public int UstawDateAktualizacji(String data) {

		int wynik = 0;
		ContentValues values = new ContentValues();
		values.put("nazwa", "data_aktualizacji");
		values.put("wartosc", data);
		myDataBase = this.getWritableDatabase();
		try {
			wynik = myDataBase.update("ustawienia", values, "nazwa = 'data_aktualizacji'", null);
			if (wynik == 0) {
				wynik = (int) myDataBase.insertOrThrow("ustawienia", null, values);
			}
		} catch (SQLiteConstraintException z) {
			wynik = (int) myDataBase.insertOrThrow("ustawienia", null, values);
		}
		return wynik;
	}

	/**
	 * Upserts a poradnik entry keyed by tytul, so saving the same title again replaces its text
	 * and date instead of adding a row. The date text comes from the caller unchanged.
	 */
	public int ZapiszPoradnik(String datetekst, String tytul, String tresc) {

		int wynik = 0;
		ContentValues values = new ContentValues();
		values.put("tytul", tytul);
		values.put("tresc", tresc);
		values.put("data_dodania", datetekst);
		myDataBase = this.getWritableDatabase();
		try {
			wynik = myDataBase.update("poradnik", values, "tytul = ?", new String[] { tytul });
			if (wynik == 0) {
				wynik = (int) myDataBase.insertOrThrow("poradnik", null, values);
			}
		} catch (SQLiteConstraintException z) {
			wynik = (int) myDataBase.insertOrThrow("poradnik", null, values);
		}
		return wynik;
	}

	/**
	 * Upserts a modlitewnik entry keyed by tytul, stamping data_dodania with the current local
	 * time and storing typ as given.
	 */
	public int ZapiszModlitewnik(String tytul, String tresc, String typ) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date data = new Date(System.currentTimeMillis());
		String teraz = sdf.format(data);
		int wynik = 0;
		ContentValues values = new ContentValues();
		values.put("tytul", tytul);
		values.put("tresc", tresc);
		values.put("typ", typ);
		values.put("data_dodania", teraz);
		myDataBase = this.getWritableDatabase();
		try {
			wynik = myDataBase.update("modlitewnik", values, "tytul = ?", new String[] { tytul });
			if (wynik == 0) {
				wynik = (int) myDataBase.insertOrThrow("modlitewnik", null, values);
			}
		} catch (SQLiteConstraintException z) {
			wynik = (int) myDataBase.insertOrThrow("modlitewnik", null, values);
		}
		return wynik;
	}

	/**
	 * Writes one reading of a liturgy day into the column picked by typ: "1" pierwsze, "2" psalm,
	 * "3" drugie, "4" antyfona, "5" ewangelia, "6" rozwazania. Because the update matches on
	 * data_publikacji, calls for the same date fill one row column by column; for example typ "1"
	 * then typ "5" for the same date leave both pierwsze and ewangelia set. A non-numeric typ
	 * throws NumberFormatException.
	 */
	public int ZapiszLiturgie(String tresc, String typ, String data_publikacji, String data_kalendarz) {

		int wynik = 0;
		ContentValues values = new ContentValues();
		String column = "";
		switch (Integer.parseInt(typ)) {
		case 1:
			column = "pierwsze";
			break;
		case 2:
			column = "psalm";
			break;
		case 3:
			column = "drugie";
			break;
		case 4:
			column = "antyfona";
			break;
		case 5:
			column = "ewangelia";
			break;
		case 6:
			column = "rozwazania";
			break;
		}
		values.put(column, tresc);
		values.put("data_publikacji", data_publikacji);
		values.put("data_koscielna", data_kalendarz);
		myDataBase = this.getWritableDatabase();
		try {
			// data_koscielna is rewritten on every call, so the last call for a date decides its
			// value.
			wynik = myDataBase.update("liturgia", values, "data_publikacji = ?", new String[] { data_publikacji });
			if (wynik == 0) {
				wynik = (int) myDataBase.insertOrThrow("liturgia", null, values);
			}
		} catch (SQLiteConstraintException z) {
			wynik = (int) myDataBase.insertOrThrow("liturgia", null, values);
		}
		return wynik;
	}

	/**
	 * Generic upsert into ustawienia keyed by nazwa; the other setting writers in this class do
	 * the same with fixed names.
	 */
	public int ZapiszUstawienia(String nazwa, String wartosc) {

		int wynik = 0;

		ContentValues values = new ContentValues();
		values.put("nazwa", nazwa);
		values.put("wartosc", wartosc);
		myDataBase = this.getWritableDatabase();
		try {
			wynik = myDataBase.update("ustawienia", values, "nazwa = ?", new String[] { nazwa });
			if (wynik == 0) {
				wynik = (int) myDataBase.insertOrThrow("ustawienia", null, values);
			}
		} catch (SQLiteConstraintException z) {
			wynik = (int) myDataBase.insertOrThrow("ustawienia", null, values);
		}
		return wynik;
	}

	/**
	 * Returns the wartosc stored under nazwa, or "" when the setting does not exist; with
	 * duplicate names the last row read wins.
	 */
	public String PobierzUstawienie(String nazwa) {

		String wynik = "";
		String selectQuery = "SELECT wartosc FROM ustawienia WHERE nazwa = ?";
		myDataBase = this.getReadableDatabase();
		Cursor kursorek = myDataBase.rawQuery(selectQuery, new String[] { nazwa });
		if (kursorek.moveToFirst()) {
			do {
				wynik = kursorek.getString(0);
			} while (kursorek.moveToNext());
		}
		if (kursorek != null && !kursorek.isClosed()) {
			kursorek.close();
		}
		return wynik;
	}

	/**
	 * Returns the tytul of every poradnik row in query order, or an empty array when there are
	 * none.
	 */
	public String[] PobierzPoradnik() {

		String[] daneListy = new String[0];
		String selectQuery = "SELECT tytul FROM poradnik WHERE 1";
		myDataBase = this.getReadableDatabase();
		Cursor kursorek = myDataBase.rawQuery(selectQuery, null);
		if (kursorek.moveToFirst()) {
			daneListy = new String[kursorek.getCount()];
			int i = 0;
			do {
				daneListy[i] = kursorek.getString(0);
				i++;
			} while (kursorek.moveToNext());
		}
		if (kursorek != null && !kursorek.isClosed()) {
			kursorek.close();
		}
		return daneListy;
	}

	/**
	 * Marks the liturgy entry for a publication date as a favourite of the given typ, normally a
	 * reading label. It requires a liturgia row for that date, because its id becomes
	 * id_ulubionego. An existing favourite with the same id and typ is updated with a fresh
	 * data_dodania, so repeated calls keep a single row.
	 */
	public int DodajUlubione(String data, String typ) {

		int wynik = 0;
		String[] daneListy = null;
		ContentValues values = new ContentValues();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date data_dzis = new Date(System.currentTimeMillis());
		String teraz = sdf.format(data_dzis);
		values.put("typ", typ);
		values.put("data_dodania", teraz);
		String selectQuery = "SELECT id FROM liturgia WHERE data_publikacji = ?";
		myDataBase = this.getReadableDatabase();
		Cursor kursorek = myDataBase.rawQuery(selectQuery, new String[] { data });
		if (kursorek.moveToFirst()) {
			daneListy = new String[1];

			do {
				daneListy[0] = kursorek.getString(0);
			} while (kursorek.moveToNext());
		}
		if (kursorek != null && !kursorek.isClosed()) {
			kursorek.close();
		}
		values.put("id_ulubionego", daneListy[0]);

		// Parsing to int before the id is joined into the update clause keeps only a number in the
		// SQL text.
		int ktory = Integer.parseInt(daneListy[0]);

		myDataBase = this.getWritableDatabase();
		try {

			wynik = myDataBase.update("ulubione", values, "id_ulubionego = " + ktory + " AND typ = ? ", new String[] { typ });
			if (wynik == 0) {
				wynik = (int) myDataBase.insertOrThrow("ulubione", null, values);
			}
		} catch (SQLiteConstraintException z) {
			wynik = (int) myDataBase.insertOrThrow("ulubione", null, values);
		}
		return wynik;
	}

	/**
	 * Adds or refreshes a favourite of typ tx. A liturgia_ktory of 0 or more is used directly as
	 * id_ulubionego; -1 or lower triggers a PobierzId lookup with tx as the table code and tytul,
	 * id and ldate as its search values. For example tx "2" with a poradnik title finds that
	 * entry's id. The update-then-insert keeps one row per id and typ.
	 */
	public int DodajUlubione(String tx, String tytul, String id, String ldate, int liturgia_ktory) {

		int wynik = 0;
		String[] daneListy = null;
		ContentValues values = new ContentValues();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date data_dzis = new Date(System.currentTimeMillis());
		String teraz = sdf.format(data_dzis);
		values.put("typ", tx);
		values.put("data_dodania", teraz);
		if (liturgia_ktory > -1) {
			values.put("id_ulubionego", liturgia_ktory);
		} else {
			daneListy = PobierzId(Integer.parseInt(tx), tytul, id, ldate);
			values.put("id_ulubionego", daneListy[0]);
			liturgia_ktory = Integer.parseInt(daneListy[0]);
		}
		myDataBase = this.getWritableDatabase();
		try {
			wynik = myDataBase.update("ulubione", values, "id_ulubionego = " + liturgia_ktory + " AND typ = ? ", new String[] { tx });
			if (wynik == 0) {
				wynik = (int) myDataBase.insertOrThrow("ulubione", null, values);
			}
		} catch (SQLiteConstraintException z) {
			wynik = (int) myDataBase.insertOrThrow("ulubione", null, values);
		}
		return wynik;
	}

	/**
	 * Deletes favourites of one typ for one target id and returns the number removed. A
	 * liturgia_ktory of 0 or more is the id; -1 or lower looks it up with PobierzId using typ as
	 * the table code and the phrase, ldate and liturgia_typ values.
	 */
	public int UsunUlubione(String typ, String phrase, String ldate, String liturgia_typ, int liturgia_ktory) {

		int wynik = 0;
		String[] daneListy = null;
		if (liturgia_ktory > -1) {
		} else {
			daneListy = PobierzId(Integer.parseInt(typ), phrase, ldate, liturgia_typ);
			liturgia_ktory = Integer.parseInt(daneListy[0]);
		}
		myDataBase = this.getWritableDatabase();
		try {
			wynik = myDataBase.delete("ulubione", "id_ulubionego = " + liturgia_ktory + " AND typ = ? ", new String[] { typ });
		} catch (SQLiteConstraintException z) {
			wynik = myDataBase.delete("ulubione", "id_ulubionego = " + liturgia_ktory + " AND typ = ? ", new String[] { typ });
		}
		return wynik;
	}

	/**
	 * Gathers all favourites into one list through five queries, each joining ulubione to the
	 * table its typ points at: '0' modlitewnik, '02' poradnik, '5' ustawienia (its wartosc as
	 * title), '99' notatki, and the five reading labels to liturgia. Every map has id, typ, tytul
	 * and nr, where nr is the ulubione row's own id. The list is grouped by type in that order and
	 * is empty, not null, when there are no favourites.
	 */
	public ArrayList<HashMap<String, String>> PobierzUlubione() {

		ArrayList<HashMap<String, String>> daneListy = new ArrayList<HashMap<String, String>>();

		myDataBase = this.getReadableDatabase();
		// LEFT JOIN keeps a favourite whose target row no longer exists; its tytul is then null.
		Cursor kursorek = myDataBase.rawQuery("SELECT u.id_ulubionego, u.typ, m.tytul, u.id FROM ulubione AS u LEFT JOIN modlitewnik AS m ON m.id = u.id_ulubionego WHERE u.typ = '0'", null);
		if (kursorek.moveToFirst()) {
			do {
				HashMap<String, String> danePozycji = new HashMap<String, String>();
				danePozycji.put("id", kursorek.getString(0));
				danePozycji.put("typ", kursorek.getString(1));
				danePozycji.put("tytul", kursorek.getString(2));
				danePozycji.put("nr", kursorek.getString(3));
				daneListy.add(danePozycji);
			} while (kursorek.moveToNext());
		}
		if (kursorek != null && !kursorek.isClosed()) {
			kursorek.close();
		}

		// The typ value '02' must match what PobierzText uses for poradnik favourites, or these
		// rows would never be listed.
		Cursor kursorek2 = myDataBase.rawQuery("SELECT u.id_ulubionego, u.typ, m.tytul, u.id FROM ulubione AS u LEFT JOIN poradnik AS m ON m.id = u.id_ulubionego WHERE u.typ = '02'", null);
		if (kursorek2.moveToFirst()) {
			do {
				HashMap<String, String> danePozycji = new HashMap<String, String>();
				danePozycji.put("id", kursorek2.getString(0));
				danePozycji.put("typ", kursorek2.getString(1));
				danePozycji.put("tytul", kursorek2.getString(2));
				danePozycji.put("nr", kursorek2.getString(3));
				daneListy.add(danePozycji);
			} while (kursorek2.moveToNext());
		}
		if (kursorek2 != null && !kursorek2.isClosed()) {
			kursorek2.close();
		}
		Cursor kursorek3 = myDataBase
				.rawQuery("SELECT u.id_ulubionego, u.typ, m.wartosc, u.id  FROM ulubione AS u LEFT JOIN ustawienia AS m ON m.id = u.id_ulubionego WHERE u.typ = '5'", null);
		if (kursorek3.moveToFirst()) {
			do {
				HashMap<String, String> danePozycji = new HashMap<String, String>();
				danePozycji.put("id", kursorek3.getString(0));
				danePozycji.put("typ", kursorek3.getString(1));
				danePozycji.put("tytul", kursorek3.getString(2));
				danePozycji.put("nr", kursorek3.getString(3));
				daneListy.add(danePozycji);
			} while (kursorek3.moveToNext());
		}
		if (kursorek3 != null && !kursorek3.isClosed()) {
			kursorek3.close();
		}
		Cursor kursorek4 = myDataBase
				.rawQuery("SELECT u.id_ulubionego, u.typ, m.tytul, u.id  FROM ulubione AS u LEFT JOIN notatki AS m ON m.id = u.id_ulubionego WHERE u.typ = '99'", null);
		if (kursorek4.moveToFirst()) {
			do {
				HashMap<String, String> danePozycji = new HashMap<String, String>();
				danePozycji.put("id", kursorek4.getString(0));
				danePozycji.put("typ", kursorek4.getString(1));
				danePozycji.put("tytul", kursorek4.getString(2));
				danePozycji.put("nr", kursorek4.getString(3));
				daneListy.add(danePozycji);
			} while (kursorek4.moveToNext());
		}
		if (kursorek4 != null && !kursorek4.isClosed()) {
			kursorek4.close();
		}
		// Only the listed labels are selected, so a liturgy favourite stored under any other typ
		// does not appear.
		Cursor kursorek5 = myDataBase
				.rawQuery(
						"SELECT u.id_ulubionego, u.typ, l.pierwsze, l.psalm, l.drugie, l.ewangelia, l.rozwazania, u.id  FROM ulubione AS u LEFT JOIN liturgia AS l ON l.id = u.id_ulubionego WHERE u.typ = 'Pierwsze czytanie' OR u.typ = 'Psalm' OR u.typ = 'Drugie czytanie' OR u.typ = 'Ewangelia' OR u.typ = 'Rozważanie'",
						null);
		if (kursorek5.moveToFirst()) {
			do {
				HashMap<String, String> danePozycji = new HashMap<String, String>();
				danePozycji.put("id", kursorek5.getString(0));
				String tct = kursorek5.getString(1);
				danePozycji.put("typ", tct);
				// The title of a liturgy favourite is the full text of the reading its label
				// names, taken from columns 2 to 6 of this query.
				if (tct.equals("Pierwsze czytanie")) {
					danePozycji.put("tytul", kursorek5.getString(2));
				} else

				if (tct.equals("Psalm")) {
					danePozycji.put("tytul", kursorek5.getString(3));
				} else

				if (tct.equals("Drugie czytanie")) {
					danePozycji.put("tytul", kursorek5.getString(4));
				} else

				if (tct.equals("Ewangelia")) {
					danePozycji.put("tytul", kursorek5.getString(5));
				} else

				if (tct.equals("Rozważanie")) {
					danePozycji.put("tytul", kursorek5.getString(6));
				}
				danePozycji.put("nr", kursorek5.getString(7));
				daneListy.add(danePozycji);
			} while (kursorek5.moveToNext());
		}
		if (kursorek5 != null && !kursorek5.isClosed()) {
			kursorek5.close();
		}
		return daneListy;

	}

	/**
	 * Finds the id of the row that PobierzText would pick for the same num and search values,
	 * using the same table codes plus 66 for notes tied to a liturgy date and group. It returns a
	 * one-slot array with the last matching id, or an empty array when nothing matches.
	 */
	public String[] PobierzId(int num, String text, String datetekst, String liturgia) {

		String[] daneListy = new String[0];
		String selectQuery = "";
		String dodajWhere = "";
		String[] args = null;

		switch (num) {
		case 0:
			dodajWhere = " typ = 0 AND tytul = ?";
			args = new String[] { text };
			selectQuery = "SELECT id FROM modlitewnik WHERE ";
			break;

		// num 1 and unknown values leave selectQuery empty, so only the condition text is sent.
		case 1:
			dodajWhere = "typ = 1";
			break;
		case 2:
			dodajWhere = "tytul = ?";
			args = new String[] { text };
			selectQuery = "SELECT id FROM poradnik WHERE ";
			break;
		case 5:
			dodajWhere = "nazwa = 'onas'";
			selectQuery = "SELECT id FROM ustawienia WHERE ";
			break;
		case 66:
			dodajWhere = "tytul = ? AND data_rozwazania = ? AND grupa = ?";
			args = new String[] { text, datetekst, liturgia };
			selectQuery = "SELECT id FROM notatki WHERE ";
			break;
		case 99:
			dodajWhere = "tytul = ? AND data_dodania = ?";
			args = new String[] { text, datetekst };
			selectQuery = "SELECT id FROM notatki WHERE ";
			break;
		default:
			dodajWhere = "1";
			break;
		}
		selectQuery += dodajWhere;

		myDataBase = this.getReadableDatabase();
		Cursor kursorek = myDataBase.rawQuery(selectQuery, args);
		if (kursorek.moveToFirst()) {
			daneListy = new String[1];
			do {
				daneListy[0] = kursorek.getString(0);
			} while (kursorek.moveToNext());
		}

		if (kursorek != null && !kursorek.isClosed()) {
			kursorek.close();
		}

		return daneListy;
	}

	/**
	 * Returns the total number of ulubione rows, read as text and parsed from the single count(*)
	 * row.
	 */
	public int UlubioneCount() {

		myDataBase = this.getReadableDatabase();

		int wynik = 0;
		Cursor kursorek = myDataBase.rawQuery("SELECT count(*) FROM ulubione WHERE 1", null);
		if (kursorek.moveToFirst()) {
			do {
				wynik = Integer.parseInt(kursorek.getString(0));
			} while (kursorek.moveToNext());
		}
		if (kursorek != null && !kursorek.isClosed()) {
			kursorek.close();
		}
		return wynik;
	}

	/**
	 * Deletes liturgia rows published before a cutoff taken from the dni_do_wykasowania setting. A
	 * missing, empty or "0" setting does nothing; "-1" sets the cutoff to today, removing
	 * everything before today; a positive n removes rows older than n days. For example, with "7"
	 * the cutoff is today minus 7 days, and a row published exactly on the cutoff day stays, since
	 * the comparison is strictly less than. Any exception, including a bad setting value, is
	 * swallowed.
	 */
	public void UsunStarszeLiturgie() throws ParseException {

		try {
			if (myDataBase != null && myDataBase.isOpen()) {

			}
			int dni_do_wykasowania = 0;

			String tmp = PobierzUstawienie("dni_do_wykasowania");

			if (tmp != null && !tmp.equals("")) {
				dni_do_wykasowania = Integer.parseInt(tmp);
			}
			if (dni_do_wykasowania == 0) {
				return;
			}

			if (dni_do_wykasowania == -1) {
				dni_do_wykasowania = 0;
			}

			// The cutoff uses the same yyyy/MM/dd format as data_publikacji, so the string
			// comparison orders dates correctly.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			Date data = new Date(System.currentTimeMillis());

			Calendar cal = Calendar.getInstance();
			cal.setTime(data);
			cal.add(Calendar.DATE, -dni_do_wykasowania);
			data = new Date(cal.getTimeInMillis());
			String date = sdf.format(data);

			String selectQuery = "DELETE FROM liturgia WHERE data_publikacji < '" + date + "'";

			myDataBase = this.getWritableDatabase();
			try {
				// The cutoff is bound as a parameter rather than joined into the clause.
				myDataBase.delete("liturgia", "data_publikacji < ?", new String[] { date });
			} catch (SQLiteConstraintException z) {
				try {
					myDataBase.delete("liturgia", "data_publikacji < ?", new String[] { date });
				} catch (Exception zz) {
				}
			}

		} catch (Exception z) {
			try {
				if (myDataBase != null && myDataBase.isOpen()) {

				}
			} catch (Exception zz) {
			}
		}
	}

	/**
	 * Upserts the modlitewnik_tytuly setting, read back by PobierzModlitewnikTytuly.
	 */
	public int zapiszUstawieniaModlitewnikTytuly(String tytuly) {

		int wynik = 0;
		ContentValues values = new ContentValues();
		values.put("nazwa", "modlitewnik_tytuly");
		values.put("wartosc", tytuly);
		myDataBase = this.getWritableDatabase();
		try {
			wynik = myDataBase.update("ustawienia", values, "nazwa = 'modlitewnik_tytuly'", null);
			if (wynik == 0) {
				wynik = (int) myDataBase.insertOrThrow("ustawienia", null, values);
			}
		} catch (SQLiteConstraintException z) {
			wynik = (int) myDataBase.insertOrThrow("ustawienia", null, values);
		}
		return wynik;
	}

	/**
	 * Returns the modlitewnik_tytuly setting, or "" when it is missing or the read fails.
	 */
	public String PobierzModlitewnikTytuly() {

		String wynik = "";
		Cursor kursorek = null;
		try {
			if (myDataBase != null && myDataBase.isOpen()) {

			}
			myDataBase = this.getReadableDatabase();
			kursorek = myDataBase.rawQuery("SELECT wartosc FROM ustawienia WHERE nazwa = 'modlitewnik_tytuly'", null);
			if (kursorek.moveToFirst()) {
				do {
					wynik = kursorek.getString(0);
				} while (kursorek.moveToNext());
			}
			try {
				if (kursorek != null && !kursorek.isClosed()) {
					kursorek.close();
				}
			} catch (Exception zz) {
			}
		} catch (Exception z) {
			try {
				if (kursorek != null && !kursorek.isClosed()) {
					kursorek.close();
				}
				if (myDataBase != null && myDataBase.isOpen()) {

				}
			} catch (Exception zz) {
			}
		}

		return wynik;
	}

	/**
	 * Upserts the modlitewnik_ids setting, read back by PobierzModlitewnikIds.
	 */
	public int zapiszUstawieniaModlitewnikIds(String ids) {

		int wynik = 0;
		ContentValues values = new ContentValues();
		values.put("nazwa", "modlitewnik_ids");
		values.put("wartosc", ids);
		myDataBase = this.getWritableDatabase();
		try {
			wynik = myDataBase.update("ustawienia", values, "nazwa = 'modlitewnik_ids'", null);
			if (wynik == 0) {
				wynik = (int) myDataBase.insertOrThrow("ustawienia", null, values);
			}
		} catch (SQLiteConstraintException z) {
			wynik = (int) myDataBase.insertOrThrow("ustawienia", null, values);
		}
		return wynik;
	}

	/**
	 * Returns the modlitewnik_ids setting, or "" when it is missing or the read fails.
	 */
	public String PobierzModlitewnikIds() {

		String wynik = "";
		Cursor kursorek = null;
		try {
			if (myDataBase != null && myDataBase.isOpen()) {

			}
			myDataBase = this.getReadableDatabase();
			kursorek = myDataBase.rawQuery("SELECT wartosc FROM ustawienia WHERE nazwa = 'modlitewnik_ids'", null);
			if (kursorek.moveToFirst()) {
				do {
					wynik = kursorek.getString(0);
				} while (kursorek.moveToNext());
			}
			try {
				if (kursorek != null && !kursorek.isClosed()) {
					kursorek.close();
				}
			} catch (Exception zz) {
			}
		} catch (Exception z) {
			try {
				if (kursorek != null && !kursorek.isClosed()) {
					kursorek.close();
				}
				if (myDataBase != null && myDataBase.isOpen()) {

				}
			} catch (Exception zz) {
			}
		}

		return wynik;
	}

	/**
	 * Upserts the modlitewnik_biblijni setting, read back by PobierzModlitwBiblijni.
	 */
	public int zapiszUstawieniaModlitwBiblijni(String modlitwy) {

		int wynik = 0;
		ContentValues values = new ContentValues();
		values.put("nazwa", "modlitewnik_biblijni");
		values.put("wartosc", modlitwy);
		myDataBase = this.getWritableDatabase();
		try {
			wynik = myDataBase.update("ustawienia", values, "nazwa = 'modlitewnik_biblijni'", null);
			if (wynik == 0) {
				wynik = (int) myDataBase.insertOrThrow("ustawienia", null, values);
			}
		} catch (SQLiteConstraintException z) {
			wynik = (int) myDataBase.insertOrThrow("ustawienia", null, values);
		}
		return wynik;
	}

	/**
	 * Returns the modlitewnik_biblijni setting, or "" when it is missing or the read fails.
	 */
	public String PobierzModlitwBiblijni() {

		String wynik = "";
		Cursor kursorek = null;
		try {
			if (myDataBase != null && myDataBase.isOpen()) {

			}
			myDataBase = this.getReadableDatabase();
			kursorek = myDataBase.rawQuery("SELECT wartosc FROM ustawienia WHERE nazwa = 'modlitewnik_biblijni'", null);
			if (kursorek.moveToFirst()) {
				do {
					wynik = kursorek.getString(0);
				} while (kursorek.moveToNext());
			}
			try {
				if (kursorek != null && !kursorek.isClosed()) {
					kursorek.close();
				}
			} catch (Exception zz) {
			}
		} catch (Exception z) {
			try {
				if (kursorek != null && !kursorek.isClosed()) {
					kursorek.close();
				}
				if (myDataBase != null && myDataBase.isOpen()) {

				}
			} catch (Exception zz) {
			}
		}

		return wynik;
	}

}
