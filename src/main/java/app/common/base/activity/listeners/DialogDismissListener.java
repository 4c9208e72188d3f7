/*
 * Close button for dialogs on the account screen: a tap dismisses the given dialog and does
 * nothing else.
 */
package app.common.base.activity.listeners;

import android.app.Dialog;
import android.view.View;

import tr.brirovex.huqqamanagement.activity.leftMenu.MyAccountInfo;

/**
 * Only dismisses the dialog; the activity argument is not kept.
 */
public class DialogDismissListener implements View.OnClickListener {
    public final Dialog dialog;

    /**
     * Behaves like CancelClickListener, but its constructor is typed to MyAccountInfo rather than
     * Activity.
     */
    public DialogDismissListener(MyAccountInfo activity, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
