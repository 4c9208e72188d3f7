/*
 * Confirm button of the help screen's phone dialog: it closes that dialog and then hands off to
 * the screen's call method.
 */
package app.activity.leftmenu;

import android.app.Dialog;
import android.view.View;

import tr.brirovex.huqqamanagement.activity.leftMenu.HelpActivity;

/**
 * Closes the phone dialog and calls the support number (callPhone asks for CALL_PHONE first when
 * it is missing).
 */
public class PhoneCallClickListener implements View.OnClickListener {
    public final HelpActivity activity;
    public final Dialog dialog;

    public PhoneCallClickListener(HelpActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the dialog is already gone when callPhone runs.
        dialog.dismiss();
        activity.callPhone();
    }
}
