/*
 * Checks five administrator screens, EnrollNewStudent, ManageStudent, ManageToppers, ManagePicture
 * and TraceAllTeachersInfo, by adding two items and making one refused mistake, then comparing the
 * school's database nodes and the screen's list rows. The private helpers at the end chain
 * SchoolFixture and AdminSteps calls: fill types the fewest fields a student needs, enroll adds a
 * photo, submits and waits for the form to close, and topper and upload repeat one add. Uploads
 * finish off the main thread, so the tests wait with waitFor instead of a single idle.
 */
package info.infinity.shps.administrator;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import info.infinity.shps.R;
import info.infinity.shps.administrator.trace_teacher.TraceAllTeachersInfo;

import static info.infinity.shps.SchoolFixture.*;
import static info.infinity.shps.administrator.AdminSteps.*;
import static org.junit.Assert.*;

/** Issue 6: the grid's screens that were missing, each with two items and one harmless mistake. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // pictures hold their real pixels
public class AdminScreensTest {

    /**
     * FORM, FIELDS and the test's value array run in parallel: entry i is typed into FORM[i] and
     * read back from child FIELDS[i], so all three must keep the same fifteen-entry order.
     */
    private static final int[] FORM = {R.id.et_student_name, R.id.et_student_roll_no, R.id.et_student_payment_id,
            R.id.et_student_gender, R.id.et_student_father_name, R.id.et_student_dob,
            R.id.et_student_father_email, R.id.et_student_father_phone, R.id.et_student_mother_name,
            R.id.et_student_mother_email, R.id.et_student_mother_phone, R.id.et_student_address,
            R.id.et_student_last_school, R.id.et_student_admission_date, R.id.et_student_medium};
    private static final String[] FIELDS = {"name", "rollNo", "paymentID", "gender", "fName", "dob", "fEmail",
            "fPhoneNo", "mName", "mEmail", "mPhoneNo", "address", "lSchl", "admsnDate", "medium"};

    @Test
    public void enrollNewStudentWritesTheStudentAndHisFeesUnderTheUpperCasedRoll() {
        // The roll is typed in lower case as "shps101" but must be saved under SHPS101 with rollNo
        // "SHPS101", which is why index 1 is compared differently below.
        String[] asha = {"Asha Verma", "shps101", "PAY101", "Female", "Raj Verma", "12/04/2014",
                "raj@example.com", "9876543210", "Mina Verma", "mina@example.com", "9876543211",
                "12 MG Road, Bhopal", "St. Mary's", "01/04/2019", "English"};
        EnrollNewStudent form = start(EnrollNewStudent.class);
        for (int i = 0; i < FORM.length; i++) {
            type(form, FORM[i], asha[i]);
        }
        choose(form, R.id.spinner_student_std, "Eighth");
        choose(form, R.id.spinner_student_section, "B");
        // "12ooo" contains the letter o, so the fee check must refuse it and set an error on the
        // fee field.
        type(form, R.id.et_student_total_fee, "12ooo");
        click(form, R.id.btn_enroll_student);
        assertNotNull(error(form, R.id.et_student_total_fee));
        type(form, R.id.et_student_total_fee, "12000");
        // Adds a photo, submits and waits until the form closes, which it does only after the
        // save.
        enroll(form);
        // The second student goes through fill, with roll shps102 and a fee of 15000.
        enroll("Bala Singh", "shps102", "Sixth", "15000");

        DataSnapshot student = read(SCHOOL + "/Students/SHPS101/StudentsInfo");
        for (int i = 0; i < FIELDS.length; i++) {
            // Each typed value must come back under its own child, except the roll, which must be
            // upper-cased.
            assertEquals(FIELDS[i], i == 1 ? "SHPS101" : asha[i], student.child(FIELDS[i]).getValue());
        }
        // The words the homework lists read: Homework/Eighth/B.
        assertEquals("Eighth|B", fields(student, "std", "sec"));
        // The picked photo must be saved as a URL of a stored file.
        assertTrue(stored(student.child("picUrl").getValue()));
        assertEquals("Bala Singh", value("/Students/SHPS102/StudentsInfo/name"));
        // The fee node is expected as the typed total, nothing paid and the whole total due:
        // 15000, 0 and 15000.
        assertEquals("15000|0|15000", fields(read(SCHOOL + "/Students/SHPS102/BaseFee"), "totalFee", "paidFee", "dueFee"));
    }

    @Test
    public void enrollingWithoutAPhotoOrANameIsRefused() {
        EnrollNewStudent form = fill("Asha Verma", "SHPS101", "Fifth", "12000");
        // With no photo picked, the submit answers with a dialog that OK closes.
        click(form, R.id.btn_enroll_student);
        press("OK");
        // A name of a single space still counts as missing, even once a photo is picked.
        type(form, R.id.et_student_name, " ");
        click(form, R.id.student_profile_picture);
        pick(form);
        click(form, R.id.btn_enroll_student);
        assertNotNull(error(form, R.id.et_student_name));
        assertFalse(form.isFinishing());
        // Neither refusal may write anything under Students.
        assertNull(value("/Students"));
    }

    @Test
    public void manageStudentListsTheStudentsAndOpensTheProfile() {
        write(SCHOOL + "/Students/SHPS101/StudentsInfo", student("Asha Verma", "SHPS101", "Fifth"));
        write(SCHOOL + "/Students/SHPS102/StudentsInfo", student("Bala Singh", "SHPS102", "Sixth"));
        // A device registered for a roll that has no record.
        write(SCHOOL + "/Students/SHPS103/FCM/token", "device-token-103");
        ManageStudent screen = start(ManageStudent.class);
        RecyclerView list = screen.findViewById(R.id.manage_student_recycler_view);
        // Three children under Students give three rows, and the rows follow key order, so SHPS103
        // is row 2.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("SHPS103", text(row(list, 2), R.id.tv_student_item_roll_no));
        // A roll with no record still gets a row, with an empty name.
        assertEquals("", text(row(list, 2), R.id.tv_student_item_name));
        assertEquals("Sixth", text(row(list, 1), R.id.tv_student_item_std));

        // Tapping row 1 opens StudentProfile and passes that roll in ROLL_NUMBER.
        row(list, 1).performClick();
        StudentProfile profile = next(screen, StudentProfile.class);
        assertEquals("SHPS102", profile.getIntent().getStringExtra("ROLL_NUMBER"));
        assertEquals("Bala Singh", text(profile, R.id.user_profile_name));
    }

    @Test
    public void manageToppersAddsTwoAndRemovesOneAfterConfirmation() {
        ManageToppers screen = start(ManageToppers.class);
        type(screen, R.id.et_topper_name, "Asha Verma");
        click(screen, R.id.btn_add_topper);
        // A name alone is refused, with an error on the standard field.
        assertNotNull(error(screen, R.id.et_topper_std));
        // The first topper is added before any picture is picked, and the second after one is
        // picked.
        topper(screen, "Asha Verma", "Fifth", "98.4%");
        click(screen, R.id.iv_topper_picture);
        pick(screen);
        topper(screen, "Bala Singh", "Sixth", "97%");
        RecyclerView list = screen.findViewById(R.id.toppers_recycler_view);
        // The second add uploads its picture first, so the test waits until the list shows both.
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        // Tapping a row asks for confirmation, and only Delete removes that topper from the
        // database and the list.
        row(list, 0).performClick();
        idle();
        press("Delete");
        assertEquals(1, read(SCHOOL + "/Toppers").getChildrenCount());
        // Only the topper added second remains, together with its stored picture.
        assertEquals("Bala Singh|Sixth|97%", fields(first("/Toppers"), "name", "std", "score"));
        assertTrue(stored(first("/Toppers").child("picUrl").getValue()));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void managePictureUploadsPickedPicturesToTheGallery() {
        ManagePicture screen = start(ManagePicture.class);
        type(screen, R.id.et_picture_name, "Sports Day");
        // Uploading before a picture is picked only shows a toast and writes nothing.
        click(screen, R.id.btn_upload_picture);
        assertEquals(screen.getString(R.string.admin_pick_picture_first), ShadowToast.getTextOfLatestToast());
        upload(screen, "Sports Day");
        upload(screen, "Annual Function");

        DataSnapshot pictures = read(SCHOOL + "/Gallery/Pictures");
        assertEquals(2, pictures.getChildrenCount());
        for (DataSnapshot picture : pictures.getChildren()) {
            Object url = picture.child("url").getValue();
            // Each picture's url must name a stored file under the Gallery/photos/ storage path.
            assertTrue(stored(url) && url.toString().contains("/Gallery/photos/"));
        }
        RecyclerView list = screen.findViewById(R.id.pictures_recycler_view);
        // Row 1 is the picture uploaded second.
        assertEquals("Annual Function", text(row(list, 1), R.id.tv_picture_item_name));
        final ImageView shown = (ImageView) row(list, 1).findViewById(R.id.iv_picture_item);
        // Glide loads the image asynchronously, so the test waits until the row shows the picked
        // colour instead of a placeholder.
        waitFor(() -> showsPicture(shown));
    }

    @Test
    public void traceAllTeachersListsTheTeachersAndOpensAProfile() {
        TraceAllTeachersInfo screen = start(TraceAllTeachersInfo.class);
        // The empty-state view is shown until a teacher exists.
        assertTrue(screen.findViewById(R.id.tv_trace_teachers_empty).isShown());
        // teacher writes both the per-teacher node and AllTeachersInfo.
        teacher("EMPGT001", "Guest Teacher");
        teacher("EMP077", "Anil Kumar");
        RecyclerView list = screen.findViewById(R.id.trace_teachers_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        assertFalse(screen.findViewById(R.id.tv_trace_teachers_empty).isShown());
        // The list follows key order: EMP077 sorts before EMPGT001 because '0' comes before 'G',
        // so the teacher added second is row 0.
        assertEquals("Anil Kumar", text(row(list, 0), R.id.item_model_teacherName));

        row(list, 1).performClick();
        TeacherProfile profile = next(screen, TeacherProfile.class);
        // The chosen teacher's id travels in the ID extra to TeacherProfile.
        assertEquals("EMPGT001", profile.getIntent().getStringExtra("ID"));
        assertEquals("Guest Teacher", text(profile, R.id.tvProfileName));
    }

    /**
     * Types only the name, roll, standard, father's name, father's phone and fee, and picks no
     * photo.
     */
    private static EnrollNewStudent fill(String name, String roll, String std, String fee) {
        EnrollNewStudent form = start(EnrollNewStudent.class);
        type(form, R.id.et_student_name, name);
        type(form, R.id.et_student_roll_no, roll);
        choose(form, R.id.spinner_student_std, std);
        type(form, R.id.et_student_father_name, "Harpal Singh");
        type(form, R.id.et_student_father_phone, "9876500011");
        type(form, R.id.et_student_total_fee, fee);
        return form;
    }

    /**
     * Selects by visible text, so the test does not depend on the spinner's order; an absent item
     * leaves the selection as it was, and with duplicate entries the last match wins.
     */
    private static void choose(EnrollNewStudent form, int spinner, String item) {
        Spinner choices = (Spinner) form.findViewById(spinner);
        for (int i = 0; i < choices.getCount(); i++) {
            if (item.equals(choices.getItemAtPosition(i))) {
                choices.setSelection(i);
            }
        }
    }

    private static void enroll(String name, String roll, String std, String fee) {
        enroll(fill(name, roll, std, fee));
    }

    private static void enroll(EnrollNewStudent form) {
        click(form, R.id.student_profile_picture);
        pick(form);
        click(form, R.id.btn_enroll_student);
        // The form finishes only after the photo upload and the save, so the test waits for that.
        waitFor(form::isFinishing);
    }

    private static void topper(ManageToppers screen, String name, String std, String score) {
        type(screen, R.id.et_topper_name, name);
        type(screen, R.id.et_topper_std, std);
        type(screen, R.id.et_topper_score, score);
        click(screen, R.id.btn_add_topper);
    }

    private static void upload(ManagePicture screen, String name) {
        type(screen, R.id.et_picture_name, name);
        click(screen, R.id.iv_pick_picture);
        pick(screen);
        click(screen, R.id.btn_upload_picture);
        // Once one picture exists the count test always passes, so on the second call only the
        // cleared name field shows that this upload finished.
        waitFor(() -> read(SCHOOL + "/Gallery/Pictures").getChildrenCount() > 0
                && ((EditText) screen.findViewById(R.id.et_picture_name)).length() == 0);
    }
}
