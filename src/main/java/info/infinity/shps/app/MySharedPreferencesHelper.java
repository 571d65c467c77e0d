package info.infinity.shps.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads the values the screens keep in the default shared preferences.
 */
public class MySharedPreferencesHelper {

    private static final String SCHOOL_NAME = "SCHOOL_NAME";
    private static final String FIRST_RUN_PREFERENCE = "first_run_preference";
    private static final String LOGIN_AS_FIRST_RUN = "login_as_first_run";

    /**
     * The school key under SHPS/, as LoginAs and StudentSchoolChooser save it.
     */
    public static String getSchoolName(Context context) {
        // Falls back to this school key when none has been saved yet.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(SCHOOL_NAME, "ShayamlaHeavenPublicSchool");
    }

    public static String getData(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static boolean isTeacherDataLoaded(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("IS_TEACHER_DATA_LOADED", false);
    }

    /**
     * True on the app's first launch only.
     */
    public static boolean isFirst(Context context) {
        return isFirstRun(context, FIRST_RUN_PREFERENCE);
    }

    /**
     * True the first time LoginAs opens only.
     */
    public static boolean isLoginAsFirstRun(Context context) {
        return isFirstRun(context, LOGIN_AS_FIRST_RUN);
    }

    /**
     * Reading clears the flag, so only the first call ever returns true, even within one launch.
     * Callers must check once and keep the result.
     */
    private static boolean isFirstRun(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean first = prefs.getBoolean(key, true);
        if (first) {
            // apply() saves in the background, but later reads in this process already see false.
            prefs.edit().putBoolean(key, false).apply();
        }
        return first;
    }
}
