/*
 * Robolectric tests for the student's homework screen. The standard and section come from the
 * signed-in session. A subject spinner is filled from the class's Subjects node, and the list
 * shows the latest homework of the chosen subject, newest on top. The tests also check that a
 * destroyed screen ignores later subject changes, and that without a session it prompts for
 * preferences instead of showing a list.
 */
package info.infinity.shps.student_module.homework;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import info.infinity.shps.R;
import info.infinity.shps.models.Homework;

import static info.infinity.shps.MainActivityTest.signIn;
import static info.infinity.shps.SchoolFixture.SCHOOL;
import static info.infinity.shps.SchoolFixture.idle;
import static info.infinity.shps.SchoolFixture.pass;
import static info.infinity.shps.SchoolFixture.start;
import static org.junit.Assert.assertEquals;

/**
 * Homework (issue 9, job 3): the student's standard and section come from the login.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessHomeworkTest {

    /**
     * Prefixes the school root and adds the value under a new push key.
     */
    private static void push(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(SCHOOL + path).push().setValue(value);
    }

    @Test
    public void theChosenSubjectListsItsLatestHomeworkNewestFirst() {
        // subjects as AddSubject writes them; homework where AssignHomeWork pushes it
        FirebaseDatabase.getInstance().getReference(SCHOOL + "/Subjects/Standard/Fifth").push().child("subject").setValue("Maths");
        FirebaseDatabase.getInstance().getReference(SCHOOL + "/Subjects/Standard/Fifth").push().child("subject").setValue("English");
        push("/Homework/Fifth/A/English", new Homework("Write a letter", "Guest Teacher", "English", 1500000000000L));
        // Five Maths items one minute apart: Exercise 1 is the oldest and Exercise 5 the newest.
        for (int i = 1; i <= 5; i++) {
            push("/Homework/Fifth/A/Maths", new Homework("Exercise " + i, "Guest Teacher", "Maths", 1500000000000L + i * 60000L));
        }
        // Data is written before signIn, so it is in place when the screen first reads it.
        signIn();

        AccessHomework homework = start(AccessHomework.class);
        assertEquals("Fifth", ((TextView) homework.findViewById(R.id.tvStandard)).getText().toString());
        assertEquals("A", ((TextView) homework.findViewById(R.id.tvSection)).getText().toString());
        Spinner subjects = homework.findViewById(R.id.spinnerSubject);
        assertEquals("English", subjects.getSelectedItem());
        RecyclerView list = homework.findViewById(R.id.homework_list);
        // English has only its one homework.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(500, list.getItemAnimator().getAddDuration()); // the chosen animator's own duration

        // Position 1 is Maths.
        subjects.setSelection(1);
        pass(100);
        // Looked up again so the checks read the list that is in the layout after the switch.
        list = homework.findViewById(R.id.homework_list);
        // Only the latest four of the five Maths items are listed: Exercise 1 drops out and
        // Exercise 2 is the oldest, at adapter position 0.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Exercise 2", ((Homework) ((FirebaseRecyclerAdapter) list.getAdapter()).getItem(0)).getHwHomework());
        // Child order need not match screen order, so the row with the smallest top edge is found.
        View top = list.getChildAt(0);
        for (int i = 1; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getTop() < top.getTop()) {
                top = list.getChildAt(i);
            }
        }
        // The top row shows Exercise 5, so the newest homework is displayed first.
        assertEquals("Exercise 5", ((TextView) top.findViewById(R.id.item_model_homework)).getText().toString());
    }

    @Test
    public void subjectsAddedAfterTheScreenClosedDoNotReachIt() {
        FirebaseDatabase.getInstance().getReference(SCHOOL + "/Subjects/Standard/Fifth").push().child("subject").setValue("Maths");
        signIn();
        ActivityController<AccessHomework> homework = Robolectric.buildActivity(AccessHomework.class).setup();
        idle();
        // The spinner is kept from before the destroy so its count can be read afterwards.
        Spinner subjects = homework.get().findViewById(R.id.spinnerSubject);
        homework.pause().stop().destroy();
        FirebaseDatabase.getInstance().getReference(SCHOOL + "/Subjects/Standard/Fifth").push().child("subject").setValue("English");
        idle();
        // The subject added after the destroy never reaches the spinner, which keeps its one
        // entry.
        assertEquals(1, subjects.getCount());
    }

    @Test
    public void withoutStandardAndSectionItAsksToSetThem() {
        // No signIn here, so there is no standard or section.
        AccessHomework homework = start(AccessHomework.class);
        idle();
        assertEquals(View.VISIBLE, homework.findViewById(R.id.tvSetPreferences).getVisibility());
        assertEquals(View.GONE, homework.findViewById(R.id.homework_list).getVisibility());
    }
}
