/*
 * Builds the path of an "attendance_taker" folder under Android external storage, creates that
 * folder, and reports whether external storage is mounted.
 */
package info.infinity.shps.attendance.utility;

import android.os.Environment;

import java.io.File;

public class DirectoryUtility {

    private static final String PATH_FOLDER = Environment.getExternalStorageDirectory() + "/attendance_taker/";

    public static void createDirectory() {
        File directory = new File(PATH_FOLDER);
        // The result of mkdirs is not checked: it returns false both when the folder already
        // exists and when creation fails.
        directory.mkdirs();
    }

    public static String getPathFolder() {
        return PATH_FOLDER;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
