/*
 * Handles clicks on the two buttons that SettingsFragment wires up. One opens the system
 * app-details screen for this package, and the other opens the support URL through
 * ThemeUtils.openUrl. The preference key picks the action and is compared ignoring case. Any other
 * key does nothing.
 */
package app.darkmode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import androidx.preference.Preference;

import it.zenreno.darkmodeqs.R;

public class AppSettingsClickListener implements Preference.OnPreferenceClickListener {
    /**
     * The activity and context are read from this fragment at click time, so a fragment without
     * them makes the click do nothing.
     */
    public final SettingsFragment fragment;

    public AppSettingsClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        final Activity activity = fragment.getActivity();
        if (preference.getKey().equalsIgnoreCase("button_app_settings_details")) {
            try {
                final Intent appInfo = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Without an activity there is no package name to put in the URI, so the details
                // screen is not started.
                if (activity != null) {
                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                    appInfo.setData(uri);
                    // CLEAR_TASK only takes effect together with NEW_TASK, so the details screen
                    // starts in a cleared task.
                    appInfo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(appInfo);
                }
            } catch (RuntimeException ex) {
                // A RuntimeException from building or starting the intent is shown as a short
                // toast, but only when an activity exists.
                if (activity != null) {
                    Toast.makeText(activity, activity.getString(R.string.error_app_details), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (preference.getKey().equalsIgnoreCase("button_app_settings_support_page")) {
            Context context;
            if ((context = fragment.getContext()) != null) {
                ThemeUtils.openUrl(fragment.getContext(), context.getString(R.string.url_support));
            }
        }
        // Returning false reports the click as not handled, for either key.
        return false;
    }
}
