/*
 * Dialog button listener that does nothing when pressed and ignores its constructor argument.
 */
package app.darkmode;

import android.content.DialogInterface;

public class EmptyDialogListener implements DialogInterface.OnClickListener {

    public EmptyDialogListener(WebZoomController zoomController) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
