/*
 * Shows a title and an HTML body passed in the intent extras "title" and "detail". The body is
 * rendered in a WebView with black text over a transparent background. Both the back and close
 * controls only finish the activity.
 */
package tr.brirovex.huqqamanagement.activity.leftMenu;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import tr.brirovex.huqqamanagement.R;
import tr.brirovex.huqqamanagement.extras.MyTextView;

public class PracticalDetail extends AppCompatActivity {

    public LinearLayout closeLayout, backLayout;
    public MyTextView titleView;
    public String detail, title;
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practical_detail);

        //define control of activity-items start
        backLayout = (LinearLayout) findViewById(R.id.layBack);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        closeLayout = (LinearLayout) findViewById(R.id.layClose);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.myWeb);
        titleView = (MyTextView) findViewById(R.id.tvTitle);
        title = getIntent().getStringExtra("title");
        detail = getIntent().getStringExtra("detail");
        titleView.setText(title);
        // detail is inserted as raw HTML, so any markup in it renders. A missing extra is null,
        // and string concatenation writes it as the text "null".
        String styledMessage = "<html><head>" +
                "<style type=\"text/css\">body{color: #000;}</style>" +
                "</head><body>" + detail + "</body></html>";
        // Transparent so the layout's own background shows behind the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        // The base URL and history URL are both empty, and the content is given as UTF-8 HTML
        // text.
        webView.loadDataWithBaseURL("", styledMessage, "text/html", "UTF-8", "");


    }
}
