/*
 * Dialog button listener that closes the dialog on any button press and ignores its constructor
 * argument.
 */
package app.darkmode;

import android.content.DialogInterface;

import it.zenreno.darkmodeqs.MyAppTileService;

public class DismissClickListener implements DialogInterface.OnClickListener {

    public DismissClickListener(MyAppTileService mAppTileService) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
