/*
 * Static helpers for the app's theme and night-mode settings, reading the default shared
 * preferences. getDayNightPref turns the stored theme choice, or a legacy boolean, into a code
 * from 0 to 4. getThemeResId maps that code to a style, and applyTheme sets the style on an
 * activity. setNightMode changes the system night mode by feeding a uimode command to a su shell.
 * The other helpers open URLs, read the saved tile mode and root flag, check whether day/night is
 * locked and compute the screen width in dp.
 */
package app.darkmode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.preference.PreferenceManager;

import it.zenreno.darkmodeqs.R;

import app.strings.TextBuilders;

import java.io.DataOutputStream;
import java.io.IOException;

public class ThemeUtils {

    public static void applyTheme(Activity activity) {
        // Only a non-zero id is applied, so an unmatched code leaves the activity's current theme
        // in place.
        int themeResId = getThemeResId(activity, false);
        if (themeResId != 0) {
            activity.setTheme(themeResId);
        }
    }

    public static int getThemeResId(Context context, boolean forDialogActivity) {
        // Each code 0 to 4 has a normal style and a dialog-activity variant, and any other code
        // gives 0.
        switch (getDayNightPref(context)) {
            case 0:
                return (forDialogActivity) ? R.style.AppTheme_Light_DialogActivity : R.style.AppTheme_Light;
            case 1:
                return (forDialogActivity) ? R.style.AppTheme_Dark_DialogActivity : R.style.AppTheme_Dark;
            case 2: {
                return (forDialogActivity) ? R.style.AppTheme_DayNight_DialogActivity : R.style.AppTheme_DayNight;
            }
            case 3: {
                return (forDialogActivity) ? R.style.AppTheme_Black_DialogActivity : R.style.AppTheme_Black;
            }
            case 4: {
                return (forDialogActivity) ? R.style.AppTheme_LightDarkActionBar_DialogActivity : R.style.AppTheme_LightDarkActionBar;
            }
        }
        return 0;
    }

    public static void openUrl(final Context context, String url) {
        String targetUrl = url;
        if (!targetUrl.startsWith("http://") && !targetUrl.startsWith("https://"))
            targetUrl = TextBuilders.concat("http://", targetUrl);

        final Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(targetUrl));
        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // startActivity is not guarded, so when no app can view the URL the exception goes to the
        // caller.
        context.startActivity(browserIntent);
    }

    // Runs "cmd uimode night ..." through su; returns false for an unknown mode or on failure.
    public static boolean setNightMode(boolean enabled, int mode) {
        String customCommand = null;
        // Mode 0 sets night yes or no, mode 1 sets auto when enabled and custom otherwise, and any
        // other mode leaves the command null.
        switch (mode) {
            case 0: {
                customCommand = enabled ? "cmd uimode night yes\n " : "cmd uimode night no\n ";
                break;
            }
            case 1: {
                customCommand = enabled ? "cmd uimode night auto\n " : "cmd uimode night custom\n ";
                break;
            }
        }

        if (customCommand != null) {

            Process process;
            try {
                // The command goes to the su shell's standard input and is followed by exit, so
                // the shell ends and waitFor can return.
                process = Runtime.getRuntime().exec("su");
                DataOutputStream os = new DataOutputStream(process.getOutputStream());

                os.writeBytes(customCommand);
                os.flush();

                os.writeBytes("exit\n");
                os.flush();

                try {
                    process.waitFor();
                } catch (InterruptedException e) {
                    return false;
                }

                os.close();
                // true only means the shell finished, because its exit status is not read.
                return true;
            } catch (IOException e) {
            }
        }
        // Also reached when starting su or writing to it throws IOException.
        return false;
    }


    static public boolean isDayNightLocked(Context context) {
        coReturn:
        {
            final Resources resources = context.getResources();
            // The flag is looked up among the framework's own resources, and a zero id means the
            // platform does not define it, which gives false.
            final int rid = Resources.getSystem().getIdentifier("config_lockDayNightMode", "bool", "android");
            if (rid == 0)
                break coReturn;

            return resources.getBoolean(rid);
        }
        return false;
    }

    public static int getScreenWidthDp(Context context) {
        final DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
            // The width in dp is the pixel width divided by dpi, times 160. For example, 1080 px
            // at 420 dpi is about 2.571 inches, which gives 411 dp.
            final float widthInches = (float) metrics.widthPixels / metrics.densityDpi;
            return (int) (widthInches * 160f);
        }
        // 0 is returned when no window manager is available.
        return 0;
    }

    static public int getSavedMode(Context context) {
        int storedPref = PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.prefs_key_tile_mode), 0);
        // A missing value or any stored value outside 0 to 2 gives 0.
        return (storedPref >= 0 && storedPref <= 2) ? storedPref : 0;
    }

    static public boolean isRootDetected(Context context) {
        // Returns the stored root-access flag, which defaults to false, without checking for root
        // on the device.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.prefs_key_root_access), false);
    }

    static public int getDayNightPref(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 marks a theme preference that was never stored.
        int storedPref = prefs.getInt(context.getString(R.string.prefs_key_theme), -1);

        if (storedPref == -1) {

            // fall back to the legacy boolean preference, if it was stored
            boolean hasLegacyPref = prefs.contains(context.getString(R.string.prefs_key_night));

            if (hasLegacyPref) {
                boolean legacyPref = prefs.getBoolean(context.getString(R.string.prefs_key_night), true);

                // The legacy flag maps true to 1 and false to 0.
                return legacyPref ? 1 : 0;
            }
        } else if (storedPref >= 0 && storedPref <= 4) {
            return storedPref;
        }

        // Reached when neither the theme nor the legacy flag is stored, or when the stored theme
        // is outside 0 to 4, and both cases give 2.
        return 2;
    }
}
