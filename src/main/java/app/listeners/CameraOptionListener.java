package app.listeners;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.github.dhaval2404.imagepicker.ImagePicker;

import tr.brirovex.huqqamanagement.activity.SelectMessionImageAndVideo;

/**
 * Starts the image picker with the CAMERA source, then dismisses the chooser dialog.
 */
public class CameraOptionListener implements View.OnClickListener {
    public final SelectMessionImageAndVideo video;
    public final Dialog dialog;

    public CameraOptionListener(SelectMessionImageAndVideo video, Dialog dialog) {
        this.video = video;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Activity activity = video.activity;
        // Every other setting matches GalleryOptionListener; only this source value differs.
        ImagePicker.with(activity).cameraOnly().crop().compress(1024).maxResultSize(1080, 1080).start();
        // Runs after start() returns, so the dialog stays open while start() runs.
        dialog.dismiss();
    }
}
