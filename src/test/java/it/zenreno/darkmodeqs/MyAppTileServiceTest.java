/*
 * Tests the Quick Settings tile service against Robolectric's UiModeManager and the default
 * preferences. It covers how a tap cycles the night mode for each stored tile mode, and which
 * state and icon the tile shows for each mode. It also covers the global option that opens display
 * settings instead, and the root path on a host that locks night mode. On that path a shadowed
 * ThemeUtils.setNightMode stands in for su, and a dialog reports a mode left unchanged.
 */
package it.zenreno.darkmodeqs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.service.quicksettings.IQSService;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import app.darkmode.ThemeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUIModeManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyAppTileServiceTest {
    private static final int AUTO = UiModeManager.MODE_NIGHT_AUTO, NO = UiModeManager.MODE_NIGHT_NO,
            YES = UiModeManager.MODE_NIGHT_YES, CUSTOM = UiModeManager.MODE_NIGHT_CUSTOM;

    /** Binds the tile as the system does, handing it the Quick Settings service that showDialog reports to. */
    private MyAppTileService tile() {
        Binder qsService = new Binder();
        // With IQSService.Default attached, the binder's local-interface lookup returns that
        // do-nothing implementation, so the tile's calls to the Quick Settings service have no
        // effect.
        qsService.attachInterface(new IQSService.Default(), IQSService.class.getName());
        Bundle extras = new Bundle();
        extras.putBinder(TileService.EXTRA_SERVICE, qsService);
        extras.putBinder(TileService.EXTRA_TOKEN, new Binder());
        // bind() hands this intent and its extras to onBind.
        MyAppTileService service = Robolectric.buildService(MyAppTileService.class, new Intent().putExtras(extras)).create().bind().get();
        service.onTileAdded();
        service.onStartListening();
        return service;
    }

    private static UiModeManager uiMode(Context context) {
        return (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @Test
    public void tapCyclesNightModeAndTileFollows() {
        MyAppTileService service = tile();
        uiMode(service).setNightMode(NO);
        service.onClick();
        // With no stored tile mode the tile uses mode 0, which toggles between NO and YES. The
        // tile is active for YES and inactive for NO.
        assertEquals(YES, uiMode(service).getNightMode());
        assertEquals(Tile.STATE_ACTIVE, service.getQsTile().getState());
        service.onClick();
        assertEquals(NO, uiMode(service).getNightMode());
        assertEquals(Tile.STATE_INACTIVE, service.getQsTile().getState());
    }

    @Test
    public void eachTileModeCyclesItsOwnWay() {
        MyAppTileService service = tile();
        // {tile mode, mode before the tap, mode after it}
        int[][] steps = {
                {0, AUTO, NO}, {0, CUSTOM, NO},
                {1, NO, YES}, {1, YES, AUTO}, {1, AUTO, NO}, {1, CUSTOM, NO},
                {2, NO, YES}, {2, YES, CUSTOM}, {2, CUSTOM, AUTO}, {2, AUTO, NO}};
        // Each row stores the tile mode and the current mode before one tap on the same service.
        // Traced through the table: mode 1 cycles NO, YES, AUTO and back to NO. Mode 2 cycles NO,
        // YES, CUSTOM, AUTO and back to NO. Modes 0 and 1 send both AUTO and CUSTOM to NO.
        for (int[] step : steps) {
            prefs.edit().putInt(context.getString(R.string.prefs_key_tile_mode), step[0]).commit();
            uiMode(service).setNightMode(step[1]);
            service.onClick();
            // The message names the row, so a failure shows which tile mode and starting mode
            // broke.
            assertEquals("tile mode " + step[0] + " from " + step[1], step[2], uiMode(service).getNightMode());
        }
    }

    @Test
    public void tileStateAndIconFollowMode() {
        int[][] expected = {{AUTO, Tile.STATE_ACTIVE, R.drawable.ic_mode_auto}, {NO, Tile.STATE_INACTIVE, R.drawable.ic_mode_night},
                {YES, Tile.STATE_ACTIVE, R.drawable.ic_mode_night}, {CUSTOM, Tile.STATE_ACTIVE, R.drawable.ic_mode_day}};
        for (int[] row : expected) {
            uiMode(context).setNightMode(row[0]);
            // A fresh tile is built for each row after the mode is set, so its state and icon come
            // from the mode already in place when it is added and starts listening.
            MyAppTileService service = tile();
            assertEquals(row[1], service.getQsTile().getState());
            // AUTO shows ic_mode_auto, NO and YES both show ic_mode_night, and CUSTOM shows
            // ic_mode_day. Only NO leaves the tile inactive.
            assertEquals(row[2], service.getQsTile().getIcon().getResId());
        }
        // The system never reports such a mode; only the host's own state can hold one.
        ReflectionHelpers.setStaticField(ShadowUIModeManager.class, "currentNightMode", 99);
        assertEquals(Tile.STATE_UNAVAILABLE, tile().getQsTile().getState());
    }

    @Test
    public void globalOptionOpensDisplaySettingsUnlessLocked() {
        MyAppTileService service = tile();
        prefs.edit().putBoolean(context.getString(R.string.prefs_key_is_global), true).commit();
        uiMode(service).setNightMode(NO);
        service.onClick();
        // With the global option on, a tap opens display settings through the application and
        // leaves the night mode as it was.
        assertEquals(Settings.ACTION_DISPLAY_SETTINGS, shadowOf(service.getApplication()).getNextStartedActivity().getAction());
        assertEquals(NO, uiMode(service).getNightMode());
        shadowOf(service).setLocked(true);
        service.onClick();
        // On a locked device the same tap starts nothing.
        assertNull(shadowOf(service.getApplication()).getNextStartedActivity());
    }

    /** Stands in for the su call, so the test does not depend on the machine's su binary. */
    @Implements(ThemeUtils.class)
    public static class SuThemeUtils {
        /**
         * Each call is logged as enabled/mode and answered with the static succeeds flag, which
         * the test sets before each tap.
         */
        static final List<String> calls = new ArrayList<>();
        static boolean succeeds;

        @Implementation
        protected static boolean setNightMode(boolean enabled, int mode) {
            calls.add(enabled + "/" + mode);
            return succeeds;
        }
    }

    /**
     * instrumentedPackages puts app.darkmode under Robolectric's instrumentation, which
     * SuThemeUtils needs in order to replace ThemeUtils.setNightMode.
     */
    @Test
    @Config(instrumentedPackages = "app.darkmode", shadows = SuThemeUtils.class)
    public void lockedAndRootedTriesSuThenShowsInfoWhenUnchanged() {
        MyAppTileService service = tile();
        assertTrue(ThemeUtils.isDayNightLocked(service));
        prefs.edit().putBoolean(context.getString(R.string.prefs_key_root_access), true).commit();
        uiMode(service).setNightMode(NO);
        SuThemeUtils.succeeds = false;
        service.onClick();
        assertEquals("[true/0]", SuThemeUtils.calls.toString());
        // Even though the su call reported failure, the mode still ends at YES, so the tile also
        // changes the mode some other way.
        assertEquals(YES, uiMode(service).getNightMode());

        // su reports success but the mode stays: the INFO dialog tells so.
        SuThemeUtils.succeeds = true;
        service.onClick();
        // From YES the tile asks su to disable, logged as false/0. The shadow reports success but
        // changes nothing, so the mode stays YES and the dialog appears.
        assertEquals("[true/0, false/0]", SuThemeUtils.calls.toString());
        assertEquals(YES, uiMode(service).getNightMode());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("INFO", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(service.getString(R.string.error_mode_set), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Idling runs any work the button click queued on the main looper before isShowing is
        // checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        shadowOf(service).setLocked(true);
        service.onClick();
        // On a locked device no new dialog appears, and the latest one is still the INFO dialog.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }
}
