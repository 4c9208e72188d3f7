/*
 * One-button message dialog that colours its icon by type, shows the message and closes on OK.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import tr.brirovex.huqqamanagement.R;
import tr.brirovex.huqqamanagement.extras.MyTextView;

// Types: 0 info, 1 error, 2 warning or the server's message, 3 success.
public class MessageDialog extends Dialog {

    /**
     * The array is indexed by type, so type must be 0 to 3. Any other value throws
     * ArrayIndexOutOfBoundsException in the constructor.
     */
    private static final int[] ICON_COLORS = {0xFF1976D2, 0xFFD32F2F, 0xFFF57C00, 0xFF388E3C};

    public MessageDialog(Activity context, Activity owner, int type, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_message);
        ImageView icon = findViewById(R.id.imgIcon);
        // This sets the background colour, not a tint, so the icon's image is drawn over the
        // colour.
        icon.setBackgroundColor(ICON_COLORS[type]);
        MyTextView messageView = findViewById(R.id.tvMessage);
        messageView.setText(message);
        // OK only dismisses. Cancelable is not set here, so the back key keeps Dialog's default
        // behaviour.
        findViewById(R.id.tvOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
