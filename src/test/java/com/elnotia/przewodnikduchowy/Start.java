/*
 * Runs the app twice and prints what a person would see, with no assertions, so it fails only on
 * an exception or a timed-out wait. The phone run finishes the first update, then prints every
 * menu row and every bottom-bar label, marking the hidden ones. It then saves a screenshot. Next,
 * the qualifiers switch to a large landscape screen and the app starts again. The tablet run
 * prints the right pane's fragment class and two liturgy texts before its own screenshot.
 */
package com.elnotia.przewodnikduchowy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The README's start command (mvn test -Dtest=Start): a new user's first start with the stand-in
 * server up, then the same app on a tablet. Prints the home screen and writes screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void run() throws Exception {
        MainActivity phone = Uruchom.poAktualizacji();
        // Lets posted UI work finish before the menu is read.
        ShadowLooper.idleMainLooper();
        ListView menu = (ListView) phone.findViewById(R.id.main_menuList);
        System.out.println("Home screen (phone) menu:");
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row for every position, so rows
            // are read without any scrolling.
            View row = menu.getAdapter().getView(i, null, menu);
            System.out.println("  " + ((TextView) row.findViewById(R.id.tV_menuItem)).getText());
        }
        System.out.println("Bottom menu:");
        for (int id : new int[] {R.id.tv_homeinfo, R.id.tv_ulubioneinfo, R.id.tv_aktualizujinfo, R.id.tv_ustawieniainfo, R.id.tv_info, R.id.tv_playinfo}) {
            TextView tv = (TextView) phone.findViewById(id);
            // isShown is false if the view or any ancestor is not visible.
            System.out.println("  " + tv.getText() + (tv.isShown() ? "" : " (hidden)"));
        }
        zrzut(phone.getWindow().getDecorView(), "target/screenshot-phone.png");

        // The leading "+" adds these qualifiers to the current ones instead of replacing them;
        // only activities built afterwards use them.
        RuntimeEnvironment.setQualifiers("+large-land");
        MainActivity tablet = Uruchom.start();
        ShadowLooper.idleMainLooper();
        // getClass on the next line throws NullPointerException if the right pane holds no
        // fragment.
        Object pane = tablet.getSupportFragmentManager().findFragmentById(R.id.fragment_kontener_prawy);
        System.out.println("Home screen (tablet): menu on the left, " + pane.getClass().getSimpleName() + " on the right: "
                + ((TextView) tablet.findViewById(R.id.liturgia_tv)).getText() + ", "
                + ((TextView) tablet.findViewById(R.id.liturgia_sub_tv)).getText());
        zrzut(tablet.getWindow().getDecorView(), "target/screenshot-tablet.png");
    }

    /**
     * createBitmap throws if the view's width or height is 0, so the view must already be laid
     * out; native graphics mode makes draw paint real pixels. PNG is lossless, so the quality
     * value 100 has no effect, and the target directory must exist or FileOutputStream throws.
     */
    private static void zrzut(View view, String plik) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(plik)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + plik);
    }
}
