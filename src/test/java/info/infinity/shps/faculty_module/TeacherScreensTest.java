/*
 * Robolectric tests for the teacher's profile, contact page, chat, absent report and school
 * chooser, mostly run as the guest teacher whose employee ID guestTeacher() stores after seeding
 * the school. Results are checked through SchoolFixture.read, the intents Robolectric records and
 * the toasts shown, and the absent-report test also waits for a push to reach a local FCM endpoint
 * on port 8765, which it stops in a finally block. The last test gathers one refused mistake per
 * screen.
 */
package info.infinity.shps.faculty_module;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import fcm.FcmEndpoint;
import info.infinity.shps.R;
import info.infinity.shps.SchoolFixture;
import info.infinity.shps.student_module.StudentChat;

import static info.infinity.shps.SchoolFixture.SCHOOL;
import static info.infinity.shps.SchoolFixture.idle;
import static info.infinity.shps.SchoolFixture.read;
import static info.infinity.shps.SchoolFixture.start;
import static info.infinity.shps.SchoolFixture.type;
import static info.infinity.shps.faculty_module.FacultyModuleTest.answer;
import static info.infinity.shps.faculty_module.FacultyModuleTest.assertStarted;
import static info.infinity.shps.faculty_module.FacultyModuleTest.prefs;
import static info.infinity.shps.faculty_module.FacultyModuleTest.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The teacher screens of the first commit and the school chooser (issue 7), for the guest teacher
 * EMPGT001 of the seeded school.
 */
@RunWith(RobolectricTestRunner.class)
public class TeacherScreensTest {

    @Test
    public void profileShowsTheTeacherAndCachesTheHeader() {
        guestTeacher();
        Activity profile = start(FacultyProfile.class);
        assertEquals("Guest Teacher", text(profile, R.id.tvProfileName));
        assertEquals("EMPGT001", text(profile, R.id.tvEmployeeID));
        assertEquals("4 years", text(profile, R.id.tvExperience));
        assertEquals("+91-9876543210", text(profile, R.id.tvPhone));
        assertEquals("Guest Teacher", prefs().getString("tName", null));
        assertEquals("Teacher", prefs().getString("tDesignation", null));
        // Opening the profile also caches name, designation and picture URL in the default
        // preferences.
        assertTrue(prefs().getString("tPicUrl", "").endsWith("bayan-ogretmen.jpg"));
    }

    @Test
    public void contactShowsTheSchoolAndOpensMailAndCall() {
        SchoolFixture.seedSchool();
        Activity contact = start(ContactSchool.class);
        // Pops an intent the contact screen starts while opening, so the next read is the email
        // click's.
        shadowOf(contact).getNextStartedActivity();
        assertEquals("Shayamla Heaven Public School", text(contact, R.id.school_name));
        assertEquals("Learn and grow", text(contact, R.id.school_slogan));
        assertEquals("+91-9876500001", text(contact, R.id.call_1));

        contact.findViewById(R.id.contact_us_email_id).performClick();
        // The email click starts a chooser; the send intent sits in its EXTRA_INTENT, with the
        // address percent-encoded in the data string.
        Intent mail = shadowOf(contact).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:office%40shps.example", mail.getDataString());

        // The call only starts once CALL_PHONE is granted; teacherScreensRefuseMistakes shows
        // nothing starts without it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        contact.findViewById(R.id.call_1).performClick();
        Intent call = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialed number drops the country prefix and dash shown on screen.
        assertEquals("tel:9876500001", call.getDataString());
    }

    @Test
    public void chatPostsAsTheTeacherAndStudentsReadTheSameRoom() {
        guestTeacher();
        Activity chat = start(TeacherChat.class);
        type(chat, R.id.input, "Staff meeting at 3 pm");
        chat.findViewById(R.id.fab).performClick();
        idle();

        // The first message in the room carries the teacher's name, designation and picture from
        // the employee record.
        DataSnapshot message = read(SCHOOL + "/ChatRoom").getChildren().iterator().next();
        assertEquals("Guest Teacher", message.child("user").getValue());
        assertEquals("Teacher", message.child("destination").getValue());
        assertTrue(message.child("picUrl").getValue(String.class).endsWith("bayan-ogretmen.jpg"));
        assertEquals(1, ((ListView) chat.findViewById(R.id.list_of_messages)).getCount());

        // The student chat reads the same ChatRoom node, so the teacher's message is its only
        // item.
        Activity studentChat = start(StudentChat.class);
        ListView room = (ListView) studentChat.findViewById(R.id.list_of_messages);
        assertEquals(1, room.getCount());
        assertEquals("Staff meeting at 3 pm", text(room.getChildAt(0), R.id.message_text));
    }

    @Test
    public void absentReportGoesToTheStudentTheSchoolAndTheParentsPhone() throws InterruptedException {
        guestTeacher();
        FacultyModuleTest.student("R101", "Asha Verma");
        SchoolFixture.write(SCHOOL + "/Students/R101/FCM/token", "parent-device-r101");
        // Waits for the endpoint's port if another run holds it; the finally block stops it so the
        // port is freed even on failure.
        FcmEndpoint fcm = FacultyModuleTest.fcm();
        try {
            Activity report = start(AttendanceReport.class);
            // The lower-case roll number is accepted and the student's name fills the report.
            answer("r101");
            assertEquals("Asha Verma", text(report, R.id.tv_report_student_name));
            report.findViewById(R.id.btnSendAbsentReport).performClick();
            idle();

            DataSnapshot own = read(SCHOOL + "/Students/R101/AbsentReport").getChildren().iterator().next();
            assertEquals("Guest Teacher", own.child("reportedBy").getValue());
            assertTrue(own.child("report").getValue(String.class).contains("\"Asha Verma\"  is absent"));
            DataSnapshot all = read(SCHOOL + "/AllAbsentReports").getChildren().iterator().next();
            // The school-wide copy is written in a different sentence form from the student's own
            // copy.
            assertTrue(all.child("report").getValue(String.class).startsWith("Asha Verma, who is student of std Eighth"));
            assertTrue(report.isFinishing());
            // The push is sent off the main looper, so the test polls up to 100 times at 50 ms,
            // about five seconds, before reading what arrived.
            for (int i = 0; i < 100 && fcm.received().isEmpty(); i++) {
                Thread.sleep(50);
            }
            // The push is addressed to the token stored under the student's FCM node.
            assertEquals("parent-device-r101", fcm.received().get(0).to);
            assertEquals("Absent Report", fcm.received().get(0).title);
        } finally {
            fcm.stop();
        }
    }

    @Test
    public void closedChatNoLongerListensToTheRoom() {
        guestTeacher();
        // setup runs the activity through create, start and resume; idle lets the room's first
        // load finish.
        ActivityController<TeacherChat> chat = Robolectric.buildActivity(TeacherChat.class).setup();
        idle();
        ListView room = (ListView) chat.get().findViewById(R.id.list_of_messages);
        chat.pause().stop().destroy();
        SchoolFixture.write(SCHOOL + "/ChatRoom/m1/msg", "Anyone there?");
        // A message written after destroy does not reach the adapter, so the room listener was
        // removed on close.
        assertEquals(0, room.getAdapter().getCount());
    }

    @Test
    public void absentReportStoresTheTextAsTheTeacherEditedIt() {
        guestTeacher();
        FacultyModuleTest.student("R101", "Asha Verma");
        Activity report = start(AttendanceReport.class);
        answer("r101");
        // Text typed into the report field replaces the generated report before it is stored.
        type(report, R.id.et_report, "Asha was absent today. Please call the office.");
        report.findViewById(R.id.btnSendAbsentReport).performClick();
        idle();
        DataSnapshot own = read(SCHOOL + "/Students/R101/AbsentReport").getChildren().iterator().next();
        assertEquals("Asha was absent today. Please call the office.", own.child("report").getValue());
    }

    @Test
    public void rollNumberWithADotIsIncorrectAndAskedAgain() {
        guestTeacher();
        Activity report = start(AttendanceReport.class);
        // A dot in the roll number is refused with a toast while the dialog stays open and the
        // screen stays up, unlike an unknown roll number, which finishes it.
        answer("R.101");
        assertEquals(string(R.string.incorrect_roll_number), ShadowToast.getTextOfLatestToast());
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertFalse(report.isFinishing());
    }

    @Test
    public void schoolChooserTakesTheTeacherCodeAndGoesBackHome() {
        SchoolFixture.seedSchool();
        // A blank school name makes the chooser open without a school already configured.
        prefs().edit().putString("SCHOOL_NAME", "").commit();
        Activity chooser = start(TeacherSchoolChooser.class);
        assertEquals("Shayamla Heaven Public School", ((Spinner) chooser.findViewById(R.id.spinnerTeacherSchool)).getSelectedItem());
        chooser.findViewById(R.id.btnTeacherSchoolGo).performClick();
        idle();
        // The teacher code is read from the database and answered in lower case, so the check
        // accepts it regardless of case.
        answer(read(SCHOOL + "/AppConfiguration/TeacherSchoolCode/code").getValue(String.class).toLowerCase());
        // The chosen school is stored as its display name with the spaces removed.
        assertEquals("ShayamlaHeavenPublicSchool", prefs().getString("SCHOOL_NAME", null));
        assertStarted(chooser, FacultyModule.class);
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void teacherScreensRefuseMistakes() {
        guestTeacher();
        // An empty chat message is not posted.
        Activity chat = start(TeacherChat.class);
        chat.findViewById(R.id.fab).performClick();
        assertEquals(string(R.string.enter_message), ShadowToast.getTextOfLatestToast());
        assertFalse(read(SCHOOL + "/ChatRoom").exists());
        // A roll number no student has.
        Activity report = start(AttendanceReport.class);
        answer("X999");
        assertEquals(string(R.string.incorrect_roll_number), ShadowToast.getTextOfLatestToast());
        // An unknown roll number shows a toast and closes the report screen.
        assertTrue(report.isFinishing());
        // A wrong school code.
        Activity chooser = start(TeacherSchoolChooser.class);
        chooser.findViewById(R.id.btnTeacherSchoolGo).performClick();
        idle();
        answer("WRONG123");
        assertEquals(string(R.string.fac_wrong_school_code), ShadowToast.getTextOfLatestToast());
        // A wrong school code only shows a toast; no screen is started.
        assertNull(shadowOf(chooser).getNextStartedActivity());
        // No call without the phone permission.
        Activity contact = start(ContactSchool.class);
        // Pops the intent recorded while the contact page opens, so the null below concerns only
        // the call.
        shadowOf(contact).getNextStartedActivity();
        contact.findViewById(R.id.call_1).performClick();
        assertNull(shadowOf(contact).getNextStartedActivity());
        // An employee ID the school does not have.
        prefs().edit().putString("employeeID", "EMP404").commit();
        Activity profile = start(FacultyProfile.class);
        assertEquals(string(R.string.configure_ur_emp_id), ShadowToast.getTextOfLatestToast());
        assertTrue(profile.isFinishing());
    }

    /**
     * Unlike FacultyModuleTest.home(), no account is created and no session is set; only the
     * school and the employee ID.
     */
    private static void guestTeacher() {
        SchoolFixture.seedSchool();
        prefs().edit().putString("employeeID", "EMPGT001").commit();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(android.view.View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
