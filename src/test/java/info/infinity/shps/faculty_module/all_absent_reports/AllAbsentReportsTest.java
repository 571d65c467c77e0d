/*
 * Checks the absent-reports screen against the database: it starts with the empty label shown,
 * then two reports are pushed to the school's AllAbsentReports node a moment apart. Both rows must
 * appear, and the later one, at adapter position 1, must be drawn above position 0.
 */
package info.infinity.shps.faculty_module.all_absent_reports;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import info.infinity.shps.R;
import info.infinity.shps.models.AbsentReport;

import static info.infinity.shps.SchoolFixture.*;
import static info.infinity.shps.administrator.AdminSteps.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AllAbsentReportsTest {

    @Test
    public void showsEachReportAttendanceReportWroteLatestOnTop() {
        AllAbsentReports screen = start(AllAbsentReports.class);
        // Nothing has been pushed yet, so the empty label must be the one showing.
        assertTrue(screen.findViewById(R.id.tv_absent_reports_empty).isShown());

        report("SHPS101", "Asha Verma, who is student of std Fifth is absent.\nParents : Raj Verma / Mina Verma");
        pass(1000);
        report("SHPS102", "Bala Singh, who is student of std Sixth is absent.\nParents : Harpal Singh / Jaspreet Kaur");

        RecyclerView list = screen.findViewById(R.id.absent_reports_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        assertFalse(screen.findViewById(R.id.tv_absent_reports_empty).isShown());
        View latest = row(list, 1);
        assertEquals("SHPS102", text(latest, R.id.tv_absent_roll_no));
        assertTrue(text(latest, R.id.tv_absent_report).startsWith("Bala Singh, who is student of std Sixth"));
        assertEquals("Guest Teacher", text(latest, R.id.tv_absent_reported_by));
        // The time line must start with two digits, a three-letter word and four digits, then a
        // comma.
        assertTrue(text(latest, R.id.tv_absent_time).matches("\\d\\d \\w{3} \\d{4}, .*"));
        // Position 1 sitting higher than position 0 means the list shows adapter order reversed.
        assertTrue(latest.getTop() < row(list, 0).getTop());
    }

    /** What AttendanceReport.addToAllAbsentReports pushes. */
    private static void report(String rollNo, String summary) {
        // ServerValue.TIMESTAMP is filled in by the database with its own time on write, so each
        // report's time comes from the write itself.
        FirebaseDatabase.getInstance().getReference(SCHOOL + "/AllAbsentReports").push()
                .setValue(new AbsentReport(rollNo, summary, ServerValue.TIMESTAMP, "Guest Teacher"));
        pass(100);
    }
}
