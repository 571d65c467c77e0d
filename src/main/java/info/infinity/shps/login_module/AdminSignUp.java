/*
 * Registers a new administrator account with Firebase email and password auth, then lets the user
 * into the administrator module only after a second, shared administrator password read from the
 * realtime database. Sign-up runs through getTextFromFields, LoggerAsyncTask and createUser. On
 * success, gotoAdministratorModule reloads the stored passwords and opens callAdminConfirmDialog.
 * A correct answer there writes the isAdminLoggedIn flag and opens AdministratorModule. The
 * strPassword fields are shared state: getAdminPassword's listener writes them and the dialog
 * reads them. A saved isAdminLoggedIn flag makes onCreate skip ahead to the module, and the
 * sign-in link leads to AdminLogin.
 */
package info.infinity.shps.login_module;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;

import info.infinity.shps.BaseActivity;
import info.infinity.shps.R;
import info.infinity.shps.administrator.AdministratorModule;
import info.infinity.shps.customfonts.MyEditText;
import info.infinity.shps.customfonts.MyTextView;
import info.infinity.shps.notification.NotificationSender;
import info.infinity.shps.utils.ToastUtility;
import info.infinity.shps.utils.Validater;

public class AdminSignUp extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate to the AdministratorPasswords node; onStop detaches adminPasswordListener
     * from it.
     */
    DatabaseReference adminPasswordsReference;
    ValueEventListener adminPasswordListener;
    public MyEditText email, pass;
    public MyTextView btnSignUp, btnSignIn;
    public String strEmail, strPassword;
    /**
     * The first six are filled from the password1 to password6 children when a snapshot arrives
     * and stay null until then; the confirm dialog compares input against those six.
     */
    private String strPassword1, strPassword2, strPassword3, strPassword4, strPassword5, strPassword6,
            strPassword7, strPassword8, strPassword9, strPassword10;
    private FirebaseAuth mAuth;

    /**
     * Shows a password-input dialog. The typed text is upper-cased before it is compared with each
     * of the six loaded values, so "admin1" becomes "ADMIN1", and a stored value containing
     * lower-case letters never matches. A field that is still null never matches either, because
     * String.equals(null) is false. On a match the method saves the admin flag and module name,
     * subscribes to the Administrator topic, notifies the Developer topic with the current user's
     * email, and opens AdministratorModule after 200 ms.
     */
    private void callAdminConfirmDialog() {

        // Captured before the dialog is shown and read only inside onInput for the notification
        // text; in this class the dialog is reached only after createUser has succeeded.
        final FirebaseUser currentUser = mAuth.getCurrentUser();
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.admin_authentication))
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .input(getResources().getString(R.string.hint_password), "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        String x = input.toString();
                        String y = x.toUpperCase();
                        if (y.equals(strPassword1) || y.equals(strPassword2) || y.equals(strPassword3) || y.equals(strPassword4) || y.equals(strPassword5) || y.equals(strPassword6)) {

                            // onCreate here and LoginAs.checkAdminLogin read isAdminLoggedIn to
                            // skip straight to the administrator module on later visits.
                            SharedPreferences sharedPrefsAdmin = PreferenceManager.getDefaultSharedPreferences(AdminSignUp.this);
                            SharedPreferences.Editor adminEditor = sharedPrefsAdmin.edit();
                            adminEditor.putBoolean("isAdminLoggedIn", true);
                            adminEditor.putString("MODULE_NAME", "Admin");
                            adminEditor.apply();

                            FirebaseMessaging.getInstance().subscribeToTopic("Administrator");
                            NotificationSender.sendNotificationToTopic("Developer"
                                    , "A existing user successfully signed into Admin Module of SHPS via Email using \n" + "Email : " + currentUser.getEmail(), "Login Successful");

                            // Navigation is posted to the main thread with a 200 ms delay;
                            // finish() drops this screen so Back does not return to the sign-up
                            // form.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent adminIntentStudent = new Intent(AdminSignUp.this, AdministratorModule.class);
                                    startActivity(adminIntentStudent);
                                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                    finish();
                                }
                            }, 200);
                        } else {
                            Toast.makeText(getApplicationContext(), "Wrong Administrator Password", Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .negativeText(getResources().getString(R.string.cancel))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Cancelling leaves the Firebase account created but isAdminLoggedIn
                        // unset, so onCreate will not skip ahead on a later visit.
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Asks Firebase to create the account from strEmail and strPassword, which getTextFromFields
     * has already trimmed and validated. Because the listener is registered with this activity,
     * the Task API removes it when the activity stops. On failure, the exception text is searched
     * for the duplicate-email message so that a specific toast can be shown; every other failure
     * gets a generic toast. On success, the Developer topic is notified and, after 200 ms,
     * gotoAdministratorModule starts the password check.
     */
    protected void createUser() {
        mAuth.createUserWithEmailAndPassword(strEmail, strPassword)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (!task.isSuccessful()) {
                            // The match depends on this exact wording appearing in the exception's
                            // toString(); any other text falls through to the generic toast.
                            if (task.getException().toString().contains("The email address is already in use by another account."))
                                ToastUtility.longToast(getApplicationContext(), "The email address is already in use by another account.");
                            else
                                Toast.makeText(AdminSignUp.this, "Authentication failed. Please Try Again!",
                                        Toast.LENGTH_SHORT).show();
                        } else {
                            NotificationSender.sendNotificationToTopic("Developer"
                                    , "A new user is registered on Admin Module of SHPS via Email using \n" + "Email : " + FirebaseAuth.getInstance().getCurrentUser().getEmail(), "Admin SignUp");

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    gotoAdministratorModule();
                                }
                            }, 200);
                        }
                    }
                });
    }

    /**
     * Registers a one-shot listener on the password node and returns at once, so the fields are
     * set later, when Firebase delivers the snapshot on the main thread. If the node does not
     * exist, the fields keep their previous values, which are null on the first load. The wrapping
     * AsyncTask only issues the registration and does not wait for the data.
     */
    private void getAdminPassword() {
        @SuppressLint("StaticFieldLeak") AsyncTask asyncTask = new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Object[] params) {
                adminPasswordListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            strPassword1 = dataSnapshot.child("password1").getValue(String.class);
                            strPassword2 = dataSnapshot.child("password2").getValue(String.class);
                            strPassword3 = dataSnapshot.child("password3").getValue(String.class);
                            strPassword4 = dataSnapshot.child("password4").getValue(String.class);
                            strPassword5 = dataSnapshot.child("password5").getValue(String.class);
                            strPassword6 = dataSnapshot.child("password6").getValue(String.class);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                };
                // A single-value listener fires once with the current data; it is also kept in
                // adminPasswordListener so that onStop can detach it if it has not fired yet.
                adminPasswordsReference.addListenerForSingleValueEvent(adminPasswordListener);
                return null;
            }

            @Override
            protected void onPostExecute(Object object) {
                super.onPostExecute(object);

            }
        };
        asyncTask.execute();
    }

    /**
     * Shows a progress dialog around the sign-up request. doInBackground only calls createUser,
     * which returns as soon as the request is queued, so onPostExecute dismisses the dialog once
     * that call returns rather than when Firebase reports the result.
     */
    private class LoggerAsyncTask extends AsyncTask {
        /**
         * A fresh dialog is built for each task instance; getTextFromFields creates a new task on
         * every valid click, since an AsyncTask can execute only once.
         */
        SweetAlertDialog progressDialog = new SweetAlertDialog(AdminSignUp.this, SweetAlertDialog.PROGRESS_TYPE);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.getProgressHelper().setBarColor(Color.parseColor("#F44336"));
            progressDialog.setTitleText("Registering");
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {

            createUser();

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            progressDialog.dismissWithAnimation();
        }
    }

    private void getTextFromFields() {
        strEmail = email.getText().toString().trim();
        strPassword = pass.getText().toString().trim();

        if (TextUtils.isEmpty(strEmail) || !Validater.isValidEmail(strEmail)) {
            email.setError(getResources().getString(R.string.invalid_email));
        } else if (TextUtils.isEmpty(strPassword) || strPassword.length() < 6) {
            pass.setError(getResources().getString(R.string.password_must_be_longer_than_six_character));
        } else {
            new LoggerAsyncTask().execute();
        }
    }

    /**
     * Reloads the administrator passwords, then opens the confirm dialog from onPostExecute on the
     * main thread. Because getAdminPassword only registers a listener, the dialog compares against
     * whatever values the fields hold when the user answers, which may include values from the
     * load started in onCreate.
     */
    protected void gotoAdministratorModule() {

        @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Void> adminPassLoadAsyncTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void[] params) {
                getAdminPassword();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                callAdminConfirmDialog();
            }
        };
        adminPassLoadAsyncTask.execute();
    }

    private void initViews() {
        email = findViewById(R.id.etSignUpEmail);
        pass = findViewById(R.id.etSignUpPassword);
        btnSignUp = findViewById(R.id.btnSignUp);
        btnSignUp.setOnClickListener(this);
        btnSignIn = findViewById(R.id.btnSignIn);
        btnSignIn.setOnClickListener(this);
    }

    /**
     * Both ids are tested separately. A sign-in click waits 50 ms, then replaces this screen with
     * AdminLogin.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnSignUp) {
            getTextFromFields();
        }
        if (id == R.id.btnSignIn) {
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
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_admin_sign_up);

        // The password node sits under the school's own branch, unlike the drawer-background paths
        // that LoginAs reads from the database root.
        adminPasswordsReference = FirebaseDatabase.getInstance()
                .getReference()
                .child("SHPS")
                .child("ShayamlaHeavenPublicSchool")
                .child("AppConfiguration").child("AdministratorPasswords");

        mAuth = FirebaseAuth.getInstance();

        // When a previous admin login was saved, the redirect is only posted, so the setup below
        // still runs before the 200 ms delay moves on to AdministratorModule.
        SharedPreferences prefsAdmin = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isAdminLoggedIn = prefsAdmin.getBoolean("isAdminLoggedIn", false);
        if (isAdminLoggedIn) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent adminIntentStudent = new Intent(AdminSignUp.this, AdministratorModule.class);
                    startActivity(adminIntentStudent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                }
            }, 200);
        }
        initViews();

        // Starts loading the admin passwords on creation, so values may already be in the fields
        // before the sign-up flow reaches the confirm dialog.
        getAdminPassword();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detaching stops a still-pending single-value read from writing the password fields after
        // the screen stops. The null check covers the case where the background task has not yet
        // created the listener.
        if (adminPasswordListener != null)
            adminPasswordsReference.removeEventListener(adminPasswordListener);
    }
}
