/*
 * Robolectric tests cover three behaviours: expanding resource placeholders in template text,
 * clamping text zoom across pinch, button and double-tap input, and sending link loads to an
 * outside viewer. The zoom test sets the controller's WebView and settings fields directly before
 * any gesture, because onScale and the listeners act on them. Each zoom step starts from the zoom
 * the previous step left behind.
 */
package it.zenreno.darkmodeqs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.ScaleGestureDetector;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import app.darkmode.ExternalLinkClient;
import app.darkmode.WebZoomController;
import app.darkmode.ZoomInClickListener;
import app.darkmode.ZoomOutClickListener;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebZoomControllerTest {
    private final Application context = RuntimeEnvironment.getApplication();

    private String format(String text) {
        return WebZoomController.formatResourceTemplate(context, text);
    }

    @Test
    public void placeholdersExpandByType() {
        String help = format("{@string/help_darkmode}");
        assertTrue(help.contains(context.getString(R.string.app_name)));
        assertTrue(help.contains("padding:8px; width:90%"));
        // The bare color name expands to hex with an alpha byte, while the .1 suffix gives
        // six-digit RGB. An unknown name is left verbatim.
        assertEquals("#ff1e88e5|#1e88e5|", format("{@color/help_accent}|{@color/help_accent.1}|{@color/no_such_color}"));
        // Index .1 resolves to the mode_off string, while an out-of-range index .4 and a bare
        // array name stay unexpanded.
        assertEquals(context.getString(R.string.mode_off) + " {@array/night_modes.4} {@array/night_modes}",
                format("{@array/night_modes.1} {@array/night_modes.4} {@array/night_modes}"));
        assertEquals("{@string/no_such_string} {@dimen/no_such_dimen}", format("{@string/no_such_string} {@dimen/no_such_dimen}"));
    }

    @Test
    public void zoomStaysWithinBounds() {
        WebZoomController zoom = new WebZoomController();
        zoom.webView = new WebView(context);
        zoom.webSettings = zoom.webView.getSettings();
        zoom.onScale(pinch(zoom, 1.2f));
        // Starting from the default of 100, a factor of 1.2 gives 120, so the scale factor
        // multiplies the current zoom.
        assertEquals(120, zoom.webSettings.getTextZoom());
        WebZoomController.setTextZoom(zoom, 300);
        new ZoomInClickListener(zoom).onClick(null);
        new ZoomInClickListener(zoom).onClick(null);
        // Starting from 300, two zoom-in clicks stop at 305, which is the upper bound.
        assertEquals(305, zoom.webSettings.getTextZoom());
        WebZoomController.setTextZoom(zoom, 40);
        new ZoomOutClickListener(zoom).onClick(null);
        new ZoomOutClickListener(zoom).onClick(null);
        assertEquals(35, zoom.webSettings.getTextZoom());

        zoom.onScale(pinch(zoom, 100f));
        assertEquals(305, zoom.webSettings.getTextZoom());
        zoom.onScale(pinch(zoom, 0.5f));
        // Starting from 305, a factor of 0.5 gives 152.5, and the fraction is dropped to give 152.
        assertEquals(152, zoom.webSettings.getTextZoom());
        zoom.onScale(pinch(zoom, 0.01f));
        assertEquals(35, zoom.webSettings.getTextZoom());
        // A double tap resets the zoom to 100, whatever the previous value.
        zoom.new DoubleTapZoomListener().onDoubleTap(null);
        assertEquals(100, zoom.webSettings.getTextZoom());
    }

    private ScaleGestureDetector pinch(WebZoomController zoom, float factor) {
        // Overriding getScaleFactor feeds an exact factor to onScale without having to simulate
        // touch events.
        return new ScaleGestureDetector(context, zoom) {
            @Override
            public float getScaleFactor() {
                return factor;
            }
        };
    }

    @Test
    public void linksOpenOutside() {
        WebView webView = new WebView(context);
        assertTrue(new ExternalLinkClient(null).shouldOverrideUrlLoading(webView, "https://www.example.com/"));
        Intent intent = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.example.com/", intent.getDataString());
        // With activity checking on, starting an unresolvable intent throws. The client still
        // reports the load as overridden, even for a scheme no app handles.
        shadowOf(context).checkActivities(true);
        assertTrue(new ExternalLinkClient(null).shouldOverrideUrlLoading(webView, request("nosuchscheme:page")));
    }

    /**
     * This builds a main-frame GET request with a gesture, for the WebResourceRequest overload.
     */
    private WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
