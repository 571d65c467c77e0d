// Stand-in for SquareCamera (com.desmond.squarecamera): a "camera" that returns a small solid-colour JPEG. Not the library's code.
package com.desmond.squarecamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * There is no camera device, so starting this activity "takes" a 64x64 picture of one colour (the hue
 * changes with the time), saves it as JPEG under the cache dir, returns RESULT_OK with the file: Uri as
 * the result's data and finishes. If the file cannot be written the result is RESULT_CANCELED.
 */
public class CameraActivity extends Activity {
    private static final int SIZE = 64;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            try {
                setResult(RESULT_OK, new Intent().setData(Uri.fromFile(takePicture())));
            } catch (IOException e) {
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }

    private File takePicture() throws IOException {
        File dir = new File(getCacheDir(), "squarecamera");
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
        long now = System.currentTimeMillis();
        File file = new File(dir, "IMG_" + now + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.HSVToColor(new float[]{(now / 1000) % 360, 0.6f, 0.9f}));
        OutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) throw new IOException("JPEG encoding failed");
        } finally {
            out.close();
            bitmap.recycle();
        }
        return file;
    }
}
