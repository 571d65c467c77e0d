/*
 * Loads every school name once from the Schools node, sorts them, puts them in a spinner, and
 * enables the Go button only when at least one school came back. Pressing Go strips all whitespace
 * from the chosen name to form the school key, reads that school's teacher code once, and then
 * opens a dialog asking for the code. A matching entry saves the key as SCHOOL_NAME in the default
 * preferences, starts FacultyModule and finishes this screen. Any other entry shows a wrong-code
 * toast and leaves the chooser open.
 */
package info.infinity.shps.faculty_module;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import info.infinity.shps.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The teacher's twin of StudentSchoolChooser: pick a school from the list of schools and enter its
 * teacher code (SHPS/school/AppConfiguration/TeacherSchoolCode/code); the right code makes it the
 * app's school and opens the teacher home again.
 */
public class TeacherSchoolChooser extends AppCompatActivity {

    private Spinner spinnerSchools;
    private Button goButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_school_chooser);
        spinnerSchools = findViewById(R.id.spinnerTeacherSchool);
        goButton = findViewById(R.id.btnTeacherSchoolGo);
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // \\s matches any whitespace, so a chosen name "Green Valley School" becomes the
                // key "GreenValleySchool" used under SHPS.
                checkSchoolCode(spinnerSchools.getSelectedItem().toString().replaceAll("\\s", ""));
            }
        });

        // This is a single-value read, so the list is a snapshot that does not change if schools
        // are added while the screen is open.
        FirebaseDatabase.getInstance().getReference().child("Schools").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                List<String> schoolList = new ArrayList<>();
                for (DataSnapshot schoolSnapshot : dataSnapshot.getChildren()) {
                    // The name field is what is shown, and the stored key is later derived from
                    // this name, not from the child's own key.
                    schoolList.add(schoolSnapshot.child("name").getValue(String.class));
                }
                Collections.sort(schoolList);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(TeacherSchoolChooser.this, android.R.layout.simple_spinner_item, schoolList);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerSchools.setAdapter(adapter);
                // With an empty list the button is disabled, so the click handler does not read
                // from an empty spinner.
                goButton.setEnabled(!schoolList.isEmpty());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void checkSchoolCode(final String schoolWithoutSpace) {
        FirebaseDatabase.getInstance().getReference().child("SHPS").child(schoolWithoutSpace)
                .child("AppConfiguration").child("TeacherSchoolCode").child("code")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // This is null when the school has no code node, and the null check in the
                        // dialog then turns down every entry.
                        final String code = dataSnapshot.getValue(String.class);
                        new MaterialDialog.Builder(TeacherSchoolChooser.this)
                                .title(R.string.enter_school_code)
                                .inputType(InputType.TYPE_CLASS_TEXT)
                                .input(getResources().getString(R.string.enter_school_code), "", new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(MaterialDialog dialog, CharSequence input) {
                                        // The input is trimmed and uppercased before an exact
                                        // comparison, so " ab12 " is compared as "AB12". A stored
                                        // code containing lowercase letters can never match.
                                        if (code != null && input.toString().trim().toUpperCase().equals(code)) {
                                            // apply writes to disk in the background, but the
                                            // in-memory preferences hold the new value at once, so
                                            // a read made right after, such as by the next screen,
                                            // sees it.
                                            PreferenceManager.getDefaultSharedPreferences(TeacherSchoolChooser.this).edit()
                                                    .putString("SCHOOL_NAME", schoolWithoutSpace)
                                                    .apply();
                                            startActivity(new Intent(TeacherSchoolChooser.this, FacultyModule.class));
                                            // Finishing takes this chooser off the back stack, so
                                            // Back from the teacher home does not return here.
                                            finish();
                                        } else {
                                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.fac_wrong_school_code), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                })
                                .negativeText(R.string.cancel)
                                .show();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }
}
