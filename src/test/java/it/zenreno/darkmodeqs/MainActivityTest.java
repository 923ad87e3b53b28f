/*
 * Drives MainActivity, and the ThemeUtils helpers it depends on, through Robolectric. It covers
 * the status line for each night mode, the lock text and its color with and without root access,
 * and the live refresh that happens only while resumed. It also covers the menu actions, the theme
 * each screen picks from the stored preference, preference decoding with its defaults, and URL
 * opening.
 */
package it.zenreno.darkmodeqs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.provider.Settings;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.preference.PreferenceManager;

import app.darkmode.ThemeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The tests use the same application-wide UiModeManager and default preferences that the
     * activities read, so a value set here is what the screens see.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final UiModeManager uiMgr = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void mainScreenShowsModeAndLock() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The arrays pair by index: AUTO shows mode_auto, NO shows mode_off, YES shows mode_on and
        // CUSTOM shows mode_system.
        int[] modes = {UiModeManager.MODE_NIGHT_AUTO, UiModeManager.MODE_NIGHT_NO, UiModeManager.MODE_NIGHT_YES, UiModeManager.MODE_NIGHT_CUSTOM};
        int[] texts = {R.string.mode_auto, R.string.mode_off, R.string.mode_on, R.string.mode_system};
        for (int i = 0; i < modes.length; i++) {
            uiMgr.setNightMode(modes[i]);
            // Called directly after each setNightMode, so the text is refreshed without going
            // through the settings observer.
            main.updateNightModeStatus();
            assertEquals(context.getString(texts[i]), text(main, R.id.cur_day_night_mode_status));
        }
        // The host locks the night mode, as stock Android does.
        assertTrue(ThemeUtils.isDayNightLocked(context));
        TextView lock = main.findViewById(R.id.day_night_mode_locked_status);
        assertEquals(context.getString(R.string.status_locked), lock.getText().toString());
        // Without root access, the locked line is not drawn in the #4CAF50 color that the rooted
        // case uses.
        assertTrue(lock.getCurrentTextColor() != Color.parseColor("#4CAF50"));
        prefs.edit().putBoolean(context.getString(R.string.prefs_key_root_access), true).commit();
        main.updateNightModeStatus();
        assertEquals(context.getString(R.string.status_rooted_locked), lock.getText().toString());
        assertEquals(Color.parseColor("#4CAF50"), lock.getCurrentTextColor());
    }

    @Test
    public void settingChangeRefreshesWhileResumed() {
        uiMgr.setNightMode(UiModeManager.MODE_NIGHT_NO);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        uiMgr.setNightMode(UiModeManager.MODE_NIGHT_YES);
        // The activity watches the ui_night_mode secure setting, and idling the main looper
        // delivers the change callback before the text is read.
        context.getContentResolver().notifyChange(Settings.Secure.getUriFor("ui_night_mode"), null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.mode_on), text(controller.get(), R.id.cur_day_night_mode_status));
        controller.pause();
        uiMgr.setNightMode(UiModeManager.MODE_NIGHT_NO);
        context.getContentResolver().notifyChange(Settings.Secure.getUriFor("ui_night_mode"), null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After pause the text still shows mode_on although the mode is now NO, so the refresh
        // happens only while resumed.
        assertEquals(context.getString(R.string.mode_on), text(controller.get(), R.id.cur_day_night_mode_status));
    }

    @Test
    @Config(qualifiers = "w700dp")
    public void menuOpensAboutAndSettingsAndExits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = shadowOf(main).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Every item is flagged to always show as an action button rather than in the
            // overflow.
            assertTrue(((MenuItemImpl) menu.getItem(i)).requiresActionButton());
        }
        shadowOf(main).clickMenuItem(R.id.action_about);
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_exit);
        assertTrue(main.isFinishing());
    }

    @Test
    public void storedThemeSelectsEachScreensTheme() {
        // Theme value 1 gives the dialog-styled dark theme to MainActivity and plain AppTheme_Dark
        // to the other two screens.
        prefs.edit().putInt(context.getString(R.string.prefs_key_theme), 1).commit();
        assertEquals(R.style.AppTheme_Dark_DialogActivity, themeOf(Robolectric.buildActivity(MainActivity.class).setup().get()));
        assertEquals(R.style.AppTheme_Dark, themeOf(Robolectric.buildActivity(AboutActivity.class).setup().get()));
        assertEquals(R.style.AppTheme_Dark, themeOf(Robolectric.buildActivity(SettingsActivity.class).setup().get()));
    }

    private static int themeOf(Activity activity) {
        // getThemeResId is not public API, so it is reached by reflection.
        return ReflectionHelpers.callInstanceMethod(activity, "getThemeResId");
    }

    @Test
    public void preferenceRangesAndLegacyFallback() {
        // With nothing stored, the day-night preference defaults to 2. The legacy boolean night
        // key, once stored, maps true to 1 and false to 0.
        assertEquals(2, ThemeUtils.getDayNightPref(context));
        prefs.edit().putBoolean(context.getString(R.string.prefs_key_night), true).commit();
        assertEquals(1, ThemeUtils.getDayNightPref(context));
        prefs.edit().putBoolean(context.getString(R.string.prefs_key_night), false).commit();
        assertEquals(0, ThemeUtils.getDayNightPref(context));
        int[] styles = {R.style.AppTheme_Light, R.style.AppTheme_Dark, R.style.AppTheme_DayNight, R.style.AppTheme_Black, R.style.AppTheme_LightDarkActionBar};
        // Theme values 0 through 4 select the styles by index, with false as the second argument
        // of getThemeResId.
        for (int value = 0; value <= 4; value++) {
            prefs.edit().putInt(context.getString(R.string.prefs_key_theme), value).commit();
            assertEquals(styles[value], ThemeUtils.getThemeResId(context, false));
        }
        prefs.edit().putInt(context.getString(R.string.prefs_key_theme), 5).commit();
        // Value 5 lies outside that range and gives 2, even though the legacy key still holds
        // false, which alone gave 0.
        assertEquals(2, ThemeUtils.getDayNightPref(context));

        assertEquals(0, ThemeUtils.getSavedMode(context));
        prefs.edit().putInt(context.getString(R.string.prefs_key_tile_mode), 2).commit();
        assertEquals(2, ThemeUtils.getSavedMode(context));
        prefs.edit().putInt(context.getString(R.string.prefs_key_tile_mode), 3).commit();
        // The tile mode defaults to 0, keeps 2, and falls back to 0 for the out-of-range 3.
        assertEquals(0, ThemeUtils.getSavedMode(context));
    }

    @Test
    public void openUrlAddsSchemeOnlyWhenMissing() {
        ThemeUtils.openUrl(context, "www.example.com/a");
        // The intent shows up on the application's shadow, since openUrl was given the application
        // context.
        Intent intent = shadowOf((android.app.Application) context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.example.com/a", intent.getDataString());
        ThemeUtils.openUrl(context, "https://www.example.com/b");
        assertEquals("https://www.example.com/b", shadowOf((android.app.Application) context).getNextStartedActivity().getDataString());
    }
}
