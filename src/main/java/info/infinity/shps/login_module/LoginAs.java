/*
 * Entry screen that chooses a login path for a student, a teacher or an administrator. onCreate
 * stores the school name preference, then checks the admin flag in default preferences and the
 * student and teacher sessions in turn; any check that finds a saved login opens its destination
 * and finishes this screen. LoadInBackground registers one-shot reads of the student and teacher
 * navigation-drawer background values and copies them into default preferences under the same key
 * names. The buttons open SetStudentRollNumber, TeacherLogin or AdminLogin after a 50 ms delay,
 * and onStop detaches the two background listeners.
 */
package info.infinity.shps.login_module;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import info.infinity.shps.BaseActivity;
import info.infinity.shps.R;
import info.infinity.shps.administrator.AdministratorModule;
import info.infinity.shps.app.MySharedPreferencesHelper;
import info.infinity.shps.customfonts.MyTextView;
import info.infinity.shps.teacher_sqlite_db.TeacherSQLiteHandler;
import info.infinity.shps.teacher_sqlite_db.TeacherSessionManager;
import info.infinity.shps.user_sqlite_db.SQLiteHandler;
import info.infinity.shps.user_sqlite_db.SessionManager;
import info.infinity.shps.utils.MyAnimUtils;
import info.infinity.shps.utils.ToastUtility;

public class LoginAs extends BaseActivity {
    MyTextView studentButton, teacherButton;
    LinearLayout adminLoginLayout;
    /**
     * Both references are set in onCreate to children of AppConfiguration/NavigationDrawerBg at
     * the database root.
     */
    DatabaseReference teacherBackgroundReference, studentBackgroundReference;
    ValueEventListener teacherBackgroundListener, studentBackgroundListener;
    private int count = 0;
    private SharedPreferences preferences;
    /**
     * One editor is shared by both background listeners; each apply() commits whatever has been
     * put into it so far.
     */
    private SharedPreferences.Editor editor;
    private FirebaseAuth auth;
    private long startMillis = 0;
    private SQLiteHandler db;
    private SessionManager session;
    private TeacherSQLiteHandler teacherDb;
    private TeacherSessionManager teacherSession;
    private String strAdminPass1, strAdminPass2, strAdminPass3, strKey;

    /**
     * Reads the same isAdminLoggedIn flag that AdminSignUp writes after a correct administrator
     * password; when the flag is true, the administrator module opens and this screen finishes.
     */
    private void checkAdminLogin() {
        // Check if user is already logged in or not
        SharedPreferences prefsAdmin = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isAdminLoggedIn = prefsAdmin.getBoolean("isAdminLoggedIn", false);
        if (isAdminLoggedIn) {
            // User is already logged in. Take him to AdministratorModule
            Intent i = new Intent(LoginAs.this, AdministratorModule.class);
            startActivity(i);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }
    }

    /**
     * Builds the student SQLite handler and session manager on the application context. When
     * SessionManager reports a login, which SetStudentRollNumber sets through setLogin(true),
     * StudentSplashActivity opens instead of this screen.
     */
    private void checkStudentLogin() {
        // Sqlite database handler
        db = new SQLiteHandler(getApplicationContext());

        // Session manager
        session = new SessionManager(getApplicationContext());

        if (session.isLoggedIn()) {
            // User is already logged in. Take him to StudentSplashActivity
            Intent i = new Intent(LoginAs.this, StudentSplashActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }
    }

    /**
     * Follows the same pattern for teachers, using their own database handler and session manager
     * and leading to TeacherSplashActivity.
     */
    private void checkTeacherLogin() {
        teacherDb = new TeacherSQLiteHandler(getApplicationContext());

        // Session manager
        teacherSession = new TeacherSessionManager(getApplicationContext());

        if (teacherSession.isLoggedIn()) {
            // User is already logged in. Take him to TeacherSplashActivity
            Intent i = new Intent(LoginAs.this, TeacherSplashActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }

    }

    /**
     * Masks screenLayout with SCREENLAYOUT_SIZE_MASK to isolate the size class, then toasts its
     * name; for example, a layout whose size bits equal SCREENLAYOUT_SIZE_LARGE shows "Large". A
     * value outside the five listed classes shows no toast.
     */
    private void getScreenSizeName() {
        if ((getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            ToastUtility.lToast("Small");
        } else if ((getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            ToastUtility.lToast("Normal");
        } else if ((getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            ToastUtility.lToast("Large");
        } else if ((getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            ToastUtility.lToast("X-Large");
        } else if ((getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_UNDEFINED) {
            ToastUtility.lToast("Undefined");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each listener stays null until LoadInBackground's doInBackground has run, so both
        // removals are guarded in case the screen stops before then.
        if (studentBackgroundListener != null) {
            studentBackgroundReference.removeEventListener(studentBackgroundListener);
        }
        if (teacherBackgroundListener != null) {
            teacherBackgroundReference.removeEventListener(teacherBackgroundListener);
        }
    }

    /**
     * Each click handler waits 50 ms before it launches the next screen and finishes this one; the
     * student and teacher buttons also start a bounce animation before the wait.
     */
    private void initViews() {
        studentButton = findViewById(R.id.student);
        studentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAnimUtils.bounceAnim(getApplicationContext(), studentButton);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent loginIntent = new Intent(getApplication(), SetStudentRollNumber.class);
                        startActivity(loginIntent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        finish();
                    }
                }, 50);
            }
        });

        teacherButton = findViewById(R.id.teacher);
        teacherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAnimUtils.bounceAnim(getApplicationContext(), teacherButton);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent loginIntent = new Intent(getApplication(), TeacherLogin.class);
                        startActivity(loginIntent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out_slow);
                        finish();
                    }
                }, 50);
            }
        });

        // The admin entry is a layout whose id reads layoutSignUpStudent, not a button; clicking
        // it opens AdminLogin.
        adminLoginLayout = findViewById(R.id.layoutSignUpStudent);
        adminLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent loginIntent = new Intent(getApplication(), AdminLogin.class);
                        startActivity(loginIntent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out_slow);
                        finish();
                    }
                }, 50);
            }
        });
    }

    /**
     * Writes the fixed school key under SCREEN_NAME-free key SCHOOL_NAME in default preferences on
     * every launch, overwriting any earlier value.
     */
    private void setSchoolName() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor schoolNameEditor = prefs.edit();
        schoolNameEditor.putString("SCHOOL_NAME", "ShayamlaHeavenPublicSchool");
        schoolNameEditor.apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_login_as);

        teacherBackgroundReference = FirebaseDatabase.getInstance()
                .getReference()
                .child("AppConfiguration").child("NavigationDrawerBg").child("teacherProfileBackground");
        studentBackgroundReference = FirebaseDatabase.getInstance()
                .getReference()
                .child("AppConfiguration").child("NavigationDrawerBg").child("studentProfileBackground");
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();

        initViews();

        // The background reads are registered before the login checks run, so they are already
        // issued even if a check then finishes this activity; onStop detaches them.
        new LoadInBackground().execute();

        auth = FirebaseAuth.getInstance();

        // The checks run in the order admin, student, teacher. Each one that finds a saved login
        // calls startActivity and finish independently of the others.
        setSchoolName();
        checkAdminLogin();
        checkStudentLogin();
        checkTeacherLogin();

        if (MySharedPreferencesHelper.isLoginAsFirstRun(this)) {
        }
    }

    /**
     * doInBackground only registers two single-value listeners and returns "success" at once.
     * Firebase later delivers each snapshot on the main thread, where the value is put into
     * preferences. If a node does not exist, the stored preference for it is left unchanged.
     */
    public class LoadInBackground extends AsyncTask {

        String teacherBackground, studentBackground;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object[] params) {
            studentBackgroundListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        // getValue(String.class) expects a plain string at this node; the
                        // preference key matches the database child name.
                        studentBackground = dataSnapshot.getValue(String.class);
                        editor.putString("studentProfileBackground", studentBackground);
                        editor.apply();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            };
            studentBackgroundReference.addListenerForSingleValueEvent(studentBackgroundListener);

            teacherBackgroundListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        teacherBackground = dataSnapshot.getValue(String.class);
                        editor.putString("teacherProfileBackground", teacherBackground);
                        editor.apply();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            };
            teacherBackgroundReference.addListenerForSingleValueEvent(teacherBackgroundListener);
            return "success";
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LoginAs.this);
            prefs.getString("teacherProfileBackground", "");
            prefs.getString("studentProfileBackground", "");
        }
    }
}
