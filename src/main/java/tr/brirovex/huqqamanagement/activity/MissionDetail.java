/*
 * Shows one mission's details and launches the screen that starts it. onCreate reads the id, name,
 * type and status from the launching intent, shows a loading dialog and runs MissionDetailTask,
 * which posts encrypted mission identifiers to the mission-detail endpoint off the UI thread. On
 * success the task stores the returned HTML and message text, and onPostExecute adds a transparent
 * WebView to the content layout and loads that HTML. On failure it shows an error dialog instead.
 * The start button chooses its target activity from the mission type and forwards messageText,
 * which is set only after the task has succeeded.
 */
package tr.brirovex.huqqamanagement.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import app.dialogs.LoadingDialog;
import common.util.ViewUtils;

import org.json.JSONObject;

import tr.brirovex.huqqamanagement.APP;
import tr.brirovex.huqqamanagement.R;
import tr.brirovex.huqqamanagement.extras.MyTextView;

public class MissionDetail extends AppCompatActivity {
    public String missionId;
    public String missionName;
    /**
     * Filled by MissionDetailTask from the response's "part1" key and rendered in the WebView.
     */
    public String contentHtml;
    public String missionType;
    /**
     * Filled from the response's "part2" key and forwarded as the "message" extra to
     * StartMissionText2; it stays null until the task succeeds.
     */
    public String messageText;
    /**
     * Static, so every instance shares it. Each onCreate overwrites it from the "status" extra,
     * which the launching intent must supply because onResume calls contentEquals on it.
     */
    public static String missionStatus = "0";

    /**
     * Static reference to the most recently created instance; the dialog, the request and the
     * start intents use it as their context.
     */
    public static Activity current;
    public LinearLayout backLayout, contentLayout, startLayout;
    public MyTextView titleView;
    public LoadingDialog progressDialog;

    public WebView webView;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission_detail);

        missionId = getIntent().getStringExtra("id");
        missionName = getIntent().getStringExtra("name");
        missionType = getIntent().getStringExtra("type");
        missionStatus = getIntent().getStringExtra("status");

        current = this;

        backLayout = (LinearLayout) findViewById(R.id.layBack);
        titleView = (MyTextView) findViewById(R.id.tvTitle);
        contentLayout = (LinearLayout) findViewById(R.id.content);
        // Created in code rather than taken from the layout, and attached to contentLayout only
        // after a successful load, so on failure the content area stays empty.
        webView = new WebView(this);
        startLayout = (LinearLayout) findViewById(R.id.layStart);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView.setText(missionName);

        // Shown before the task starts; onPostExecute dismisses it on both success and failure.
        progressDialog = new LoadingDialog(current, true);
        progressDialog.show();
        new MissionDetailTask().execute("");

        startLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                // "type_upload" opens the image and video picker, "type_checkin" opens the
                // location screen, and any other type string opens the text screen; the "type"
                // extra must be present, since contentEquals is called on it.
                if(missionType.contentEquals("type_upload"))
                {
                    intent = new Intent(current, SelectMessionImageAndVideo.class).putExtra("id", missionId).putExtra("name", missionName);
                }
                else if(!missionType.contentEquals("type_checkin"))
                {
                    intent = new Intent(current, StartMissionText2.class).putExtra("id", missionId).putExtra("name", missionName).putExtra("message", messageText);
                }
                else {
                    intent = new Intent(current, StartMessionLocation.class).putExtra("id", missionId).putExtra("name", missionName);
                }
                // The type extra is added here once for whichever of the three intents was chosen.
                startActivity(intent.putExtra("type", missionType));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The start button is only offered for status "0"
        if(missionStatus.contentEquals("0"))
        {
            // onResume runs after onCreate and again when a started mission screen returns, so the
            // button follows whatever the static status holds at that moment.
            startLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            startLayout.setVisibility(View.GONE);
        }
    }

    public class MissionDetailTask extends AsyncTask<String, Object, Object> {
        @Override
        public Object doInBackground(String... strs) {
            final List<Pair<String, String>> request = new ArrayList<>();
            // The API key goes under APP.tokenParamName and the session token goes in plain text;
            // the user id, mission id, type, language and a fixed "A" are encrypted. Without a
            // session the token is "" and the id is "0".
            request.add(new Pair<String, String>(APP.tokenParamName, APP.apiKey));
            request.add(new Pair<String, String>("access_token", APP.session != null ? APP.session.getToken() : ""));
            request.add(new Pair<String, String>("param1", APP.encrypt(APP.session != null ? APP.session.getId() : "0")));
            request.add(new Pair<String, String>("param2", APP.encrypt(missionId)));
            request.add(new Pair<String, String>("param3", APP.encrypt(missionType)));
            request.add(new Pair<String, String>("param4", APP.encrypt(APP.languageCode)));
            request.add(new Pair<String, String>("param5", APP.encrypt("A")));

            StringBuilder builder = new StringBuilder();
            String resultStr = ViewUtils.sendRequest(builder, "https://portal.example/api/mobil/", "get_selected_mission_detail_list.php", current, request);

            // A null result and the literal "fail" both count as a failed request, which is
            // reported to onPostExecute as the string "false".
            if(resultStr == null || resultStr.contentEquals("fail")) {
                return "false";
            }

            try {
                JSONObject object = new JSONObject(resultStr);
                // getString throws if either key is missing, and the catch turns that into
                // "false".
                contentHtml = object.getString("part1");
                messageText = object.getString("part2");

            } catch (Exception err) {
                err.printStackTrace();
                return "false";
            }
            return "true";
        }

        @Override
        public void onPostExecute(Object result) {
            if(progressDialog != null)progressDialog.dismiss();
            if(result.toString().contentEquals("true"))
            {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                webView.setLayoutParams(params);
                contentLayout.addView(webView);
                // Transparent, so the layout's background shows behind the page.
                webView.setBackgroundColor(Color.TRANSPARENT);

                try
                {
                    String text = contentHtml;
                    try
                    {
                        // Base64 keeps loadData from reading '#' or '%' in the HTML as URL syntax,
                        // and the UTF-8 bytes preserve non-ASCII text.
                        byte[] data = text.getBytes("UTF-8");
                        String encoded = Base64.encodeToString(data, Base64.DEFAULT);
                        webView.loadData(encoded, "text/html; charset=utf-8", "base64");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }   catch (Exception err) {err.printStackTrace();}
            }
            else
            {
                // Reached for a failed request or an unparsable response; the WebView is never
                // added in this case.
                APP.showMessageDialog(current, 2, getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

}
