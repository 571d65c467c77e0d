/*
 * Drives the administrator path from LoginAs through AdminLogin and AdminSignUp, then back to
 * AdminLogin, checking that sign-up sends a push to the developer topic and that each attempt
 * stops at an authentication dialog. A local FcmEndpoint is started before the flow and stopped in
 * finally, which frees its port for the next run waiting in fcmEndpoint. confirm answers whichever
 * MaterialDialog was shown last. The wrong password is tried before the right one because success
 * starts AdministratorModule and sets isAdminLoggedIn, which would leave no refusal to check.
 */
package info.infinity.shps.login_module;

import android.preference.PreferenceManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import fcm.FcmEndpoint;
import info.infinity.shps.R;
import info.infinity.shps.SchoolFixture;
import info.infinity.shps.administrator.AdministratorModule;

import static info.infinity.shps.login_module.TeacherLoginTest.assertStarted;
import static info.infinity.shps.login_module.TeacherLoginTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdminLoginTest {

    @Test
    public void adminSignUpNotifiesTheDeveloperAndNeedsAnAdminPasswordThenSignInOpensAdministratorModule() throws Exception {
        SchoolFixture.seedSchool();
        FcmEndpoint fcm = fcmEndpoint();
        try {
            LoginAs loginAs = SchoolFixture.start(LoginAs.class);
            // Clicking layoutSignUpStudent is what opens AdminLogin, as the next call requires.
            loginAs.findViewById(R.id.layoutSignUpStudent).performClick();
            SchoolFixture.pass(100);
            AdminLogin login = SchoolFixture.next(loginAs, AdminLogin.class);
            login.btnSignIn.performClick();
            AdminSignUp signUp = SchoolFixture.next(login, AdminSignUp.class);
            submit(signUp, "head@shps.example", "secret1");
            SchoolFixture.pass(300);

            List<FcmEndpoint.Message> pushes = fcm.received();
            // The push may not have arrived by the time pass(300) returns, so received() is polled
            // up to 100 times at 20 ms, about two seconds; if nothing arrives, get(0) fails the
            // test.
            for (int i = 0; i < 100 && pushes.isEmpty(); i++, pushes = fcm.received()) {
                Thread.sleep(20);
            }
            assertEquals("/topics/Developer", pushes.get(0).to);
            assertEquals("Admin SignUp", pushes.get(0).title);
            assertTrue(pushes.get(0).body.endsWith("Email : head@shps.example"));

            confirm("WRONG-PASSWORD");
            assertEquals("Wrong Administrator Password", ShadowToast.getTextOfLatestToast());
            // A refused password must start nothing and must leave the saved admin flag false.
            assertNull(shadowOf(signUp).getNextStartedActivity());
            assertFalse(PreferenceManager.getDefaultSharedPreferences(signUp).getBoolean("isAdminLoggedIn", false));

            signUp.btnSignIn.performClick();
            SchoolFixture.pass(100);
            AdminLogin again = SchoolFixture.next(signUp, AdminLogin.class);
            submit(again, "head@shps.example", "secret1");
            SchoolFixture.pass(300);
            // Reaching AdministratorModule with the lower-cased fixture password shows that the
            // check accepts that form.
            confirm(SchoolFixture.adminPassword().toLowerCase());
            SchoolFixture.pass(300);
            assertStarted(again, AdministratorModule.class);
            assertTrue(PreferenceManager.getDefaultSharedPreferences(again).getBoolean("isAdminLoggedIn", false));
        } finally {
            fcm.stop();
        }
    }

    /** The FCM stand-in on the port of fcm_send_url, once no other run holds that port. */
    private static FcmEndpoint fcmEndpoint() throws InterruptedException {
        // A run that already holds port 8765 makes start throw IllegalStateException. Retrying
        // once a second until i reaches 180 waits about three minutes before rethrowing that
        // exception.
        for (int i = 0; ; i++) {
            try {
                return FcmEndpoint.start(8765);
            } catch (IllegalStateException busy) {
                if (i == 180) throw busy;
                Thread.sleep(1000);
            }
        }
    }

    /** Types into the admin authentication dialog and presses OK. */
    private static void confirm(String adminPassword) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getInputEditText().setText(adminPassword);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        SchoolFixture.idle();
    }
}
