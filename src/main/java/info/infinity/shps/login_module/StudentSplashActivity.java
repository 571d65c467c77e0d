package info.infinity.shps.login_module;

import info.infinity.shps.MainActivity;

/**
 * The student's opening splash: the same 2 second pulse and reveal as TeacherSplashActivity, then
 * the student home (MainActivity).
 */
public class StudentSplashActivity extends TeacherSplashActivity {

    /**
     * Only the destination differs; the timing and the animation come from TeacherSplashActivity.
     */
    @Override
    protected Class<?> getNextActivity() {
        return MainActivity.class;
    }
}
