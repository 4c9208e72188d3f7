/*
 * Cancel button of the help screen's phone dialog. Tapping it closes the dialog and starts no
 * call.
 */
package app.activity.leftmenu;

import android.app.Dialog;
import android.view.View;

import tr.brirovex.huqqamanagement.activity.leftMenu.HelpActivity;

/**
 * Closes the phone dialog.
 */
public class PhoneCancelClickListener implements View.OnClickListener {
    public final HelpActivity activity;
    public final Dialog dialog;

    /**
     * Takes the same two arguments as PhoneCallClickListener, so both buttons of the dialog are
     * built the same way.
     */
    public PhoneCancelClickListener(HelpActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
