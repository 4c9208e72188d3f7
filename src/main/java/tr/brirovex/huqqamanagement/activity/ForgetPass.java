/*
 * Sends a password-recovery request for an email address and shows the server's answer in a
 * dialog. The done button hides the keyboard, stores the typed text in email, checks it with
 * APP.isValidEmail and starts RecoverPasswordTask. The task posts the address in the background
 * and maps the reply's "part1" code to a result string that onPostExecute turns into one of three
 * dialogs. The back layout just finishes the activity.
 */
package tr.brirovex.huqqamanagement.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import common.util.ViewUtils;

import java.util.ArrayList;

import app.dialogs.LoadingDialog;

import org.json.JSONObject;

import tr.brirovex.huqqamanagement.APP;
import tr.brirovex.huqqamanagement.R;
import tr.brirovex.huqqamanagement.extras.MyTextView;

public class ForgetPass extends Activity {

	public LinearLayout backLayout;
	public MyTextView doneButton;
	public EditText emailInput;

    /**
     * Written by the done handler on the UI thread before the task starts, then read by the task
     * in the background.
     */
    public String email;

    public Activity activity;
    public LoadingDialog progressDialog;

    public String resultCode;
    public String resultMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        activity = this;
        progressDialog = new LoadingDialog(activity, true);
		setContentView(R.layout.activity_forget_pass);
		backLayout = findViewById(R.id.layBack);
		emailInput = findViewById(R.id.et_user);

		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		doneButton = findViewById(R.id.tv_done);
		doneButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The keyboard is hidden on every tap, whether or not the address turns out to be
				// valid.
				InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(emailInput.getWindowToken(), 0);
				email = emailInput.getText().toString();

				// An invalid address shows a message and sends nothing, so the loading dialog only
				// appears when a request is actually started.
				if (APP.isValidEmail(email)) {

                    progressDialog.show();
                    new RecoverPasswordTask().execute("");
                } else {
                    APP.showMessageDialog(activity,2,getResources().getString(R.string.s_please_enter_a_valid_email_address));
                }

		     }
		  });
	}

    public class RecoverPasswordTask extends AsyncTask<String,String,String> {

        @Override
        protected String doInBackground(String... params) {

            ArrayList<Pair> p = new ArrayList<>();
            p.add(new Pair<>("access_token", APP.session!=null?APP.session.getToken():""));
            p.add(new Pair<>(APP.tokenParamName, APP.apiKey));
            p.add(new Pair<>("param1", APP.encrypt(email)));
            p.add(new Pair<>("param2", APP.encrypt(APP.languageCode)));
            p.add(new Pair<>("param3", APP.encrypt("A")));

            String results = ViewUtils.sendRequest(new StringBuilder(), "https://api.example/training/mobil/", "account_panel/send_password_recovery_request.php", activity, p);

            if (results != null && !results.contentEquals("fail")) {
                try {
                    JSONObject object = new JSONObject(results);

                    resultCode = object.getString("part1");
                    resultMessage = object.getString("part2");

                    // Maps "OK" to "true", "FAIL" to "error" and any other code to "hata".
                    // onPostExecute handles "hata" like "false", as a connection error.
                    return (resultCode.contentEquals("OK"))?"true":(resultCode.contentEquals("FAIL"))?"error":"hata";

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Reached for a null or "fail" reply and for a body that is not JSON or lacks "part1"
            // or "part2".
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            if (progressDialog != null)
                progressDialog.dismiss();

            // Both "true" and "error" show the server's own resultMessage, only with different
            // dialog types.
            if (result.contentEquals("true")) {

                APP.showMessageDialog(activity, 0, resultMessage);

            } else if (result.contentEquals("error")) {

                APP.showMessageDialog(activity, 2,resultMessage);

            } else {

                // Covers "false" and "hata"; in both cases the server's message is replaced by the
                // generic connection-error text.
                APP.showMessageDialog(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
}
