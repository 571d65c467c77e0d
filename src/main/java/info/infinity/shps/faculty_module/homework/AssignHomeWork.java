/*
 * Posts one homework text per submit, with the teacher's name, the chosen subject and a server
 * timestamp. The name comes from the cached tName preference. When that is empty, it comes from a
 * one-shot read of the teacher's TeacherInfo, keyed by the employeeID preference. Until that read
 * answers, teacherName stays empty and submits are refused with a prompt to configure the employee
 * id. The class and subject come from a ClassPicker, and a submit also needs non-empty text and a
 * loaded subject.
 */
package info.infinity.shps.faculty_module.homework;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import info.infinity.shps.R;
import info.infinity.shps.app.MySharedPreferencesHelper;
import info.infinity.shps.faculty_module.ClassPicker;
import info.infinity.shps.models.Homework;
import info.infinity.shps.models.Teacher;
import info.infinity.shps.utils.MyStringUtils;

/**
 * Gives homework to a standard and section for a subject. It is pushed where the student homework
 * list reads it: SHPS/school/Homework/standard/section/subject, the standard and subject keys
 * through MyStringUtils.getOnlyStrings.
 */
public class AssignHomeWork extends AppCompatActivity {

    private ClassPicker classPicker;
    private EditText homeworkView;
    private String teacherName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assign_homework);
        setTitle(getResources().getString(R.string.fac_assign_homework));
        classPicker = new ClassPicker(this);
        homeworkView = findViewById(R.id.etHomework);

        // With a null default, a missing tName is treated as empty and so goes to the Firebase
        // lookup below.
        teacherName = MySharedPreferencesHelper.getData(this, "tName", null);
        if (TextUtils.isEmpty(teacherName)) {
            String employeeID = PreferenceManager.getDefaultSharedPreferences(this).getString("employeeID", "");
            FirebaseDatabase.getInstance().getReference()
                    .child("SHPS")
                    .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                    .child("Teachers")
                    .child(employeeID)
                    .child("TeacherInfo")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                // exists() is checked first because getValue returns null for a
                                // missing node. The name found is kept only in this field and not
                                // saved to tName, so the lookup runs again each time the screen
                                // opens.
                                teacherName = dataSnapshot.getValue(Teacher.class).getName();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
        }

        findViewById(R.id.btnAssignHomework).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                assignHomework();
            }
        });
    }

    private void assignHomework() {
        String homework = homeworkView.getText().toString().trim();
        String subject = classPicker.getSubject();
        if (TextUtils.isEmpty(homework)) {
            homeworkView.setError(getResources().getString(R.string.cant_be_empty));
        } else if (subject == null) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.fac_no_subject), Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(teacherName)) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.configure_ur_emp_id), Toast.LENGTH_LONG).show();
        } else {
            // The standard and subject keys go through getOnlyStrings and the section is used
            // unchanged, matching the path the ClassPicker choices map to. push adds a unique
            // time-ordered key, so each homework is stored separately.
            FirebaseDatabase.getInstance().getReference()
                    .child("SHPS")
                    .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                    .child("Homework")
                    .child(MyStringUtils.getOnlyStrings(classPicker.getStandard()))
                    .child(classPicker.getSection())
                    .child(MyStringUtils.getOnlyStrings(subject))
                    .push()
                    .setValue(new Homework(homework, teacherName, subject, ServerValue.TIMESTAMP));
            // The text is cleared and success is shown as soon as the write is issued. The class
            // and subject choices stay as they are for the next homework.
            homeworkView.setText("");
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.successfully_posted), Toast.LENGTH_SHORT).show();
        }
    }
}
