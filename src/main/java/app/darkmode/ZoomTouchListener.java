/*
 * Touch listener that passes every event to the controller's scale detector and gesture detector,
 * so pinches and double taps drive the zoom. Both detectors must be set before touches arrive.
 */
package app.darkmode;

import android.view.MotionEvent;
import android.view.View;

public class ZoomTouchListener implements View.OnTouchListener {
    public final WebZoomController zoomController;

    public ZoomTouchListener(WebZoomController zoomController) {
        this.zoomController = zoomController;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Let the ScaleGestureDetector inspect all events.
        zoomController.scaleDetector.onTouchEvent(motionEvent);
        zoomController.gestureDetector.onTouchEvent(motionEvent);

        // Returning false leaves the event unconsumed, so the view still handles it too.
        return false;
    }
}
