/*
 * Persists one teacher logged-in flag in a private preferences file so it outlives the app
 * process; the constructor opens the file and one editor that every setLogin call reuses.
 */
package info.infinity.shps.teacher_sqlite_db;

import android.content.Context;
import android.content.SharedPreferences;

public class TeacherSessionManager {

    private static String TAG = TeacherSessionManager.class.getSimpleName();

    // Context
    Context context;

    // Shared preferences file name
    private static final String PREF_NAME = "TeacherLogin";

    private static final String KEY_IS_LOGGEDIN = "isLoggedIn";

    // Shared Preferences
    SharedPreferences prefs;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Shared pref mode
    int mode = Context.MODE_PRIVATE;

    public TeacherSessionManager(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences(PREF_NAME, mode);
        editor = prefs.edit();
    }

    public boolean isLoggedIn() {
        // Reads false until setLogin has stored a value.
        return prefs.getBoolean(KEY_IS_LOGGEDIN, false);
    }

    public void setLogin(boolean isLoggedIn) {
        editor.putBoolean(KEY_IS_LOGGEDIN, isLoggedIn);
        // commit writes synchronously and returns only once the value is stored.
        editor.commit();
    }

}
