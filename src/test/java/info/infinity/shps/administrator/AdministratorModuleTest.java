/*
 * Robolectric tests of the administrator grid screen. They check that its twelve cells carry the
 * admin action labels and open their screens, and that its overflow menu starts the syllabus and
 * add-book screens and signs out. They also check that the notification cell posts to the school
 * topic, and that the update dialog reacts to the AppConfiguration/Update node. Update tests write
 * the node before and after the grid opens, so the grid must keep listening to it while open for
 * later writes in the same test to take effect.
 */
package info.infinity.shps.administrator;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import fcm.FcmEndpoint;
import info.infinity.shps.R;
import info.infinity.shps.administrator.trace_teacher.TraceAllTeachersInfo;
import info.infinity.shps.faculty_module.AddPayment;
import info.infinity.shps.faculty_module.all_absent_reports.AllAbsentReports;
import info.infinity.shps.login_module.LoginAs;
import info.infinity.shps.modified.newsfeed.NewsFeed;

import static info.infinity.shps.SchoolFixture.*;
import static info.infinity.shps.administrator.AdminSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdministratorModuleTest {

    @Test
    public void gridAfterAdminLoginOpensEveryScreenAndSignOutEndsTheSession() {
        seedSchool();
        AdministratorModule grid = signIn();

        GridView cells = grid.findViewById(R.id.grid_view);
        // Each label is read by inflating the adapter's view with a null convertView, so the array
        // length is the adapter count and the order must match array_admin_actions exactly.
        String[] names = new String[cells.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((TextView) cells.getAdapter().getView(i, null, cells).findViewById(R.id.textView1)).getText().toString();
        }
        assertArrayEquals(grid.getResources().getStringArray(R.array.array_admin_actions), names);
        assertEquals(12, names.length);
        // Each index is a cell position; the null at index 1 is the notification cell, which opens
        // an input dialog instead of a screen and is covered by its own test.
        Class<?>[] screens = {NewsFeed.class, null, AllAbsentReports.class, EnrollNewStudent.class,
                AdminEditTeacherProfile.class, ManageTeacher.class, ManageStudent.class, AddPayment.class,
                ManageToppers.class, ManagePicture.class, AdminAddVideo.class, TraceAllTeachersInfo.class};
        for (int i = 0; i < screens.length; i++) {
            if (screens[i] != null) {
                // asSubclass throws ClassCastException if an entry is not an Activity, so only
                // activity classes may appear here.
                Activity screen = cell(grid, i, screens[i].asSubclass(Activity.class));
                assertFalse(screens[i].getSimpleName(), screen.isFinishing());
            }
        }
        // Each menu click is paired with one getNextStartedActivity read, so clicks and reads must
        // stay in this alternating order.
        shadowOf(grid).clickMenuItem(R.id.action_syllabus);
        assertEquals(Syllabus.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
        shadowOf(grid).clickMenuItem(R.id.action_add_book);
        assertEquals(AddBookIntoLibrary.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());

        shadowOf(grid).clickMenuItem(R.id.action_admin_sign_out);
        assertTrue(grid.isFinishing());
        // Sign-out must do three things: finish the grid, leave no Firebase user, and set
        // isAdminLoggedIn to false; the default of true makes a missing key fail the check.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(grid).getBoolean("isAdminLoggedIn", true));
        LoginAs again = start(LoginAs.class);
        pass(300);
        // A fresh LoginAs, given time to react, must start nothing, so a signed-out admin is not
        // sent back to the grid.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void notificationCellSendsTheMessageToTheSchoolTopic() throws Exception {
        FcmEndpoint fcm = fcm();
        try {
            AdministratorModule grid = grid();
            ((GridView) grid.findViewById(R.id.grid_view)).performItemClick(null, 1, 1);
            input("PTM on Saturday at 10 am");
            press("OK");
            FcmEndpoint.Message push = message(fcm, "Important Notification");
            assertEquals("/topics/ShayamlaHeavenPublicSchool", push.to);
            assertEquals("PTM on Saturday at 10 am", push.body);
        } finally {
            fcm.stop();
        }
    }

    @Test
    public void updateDialogAppearsOnlyForAHigherVersionCode() {
        // With versionCode 1 the grid treats the app as current and shows no dialog; the later
        // write changes only the versionCode child to 2, which must be enough to raise it.
        write(SCHOOL + "/AppConfiguration/Update", update("YES", 1));
        AdministratorModule grid = grid();
        assertNull(ShadowDialog.getLatestDialog());

        write(SCHOOL + "/AppConfiguration/Update/versionCode", 2);
        assertNotNull(find(top(), TextView.class, grid.getString(R.string.update_required)));
        press("OK");
        Intent store = shadowOf(grid).getNextStartedActivity();
        // Pressing OK opens the store page for the app's package and also finishes the grid.
        assertEquals("market://details?id=info.infinity.shps", store.getDataString());
        assertTrue(grid.isFinishing());
    }

    @Test
    public void aRotatedGridAsksForTheUpdateOnce() {
        write(SCHOOL + "/AppConfiguration/Update", update("YES", 1));
        ActivityController<AdministratorModule> grid = Robolectric.buildActivity(AdministratorModule.class).setup();
        idle();
        // recreate builds a second grid instance; if the first one's listener survived, the write
        // below would show two dialogs, so a count of 1 proves one live listener.
        grid.recreate();
        idle();
        write(SCHOOL + "/AppConfiguration/Update/versionCode", 2);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void updateNodeThatDoesNotAskForAnUpdateIsIgnored() {
        // Five writes in turn: flag "no", flag missing, mixed-case "yES", versionCode removed by
        // writing null, then flag "YES" with no versionCode; none may raise the dialog, so the
        // flag is matched case-sensitively and both children are required.
        write(SCHOOL + "/AppConfiguration/Update", update("no", 5));
        AdministratorModule grid = grid();
        Map<String, Object> noFlag = new HashMap<>();
        noFlag.put("versionCode", 6);
        write(SCHOOL + "/AppConfiguration/Update", noFlag);
        write(SCHOOL + "/AppConfiguration/Update", update("yES", 7));
        write(SCHOOL + "/AppConfiguration/Update/versionCode", null);
        write(SCHOOL + "/AppConfiguration/Update/isUpdateNecessary", "YES");
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(grid.isFinishing());
    }

    /**
     * Builds the two-child map the Update node holds, so one write replaces both the flag and the
     * version code.
     */
    private static Map<String, Object> update(String necessary, int versionCode) {
        Map<String, Object> update = new HashMap<>();
        update.put("isUpdateNecessary", necessary);
        update.put("versionCode", versionCode);
        return update;
    }
}
