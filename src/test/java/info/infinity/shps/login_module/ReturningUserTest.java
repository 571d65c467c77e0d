/*
 * Seeds a saved sign-in for each role before LoginAs starts and checks where it goes. The admin
 * flag leads straight to AdministratorModule, while saved student and teacher sessions pass
 * through their splash screen first. afterSplash holds the timing check shared by the two splash
 * cases.
 */
package info.infinity.shps.login_module;

import android.app.Activity;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import info.infinity.shps.MainActivity;
import info.infinity.shps.SchoolFixture;
import info.infinity.shps.administrator.AdministratorModule;
import info.infinity.shps.faculty_module.FacultyModule;
import info.infinity.shps.teacher_sqlite_db.TeacherSessionManager;
import info.infinity.shps.user_sqlite_db.SessionManager;

import static info.infinity.shps.login_module.TeacherLoginTest.assertStarted;
import static org.junit.Assert.assertTrue;

/**
 * LoginAs sends a user whose sign-in is saved straight on, without asking who is logging in.
 */
@RunWith(RobolectricTestRunner.class)
public class ReturningUserTest {

    @Test
    public void savedAdminGoesToAdministratorModule() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isAdminLoggedIn", true).commit();
        LoginAs loginAs = SchoolFixture.start(LoginAs.class);
        assertStarted(loginAs, AdministratorModule.class);
        assertTrue(loginAs.isFinishing());
    }

    @Test
    public void savedStudentGoesThroughTheSplashToMainActivity() {
        new SessionManager(RuntimeEnvironment.getApplication()).setLogin(true);
        afterSplash(StudentSplashActivity.class, MainActivity.class);
    }

    @Test
    public void savedTeacherGoesThroughTheSplashToFacultyModule() {
        new TeacherSessionManager(RuntimeEnvironment.getApplication()).setLogin(true);
        afterSplash(TeacherSplashActivity.class, FacultyModule.class);
    }

    private static void afterSplash(Class<? extends Activity> splashClass, Class<? extends Activity> home) {
        LoginAs loginAs = SchoolFixture.start(LoginAs.class);
        // LoginAs finishes itself once it hands over, so it does not stay on the back stack.
        assertTrue(loginAs.isFinishing());
        Activity splash = SchoolFixture.next(loginAs, splashClass);
        SchoolFixture.pass(1900);
        // peek leaves the intent queued, so the check after a further pass(100) can still see it;
        // together the two checks place the hand-over between 1900 and 2000 of fixture time.
        assertTrue(org.robolectric.Shadows.shadowOf(splash).peekNextStartedActivity() == null);
        SchoolFixture.pass(100);
        assertStarted(splash, home);
    }
}
