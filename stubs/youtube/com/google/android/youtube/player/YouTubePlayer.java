// Stand-in for the YouTube Android Player API's YouTubePlayer interface (the API ships as a jar outside any
// registry); written from the app's calls.
package com.google.android.youtube.player;

public interface YouTubePlayer {
    void loadVideo(String videoId);

    void pause();

    void setFullscreen(boolean fullscreen);

    boolean isPlaying();
}
