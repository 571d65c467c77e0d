/*
 * Reads the history lines from the local DatabaseManager once, in onCreate, then closes the
 * manager. The lines are shown as plain rows in the shared faculty list layout, and when there are
 * none the layout's empty-message view is shown with a no-attendance text.
 */
package info.infinity.shps.faculty_module;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import info.infinity.shps.R;
import info.infinity.shps.attendance.database.DatabaseManager;

import java.util.List;

/**
 * Lists the attendance taken so far on this device: per day and classroom, how many students
 * were present and absent.
 */
public class AttendanceHistory extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faculty_list);
        setTitle(getResources().getString(R.string.fac_attendance_history));

        DatabaseManager databaseManager = new DatabaseManager(this);
        List<String> history = databaseManager.getHistory();
        // The manager can be closed before the list is built because the adapter only works from
        // the returned List.
        databaseManager.close();
        ListView listView = findViewById(R.id.lvFacultyList);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, history));
        // The empty view is only ever made visible here, because the list is loaded once and never
        // refreshed.
        if (history.isEmpty()) {
            TextView emptyView = findViewById(R.id.tvFacultyListEmpty);
            emptyView.setText(getResources().getString(R.string.fac_no_attendance_taken));
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
