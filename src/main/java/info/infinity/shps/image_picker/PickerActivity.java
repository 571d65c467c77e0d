/*
 * Opens the system picker for images once and hands the picked Uri to the listener that
 * PickerBuilder keeps in a static field, then closes itself. A cancelled pick or a missing
 * listener just finishes.
 */
package info.infinity.shps.image_picker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the gallery for PickerBuilder and passes the chosen picture on to its listener.
 */
public class PickerActivity extends Activity {

    private static final int REQUEST_GALLERY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity, for example after rotation, has a saved state, so this keeps it
        // from launching a second picker.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_GALLERY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getData() != null
                && PickerBuilder.imageReceivedListener != null) {
            PickerBuilder.imageReceivedListener.onImageReceived(data.getData());
        }
        finish();
    }
}
