/*
 * Shows a web page inside a WebView, taking the address from the "title" intent extra and covering
 * the load with a loading dialog. The inner client keeps every followed link in the same WebView,
 * cancels loads that hit a certificate error, and dismisses the dialog whenever a page finishes.
 * The back layout closes the activity.
 */
package tr.brirovex.huqqamanagement.activity.leftMenu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.dialogs.LoadingDialog;

import tr.brirovex.huqqamanagement.R;

public class LoadUrl extends AppCompatActivity {
    public Activity activity;
    public LoadingDialog progressDialog;
    public WebView webView;
    public String pageTitle;
    public LinearLayout backLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_url);
        activity = this;
        pageTitle = getIntent().getStringExtra("title");
        backLayout = findViewById(R.id.layBack);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        activity = this;

        progressDialog = new LoadingDialog(activity, true);
        // Shown before loadUrl so that it covers the first load. Only onPageFinished dismisses it.
        progressDialog.show();

        webView = (WebView) findViewById(R.id.webView1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(new PageWebViewClient());
        // Used together with setUseWideViewPort, this scales pages out to fit the screen width
        // instead of opening them zoomed in.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setDomStorageEnabled(true);
        // The "title" extra carries the address to open
        webView.loadUrl(pageTitle);
    }



    public class PageWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling aborts the load on any certificate error, so such pages are never
            // displayed and the user gets no prompt to proceed.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the url into this view and returning true keeps navigation inside the
            // activity, instead of handing the link to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // new Handler() binds to the calling thread's looper, which is the UI thread for
            // WebViewClient callbacks. The dialog is dismissed at once below and again 1500 ms
            // later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            }, 1500);

            progressDialog.dismiss();

        }
    }
}
