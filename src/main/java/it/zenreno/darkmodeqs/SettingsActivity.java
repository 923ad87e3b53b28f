/*
 * Hosts the settings fragments and opens a zoomable help dialog from its menu. onCreate adds a
 * SettingsFragment only on a fresh start and, on recreation, restores the title saved in
 * onSaveInstanceState. onPreferenceStartFragment swaps in the fragment a preference names, pushes
 * it on the back stack and takes the preference's title, and a back-stack listener resets the
 * title to the app name once the stack is empty. Up navigation pops that stack first and uses the
 * default up behaviour only when nothing was popped. The static currentActivity is the context the
 * help dialog is built with.
 */
package it.zenreno.darkmodeqs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.darkmode.EmptyDialogListener;
import app.darkmode.ExternalLinkClient;
import app.darkmode.SettingsFragment;
import app.darkmode.ThemeUtils;
import app.darkmode.WebZoomController;
import app.darkmode.ZoomInClickListener;
import app.darkmode.ZoomOutClickListener;
import app.darkmode.ZoomTouchListener;

public class SettingsActivity extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {
	@SuppressLint("StaticFieldLeak")
	public static Activity currentActivity;

	@Override
	public void onAttachFragment(Fragment caller) {
		String pref = caller + " - " + caller.getTag();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Called before super.onCreate, so any theme it sets is in place before the superclass and
		// the layout use it.
		ThemeUtils.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setSubtitle(getString(R.string.menu_description_settings));
		}
		currentActivity = this;
		// A recreated activity gets its fragments back from the fragment manager, so replacing
		// here again would throw away the restored one; only the saved title is read back.
		if (savedInstanceState == null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			if (fragmentManager == null)
				throw new NullPointerException();
			FragmentTransaction t = fragmentManager.beginTransaction();
			t.replace(R.id.settings_container, new SettingsFragment());
			t.commit();
		} else {
			setTitle(savedInstanceState.getCharSequence("settingsActivityTitle"));
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		// When the backStackEntries count reaches 0 the title returns to app_name.
		FragmentManager.OnBackStackChangedListener listener = new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				int backStackEntries = getSupportFragmentManager().getBackStackEntryCount();
				if (backStackEntries == 0)
					setTitle(R.string.app_name);
			}
		};
		fragmentManager.addOnBackStackChangedListener(listener);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		} else if (id == R.id.action_darkmode_tryme) {
			// Builds the help dialog: a WebView with JavaScript, file and content access and
			// network loads turned off shows the help_darkmode text formatted by
			// WebZoomController, with relative resources resolved against the app's drawable
			// resources through the base URL. The controller holds the view, its settings and the
			// zoom state shared by the gesture, touch and button listeners.
			WebZoomController wzc = new WebZoomController();
			Context context = currentActivity;
			String helpText = getString(R.string.help_darkmode);
			String title = getString(R.string.menu_description_settings);
			wzc.scaleDetector = new ScaleGestureDetector(context, wzc);
			wzc.gestureDetector = new GestureDetector(context, wzc.new DoubleTapZoomListener());
			(wzc.webView = new WebView(context.getApplicationContext())).setBackgroundColor(Color.TRANSPARENT);
			wzc.webView.setVerticalScrollBarEnabled(true);
			wzc.webView.setHorizontalScrollBarEnabled(true);
			wzc.webView.setScrollbarFadingEnabled(false);
			wzc.webView.clearCache(true);
			wzc.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
			wzc.webView.setWebViewClient(new ExternalLinkClient(wzc));
			(wzc.webSettings = wzc.webView.getSettings()).setJavaScriptEnabled(false);
			wzc.webSettings.setUseWideViewPort(false);
			wzc.webSettings.setAllowContentAccess(false);
			wzc.webSettings.setAllowFileAccess(false);
			wzc.webSettings.setAppCacheEnabled(false);
			wzc.webSettings.setBlockNetworkLoads(true);
			wzc.webSettings.setGeolocationEnabled(false);
			String html = WebZoomController.formatResourceTemplate(context, helpText, new Object[][]{null});
			wzc.webView.loadDataWithBaseURL("file:///android_res/drawable/", html, "text/html", "utf-8", null);
			// The starting text zoom is stored both as the current and as the default text zoom
			// before the touch listener is attached.
			if (wzc.zoomEnabled) {
				int textZoom = wzc.webSettings.getTextZoom();
				wzc.textZoom = textZoom;
				wzc.defaultTextZoom = textZoom;
				// For example, a textZoom of 100 gives a scaleFactor of 1000.
				wzc.scaleFactor = textZoom / 0.1F;
				wzc.webView.setOnTouchListener(new ZoomTouchListener(wzc));
			}
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
			dialogBuilder.setTitle(title);
			dialogBuilder.setView(wzc.webView);
			dialogBuilder.setCancelable(true);
			EmptyDialogListener okListener = new EmptyDialogListener(wzc);
			dialogBuilder.setNeutralButton(android.R.string.ok, okListener);
			AlertDialog dialog = dialogBuilder.create();
			if (wzc.zoomEnabled) {
				// zoom in / zoom out buttons
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, "+", (DialogInterface.OnClickListener) null);
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "-", (DialogInterface.OnClickListener) null);
			}
			dialog.show();
			if (wzc.adjustWidth) {
				Window window = dialog.getWindow();
				if (window != null) {
					int screenWidth = ThemeUtils.getScreenWidthDp(context);
					DisplayMetrics metrics = new DisplayMetrics();
					WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					if (windowManager != null) {
						windowManager.getDefaultDisplay().getMetrics(metrics);
						// Screens wider than 900dp wrap the content, narrower ones use the full width.
						window.setLayout(screenWidth > 900 ? WindowManager.LayoutParams.WRAP_CONTENT : WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
					}
				}
			}
			// An empty backgroundColor keeps the theme's dialog background; any other value must
			// be a string Color.parseColor accepts, or parsing throws.
			if (wzc.backgroundColor.length() > 0) {
				Window window = dialog.getWindow();
				if (window != null) {
					window.setBackgroundDrawable(new ColorDrawable(Color.parseColor(wzc.backgroundColor)));
				}
			}
			if (wzc.zoomEnabled) {
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new ZoomOutClickListener(wzc));
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ZoomInClickListener(wzc));
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.settings_activity, menu);
		return true;
	}

	@Override
	public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
		// Instantiate the new Fragment
		final Bundle args = pref.getExtras();
		// The fragment class comes from the preference's fragment attribute and its extras become
		// the arguments; the caller is set as target so the new fragment can reach the one that
		// opened it.
		final Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(this.getClassLoader(), pref.getFragment());
		fragment.setArguments(args);
		fragment.setTargetFragment(caller, 0);
		// Replace the existing Fragment with the new Fragment
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager == null)
			throw new NullPointerException();
		FragmentTransaction t = fragmentManager.beginTransaction();
		t.replace(R.id.settings_container, fragment);
		// The back-stack entry lets back and up return to the caller, and it is what the listener
		// counts to reset the title.
		t.addToBackStack(null);
		t.commit();
		setTitle(pref.getTitle());
		return true;
	}

	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Read back in onCreate when the activity is recreated, so a subscreen keeps its title.
		outState.putCharSequence("settingsActivityTitle", getTitle());
	}

	@Override
	public boolean onSupportNavigateUp() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		return fragmentManager.popBackStackImmediate() || super.onSupportNavigateUp();
	}
}
