/*
 * Plays the host's side of a launch without asserting anything. It brings MainActivity through
 * setup, prints the action bar texts, the status lines and the option menu titles, and renders the
 * window into a PNG. It then creates the tile service, adds it, taps it once and prints the night
 * mode and the tile state around the tap.
 */
package it.zenreno.darkmodeqs;

import android.app.UiModeManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.service.quicksettings.Tile;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part of starting the app: what the launcher and the Quick Settings panel do.
 * Run by `mvn -q test -Dtest=AppStart`; the plain test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        System.out.println("Title: " + main.getSupportActionBar().getTitle());
        System.out.println("Subtitle: " + main.getSupportActionBar().getSubtitle());
        System.out.println("Status: " + ((TextView) main.findViewById(R.id.cur_day_night_mode_status)).getText());
        System.out.println("Lock: " + ((TextView) main.findViewById(R.id.day_night_mode_locked_status)).getText());
        // A fresh RoboMenu, filled by calling onCreateOptionsMenu directly, lists the items
        // exactly as the activity declares them.
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Menu: " + menu.getItem(i).getTitle());
        }
        // The class's NATIVE graphics mode is what makes draw paint real pixels here. The decor
        // view must already be laid out, since createBitmap rejects a zero width or height.
        View decor = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());

        // The service is only created, not bound, unlike in the tile tests that hand the service a
        // Quick Settings binder.
        ServiceController<MyAppTileService> tileController = Robolectric.buildService(MyAppTileService.class).create();
        MyAppTileService tile = tileController.get();
        tile.onTileAdded();
        System.out.println("Tile state: " + state(tile.getQsTile()));
        tile.onClick();
        UiModeManager uiMgr = (UiModeManager) tile.getSystemService(Context.UI_MODE_SERVICE);
        System.out.println("Night mode after tap: " + uiMgr.getNightMode());
        System.out.println("Tile state after tap: " + state(tile.getQsTile()));
    }

    /**
     * Any state other than active or inactive, STATE_UNAVAILABLE included, prints as unavailable.
     */
    private static String state(Tile tile) {
        switch (tile.getState()) {
            case Tile.STATE_ACTIVE: return "active";
            case Tile.STATE_INACTIVE: return "inactive";
            default: return "unavailable";
        }
    }
}
