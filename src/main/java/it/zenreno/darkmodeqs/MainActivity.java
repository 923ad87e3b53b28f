/*
 * Main screen that shows the system night mode and whether changing it is locked, and keeps that
 * display current while visible. onResume registers a static SettingsObserver on the secure
 * ui_night_mode setting and then refreshes the labels; onPause and onDestroy unregister it and
 * clear the field, and the null check keeps a second one from being registered. The static
 * currentActivity is set in onCreate, and refreshStatus lets static code re-run the refresh on a
 * given instance. The menu opens the about or settings screen or closes this one.
 */
package it.zenreno.darkmodeqs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.darkmode.SettingsObserver;
import app.darkmode.ThemeUtils;

public class MainActivity extends AppCompatActivity {
	@SuppressLint("StaticFieldLeak")
	public static Activity currentActivity;
	public static ContentObserver contentObserver;

	/**
	 * Maps getNightMode to a label, with an unknown value giving an empty label. The lock line is
	 * green when unlocked or when locked with root detected; otherwise it takes the theme's
	 * colorError on Android O and later, falling back to the fixed red on older versions or when
	 * the attribute has no value.
	 */
	public final void updateNightModeStatus()
	{
		String dayNightModeStatusString = null;
		String dayNightModeLockStatusString;
		TextView dayNightModeStatusTextView = null;
		TextView dayNightModeLockStatusTextView = null;
		int dayNightModeStatusInt = -1;
		int red = Color.parseColor("#D50000");
		int dayNightModeLockStatusColor = red;
		UiModeManager uiMgr = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);

		dayNightModeStatusTextView = findViewById(R.id.cur_day_night_mode_status);
		dayNightModeLockStatusTextView = findViewById(R.id.day_night_mode_locked_status);
		// Returns without touching anything if the service or either view is missing.
		if (uiMgr == null || dayNightModeStatusTextView == null || dayNightModeLockStatusTextView == null)
			return;
		dayNightModeStatusInt = uiMgr.getNightMode();
		switch (dayNightModeStatusInt) {
			case UiModeManager.MODE_NIGHT_AUTO:
				dayNightModeStatusString = getString(R.string.mode_auto);
				break;
			case UiModeManager.MODE_NIGHT_NO:
				dayNightModeStatusString = getString(R.string.mode_off);
				break;
			case UiModeManager.MODE_NIGHT_YES:
				dayNightModeStatusString = getString(R.string.mode_on);
				break;
			case UiModeManager.MODE_NIGHT_CUSTOM:
				dayNightModeStatusString = getString(R.string.mode_system);
				break;
			default:
				dayNightModeStatusString = "";
				break;
		}
		dayNightModeStatusTextView.setText(dayNightModeStatusString);
		if (ThemeUtils.isDayNightLocked(this)) {
			if (ThemeUtils.isRootDetected(this)) {
				dayNightModeLockStatusString = getString(R.string.status_rooted_locked);
				dayNightModeLockStatusTextView.setTextColor(Color.parseColor("#4CAF50"));
			} else {
				dayNightModeLockStatusString = getString(R.string.status_locked);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					final int[] attrErrorColor = new int[]{android.R.attr.colorError};
					// The typed array must be recycled after reading; getColor returns red when
					// the attribute is unset.
					final TypedArray a = getTheme().obtainStyledAttributes(attrErrorColor);
					dayNightModeLockStatusColor = a.getColor(0, red);
					a.recycle();
				}
				dayNightModeLockStatusTextView.setTextColor(dayNightModeLockStatusColor);
			}
		} else {
			dayNightModeLockStatusString = getString(R.string.status_unlocked);
			dayNightModeLockStatusTextView.setTextColor(Color.parseColor("#4CAF50"));
		}
		dayNightModeLockStatusTextView.setText(dayNightModeLockStatusString);
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public void onCreate(Bundle savedInstanceState)
	{
		int selectedTheme = 0;
		super.onCreate(savedInstanceState);
		// Screens wider than 480dp go through ThemeUtils.applyTheme; narrower ones ask
		// getThemeResId for a resource id and call setTheme only when it is nonzero, so zero, the
		// auto case, leaves the current theme in place.
		if (ThemeUtils.getScreenWidthDp(this) > 480)
			ThemeUtils.applyTheme(this);
		else {
			selectedTheme = ThemeUtils.getThemeResId(this, true);
			if (selectedTheme != 0) { // not auto
				setTheme(selectedTheme);
			}
		}
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(getString(R.string.app_name));
			getSupportActionBar().setSubtitle(getString(R.string.menu_description_main));
			getSupportActionBar().setDisplayUseLogoEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		setContentView(R.layout.activity_main);
		currentActivity = this;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (contentObserver != null) {
			getContentResolver().unregisterContentObserver(contentObserver);
			contentObserver = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (contentObserver != null) {
			getContentResolver().unregisterContentObserver(contentObserver);
			contentObserver = null;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Registered with notifyForDescendants true; a resume after a pause registers a new
		// observer, while the null check stops a duplicate otherwise.
		if (contentObserver == null) {
			contentObserver = new SettingsObserver(this, new Handler());
			getContentResolver().registerContentObserver(Settings.Secure.getUriFor("ui_night_mode"), true, contentObserver);
		}
		// Refreshing here covers any change made while paused, when no observer was listening.
		updateNightModeStatus();
	}

	public static void refreshStatus(MainActivity activity) {
		activity.updateNightModeStatus();
	}

	@Override
	@SuppressLint("AlwaysShowAction")
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		// On screens wider than 640dp every item is forced into the action bar instead of the
		// overflow menu.
		if (ThemeUtils.getScreenWidthDp(this) > 640) {
			for (int item = 0; item < menu.size(); item++)
				menu.getItem(item).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		int id = item.getItemId();
		Intent intent;
		if (id == R.id.action_about) {
			intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
		} else if (id == R.id.action_exit) {
			// Exit finishes only this activity and returns true; about and settings start their
			// activity and then fall through to the superclass.
			finish();
			return true;
		} else if (id == R.id.action_settings) {
			intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}
}
