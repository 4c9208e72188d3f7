/*
 * Runs a mission step where the user attaches one photo or one video and uploads it. Two type
 * toggles set mediaType and switch between the photo and video layouts. The video gallery pick
 * returns under request code 321 and the image picker returns under its own code; onActivityResult
 * previews the file and stores its path. The finish button accepts only after a successful pick,
 * asks for confirmation, and then runs UploadTask. The task sends the file with the mission
 * fields, shows the server's reply text and closes the screen three seconds later.
 */
package tr.brirovex.huqqamanagement.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.fragment.app.FragmentManager;

import app.common.base.network.MultipartRequest;
import app.dialog.ConfirmDialog;
import app.dialogs.LoadingDialog;
import app.model.EncryptedUser;

import com.baoyz.actionsheet.ActionSheet;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.dhaval2404.imagepicker.ImagePicker;

import java.io.File;

import org.json.JSONObject;

import permissions.PermissionActivity;

import tr.brirovex.huqqamanagement.APP;
import tr.brirovex.huqqamanagement.R;
import tr.brirovex.huqqamanagement.extras.MyTextView;

/**
 * The handlers, onActivityResult and the inner UploadTask all share the public fields below, so
 * the order of user actions decides what gets uploaded.
 */
public class StartMessionImage extends PermissionActivity {

    /**
     * The first three come from the intent extras "id", "name" and "type". serverPart is filled
     * from the reply's "part2" and is shown after a successful upload.
     */
    public String missionId,missionName,missionType,serverPart;

    /**
     * The load and loadData layouts offer a picker, and the save layouts show the picked preview;
     * each handler hides one set and shows the other.
     */
    public LinearLayout backLayout,loadImageLayout,finishLayout,garbageLayout,typeOneLayout,typeTwoLayout,
      loadVideoLayout,saveVideoLayout,saveImageLayout,loadDataImageLayout,loadDataVideoLayout;

    public ImageView typeOneImage,typeTwoImage;

    /**
     * 1 selects photo mode and 2 selects video mode. The toggles set it, and the upload sends it
     * encrypted as param6, so photo mode sends "1".
     */
    public int mediaType = 1;

    /**
     * 0 means nothing has been chosen, and the finish button refuses to go on while it is 0. A
     * successful photo or video pick sets it to 1; the garbage and discard handlers reset it to 0.
     */
    public int mediaSelected = DEFAULT_VALUE;

    public MyTextView titleView;

    /**
     * Holds this activity so the anonymous listeners and the task can pass it to dialogs and
     * pickers.
     */
    public Activity activity;

    public SimpleDraweeView missionImage;

    public VideoView videoView;

    /**
     * Both stay empty until a pick succeeds, and the upload reads them as they are.
     */
    public String fileName = "";
    public String filePath = "";

    /**
     * Built once in onCreate and reused. The confirm button shows it and onPostExecute dismisses
     * it.
     */
    public LoadingDialog progressDialog;

    public static final int DEFAULT_VALUE = 0;

    public StartMessionImage() {
    }

    /**
     * Request code 321, from the video picker, and the image picker's code are handled. Other codes
     * and any result other than RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        // The layouts switch to the preview before the path is known; the null-path branch below
        // switches them back.
        switch (requestCode) {
            case 321:
                mediaSelected = 1;
                loadVideoLayout.setVisibility(View.GONE);
                loadDataVideoLayout.setVisibility(View.GONE);
                saveVideoLayout.setVisibility(View.VISIBLE);
                loadImageLayout.setVisibility(View.GONE);
                loadDataImageLayout.setVisibility(View.GONE);
                saveImageLayout.setVisibility(View.GONE);
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.MediaColumns.DATA};
                // The DATA column holds a file path on disk, which the multipart upload needs. A
                // content URI would not serve it.
                Cursor cursor = managedQuery(selectedImage, filePathColumn, null, null, null);
                String picturePath;
                if (cursor != null) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                    // A single pick yields one row, so only the first row is read.
                    cursor.moveToFirst();
                    picturePath = cursor.getString(column_index);
                } else {
                    picturePath = null;
                }
                // Without a cursor or a DATA path (e.g. under scoped storage) there is no file to
                // send, so the pick is not taken and the video pick state comes back.
                if (picturePath == null) {
                    mediaSelected = 0;
                    loadVideoLayout.setVisibility(View.VISIBLE);
                    loadDataVideoLayout.setVisibility(View.VISIBLE);
                    saveVideoLayout.setVisibility(View.GONE);
                    APP.showMessageDialog(activity, 2, getString(R.string.load_video_error));
                    break;
                }
                filePath = picturePath;
                // For example, the path /storage/emulated/0/DCIM/clip.mp4 gives the fileName
                // clip.mp4, which is sent with the file part.
                File file = new File(filePath);
                fileName = file.getName();
                Uri fileUri = Uri.fromFile(new File(filePath));
                // The preview plays as soon as the pick returns, straight from the file on disk.
                videoView.setVideoURI(fileUri);
                videoView.start();
                break;
            case ImagePicker.REQUEST_CODE:
                mediaSelected = 1;
                loadImageLayout.setVisibility(View.GONE);
                loadDataImageLayout.setVisibility(View.GONE);
                saveImageLayout.setVisibility(View.VISIBLE);
                // The picker hands back the path of its cropped and compressed output. That one
                // path feeds fileName, the preview and the later upload.
                filePath = data.getStringExtra(ImagePicker.EXTRA_FILE_PATH);
                fileName = new File(filePath).getName();
                missionImage.setImageURI(Uri.fromFile(new File(filePath)));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_mession_image);
        activity = this;
        // These values are not checked here; they pass unchanged into the encrypted upload
        // parameters.
        missionId = getIntent().getStringExtra("id");
        missionName = getIntent().getStringExtra("name");
        missionType = getIntent().getStringExtra("type");
        progressDialog = new LoadingDialog(activity,true);
        backLayout = (LinearLayout) findViewById(R.id.layBack);
        missionImage = (SimpleDraweeView) findViewById(R.id.missionImage);
        saveImageLayout = (LinearLayout) findViewById(R.id.saveImage);
        saveVideoLayout = (LinearLayout) findViewById(R.id.saveVideo);
        loadDataImageLayout = (LinearLayout) findViewById(R.id.loadDataImage);
        loadDataVideoLayout = (LinearLayout) findViewById(R.id.loadDataVideo);
        loadImageLayout = (LinearLayout) findViewById(R.id.loadImage);
        loadVideoLayout = (LinearLayout) findViewById(R.id.loadVideo);
        typeOneLayout = (LinearLayout) findViewById(R.id.layType1);
        typeTwoLayout = (LinearLayout) findViewById(R.id.layType2);
        typeOneImage = (ImageView) findViewById(R.id.imgType1);
        typeTwoImage = (ImageView) findViewById(R.id.imgType2);
        finishLayout = (LinearLayout) findViewById(R.id.layFinish);
        LinearLayout garbageVideoLayout = findViewById(R.id.layGarbageVideo);
        videoView = findViewById(R.id.iv_video);

        titleView = (MyTextView) findViewById(R.id.tvTitle);
        titleView.setText(missionName);

        // mediaType starts at 1, so the screen opens in photo mode: the highlighted photo icon and
        // the image load layout.
        if (mediaType == 1)
        {
            typeOneImage.setImageResource(R.drawable.mission_photo2);
            typeTwoImage.setImageResource(R.drawable.mission_video1);
            saveImageLayout.setVisibility(View.GONE);
            loadImageLayout.setVisibility(View.VISIBLE);
            saveVideoLayout.setVisibility(View.GONE);
            loadVideoLayout.setVisibility(View.GONE);
        }
        else
        {
            typeOneImage.setImageResource(R.drawable.mission_photo1);
            typeTwoImage.setImageResource(R.drawable.mission_video2);
            saveVideoLayout.setVisibility(View.GONE);
            loadVideoLayout.setVisibility(View.VISIBLE);
            saveImageLayout.setVisibility(View.GONE);
            loadImageLayout.setVisibility(View.GONE);
        }

        garbageLayout = (LinearLayout) findViewById(R.id.layGarbage);

        // Switching to photo changes only mediaType, the icons and the layouts. mediaSelected,
        // filePath and fileName keep whatever the last pick set.
        typeOneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaType = 1;
                typeOneImage.setImageResource(R.drawable.mission_photo2);
                typeTwoImage.setImageResource(R.drawable.mission_video1);
                saveImageLayout.setVisibility(View.GONE);
                loadImageLayout.setVisibility(View.VISIBLE);
                saveVideoLayout.setVisibility(View.GONE);
                loadVideoLayout.setVisibility(View.GONE);
            }
        });

        // Same as the photo toggle but for video mode; an earlier pick is likewise kept.
        typeTwoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaType = 2;
                typeOneImage.setImageResource(R.drawable.mission_photo1);
                typeTwoImage.setImageResource(R.drawable.mission_video2);
                saveVideoLayout.setVisibility(View.GONE);
                loadVideoLayout.setVisibility(View.VISIBLE);
                saveImageLayout.setVisibility(View.GONE);
                loadImageLayout.setVisibility(View.GONE);
            }
        });

        // Opens the system video gallery. The result comes back to onActivityResult under request
        // code 321.
        loadDataVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent chooseVideoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(chooseVideoIntent, 321);
            }
        });

        // Shows an action sheet with camera and gallery entries. The cancel button does not reach
        // onOtherButtonClick, so it starts no picker.
        loadDataImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                String cancelTitle = getString(R.string.s_cancel);
                String[] otherTitles = {getString(R.string.s_camera), getString(R.string.s_photo_gallery)};
                ActionSheet.ActionSheetListener sheetListener = new ActionSheet.ActionSheetListener() {
                    // start() reports back through onActivityResult under
                    // ImagePicker.REQUEST_CODE. compress(1024) keeps the file near 1024 KB, and
                    // maxResultSize keeps each side within 1080 px.
                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // Same picker and settings as the photo mission screen: 0 camera, 1 gallery.
                        (index == 0 ? ImagePicker.with(activity).cameraOnly() : ImagePicker.with(activity).galleryOnly())
                                .crop().compress(1024).maxResultSize(1080, 1080).start();
                    }

                    // Dismissing the sheet leaves the current pick and layouts as they are.
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }
                };
                ActionSheet.createBuilder(activity, fragmentManager).setCancelButtonTitle(cancelTitle)
                        .setOtherButtonTitles(otherTitles).setCancelableOnTouchOutside(true).setListener(sheetListener).show();
            }
        });

        // Leaves the screen without uploading anything.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        finishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While no pick has succeeded, or after a discard, only an error message appears;
                // otherwise the confirmation dialog opens.
                if (mediaSelected == 0)
                {
                    APP.showMessageDialog(activity, 2,getString(R.string.load_image_error));
                }
                else
                {
                    final ConfirmDialog confirmDialog = new ConfirmDialog(activity,R.drawable.add_image
                            ,getString(R.string.s_mission_photo),
                            getString(R.string.s_mission_photo_desc),getString(R.string.s_add),getString(R.string.s_cancel),true);

                    // Although named confirmListener, this handler is bound to the dialog's cancel
                    // button. It discards the pick by resetting mediaSelected and showing the
                    // image load layouts again, so finish is refused until a new pick succeeds.
                    View.OnClickListener confirmListener = new View.OnClickListener(){
                        @Override
                        public void onClick(final View view) {
                            confirmDialog.dismiss();
                            mediaSelected = 0;
                            loadDataImageLayout.setVisibility(View.VISIBLE);
                            loadImageLayout.setVisibility(View.VISIBLE);
                            saveImageLayout.setVisibility(View.GONE);
                        }
                    };
                    confirmDialog.cancelButton.setOnClickListener(confirmListener);

                    // The confirm button dismisses the dialog, shows the progress dialog and starts
                    // the upload. onPostExecute dismisses the progress dialog again.
                    View.OnClickListener closeListener = new View.OnClickListener(){
                        @Override
                        public void onClick(final View view) {
                            confirmDialog.dismiss();
                            progressDialog.show();
                            // The "" argument is never read by doInBackground.
                            new UploadTask().execute("");
                        }
                    };
                    confirmDialog.confirmButton.setOnClickListener(closeListener);
                    confirmDialog.show();
                }
            }
        });

        // Clears the photo preview and resets mediaSelected. filePath and fileName keep their old
        // values, but the finish guard blocks any upload until a new pick overwrites them.
        garbageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mediaSelected = 0;
                missionImage.setImageURI("");
                saveImageLayout.setVisibility(View.GONE);
                loadImageLayout.setVisibility(View.VISIBLE);
                loadDataImageLayout.setVisibility(View.VISIBLE);
            }
        });

        // Applied last, so the screen always opens with the photo load layout visible and its
        // preview hidden.
        saveImageLayout.setVisibility(View.GONE);
        loadImageLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Performs the network request off the UI thread. It always returns the string "true" or
     * "false", which onPostExecute reads back on the UI thread.
     */
    public class UploadTask extends AsyncTask<String, Integer, Object> {
        public final StartMessionImage outer = StartMessionImage.this;

        private UploadTask() {
        }

        @Override
        public Object doInBackground(String... params) {
            // Each field except the token pair and the file is passed through APP.encrypt before
            // it is added.
            MultipartRequest multipartRequest = new MultipartRequest(activity);
            multipartRequest.addParam(APP.tokenParamName, APP.apiKey);
            EncryptedUser session = APP.session;
            // Without a session, the token is sent as "" and the user id as an encrypted "0".
            multipartRequest.addParam("access_token", session != null ? session.getToken() : "");
            multipartRequest.addParam("param1", APP.encrypt(session != null ? session.getId() : "0"));
            multipartRequest.addParam("param2", APP.encrypt(missionId));
            multipartRequest.addParam("param3", APP.encrypt(missionType));
            multipartRequest.addParam("param4", APP.encrypt(APP.languageCode));
            // param5 is always the constant "A"; param6 carries the photo or video mode.
            multipartRequest.addParam("param5", APP.encrypt("A"));
            multipartRequest.addParam("param6", APP.encrypt(String.valueOf(mediaType)));
            // Uses the path and name from the last successful pick, read at the moment the task
            // runs.
            multipartRequest.addFile("file", filePath,fileName);
            String response = APP.decrypt(multipartRequest.send("https://app.example/api/mobil/"
                    + "send_mission_media_request_v2.php"));
            // A null reply or the literal "fail" counts as a failure without any JSON parsing.
            if (response != null && !response.contentEquals("fail"))
            {
                try
                {
                    // getString throws when "part1" or "part2" is missing, and the catch below
                    // then turns that into "false". Only part2 is kept, in serverPart.
                    JSONObject object = new JSONObject(response);
                    String part1 = object.getString("part1");
                    serverPart = object.getString("part2");
                    return "true";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        public void onPostExecute(final Object result) {
            // The cast holds because doInBackground returns only String values.
            String resultStr = (String) result;
            // The progress dialog is dismissed before either outcome is shown.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (resultStr.contentEquals("true"))
            {
                // Shows the server's part2 text, then posts finish() to run after 3000 ms. new
                // Handler() binds to the UI thread's looper because onPostExecute runs there.
                APP.showMessageDialog(activity, 3,serverPart);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        finish();
                    }
                }, 3000);
            }
            else
            {
                // On failure the screen stays open with the pick intact, so pressing finish again
                // retries the upload.
                APP.showMessageDialog(activity, 1,getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
}
