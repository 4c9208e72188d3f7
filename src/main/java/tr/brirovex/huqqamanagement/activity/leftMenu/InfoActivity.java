/*
 * Loads a text from the server on start and shows it in a WebView as the body of a small HTML
 * page. onCreate binds the title and back button and starts LoadContractTask behind a loading
 * dialog. The task stores the part1 text in contractText on the worker thread. onPostExecute wraps
 * that text and loads it into the WebView, or shows an error dialog if the request or the parse
 * failed.
 */
package tr.brirovex.huqqamanagement.activity.leftMenu;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import app.dialogs.LoadingDialog;
import common.util.ViewUtils;

import java.util.ArrayList;

import org.json.JSONObject;

import tr.brirovex.huqqamanagement.APP;
import tr.brirovex.huqqamanagement.R;
import tr.brirovex.huqqamanagement.extras.MyTextView;

public class InfoActivity extends Activity {

    public Activity activity;

    public LoadingDialog progressDialog;

    public LinearLayout backLayout;
    public WebView webView;
    public MyTextView titleView;
    public String contractText, title;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        //initialize values
        activity= this;
        title   = getIntent().getStringExtra("title");
        progressDialog = new LoadingDialog(activity, true);

        //read values
        titleView   = (MyTextView)findViewById(R.id.tvTitle);
        backLayout  = (LinearLayout)findViewById(R.id.layBack);
        titleView.setText(title);

        //prepare actions
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //load web view
        webView = (WebView)findViewById(R.id.webView1);

        //load contract data
        progressDialog.show();
        new LoadContractTask().execute("");
    }

    public class LoadContractTask extends AsyncTask<String, Long, Object> {

        @Override
        protected Object doInBackground(String... texts)
        {
            String result = "false";

            ArrayList<Pair<String, String>> paramList =
                    new ArrayList<Pair<String, String>>();

            paramList.add(new Pair<String, String>(
                    APP.tokenParamName,
                    APP.apiKey));

            paramList.add(new Pair<String, String>(
                    "access_token",
                    (APP.session != null) ? APP.session.getToken() : ""));

            paramList.add(new Pair<String, String>(
                    "param1",
                    APP.encrypt((APP.session != null) ? APP.session.getId() : "0")));

            paramList.add(new Pair<String, String>(
                    "param2",
                    APP.encrypt("1")));

            paramList.add(new Pair<String, String>(
                    "param3",
                    APP.encrypt(APP.languageCode)));

            paramList.add(new Pair<String, String>(
                    "param4",
                    APP.encrypt("A")));

            String response = ViewUtils.sendRequest(
                    new StringBuilder(),
                    "https://api.client.example/TRAINING/mobil/",
                    "get_contract_data.php",
                    activity,
                    paramList);

            if ((response != null) && (response.contentEquals("fail") == false))
            {
                try
                {
                    JSONObject json_object  = new JSONObject(response);

                    // Here part1 is the content itself, read as a string; a missing part1 throws
                    // and leaves result "false".
                    contractText = json_object.getString("part1");

                    result = "true";
                }
                catch (Exception e) {e.printStackTrace();}
            }

            return result;
        }
        @Override
        protected void onPostExecute(Object object)
        {
            String result = (String)object;

            if(progressDialog != null) progressDialog.dismiss();

            // A "false" result covers a null or "fail" reply and any parse error, and the else
            // branch then shows a connection-error message dialog instead of the page.
            if (result.contentEquals("true")) {

                webView = (WebView)findViewById(R.id.webView1);
                // contractText is placed between the body tags without escaping, so it is rendered
                // as HTML; the inline style sets the body's text and background colors.
                String html = ViewUtils.appendAndBuild(ViewUtils.newBuilder("<html><head>"
                        + "<style type=\"text/css\">body{color: #000; background-color: #d6ccbf;}"
                        + "</style></head>"
                        + "<body>"),
                        contractText, "</body></html>");

                // Clears the view's own background so it does not paint behind the page.
                webView.setBackgroundColor(Color.TRANSPARENT);
                // The page is passed as text with its MIME type and encoding, with empty base and
                // history URLs, instead of being loaded from a location.
                webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
            }
            else
                APP.showMessageDialog(
                        activity,
                        1,
                        getResources().getString(R.string.s_unexpected_connection_error_has_occured));

        }
    }
}
