/*
 * Two-button confirmation dialog that sets up its views but attaches no click handlers. The caller
 * sets listeners on the two public button views and then shows it. Neither button closes the
 * dialog unless the caller's listener dismisses it.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import tr.brirovex.huqqamanagement.R;
import tr.brirovex.huqqamanagement.extras.MyTextView;

// confirmButton shows confirmText and does the caller's action; cancelButton shows cancelText.
public class ConfirmDialog extends Dialog {

    public final View confirmButton;
    public final View cancelButton;

    public ConfirmDialog(Activity activity, int icon, String title, String text, String confirmText, String cancelText, boolean cancelable) {
        super(activity);
        // This must come before setContentView, or Android throws, because window features are
        // fixed once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window leaves the layout's own background as the only visible frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_confirm);
        setCancelable(cancelable);
        // An icon of 0 means no icon, and the layout's default image stays.
        if (icon != 0) {
            ((ImageView) findViewById(R.id.imgIcon)).setImageResource(icon);
        }
        ((MyTextView) findViewById(R.id.tvTitle)).setText(title);
        ((MyTextView) findViewById(R.id.tvText)).setText(text);
        MyTextView confirm = findViewById(R.id.tvConfirm);
        confirm.setText(confirmText);
        MyTextView cancel = findViewById(R.id.tvCancel);
        cancel.setText(cancelText);
        // The buttons are stored as plain View, since callers only need to set listeners on them.
        confirmButton = confirm;
        cancelButton = cancel;
    }
}
