package info.infinity.shps.data_for_developer;

import android.net.Uri;
import android.widget.EditText;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import info.infinity.shps.R;
import info.infinity.shps.SchoolFixture;

import static info.infinity.shps.SchoolFixture.SCHOOL;
import static info.infinity.shps.SchoolFixture.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddNewSchoolTest {

    @Test
    public void addActionSeedsTheSchoolTheAppServes() throws Exception {
        SchoolFixture.seedSchool();

        DataSnapshot schools = read("Schools");
        assertEquals("Shayamla Heaven Public School",
                schools.getChildren().iterator().next().child("name").getValue(String.class));
        DataSnapshot config = read(SCHOOL + "/AppConfiguration");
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

        assertEquals("Field Required", ((EditText) addNewSchool.findViewById(R.id.etSchoolSlogan)).getError().toString());
        assertEquals(null, ((EditText) addNewSchool.findViewById(R.id.etSchoolName)).getError());
        assertFalse(read("Schools").exists());
        assertFalse(read("SHPS").exists());
    }

    /** Whether the Storage stand-in holds a file at the path, asked through its download URL. */
    private static boolean stored(String path) throws InterruptedException {
        Task<Uri> url = FirebaseStorage.getInstance().getReferenceFromUrl("gs://YOUR_PROJECT_ID.appspot.com/")
                .child(path).getDownloadUrl();
        for (int i = 0; i < 100 && !url.isComplete(); i++) {
            Thread.sleep(20);
        }
        return url.isSuccessful();
    }
}
