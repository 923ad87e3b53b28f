package app.darkmode;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// Opens every link in an external app instead of the WebView.
public class ExternalLinkClient extends WebViewClient {

    /**
     * The zoom controller argument is ignored.
     */
    public ExternalLinkClient(WebZoomController zoomController) {
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK allows starting the activity from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app handles this URL, so the link stays unopened.
        }
        // true tells the WebView not to load the URL itself.
        return true;
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The request-based callback gets the same handling as the string version.
        Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app handles this URL, so the link stays unopened.
        }
        return true;
    }
}
