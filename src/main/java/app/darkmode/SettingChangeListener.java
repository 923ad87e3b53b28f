package app.darkmode;

import androidx.preference.Preference;

public class SettingChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsFragment fragment;

    /**
     * Only keeps the fragment.
     */
    public SettingChangeListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Every change is accepted and stored.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return true;
    }
}
