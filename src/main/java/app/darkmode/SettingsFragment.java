package app.darkmode;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import it.zenreno.darkmodeqs.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class SettingsFragment extends PreferenceFragmentCompat {
    /**
     * Sets the root-access preference's enabled flag to match whether root looks available. Clears the
     * stored flag when root is gone.
     */
    public final void checkRootAccess() {
        final Preference rootAccessSetting = findPreference(getString(R.string.prefs_key_root_access));
        if (rootAccessSetting != null) {
            boolean hasRoot;
            boolean hasBinary;

            //Check for superuser APK and su binaries
            String kSuSearchPaths[] = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
            // One existing path is enough, so the scan stops at the first hit.
            hasRoot = false;
            for (final String kSuSearchPath : kSuSearchPaths) {
                if (new File(kSuSearchPath).exists()) {
                    hasRoot = true;
                    break;
                }
            }

            //Now lets check to see if su exists
            Process process = null;
            try {
                // Any output line from which counts as found. If the which binary is missing, exec
                // throws and that counts as not found.
                process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
                BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
                hasBinary = in.readLine() != null;
            } catch (Exception e) {
                hasBinary = false;
            } finally {
                // The process is destroyed on every path, including after an exception.
                if (process != null)
                    process.destroy();
            }
            // Both checks must pass. A su file without which output, or the reverse, counts as no
            // root.
            final boolean rootAccess = hasRoot && hasBinary;
            if (rootAccess) {
                // The preference is only updated when the flag actually flips.
                if (!rootAccessSetting.isEnabled()) {
                    rootAccessSetting.setEnabled(true);
                }
            } else {
                if (rootAccessSetting.isEnabled()) {
                    rootAccessSetting.setEnabled(false);
                }
                // The stored value is written false only if it was true, so an absent key stays
                // absent.
                if(ThemeUtils.isRootDetected(getActivity())) {
                    // reset the stored root preference when root is no longer available
                    Context context = getActivity();
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(context.getString(R.string.prefs_key_root_access), false);
                    editor.apply();
                }

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Root is checked again on every resume.
        checkRootAccess();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Loads the preference screen, or the nested screen named by rootKey, and hands the two button
     * preferences to AppSettingsClickListener.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
        AppSettingsClickListener clickListener = new AppSettingsClickListener(this);
        for (String key : new String[]{"button_app_settings_details", "button_app_settings_support_page"}) {
            Preference button = findPreference(key);
            if (button != null) {
                button.setOnPreferenceClickListener(clickListener);
            }
        }
    }
}
