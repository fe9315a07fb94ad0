package com.elnotia.app;

import android.content.Context;
import android.database.SQLException;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

public class BazaDanych
{
	private DataBaseHelper myDbHelper;

	public BazaDanych(Context context)
	{
		myDbHelper = new DataBaseHelper(context);

		 try 
		 {
     
	         myDbHelper.createDataBase();
	 	 	
	 	} catch (IOException ioe) {
	 	 
	 		throw new Error("Unable to create database");
	 	 
	 	}
  
 		try 
 		{
   
 			myDbHelper.openDataBase();
   
 		}catch(SQLException sqle){
  
 			throw sqle;
  
		}
	}

	public DataBaseHelper getHelper()
	{
		return myDbHelper;
	}

	public ArrayList<HashMap<String, String>> pobierzLiturgie(long nId )
	{
	   	ArrayList<HashMap<String, String>> liturgia = null;
		try 
        {
			liturgia = myDbHelper.PobierzLiturgie( nId );
        }
		catch (Exception e) 
        {
		}

		return liturgia;
	}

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
	
	public String[] pobierzModlitwy ( int typ)
	{
	   	return myDbHelper.PobierzModlitwy(typ);	
	}
	
	public ArrayList<HashMap<String, String>> pobierzModlitwyHash ( String typ)
	{
	   	return myDbHelper.PobierzModlitwyHash(typ);	
	}
	
	public String[] pobierzTextLiturgiiById( String typ, String id ) 
	{
		return myDbHelper.PobierzTextLiturgiiById(typ, id);
	}
	
	public String[] pobierzTextLiturgii( String typ, String data) 
	{
		return myDbHelper.PobierzTextLiturgia(typ, data);
	}
	
	public String[] pobierzText( int typ, String id)
	{ 
		return myDbHelper.PobierzText(typ, id); 
	}

	public String[] pobierzText( int typ, String id, String id2)
	{ 
		return myDbHelper.PobierzText(typ, id, id2); 
	}
	
	public String[] pobierzText( int typ, String id, String id2, String id3)
	{ 
		return myDbHelper.PobierzText(typ, id, id2, id3);
	}
	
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
	
	public int updateNotatki(String id, String text)
	{
		return myDbHelper.UpdateNotatki(id, text);
	}
	
	public int updateModlitwy(String id, String tytul,String text)
	{
		return myDbHelper.UpdateModlitwy(id, tytul,text);
	}
	
	public int usunNotatke(String typ)
	{
		return myDbHelper.UsunNotatke(typ);
	}
	
	public int usunModlitwe(String typ)
	{
		return myDbHelper.UsunModlitwe(typ);
	}
	
	public ArrayList<HashMap<String, String>> pobierzNotatki()
	{
	   	return myDbHelper.PobierzNotatki();
	}
	
	public ArrayList<HashMap<String, String>> pobierzUlubione()
	{
	   	return myDbHelper.PobierzUlubione();
	}
	
	public int zapiszNotatkeDlaRozwazania( String text1, String text2, String text3 )
	{
		return myDbHelper.ZapiszNotatkeDlaRozwazania(text1, text2, text3);
	}
	
	public int usunNotatkeDlaRozwazania( String text1, String text2 )
	{
		return myDbHelper.UsunNotatkeDlaRozwazania(text1, text2);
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
	
	public String[] pobierzNotatkiLitugrii( String id, String typ ) 
	{
		return myDbHelper.PobierzNotatkiLitugrii(id, typ);
	}
	
	public int zapiszPoradnik( String text1, String text2, String text3 )
	{
		return myDbHelper.ZapiszPoradnik(text1, text2, text3);
	}
	
	public int zapiszModlitewnik( String text1, String text2, String text3 )
	{
		return myDbHelper.ZapiszModlitewnik(text1, text2, text3);
	}
	
	public int zapiszLiturgie( String text1, String text2, String text3, String text4 )
	{
		return myDbHelper.ZapiszLiturgie(text1, text2, text3, text4);
	}
	
	public int zapiszUstawienia( String text1, String text2 )
	{
		return myDbHelper.ZapiszUstawienia(text1, text2);
	}
	
	public String[] pobierzPoradnik() 
	{
		return myDbHelper.PobierzPoradnik();
	}

	
	public int dodajUlubione( String tytul, String text1, String text2, String text3, int text4 )
	{
		return myDbHelper.DodajUlubione(tytul, text1, text2, text3, text4);
	}
	
	public int dodajUlubione( String text1, String text2  )
	{
		return myDbHelper.DodajUlubione(text1, text2);
	}
	
	public int usunUlubione( String tytul, String text1, String text2, String text3, int text4 )
	{
		return myDbHelper.UsunUlubione(tytul, text1, text2, text3, text4);
	}
	
	public int ulubioneCount()
	{
		return myDbHelper.UlubioneCount();
	}
	
	public String pobierzUstawienie(String tytul)
	{
		return myDbHelper.PobierzUstawienie(tytul);
	}
	
	public void UsunStarszeLiturgie() throws ParseException
	{
		myDbHelper.UsunStarszeLiturgie();
	}
}
