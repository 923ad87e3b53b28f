/*
 * Quick Settings tile that steps the system night mode through a cycle on each tap and shows the
 * current mode as its state and icon. onClick either opens the display settings, when the stored
 * global preference is on, or picks the next mode from the saved cycle setting and passes it to
 * applyNightModeChoice. That method writes the mode, through ThemeUtils.setNightMode when changes
 * are locked and root is detected, then refreshes the tile or, if the mode read back is unchanged,
 * shows an info dialog. updateTileState also runs when the tile is added and when it starts
 * listening.
 */
package it.zenreno.darkmodeqs;

import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.provider.Settings;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.preference.PreferenceManager;

import app.darkmode.DismissClickListener;
import app.darkmode.ThemeUtils;

import java.util.Objects;

public class MyAppTileService extends TileService {
	/**
	 * Success is judged by reading getNightMode again: if it still equals the mode read before the
	 * write, the info dialog is shown while the device is not locked and the tile is left as it
	 * was.
	 */
	public final void applyNightModeChoice(int choice) {
		UiModeManager uiMgr = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
		if (uiMgr == null)
			return;
		int oldChoice = uiMgr.getNightMode();
		if (ThemeUtils.isDayNightLocked(this)) {
			boolean bResult = false;
			if (ThemeUtils.isRootDetected(this)) {
				// Each mode maps to an argument pair for ThemeUtils.setNightMode, e.g. auto is
				// (true, 1) and off is (false, 0); if no pair applies or the call returns false,
				// the plain UiModeManager call is used below.
				if (choice == UiModeManager.MODE_NIGHT_AUTO)
					bResult = ThemeUtils.setNightMode(true, 1);
				else if (choice == UiModeManager.MODE_NIGHT_NO)
					bResult = ThemeUtils.setNightMode(false, 0);
				else if (choice == UiModeManager.MODE_NIGHT_YES)
					bResult = ThemeUtils.setNightMode(true, 0);
				else if (choice == UiModeManager.MODE_NIGHT_CUSTOM)
					bResult = ThemeUtils.setNightMode(false, 1);
			}
			if (!bResult) {
				uiMgr.setNightMode(choice);
			}
		} else {
			uiMgr.setNightMode(choice);
		}
		if (oldChoice == uiMgr.getNightMode()) {
			if (!isLocked()) {
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, ThemeUtils.getThemeResId(this, false)));
				dialogBuilder.setTitle("INFO");
				String message = getString(R.string.error_mode_set);
				dialogBuilder.setMessage(message);
				DismissClickListener okListener = new DismissClickListener(this);
				dialogBuilder.setPositiveButton(android.R.string.ok, okListener);
				dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
				showDialog(dialogBuilder.create());
			}
		} else {
			updateTileState();
		}
	}

	@Override
	public void onClick()
	{
		super.onClick();
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// With the global preference on, a tap only opens the display settings and collapses the
		// panel, and does nothing while the device is locked.
		if (sharedPref.getBoolean(getString(R.string.prefs_key_is_global), false)) {
			if (!isLocked()) {
				Intent displaySettings = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
				displaySettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				try {
					startActivityAndCollapse(displaySettings);
				} catch (ActivityNotFoundException e) {
					String msg = Objects.requireNonNull(e.getMessage());
				}
			} // not isLocked
		}
		else { // global not set
			UiModeManager uiMgr = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
			if (uiMgr == null)
				return;
			int oldChoice = uiMgr.getNightMode();
			int newChoice = oldChoice;
			// The saved mode picks the cycle: 0 toggles between off and on, sending auto and
			// custom to off; 1 runs off, on, auto, off; any other value runs off, on, custom (auto
			// before Android 11), auto. For example, with saved mode 1 and the system on, the next
			// choice is auto.
			int themeStatus = ThemeUtils.getSavedMode(this);
			switch (themeStatus) {
				case 0:
					switch (oldChoice) {
						case UiModeManager.MODE_NIGHT_AUTO:
						case UiModeManager.MODE_NIGHT_YES:
						case UiModeManager.MODE_NIGHT_CUSTOM:
							newChoice = UiModeManager.MODE_NIGHT_NO;
							break;
						case UiModeManager.MODE_NIGHT_NO:
							newChoice = UiModeManager.MODE_NIGHT_YES;
							break;
						default:
							break;
					}
					break;
				case 1:
					switch (oldChoice) {
						case UiModeManager.MODE_NIGHT_AUTO:
						case UiModeManager.MODE_NIGHT_CUSTOM:
							newChoice = UiModeManager.MODE_NIGHT_NO;
							break;
						case UiModeManager.MODE_NIGHT_NO:
							newChoice = UiModeManager.MODE_NIGHT_YES;
							break;
						case UiModeManager.MODE_NIGHT_YES:
							newChoice = UiModeManager.MODE_NIGHT_AUTO;
							break;
						default:
							break;
					}
					break;
				default:
					switch (oldChoice) {
						case UiModeManager.MODE_NIGHT_AUTO:
							newChoice = UiModeManager.MODE_NIGHT_NO;
							break;
						case UiModeManager.MODE_NIGHT_NO:
							newChoice = UiModeManager.MODE_NIGHT_YES;
							break;
						case UiModeManager.MODE_NIGHT_YES:
							// the custom schedule mode exists from Android 11 on
							newChoice = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
									? UiModeManager.MODE_NIGHT_CUSTOM
									: UiModeManager.MODE_NIGHT_AUTO;
							break;
						case UiModeManager.MODE_NIGHT_CUSTOM:
							newChoice = UiModeManager.MODE_NIGHT_AUTO;
							break;
						default:
							break;
					}
					break;
			}
			// An unknown current mode leaves newChoice equal to oldChoice, so nothing is written.
			if (newChoice != oldChoice) {
				applyNightModeChoice(newChoice);
			}
		}
	}

	/**
	 * Does nothing when getQsTile returns null. Off is the only inactive state and shares the
	 * night icon with on, while auto and custom get their own icons; an unknown mode marks the
	 * tile unavailable and returns before any icon is set.
	 */
	public final void updateTileState() {
		Tile tile = getQsTile();
		if (tile != null) {
			Icon icon;
			UiModeManager uiMgr = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
			if (uiMgr == null)
				return;
			int currentMode = uiMgr.getNightMode();
			switch (currentMode) {
				case UiModeManager.MODE_NIGHT_AUTO:
					tile.setState(Tile.STATE_ACTIVE);
					icon = Icon.createWithResource(this, R.drawable.ic_mode_auto);
					break;
				case UiModeManager.MODE_NIGHT_NO:
					tile.setState(Tile.STATE_INACTIVE);
					icon = Icon.createWithResource(this, R.drawable.ic_mode_night);
					break;
				case UiModeManager.MODE_NIGHT_YES:
					tile.setState(Tile.STATE_ACTIVE);
					icon = Icon.createWithResource(this, R.drawable.ic_mode_night);
					break;
				case UiModeManager.MODE_NIGHT_CUSTOM:
					tile.setState(Tile.STATE_ACTIVE);
					icon = Icon.createWithResource(this, R.drawable.ic_mode_day);
					break;
				default:
					tile.setState(Tile.STATE_UNAVAILABLE);
					return;
			}
			tile.setIcon(icon);
			tile.updateTile();
		}
	}

	@Override
	public void onStartListening()
	{
		super.onStartListening();
		updateTileState();
	}

	@Override
	public void onTileAdded()
	{
		super.onTileAdded();
		updateTileState();
	}
}
