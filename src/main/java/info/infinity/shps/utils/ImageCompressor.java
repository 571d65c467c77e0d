package info.infinity.shps.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Scales a picked or taken picture down and saves it as a JPEG before it is uploaded.
 */
public class ImageCompressor {

    private static final int MAX_SIDE = 816;
    private final Context context;

    public ImageCompressor(Context context) {
        this.context = context;
    }

    /**
     * Takes the picture's Uri as a string and returns the path of the compressed copy, or the
     * original path when the picture can not be read.
     */
    public String compressImage(String uriString) {
        Uri uri = Uri.parse(uriString);
        try {
            Bitmap bitmap;
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            if (bitmap == null) {
                // When the data is not an image, the Uri's own path is returned instead of a copy.
                return uri.getPath();
            }
            // The picture is only ever shrunk. 3264x2448 gives a scale of 816/3264 = 0.25, so
            // 816x612; a 600x400 picture keeps a scale of 1.
            float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            // Math.max(1, …) keeps a very thin picture from rounding a side down to zero pixels.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            // Each copy is named by the current millisecond, so successive copies do not overwrite
            // each other.
            File file = new File(context.getCacheDir(), "compressed_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            try {
                scaled.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return uri.getPath();
        }
    }
}
