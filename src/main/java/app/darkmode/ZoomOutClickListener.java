/*
 * Button listener that lowers text zoom by five percent per click while it is at least 40, so
 * clicks starting from 100 stop at 35.
 */
package app.darkmode;

import android.view.View;

public class ZoomOutClickListener implements View.OnClickListener {
    public final WebZoomController controller;

    public ZoomOutClickListener(WebZoomController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        if (controller.textZoom >= 40) {
            WebZoomController.setTextZoom(controller, controller.textZoom - 5);
        }
    }
}
