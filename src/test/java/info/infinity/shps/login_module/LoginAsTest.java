/*
 * Checks that the app's launch intent resolves to LoginAs, that the student, sign-up and teacher
 * choices are visible, and that tapping the teacher choice starts TeacherLogin.
 */
package info.infinity.shps.login_module;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import info.infinity.shps.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class LoginAsTest {

    @Test
    public void launcherShowsLoginAsAndTeacherOpensTeacherLogin() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LoginAs.class.getName(), launch.getComponent().getClassName());

        // setup() takes the activity through create, start and resume, so isShown reflects views
        // in a visible window.
        Activity loginAs = Robolectric.buildActivity(LoginAs.class, launch).setup().get();
        assertTrue(loginAs.findViewById(R.id.student).isShown());
        assertTrue(loginAs.findViewById(R.id.layoutSignUpStudent).isShown());
        View teacher = loginAs.findViewById(R.id.teacher);
        assertTrue(teacher.isShown());

        teacher.performClick();
        // The main looper is advanced 100 ms so that work queued by the click, including a short
        // delay, runs before the started intent is read.
        idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(TeacherLogin.class.getName(),
                shadowOf(loginAs).getNextStartedActivity().getComponent().getClassName());
    }
}
