/*
 * Tests the student sign-in screen reached from LoginAs's Student button. Before each test a
 * student record is written under the school's Students path; roll number and father's phone are
 * then typed and tvLetsGo is pressed. A match saves the session and the roll number and goes
 * through StudentSplashActivity to MainActivity. A mismatch or an unknown roll shows a snackbar
 * and saves nothing. snackbar reads the newest message by walking the window's views through
 * collect.
 */
package info.infinity.shps.login_module;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import info.infinity.shps.MainActivity;
import info.infinity.shps.R;
import info.infinity.shps.SchoolFixture;
import info.infinity.shps.models.Student;
import info.infinity.shps.user_sqlite_db.SessionManager;

import static info.infinity.shps.SchoolFixture.SCHOOL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StudentLoginTest {

    private static final String ROLL = "R101";

    @Before
    public void enrolStudent() {
        // 9000000001 in this record is the phone the tests type as fatherPhone; the other fields
        // only fill out the record.
        SchoolFixture.write(SCHOOL + "/Students/" + ROLL + "/StudentsInfo", new Student("Asha Verma", ROLL, "PAY101",
                "8th", "Female", "Mohan Verma", "01-01-2012", "mohan@example.com", "9000000001", "Sita Verma",
                "", "", "Bhopal", "", "", "01-04-2024", "English", "A"));
    }

    @Test
    public void rollNumberAndFatherPhoneOpenTheStudentHome() {
        SetStudentRollNumber login = open();
        letsGo(login, ROLL, "9000000001");

        StudentSplashActivity splash = SchoolFixture.next(login, StudentSplashActivity.class);
        assertTrue(new SessionManager(login).isLoggedIn());
        assertEquals(ROLL, PreferenceManager.getDefaultSharedPreferences(login).getString("prefRollnumber", null));
        // pass(2000) covers the splash wait that ReturningUserTest pins between 1900 and 2000.
        SchoolFixture.pass(2000);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPhoneOrUnknownRollNumberKeepsTheStudentOut() {
        SetStudentRollNumber login = open();
        letsGo(login, ROLL, "9000000009");
        // 9000000009 differs from the stored phone only in its last digit, so the record is found
        // but the credentials are refused.
        assertEquals("Credential does not match", snackbar(login));

        // The second attempt runs on the same screen; no record was written for R999, which
        // produces the other message.
        letsGo(login, "R999", "9000000001");
        assertEquals("Student Doesn't exist", snackbar(login));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(new SessionManager(login).isLoggedIn());
    }

    /** LoginAs's Student button. */
    private static SetStudentRollNumber open() {
        LoginAs loginAs = SchoolFixture.start(LoginAs.class);
        loginAs.findViewById(R.id.student).performClick();
        SchoolFixture.pass(100);
        return SchoolFixture.next(loginAs, SetStudentRollNumber.class);
    }

    private static void letsGo(SetStudentRollNumber login, String roll, String fatherPhone) {
        SchoolFixture.type(login, R.id.etRollNumber, roll);
        SchoolFixture.type(login, R.id.etFatherContact, fatherPhone);
        login.findViewById(R.id.tvLetsGo).performClick();
        SchoolFixture.idle();
    }

    /** The text of the snackbar shown last (the last one in the window). */
    private static String snackbar(Activity activity) {
        List<View> shown = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), shown);
        // Takes the snackbar_text view met last in the depth-first walk; if the window holds no
        // snackbar, the list is empty and get(-1) throws.
        return ((TextView) shown.get(shown.size() - 1)).getText().toString();
    }

    private static void collect(View view, List<View> found) {
        if (view.getId() == R.id.snackbar_text) found.add(view);
        // A view that is not a ViewGroup runs this loop zero times, because the instanceof test is
        // part of the loop condition.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), found);
        }
    }
}
