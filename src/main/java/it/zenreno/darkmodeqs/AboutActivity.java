/*
 * Shows an about screen with the app's version name, a fixed build date, a build type label and
 * the target SDK, and routes taps on three image buttons to outside links or a mail chooser.
 * onCreate sets the activity field to itself and registers itself as the click listener for each
 * button it finds, so onClick only acts once onCreate has run. The action bar's up arrow behaves
 * like the back button.
 */
package it.zenreno.darkmodeqs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.darkmode.ThemeUtils;

import java.text.DateFormat;
import java.util.Date;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {
	public Activity activity;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.default_theme:
				if (activity != null) {
					ThemeUtils.openUrl(activity, getString(R.string.url_theme_default));
				}
				break;
			case R.id.email_button:
				if (activity != null) {
					// ACTION_SENDTO with a mailto URI limits the chooser to mail apps; if nothing
					// can handle it the exception is only printed and the tap has no other effect.
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
					emailIntent.setData(Uri.parse("mailto:developer@mail.example"));
					emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					try {
						activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				break;
			case R.id.telegram_button:
				if (activity != null) {
					ThemeUtils.openUrl(activity, getString(R.string.url_telegram));
				}
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning true marks the up arrow as handled, so the superclass never sees it.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(this);
		setContentView(R.layout.activity_about);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setSubtitle(getString(R.string.itemAbout));
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		String infoDate = "";
		String infoType = "";
		int infoTarget = 0;
		activity = this;
		ImageButton telegramButton = findViewById(R.id.telegram_button);
		if (telegramButton != null) {
			telegramButton.setOnClickListener(this);
		}
		ImageButton emailButton = findViewById(R.id.email_button);
		if (emailButton != null) {
			emailButton.setOnClickListener(this);
		}
		ImageButton urlButton = findViewById(R.id.default_theme);
		if (urlButton != null) {
			urlButton.setOnClickListener(this);
		}
		try {
			// The build date is a fixed epoch-millisecond value, not the current time, formatted
			// in the default locale's medium date style.
			Date time = new Date(1602865683204L);
			DateFormat mediumDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
			infoDate = mediumDateFormat.format(time);
			// If this lookup throws, the trace is printed and none of the four text views is
			// filled, because every setText call follows it inside the try block.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			infoType = "release";
			infoTarget = getApplicationContext().getApplicationInfo().targetSdkVersion;
			((TextView) findViewById(R.id.versionName)).setText(info.versionName);
			((TextView) findViewById(R.id.buildDate)).setText(infoDate);
			((TextView) findViewById(R.id.buildType)).setText(infoType);
			((TextView) findViewById(R.id.targetSDK)).setText(String.valueOf(infoTarget));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
