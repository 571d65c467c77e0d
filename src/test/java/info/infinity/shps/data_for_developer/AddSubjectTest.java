/*
 * Robolectric tests that AddSubject pushes one subject under the standard chosen in its spinner,
 * and that its school spinner stops updating once the screen is destroyed.
 */
package info.infinity.shps.data_for_developer;

import android.widget.Spinner;

import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import info.infinity.shps.R;
import info.infinity.shps.SchoolFixture;

import static info.infinity.shps.SchoolFixture.SCHOOL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AddSubjectTest {

    @Test
    public void addPushesASubjectUnderTheChosenStandard() {
        AddSubject addSubject = SchoolFixture.start(AddSubject.class);
        ((Spinner) addSubject.findViewById(R.id.spinnerVideoSection)).setSelection(14);   // Eleventh-Comm
        // Idling lets the spinner's selection listener run before the add button is clicked.
        SchoolFixture.idle();
        addSubject.findViewById(R.id.tvAddVideo).performClick();
        SchoolFixture.idle();

        DataSnapshot standard = SchoolFixture.read(SCHOOL + "/Subjects/Standard");
        // Exactly one standard and one pushed child must exist; the push key is generated, so the
        // child is reached through the iterator, and with no name typed the subject is
        // "SubjectName".
        assertEquals(1, standard.getChildrenCount());
        DataSnapshot subjects = standard.child("Eleventh-Comm");
        assertEquals(1, subjects.getChildrenCount());
        assertEquals("SubjectName", subjects.getChildren().iterator().next().child("subject").getValue(String.class));
    }

    @Test
    public void aClosedAddSubjectNoLongerFillsTheSchoolSpinner() {
        ActivityController<AddSubject> screen = Robolectric.buildActivity(AddSubject.class).setup();
        SchoolFixture.idle();
        Spinner schools = screen.get().findViewById(R.id.spinnerSchool);
        // Destroying before the write means a spinner still without an adapter proves the school
        // listener was detached.
        screen.pause().stop().destroy();
        SchoolFixture.write("Schools/school1/name", "Green Valley School");
        assertNull(schools.getAdapter());
    }
}
