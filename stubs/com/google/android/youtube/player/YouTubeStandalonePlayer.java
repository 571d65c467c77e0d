// Stand-in for the YouTube Android Player API (com.google.android.youtube.player): videos open by a VIEW intent. Not Google's code.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** There is no YouTube app here, so a video is handed to whatever shows https://www.youtube.com links. */
public final class YouTubeStandalonePlayer {
    private YouTubeStandalonePlayer() {
    }

    /** An ACTION_VIEW intent for https://www.youtube.com/watch?v=ID; the developer key is not needed. */
    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId) {
        if (activity == null || videoId == null) throw new NullPointerException("activity and videoId must not be null");
        Uri uri = Uri.parse("https://www.youtube.com/watch").buildUpon().appendQueryParameter("v", videoId).build();
        return new Intent(Intent.ACTION_VIEW, uri);
    }
}
