/*
 * Runs the teacher registration screen. It reads and checks an email and password, creates a
 * Firebase Authentication account, and on success records the login in the local session and
 * SQLite handler before opening FacultyModule. A sign-up tap goes through getTextFromFields, which
 * stores the trimmed inputs in strEmail and strPassword and starts LoggerAsyncTask. That task
 * shows a progress dialog and calls createUser, whose completion listener reads the same two
 * fields. onCreate must set up auth, db and session before any click, and it redirects straight to
 * FacultyModule when a Firebase user or a logged-in session already exists.
 */
package info.infinity.shps.login_module;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import info.infinity.shps.R;
import info.infinity.shps.customfonts.MyEditText;
import info.infinity.shps.customfonts.MyTextView;
import info.infinity.shps.faculty_module.FacultyModule;
import info.infinity.shps.notification.NotificationSender;
import info.infinity.shps.teacher_sqlite_db.TeacherSQLiteHandler;
import info.infinity.shps.teacher_sqlite_db.TeacherSessionManager;
import info.infinity.shps.utils.ToastUtility;
import info.infinity.shps.utils.Validater;

public class TeacherSignUp extends AppCompatActivity implements View.OnClickListener {
    // Textview
    public MyTextView btnSignIn, btnSignUp;
    // EditText
    public MyEditText email,pass;
    // Strings
    public String strEmail,strPassword;
    /**
     * Set in onCreate; createUser uses it to create the account.
     */
    private FirebaseAuth auth;
    /**
     * Local store that receives the email and password after a successful registration.
     */
    private TeacherSQLiteHandler db;
    /**
     * Its login flag is set to true on success, and onCreate checks it to skip this screen on
     * later launches.
     */
    private TeacherSessionManager session;

    /**
     * Wraps createUser with a progress dialog. onPreExecute shows the dialog on the UI thread,
     * doInBackground calls createUser, and onPostExecute dismisses the dialog once doInBackground
     * returns.
     */
    private class LoggerAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Built when the task is constructed in getTextFromFields on the UI thread, so the dialog
         * belongs to this activity.
         */
        SweetAlertDialog progressDialog = new SweetAlertDialog(TeacherSignUp.this, SweetAlertDialog.PROGRESS_TYPE);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.getProgressHelper().setBarColor(Color.parseColor("#F44336"));
            progressDialog.setTitleText("Registering");
            // A back press or an outside touch can close the dialog; that only hides it and does
            // not stop the registration request.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // createUser only starts the Firebase request; its result arrives later in the
            // completion listener, not here.
            createUser();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismissWithAnimation();
        }
    }

    /**
     * Asks Firebase Authentication to create an account from strEmail and strPassword and handles
     * the outcome in the listener below; the two values must already have passed the checks in
     * getTextFromFields.
     */
    protected void createUser() {
        // Passing the activity to addOnCompleteListener scopes the listener to it, so the callback
        // is dropped once the activity stops.
        auth.createUserWithEmailAndPassword(strEmail, strPassword)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (!task.isSuccessful()) {
                            // The duplicate-email case is recognised by searching the exception's
                            // string form for that message text; every other failure falls through
                            // to the generic short toast.
                            if(task.getException().toString().contains("The email address is already in use by another account.")){
                                ToastUtility.longToast(getApplicationContext(),"The email address is already in use by another account.");
                            }else {
                                Toast.makeText(TeacherSignUp.this, "Authentication failed. Please Try Again!", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                           // The login flag is set before the local insert and the notification,
                           // and onCreate reads it on the next launch to skip this screen.
                           session.setLogin(true);
                            // Inserting user in users table
                            db.addUser(strEmail,strPassword);
                            // Sending Notification
                            NotificationSender.sendNotificationToTopic("Developer",
                                    "A new user is registered on SHPS via Email using " + "\nEmail : " + FirebaseAuth.getInstance().getCurrentUser().getEmail(),"Teacher SignUp");
                            // Launch faculty module
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Opening activity
                                    Intent i = new Intent(TeacherSignUp.this, FacultyModule.class);
                                    startActivity(i);
                                    // Close activity
                                    TeacherSignUp.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out_slow);
                                    // finish removes the sign-up screen so Back from FacultyModule
                                    // does not return here; no clear-task flags are set, so
                                    // earlier activities stay on the stack.
                                    finish();
                                }
                            }, 50);
                        }
                    }
                });
    }

    /**
     * Validates in order and reports only the first problem: the email must be non-empty and pass
     * Validater.isValidEmail, then the trimmed password must have at least 6 characters. For
     * example "  abc12 " trims to "abc12", length 5, so the password error is set and no task
     * starts, while "abcdef" passes. strEmail and strPassword are overwritten on every call, even
     * when validation fails.
     */
    private void getTextFromFields() {
        strEmail = email.getText().toString().trim();
        strPassword = pass.getText().toString().trim();
        if (TextUtils.isEmpty(strEmail) || !Validater.isValidEmail(strEmail)) {
            email.setError(getResources().getString(R.string.invalid_email));
        } else if (TextUtils.isEmpty(strPassword) || strPassword.length() < 6) {
            pass.setError(getResources().getString(R.string.password_must_be_longer_than_six_character));
        } else {
            // Reached only when both checks pass; each tap that gets here starts a new task and a
            // new account request.
            new LoggerAsyncTask().execute();
        }
    }

    /**
     * Binds the two inputs and the two text views used as buttons, and routes both clicks to
     * onClick.
     */
    private void initViews() {
        // EditText
        email = findViewById(R.id.etSignUpEmail);
        pass = findViewById(R.id.etSignUpPassword);
        btnSignUp = findViewById(R.id.btnSignUp);
        btnSignUp.setOnClickListener(this);

        btnSignIn = findViewById(R.id.btnSignIn);
        btnSignIn.setOnClickListener(this);
    }

    /**
     * Sign-up taps go to validation; sign-in taps open TeacherLogin after a 50 ms delay and close
     * this screen. Any other id does nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btnSignUp:
                getTextFromFields();
                break;
        }

        if(id == R.id.btnSignIn){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Opening activity
                    Intent i = new Intent(TeacherSignUp.this, TeacherLogin.class);
                    startActivity(i);
                    // Close activity
                    TeacherSignUp.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out_slow);
                    finish();
                }
            }, 50);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws when content has
        // already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The student sign-up layout is reused here, so initViews relies on it containing
        // etSignUpEmail, etSignUpPassword, btnSignUp and btnSignIn.
        setContentView(R.layout.activity_student_signup);
        auth = FirebaseAuth.getInstance();
        // An existing Firebase user goes straight to FacultyModule; the NEW_TASK and CLEAR_TASK
        // flags empty the back stack so Back cannot return to the sign-up screens.
        if(FirebaseAuth.getInstance().getCurrentUser() != null){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Opening activity
                    Intent i = new Intent(TeacherSignUp.this, FacultyModule.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    // Close activity
                    TeacherSignUp.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out_slow);
                    finish();
                }
            }, 50);
        }
        // SQLite database handler
        db = new TeacherSQLiteHandler(getApplicationContext());
        // Session manager
        session = new TeacherSessionManager(getApplicationContext());
        // Check if user is already logged in or not (a Firebase user is already taken on above)
        if (session.isLoggedIn() && FirebaseAuth.getInstance().getCurrentUser() == null) {
            // User is already logged in. Take him to FacultyModule
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Opening activity
                    Intent i = new Intent(TeacherSignUp.this, FacultyModule.class);
                    // Reached when only the local session reports a login; unlike the Firebase
                    // branch, this start keeps the back stack.
                    startActivity(i);
                    // Close activity
                    TeacherSignUp.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out_slow);
                    finish();
                }
            }, 50);
        }
        // Runs even when a redirect was posted, because each redirect waits 50 ms on the main
        // thread, so the screen is wired up before it closes.
        initViews();
    }


}
