/*
 * Lets the user attach one media file to a mission and upload it. onCreate reads the mission id,
 * name and type from the launching intent, wires the buttons and shows the picker layout for the
 * current mediaType. A RESULT_OK in onActivityResult stores the file path and data string,
 * previews the image and sets hasMedia. The finish button checks hasMedia, asks for confirmation
 * and starts UploadMissionMediaTask. That task posts the file in the background and, on success,
 * shows a dialog built from part2 and part3 of the reply, then schedules
 * OpenEvaluationFormRunnable.
 */
package tr.brirovex.huqqamanagement.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

import app.common.base.network.MultipartRequest;
import app.dialog.ConfirmDialog;
import app.dialogs.LoadingDialog;
import app.listeners.CameraOptionListener;
import app.listeners.CancelDialogListener;
import app.listeners.DismissDialogListener;
import app.listeners.GalleryOptionListener;
import app.listeners.OpenEvaluationFormRunnable;

import org.json.JSONObject;

import permissions.PermissionActivity;

import tr.brirovex.huqqamanagement.APP;
import tr.brirovex.huqqamanagement.R;
import tr.brirovex.huqqamanagement.extras.MyTextView;

/**
 * All state lives in public fields shared by the click listeners, onActivityResult and the upload
 * task; hasMedia and mediaType together decide which layouts are visible and whether finishing is
 * allowed.
 */
public class SelectMessionImageAndVideo extends PermissionActivity
{
    public static final int DEFAULT_INDEX = 0;

    public Activity activity;

    public LinearLayout backLayout;
    public LinearLayout garbageLayout;
    public LinearLayout garbageVideoLayout;
    public LinearLayout loadImageLayout;
    public LinearLayout loadVideoLayout;
    public LinearLayout saveImageLayout;
    public LinearLayout saveVideoLayout;
    public LinearLayout loadDataImageLayout;
    public LinearLayout loadDataVideoLayout;
    public LinearLayout finishLayout;

    public SimpleDraweeView missionImage;

    public VideoView videoView;
    public Uri mediaUri;

    public MyTextView titleView;

    /**
     * Filled from part2 and part3 of a successful upload reply inside doInBackground, then read
     * back in onPostExecute to fill the result dialog.
     */
    public String uploadPart2, uploadPart3;

    /**
     * The id and type are sent encrypted as param2 and param3 of the upload; the name is only used
     * as the screen title.
     */
    public String missionId, missionName, missionType;

    /**
     * Set to 1 once onActivityResult has stored a file, and back to 0 after a discard or a
     * cancelled confirmation; the finish button refuses to upload while it is 0.
     */
    public int hasMedia = 0;
    /**
     * Value 1 picks the image layouts and the image error text; value 2 picks the video layouts,
     * the video error text and pausing the video before upload.
     */
    public int mediaType = 1;
    /**
     * Both values come from the result intent and are handed together to MultipartRequest.addFile;
     * only the path is used to build the preview Uri.
     */
    public String mediaUriString = "";
    public String mediaFilePath = "";

    public LoadingDialog progressDialog;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any request code with RESULT_OK is treated as a picked file, so the image result state
        // is shown: saveImageLayout becomes visible and the picker and all video layouts are
        // hidden.
        if (resultCode == RESULT_OK) {
            loadImageLayout.setVisibility(View.GONE);
            loadDataImageLayout.setVisibility(View.GONE);
            saveImageLayout.setVisibility(View.VISIBLE);

            loadVideoLayout.setVisibility(View.GONE);
            loadDataVideoLayout.setVisibility(View.GONE);
            saveVideoLayout.setVisibility(View.GONE);

            mediaUriString = intent.getDataString();
            mediaFilePath = intent.getStringExtra("extra.file_path");

            // The preview Uri is built from the file path extra; the data string is only passed on
            // to the upload.
            mediaUri = Uri.fromFile(new File(mediaFilePath));

            Glide.with(activity).load(mediaUri).centerCrop()
                    .placeholder(R.drawable.app_logo)
                    .into(missionImage);

            // This is the only place hasMedia becomes 1, which unlocks the finish button.
            hasMedia = 1;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_mession_image_and_video);

        this.activity = this;

        missionId = getIntent().getStringExtra("id");
        missionName = getIntent().getStringExtra("name");
        missionType = getIntent().getStringExtra("type");

        // Shown when the upload is confirmed and dismissed in onPostExecute of the task.
        this.progressDialog = new LoadingDialog(this.activity, true);

        this.backLayout = findViewById(R.id.layBack);
        this.garbageVideoLayout = findViewById(R.id.layGarbageVideo);
        this.garbageLayout = findViewById(R.id.layGarbage);

        this.missionImage = findViewById(R.id.missionImage);
        this.saveImageLayout = findViewById(R.id.saveImage);
        this.saveVideoLayout = findViewById(R.id.saveVideo);

        loadDataImageLayout = findViewById(R.id.loadDataImage);
        loadDataVideoLayout = findViewById(R.id.loadDataVideo);

        videoView = findViewById(R.id.iv_video);
        // The controller supplies playback controls and is anchored to the video view so it
        // appears over it.
        MediaController mediaController = new MediaController(this.activity);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        this.loadImageLayout = findViewById(R.id.loadImage);
        this.loadVideoLayout = findViewById(R.id.loadVideo);

        this.finishLayout = findViewById(R.id.layFinish);

        titleView = findViewById(R.id.tvTitle);
        titleView.setText(missionName);


        this.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // mediaType starts at 1, so the first screen offers the image picker with both save
        // layouts hidden; any other value would offer the video picker instead.
        if (this.mediaType == 1)
        {

                    saveImageLayout.setVisibility(View.GONE);
                    loadImageLayout.setVisibility(View.VISIBLE);


                    saveVideoLayout.setVisibility(View.GONE);
                    loadVideoLayout.setVisibility(View.GONE);

        }
        else
        {

                    saveVideoLayout.setVisibility(View.GONE);
                    loadVideoLayout.setVisibility(View.VISIBLE);


                    saveImageLayout.setVisibility(View.GONE);
                    loadImageLayout.setVisibility(View.GONE);
        }



        this.finishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no file chosen, a mediaType-specific error message is shown and nothing is
                // uploaded.
                if (hasMedia == 0) {
                    if (mediaType == 1)
                        APP.showMessageDialog(activity, 2, getString(R.string.load_image_error));
                    else
                        APP.showMessageDialog(activity, 2, getString(R.string.load_video_error));
                } else {
                    final ConfirmDialog confirmDialog = new ConfirmDialog(activity, R.drawable.add_image, getString(R.string.s_mission_photo), getString(R.string.s_mission_photo_desc), getString(R.string.s_add), getString(R.string.s_cancel), true);
                    confirmDialog.cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                            // Cancelling discards the chosen file: hasMedia returns to 0 and the
                            // image picker views come back, so the user must pick again before
                            // finishing.
                            hasMedia = 0;

                            loadDataImageLayout.setVisibility(View.VISIBLE);
                            loadImageLayout.setVisibility(View.VISIBLE);
                            saveImageLayout.setVisibility(View.GONE);
                        }
                    });
                    confirmDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                            if (mediaType == 2)
                                videoView.pause();
                            // The progress dialog stays up until onPostExecute dismisses it, on
                            // both success and failure.
                            progressDialog.show();
                            // The argument is ignored, since doInBackground never reads its
                            // parameters.
                            new UploadMissionMediaTask().execute("");
                        }
                    });
                    confirmDialog.show();
                }
            }
        });

        this.garbageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasMedia = 0;
                // Discarding resets hasMedia and the preview and brings both image picker layouts
                // back, the same end state as cancelling the confirmation.
                missionImage.setImageURI("");
                saveImageLayout.setVisibility(View.GONE);
                loadImageLayout.setVisibility(View.VISIBLE);
                loadDataImageLayout.setVisibility(View.VISIBLE);
            }
        });

        this.garbageVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasMedia = 0;
                // The video URI is cleared before pausing, and then the video picker layouts are
                // shown again.
                videoView.setVideoURI(null);
                videoView.pause();
                saveVideoLayout.setVisibility(View.GONE);
                loadVideoLayout.setVisibility(View.VISIBLE);
                loadDataVideoLayout.setVisibility(View.VISIBLE);
            }
        });

        this.loadDataImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog;

                dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // requestWindowFeature must come before setContentView, because Android rejects
                // window feature requests once content has been added.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_camera_or_galery);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);

                TextView cameraText, galleryText, cancelText;

                cameraText = dialog.findViewById(R.id.tvCamera);
                galleryText = dialog.findViewById(R.id.tvGallery);
                cancelText = dialog.findViewById(R.id.tvCancel);

                // Each option listener receives this activity and the dialog so it can act on
                // both.
                cameraText.setOnClickListener(new CameraOptionListener(SelectMessionImageAndVideo.this, dialog));
                galleryText.setOnClickListener(new GalleryOptionListener(SelectMessionImageAndVideo.this, dialog));
                cancelText.setOnClickListener(new DismissDialogListener(SelectMessionImageAndVideo.this, dialog));

                dialog.show();
            }
        });
    }

    /**
     * This is a raw AsyncTask: doInBackground returns the string "true" or "false", which
     * onPostExecute casts back, while the reply data travels through uploadPart2 and uploadPart3.
     */
    public class UploadMissionMediaTask extends AsyncTask {
        /**
         * Exposes the enclosing activity to objects that are handed this task, such as
         * OpenEvaluationFormRunnable.
         */
        public final SelectMessionImageAndVideo outer = SelectMessionImageAndVideo.this;

        @Override
        public Object doInBackground(Object[] objects) {

            String returnValue = "false";
            MultipartRequest requestBuilder = new MultipartRequest(activity);
            // The API key goes under APP.tokenParamName and the session token goes unencrypted as
            // access_token. Without a session, the token is empty and param1 carries the encrypted
            // "0".
            requestBuilder.addParam(APP.tokenParamName, APP.apiKey);
            requestBuilder.addParam("access_token", APP.session != null? APP.session.getToken() : "");
            requestBuilder.addParam("param1", APP.encrypt(APP.session != null ? APP.session.getId() : "0"));
            requestBuilder.addParam("param2", APP.encrypt(missionId));
            requestBuilder.addParam("param3", APP.encrypt(missionType));
            requestBuilder.addParam("param4", APP.encrypt(APP.languageCode));
            requestBuilder.addParam("param5", APP.encrypt("A"));
            // The file part carries both the local path and the data string taken from the result
            // intent.
            requestBuilder.addFile("file", mediaFilePath, mediaUriString);
            String response = requestBuilder.send("https://backoffice.example/training/mobil/" + "send_mission_media_request.php");
            // The reply is decrypted before any check, so the "fail" test and the JSON parsing
            // both work on the decrypted text.
            response = APP.decrypt(response);
            if (response != null && !response.contentEquals("fail"))
            {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // a response without part1 counts as a failure
                    jsonObject.getString("part1");
                    // part2 and part3 are required as well: a missing one throws, the exception is
                    // printed, and returnValue stays "false".
                    uploadPart2 = jsonObject.getString("part2");
                    uploadPart3 = jsonObject.getString("part3");
                    returnValue = "true";
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return returnValue;
        }

        @Override
        public void onPostExecute(Object o) {
            // Runs on the UI thread and dismisses the progress dialog whatever the upload result
            // was.
            if(progressDialog != null){
                progressDialog.dismiss();
            }
            String returnValue = (String) o;
            if (returnValue.contentEquals("true")) {
                // part3 is loaded as an image URL and part2 is shown as the detail text.
                final String imageUrl = uploadPart3;
                final String detail = uploadPart2;
                final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_gift);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);

                LinearLayout cancelDialog = dialog.findViewById(R.id.main);

                ImageView imgGift = dialog.findViewById(R.id.imgGift);

                MyTextView tvDetail = dialog.findViewById(R.id.tvDetail);

                tvDetail.setText(detail);

                // Glide is bound to the application context rather than to the activity.
                Glide.with(getApplicationContext())
                        .load(imageUrl)
                        .into(imgGift);

                // Tapping the layout root closes the dialog through CancelDialogListener.
                cancelDialog.setOnClickListener(new CancelDialogListener(SelectMessionImageAndVideo.this, dialog));

                dialog.show();

                // Handler() binds to the calling thread's looper, here the UI thread, so the
                // runnable runs there 7000 ms, i.e. 7 seconds, after the dialog opens, whether or
                // not the user closed it.
                new Handler().postDelayed(new OpenEvaluationFormRunnable(this), 7000);
            } else {
                // Reached for a null or "fail" reply, unparseable JSON or a missing part.
                APP.showMessageDialog(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
}
