/*
 * Wraps one DataBaseHelper and forwards each call to it, giving the app a single entry point for
 * liturgy texts, prayers, notes, favourites and settings; the async tasks reach it through
 * MySingleton.getInstance().getBaza(). The constructor creates the database and then opens it, so
 * an instance exists only once both steps have succeeded. Three liturgy readers catch every
 * exception and return null. All other methods let the helper's exceptions reach the caller
 * unchanged.
 */
package com.elnotia.app;

import android.content.Context;
import android.database.SQLException;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

public class BazaDanych
{
	/**
	 * Owned by this instance and set once in the constructor; getHelper exposes the same object
	 * for calls this class does not forward.
	 */
	private DataBaseHelper myDbHelper;

	public BazaDanych(Context context)
	{
		myDbHelper = new DataBaseHelper(context);

		 try 
		 {
     
	         myDbHelper.createDataBase();
	 	 	
	 	} catch (IOException ioe) {
	 	 
	 		// Error is not an Exception, so callers that catch Exception will not stop a failed
	 		// creation from propagating.
	 		throw new Error("Unable to create database");
	 	 
	 	}
  
 		try 
 		{
   
 			// Runs only after creation returned normally; android.database.SQLException is
 			// unchecked and is rethrown to whoever constructs this class.
 			myDbHelper.openDataBase();
   
 		}catch(SQLException sqle){
  
 			throw sqle;
  
		}
	}

	public DataBaseHelper getHelper()
	{
		return myDbHelper;
	}

	/**
	 * A null result means the helper threw, since the catch discards the cause, so callers must
	 * check for null before iterating.
	 */
	public ArrayList<HashMap<String, String>> pobierzLiturgie(long timestamp )
	{
	   	ArrayList<HashMap<String, String>> liturgia = null;
		try 
        {
			liturgia = myDbHelper.PobierzLiturgie( timestamp );
        }
		catch (Exception e) 
        {
		}

		return liturgia;
	}

	/**
	 * Same null-on-failure rule as pobierzLiturgie, keyed by a date string instead of a timestamp.
	 */
	public ArrayList<HashMap<String, String>> pobierzLiturgieWidget( String data )
	{
	   	ArrayList<HashMap<String, String>> liturgia = null;
		try 
        {
			liturgia = myDbHelper.PobierzLiturgieWidget( data );
        }
		catch (Exception e) 
        {
		}

		return liturgia;
	}
	
	public ArrayList<HashMap<String, String>> pobierzDatyLiturgii()
	{
	   	ArrayList<HashMap<String, String>> liturgia = null;
		try 
        {
			liturgia = myDbHelper.PobierzDatyLiturgii();
        }
		catch (Exception e) 
        {
		}

		return liturgia;
	}
	
	/**
	 * From here on nothing is caught, so helper exceptions propagate to the caller.
	 */
	public String[] pobierzModlitwy ( int typ)
	{
	   	return myDbHelper.PobierzModlitwy(typ);	
	}
	
	public ArrayList<HashMap<String, String>> pobierzModlitwyHash ( String typ)
	{
	   	return myDbHelper.PobierzModlitwyHash(typ);	
	}
	
	public String[] pobierzTextLiturgiiById( String id, String typ ) 
	{
		return myDbHelper.PobierzTextLiturgiiById(id, typ);
	}
	
	public String[] pobierzTextLiturgii( String data, String typ) 
	{
		return myDbHelper.PobierzTextLiturgia(data, typ);
	}
	
	/**
	 * The pobierzText overloads differ only in which extra identifiers, id or data with grupa, are
	 * passed to the matching PobierzText overload.
	 */
	public String[] pobierzText( int typ, String tytul)
	{ 
		return myDbHelper.PobierzText(typ, tytul); 
	}

	public String[] pobierzText( int typ, String tytul, String id)
	{ 
		return myDbHelper.PobierzText(typ, tytul, id); 
	}
	
	public String[] pobierzText( int typ, String tytul, String data, String grupa)
	{ 
		return myDbHelper.PobierzText(typ, tytul, data, grupa);
	}
	
	/**
	 * Called from AsyncModlitewnikIds with the title-to-id JSON object; the ids array is saved
	 * through the next method.
	 */
	public int zapiszUstawieniaModlitewnikTytuly( String text )
	{ 
		return myDbHelper.zapiszUstawieniaModlitewnikTytuly(text);
	}
	
	public int zapiszUstawieniaModlitewnikIds( String text )
	{ 
		return myDbHelper.zapiszUstawieniaModlitewnikIds(text);
	}

    public String pobierzUstawieniaModlitewnikTytuly()
	{
		return myDbHelper.PobierzModlitewnikTytuly();
	}

    public String pobierzUstawieniaModlitewnikIds()
	{
		return myDbHelper.PobierzModlitewnikIds();
	}

    /**
     * Receives the ids-to-prayer JSON object built by AsyncModlitewnikNagrania.
     */
    public int zapiszUstawieniaModlitwBiblijni( String text )
	{
		return myDbHelper.zapiszUstawieniaModlitwBiblijni(text);
	}

    public String pobierzUstawieniaModlitwBiblijni()
	{
		return myDbHelper.PobierzModlitwBiblijni();
	}

	public int zapiszNotatke( String text )
	{
		return myDbHelper.zapiszNotatke(text);
	}
	
	public int updateNotatki(String text, String id)
	{
		return myDbHelper.UpdateNotatki(text, id);
	}
	
	public int updateModlitwy(String id, String tytul,String text)
	{
		return myDbHelper.UpdateModlitwy(id, tytul,text);
	}
	
	public int usunNotatke(String id)
	{
		return myDbHelper.UsunNotatke(id);
	}
	
	public int usunModlitwe(String id)
	{
		return myDbHelper.UsunModlitwe(id);
	}
	
	public ArrayList<HashMap<String, String>> pobierzNotatki()
	{
	   	return myDbHelper.PobierzNotatki();
	}
	
	public ArrayList<HashMap<String, String>> pobierzUlubione()
	{
	   	return myDbHelper.PobierzUlubione();
	}
	
	public int zapiszNotatkeDlaRozwazania( String tresc, String data, String grupa )
	{
		return myDbHelper.ZapiszNotatkeDlaRozwazania(tresc, data, grupa);
	}
	
	public int usunNotatkeDlaRozwazania( String data, String grupa )
	{
		return myDbHelper.UsunNotatkeDlaRozwazania(data, grupa);
	}
	
	public String pobierzDataAktualizacji() 
	{
		return myDbHelper.PobierzDateAktualizacji();  
	}
	
	public String pobierzDataOstatniejLiturgii() 
	{
		return myDbHelper.PobierzDataOstatniejLiturgii();  
	}
	
	public int ustawDataAktualizacji( String dzis) 
	{
		return myDbHelper.UstawDateAktualizacji( dzis );
	}
	
	public String[] pobierzNotatkiLitugrii( String data, String grupa ) 
	{
		return myDbHelper.PobierzNotatkiLitugrii(data, grupa);
	}
	
	public int zapiszPoradnik( String data, String tytul, String tresc )
	{
		return myDbHelper.ZapiszPoradnik(data, tytul, tresc);
	}
	
	public int zapiszModlitewnik( String tytul, String tresc, String typ )
	{
		return myDbHelper.ZapiszModlitewnik(tytul, tresc, typ);
	}
	
	public int zapiszLiturgie( String tresc, String typ, String data_publikacji, String data_koscielna )
	{
		return myDbHelper.ZapiszLiturgie(tresc, typ, data_publikacji, data_koscielna);
	}
	
	public int zapiszUstawienia( String nazwa, String wartosc )
	{
		return myDbHelper.ZapiszUstawienia(nazwa, wartosc);
	}
	
	public String[] pobierzPoradnik() 
	{
		return myDbHelper.PobierzPoradnik();
	}

	
	public int dodajUlubione( String typ, String tytul, String data, String grupa, int id )
	{
		return myDbHelper.DodajUlubione(typ, tytul, data, grupa, id);
	}
	
	/**
	 * Takes the date first and the type second, the reverse of the five-argument overload above.
	 */
	public int dodajUlubione( String data, String typ  )
	{
		return myDbHelper.DodajUlubione(data, typ);
	}
	
	public int usunUlubione( String typ, String tytul, String data, String grupa, int id )
	{
		return myDbHelper.UsunUlubione(typ, tytul, data, grupa, id);
	}
	
	public int ulubioneCount()
	{
		return myDbHelper.UlubioneCount();
	}
	
	public String pobierzUstawienie(String nazwa)
	{
		return myDbHelper.PobierzUstawienie(nazwa);
	}
	
	/**
	 * The helper's ParseException is declared and passed through, so callers must handle it.
	 */
	public void UsunStarszeLiturgie() throws ParseException
	{
		myDbHelper.UsunStarszeLiturgie();
	}
}
