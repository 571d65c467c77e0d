/*
 * Keeps the chosen month and year in fields. They start at the current month and can be changed
 * through a date picker whose day is ignored. On submit, the roll number and all four counts must
 * be non-empty. The roll number is then checked by a one-shot read of that student's StudentsInfo
 * node, and only if that node exists is an AttendanceInfo with a server timestamp written under
 * Attendance/year/monthName. Success clears the form, and an unknown roll number shows an error
 * toast instead.
 */
package info.infinity.shps.faculty_module;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import info.infinity.shps.R;
import info.infinity.shps.app.MySharedPreferencesHelper;
import info.infinity.shps.models.AttendanceInfo;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * Publishes a student's attendance for a month (days present, absent, holidays and leaves) to
 * SHPS/school/Students/roll/Attendance/year/month, replacing what was published for that month.
 */
public class UpdateAttendance extends AppCompatActivity {

    private EditText rollNoView, presentView, absentView, holidayView, leaveView;
    private TextView monthView;
    /**
     * month is zero-based as in Calendar (0 is January), which matches DatePickerDialog and also
     * indexes the DateFormatSymbols month array.
     */
    private int month, year;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_attendance);
        setTitle(getResources().getString(R.string.fac_update_attendance));
        rollNoView = findViewById(R.id.etAttendanceRollNo);
        monthView = findViewById(R.id.tvAttendanceMonth);
        presentView = findViewById(R.id.etPresentDays);
        absentView = findViewById(R.id.etAbsentDays);
        holidayView = findViewById(R.id.etHolidays);
        leaveView = findViewById(R.id.etLeaveDays);

        Calendar today = Calendar.getInstance();
        setMonth(today.get(Calendar.MONTH), today.get(Calendar.YEAR));
        monthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on day 1 of the currently chosen month; only the picked month
                // and year are kept.
                new DatePickerDialog(UpdateAttendance.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int pickedYear, int pickedMonth, int dayOfMonth) {
                        setMonth(pickedMonth, pickedYear);
                    }
                }, year, month, 1).show();
            }
        });
        findViewById(R.id.btnUpdateAttendance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAttendance();
            }
        });
    }

    private void setMonth(int month, int year) {
        this.month = month;
        this.year = year;
        monthView.setText(getMonthName() + " " + year);
    }

    private String getMonthName() {
        // Locale.US keeps the month names, which become database keys, in English whatever the
        // device language; month 2 gives "March".
        return new DateFormatSymbols(Locale.US).getMonths()[month];
    }

    private void updateAttendance() {
        // Trimming and uppercasing make "ab12 " and "AB12" address the same student node.
        final String rollNo = rollNoView.getText().toString().trim().toUpperCase();
        if (TextUtils.isEmpty(rollNo)) {
            rollNoView.setError(getResources().getString(R.string.enter_roll_no));
            return;
        }
        // The counts are checked in the order present, absent, holidays, leave, and the first
        // empty one gets the error and stops the submit. Only emptiness is checked; the text is
        // stored exactly as typed.
        for (EditText countView : new EditText[]{presentView, absentView, holidayView, leaveView}) {
            if (TextUtils.isEmpty(countView.getText().toString())) {
                countView.setError(getResources().getString(R.string.cant_be_empty));
                return;
            }
        }
        final DatabaseReference studentReference = FirebaseDatabase.getInstance().getReference()
                .child("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                .child("Students")
                .child(rollNo);
        studentReference.child("StudentsInfo").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Writing only when StudentsInfo exists means a mistyped roll number does not
                // create a new student node.
                if (dataSnapshot.exists()) {
                    // setValue replaces the whole month node, so submitting the same month again
                    // overwrites its earlier counts.
                    studentReference.child("Attendance").child(String.valueOf(year)).child(getMonthName())
                            .setValue(new AttendanceInfo(rollNo, presentView.getText().toString(),
                                    absentView.getText().toString(), holidayView.getText().toString(),
                                    leaveView.getText().toString(), getMonthName(), String.valueOf(year),
                                    ServerValue.TIMESTAMP));
                    // The toast and the form reset follow as soon as the write is issued; they do
                    // not wait for the server to confirm it.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.successfully_updated), Toast.LENGTH_SHORT).show();
                    rollNoView.setText("");
                    presentView.setText("");
                    absentView.setText("");
                    holidayView.setText("");
                    leaveView.setText("");
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.incorrect_roll_number), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
