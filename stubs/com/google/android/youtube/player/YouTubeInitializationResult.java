// Stand-in for the YouTube Android Player API's YouTubeInitializationResult: the reason handed to
// onInitializationFailure. The stand-in player never fails, so no reason is ever given.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
