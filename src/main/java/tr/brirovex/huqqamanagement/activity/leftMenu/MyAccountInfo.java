/*
 * Lets the signed-in user edit their profile fields and avatar, starting from the values held in
 * APP.session. onCreate fills the form and wires the click handlers. The save handler copies the
 * inputs into the shared String fields, checks them in a fixed order and starts SaveAccountTask,
 * which reads those same fields on a background thread. onActivityResult previews a returned image
 * and, once the user confirms, starts UploadProfileImageTask with imageFilePath and
 * imageDataString. Each task returns a string code ("true", "error", "false" or the starting
 * "catch"), and its onPostExecute dismisses the shared progressDialog and turns that code into a
 * refreshed avatar or a message dialog.
 */
package tr.brirovex.huqqamanagement.activity.leftMenu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import com.bumptech.glide.Glide;
import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import app.common.base.activity.listeners.CancelClickListener;
import app.common.base.activity.listeners.CameraClickListener;
import app.common.base.activity.listeners.DateSelectListener;
import app.common.base.activity.listeners.DialogDismissListener;
import app.common.base.activity.listeners.Gender1ClickListener;
import app.common.base.activity.listeners.Gender2ClickListener;
import app.common.base.activity.listeners.GalleryClickListener;
import app.common.base.network.MultipartRequest;
import app.model.EncryptedUser;
import app.dialog.ConfirmDialog;
import app.common.base.dialog.ImagePreviewDialog;
import app.dialogs.LoadingDialog;

import org.json.JSONObject;

import permissions.PermissionActivity;
import permissions.PermissionListener;

import tr.brirovex.huqqamanagement.APP;
import tr.brirovex.huqqamanagement.R;
import tr.brirovex.huqqamanagement.extras.MyTextView;

/**
 * This is the account settings screen. It fills the form from APP.session, validates and saves it
 * through SaveAccountTask, and uploads a new avatar through UploadProfileImageTask. Both tasks
 * write the updated user back to APP.session and to preferences under "USER".
 */
public class MyAccountInfo extends PermissionActivity {
    /**
     * Genel nesneler
     */
    public String name, surname, email, phone, birthday, genderCode;
    public SimpleDraweeView avatarView;
    public EditText nameInput, surnameInput, emailInput, phoneInput;
    public MyTextView birthdayView, genderView;
    public ImageView cameraButton;
    public LoadingDialog progressDialog;
    public Uri imageUri;
    /**
     * imageDataString and imageFilePath are set together in onActivityResult and sent as the file
     * part of the upload, so they must be filled before UploadProfileImageTask runs.
     */
    public String imageDataString = "";
    public String imageFilePath = "";
    /**
     * Filled by SaveAccountTask from the reply's part1 and part2; message is what its
     * onPostExecute shows on both success and "FAIL".
     */
    public String status, message;
    /**
     * genderName exists only for the gender check in the save handler; the upload fields hold
     * part1 to part3 of the image upload reply.
     */
    public String genderName,uploadStatus,uploadMessage,uploadImageData;
    public LinearLayout backLayout,passChangeLayout,birthdayLayout,genderLayout,saveLayout;
    public static final int DEFAULT_FLAG = 0;
    /**
     * Assigned to this at the start of onCreate, before any listener, dialog or task that passes
     * it as a Context can run.
     */
    public Activity activity;

    /**
     * Only resultCode is checked, so every request that comes back with RESULT_OK takes this path;
     * the intent must then carry the "extra.file_path" extra, because new File needs a non-null
     * path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The data string is kept as is and passed, with the file path, to addFile in the
            // upload task.
            imageDataString = data.getDataString();
            imageFilePath = data.getStringExtra("extra.file_path");
            imageUri = Uri.fromFile(new File(imageFilePath));
            // Glide shows the placeholder while loading, then the picked file cropped to a circle,
            // as a preview before any upload happens.
            Glide.with(activity).load(imageUri).centerCrop().placeholder(R.mipmap.user_profile_new).circleCrop().into(avatarView);
            // The picked image is already previewed in avatarView at this point. The confirm
            // button starts the upload, and the cancel button reloads the stored avatar, which
            // throws the preview away.
            final ConfirmDialog confirmDialog = new ConfirmDialog(activity, 0, this.getString(R.string.s_profile_photo), this.getString(R.string.s_profile_photo_desc), this.getString(R.string.s_add), this.getString(R.string.s_cancel), true);
            confirmDialog.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                    Glide.with(activity).load(APP.session.getAvatar()).centerCrop().placeholder(R.mipmap.user_profile_new).circleCrop().into(avatarView);
                }
            });
            confirmDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The confirm dialog is closed first, then the loading dialog is shown; the
                    // upload task's onPostExecute dismisses progressDialog again.
                    confirmDialog.dismiss();
                    progressDialog.show();
                    // The "" argument is not read by doInBackground; the task works only from the
                    // activity's fields.
                    new UploadProfileImageTask().execute("");
                }
            });
            confirmDialog.show();
        }
    }

    /**
     * APP.session must already be set here, since the form is filled from it without a null check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account_info);
        activity = this;
        backLayout = (LinearLayout) findViewById(R.id.layBack);
        passChangeLayout = (LinearLayout) findViewById(R.id.layPassChange);
        passChangeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, ChangePassword.class));
            }
        });
        avatarView = (SimpleDraweeView)findViewById(R.id.img);
        cameraButton = (ImageView) findViewById(R.id.img_camera);
        nameInput = (EditText) findViewById(R.id.editName);
        emailInput = (EditText) findViewById(R.id.editMail);
        phoneInput = (EditText) findViewById(R.id.editPhone);
        birthdayView = (MyTextView) findViewById(R.id.tvBirthday);
        birthdayLayout= (LinearLayout) findViewById(R.id.layBirh);
        genderView = (MyTextView) findViewById(R.id.tvGender);
        surnameInput = (EditText) findViewById(R.id.editSurname);
        genderLayout = (LinearLayout) findViewById(R.id.layGender);
        saveLayout = (LinearLayout) findViewById(R.id.laySave);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        progressDialog = new LoadingDialog(activity,true);
        emailInput.setText(APP.session.getEmail());
        nameInput.setText(APP.session.getFirstName());
        surnameInput.setText(APP.session.getLastName());
        // The phone text comes from decoding APP.session.district, and the birthday text from
        // decoding APP.session.street.
        phoneInput.setText(APP.decrypt(APP.session.district));
        birthdayView.setText(APP.decrypt(APP.session.street));
        // Gender codes map to display text: "0" shows "-", "1" and "2" show the localized names;
        // any other code leaves the layout's own text in genderView.
        if(APP.session.getGender().contentEquals("0")){
            genderView.setText("-");
        }else if(APP.session.getGender().contentEquals("1")){
            genderView.setText(this.getString(R.string.gender1));
        }else if(APP.session.getGender().contentEquals("2")){
            genderView.setText(this.getString(R.string.gender2));
        }
        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The inputs are copied into the activity fields before the task starts, because
                // SaveAccountTask reads name, surname, email, phone, birthday and genderCode from
                // these fields, not from the views.
                name = nameInput.getText().toString().trim();
                surname = surnameInput.getText().toString().trim();
                email = emailInput.getText().toString().trim();
                phone = phoneInput.getText().toString().trim();
                birthday = birthdayView.getText().toString();
                // Gender is recovered by comparing the shown text with the localized strings. For
                // example, a user loaded with code "0" shows "-", which matches neither, so
                // genderName becomes "0" and the gender check below fails.
                if(genderView.getText().toString().contentEquals(getString(R.string.gender1))){
                    genderName = getString(R.string.gender1);
                    genderCode = "1";
                }else if(genderView.getText().toString().contentEquals(getString(R.string.gender2))){
                    genderName = getString(R.string.gender2);
                    genderCode = "2";
                }else {
                    genderName = "0";
                    genderCode = "0";
                }
                // Checks run in the order name, surname, email, phone, birthday, gender; the first
                // failure shows its message as a type 2 dialog and nothing is sent. A birthday of
                // "0000-00-00" counts as empty.
                if (name.length() > 0) {
                    if (surname.length() > 0) {
                        if (APP.isValidEmail(email)) {
                            if (phone.length() > 0) {
                                if (birthday.length() > 0 && !birthday.contentEquals("0000-00-00")) {
                                    if (genderName.length() > 0 && !genderName.contentEquals("0")) {
                                        progressDialog.show();
                                        new SaveAccountTask().execute("");
                                    } else
                                        APP.showMessageDialog(activity, 2, getResources().getString(R.string.s_please_enter_x,getString(R.string.profile6)));
                                } else
                                    APP.showMessageDialog(activity, 2, getResources().getString(R.string.s_please_enter_x,getString(R.string.profile5)));
                            } else
                                APP.showMessageDialog(activity, 2, getResources().getString(R.string.s_please_enter_a_valid_phone));
                        } else
                            APP.showMessageDialog(activity, 2, getResources().getString(R.string.s_please_enter_a_valid_email_addres1s));
                    } else
                        APP.showMessageDialog(activity, 2, getResources().getString(R.string.s_please_enter_x,getString(R.string.profile2)));
                } else
                    APP.showMessageDialog(activity, 2, getResources().getString(R.string.s_please_enter_x,getString(R.string.profile1)));
            }
        });
        // Opens a full-screen chooser with camera, gallery and cancel entries; each listener class
        // receives this activity and the dialog, so it can close the dialog.
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog camera = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar);
                camera.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // requestWindowFeature has to come before setContentView, or Android throws when
                // the feature is requested.
                camera.requestWindowFeature(Window.FEATURE_NO_TITLE);
                camera.setContentView(R.layout.dialog_camera_or_galery);
                camera.setCancelable(true);
                camera.setCanceledOnTouchOutside(true);
                TextView cameraButton = (MyTextView) camera.findViewById(R.id.tvCamera);
                TextView galleryButton = (MyTextView) camera.findViewById(R.id.tvGallery);
                TextView cancelButton = (MyTextView) camera.findViewById(R.id.tvCancel);
                cameraButton.setOnClickListener(new CameraClickListener(MyAccountInfo.this, camera));
                galleryButton.setOnClickListener(new GalleryClickListener(MyAccountInfo.this, camera));
                cancelButton.setOnClickListener(new CancelClickListener(MyAccountInfo.this, camera));
                camera.show();
            }
        });
        // The stored avatar is loaded through Fresco's SimpleDraweeView, while onActivityResult
        // and its cancel path load into the same view with Glide.
        avatarView.setImageURI(APP.session.getAvatar());
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preview title is the first and last name joined by a space, with the image
                // taken from the stored avatar.
                final ImagePreviewDialog imagePreviewDialog = new ImagePreviewDialog(activity, APP.session.getFirstName() + " " + APP.session.getLastName(), APP.session.getAvatar(), null, true);
                imagePreviewDialog.show();
            }
        });
        birthdayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GregorianCalendar calendar = new GregorianCalendar();
                calendar.add(Calendar.YEAR, -2);
                calendar.getTime();
                // The same yyyy-MM-dd formatter is used for the picker's day labels and is handed
                // to DateSelectListener.
                final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Integer calendarBackground = Color.WHITE;
                Integer primaryColor = getResources().getColor(R.color.colorYellow);
                Date date = new Date();
                String dialogTitle = getString(R.string.s_date_selection);
                DateSelectListener dateSelectListener = new DateSelectListener(MyAccountInfo.this, dateFormatter);
                // Date picker dialog showing day, month and year only
                new SingleDateAndTimePickerDialog.Builder(MyAccountInfo.this)
                        .curved()
                        .defaultDate(date)
                        .displayDays(false)
                        .displayHours(false)
                        .displayMinutes(false)
                        .displayDaysOfMonth(true)
                        .displayMonth(true)
                        .displayYears(true)
                        .dayFormatter(dateFormatter)
                        .mainColor(primaryColor)
                        .backgroundColor(calendarBackground)
                        .title(dialogTitle)
                        .listener(dateSelectListener)
                        .display();
            }
        });
        // Opens a full-screen gender chooser; tapping the outer layout R.id.main goes to
        // DialogDismissListener, while each gender entry has its own listener with its text view
        // and the dialog.
        genderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog gender = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar);
                gender.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                gender.requestWindowFeature(Window.FEATURE_NO_TITLE);
                gender.setContentView(R.layout.dialog_gender);
                gender.setCancelable(true);
                gender.setCanceledOnTouchOutside(true);
                LinearLayout layGender = (LinearLayout) gender.findViewById(R.id.main);
                MyTextView erkekTextView = (MyTextView) gender.findViewById(R.id.tvGender1);
                MyTextView kadinTextView = (MyTextView) gender.findViewById(R.id.tvGender2);
                erkekTextView.setOnClickListener(new Gender1ClickListener(MyAccountInfo.this, erkekTextView, gender));
                kadinTextView.setOnClickListener(new Gender2ClickListener(MyAccountInfo.this, kadinTextView, gender));
                layGender.setOnClickListener(new DialogDismissListener(MyAccountInfo.this, gender));
                gender.show();
            }
        });
        // All three callbacks are empty, so the screen behaves the same whatever the user answers
        // to the storage permission request.
        requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", new PermissionListener() {
            @Override
            public void onGranted() {
            }
            @Override
            public void onDenied() {
            }
            @Override
            public void onNeverAskAgain() {

            }
        });
    }

    /**
     * This task uploads the picked image as a multipart request. An "OK" reply stores the returned
     * image reference on the user; other replies leave APP.session unchanged.
     */
    public class UploadProfileImageTask extends AsyncTask {
        /**
         * result starts as "catch" and stays so if the send, the decoding or the JSON parsing
         * throws; onPostExecute then shows the generic connection error.
         */
        @Override
        protected Object doInBackground(Object[] strings) {
            Object result = "catch";
            MultipartRequest multipartRequest = new MultipartRequest(activity);
            multipartRequest.addParam(APP.tokenParamName, APP.apiKey);
            // The token falls back to "" when no session exists, while param1 reads
            // APP.session.getId() directly on the next line.
            multipartRequest.addParam("access_token", (APP.session != null) ? APP.session.getToken() : "");
            multipartRequest.addParam("param1", APP.encrypt(APP.session.getId()));
            multipartRequest.addParam("param2", APP.encrypt(APP.prefs.getString("regId", "")));
            multipartRequest.addParam("param3", APP.encrypt("A"));
            // Uses the path and data string stored by onActivityResult for the upload's "file"
            // field.
            multipartRequest.addFile("file", imageFilePath, imageDataString);
            try {
                // The response is decoded before parsing. A null or empty result gives "false"
                // without touching APP.session.
                String ret = APP.decrypt(multipartRequest.send("https://backend.example/api/mobil/" + "account_panel/" + "set_profile_image.php"));
                if (ret != null && !ret.contentEquals("")) {
                    JSONObject jsonObject = new JSONObject(ret);
                    // getString throws if part1, part2 or part3 is missing, which leaves result as
                    // "catch".
                    uploadStatus = jsonObject.getString("part1");
                    uploadMessage = jsonObject.getString("part2");
                    uploadImageData = jsonObject.getString("part3");
                    // Any status other than "OK" gives "error", and onPostExecute shows the
                    // server's part2 text from uploadMessage.
                    if (uploadStatus.contentEquals("OK")) {
                        EncryptedUser encryptedUser = APP.session;
                        // Only the avatar field changes. It is stored encoded, and onPostExecute
                        // reloads avatarView from APP.session.getAvatar().
                        encryptedUser.city = APP.encrypt(uploadImageData);
                        APP.session = encryptedUser;
                        // APP.session is assigned before APP.updateUserSession(false), and that
                        // order is kept.
                        APP.updateUserSession(false);
                        result = "true";
                    } else
                        result = "error";
                } else
                    result = "false";
            } catch (Exception e) {
            }
            return result;
        }
        @Override
        protected void onPostExecute(Object juruOrDancer) {
            String result = (String) juruOrDancer;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result.contentEquals("true")) {
                avatarView.setImageURI(APP.session.getAvatar());
            } else if (result.contentEquals("error")) {
                APP.showMessageDialog(activity, 2, uploadMessage);
            } else {
                APP.showMessageDialog(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    /**
     * This task sends the validated form fields as param2 to param7. On "OK" it replaces APP.session
     * with a new user holding those values.
     */
    public class SaveAccountTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] strings) {
            Object result = "catch";
            ArrayList<Pair<String,String>> values = new ArrayList<>();
            values.add(new Pair(APP.tokenParamName, APP.apiKey));
            values.add(new Pair("access_token", (APP.session != null) ? APP.session.getToken() : ""));
            values.add(new Pair("param1", APP.encrypt(APP.session.getId())));
            values.add(new Pair("param2", APP.encrypt(name)));
            values.add(new Pair("param3", APP.encrypt(surname)));
            values.add(new Pair("param4", APP.encrypt(email)));
            values.add(new Pair("param5", APP.encrypt(phone)));
            values.add(new Pair("param6", APP.encrypt(birthday)));
            values.add(new Pair("param7", APP.encrypt(genderCode)));
            values.add(new Pair("param8", APP.encrypt(APP.prefs.getString("regId", ""))));
            values.add(new Pair("param9", APP.encrypt("A")));
            try {
                // The reply is decoded before parsing; a null or empty result gives "false" and
                // leaves APP.session as it was.
                String ret = APP.decrypt(APP.post(activity, values, "https://backend.example/api/mobil/" + "account_panel/" + "set_account_settings.php"));
                if (ret != null && !ret.contentEquals("")) {
                    JSONObject jsonObject = new JSONObject(ret);
                    // A default token with status_code 0 and an empty access_token is used when
                    // the reply has no "token" object, so the new user then gets "" as its token.
                    JSONObject token = new JSONObject();
                    token.put("status_code", 0);
                    token.put("access_token", "");
                    if (jsonObject.has("token")) {
                        token = jsonObject.getJSONObject("token");
                    }
                    // Status "OK" gives "true", "FAIL" gives "error", and any other value gives
                    // "false".
                    status = jsonObject.getString("part1");
                    message = jsonObject.getString("part2");
                    if (status.contentEquals("OK")) {
                        // A fresh user is built from the validated inputs. The id (getId()) and
                        // the current avatar (getAvatar()) are carried over from the existing user.
                        EncryptedUser encryptedUser = new EncryptedUser(APP.session.getId(), name, surname, email, APP.session.getAvatar(), phone, birthday, genderCode);
                        // If the reply's "token" object has no access_token, get throws and the
                        // result stays "catch", so APP.session is not replaced.
                        encryptedUser.setToken(token.get("access_token").toString());
                        APP.session = encryptedUser;
                        APP.updateUserSession(false);
                        result = "true";
                    } else if (status.contentEquals("FAIL")) {
                        result = "error";
                    } else
                        result = "false";
                } else
                    result = "false";
            } catch (Exception e) {
            }
            return result;
        }
        @Override
        protected void onPostExecute(Object juruOrDancer) {
            String result = (String) juruOrDancer;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result.contentEquals("true")) {
                APP.showMessageDialog(activity, 0, message);
            } else if (!result.contentEquals("error")) {
                APP.showMessageDialog(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            } else {
                APP.showMessageDialog(activity, 2, message);
            }
        }
    }
}
