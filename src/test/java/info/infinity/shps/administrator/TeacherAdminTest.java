/*
 * Robolectric tests of teacher administration and the student profile screen. They add a teacher
 * through AdminEditTeacherProfile with a camera or gallery photo, edit him, refuse a teacher
 * without an id and recover from a failed upload. They also cover ManageTeacher's list, search,
 * popup actions and listener teardown, and StudentProfile for a present and an absent roll number.
 * Each test seeds the database or fills a form, drives views through Robolectric shadows, then
 * reads the database back. The popup helper always acts on row 0, so the teacher of interest must
 * be the first row when it is called.
 */
package info.infinity.shps.administrator;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Spinner;

import com.desmond.squarecamera.CameraActivity;
import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import info.infinity.shps.R;
import info.infinity.shps.image_picker.PickerActivity;

import static info.infinity.shps.SchoolFixture.*;
import static info.infinity.shps.administrator.AdminSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5, jobs 1-3: adding and editing a teacher, ManageTeacher, and a student's profile. */
@RunWith(RobolectricTestRunner.class)
public class TeacherAdminTest {

    @Test
    public void addsATeacherWithACameraPhotoThenEditsHim() {
        // Camera permission is granted up front so choosing the camera starts CameraActivity
        // directly instead of a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AdminEditTeacherProfile form = start(AdminEditTeacherProfile.class);
        // The id field is editable only for a new teacher; in edit mode below it is disabled.
        assertTrue(form.findViewById(R.id.et_teacher_id).isEnabled());
        type(form, R.id.et_full_name, "Ravi Kumar");
        type(form, R.id.et_teacher_id, "emp077");
        type(form, R.id.et_teacher_designation, "PGT Physics");
        type(form, R.id.et_teacher_contact_no, "9876512345");
        ((Spinner) form.findViewById(R.id.spinner_experience)).setSelection(7);
        click(form, R.id.teacher_profile_picture);
        // Option 0 of the picture chooser leads to the intent started for result that is then run
        // in CameraActivity.
        choose(0);
        Intent asked = shadowOf(form).peekNextStartedActivityForResult().intent;
        CameraActivity camera = start(CameraActivity.class, asked);
        // The camera's result code and data are handed back to the form as the system would on
        // return from the camera.
        shadowOf(form).receiveResult(asked, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        click(form, R.id.btn_register_teacher);
        // Saving uploads the photo before writing, so the test waits for the form to finish
        // instead of checking at once.
        waitFor(form::isFinishing);

        // The typed id "emp077" is stored upper-cased, both as the key "EMP077" and as the id
        // field.
        DataSnapshot saved = read(SCHOOL + "/AllTeachersInfo/EMP077");
        // The AllTeachersInfo entry must equal the TeacherInfo under Teachers, so both copies are
        // written with the same value.
        assertEquals(saved.getValue(), value("/Teachers/EMP077/TeacherInfo"));
        assertEquals("EMP077|Ravi Kumar|7", fields(saved, "id", "name", "experience"));
        String picUrl = (String) saved.child("picUrl").getValue();
        assertTrue(stored(picUrl));

        // Edit mode is entered through the EmpID and PicUrl extras; the existing picture URL is
        // carried over rather than uploaded again.
        AdminEditTeacherProfile edit = start(AdminEditTeacherProfile.class,
                new Intent().putExtra("EmpID", "EMP077").putExtra("PicUrl", picUrl));
        assertFalse(edit.findViewById(R.id.et_teacher_id).isEnabled());
        assertEquals("Ravi Kumar", text(edit, R.id.et_full_name));
        type(edit, R.id.et_teacher_designation, "HOD Physics");
        click(edit, R.id.btn_register_teacher);
        // An edit without a new picture finishes without waiting, and the stored picUrl stays the
        // one passed in.
        assertTrue(edit.isFinishing());
        assertEquals("HOD Physics|7|" + picUrl, fields(read(SCHOOL + "/Teachers/EMP077/TeacherInfo"),
                "designation", "experience", "picUrl"));
    }

    @Test
    public void aNewTeacherWithoutAnIdIsNotSaved() {
        AdminEditTeacherProfile form = start(AdminEditTeacherProfile.class);
        type(form, R.id.et_full_name, "Ravi Kumar");
        click(form, R.id.btn_register_teacher);
        // A missing id shows an error on its input layout, the form stays open and nothing is
        // written.
        assertNotNull(error(form, R.id.input_layout_teacher_id));
        assertFalse(form.isFinishing());
        assertNull(value("/AllTeachersInfo"));
    }

    @Test
    public void aFailedPictureUploadShowsSaveAgain() {
        AdminEditTeacherProfile form = start(AdminEditTeacherProfile.class);
        type(form, R.id.et_full_name, "Ravi Kumar");
        type(form, R.id.et_teacher_id, "emp078");
        click(form, R.id.teacher_profile_picture);
        // Option 1 goes to the gallery picker, whose result is answered with a generated picture
        // below.
        choose(1);
        Uri photo = picture();
        answer(next(form, PickerActivity.class), photo);
        // Deleting the picked file before saving makes the upload fail.
        new File(photo.getPath()).delete();   // gone from the gallery before the save
        click(form, R.id.btn_register_teacher);
        View save = form.findViewById(R.id.btn_register_teacher);
        // After the failed upload the save button must be visible again and no teacher record may
        // exist.
        waitFor(() -> save.getVisibility() == View.VISIBLE);
        assertNull(value("/AllTeachersInfo"));
    }

    @Test
    public void manageTeacherListsSearchesViewsEditsAndDeletes() {
        seedSchool();
        teacher("EMP077", "Ravi Kumar");
        ManageTeacher screen = start(ManageTeacher.class);
        RecyclerView list = screen.findViewById(R.id.manage_teacher_recycler_view);
        // Two rows: the seeded guest teacher EMPGT001 and the added EMP077.
        assertEquals(2, list.getAdapter().getItemCount());

        SearchView search = (SearchView) shadowOf(screen).getOptionsMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("Rav", false);
        idle();
        // The list is read again after each query because the search may give the RecyclerView a
        // new adapter, as the teardown test below relies on.
        list = screen.findViewById(R.id.manage_teacher_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("EMP077", text(row(list, 0), R.id.item_model_teacherEmpID));

        // With "Rav" only EMP077 is listed, so row 0 is his; view profile passes the id as "ID",
        // edit passes it as "EmpID".
        popup(list, R.id.action_view_profile);
        assertEquals("EMP077", next(screen, TeacherProfile.class).getIntent().getStringExtra("ID"));
        popup(list, R.id.action_edit_profile);
        assertEquals("EMP077", next(screen, AdminEditTeacherProfile.class).getIntent().getStringExtra("EmpID"));
        popup(list, R.id.action_delete_profile);
        // Confirming Delete removes only EMP077; the guest teacher must remain.
        press("Delete");
        assertNull(value("/AllTeachersInfo/EMP077"));
        assertNotNull(value("/AllTeachersInfo/EMPGT001"));
    }

    @Test
    public void replacedAndClosedTeacherListsStopFollowingTheTeachers() {
        teacher("EMP077", "Ravi Kumar");
        ActivityController<ManageTeacher> screen = Robolectric.buildActivity(ManageTeacher.class).setup();
        idle();
        RecyclerView list = screen.get().findViewById(R.id.manage_teacher_recycler_view);
        SearchView search = (SearchView) shadowOf(screen.get()).getOptionsMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("R", false);
        idle();
        // Each query leaves its own adapter; both are kept to check that neither keeps updating
        // later.
        RecyclerView.Adapter<?> typedR = list.getAdapter();
        search.setQuery("Ra", false);
        idle();
        RecyclerView.Adapter<?> typedRa = list.getAdapter();
        screen.pause().stop().destroy();
        // The new teacher matches both "R" and "Ra", so a count still at 1 shows the replaced
        // adapter and the destroyed screen's adapter both stopped listening.
        teacher("EMP078", "Rahul Jain");
        assertEquals(1, typedR.getItemCount());
        assertEquals(1, typedRa.getItemCount());
    }

    @Test
    public void studentProfileShowsTheStudentOrClosesWhenThereIsNone() {
        write(SCHOOL + "/Students/SHPS101/StudentsInfo", student("Asha Verma", "SHPS101", "Fifth"));
        StudentProfile profile = start(StudentProfile.class, new Intent().putExtra("ROLL_NUMBER", "SHPS101"));
        assertEquals("Asha Verma", text(profile, R.id.user_profile_name));
        // The father's contact is displayed with a "+91-" prefix added to the stored number.
        assertEquals("+91-9876543210", text(profile, R.id.father_contact));
        assertFalse(profile.isFinishing());

        StudentProfile missing = start(StudentProfile.class, new Intent().putExtra("ROLL_NUMBER", "SHPS404"));
        // A roll number with no StudentsInfo closes the screen and shows the configure_ur_roll_no
        // toast.
        assertTrue(missing.isFinishing());
        assertEquals(missing.getString(R.string.configure_ur_roll_no), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens row 0's overflow popup, invokes its listener directly with the chosen item, then idles
     * so the started activity or database work completes before checks.
     */
    private static void popup(RecyclerView list, int item) {
        row(list, 0).findViewById(R.id.manage_teacher_overflow).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }
}
