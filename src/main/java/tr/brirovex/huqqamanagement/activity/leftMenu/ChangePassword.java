/*
 * Handles a password change with three fields (old, new, and new again), each with a show/hide
 * toggle. Every keystroke in any field calls updateSubmitState. That method checks the trimmed new
 * password against four rules: at least 8 characters, an uppercase letter, a lowercase letter and
 * a digit. It animates a check box for each rule and enables the change button only when all four
 * pass and the other two fields are not empty. Tapping the button checks the untrimmed texts
 * again, then starts SetPasswordTask. The task posts encrypted values and turns the server's
 * status into a success, error or connection message. The password fields are shared: the watcher,
 * the click handler and the background task all read or write them.
 */
package tr.brirovex.huqqamanagement.activity.leftMenu;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.github.lguipeng.library.animcheckbox.AnimCheckBox;

import java.util.ArrayList;

import app.dialogs.LoadingDialog;
import common.util.ViewUtils;

import org.json.JSONObject;

import tr.brirovex.huqqamanagement.APP;
import tr.brirovex.huqqamanagement.R;
import tr.brirovex.huqqamanagement.extras.MyTextView;

/**
 * The change button's enabled state and opacity are only set by updateSubmitState, so they keep
 * the layout's values until the first text change.
 */
public class ChangePassword extends AppCompatActivity {

    // ************************** Defined Variables ************************* //
    public Activity hostActivity;

    public LoadingDialog progressDialog;

    public LinearLayout backLayout;
    public MyTextView titleText;


    public EditText oldPassEdit, newPassEdit, newPassAgainEdit;

    public AnimCheckBox lengthCheck, uppercaseCheck, lowercaseCheck, digitCheck;

    public ImageView eyeOldIcon, eyeNewIcon, eyeConfirmIcon;

    public LinearLayout showOldLayout, showNewLayout, showConfirmLayout;

    public Button changeButton;

    /**
     * Filled from the server reply on the background thread. They are read in onPostExecute, which
     * AsyncTask runs after doInBackground has finished.
     */
    public String message, status;

    /**
     * Written as trimmed text by updateSubmitState and overwritten with untrimmed text by the
     * click handler just before the task starts, so the request sends the untrimmed values.
     */
    public String oldPassword, newPassword, confirmPassword, newPassAgain;

    /**
     * 0 means the matching field is masked and 1 means it shows plain text; each eye toggle flips
     * its own counter.
     */
    public int oldVisible = 0, newVisible = 0, confirmVisible = 0;

    public boolean canSubmit;

    public boolean oldPassFilled, confirmFilled;

    /**
     * These mirror the checked state last given to each rule's check box, so the boxes are only
     * animated when a rule's result actually changes.
     */
    public boolean hasMinLength, hasDigit, hasLowercase, hasUppercase;

    /**
     * Used with String.matches, which must match the whole string, hence the leading and trailing
     * ".*". For example, "abc1" matches the lowercase and digit patterns but not the uppercase
     * one.
     */
    public String lowercaseRegex, uppercaseRegex, digitRegex;

    // ************************** Main Functions **************************** //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        hostActivity = this;

        // Instantiate progress dialog
        progressDialog = new LoadingDialog(hostActivity, true);

        // Define toolbar objects and Listeners
        backLayout = findViewById(R.id.layBack);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // Initialize and Define variables
        lengthCheck = findViewById(R.id.acb1);
        uppercaseCheck = findViewById(R.id.acb2);
        lowercaseCheck = findViewById(R.id.acb3);
        digitCheck = findViewById(R.id.acb4);

        oldPassFilled = false;
        confirmFilled = false;

        canSubmit = false;
        hasMinLength = hasUppercase = hasLowercase = hasDigit = false;

        lowercaseRegex =  ".*[a-z].*";
        uppercaseRegex = ".*[A-Z].*";
        digitRegex  = ".*[0-9].*";


        // Define view objects
        titleText = findViewById(R.id.tvTitle);
        titleText.setText(getString(R.string.profile7));


        oldPassEdit = findViewById(R.id.editPassOld);
        // All three watchers call the same method, so the rules and the button state are
        // recomputed whichever field changes.
        oldPassEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after){ }
            @Override public void afterTextChanged(Editable s) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { updateSubmitState(); }
        });

        newPassEdit = findViewById(R.id.editPassNew);
        newPassEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after){ }
            @Override public void afterTextChanged(Editable s) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { updateSubmitState(); }
        });

        newPassAgainEdit = findViewById(R.id.editPassNewAgain);
        newPassAgainEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after){ }
            @Override public void afterTextChanged(Editable s) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { updateSubmitState(); }
        });

        eyeOldIcon = findViewById(R.id.img1);
        eyeNewIcon = findViewById(R.id.img2);
        eyeConfirmIcon = findViewById(R.id.img3);

        changeButton = findViewById(R.id.bChangePassword);

        // Define listeners

        showOldLayout = findViewById(R.id.layShow1);
        showNewLayout = findViewById(R.id.layShow2);
        showConfirmLayout = findViewById(R.id.layShow3);

        showOldLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(oldVisible == 0) {
                    eyeOldIcon.setImageResource(R.drawable.icon_close_eye);
                    // Plain TYPE_CLASS_TEXT shows the characters. Adding
                    // TYPE_TEXT_VARIATION_PASSWORD in the else branch masks them again.
                    oldPassEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                    oldVisible = 1;
                } else {
                    eyeOldIcon.setImageResource(R.drawable.icon_eye);
                    oldPassEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    oldVisible = 0;
                }
            }
        });

        showNewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(newVisible == 0) {
                    eyeNewIcon.setImageResource(R.drawable.icon_close_eye);
                    newPassEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                    newVisible = 1;
                } else {
                    eyeNewIcon.setImageResource(R.drawable.icon_eye);
                    newPassEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    newVisible = 0;
                }
            }
        });

        showConfirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(confirmVisible == 0) {
                    eyeConfirmIcon.setImageResource(R.drawable.icon_close_eye);
                    newPassAgainEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                    confirmVisible = 1;
                } else {
                    eyeConfirmIcon.setImageResource(R.drawable.icon_eye);
                    newPassAgainEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    confirmVisible = 0;
                }
            }
        });

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is closed using the old-password field's window token; all three
                // fields share one window, so it works whichever field has focus.
                inputManager.hideSoftInputFromWindow(oldPassEdit.getWindowToken(), 0);

                oldPassword = oldPassEdit.getText().toString();
                newPassword = newPassEdit.getText().toString();
                confirmPassword = newPassAgainEdit.getText().toString();

                // The checks run in order: old password, new password, confirmation, then a match.
                // The first one that fails shows its type 2 message, and the request is only sent
                // when all of them pass.
                if (oldPassword.length() > 0) {
                    if (newPassword.length() > 0) {
                        if (confirmPassword.length() > 0) {
                            // The comparison uses the untrimmed text. For example, "Abcdefg1" and
                            // "Abcdefg1 " pass the rule checks, which trim, but do not match here.
                            if (newPassword.contentEquals(confirmPassword)){
                                // The dialog is shown before the task starts; onPostExecute
                                // dismisses it whatever the outcome.
                                progressDialog.show();
                                new SetPasswordTask().execute("");
                            } else {
                                APP.showMessageDialog(hostActivity, 2, getString(R.string.s_new_paswords_not_match));
                            }

                        } else {
                            APP.showMessageDialog(hostActivity, 2, getString(R.string.s_please_enter_x, getString(R.string.s_new_pass_again)));
                        }

                    } else {
                        APP.showMessageDialog(hostActivity, 2, getString(R.string.s_please_enter_x, getString(R.string.s_new_pass)));
                    }
                } else {
                    APP.showMessageDialog(hostActivity, 2, getString(R.string.s_please_enter_x, getString(R.string.s_old_pass)));
                }
            }
        });


    }



    // ************************** User defined Functions **************************** //

    public void updateSubmitState() {

        oldPassword = oldPassEdit.getText().toString().trim();
        newPassword = newPassEdit.getText().toString().trim();
        newPassAgain  = newPassAgainEdit.getText().toString().trim();

        if (newPassAgain.length() > 0) {
            confirmFilled = true;
        } else {
            confirmFilled = false;
        }

        if (oldPassword.length() > 0) {
            oldPassFilled = true;
        } else {
            oldPassFilled = false;
        }

        // A length above 7 means at least 8 characters after trimming. "Abcdefg1" (8) passes;
        // "Abcdef1" (7) fails.
        if (newPassword.length() > 7) {
            // The flags hold the last state given to each check box, so setChecked is called only when the
            // state flips.
            if (!hasMinLength) {
                lengthCheck.setChecked(true, true);
                hasMinLength = true;
            }
        } else if (hasMinLength) {
            lengthCheck.setChecked(false, true);
            hasMinLength = false;
        }

        if (newPassword.matches(uppercaseRegex)) {
            if (!hasUppercase) {
                uppercaseCheck.setChecked(true, true);
                hasUppercase = true;
            }
        } else if (hasUppercase) {
            uppercaseCheck.setChecked(false, true);
            hasUppercase = false;
        }

        if (newPassword.matches(lowercaseRegex)) {
            if (!hasLowercase) {
                lowercaseCheck.setChecked(true, true);
                hasLowercase = true;
            }
        } else if (hasLowercase) {
            lowercaseCheck.setChecked(false, true);
            hasLowercase = false;
        }

        if (newPassword.matches(digitRegex)) {
            if (!hasDigit) {
                digitCheck.setChecked(true, true);
                hasDigit = true;
            }
        } else if (hasDigit) {
            digitCheck.setChecked(false, true);
            hasDigit = false;
        }

        // All six conditions must hold. Emptying any one field, or breaking any rule, disables the
        // button on the next keystroke.
        if (hasMinLength && hasUppercase && hasLowercase && hasDigit && oldPassFilled && confirmFilled) {
            if (!canSubmit) {
                canSubmit = true;
            }
        } else {
            canSubmit = false;
        }

        // A disabled button is shown at half opacity; an enabled one is fully opaque.
        if (canSubmit) {
            changeButton.setEnabled(true);
            changeButton.setAlpha(1.0f);
        } else {
            changeButton.setEnabled(false);
            changeButton.setAlpha(0.5f);
        }

    }


    // ************************** AsyncTask Objects **************************** //

    public class SetPasswordTask extends AsyncTask<String, Void, String> {

        @Override
        public String doInBackground(String... strings) {
            // The first pair uses APP's token parameter name and API key unencrypted. access_token
            // is also sent as plain text; every other value goes through APP.encrypt.
            ArrayList<Pair<String, String>> argList = new ArrayList<Pair<String, String>>();
            argList.add(new Pair(APP.tokenParamName, APP.apiKey));
            // With no session, the access token is sent as an empty string and the ID as "0".
            argList.add(new Pair<String, String>("access_token", (APP.session != null?APP.session.getToken() : "")));
            argList.add(new Pair<String, String>("param1", APP.encrypt((APP.session != null?APP.session.getId() : "0"))));
            argList.add(new Pair<String, String>("param2", APP.encrypt(oldPassword)));
            argList.add(new Pair<String, String>("param3", APP.encrypt(newPassword)));
            argList.add(new Pair<String, String>("param4", APP.encrypt(APP.languageCode)));
            argList.add(new Pair<String, String>("param5", APP.encrypt("A")));


            StringBuilder urlBuilder = new StringBuilder();

            String response = ViewUtils.sendRequest(urlBuilder, "https://app.example/TRAINING/mobil/", "account_panel/set_password.php", hostActivity, argList);
            // A null reply or the literal "fail" skips parsing and falls through to "false".
            if (response != null && !response.contentEquals("fail")) {
                JSONObject receivedJSON;
                try {
                    receivedJSON = new JSONObject(response);
                    // "part1" holds the status and "part2" the message shown to the user. A
                    // missing key throws, which is caught below and leads to "false".
                    status = receivedJSON.getString("part1");
                    message = receivedJSON.getString("part2");
                    // Only "OK" and "FAIL" are recognised. Any other status falls through to
                    // "false", so the generic connection error is shown instead of the server
                    // message.
                    if (status.contentEquals("OK")) {
                        return "true";
                    } else if (status.contentEquals("FAIL")) {
                        return "error";
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "false";

        }

        @Override
        public void onPostExecute(String result) {

            // The null check guards against the dialog field being unset.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // "true" shows the server message with type 0, "error" shows it with type 1, and
            // anything else shows the fixed connection-error string with type 1.
            if (result.contentEquals("true")) {
                APP.showMessageDialog(hostActivity, 0, message);
            } else if (result.contentEquals("error")) {
                APP.showMessageDialog(hostActivity, 1, message);
            } else {
                APP.showMessageDialog(hostActivity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }

    }

}
