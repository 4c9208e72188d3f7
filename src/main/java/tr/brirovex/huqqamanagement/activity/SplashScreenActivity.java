/*
 * Chooses the first screen once per launch and then closes itself. It reads two stores: the
 * session JSON in APP.prefs and the FIRST_TIME flag in the "PREF" preferences. The session is
 * restored before the flag check, so APP.session is set whichever screen opens. The walkthrough
 * takes priority, so a signed-in user who never skipped it still sees it.
 */
package tr.brirovex.huqqamanagement.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.gson.Gson;

import java.util.ArrayList;

import app.core.base.model.Slide;
import app.model.EncryptedUser;

import tr.brirovex.huqqamanagement.APP;
import tr.brirovex.huqqamanagement.R;

/**
 * Launcher. Restores the session saved under "USER" and opens the walkthrough on the first start,
 * the home screen when signed in, else the login.
 */
public class SplashScreenActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved at login the way APP.updateUserSession writes it.
        String userJson = APP.prefs.getString("USER", null);
        if (userJson != null) {
            // A missing key leaves APP.session unchanged.
            APP.session = new Gson().fromJson(userJson, EncryptedUser.class);
        }

        // WelcomeActivity sets FIRST_TIME to false when its skip text is tapped.
        SharedPreferences prefs = APP.appContext.getSharedPreferences("PREF", Context.MODE_PRIVATE);
        Intent intent;
        // The default of true makes a fresh install count as a first start.
        if (prefs.getBoolean("FIRST_TIME", true)) {
            // The slides ship with the app.
            String[] titles = getResources().getStringArray(R.array.slide_titles);
            String[] descriptions = getResources().getStringArray(R.array.slide_descriptions);
            ArrayList<Slide> slides = new ArrayList<>();
            // One slide is made per title. descriptions needs at least as many entries as titles,
            // or the loop throws.
            for (int i = 0; i < titles.length; i++) {
                slides.add(new Slide("res:///" + R.drawable.app_logo, "res:///" + R.drawable.mission_photo1,
                        titles[i], descriptions[i]));
            }
            intent = new Intent(this, WelcomeActivity.class);
            // ArrayList is Serializable, so the list travels as a Serializable extra.
            intent.putExtra("results", slides);
        } else if (APP.session != null) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        startActivity(intent);
        // finish() removes the splash screen from the back stack, so pressing back on the next
        // screen does not return here.
        finish();
    }
}
