// Stand-in for EasyVideoPlayer (com.afollestad.easyvideoplayer): a FrameLayout around a VideoView. Not the library's code.
package com.afollestad.easyvideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Plays the source as soon as it is prepared; a tap toggles pause/play. Callbacks: onPreparing when a
 * source is set, onPrepared then onStarted when it can play, onBuffering when buffering ends,
 * onPaused, onCompletion, and onError with an Exception naming the MediaPlayer codes.
 */
public class EasyVideoPlayer extends FrameLayout {
    private final VideoView video;
    private EasyVideoCallback callback;
    private Uri source;

    public EasyVideoPlayer(Context context) {
        this(context, null);
    }

    public EasyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        video = new VideoView(context);
        addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override public void onPrepared(MediaPlayer mp) {
                if (callback != null) callback.onPrepared(EasyVideoPlayer.this);
                start();
            }
        });
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override public void onCompletion(MediaPlayer mp) {
                if (callback != null) callback.onCompletion(EasyVideoPlayer.this);
            }
        });
        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override public boolean onError(MediaPlayer mp, int what, int extra) {
                if (callback != null) {
                    callback.onError(EasyVideoPlayer.this, new Exception("Video playback failed (what=" + what + ", extra=" + extra + ")"));
                }
                return true; // handled: no system error dialog
            }
        });
        video.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && callback != null) {
                    callback.onBuffering(video.getBufferPercentage());
                }
                return false;
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                if (video.isPlaying()) pause(); else if (source != null) start();
            }
        });
    }

    public void setCallback(EasyVideoCallback callback) {
        this.callback = callback;
    }

    /** Starts loading the video; it plays once prepared. */
    public void setSource(Uri source) {
        if (source == null) throw new IllegalArgumentException("source must not be null");
        this.source = source;
        if (callback != null) callback.onPreparing(this);
        video.setVideoURI(source);
    }

    /** Pauses playback if it is playing. */
    public void pause() {
        if (!video.isPlaying()) return;
        video.pause();
        if (callback != null) callback.onPaused(this);
    }

    /**
     * Private in this stub; the library's EasyVideoPlayer has a public start().
     */
    private void start() {
        video.start();
        if (callback != null) callback.onStarted(this);
    }
}
