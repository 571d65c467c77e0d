/*
 * Tests teacher sign-up and sign-in reached through LoginAs, against FirebaseAuth and
 * TeacherSessionManager. The success path signs up, lands on FacultyModule, signs out, then signs
 * in again with the same account. The refusal test checks field errors, the toasts for an address
 * in use and a wrong password, and that no activity starts. submit and assertStarted are
 * package-level so that AdminLoginTest and ReturningUserTest can reuse them.
 */
package info.infinity.shps.login_module;

import android.app.Activity;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import info.infinity.shps.R;
import info.infinity.shps.SchoolFixture;
import info.infinity.shps.faculty_module.FacultyModule;
import info.infinity.shps.teacher_sqlite_db.TeacherSQLiteHandler;
import info.infinity.shps.teacher_sqlite_db.TeacherSessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TeacherLoginTest {

    @Test
    public void teacherSignsUpThenSignsInToFacultyModule() {
        TeacherLogin login = teacherLogin();
        login.btnSignIn.performClick();
        TeacherSignUp signUp = SchoolFixture.next(login, TeacherSignUp.class);
        submit(signUp, "guest@shps.example", "secret2");
        // assertStarted consumes the started intent, so each later call checks a new start.
        assertStarted(signUp, FacultyModule.class);
        assertTrue(new TeacherSessionManager(signUp).isLoggedIn());

        // Without clearing the session, LoginAs would send the saved teacher through
        // TeacherSplashActivity instead of offering the Teacher button, as ReturningUserTest
        // shows.
        signOut(signUp);
        TeacherLogin again = teacherLogin();
        submit(again, "guest@shps.example", "secret2");
        assertStarted(again, FacultyModule.class);
        assertTrue(new TeacherSessionManager(again).isLoggedIn());
    }

    @Test
    public void badAddressShortPasswordTakenAddressAndWrongPasswordAreRefused() {
        // The account is created directly through FirebaseAuth and then signed out, so the sign-up
        // screen meets an address already in use while no user is signed in.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("taken@shps.example", "secret1");
        SchoolFixture.idle();
        FirebaseAuth.getInstance().signOut();
        TeacherLogin login = teacherLogin();
        login.btnSignIn.performClick();
        TeacherSignUp signUp = SchoolFixture.next(login, TeacherSignUp.class);

        submit(signUp, "not-an-email", "secret1");
        assertEquals("Invalid email", ((EditText) signUp.findViewById(R.id.etSignUpEmail)).getError().toString());
        // The refusals are checked in order on one screen: the first two stop at field validation,
        // and the third reaches FirebaseAuth and fails with its error text.
        submit(signUp, "new@shps.example", "abc");
        assertEquals("Password must be at least six characters",
                ((EditText) signUp.findViewById(R.id.etSignUpPassword)).getError().toString());
        submit(signUp, "taken@shps.example", "secret9");
        assertEquals("The email address is already in use by another account.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(signUp).getNextStartedActivity());

        TeacherLogin again = teacherLogin();
        submit(again, "taken@shps.example", "secret9");
        assertEquals("The password is invalid or the user does not have a password.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(new TeacherSessionManager(again).isLoggedIn());
    }

    /** LoginAs's Teacher button. */
    private static TeacherLogin teacherLogin() {
        LoginAs loginAs = SchoolFixture.start(LoginAs.class);
        loginAs.findViewById(R.id.teacher).performClick();
        SchoolFixture.pass(100);
        return SchoolFixture.next(loginAs, TeacherLogin.class);
    }

    /**
     * The login and sign-up screens share the etSignUpEmail, etSignUpPassword and btnSignUp ids,
     * which lets one helper drive either screen.
     */
    static void submit(Activity screen, String email, String password) {
        SchoolFixture.type(screen, R.id.etSignUpEmail, email);
        SchoolFixture.type(screen, R.id.etSignUpPassword, password);
        screen.findViewById(R.id.btnSignUp).performClick();
        SchoolFixture.idle();
        SchoolFixture.pass(100);
    }

    static void assertStarted(Activity from, Class<? extends Activity> expected) {
        // getNextStartedActivity removes the intent it returns; if nothing was started it returns
        // null, and this line throws NullPointerException instead of failing the assertion.
        assertEquals(expected.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /** What FacultyModule's sign-out does. */
    private static void signOut(Activity activity) {
        new TeacherSessionManager(activity).setLogin(false);
        new TeacherSQLiteHandler(activity).deleteUsers();
        FirebaseAuth.getInstance().signOut();
    }
}
