/*
 * Opens a screen whose WebView renders one fixed HTML snippet that embeds a video, passed as data
 * in UTF-8 with an empty base URL.
 */
package tr.brirovex.huqqamanagement.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import tr.brirovex.huqqamanagement.R;

@SuppressLint("NonConstantResourceId")
public class Test extends AppCompatActivity{

    /**
     * The markup is a single borderless iframe that fills the WebView at 100% width and height.
     */
    public String iframeHtml = "<iframe src='https://www.youtube.com/embed/94zICkZLQpY' width='100%' height='100%' style='border: none;'></iframe>";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        WebView webView = findViewById(R.id.web);
        webView.loadDataWithBaseURL("", iframeHtml, "text/html", "UTF-8", "");
    }

}
