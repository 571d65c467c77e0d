package info.infinity.shps.image_picker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Lets the user pick a picture from the gallery and hands its Uri to the listener.
 */
public class PickerBuilder {

    public interface onImageReceivedListener {
        void onImageReceived(Uri imageUri);
    }

    /**
     * Static so that PickerActivity, started by an Intent, can reach it. Each builder replaces the
     * listener set by the one before.
     */
    static onImageReceivedListener imageReceivedListener;
    private final Activity activity;

    /**
     * The type is 0 for the gallery, the only source offered.
     */
    public PickerBuilder(Activity activity, int type) {
        this.activity = activity;
    }

    public PickerBuilder setOnImageReceivedListener(onImageReceivedListener listener) {
        imageReceivedListener = listener;
        return this;
    }

    /**
     * Set the listener before calling this, because PickerActivity reads it when the result
     * arrives.
     */
    public void start() {
        activity.startActivity(new Intent(activity, PickerActivity.class));
    }
}
