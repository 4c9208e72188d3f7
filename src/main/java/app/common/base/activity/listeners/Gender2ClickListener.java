/*
 * Option handler in the gender choice dialog. It sets the account screen's gender text from a
 * string resource and closes the dialog.
 */
package app.common.base.activity.listeners;

import android.app.Dialog;
import android.view.View;

import tr.brirovex.huqqamanagement.R;
import tr.brirovex.huqqamanagement.activity.leftMenu.MyAccountInfo;
import tr.brirovex.huqqamanagement.extras.MyTextView;

/**
 * Writes the gender2 text into the gender field, which the save check compares with gender2, then
 * dismisses the dialog. The tapped option view is not kept.
 */
public class Gender2ClickListener implements View.OnClickListener {
    public final MyAccountInfo activity;
    public final Dialog dialog;

    public Gender2ClickListener(MyAccountInfo activity, MyTextView textView, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The text is read from R.string.gender2 at tap time. That gives the current locale's
        // text, which is the same string the save check reads, so the two compare equal.
        activity.genderView.setText(activity.getString(R.string.gender2));
        // The text is set before dismissing, so the field already shows the choice when the dialog
        // closes.
        dialog.dismiss();
    }
}
