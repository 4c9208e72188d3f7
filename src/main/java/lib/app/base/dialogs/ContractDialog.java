/*
 * Builds a titleless contract viewer: the body is rendered as HTML in a WebView and the title goes
 * in a text view. Nulls are turned into empty strings before use, so neither view ever receives
 * null.
 */
package lib.app.base.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;

import tr.brirovex.huqqamanagement.R;
import tr.brirovex.huqqamanagement.extras.MyTextView;

/**
 * Shows a contract (its HTML text and title) as soon as it is made; the close area dismisses it.
 * A contract not loaded yet comes as nulls and is shown empty.
 */
public class ContractDialog extends Dialog {

    public ContractDialog(Activity activity, String text, String title) {
        super(activity, android.R.style.Theme_Black_NoTitleBar);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // setContentView still comes after requestWindowFeature, which is the order Android
        // requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_contract);
        // The back key closes the dialog as well as the close area.
        setCancelable(true);

        MyTextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(title != null ? title : "");

        WebView web = findViewById(R.id.web);
        // The page is loaded from a string rather than fetched from a URL, and the text is read as
        // UTF-8 HTML.
        web.loadDataWithBaseURL("", text != null ? text : "", "text/html", "UTF-8", "");

        LinearLayout layClose = findViewById(R.id.layClose);
        layClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // show() runs last, so the dialog appears only after every view is filled.
        show();
    }
}
