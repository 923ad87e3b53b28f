package it.zenreno.darkmodeqs;

import a.b.a.g;
import a.h.a.r;
import a.h.a.z;
import a.k.f;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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

import androidx.appcompat.app.AlertController;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import app.darkmode.EmptyDialogListener;
import app.darkmode.ExternalLinkClient;
import app.darkmode.SettingsFragment;
import app.darkmode.ThemeUtils;
import app.darkmode.WebZoomController;
import app.darkmode.ZoomInClickListener;
import app.darkmode.ZoomOutClickListener;
import app.darkmode.ZoomTouchListener;

import java.util.ArrayList;

/**
 * Hosts SettingsFragment in settings_container and offers a zoomable help dialog from the menu.
 */
public class SettingsActivity extends g implements f.e {
	@SuppressLint("StaticFieldLeak")
	public static Activity currentActivity;

	@Override
	public void a(Fragment caller) {
		String pref = caller + " - " + caller.w;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The theme is applied before super.onCreate and setContentView, so both the window and
		// the inflated views use it.
		ThemeUtils.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity);
		if (i() != null) {
			i().d(true);
			i().c(true);
			i().a(getString(R.string.menu_description_settings));
		}
		currentActivity = this;
		// The fragment is added only on first creation. On recreation the title is restored from
		// the key written in onSaveInstanceState.
		if (savedInstanceState == null) {
			r fragmentManager = f();
			if (fragmentManager == null)
				throw new NullPointerException();
			z t = new a.h.a.a_2(fragmentManager);
			t.a(R.id.settings_container, new SettingsFragment());
			t.a();
		} else {
			setTitle(savedInstanceState.getCharSequence("settingsActivityTitle"));
		}
		r fragmentManager = f();
		// When the backStackEntries count reaches 0, or the list is null, the title returns to
		// app_name.
		r.e listener = new r.e() {
			@Override
			public void a() {
				int backStackEntries = f().d != null ? f().d.size() : 0;
				if (backStackEntries == 0)
					setTitle(R.string.app_name);
			}
		};
		// The listener list is created lazily, so it may still be null here.
		if (fragmentManager.j_3 == null) {
			fragmentManager.j_3 = new ArrayList<>();
		}
		fragmentManager.j_3.add(listener);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		} else if (id == R.id.action_darkmode_tryme) {
			WebZoomController wzc = new WebZoomController();
			// currentActivity is assigned in onCreate, so it refers to the instance that created
			// this dialog.
			Context context = currentActivity;
			String helpText = getString(R.string.help_darkmode);
			String title = getString(R.string.menu_description_settings);
			wzc.scaleDetector = new ScaleGestureDetector(context, wzc);
			wzc.gestureDetector = new GestureDetector(context, wzc.new GestureListener(null));
			(wzc.webView = new WebView(context.getApplicationContext())).setBackgroundColor(0);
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
			String html = WebZoomController.buildHtml(context, helpText, new Object[][]{null});
			// This base URL makes relative image paths in the help HTML resolve to drawable
			// resources.
			wzc.webView.loadDataWithBaseURL("file:///android_res/drawable/", html, "text/html", "utf-8", null);
			if (wzc.zoomEnabled) {
				int textZoom = wzc.webSettings.getTextZoom();
				wzc.currentZoom = textZoom;
				wzc.initialZoom = textZoom;
				// For example, a textZoom of 100 gives a zoomFactor of 1000.
				wzc.zoomFactor = textZoom / 0.1F;
				wzc.webView.setOnTouchListener(new ZoomTouchListener(wzc));
			}
			a.b.a.f.a_2 dialogBuilder = new a.b.a.f.a_2(context);
			AlertController.b_2 params = dialogBuilder.a_4;
			params.f = title;
			params.w = wzc.webView;
			params.v = 0;
			params.x = false;
			params.o = true;
			EmptyDialogListener okListener = new EmptyDialogListener(wzc);
			AlertController.b_2 okParams = dialogBuilder.a_4;
			okParams.m = okParams.a.getText(android.R.string.ok);
			dialogBuilder.a_4.n = okListener;
			a.b.a.f dialog = dialogBuilder.a();
			if (wzc.zoomEnabled) {
				// zoom in / zoom out buttons
				dialog.d.a(-1, "+", null, null, null);
				dialog.d.a(-2, "-", null, null, null);
			}
			// AlertDialog builds its buttons and window content when shown, so the window and
			// button lookups below must follow show().
			dialog.show();
			if (wzc.adjustWidth) {
				Window window = dialog.getWindow();
				if (window != null) {
					int screenWidth = ThemeUtils.getScreenWidthDp(context);
					DisplayMetrics metrics = new DisplayMetrics();
					WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					if (windowManager != null) {
						windowManager.getDefaultDisplay().getMetrics(metrics);
						// -2 is WRAP_CONTENT and -1 is MATCH_PARENT: screens wider than 900dp wrap
						// the content, narrower ones use the full width.
						window.setLayout(screenWidth > 900 ? -2 : -1, -2);
					}
				}
			}
			// Color.parseColor accepts forms like "#RRGGBB" and throws IllegalArgumentException
			// for anything it cannot parse.
			if (wzc.backgroundColor.length() > 0) {
				Window window = dialog.getWindow();
				if (window != null) {
					window.setBackgroundDrawable(new ColorDrawable(Color.parseColor(wzc.backgroundColor)));
				}
			}
			if (wzc.zoomEnabled) {
				dialog.a(-2).setOnClickListener(new ZoomOutClickListener(wzc));
				dialog.a(-1).setOnClickListener(new ZoomInClickListener(wzc));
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
	public boolean a(f caller, Preference pref) {
		// Instantiate the new Fragment
		final Bundle args = pref.a();
		final Fragment fragment = f().g().a(this.getClassLoader(), pref.p);
		fragment.f(args);
		fragment.a(caller, 0);
		// Replace the existing Fragment with the new Fragment
		r fragmentManager = f();
		if (fragmentManager == null)
			throw new NullPointerException();
		z t = new a.h.a.a_2(fragmentManager);
		t.a(R.id.settings_container, fragment);
		// Throws IllegalStateException when this transaction may not be added to the back stack,
		// as its message states.
		if (!t.h) {
			throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
		}
		t.g = true;
		t.i = null;
		t.a();
		// The title follows the opened preference screen and is kept across recreation through
		// onSaveInstanceState.
		setTitle(pref.j_3);
		return true;
	}

	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// This key must match the one read in onCreate.
		outState.putCharSequence("settingsActivityTitle", getTitle());
	}

	@Override
	public boolean j() {
		r fragmentManager = f();
		return fragmentManager.j() || super.j();
	}
}
