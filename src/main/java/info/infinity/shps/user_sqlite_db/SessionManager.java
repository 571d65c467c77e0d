/*
 * Persists one parents' logged-in flag in a private preferences file named apart from the teacher
 * one, so the two sessions keep separate state; setLogin reuses the editor made in the
 * constructor.
 */
package info.infinity.shps.user_sqlite_db;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {

    private static String TAG = SessionManager.class.getSimpleName();

    // Context
    Context context;

    // Shared preferences file name
    private static final String PREF_NAME = "ParentsLogin";

    private static final String KEY_IS_LOGGEDIN = "isLoggedIn";

    // Shared Preferences
    SharedPreferences prefs;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Shared pref mode
    int mode = Context.MODE_PRIVATE;

    public SessionManager(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences(PREF_NAME, mode);
        editor = prefs.edit();
    }

    public boolean isLoggedIn() {
        // Returns false until a value has been stored.
        return prefs.getBoolean(KEY_IS_LOGGEDIN, false);
    }

    public void setLogin(boolean isLoggedIn) {
        editor.putBoolean(KEY_IS_LOGGEDIN, isLoggedIn);
        // commit writes to disk before returning.
        editor.commit();
    }

}
