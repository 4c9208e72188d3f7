/*
 * The whole preview is built in the constructor, so the caller only creates and shows it. Loading
 * the image is left to the Fresco drawee view, which fetches the URL itself.
 */
package app.common.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import tr.brirovex.huqqamanagement.R;
import tr.brirovex.huqqamanagement.extras.MyTextView;

// Shows one image full screen under its title, with a close button; a placeholder is shown while it loads.
public class ImagePreviewDialog extends Dialog {

    public ImagePreviewDialog(Activity activity, String title, String url, Drawable placeholder, boolean cancelable) {
        // The full-screen black theme gives the dialog the whole screen with no title bar.
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setContentView(R.layout.dialog_image_preview);
        // When cancelable is false, the back key does not close the dialog; only the close area
        // does.
        setCancelable(cancelable);
        ((MyTextView) findViewById(R.id.tvTitle)).setText(title);
        SimpleDraweeView img = findViewById(R.id.img);
        // FIT_CENTER keeps the image's aspect ratio and fits the whole image inside the view.
        img.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        // A null placeholder leaves whatever placeholder the layout already sets.
        if (placeholder != null) {
            img.getHierarchy().setPlaceholderImage(placeholder);
        }
        // The string is parsed into a URI, and Fresco loads it in the background.
        img.setImageURI(url);
        ((LinearLayout) findViewById(R.id.layClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing through this area works whether or not the dialog is cancelable.
                dismiss();
            }
        });
    }
}
