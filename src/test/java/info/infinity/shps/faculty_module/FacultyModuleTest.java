/*
 * Robolectric tests drive the teacher's home screen through its navigation drawer and check what
 * each entry starts, which dialog it shows and what it leaves in the default SharedPreferences.
 * Most tests begin with home(), which seeds the school, creates the teacher's account, marks the
 * teacher session logged in and stores an employee ID before the activity starts, so onCreate sees
 * that state. drawer() fires a menu item and then idles the main looper, and answer() fills the
 * latest MaterialDialog's input and presses OK, so a dialog must already be showing. The static
 * helpers are package-private so the other faculty tests reuse them.
 */
package info.infinity.shps.faculty_module;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import fcm.FcmEndpoint;
import info.infinity.shps.R;
import info.infinity.shps.SchoolFixture;
import info.infinity.shps.attendance.AttendanceMainActivity;
import info.infinity.shps.faculty_module.complaint.ReceivedComplaints;
import info.infinity.shps.faculty_module.homework.AssignHomeWork;
import info.infinity.shps.login_module.LoginAs;
import info.infinity.shps.login_module.TeacherLogin;
import info.infinity.shps.modified.newsfeed.NewsFeed;
import info.infinity.shps.teacher_sqlite_db.TeacherSessionManager;

import static info.infinity.shps.SchoolFixture.SCHOOL;
import static info.infinity.shps.SchoolFixture.idle;
import static info.infinity.shps.SchoolFixture.next;
import static info.infinity.shps.SchoolFixture.pass;
import static info.infinity.shps.SchoolFixture.start;
import static info.infinity.shps.SchoolFixture.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The teacher's home (issue 8): signed in from LoginAs, the employee ID set through the drawer's
 * settings, and what each drawer entry opens or does. The static steps are shared by the other
 * faculty tests.
 */
@RunWith(RobolectricTestRunner.class)
public class FacultyModuleTest {

    @Test
    public void teacherSignsInAndSetsEmployeeIdThroughSettings() {
        // The account is created, the create is let to finish, and then the user is signed out, so
        // the home can only be reached by signing in through the login form.
        SchoolFixture.seedSchool();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("teacher@shps.example", "secret1");
        idle();
        FirebaseAuth.getInstance().signOut();

        Activity loginAs = start(LoginAs.class);
        loginAs.findViewById(R.id.teacher).performClick();
        // Advances the clock so the work posted by the click can start TeacherLogin before next()
        // looks for it.
        pass(100);
        TeacherLogin login = next(loginAs, TeacherLogin.class);
        type(login, R.id.etSignUpEmail, "teacher@shps.example");
        type(login, R.id.etSignUpPassword, "secret1");
        login.findViewById(R.id.btnSignUp).performClick();
        idle();
        FacultyModule home = next(login, FacultyModule.class);
        // Before any employee ID is configured, the drawer header has no teacher name.
        assertEquals("", header(home, R.id.name));

        drawer(home, R.id.nav_faculty_setting);
        // The admin password is answered in lower case and the ID as "empgt001", so the settings
        // flow is checked to accept both regardless of case; the assertion below shows the ID is
        // stored upper-cased.
        answer(SchoolFixture.adminPassword().toLowerCase());
        answer("empgt001");

        assertEquals("Guest Teacher", header(home, R.id.name));
        assertEquals("Teacher", header(home, R.id.website));
        assertEquals("EMPGT001", prefs().getString("employeeID", null));
        String title = String.valueOf(((Toolbar) home.findViewById(R.id.toolbar)).getTitle());
        // The greeting depends on the time of day the test runs, so any of the four greeting
        // strings is accepted and the actual title is the failure message.
        assertTrue(title, Arrays.asList(string(R.string.good_morning), string(R.string.good_afternoon),
                string(R.string.good_evening), string(R.string.good_night)).contains(title));
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        FacultyModule home = home();
        // Each row pairs a drawer item id with the activity it must start; assertStarted pops one
        // recorded intent per row, so every check sees only its own entry's start.
        Object[][] entries = {
                {R.id.nav_news_feed, NewsFeed.class}, {R.id.nav_admin_assignment, UploadAssignment.class},
                {R.id.nav_assign_homework, AssignHomeWork.class}, {R.id.nav_complaints, ReceivedComplaints.class},
                {R.id.nav_update_attendance, UpdateAttendance.class},
                {R.id.nav_taken_attendance_history, AttendanceHistory.class},
                {R.id.nav_teacher_chat, TeacherChat.class}, {R.id.nav_contact_us, ContactSchool.class}};
        for (Object[] entry : entries) {
            drawer(home, (Integer) entry[0]);
            assertStarted(home, (Class<?>) entry[1]);
        }

        // This entry starts its screen only after background and delayed work, so awaitStart runs
        // the clock first. The extra is 0 because no classroom has been saved yet; -1 as the
        // default tells a missing extra apart from zero.
        drawer(home, R.id.nav_attendance);
        awaitStart(home);
        assertEquals(0, assertStarted(home, AttendanceMainActivity.class).getIntExtra("numberOfClassrooms", -1));

        // The absent report asks for the phone permission first and opens once it is granted.
        drawer(home, R.id.nav_absent_report);
        // Robolectric records the permission request as a started activity with the
        // REQUEST_PERMISSIONS action, which has to be popped here or the later assertStarted would
        // read it.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());
        // The grant is delivered by hand with request code 100; once it arrives the screen starts
        // the report.
        home.onRequestPermissionsResult(100, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertStarted(home, AttendanceReport.class);

        // Changing school is behind the admin password; on success the chooser starts and the home
        // finishes itself.
        drawer(home, R.id.nav_change_school);
        answer(SchoolFixture.adminPassword());
        assertStarted(home, TeacherSchoolChooser.class);
        assertTrue(home.isFinishing());
    }

    @Test
    public void calendarShowsTheSchoolCalendarPage() {
        FacultyModule home = home();
        // The URL is written under the seeded school's configuration; findIn then walks the
        // calendar dialog's views to reach its WebView.
        SchoolFixture.write(SCHOOL + "/AppConfiguration/Calender/url", "https://calendar.example.com/shps");
        drawer(home, R.id.nav_calender);
        WebView page = (WebView) findIn(ShadowDialog.getLatestDialog(), WebView.class);
        assertEquals("https://calendar.example.com/shps", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void calendarIsTheConfiguredSchools() {
        FacultyModule home = home();
        // With SCHOOL_NAME set, the calendar is read from that school's configuration, so the
        // second URL is loaded and the seeded school's one is ignored.
        prefs().edit().putString("SCHOOL_NAME", "GreenValleySchool").commit();
        SchoolFixture.write(SCHOOL + "/AppConfiguration/Calender/url", "https://calendar.example.com/shps");
        SchoolFixture.write("SHPS/GreenValleySchool/AppConfiguration/Calender/url", "https://calendar.example.com/gvs");
        drawer(home, R.id.nav_calender);
        WebView page = (WebView) findIn(ShadowDialog.getLatestDialog(), WebView.class);
        assertEquals("https://calendar.example.com/gvs", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void signOutConfirmsAndReturnsToLoginAs() {
        FacultyModule home = home();
        drawer(home, R.id.nav_faculty_sign_out);
        // The confirmation greets the teacher by the name from the employee record before the exit
        // question.
        assertEquals("Hello Guest Teacher ! " + string(R.string.are_you_sure_to_exit), dialogText(R.id.content_text));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        idle();
        assertStarted(home, LoginAs.class);
        // Confirming clears both the Firebase user and the local teacher session, and the login
        // choice screen opens.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(new TeacherSessionManager(home).isLoggedIn());
    }

    @Test
    public void resetAsksThenReportsTheDataDeleted() {
        FacultyModule home = home();
        drawer(home, R.id.nav_faculty_reset);
        assertEquals(string(R.string.all_data_will_be_deleted), dialogText(R.id.content_text));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        idle();
        // After confirming, the same latest dialog shows the deleted title.
        assertEquals(string(R.string.deleted), dialogText(R.id.title_text));
    }

    @Test
    public void rateOpensTheAppsStorePage() {
        FacultyModule home = home();
        drawer(home, R.id.nav_teacher_rate_app);
        Intent store = shadowOf(home).getNextStartedActivity();
        // The store intent targets the details page for the app's own package id.
        assertEquals("market://details?id=info.infinity.shps", store.getDataString());
    }

    @Test
    public void updateCheckComparesTheVersionCode() {
        FacultyModule home = home();
        // Version code 2 is above the app's own; homeRefusesMistakes shows that 1 counts as no
        // update, so here the update dialog appears.
        update(2);
        drawer(home, R.id.nav_teacher_app_update);
        assertEquals(string(R.string.update_dialog_title), dialogText(R.id.alertTitle));
    }

    @Test
    public void eachChangeOfARequiredUpdateShowsOneDialog() {
        FacultyModule home = home();
        // Counting from the dialogs already shown keeps any dialog that home() itself opens out of
        // the comparison.
        int shown = ShadowDialog.getShownDialogs().size();
        // Each write with isUpdateNecessary "yes" reaches a live listener on the update settings,
        // and each one adds exactly one dialog: three writes, three more dialogs.
        update(2, "yes");
        update(3, "yes");
        update(4, "yes");
        assertEquals(shown + 3, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void updateChecksAreNotRepeatedByLaterChanges() {
        FacultyModule home = home();
        // Two drawer checks are made and then the settings change; no new dialog appears, so the
        // one-off checks leave no listener behind that fires on later writes.
        update(2);
        drawer(home, R.id.nav_teacher_app_update);
        drawer(home, R.id.nav_teacher_app_update);
        int shown = ShadowDialog.getShownDialogs().size();
        update(3);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void homeRefusesMistakes() {
        // An empty employee ID starts the home as if none had been configured.
        FacultyModule home = home("");
        // A wrong admin password does not open the employee ID dialog.
        drawer(home, R.id.nav_faculty_setting);
        answer("WRONG");
        assertEquals(string(R.string.wrong_admin_password), ShadowToast.getTextOfLatestToast());
        // A wrong password shows a toast and closes the password dialog without opening the
        // employee ID one.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // An empty employee ID is asked for again.
        drawer(home, R.id.nav_faculty_setting);
        answer(SchoolFixture.adminPassword());
        answer("");
        assertEquals(string(R.string.enter_emp_id), ShadowToast.getTextOfLatestToast());
        // The empty ID leaves the ID dialog showing so the teacher can answer again.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // An unknown employee ID leaves the teacher's screens closed.
        answer("EMP404");
        assertEquals("Configure Your Employee ID", header(home, R.id.website));
        drawer(home, R.id.nav_assign_homework);
        assertEquals(string(R.string.configure_ur_emp_id), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        // The app's own version is no update.
        update(1);
        drawer(home, R.id.nav_teacher_app_update);
        assertEquals(string(R.string.no_update_dialog_title), dialogText(R.id.alertTitle));
    }

    // ---- steps shared by the faculty tests

    /** The seeded school with the guest teacher signed in on this device, at the teacher's home. */
    static FacultyModule home() {
        return home("EMPGT001");
    }

    /**
     * Order matters: the school is seeded and the account created and let finish before the
     * session flag and employee ID are written, and the activity starts last so it reads all of
     * them.
     */
    static FacultyModule home(String employeeId) {
        SchoolFixture.seedSchool();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("teacher@shps.example", "secret1");
        idle();
        new TeacherSessionManager(RuntimeEnvironment.getApplication()).setLogin(true);
        prefs().edit().putString("employeeID", employeeId).commit();
        return start(FacultyModule.class);
    }

    /** A student as EnrollNewStudent writes one. */
    static void student(String roll, String name) {
        // Writes one student's info map under the seeded school's Students node, keyed by roll
        // number, in 8-A.
        Map<String, Object> info = new HashMap<>();
        info.put("rollNo", roll);
        info.put("name", name);
        info.put("std", "Eighth");
        info.put("sec", "A");
        info.put("fName", "Ravi Verma");
        info.put("fPhoneNo", "9811100001");
        info.put("mName", "Sita Verma");
        SchoolFixture.write(SCHOOL + "/Students/" + roll + "/StudentsInfo", info);
    }

    static android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * performIdentifierAction routes the item as a tap would; idle then runs whatever the
     * selection posted.
     */
    static void drawer(Activity home, int itemId) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** Types into the showing input dialog and presses its OK. */
    static void answer(String text) {
        // Casts the latest dialog, so the call fails unless that dialog is a MaterialDialog with
        // an input field.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    /** Lets the clock run until the screen has started something (AsyncTask, then postDelayed). */
    static void awaitStart(Activity from) {
        // Runs at most 50 steps of 100 ms, about five seconds of clock, stopping early once a
        // start is recorded; it does not fail by itself, leaving the caller's assertStarted to
        // report a missing start.
        for (int i = 0; i < 50 && shadowOf(from).peekNextStartedActivity() == null; i++) {
            pass(100);
        }
    }

    /** The update settings as the school keeps them in the console. */
    private static void update(int versionCode) {
        // A plain version write marks the update as not necessary, so only the version comparison
        // is exercised.
        update(versionCode, "no");
    }

    private static void update(int versionCode, String necessary) {
        Map<String, Object> update = new HashMap<>();
        update.put("isUpdateNecessary", necessary);
        update.put("versionCode", versionCode);
        SchoolFixture.write(SCHOOL + "/AppConfiguration/Update", update);
    }

    static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /**
     * Pops the next recorded start, so each call consumes one intent; the component's class name
     * must equal the expected screen's.
     */
    static Intent assertStarted(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " was not started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The FCM stand-in on the app's port, waiting while another run on this machine holds it. */
    static FcmEndpoint fcm() throws InterruptedException {
        // Tries the port up to 151 times, sleeping two seconds after each busy attempt except the
        // last, about five minutes in all, then rethrows the busy error.
        for (int i = 0; ; i++) {
            try {
                return FcmEndpoint.start(8765);
            } catch (IllegalStateException busy) {
                if (i == 150) {
                    throw busy;
                }
                Thread.sleep(2000);
            }
        }
    }

    private static String header(Activity home, int id) {
        // Reads a text view from the first header view of the navigation drawer.
        return ((TextView) ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(id)).getText().toString();
    }

    /**
     * Breadth-first walk from the dialog's decor view, returning the first view of the given type
     * or null when there is none.
     */
    private static android.view.View findIn(Dialog dialog, Class<?> type) {
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
        views.add(dialog.getWindow().getDecorView());
        while (!views.isEmpty()) {
            android.view.View view = views.poll();
            if (type.isInstance(view)) {
                return view;
            }
            if (view instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                    views.add(((android.view.ViewGroup) view).getChildAt(i));
                }
            }
        }
        return null;
    }
}
