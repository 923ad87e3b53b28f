/*
 * Button listener that raises text zoom by five percent per click while it is at most 300, so 305
 * is the highest value a click can reach.
 */
package app.darkmode;

import android.view.View;

public class ZoomInClickListener implements View.OnClickListener {
    public final WebZoomController controller;

    public ZoomInClickListener(WebZoomController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        if (controller.textZoom <= 300) {
            WebZoomController.setTextZoom(controller, controller.textZoom + 5);
        }
    }
}
