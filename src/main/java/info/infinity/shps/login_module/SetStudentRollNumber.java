/*
 * Signs a student in by roll number. The entered roll number selects Students/<roll>/StudentsInfo
 * under the school's branch, and the login succeeds only when that record's father phone equals
 * the typed contact. On a match, the student's standard, section and payment ID go into default
 * preferences, the student session is marked logged in, the roll number and a school-chosen flag
 * are stored, the device subscribes to the school's messaging topic, and StudentSplashActivity
 * replaces this screen. A mismatch, a missing record or a denied read each show a snackbar
 * instead.
 */
package info.infinity.shps.login_module;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;

import info.infinity.shps.BaseActivity;
import info.infinity.shps.R;
import info.infinity.shps.customfonts.MyEditText;
import info.infinity.shps.customfonts.MyTextView;
import info.infinity.shps.models.Student;
import info.infinity.shps.user_sqlite_db.SQLiteHandler;
import info.infinity.shps.user_sqlite_db.SessionManager;
import info.infinity.shps.utility.MyKeyboardUtility;
import info.infinity.shps.utils.SnackbarUtility;

public class SetStudentRollNumber extends BaseActivity implements View.OnClickListener {

    MyTextView letsGoButton;
    MyEditText rollNumberField, fatherContactField;
    /**
     * Filled in onClick from the raw field text without trimming; strRollNo is later saved as
     * prefRollnumber.
     */
    private String strFatherContact, strRollNo;
    private DatabaseReference studentInfoDatabaseReference, databaseReference;
    private ValueEventListener studentInfoValueEventListener;
    private ScrollView relativeLayoutSplash;

    /**
     * Marks the student session logged in, which LoginAs.checkStudentLogin reads on later
     * launches, adds a user row through the local SQLite handler, and sets MODULE_NAME to Student.
     */
    private void saveStudentLogin() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        SQLiteHandler db = new SQLiteHandler(getApplicationContext());
        SessionManager session = new SessionManager(getApplicationContext());
        session.setLogin(true);
        db.addUser("student@example.com", "password");
        prefsEditor.putString("MODULE_NAME", "Student");
        prefsEditor.apply();
    }

    /**
     * The order is: session and module name first, then the roll number in default preferences,
     * then isSchoolCodeChosen in its own private preferences file, then the topic subscription.
     * finish() keeps Back from returning to this form.
     */
    private void gotoMainActivity() {
        saveStudentLogin();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("prefRollnumber", strRollNo);
        prefsEditor.apply();
        SharedPreferences schoolCodePref = getSharedPreferences("school_code_choosen_preference", MODE_PRIVATE);
        SharedPreferences.Editor schoolCodePrefEditor = schoolCodePref.edit();
        schoolCodePrefEditor.putBoolean("isSchoolCodeChosen", true);
        schoolCodePrefEditor.apply();
        FirebaseMessaging.getInstance().subscribeToTopic("ShayamlaHeavenPublicSchool");
        Intent intent = new Intent(SetStudentRollNumber.this, StudentSplashActivity.class);
        startActivity(intent);
        finish();
    }

    private void initViews() {
        letsGoButton = findViewById(R.id.tvLetsGo);
        letsGoButton.setOnClickListener(this);
        rollNumberField = findViewById(R.id.etRollNumber);
        fatherContactField = findViewById(R.id.etFatherContact);
        relativeLayoutSplash = findViewById(R.id.relativeLayoutSplash);
    }

    /**
     * roll_no becomes a path segment exactly as typed. The phone check is an exact String.equals,
     * so "9876543210 " with a trailing space fails against a stored "9876543210", and a record
     * with no phone never matches. If the snapshot exists but maps to a null Student, no message
     * is shown.
     */
    private void validateUser(String roll_no, final String fatherPhoneNumber) {
        studentInfoDatabaseReference = databaseReference
                .child("SHPS")
                .child("ShayamlaHeavenPublicSchool")
                .child("Students")
                .child(roll_no)
                .child("StudentsInfo");
        studentInfoValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    Student student = dataSnapshot.getValue(Student.class);
                    if (student != null) {
                        if (fatherPhoneNumber.equals(student.getfPhoneNo())) {
                            // The homework list reads the student's standard and section from here,
                            // the fee details the payment ID
                            PreferenceManager.getDefaultSharedPreferences(SetStudentRollNumber.this).edit()
                                    .putString("prefStandard", student.getStd())
                                    .putString("prefSection", student.getSec())
                                    .putString("prefPaymentID", student.getPaymentID()).apply();
                            gotoMainActivity();
                        } else
                            SnackbarUtility.redLongSnackbar(relativeLayoutSplash, "Credential does not match");
                    }
                } else SnackbarUtility.simpleLongSnackbar(relativeLayoutSplash, "Student Doesn't exist");


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                SnackbarUtility.simpleLongSnackbar(relativeLayoutSplash, "Read Permission Not Allowed");
            }
        };
        // A single-value read; the listener is kept in a field so that onStop can detach it if the
        // result has not arrived yet.
        studentInfoDatabaseReference.addListenerForSingleValueEvent(studentInfoValueEventListener);
    }

    @Override
    public void onClick(View v) {
        // Closes the keyboard, reads both fields and starts a lookup; each tap issues a new
        // database read.
        if (v.getId() == R.id.tvLetsGo) {
            MyKeyboardUtility.closeKeyboard(this);
            strRollNo = rollNumberField.getText().toString();
            strFatherContact = fatherContactField.getText().toString();
            validateUser(strRollNo, strFatherContact);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_set_student_roll_number);
        // The root reference; validateUser builds the per-student path from it on each attempt.
        databaseReference = FirebaseDatabase.getInstance().getReference();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The listener and its reference are both set in validateUser, so a null listener means no
        // lookup was started and there is nothing to detach.
        if (studentInfoValueEventListener != null) {
            studentInfoDatabaseReference.removeEventListener(studentInfoValueEventListener);
        }
    }
}
