/*
 * Wraps Glide requests with shared settings: a user_pic or icon_video placeholder, a cross-fade,
 * and DiskCacheStrategy.ALL, which caches both the source and the transformed result on disk.
 */
package info.infinity.shps.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import info.infinity.shps.R;

/**
 * Picture loading used across the screens, all through Glide.
 */
public class GlideUtil {

    public static void loadImage(String url, ImageView imageView) {
        Glide.with(imageView.getContext()).load(url).crossFade()
                .placeholder(R.drawable.user_pic).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    public static void loadCircularImage(String url, ImageView imageView) {
        // thumbnail(0.5f) first shows a half-size load of the same image and then the full one,
        // and CircleTransform makes the final picture round.
        Glide.with(imageView.getContext()).load(url).crossFade()
                .placeholder(R.drawable.user_pic).thumbnail(0.5f)
                .bitmapTransform(new CircleTransform(imageView.getContext()))
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    /**
     * The small round picture beside a chat message or a list row.
     */
    public static void loadProfileIcon(String url, ImageView imageView) {
        // Behaves exactly like loadCircularImage and is kept as its own entry point.
        loadCircularImage(url, imageView);
    }

    public static void loadVideoThumbnail(String url, ImageView imageView) {
        Glide.with(imageView.getContext()).load(url).crossFade().centerCrop()
                .placeholder(R.drawable.icon_video).thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }
}
