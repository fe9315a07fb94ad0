/*
 * Checks where the app's first screens lead. On a phone, Login's delayed splash starts
 * MainActivity, which then asks for the update screen. On a large screen, the home screen shows
 * the menu fragment beside the update fragment.
 */
package com.elnotia.przewodnikduchowy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashOpensHomeWhichAsksForFirstUpdate() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Moves the clock two seconds forward, so the splash's delayed start fires.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Built from Login's own intent, so any extras it carries reach MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        Intent update = shadowOf(main).getNextStartedActivity();
        assertEquals(Aktualizacja.class.getName(), update.getComponent().getClassName());
        // On a fresh database, the update intent carries PIERWSZE set to "777".
        assertEquals("777", update.getStringExtra("PIERWSZE"));
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletHomeShowsMenuAndUpdatePane() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_menulist) instanceof FragmentMenuList);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_kontener_prawy) instanceof FragmentAktualizacja);
    }
}
