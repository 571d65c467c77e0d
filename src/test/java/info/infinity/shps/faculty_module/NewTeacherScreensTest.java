/*
 * Robolectric tests for the teacher screens opened from the drawer: homework assignment,
 * assignment upload, attendance taking and its history, the monthly attendance update and received
 * complaints. Each test first trips one input check of its screen, then enters two items and reads
 * back what the screen stored through SchoolFixture.read or what another screen lists. Setup,
 * drawer and dialog steps come from FacultyModuleTest; pickClass, addStudent, typeIn and
 * fillAttendance drive the forms in this class.
 */
package info.infinity.shps.faculty_module;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import info.infinity.shps.R;
import info.infinity.shps.SchoolFixture;
import info.infinity.shps.attendance.AttendanceMainActivity;
import info.infinity.shps.faculty_module.complaint.ReceivedComplaints;
import info.infinity.shps.faculty_module.homework.AssignHomeWork;
import info.infinity.shps.student_module.homework.AccessHomework;

import static info.infinity.shps.SchoolFixture.SCHOOL;
import static info.infinity.shps.SchoolFixture.idle;
import static info.infinity.shps.SchoolFixture.next;
import static info.infinity.shps.SchoolFixture.read;
import static info.infinity.shps.SchoolFixture.start;
import static info.infinity.shps.SchoolFixture.type;
import static info.infinity.shps.faculty_module.FacultyModuleTest.answer;
import static info.infinity.shps.faculty_module.FacultyModuleTest.prefs;
import static info.infinity.shps.faculty_module.FacultyModuleTest.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The teacher screens written for the drawer (issue 8): each with two items and one mistake its
 * code checks for.
 */
@RunWith(RobolectricTestRunner.class)
public class NewTeacherScreensTest {

    @Test
    public void homeworkReachesTheStudentsHomeworkList() {
        FacultyModule home = FacultyModuleTest.home();
        FacultyModuleTest.drawer(home, R.id.nav_assign_homework);
        Activity assign = next(home, AssignHomeWork.class);
        // Spinner positions 10 and 0 give standard Eighth and section A, as the path read back
        // below shows.
        pickClass(assign, 10, 0);
        assign.findViewById(R.id.btnAssignHomework).performClick();
        // Submitting with no homework text puts an error on the field and stores nothing.
        assertEquals(string(R.string.cant_be_empty), ((EditText) assign.findViewById(R.id.etHomework)).getError());
        for (String homework : new String[]{"Learn the table of 8", "Write an essay on rain"}) {
            type(assign, R.id.etHomework, homework);
            assign.findViewById(R.id.btnAssignHomework).performClick();
            idle();
        }
        // Reads the first stored homework entry; it carries the assigning teacher's name from the
        // employee record.
        DataSnapshot first = read(SCHOOL + "/Homework/Eighth/A/SubjectName").getChildren().iterator().next();
        assertEquals("Guest Teacher", first.child("hwTeacherName").getValue());

        // The student of 8-A, as SetStudentRollNumber leaves the preferences on login.
        prefs().edit().putString("prefStandard", "Eighth").putString("prefSection", "A").commit();
        Activity homeworkList = start(AccessHomework.class);
        RecyclerView list = (RecyclerView) homeworkList.findViewById(R.id.homework_list);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void uploadAssignmentStoresTwoAssignmentsWithTheirFiles() throws IOException {
        SchoolFixture.seedSchool();
        Activity upload = start(UploadAssignment.class);
        // Section position 1 gives B, so the assignments are read back from Eighth/B.
        pickClass(upload, 10, 1);
        type(upload, R.id.etAssignmentTitle, "Project");
        upload.findViewById(R.id.btnUploadAssignment).performClick();
        // A title alone is refused with a toast until a file has been picked.
        assertEquals(string(R.string.fac_choose_file), ShadowToast.getTextOfLatestToast());

        for (String title : new String[]{"Leaf collection", "Rain gauge"}) {
            // Tapping the file field starts a picker; the test answers that started intent with
            // RESULT_OK and a temporary file's URI.
            upload.findViewById(R.id.tvAssignmentFile).performClick();
            File file = File.createTempFile(title.replace(' ', '_'), ".pdf");
            Files.write(file.toPath(), title.getBytes());
            shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(file)));
            type(upload, R.id.etAssignmentTitle, title);
            upload.findViewById(R.id.btnUploadAssignment).performClick();
            idle();
        }
        DataSnapshot assignments = read(SCHOOL + "/Assignments/Eighth/B");
        assertEquals(2, assignments.getChildrenCount());
        DataSnapshot first = assignments.getChildren().iterator().next();
        assertEquals("Leaf collection", first.child("title").getValue());
        // The stored url is a file URI whose contents match what was picked, so each assignment
        // keeps its own file.
        File stored = new File(Uri.parse(first.child("url").getValue(String.class)).getPath());
        assertEquals("Leaf collection", new String(Files.readAllBytes(stored.toPath())));
    }

    @Test
    public void attendanceIsTakenForAClassroomAndShownInTheHistory() {
        Activity history = start(AttendanceHistory.class);
        // Before any attendance is saved, the history shows its empty text.
        assertEquals(string(R.string.fac_no_attendance_taken), ((TextView) history.findViewById(R.id.tvFacultyListEmpty)).getText().toString());

        // With zero classrooms the screen asks for one at once, and its OK stays disabled while
        // the input is empty.
        AttendanceMainActivity attendance = start(AttendanceMainActivity.class,
                new Intent().putExtra("numberOfClassrooms", 0));
        MaterialDialog classroomPrompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertFalse(classroomPrompt.getActionButton(DialogAction.POSITIVE).isEnabled());
        answer("8-A");
        attendance.findViewById(R.id.fabAttendanceAdd).performClick();
        answer("8-B");
        ListView list = (ListView) attendance.findViewById(R.id.lvAttendance);
        assertEquals(2, list.getCount());

        // Opens the first classroom, 8-A, where the students are added.
        list.performItemClick(null, 0, 0);
        attendance.findViewById(R.id.fabAttendanceAdd).performClick();
        Dialog studentPrompt = ShadowDialog.getLatestDialog();
        typeIn(studentPrompt, R.id.content, "Asha Verma");
        studentPrompt.findViewById(R.id.positiveButton).performClick();
        // A student without a scholar number gets an error on that field and is not added, which
        // the count of two confirms.
        assertEquals(string(R.string.enter_scholar_number), ((EditText) studentPrompt.findViewById(R.id.scholarNumber)).getError());
        typeIn(studentPrompt, R.id.scholarNumber, "R101");
        studentPrompt.findViewById(R.id.positiveButton).performClick();
        addStudent(attendance, "Bala Singh", "R102");
        assertEquals(2, list.getCount());
        // One item click before saving gives the one present, one absent split that the history
        // line reports.
        list.performItemClick(null, 0, 0);
        attendance.findViewById(R.id.btnSaveAttendance).performClick();

        history = start(AttendanceHistory.class);
        ListView lines = (ListView) history.findViewById(R.id.lvFacultyList);
        assertEquals(1, lines.getCount());
        // The expected line is built from the date shown on the attendance screen, then the
        // classroom and the counts.
        assertEquals(((TextView) attendance.findViewById(R.id.tvAttendanceDate)).getText() + "  8-A : 1 present, 1 absent",
                lines.getItemAtPosition(0));
    }

    @Test
    public void updateAttendancePublishesTheMonthOfTwoStudents() {
        SchoolFixture.seedSchool();
        FacultyModuleTest.student("R101", "Asha Verma");
        FacultyModuleTest.student("R102", "Bala Singh");
        Activity update = start(UpdateAttendance.class);
        // An unknown roll number shows a toast and writes nothing; the last assertion checks that
        // no upper-cased X999 node appears.
        fillAttendance(update, "x999", "20");
        assertEquals(string(R.string.incorrect_roll_number), ShadowToast.getTextOfLatestToast());
        // Lower-case roll numbers find the upper-cased students, so the screen upper-cases the
        // input before looking it up.
        fillAttendance(update, "r101", "20");
        fillAttendance(update, "r102", "18");

        // The month path uses the current year and the US English month name, so the test reads
        // the same node whenever it runs.
        String month = SCHOOL + "/Students/%s/Attendance/" + Calendar.getInstance().get(Calendar.YEAR) + "/"
                + new java.text.DateFormatSymbols(java.util.Locale.US).getMonths()[Calendar.getInstance().get(Calendar.MONTH)];
        // The present days are stored as the typed strings, not as numbers.
        assertEquals("20", read(String.format(month, "R101") + "/pVal").getValue());
        assertEquals("18", read(String.format(month, "R102") + "/pVal").getValue());
        assertFalse(read(SCHOOL + "/Students/X999").exists());
    }

    @Test
    public void receivedComplaintsListsTheSchoolsComplaintsNewestFirst() {
        SchoolFixture.seedSchool();
        Activity empty = start(ReceivedComplaints.class);
        // With no complaints the empty text is visible.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tvFacultyListEmpty).getVisibility());

        Map<String, Object> complaint = new HashMap<>();
        complaint.put("from", "Parent of R101");
        complaint.put("complaint", "Bus was late");
        // One complaint is a map and one a plain string, so both shapes must be listed.
        SchoolFixture.write(SCHOOL + "/Complaints/-c1", complaint);
        SchoolFixture.write(SCHOOL + "/Complaints/-c2", "Water cooler broken");
        ListView list = (ListView) start(ReceivedComplaints.class).findViewById(R.id.lvFacultyList);
        assertEquals(2, list.getCount());
        // The later key comes first, and the map is shown as "key : value" lines joined by a
        // newline.
        assertEquals("Water cooler broken", list.getItemAtPosition(0));
        assertEquals("complaint : Bus was late\nfrom : Parent of R101", list.getItemAtPosition(1));
    }

    /** Chooses a standard and a section; the standard's subjects then load. */
    private static void pickClass(Activity activity, int standard, int section) {
        ((Spinner) activity.findViewById(R.id.spinnerClassStandard)).setSelection(standard);
        ((Spinner) activity.findViewById(R.id.spinnerClassSection)).setSelection(section);
        // Idling after the selections lets the spinner listeners run, which loads the chosen
        // standard's subjects.
        idle();
    }

    /**
     * Adds one student through the same prompt a teacher would use, with both fields filled.
     */
    private static void addStudent(Activity attendance, String name, String scholarNumber) {
        attendance.findViewById(R.id.fabAttendanceAdd).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        typeIn(prompt, R.id.content, name);
        typeIn(prompt, R.id.scholarNumber, scholarNumber);
        prompt.findViewById(R.id.positiveButton).performClick();
    }

    private static void typeIn(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /**
     * Only the roll number and present days vary; absent, holiday and leave days are fixed, and
     * idle lets the write finish before the next call.
     */
    private static void fillAttendance(Activity update, String roll, String present) {
        type(update, R.id.etAttendanceRollNo, roll);
        type(update, R.id.etPresentDays, present);
        type(update, R.id.etAbsentDays, "2");
        type(update, R.id.etHolidays, "4");
        type(update, R.id.etLeaveDays, "0");
        update.findViewById(R.id.btnUpdateAttendance).performClick();
        idle();
    }
}
