/*
 * Generic close button for any dialog: a tap dismisses the dialog passed in.
 */
package app.common.base.activity.listeners;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * Only dismisses the dialog; the activity argument is not kept.
 */
public class CancelClickListener implements View.OnClickListener {
    public final Dialog dialog;

    public CancelClickListener(Activity activity, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Calling dismiss on a dialog that is no longer showing does nothing.
        dialog.dismiss();
    }
}
