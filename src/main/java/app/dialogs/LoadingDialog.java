/*
 * Blocking progress dialog: a titleless, transparent window that shows the loading layout.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import tr.brirovex.huqqamanagement.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Activity activity, boolean cancelable) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_loading);
        setCancelable(cancelable);
        // A touch outside never cancels it. Only the back key, when cancelable is true, or the
        // caller's dismiss ends it.
        setCanceledOnTouchOutside(false);
    }
}
