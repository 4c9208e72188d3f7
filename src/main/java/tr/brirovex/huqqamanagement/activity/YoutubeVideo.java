/*
 * Plays one video in an embedded player, with a title bar above it. The URL from the "Video" extra
 * is parsed with a regular expression into a bare video ID. The player is then initialized, and
 * its success callback attaches the playback and state listeners, then cues and plays that ID
 * unless the player restored its own state. The back bar closes the screen. The start bar sets
 * StartMissionText2.videoState to 1 before closing.
 */
package tr.brirovex.huqqamanagement.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tr.brirovex.huqqamanagement.R;
import tr.brirovex.huqqamanagement.extras.MyTextView;

public  class YoutubeVideo extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    public LinearLayout backLayout;

    public MyTextView titleText;

    public LinearLayout startLayout;

    public String videoUrl, title;

    /**
     * Static, so it is shared across all instances of this screen; each extraction overwrites it.
     */
    public static String videoId;

    public PlaybackListener playbackListener;
    public PlayerStateListener stateListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_video);

        Intent intent = getIntent();

        videoUrl = intent.getStringExtra("Video");
        title = intent.getStringExtra("title");

        backLayout = findViewById(R.id.layBack);
        startLayout = findViewById(R.id.layStart);
        // Hidden when the screen is created.
        startLayout.setVisibility(View.GONE);

        titleText = findViewById(R.id.tvTitle);
        titleText.setText(title);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Runs before initialize so that videoId is already set when the success callback cues it.
        getYoutubeVideoIdFromUrl(videoUrl);

        YouTubePlayerView youtube = findViewById(R.id.youtubeplayerview);
        // Start the player initialization (the developer key must not be empty)
        // The success callback reads playbackListener and stateListener, which are created just
        // below. This relies on that callback arriving after onCreate returns.
        youtube.initialize("YOUR_YOUTUBE_API_KEY", this);

        playbackListener = new PlaybackListener();
        stateListener = new PlayerStateListener();

        startLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before finish so that it is already in place when the previous
                // screen resumes.
                StartMissionText2.videoState = 1;
                finish();
            }
        });

    }

    private void getYoutubeVideoIdFromUrl(String inUrl) {
        // Reset first, so a URL that does not match leaves null rather than the ID from an earlier
        // screen.
        videoId = null;

        String pattern = "http(?:s)?:\\/\\/(?:m.)?(?:www\\.)?youtu(?:\\.be\\/|be\\.com\\/(?:watch\\?(?:feature=youtu.be\\&)?v=|v\\/|embed\\/|user\\/(?:[\\w#]+\\/)+))([^&#?\\n]+)";
        Pattern compiledPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = compiledPattern.matcher(inUrl);
        // find() also accepts a URL with leading text before it, and the match ignores case.
        if (matcher.find()) {
            videoId = matcher.group(1);
        }
    }



    // Player initialization succeeded: register the listeners and start the video
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        player.setPlaybackEventListener(playbackListener);
        player.setPlayerStateChangeListener(stateListener);

        // When wasRestored is true, the player resumes its own state, so the video is neither cued
        // nor restarted.
        if (!wasRestored) {
            player.setShowFullscreenButton(false);
            player.cueVideo(videoId);
            player.play();

        }
    }

    // Player initialization failed
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        // Only a fixed toast is shown; the failure reason in the result is not used.
        Toast.makeText(getApplicationContext(), "onInitializationFailure()", Toast.LENGTH_LONG).show();
    }

    public final class PlaybackListener implements YouTubePlayer.PlaybackEventListener {

    }

    public final class PlayerStateListener implements YouTubePlayer.PlayerStateChangeListener {

    }
}
