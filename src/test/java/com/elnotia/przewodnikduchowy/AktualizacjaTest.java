package com.elnotia.przewodnikduchowy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnotia.app.BazaDanych;
import com.elnotia.app.MySingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AktualizacjaTest {
    @Test
    public void firstUpdateStoresAllContent() {
        Uruchom.poAktualizacji();
        BazaDanych baza = MySingleton.getInstance().getBaza();
        assertTrue(baza.pobierzText(5, "")[1].contains("codzienna modlitwa"));
        assertEquals(2, baza.pobierzPoradnik().length);
        assertEquals(7, baza.pobierzDatyLiturgii().size());
        assertTrue(baza.pobierzUstawieniaModlitwBiblijni().contains("ojcze-nasz.mp3"));
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), baza.pobierzDataAktualizacji());
    }
}
