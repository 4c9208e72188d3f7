/*
 * Camera option of the profile photo chooser. It starts the image picker in camera mode on the
 * account screen's activity, then closes the chooser.
 */
package app.common.base.activity.listeners;

import android.app.Dialog;
import android.view.View;

import com.github.dhaval2404.imagepicker.ImagePicker;

import tr.brirovex.huqqamanagement.activity.leftMenu.MyAccountInfo;

/**
 * Opens the image picker on the camera, then dismisses the chooser dialog. The picked file comes
 * back to MyAccountInfo.onActivityResult.
 */
public class CameraClickListener implements View.OnClickListener {
    public final MyAccountInfo activity;
    public final Dialog dialog;

    public CameraClickListener(MyAccountInfo activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The taken photo is cropped, compressed to at most 1024 KB and scaled down to fit within
        // 1080 by 1080 pixels.
        ImagePicker.with(activity.activity).cameraOnly().crop().compress(1024).maxResultSize(1080, 1080).start();
        // The picker's result goes to the activity, not to this dialog, so closing the dialog
        // loses nothing.
        dialog.dismiss();
    }
}
