/*
 * Drives a student through the app under Robolectric: the school is seeded through AddNewSchool, a
 * student record is written, and the flow goes LoginAs, SetStudentRollNumber,
 * StudentSplashActivity and then MainActivity, whose grid cells and sign-out menu are then
 * exercised. SchoolFixture supplies the steps. start builds and idles an activity, next asserts
 * which activity the previous screen started and launches it with that intent, and idle and pass
 * run the main looper so database callbacks and delayed posts arrive. enrolStudent and signIn are
 * public statics, so other tests can reuse the same R101 student and logged-in session.
 */
package info.infinity.shps;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import info.infinity.shps.login_module.LoginAs;
import info.infinity.shps.login_module.SetStudentRollNumber;
import info.infinity.shps.login_module.StudentSplashActivity;
import info.infinity.shps.models.BaseFee;
import info.infinity.shps.models.Student;
import info.infinity.shps.modified.digital_classroom.YoutubeMainActivity;
import info.infinity.shps.student_module.ContactUs;
import info.infinity.shps.student_module.PrincipalDesk;
import info.infinity.shps.student_module.StudentChat;
import info.infinity.shps.student_module.StudentProfile;
import info.infinity.shps.student_module.StudentSchoolChooser;
import info.infinity.shps.student_module.ViewPayments;
import info.infinity.shps.student_module.digital_classroom.DigitalClassroom;
import info.infinity.shps.student_module.faculties.ViewFacultyProfile;
import info.infinity.shps.student_module.homework.AccessHomework;
import info.infinity.shps.videos.GalleryVideos;

import static info.infinity.shps.SchoolFixture.SCHOOL;
import static info.infinity.shps.SchoolFixture.idle;
import static info.infinity.shps.SchoolFixture.next;
import static info.infinity.shps.SchoolFixture.pass;
import static info.infinity.shps.SchoolFixture.start;
import static info.infinity.shps.SchoolFixture.type;
import static info.infinity.shps.SchoolFixture.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The student home (issue 10, job 1), reached from LoginAs through the student login and splash.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** A student as the administrator enrols one: Students/R101/StudentsInfo and BaseFee. */
    public static void enrolStudent() {
        // The roll R101 and the father's phone in this record are the two values the login steps
        // type back, so they must be changed together.
        write(SCHOOL + "/Students/R101/StudentsInfo", new Student("Asha Verma", "R101", "P101", "Fifth", "Female",
                "Ravi Verma", "01/02/2012", "ravi@example.com", "9876543210", "Meena Verma", "", "",
                "12 Lake Road", "", "file:///photo.jpg", "04/06/2017", "English", "A"));
        write(SCHOOL + "/Students/R101/BaseFee", new BaseFee("12000", "0", "12000"));
    }

    /** Enrols the student and logs in through SetStudentRollNumber, which saves the session prefs. */
    public static void signIn() {
        // Enrols first so signIn works on its own; setValue overwrites, so enrolling again only
        // rewrites the same two nodes.
        enrolStudent();
        SetStudentRollNumber login = start(SetStudentRollNumber.class);
        type(login, R.id.etRollNumber, "R101");
        type(login, R.id.etFatherContact, "9876543210");
        login.findViewById(R.id.tvLetsGo).performClick();
        // Without idle the click's work would still be queued and getNextStartedActivity could
        // return null.
        idle();
        // Only checks that the splash was requested and does not launch it, so a caller that needs
        // MainActivity must start the splash and pass its delay itself.
        assertEquals(StudentSplashActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void studentLoginLeadsHomeWhoseCellsOpenTheirScreensAndSignOutEndsTheSession() {
        // Seeds the school first, because the faculties dialog later lists the teacher that
        // AddNewSchool creates.
        SchoolFixture.seedSchool();
        enrolStudent();

        LoginAs loginAs = start(LoginAs.class);
        loginAs.findViewById(R.id.student).performClick();
        idle();
        SetStudentRollNumber login = next(loginAs, SetStudentRollNumber.class);
        type(login, R.id.etRollNumber, "R101");
        type(login, R.id.etFatherContact, "9876543210");
        login.findViewById(R.id.tvLetsGo).performClick();
        idle();
        StudentSplashActivity splash = next(login, StudentSplashActivity.class);
        // Advances the looper clock so the splash's delayed post runs and starts MainActivity
        // before next looks for it.
        pass(2500);
        MainActivity home = next(splash, MainActivity.class);
        // the home keeps this device's token where AddPayment and AttendanceReport send the parent's notices
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                SchoolFixture.read(SCHOOL + "/Students/R101/FCM/token").getValue(String.class));

        // The array index is the grid position clicked, so these eleven classes must stay in the
        // adapter's order; adding or moving a cell means updating this array.
        Class<?>[] screens = {StudentProfile.class, ViewPayments.class, AccessHomework.class, StudentChat.class,
                PrincipalDesk.class, ViewFacultyProfile.class, ContactUs.class, YoutubeMainActivity.class,
                DigitalClassroom.class, GalleryVideos.class, StudentSchoolChooser.class};
        GridView grid = home.findViewById(R.id.grid_view);
        assertEquals(screens.length, grid.getAdapter().getCount());
        // Position 5 is the faculties cell, the one cell that opens a dialog instead of a screen;
        // getChildAt(5) matches position 5 only while the grid shows from its first item.
        assertEquals("Faculties", ((TextView) grid.getChildAt(5).findViewById(R.id.textView1)).getText().toString());
        for (int i = 0; i < screens.length; i++) {
            // A null view still reaches the grid's item-click listener with position i and id i.
            grid.performItemClick(null, i, i);
            idle();
            if (screens[i] == ViewFacultyProfile.class) {
                // the faculties cell asks which teacher first: AddNewSchool's guest teacher
                AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
                // The first entry of the dialog's list is the seeded guest teacher.
                assertEquals("Guest Teacher", pick.getListView().getAdapter().getItem(0));
                pick.getListView().performItemClick(null, 0, 0);
                idle();
                // getNextStartedActivity consumes the intent, so each loop turn sees only the
                // launch of its own cell.
                Intent intent = shadowOf(home).getNextStartedActivity();
                assertEquals(ViewFacultyProfile.class.getName(), intent.getComponent().getClassName());
                // The chosen teacher's employee id travels in the EMPID extra.
                assertEquals("EMPGT001", intent.getStringExtra("EMPID"));
            } else {
                assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            }
        }

        // a returning student goes straight on, until sign-out ends the session
        next(start(LoginAs.class), StudentSplashActivity.class);
        // A saved session takes a new LoginAs straight to the splash; the sign-out menu item must
        // end it and finish the home.
        shadowOf(home).clickMenuItem(R.id.action_student_sign_out);
        idle();
        assertTrue(home.isFinishing());
        // After sign-out the app returns to LoginAs.
        next(home, LoginAs.class);
        Activity relaunch = start(LoginAs.class);
        // A fresh LoginAs now starts nothing and stays open, which shows the saved session was
        // cleared.
        assertNull(shadowOf(relaunch).getNextStartedActivity());
        assertFalse(relaunch.isFinishing());
    }
}
