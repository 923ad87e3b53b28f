/*
 * Drives SettingsActivity and its SettingsFragment. At launch the root option must be turned off
 * and disabled. The nested screen_more screen must open and close with back and up while the title
 * follows it. The detail and support buttons must start the right intents, or show a toast when
 * nothing resolves. The help dialog must show expanded HTML and step the WebView's text zoom.
 */
package it.zenreno.darkmodeqs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import app.darkmode.SettingsFragment;
import app.darkmode.WebZoomController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private static SettingsFragment fragment(SettingsActivity activity) {
        // The fragment is looked up anew on each call, because opening a nested screen puts a
        // different fragment into the container.
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    @Test
    public void settingsScreenChecksRootAndOpensSubScreen() {
        Context context = RuntimeEnvironment.getApplication();
        String rootKey = context.getString(R.string.prefs_key_root_access);
        // Root access is stored as true before launch, so the test can see the screen reset it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(rootKey, true).commit();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(activity.getString(R.string.menu_description_settings), activity.getSupportActionBar().getSubtitle());
        SettingsFragment settings = fragment(activity);
        assertFalse(settings.findPreference(rootKey).isEnabled());
        // The read defaults to true, so getting false proves the screen wrote false rather than
        // the key being absent.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(rootKey, true));

        settings.findPreference("screen_more").performClick();
        // Idling the main looper lets the fragment transaction for the nested screen complete.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.prefs_title_more), activity.getTitle().toString());
        assertEquals("screen_more", fragment(activity).getPreferenceScreen().getKey());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
        settings = fragment(activity);
        settings.findPreference("screen_more").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Up returns true when it pops the nested screen, and the app name comes back as the
        // title.
        assertTrue(activity.onSupportNavigateUp());
        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
    }

    @Test
    public void settingsButtonsOpenDetailsAndSupport() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsFragment settings = fragment(activity);
        settings.findPreference("button_app_settings_details").performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // Uri.fromParts gives a package: URI carrying the activity's own package name.
        assertEquals(Uri.fromParts("package", activity.getPackageName(), null), details.getData());
        settings.findPreference("button_app_settings_support_page").performClick();
        // The support page is started through the application, so it is that shadow that records
        // the intent.
        assertEquals(activity.getString(R.string.url_support), shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());

        // With checkActivities on, Robolectric fails any start that no installed activity
        // resolves, and the screen responds to the details button with the error_app_details
        // toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        settings.findPreference("button_app_settings_details").performClick();
        assertEquals(activity.getString(R.string.error_app_details), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpDialogShowsExpandedTextAndZooms() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_darkmode_tryme);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView webView = (WebView) ((android.view.ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        // The HTML loaded into the WebView must contain the app name and the literal #1e88e5, with
        // no {@ placeholder left unexpanded.
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains(activity.getString(R.string.app_name)));
        assertTrue(html.contains("#1e88e5"));
        assertFalse(html.contains("{@"));
        for (int i = 0; i < 3; i++) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Each positive click raises the zoom by 5 from the WebView default of 100, so 100 + 3 x 5
        // = 115. One negative click lowers it by 5 to 110.
        assertEquals(115, webView.getSettings().getTextZoom());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(110, webView.getSettings().getTextZoom());
        // The zoom buttons keep the dialog open, and only the neutral button closes it.
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
