/*
 * Launches AboutActivity through its full setup and checks that the build details are shown. It
 * also checks that each button hands off to the right external screen: a view of the default theme
 * URL, the scheme-prefixed second link and an email chooser. The home item must finish the screen.
 */
package it.zenreno.darkmodeqs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.DateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Test
    public void aboutShowsBuildInfoAndButtonsOpenPages() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("1.0", ((TextView) about.findViewById(R.id.versionName)).getText().toString());
        // The expected text comes from the same medium DateFormat, so the check holds in whatever
        // locale and time zone the test runs.
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(1602865683204L)),
                ((TextView) about.findViewById(R.id.buildDate)).getText().toString());
        assertEquals("release", ((TextView) about.findViewById(R.id.buildType)).getText().toString());
        assertEquals("34", ((TextView) about.findViewById(R.id.targetSDK)).getText().toString());

        about.findViewById(R.id.default_theme).performClick();
        Intent theme = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, theme.getAction());
        assertEquals(about.getString(R.string.url_theme_default), theme.getDataString());
        about.findViewById(R.id.telegram_button).performClick();
        assertEquals("http://" + about.getString(R.string.url_telegram), shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.email_button).performClick();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent travels inside the chooser as its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }
}
