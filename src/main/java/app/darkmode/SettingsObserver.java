/*
 * Content observer that asks MainActivity to refresh its status for the stored activity on each
 * reported change, with callbacks delivered through the given Handler.
 */
package app.darkmode;

import android.annotation.SuppressLint;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import it.zenreno.darkmodeqs.MainActivity;

public class SettingsObserver extends ContentObserver {
    public final MainActivity activity;

    public SettingsObserver(MainActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // selfChange and uri are ignored, so every notification leads to the same refresh.
        MainActivity.refreshStatus(activity);
    }
}
