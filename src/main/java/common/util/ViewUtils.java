/*
 * Stateless static helpers that wrap small Android calls used for posting requests, inflating rows
 * and setting up dialogs. The StringBuilder helpers append to and return the caller's builder, so
 * a builder from newBuilder can be grown step by step.
 */
package common.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.List;

import tr.brirovex.huqqamanagement.APP;

public class ViewUtils {

    // Posts the params to base + path and returns the decrypted reply (null when it can't be read).
    public static String sendRequest(StringBuilder builder, String base, String path, Activity activity, List params) {
        // This appends to the caller's builder rather than a fresh one. A builder that already
        // holds text gets base and path after that text.
        builder.append(base).append(path);
        // The reply from post goes straight into decrypt.
        return APP.decrypt(APP.post(activity, params, builder.toString()));
    }

    public static View inflate(ViewGroup parent, int layout, ViewGroup root, boolean attachToRoot) {
        // Uses the parent's context, so the row picks up the parent's theme. A null root with
        // attachToRoot false returns the row unattached.
        return LayoutInflater.from(parent.getContext()).inflate(layout, root, attachToRoot);
    }

    /**
     * The feature is requested before setContentView, which is the order Android requires.
     */
    public static void setupDialogWindow(int color, Window window, Dialog dialog, int feature, int layout) {
        window.setBackgroundDrawable(new ColorDrawable(color));
        dialog.requestWindowFeature(feature);
        dialog.setContentView(layout);
    }

    public static View findDialogView(Dialog dialog, boolean cancelable, boolean canceledOnTouchOutside, int id) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog.findViewById(id);
    }

    public static void setBackground(Activity activity, int drawable, View view) {
        // Activity.getDrawable(int) needs API level 21 or higher.
        view.setBackground(activity.getDrawable(drawable));
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static String appendAndBuild(StringBuilder builder, String text, String end) {
        // Appending "a" and "/" to a builder holding "x" returns "xa/", and the builder keeps
        // holding that text.
        return builder.append(text).append(end).toString();
    }
}
