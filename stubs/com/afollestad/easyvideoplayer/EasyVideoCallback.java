// Stand-in for EasyVideoPlayer (com.afollestad.easyvideoplayer): the player's callback interface. Not the library's code.
package com.afollestad.easyvideoplayer;

import android.net.Uri;

/** Told, on the main thread, how playback goes. onRetry/onSubmit belong to buttons this player does not show. */
public interface EasyVideoCallback {
    void onStarted(EasyVideoPlayer player);

    void onPaused(EasyVideoPlayer player);

    void onPreparing(EasyVideoPlayer player);

    void onPrepared(EasyVideoPlayer player);

    void onBuffering(int percent);

    void onError(EasyVideoPlayer player, Exception e);

    void onCompletion(EasyVideoPlayer player);

    void onRetry(EasyVideoPlayer player, Uri source);

    void onSubmit(EasyVideoPlayer player, Uri source);
}
