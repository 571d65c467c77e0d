/*
 * Runs the on-device attendance register in two modes that share one ListView: the classroom list
 * while classroom is null, and a classroom's students while it is set. showClassrooms and
 * showStudents swap the adapter, choice mode, visible controls and options menu, and reload
 * entries from DatabaseManager so that entry positions match the list rows. The chosen day lives
 * in date as yyyy-MM-dd; changing it reloads the students' marks for that day, and Save writes the
 * ticks back. Dialogs for adding, deleting and picking dates report back through the listener
 * interfaces this activity implements.
 */
package info.infinity.shps.attendance;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import info.infinity.shps.R;
import info.infinity.shps.attendance.database.DatabaseManager;
import info.infinity.shps.attendance.interfaces.AdapterClickListener;
import info.infinity.shps.attendance.interfaces.DateBackListener;
import info.infinity.shps.attendance.interfaces.OnAlertClick;
import info.infinity.shps.attendance.interfaces.PopupClickListener;
import info.infinity.shps.attendance.interfaces.PromptListener;
import info.infinity.shps.attendance.interfaces.PromptListenerNameAndScholarNumber;
import info.infinity.shps.attendance.material_dialog.CustomAlertDialog;
import info.infinity.shps.attendance.material_dialog.PromptDialogNameAndScholarNumber;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Takes attendance on the device. It first lists the classrooms; a classroom opens its students,
 * each ticked when present on the chosen day, and Save stores the day's marks. The + button adds
 * a classroom or a student, a long press deletes one.
 */
public class AttendanceMainActivity extends AppCompatActivity implements AdapterClickListener,
        PopupClickListener, OnAlertClick, PromptListener, PromptListenerNameAndScholarNumber, DateBackListener {

    private DatabaseManager databaseManager;
    private ListView listView;
    private TextView dateView, emptyView;
    private Button saveButton;
    /**
     * The rows currently shown; index i matches list position i, which the Save loop, deletion and
     * OnItemClick rely on.
     */
    private List<DatabaseManager.Entry> entries;
    // The open classroom, or null while the classroom list shows.
    private DatabaseManager.Entry classroom;
    /**
     * The chosen day as yyyy-MM-dd; pickDate parses it back, and the database matches marks by
     * this exact text.
     */
    private String date;
    /**
     * Holds the long-pressed row between the popup and the confirm callback, which gets no
     * position of its own.
     */
    private int positionToDelete;
    /**
     * Kept so OnPrompt can close it once the student is added.
     */
    private PromptDialogNameAndScholarNumber studentDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_main);
        databaseManager = new DatabaseManager(this);
        listView = findViewById(R.id.lvAttendance);
        dateView = findViewById(R.id.tvAttendanceDate);
        emptyView = findViewById(R.id.tvAttendanceEmpty);
        saveButton = findViewById(R.id.btnSaveAttendance);

        Calendar today = Calendar.getInstance();
        // Calendar months count from 0, hence the +1. This runs before showClassrooms, so date is
        // set before any student list or date picker needs it; with no classroom open it only sets
        // the label.
        OnPress(today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.MONTH) + 1, today.get(Calendar.YEAR));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OnItemClick(position);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                PopupMenu popupMenu = new PopupMenu(AttendanceMainActivity.this, view);
                popupMenu.getMenuInflater().inflate(R.menu.menu_attendance_row, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        OnPopupClick(position, item.getItemId());
                        return true;
                    }
                });
                popupMenu.show();
                return true;
            }
        });
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(false);
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies each row's tick into its entry by position before saving, so unticked
                // students are stored as absent instead of being left unmarked.
                for (int i = 0; i < entries.size(); i++) {
                    entries.get(i).present = listView.isItemChecked(i);
                }
                databaseManager.saveAttendance(date, entries);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.fac_attendance_saved), Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.fabAttendanceAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button adds a classroom in list mode and a student inside a classroom.
                if (classroom == null) {
                    showClassroomPrompt();
                } else {
                    studentDialog = new PromptDialogNameAndScholarNumber(AttendanceMainActivity.this);
                    studentDialog.setTitle(getResources().getString(R.string.fac_add_student));
                    studentDialog.setPositiveButton(getResources().getString(R.string.fac_add));
                    studentDialog.setOnPositiveClickListener(AttendanceMainActivity.this);
                    studentDialog.show();
                }
            }
        });

        showClassrooms();
        // The home screen counts the classrooms first; with none yet, ask for the first one.
        if (getIntent().getIntExtra("numberOfClassrooms", 0) == 0) {
            showClassroomPrompt();
        }
    }

    private void showClassrooms() {
        // Setting classroom back to null switches every mode-dependent callback back to classroom
        // handling.
        classroom = null;
        setTitle(getResources().getString(R.string.fac_classrooms));
        entries = databaseManager.getClassrooms();
        // No choice mode here, so a tap on a row opens the classroom instead of ticking it.
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        // The adapter displays each Entry's toString, which is the bare name for classrooms.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, entries));
        emptyView.setText(getResources().getString(R.string.fac_no_classroom));
        emptyView.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
        dateView.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        invalidateOptionsMenu();
    }

    private void showStudents() {
        setTitle(classroom.name);
        // Reloaded from the database each time, so any ticks not yet saved are replaced by the
        // stored marks for date.
        entries = databaseManager.getStudents(classroom.id, date);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, entries));
        for (int i = 0; i < entries.size(); i++) {
            // Restores each student's saved mark; students with no mark for the day start
            // unticked.
            listView.setItemChecked(i, entries.get(i).present);
        }
        emptyView.setText(getResources().getString(R.string.fac_no_student));
        emptyView.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
        dateView.setVisibility(View.VISIBLE);
        // Save is hidden when the classroom has no students, so the save loop never runs on an
        // empty list.
        saveButton.setVisibility(entries.isEmpty() ? View.GONE : View.VISIBLE);
        // Rebuilds the options menu so that the month summary item follows the mode.
        invalidateOptionsMenu();
    }

    private void showClassroomPrompt() {
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.fac_add_classroom))
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(getResources().getString(R.string.fac_classroom_name), "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        OnPrompt(input.toString().trim());
                    }
                })
                .negativeText(getResources().getString(R.string.cancel))
                .show();
    }

    /**
     * Opens a date picker; the pick comes back as a day, or as a month when wholeMonth is set.
     */
    private void pickDate(final boolean wholeMonth) {
        // date is yyyy-MM-dd, so the parts are year, month and day; the month is lowered by one
        // because the picker counts months from 0.
        String[] parts = date.split("-");
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                if (wholeMonth) {
                    // For a month pick the chosen day is dropped and only the month and year go to
                    // the summary.
                    OnPress(month + 1, year);
                } else {
                    OnPress(dayOfMonth, month + 1, year);
                }
            }
        }, Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2])).show();
    }

    @Override
    public void OnItemClick(int itemPosition) {
        // In a classroom the row tap only toggles the tick; Save stores it.
        if (classroom == null) {
            classroom = entries.get(itemPosition);
            showStudents();
        }
    }

    @Override
    public void OnPopupClick(int itemPosition, int menuId) {
        // Delete is the only popup action handled; any other menu id does nothing.
        if (menuId == R.id.action_delete_row) {
            positionToDelete = itemPosition;
            CustomAlertDialog alertDialog = new CustomAlertDialog(this);
            alertDialog.setMessage(getResources().getString(R.string.are_you_sure_to_delete) + " " + entries.get(itemPosition).name + "?");
            alertDialog.setPositiveButtonText(getResources().getString(R.string.delete));
            alertDialog.setNegativeButtonText(getResources().getString(R.string.cancel));
            alertDialog.setOnClickListener(this);
            alertDialog.showDialog();
        }
    }

    @Override
    public void OnPositive() {
        // The mode decides which table the saved position points into. The list is reloaded
        // afterwards so that positions line up again.
        if (classroom == null) {
            databaseManager.deleteClassroom(entries.get(positionToDelete).id);
            showClassrooms();
        } else {
            databaseManager.deleteStudent(entries.get(positionToDelete).id);
            showStudents();
        }
    }

    @Override
    public void OnNegative() {
        // Cancel keeps the row; the dialog closes by itself.
    }

    @Override
    public void OnPrompt(String input) {
        // Called by the classroom prompt; the list is reloaded so the new classroom appears in
        // name order.
        databaseManager.addClassroom(input);
        showClassrooms();
    }

    @Override
    public void OnPrompt(String input, String scholarNumber) {
        // Adds to the open classroom; this dialog is shown only while one is open, so classroom is
        // set here.
        databaseManager.addStudent(classroom.id, input, scholarNumber);
        studentDialog.dismiss();
        showStudents();
    }

    @Override
    public void OnPress(int day, int month, int year) {
        // Locale.US with zero padding keeps ASCII digits and a fixed yyyy-MM-dd shape (month 3
        // becomes 03), which the database's text matching and pickDate's split rely on.
        date = String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
        dateView.setText(date);
        // In the classroom list the date only updates its label; inside a classroom the students
        // are reloaded with that day's marks.
        if (classroom != null) {
            showStudents();
        }
    }

    @Override
    public void OnPress(int month, int year) {
        // DatabaseManager matches the yyyy-MM prefix against every saved date in that month. This
        // is reached only from the summary menu item, which shows only inside a classroom, so
        // classroom is set.
        List<String> lines = databaseManager.getMonthSummary(classroom.id, String.format(Locale.US, "%04d-%02d", year, month));
        new AlertDialog.Builder(this)
                .setTitle(classroom.name + " " + String.format(Locale.US, "%02d-%04d", month, year))
                .setItems(lines.toArray(new String[lines.size()]), null)
                .setPositiveButton(getResources().getString(R.string.ok), null)
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_attendance_main, menu);
        // The month summary needs an open classroom, so it is hidden in list mode.
        menu.findItem(R.id.action_month_summary).setVisible(classroom != null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_month_summary) {
            pickDate(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the SQLite connection the helper holds.
        databaseManager.close();
    }

    @Override
    public void onBackPressed() {
        // Back from a classroom returns to the classroom list instead of leaving the screen.
        if (classroom != null) {
            showClassrooms();
        } else {
            super.onBackPressed();
        }
    }
}
