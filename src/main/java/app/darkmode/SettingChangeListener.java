package app.darkmode;

import androidx.preference.Preference;

public class SettingChangeListener implements Preference.d {
    public final SettingsFragment fragment;

    /**
     * Only keeps the fragment. This class declares no method of its own.
     */
    public SettingChangeListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }
}
