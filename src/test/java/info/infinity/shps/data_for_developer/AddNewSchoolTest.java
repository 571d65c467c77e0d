/*
 * Robolectric tests of AddNewSchool and of the data seedSchool puts in the database and Storage.
 * They cover refusal of an incomplete form or of a school name that cannot be a database key, a
 * second school filled under its own node, and the school spinner's listener ending when the
 * screen is destroyed. Schools are listed under "Schools", and each school's data sits under
 * "SHPS/" plus its name without spaces, as the second-school test reads "SHPS/GreenValleySchool".
 * The add helper fills every required field and fires the add menu action; stored checks a Storage
 * path through its download URL.
 */
package info.infinity.shps.data_for_developer;

import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import info.infinity.shps.R;
import info.infinity.shps.SchoolFixture;

import java.io.File;

import static info.infinity.shps.SchoolFixture.SCHOOL;
import static info.infinity.shps.SchoolFixture.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddNewSchoolTest {

    @Test
    public void addActionSeedsTheSchoolTheAppServes() throws Exception {
        SchoolFixture.seedSchool();

        // Only the first child under Schools is checked, which is enough because the seed adds a
        // single school.
        DataSnapshot schools = read("Schools");
        assertEquals("Shayamla Heaven Public School",
                schools.getChildren().iterator().next().child("name").getValue(String.class));
        DataSnapshot config = read(SCHOOL + "/AppConfiguration");
        // The seed creates ten administrator passwords and eight-character student and teacher
        // school codes.
        assertEquals(10, config.child("AdministratorPasswords").getChildrenCount());
        assertEquals(8, config.child("StudentSchoolCode/code").getValue(String.class).length());
        assertEquals(8, config.child("TeacherSchoolCode/code").getValue(String.class).length());
        assertEquals("9876500001", config.child("ContactUs/contact1").getValue(String.class));
        assertEquals("Active", config.child("Activation/isActive").getValue(String.class));
        assertEquals("R. Sharma", read(SCHOOL + "/Principal/principalName").getValue(String.class));
        assertEquals(2, read(SCHOOL + "/DigitalVideoContent/Maths").getChildrenCount());
        assertEquals(2, read(SCHOOL + "/Gallery/Videos").getChildrenCount());
        assertTrue(read(SCHOOL + "/Subjects/Standard").getChildrenCount() > 0);
        assertEquals("Guest Teacher", read(SCHOOL + "/Teachers/EMPGT001/TeacherInfo/name").getValue(String.class));
        assertEquals("EMPGT001", read(SCHOOL + "/AllTeachersInfo/EMPGT001/id").getValue(String.class));

        // Each sample file must be present and non-empty, not merely listed.
        for (String file : new String[]{"Gallery/photo_album_file_here.json", "Results/roll_number_result.html",
                "Gallery/Videos/sample_empty_video.mp4", "DigitalVideoContent/Hindi/sample_empty_video.mp4",
                "TimeTable/Class/1_time_table.html", "TimeTable/Exam/12_time_table.html"}) {
            assertTrue(file, stored(SCHOOL + "/" + file));
        }
    }

    @Test
    public void anEmptyRequiredFieldShowsFieldRequiredAndWritesNothing() {
        AddNewSchool addNewSchool = SchoolFixture.start(AddNewSchool.class);
        SchoolFixture.type(addNewSchool, R.id.etSchoolName, "Shayamla Heaven Public School");
        SchoolFixture.type(addNewSchool, R.id.etSchoolEmail, "office@shps.example");
        shadowOf(addNewSchool).clickMenuItem(R.id.ic_action_add_new_school);
        SchoolFixture.idle();

        // Only the empty slogan gets "Field Required" while the filled name has no error, and
        // neither Schools nor SHPS is written, so validation runs before any write.
        assertEquals("Field Required", ((EditText) addNewSchool.findViewById(R.id.etSchoolSlogan)).getError().toString());
        assertEquals(null, ((EditText) addNewSchool.findViewById(R.id.etSchoolName)).getError());
        assertFalse(read("Schools").exists());
        assertFalse(read("SHPS").exists());
    }

    @Test
    public void aSecondSchoolGetsItsOwnGuestTeacherAdmissionsAndResults() {
        // Spaces are dropped to form the key GreenValleySchool, and the configured SCHOOL node
        // stays empty because another school was added.
        AddNewSchool addNewSchool = add("Green Valley School");   // the stored school stays ShayamlaHeavenPublicSchool
        assertTrue(addNewSchool.isFinishing());

        DataSnapshot school = read("SHPS/GreenValleySchool");
        assertEquals("Guest Teacher", school.child("Teachers/EMPGT001/TeacherInfo/name").getValue(String.class));
        assertEquals("EMPGT001", school.child("AllTeachersInfo/EMPGT001/id").getValue(String.class));
        assertTrue(school.child("Admissions/admissionProcedure").exists());
        assertTrue(school.child("Results/ROLL_NUMBER").exists());
        assertFalse(read(SCHOOL).exists());
    }

    @Test
    public void aSchoolNameThatCanNotBeAKeyIsRefused() {
        // The name contains '.', which the Firebase Realtime Database does not allow in keys, so
        // the name field gets an error and nothing is written.
        AddNewSchool addNewSchool = add("St. Mary's School");
        assertNotNull(((EditText) addNewSchool.findViewById(R.id.etSchoolName)).getError());
        assertFalse(addNewSchool.isFinishing());
        assertFalse(read("Schools").exists());
        assertFalse(read("SHPS").exists());
    }

    @Test
    public void aClosedAddNewSchoolNoLongerFillsTheSchoolSpinner() {
        ActivityController<AddNewSchool> screen = Robolectric.buildActivity(AddNewSchool.class).setup();
        SchoolFixture.idle();
        Spinner schools = screen.get().findViewById(R.id.spinnerSchool);
        // The screen is destroyed before the school name is written, so a spinner still without an
        // adapter shows its listener was removed on destroy.
        screen.pause().stop().destroy();
        SchoolFixture.write("Schools/school1/name", "Green Valley School");
        assertNull(schools.getAdapter());
    }

    /** Fills AddNewSchool's form as seedSchool does, with another school name, and adds it. */
    private static AddNewSchool add(String name) {
        AddNewSchool addNewSchool = SchoolFixture.start(AddNewSchool.class);
        SchoolFixture.type(addNewSchool, R.id.etSchoolName, name);
        SchoolFixture.type(addNewSchool, R.id.etSchoolSlogan, "Learn and grow");
        SchoolFixture.type(addNewSchool, R.id.etSchoolEmail, "office@school.example");
        SchoolFixture.type(addNewSchool, R.id.etSchoolContact1, "9876500001");
        SchoolFixture.type(addNewSchool, R.id.etPrincipalName, "R. Sharma");
        SchoolFixture.type(addNewSchool, R.id.etPrincipalEmail, "principal@school.example");
        SchoolFixture.type(addNewSchool, R.id.etPrincipalContact, "9876500002");
        // The video service field takes the same "YES" value as seedSchool.
        SchoolFixture.type(addNewSchool, R.id.etVideoService, "YES");
        shadowOf(addNewSchool).clickMenuItem(R.id.ic_action_add_new_school);
        SchoolFixture.idle();
        return addNewSchool;
    }

    /** Whether the Storage stand-in holds a non-empty file at the path, asked through its download URL. */
    private static boolean stored(String path) throws InterruptedException {
        // The path is taken relative to the bucket root, so callers pass the full school-prefixed
        // path.
        Task<Uri> url = FirebaseStorage.getInstance().getReferenceFromUrl("gs://YOUR_PROJECT_ID.appspot.com/")
                .child(path).getDownloadUrl();
        // Polls at most 100 times at 20 ms, about two seconds; a task still incomplete then counts
        // as not stored because isSuccessful is false.
        for (int i = 0; i < 100 && !url.isComplete(); i++) {
            Thread.sleep(20);
        }
        // The URL's path is opened as a local file, so an empty file also counts as not stored.
        return url.isSuccessful() && new File(url.getResult().getPath()).length() > 0;
    }
}
