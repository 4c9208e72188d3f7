package app.listeners;

import android.content.Intent;

import tr.brirovex.huqqamanagement.activity.EvaluationForm;
import tr.brirovex.huqqamanagement.activity.MissionDetail;
import tr.brirovex.huqqamanagement.activity.SelectMessionImageAndVideo;

/**
 * Closes the mission detail and upload screens, then opens EvaluationForm for the same request id.
 */
public class OpenEvaluationFormRunnable implements Runnable {
    public final SelectMessionImageAndVideo.UploadMissionMediaTask activity;

    public OpenEvaluationFormRunnable(SelectMessionImageAndVideo.UploadMissionMediaTask activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // MissionDetail.current must be set, or run() throws before anything is finished.
        MissionDetail.current.finish();
        activity.outer.finish();
        // startActivity still works after finish(), because finish only schedules the teardown.
        activity.outer.startActivity(new Intent(activity.outer.activity, EvaluationForm.class).putExtra("request_id", activity.outer.missionId));
    }
}
