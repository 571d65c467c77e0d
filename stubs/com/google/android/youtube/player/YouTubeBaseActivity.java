// Stand-in for the YouTube Android Player API (com.google.android.youtube.player): a plain Activity base. Not Google's code.
package com.google.android.youtube.player;

import android.app.Activity;

/** The app embeds no player view, so the base needs nothing beyond Activity. */
public class YouTubeBaseActivity extends Activity {
}
