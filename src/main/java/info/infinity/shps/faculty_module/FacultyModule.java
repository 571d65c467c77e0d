/*
 * Runs the teacher-side home screen. It sets a time-of-day greeting in the toolbar and fills a
 * navigation drawer header with the teacher's name, designation and photo, taken either from
 * cached preferences or from the Realtime Database record for the saved employee ID. Drawer items
 * lead to other screens, and several of them stay blocked until teacherName is known. Database
 * references built in onCreate under the school name from MySharedPreferencesHelper are read by
 * one-shot listeners for activation status, festival wishes, admin passwords, header background
 * and version code. Password dialogs compare upper-cased input against the fetched passwords
 * before opening the employee-ID prompt or the school chooser. A continuous listener on the Update
 * node can force a blocking update dialog, and onStop detaches the listeners kept in fields.
 */
package info.infinity.shps.faculty_module;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import info.infinity.shps.R;
import info.infinity.shps.administrator.AdministratorModule;
import info.infinity.shps.app.MySharedPreferencesHelper;
import info.infinity.shps.attendance.AttendanceMainActivity;
import info.infinity.shps.attendance.database.DatabaseManager;
import info.infinity.shps.faculty_module.complaint.ReceivedComplaints;
import info.infinity.shps.faculty_module.homework.AssignHomeWork;
import info.infinity.shps.login_module.LoginAs;
import info.infinity.shps.login_module.TeacherLogin;
import info.infinity.shps.models.SchoolContact;
import info.infinity.shps.models.Teacher;
import info.infinity.shps.models.Wish;
import info.infinity.shps.modified.newsfeed.NewsFeed;
import info.infinity.shps.teacher_sqlite_db.TeacherSQLiteHandler;
import info.infinity.shps.teacher_sqlite_db.TeacherSessionManager;
import info.infinity.shps.utils.CircleTransform;
import info.infinity.shps.utils.MyFirebaseUtil;
import info.infinity.shps.utils.MyWebView;

import java.util.Calendar;

public class FacultyModule extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    private static final String TAG = FacultyModule.class.getSimpleName();
    /**
     * Request code passed to requestPermissions for CALL_PHONE and matched again in
     * onRequestPermissionsResult, where a grant opens the absent report.
     */
    private static final int PHONE_PERMISSION_CONSTANT = 100;
    /**
     * Request code used when getPhonePermission opens this app's system settings page with
     * startActivityForResult.
     */
    private static final int REQUEST_PERMISSION_SETTING = 101;
    /**
     * strEmployeeID holds the upper-cased ID typed into callDialog. strPassword1 to strPassword6
     * are filled by getAdminPassword from children password1 to password6, and they are the only
     * ones the password dialogs compare against. Until that read delivers data they stay null, and
     * a null field never equals the typed string.
     */
    private String strEmployeeID, strPassword1, strPassword2, strPassword3, strPassword4, strPassword5,
            strPassword6, strPassword7, strPassword8, strPassword9, strPassword10;
    /**
     * Database entry point set in onCreate; getTeacherInfo builds its per-teacher reference from
     * it.
     */
    FirebaseDatabase firebaseDatabase;
    private FirebaseAnalytics mFirebaseAnalytics;
    FirebaseAuth firebaseAuth;
    /**
     * Header text views assigned in onCreate from the navigation header; getTeacherInfo and
     * loadNavHeader write into txtName and txtDesignation.
     */
    private TextView txtName, txtDesignation, tvThoughtOfTheDay;
    /**
     * Header images: imgNavHeaderBg gets the drawer background and imgProfile the circular teacher
     * photo, both loaded through Glide.
     */
    private ImageView imgNavHeaderBg, imgProfile;
    private Toolbar toolbar;
    private FloatingActionButton fab;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private View navHeader;
    /**
     * Local teacher table and login session; logoutUser clears the table and marks the session
     * logged out before returning to the login chooser.
     */
    private TeacherSQLiteHandler db;
    private TeacherSessionManager session;
    private static final String urlProfileImg = "https://s-media-cache-ak0.pinimg.com/564x/c0/de/d8/c0ded861585e2d3714601cc028f05813.jpg";
    private FragmentPagerAdapter mPagerAdapter;
    private EditText etEmployeeId;
    private ViewPager mViewPager;
    /**
     * Listeners are kept in fields only so onStop can detach them from the matching references
     * below.
     */
    ValueEventListener wishListener;
    ValueEventListener adminPasswordListener;
    ValueEventListener activationListener;
    ValueEventListener navBackgroundListener;
    ValueEventListener versionCodeListener;
    /**
     * Rebuilt on every getTeacherInfo call because the path depends on the employee ID passed in.
     */
    DatabaseReference teacherInfoRef;
    DatabaseReference wishesRef;
    /**
     * Private preferences file whose CALL_PHONE flag records that the phone permission has been
     * asked for at least once; getPhonePermission uses it to decide between asking again and
     * sending the user to settings.
     */
    private SharedPreferences phonePermissionStatus;
    /**
     * Editor on the default preferences, created once in onCreate; getTeacherInfo writes the
     * cached teacher fields through it.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;
    /**
     * Employee ID read once in onCreate from the "employeeID" key, or the empty string if none was
     * saved. getTeacherInfo falls back to it, loadNavHeader checks it, and it names the node the
     * FCM token is written to.
     */
    private String sharedPrefEmployeeId;
    /**
     * Greeting chosen from the current hour in onCreate and set as the toolbar title.
     */
    private String toolBarTitle;

    /**
     * Set to true when the user is sent to the system settings page to grant the phone permission.
     */
    private boolean sentToSettings = false;

    /**
     * Points at the school's AppConfiguration/Update node; updateNecessaryListener stays attached
     * to it until onStop.
     */
    DatabaseReference updateConfigRef;
    DatabaseReference adminPasswordsRef;
    /**
     * Points at the single isActive value checked by getActivationConfirmation.
     */
    DatabaseReference activationRef;
    /**
     * Global (not per-school) node holding the default drawer header background URL.
     */
    DatabaseReference navBackgroundRef;
    /**
     * Same Update node as updateConfigRef; checkForUpdateByVersionCode reads versionCode from it.
     */
    DatabaseReference versionCodeRef;
    /**
     * The one listener here attached with addValueEventListener, so it fires for the current value
     * and again on every change until onStop removes it.
     */
    ValueEventListener updateNecessaryListener;
    /**
     * lastPressedTime is the time of the last back press; PERIOD is the double-press window in
     * milliseconds. For example, presses at 10000 and 11500 are 1500 apart, which is under 2000,
     * so the second press closes the screen.
     */
    private long lastPressedTime;
    private static final int PERIOD = 2000;
    /**
     * Message shown in the blocking update dialog, read from ucDialogDescription just before that
     * dialog is shown.
     */
    private String unccncelableUpdateDialogDescription;
    /**
     * Set from the teacher record or from the cache. While it is empty, the drawer items that need
     * a configured employee ID show a toast instead of opening.
     */
    private String teacherName;

    /**
     * Toggles the view between VISIBLE and INVISIBLE about once a second. Each round starts a new
     * thread that sleeps, then posts the toggle back to the Handler's thread, and the toggle calls
     * blink again, so the cycle has no stop condition inside this method. The Handler is created
     * on the calling thread, so that thread must have a Looper.
     */
    private void blink(View view) {
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The one-second wait happens on the background thread so the UI thread is not
                    // blocked; an interrupt is swallowed and the toggle goes ahead early.
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                // View changes must run on the thread that owns the view, so the toggle is posted
                // through the Handler rather than run on this worker thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //Blink
                        if (view.getVisibility() == View.VISIBLE) {
                            view.setVisibility(View.INVISIBLE);
                        } else {
                            view.setVisibility(View.VISIBLE);
                        }
                        blink(view);
                    }
                });
            }
        }).start();
    }

    /**
     * Asks for an administrator password and, if it matches any of the six fetched passwords,
     * opens the employee-ID prompt. Cancel just closes the prompt and changes nothing.
     */
    private void callAdminAuthDialog() {
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.admin_authentication))
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .input(getResources().getString(R.string.hint_password), "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // Input is upper-cased before comparing, so stored passwords must be upper
                        // case to match. For example, typing "abc1" compares as "ABC1", which
                        // would never equal a stored "abc1".
                        String pwd = input.toString().toUpperCase();
                        if (pwd.equals(strPassword1) || pwd.equals(strPassword2) ||
                                pwd.equals(strPassword3) || pwd.equals(strPassword4) ||
                                pwd.equals(strPassword5) || pwd.equals(strPassword6)) {
                            callDialog();
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.wrong_admin_password), Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .negativeText(getResources().getString(R.string.cancel))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Same six-password check as callAdminAuthDialog. A match instead stores isAdminLoggedIn =
     * true in the default preferences and opens AdministratorModule.
     */
    private void callAdminConfirmDialog() {
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.admin_authentication))
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .input(getResources().getString(R.string.hint_password), "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        String pwd = input.toString().toUpperCase();
                        if (pwd.equals(strPassword1) || pwd.equals(strPassword2) ||
                                pwd.equals(strPassword3) || pwd.equals(strPassword4) ||
                                pwd.equals(strPassword5) || pwd.equals(strPassword6)) {
                            // The flag is written with apply(), which is asynchronous, before
                            // AdministratorModule starts.
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(FacultyModule.this).edit();
                            editor.putBoolean("isAdminLoggedIn", true);
                            editor.apply();
                            Intent adminIntent = new Intent(FacultyModule.this, AdministratorModule.class);
                            startActivity(adminIntent);
                        } else {
                            Toast.makeText(getApplicationContext(), "Wrong Administrator Password", Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .negativeText(getResources().getString(R.string.cancel))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Prompts for the employee ID. Empty input shows a toast and reopens the same prompt. Any
     * other input is upper-cased, saved under "employeeID", and used to load the teacher record,
     * which then fills the header.
     */
    private void callDialog() {
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.employee_id))
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(getResources().getString(R.string.employee_id), "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        strEmployeeID = input.toString().toUpperCase();
                        // Empty input re-enters callDialog, so the user stays in the prompt until
                        // an ID is entered or Cancel is pressed.
                        if (strEmployeeID.isEmpty()) {
                            showMSG(getResources().getString(R.string.enter_emp_id));
                            callDialog();
                        } else {
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(FacultyModule.this).edit();
                            // Saved under the same key onCreate reads into sharedPrefEmployeeId on
                            // the next launch.
                            editor.putString("employeeID", strEmployeeID);
                            editor.apply();
                            // The header is refreshed from the getTeacherInfo callback once the
                            // record arrives, while loadNavHeader right after runs with the values
                            // available now.
                            getTeacherInfo(strEmployeeID);
                            loadNavHeader();
                        }
                    }
                })
                .negativeText(getResources().getString(R.string.cancel))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Password-guarded route to TeacherSchoolChooser. On a match this activity finishes, so the
     * home screen is rebuilt, with the new school's references, the next time it starts.
     */
    private void callSchoolConfirmDialog() {
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.admin_authentication))
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .input(getResources().getString(R.string.hint_password), "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        String pwd = input.toString().toUpperCase();
                        if (pwd.equals(strPassword1) || pwd.equals(strPassword2) ||
                                pwd.equals(strPassword3) || pwd.equals(strPassword4) ||
                                pwd.equals(strPassword5) || pwd.equals(strPassword6)) {
                            startActivity(new Intent(FacultyModule.this, TeacherSchoolChooser.class));
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.wrong_admin_password), Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .negativeText(getResources().getString(R.string.cancel))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Counts classrooms in the local DatabaseManager off the UI thread, then passes the count to
     * startMainActivity on the UI thread in onPostExecute.
     */
    private class GetNumberOfClassrooms extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... voids) {
            DatabaseManager manager = new DatabaseManager(FacultyModule.this);
            return manager.countClassrooms();
        }

        @Override
        protected void onPostExecute(Integer classroomCount) {
            startMainActivity(classroomCount);
        }
    }

    /**
     * Reads the global Wishes node once. If the node exists and isShowing is "yes", "Yes" or
     * "YES", it shows the wish banner; "yEs" or any other casing leaves the banner as the layout
     * has it. If the node is missing, the banner container is hidden.
     */
    private void checkWishToShow() {
        wishListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    Wish wish = dataSnapshot.getValue(Wish.class);
                    String wishUrl = wish.getWishPicUrl();
                    String wishText = wish.getWishText();
                    String showWish = wish.getIsShowing();
                    if (showWish.equals("yes") || showWish.equals("Yes") || showWish.equals("YES")) {
                        loadFestivalWishes(wishUrl, wishText);
                    }
                } else {
                    // Only the missing-node case hides adContainer; a present but not-showing wish
                    // does not touch it.
                    RelativeLayout layout = findViewById(R.id.adContainer);
                    layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        wishesRef.addListenerForSingleValueEvent(wishListener);
    }

    /**
     * Confirms, then runs the platform's "pm clear <package>" command through Runtime.exec. That
     * command wipes this app's data, databases and preferences. Any exception from exec is printed
     * and then ignored.
     */
    private void clearAppData() {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getResources().getString(R.string.are_you_sure))
                .setContentText(getResources().getString(R.string.all_data_will_be_deleted))
                .setConfirmText(getResources().getString(R.string.yes).toUpperCase())
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {

                        try {
                            String packageName = getApplicationContext().getPackageName();
                            Runtime runtime = Runtime.getRuntime();
                            runtime.exec("pm clear " + packageName);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The dialog switches to the success state in both cases, whether or not
                        // exec threw, and the confirm listener is removed so OK only dismisses it.
                        sDialog.setTitleText(getResources().getString(R.string.deleted))
                                .setContentText(getResources().getString(R.string.settings_and_data_is_deleted))
                                .setConfirmText(getResources().getString(R.string.ok))
                                .setConfirmClickListener(null)
                                .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                    }
                })
                .show();
    }

    /**
     * Confirmation dialog whose Yes finishes this activity and whose Cancel only dismisses the
     * dialog.
     */
    private void exitConfirmationDialog() {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getResources().getString(R.string.confirmation) + " !")
                .setContentText(getResources().getString(R.string.are_you_sure_to_exit))
                .setConfirmText(getResources().getString(R.string.yes))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        finish();
                    }
                })
                .setCancelText(getResources().getString(R.string.cancel))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Reads the school's isActive value once. Any value other than exactly "Active" shows the
     * suspension toast and finishes the screen; for example "active" in lower case also finishes
     * it. If the node is absent, the screen stays open.
     */
    private void getActivationConfirmation() {
        activationListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    String status = dataSnapshot.getValue(String.class);
                    if (!status.equals("Active")) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.services_suspended), Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        activationRef.addListenerForSingleValueEvent(activationListener);
    }

    /**
     * Picks which password dialog follows: true leads to the school chooser, false to the
     * employee-ID prompt. doInBackground only registers a one-shot listener on
     * AdministratorPasswords and returns null at once. onPostExecute then opens the dialog on the
     * UI thread, and the listener's callback fills the password fields whenever the data arrives.
     */
    private void getAdminPassword(final boolean chooseSchool) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... voids) {
                adminPasswordListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            // Each child is read as a String; a missing child leaves that field
                            // null, which no typed input can match.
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
                adminPasswordsRef.addListenerForSingleValueEvent(adminPasswordListener);
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // onPostExecute runs on the UI thread, which the MaterialDialog builders need.
                if (chooseSchool) {
                    callSchoolConfirmDialog();
                } else {
                    callAdminAuthDialog();
                }
            }
        }.execute();

    }

    /**
     * Opens the absent report if CALL_PHONE is already granted. If not, there are three paths:
     * when the system says to show a rationale, explain and request; when the stored flag says we
     * asked before, offer the settings page; otherwise request directly. Trace: on the first call
     * there is no rationale and the flag is false, so it requests and then sets the flag. After a
     * denial with "don't ask again", there is again no rationale but the flag is true, so the
     * settings dialog appears.
     */
    private void getPhonePermission() {
        phonePermissionStatus = getSharedPreferences("phonePermissionStatus", MODE_PRIVATE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Need Phone Permission");
                builder.setMessage("This app needs phone permission to place calls");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // The result arrives in onRequestPermissionsResult with
                        // PHONE_PERMISSION_CONSTANT.
                        ActivityCompat.requestPermissions(FacultyModule.this, new String[]{Manifest.permission.CALL_PHONE}, PHONE_PERMISSION_CONSTANT);


                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();


            } else if (phonePermissionStatus.getBoolean(Manifest.permission.CALL_PHONE, false)) {
                //Previously Permission Request was cancelled with 'Dont Ask Again',
                // Redirect to Settings after showing Information about why you need the permission
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Need Phone Permission");
                builder.setMessage("This app needs phone permission.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Opens this package's details page in system settings; the permission has
                        // to be switched on there by hand.
                        sentToSettings = true;
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                        Toast.makeText(getBaseContext(), "Go to Permissions to Grant Phone", Toast.LENGTH_LONG).show();

                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                });
                builder.show();


            } else {
                // just request the permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, PHONE_PERMISSION_CONSTANT);
            }


            // Runs after whichever branch was taken, so from the second ungranted call on the
            // settings path is chosen whenever no rationale is due. commit() writes synchronously.
            SharedPreferences.Editor editor = phonePermissionStatus.edit();
            editor.putBoolean(Manifest.permission.CALL_PHONE, true);
            editor.commit();
        } else {
            // Already granted, so the report opens without any dialog.
            startActivity(new Intent(FacultyModule.this, AttendanceReport.class));

        }

    }

    /**
     * Loads SHPS/<school>/Teachers/<id>/TeacherInfo once. An empty or null id falls back to
     * sharedPrefEmployeeId. If the record exists, it fills the header, sets teacherName and caches
     * the fields; if not, it shows the configure prompt and the default picture and leaves
     * teacherName unchanged.
     */
    private void getTeacherInfo(String employeeId) {
        // TextUtils.isEmpty is true for null as well as "", so a null strEmployeeID from
        // loadNavHeader also takes the saved ID.
        if (TextUtils.isEmpty(employeeId)) {
            employeeId = sharedPrefEmployeeId;
        }
        teacherInfoRef = firebaseDatabase
                .getReference("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                .child("Teachers")
                .child(employeeId)
                .child("TeacherInfo");

        teacherInfoRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    Teacher teacher = dataSnapshot.getValue(Teacher.class);
                    // Setting teacherName here is what unlocks the gated drawer items.
                    teacherName = teacher.getName();
                    txtName.setText(teacher.getName());
                    txtDesignation.setText(teacher.getDesignation());

                    // The photo is cut to a circle by CircleTransform. user_pic shows until it
                    // loads, and a half-size thumbnail is shown first.
                    Glide.with(getApplicationContext()).load(teacher.getPicUrl())
                            .crossFade().placeholder(R.drawable.user_pic)
                            .thumbnail(0.5f)
                            .bitmapTransform(new CircleTransform(FacultyModule.this))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)

                            .into(imgProfile);
                    // Cached under the keys loadNavHeader asks MySharedPreferencesHelper for.
                    // IS_TEACHER_DATA_LOADED = true makes later launches read the cache instead of
                    // the database.
                    editor.putString("tName", teacher.getName());
                    editor.putString("tDesignation", teacher.getDesignation());
                    editor.putString("tPicUrl", teacher.getPicUrl());
                    editor.putBoolean("IS_TEACHER_DATA_LOADED", true);
                    editor.apply();
                } else {
                    // Missing record: the header asks for the employee ID and the name is blanked.
                    txtDesignation.setText("Configure Your Employee ID");
                    txtName.setText("");

                    Glide.with(getApplicationContext()).load(R.drawable.user_pic)
                            .crossFade().placeholder(R.drawable.user_pic)
                            .thumbnail(0.5f)
                            .bitmapTransform(new CircleTransform(FacultyModule.this))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)

                            .into(imgProfile);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Reads the school's calendar URL once and opens it through MyWebView. If the node is absent,
     * nothing is shown.
     */
    private void loadCalender() {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference()
                .child("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                .child("AppConfiguration")
                .child("Calender")
                .child("url");
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    String url = snapshot.getValue(String.class);
                    MyWebView.webView(FacultyModule.this, url);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Makes the banner visible, sets the wish text, wires the close button to hide the whole
     * container again, and loads the image with a primary-colour placeholder until it arrives.
     */
    private void loadFestivalWishes(String imageUrl, String wish) {
        final RelativeLayout relativeLayout = findViewById(R.id.adContainer);
        relativeLayout.setVisibility(View.VISIBLE);

        final ImageView imageViewAd = findViewById(R.id.imageAd);
        TextView textViewAdWish = findViewById(R.id.tvAdWish);
        textViewAdWish.setText(wish);
        Button btnCloseWish = findViewById(R.id.btn_close_ad_view);
        btnCloseWish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeLayout.setVisibility(View.GONE);
            }
        });
        ColorDrawable cd = new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        Glide.with(getApplicationContext())
                .load(imageUrl)
                .placeholder(cd)
                .into(imageViewAd);
    }

    /***
     * Load navigation menu header information
     * like background image, profile image,
     * name and designation
     */
    private void loadNavHeader() {
        // An empty string here means the background must come from the database below.
        String teacherProfileBackground = preferences.getString("teacherProfileBackground", "");
        // Decides between a database round trip and the cached name, designation and photo.
        boolean isTeacherDataLoaded = MySharedPreferencesHelper.isTeacherDataLoaded(FacultyModule.this);
        // The teacher part is skipped entirely when no employee ID was saved, so the header keeps
        // its layout defaults.
        if (!TextUtils.isEmpty(sharedPrefEmployeeId)) {
            if (!isTeacherDataLoaded) {
                // strEmployeeID may still be null on first entry from onCreate; getTeacherInfo
                // then falls back to sharedPrefEmployeeId.
                getTeacherInfo(strEmployeeID);
            } else {
                // Restores teacherName from the cache too, so the gated drawer items work without
                // waiting for the database.
                teacherName = MySharedPreferencesHelper.getData(FacultyModule.this, "tName", null);
                String teacherDesignation = MySharedPreferencesHelper.getData(FacultyModule.this, "tDesignation", null);
                String teacherPictureUrl = MySharedPreferencesHelper.getData(FacultyModule.this, "tPicUrl", null);
                txtName.setText(teacherName);
                txtDesignation.setText(teacherDesignation);

                Glide.with(FacultyModule.this).load(teacherPictureUrl)
                        .crossFade().placeholder(R.drawable.user_pic)
                        .thumbnail(0.5f)
                        .bitmapTransform(new CircleTransform(FacultyModule.this))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imgProfile);
            }
        }


        // loading background teacherProfileImage using glide library

        if (!TextUtils.isEmpty(teacherProfileBackground)) {
            // Blue-grey placeholder shown while the saved background image loads.
            ColorDrawable cd = new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.blue_grey_500));
            Glide.with(getApplicationContext())
                    .load(teacherProfileBackground)
                    .crossFade()
                    .placeholder(cd)
                    .thumbnail(0.5f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imgNavHeaderBg);
        } else {
            // No saved background, so read the global default URL once and load it into the header
            // background.
            navBackgroundListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        String bgUrl = dataSnapshot.getValue(String.class);
                        ColorDrawable cd = new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.blue_grey_500));
                        Glide.with(getApplicationContext())
                                .load(bgUrl)
                                .crossFade()
                                .placeholder(cd)
                                .thumbnail(0.5f)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(imgNavHeaderBg);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            };

            navBackgroundRef.addListenerForSingleValueEvent(navBackgroundListener);
        }
    }

    /**
     * Uses "user" in the greeting when no teacher name is known. Confirming clears the session and
     * local users, signs out of Firebase (and of the Facebook login when a token exists), opens
     * LoginAs and finishes. Choosing No only dismisses the dialog and keeps this screen.
     */
    private void logoutUser() {
        if (TextUtils.isEmpty(teacherName)) {
            teacherName = "user";
        }
        new SweetAlertDialog(FacultyModule.this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getResources().getString(R.string.confirmation))
                .setContentText(getResources().getString(R.string.hello) + " " + teacherName + " ! " + getResources().getString(R.string.are_you_sure_to_exit))
                .setConfirmText(getResources().getString(R.string.yes))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        session.setLogin(false);
                        db.deleteUsers();

                        // A non-null current access token means a Facebook login is active, so
                        // that session is ended as well.
                        boolean isLoggedInFacebook = AccessToken.getCurrentAccessToken() != null;
                        if (isLoggedInFacebook) {
                            firebaseAuth.signOut();
                            LoginManager.getInstance().logOut();
                        }
                        // Runs for every login type; in the Facebook branch Firebase sign-out is
                        // simply called twice.
                        firebaseAuth.signOut();
                        // Launching the login activity
                        startActivity(new Intent(FacultyModule.this, LoginAs.class));
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out_slow);
                        finish();
                    }
                })
                .setCancelText(getResources().getString(R.string.no))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Opens this package's store page through the market scheme. The flags keep the store outside
     * this app's back stack, so Back returns here. If no app handles the market URI, it falls back
     * to the web store page.
     */
    private void rateApp() {
        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // To count with Play market backstack, After pressing back button,
        // to taken back to our application, we need to add following flags to intent.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
        }
    }

    /**
     * Shows the current school's contact details, or closes the screen if none are configured
     **/
    private void showCurrentSchoolInfo() {
        // Node read once; its fields map onto SchoolContact.
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference()
                .child("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(FacultyModule.this))
                .child("AppConfiguration")
                .child("ContactUs");

        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    SchoolContact contact = dataSnapshot.getValue(SchoolContact.class);
                    // All three numbers are joined with a trailing separator. For example,
                    // contacts "A", "B" and "C" give "Contact : A,  B,  C,  ".
                    new SweetAlertDialog(FacultyModule.this, SweetAlertDialog.NORMAL_TYPE)
                            .setTitleText(getResources().getString(R.string.school_info))
                            .setContentText("Name : " + contact.getName() + "\n" +
                                    "Email :" + contact.getEmail() + "\n" +
                                    "Contact : " + contact.getContact1() + ",  " +
                                    contact.getContact2() + ",  " +
                                    contact.getContact3() + ",  ")
                            .setConfirmText(getResources().getString(R.string.ok))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                }
                            })
                            .show();
                } else {
                    // finish() comes before the toast; the toast uses the application context, so
                    // it still appears as the screen closes.
                    finish();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.school_info_na), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Long toast with this activity as the context; callDialog uses it for the empty-ID warning.
     */
    private void showMSG(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();

    }

    /**
     * Informational dialog whose OK only dismisses it.
     */
    private void showNoUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(FacultyModule.this);
        builder.setTitle(getString(R.string.no_update_dialog_title));
        builder.setMessage(getString(R.string.no_update_dialog_message));
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        // Showing a dialog on a finishing activity can fail because its window is going away, so
        // the dialog is skipped then.
        if (!FacultyModule.this.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Blocking update prompt. setCancelable(false) stops Back and outside taps from dismissing it.
     * OK opens the store page (market scheme first, web page as fallback) and then finishes the
     * screen, and Cancel finishes it too, so neither button leaves the user on this screen.
     */
    private void showNonCancelableUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(FacultyModule.this);
        builder.setTitle(getString(R.string.update_required).toUpperCase());
        // The description must be set before this call; updateNecessaryListener reads it from
        // ucDialogDescription first.
        builder.setMessage(unccncelableUpdateDialogDescription);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // To count with Play market backstack, After pressing back button,
                // to taken back to our application, we need to add following flags to intent.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                    finish();
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                    finish();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        if (!FacultyModule.this.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Optional update prompt: OK opens the store page with the same market-then-web fallback, and
     * Cancel only dismisses. The screen stays open either way.
     */
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(FacultyModule.this);
        builder.setTitle(getString(R.string.update_dialog_title));
        builder.setMessage(getString(R.string.update_dialog_message));
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // To count with Play market backstack, After pressing back button,
                // to taken back to our application, we need to add following flags to intent.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        if (!FacultyModule.this.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Opens AttendanceMainActivity after a 50 ms delay on the calling thread's Looper, passing the
     * classroom count as the "numberOfClassrooms" extra.
     */
    private void startMainActivity(final int count) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(FacultyModule.this, AttendanceMainActivity.class);
                intent.putExtra("numberOfClassrooms", count);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }, 50);
    }


    /**
     * Reads the Update node once and chooses the dialog from the isAvailable flag: "YES", "yes" or
     * "Yes" shows the update prompt, and any other value shows the no-update notice.
     */
    public void checkForUpdate() {

        FirebaseDatabase.getInstance().getReference()
                .child("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                .child("AppConfiguration")
                .child("Update")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            String isAvailableStr = dataSnapshot.child("isAvailable").getValue(String.class);
                            String furl = dataSnapshot.child("updateUrl").getValue(String.class);
                            if (isAvailableStr.equals("YES") || isAvailableStr.equals("yes") || isAvailableStr.equals("Yes")) {
                                showUpdateDialog();
                            } else {
                                showNoUpdateDialog();
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Compares the remote versionCode with the installed one. For example, remote 12 against
     * installed 10 shows the update prompt, while remote 10 against installed 10 shows the
     * no-update notice. If the Update node is absent, no dialog appears.
     */
    public void checkForUpdateByVersionCode() {
        versionCodeListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // getValue(Integer.class) is unboxed to int here, so the versionCode child
                    // must exist when the node does.
                    int newCode = dataSnapshot.child("versionCode").getValue(Integer.class);
                    if (newCode > getVersionCode()) {
                        showUpdateDialog();
                    } else {
                        showNoUpdateDialog();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        versionCodeRef.addListenerForSingleValueEvent(versionCodeListener);
    }

    /**
     * Reads the installed versionCode from PackageManager. It returns 0 if the package lookup
     * throws NameNotFoundException, so any positive remote code then counts as newer.
     */
    public int getVersionCode() {
        int versionCode = 0;
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            versionCode = info.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public void initSalientFeatures() {
        ImageView imageView = findViewById(R.id.ivOurSalinetFeature);
    }

    /**
     * If the drawer is open, the first Back closes it; otherwise Back goes to the default handling
     * with a fade transition.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();

            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faculty_module);
        // Zero animations suppress the incoming transition for this screen.
        overridePendingTransition(0, 0);

        toolbar = findViewById(R.id.toolbar);

        // Posted to the main Looper, so it runs after onCreate returns. HOUR_OF_DAY is 0 to 23 and
        // the four ranges cover it without gaps: 0–11 morning, 12–15 afternoon, 16–20 evening,
        // 21–23 night. For example, hour 14 gives the afternoon greeting.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);

                if (hour >= 0 && hour < 12) {
                    toolBarTitle = getResources().getString(R.string.good_morning);
                } else if (hour >= 12 && hour < 16) {
                    toolBarTitle = getResources().getString(R.string.good_afternoon);
                } else if (hour >= 16 && hour < 21) {
                    toolBarTitle = getResources().getString(R.string.good_evening);
                } else if (hour >= 21 && hour < 24) {
                    toolBarTitle = getResources().getString(R.string.good_night);
                }

                toolbar.setTitle(toolBarTitle);
            }
        });
        setSupportActionBar(toolbar);
        // The editor is taken from these same default preferences, which getTeacherInfo later
        // writes through.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();

        // loading the saved employee id from shared preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Read once here and not refreshed when callDialog saves a new ID during this session.
        sharedPrefEmployeeId = preferences.getString("employeeID", "");


        // Checking for first time launches
        MySharedPreferencesHelper.isFirst(this);
        // The references below all depend on the school name stored by MySharedPreferencesHelper,
        // so they are built after the preferences are loaded.
        firebaseDatabase = FirebaseDatabase.getInstance();
        updateConfigRef = FirebaseDatabase.getInstance().getReference()
                .child("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                .child("AppConfiguration")
                .child("Update");
        // Global node, not under the school, so every school shows the same wish.
        wishesRef = FirebaseDatabase.getInstance()
                .getReference()
                .child("AppConfiguration")
                .child("Wishes");

        adminPasswordsRef = FirebaseDatabase.getInstance()
                .getReference()
                .child("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                .child("AppConfiguration")
                .child("AdministratorPasswords");
        activationRef = FirebaseDatabase.getInstance()
                .getReference()
                .child("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                .child("AppConfiguration")
                .child("Activation")
                .child("isActive");
        // Also global; loadNavHeader uses it only when no background URL is saved in preferences.
        navBackgroundRef = FirebaseDatabase.getInstance()
                .getReference()
                .child("AppConfiguration")
                .child("NavigationDrawerBg")
                .child("teacherProfileBackground");
        // Same path as updateConfigRef; kept as a separate reference for
        // checkForUpdateByVersionCode and its own removal in onStop.
        versionCodeRef = FirebaseDatabase.getInstance()
                .getReference()
                .child("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                .child("AppConfiguration")
                .child("Update");
        // With no Firebase user the teacher login opens and this screen finishes. finish() does
        // not end onCreate, so the setup below still runs in that case.
        firebaseAuth = FirebaseAuth.getInstance();
        if (firebaseAuth.getCurrentUser() == null) {
            startActivity(new Intent(FacultyModule.this, TeacherLogin.class));
            finish();
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
            }
        });

        // SqLite database handler
        db = new TeacherSQLiteHandler(getApplicationContext());

        // session manager
        session = new TeacherSessionManager(getApplicationContext());

        // logoutUser only shows a confirmation dialog; answering No leaves this screen open even
        // though the session is logged out.
        if (!session.isLoggedIn()) {
            logoutUser();
        }

        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        // A null tint list makes the drawer icons keep their own colours instead of a uniform
        // tint.
        navigationView.setItemIconTintList(null);
        // Index 0 is the header inflated by the NavigationView.
        navHeader = navigationView.getHeaderView(0);

        // Tapping anywhere on the header opens the teacher's profile screen.
        navHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getApplicationContext(), FacultyProfile.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

            }
        });

        // These views must be found before loadNavHeader runs, since it writes into them straight
        // away. The designation goes into the view with id website.
        txtName = navHeader.findViewById(R.id.name);
        txtDesignation = navHeader.findViewById(R.id.website);
        imgNavHeaderBg = navHeader.findViewById(R.id.img_header_bg);
        imgProfile = navHeader.findViewById(R.id.img_profile);

        // load nav menu header information
        loadNavHeader();

        // The toggle ties the toolbar's hamburger icon to the drawer; syncState makes the icon
        // match the drawer's current state.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // One-shot status check; it can finish this screen as soon as the value arrives.
        getActivationConfirmation();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // show wish image
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The wish banner is only checked on Lollipop and later.
            checkWishToShow();
        }

        // set value to firebase database for notifications

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // update teacher's app opening count
                MyFirebaseUtil.updateTeacherAppOpeningCount(FacultyModule.this);
                // Stores this device's messaging token under
                // Teachers/<sharedPrefEmployeeId>/FCM/token, on the same path shape getTeacherInfo
                // reads, so this device is filed under the saved employee ID.
                FirebaseDatabase.getInstance().getReference()
                        .child("SHPS")
                        .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                        .child("Teachers")
                        .child(sharedPrefEmployeeId)
                        .child("FCM")
                        .child("token")
                        .setValue(FirebaseInstanceId.getInstance().getToken());

                // update necessary listener
                updateNecessaryListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            // Only "YES", "yes" or "Yes" counts as necessary. The same Update node
                            // is then read once more for the description and versionCode, and the
                            // blocking dialog appears only if the remote code is higher. For
                            // example, remote 15 against installed 14 shows it, and remote 14 does
                            // not.
                            String response = dataSnapshot.child("isUpdateNecessary").getValue(String.class);
                            if (response.equals("YES") || response.equals("yes") || response.equals("Yes")) {
                                FirebaseDatabase.getInstance().getReference()
                                        .child("SHPS")
                                        .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                                        .child("AppConfiguration")
                                        .child("Update")
                                        .addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                if (dataSnapshot.exists()) {
                                                    unccncelableUpdateDialogDescription = dataSnapshot.child("ucDialogDescription").getValue(String.class);
                                                    int newCode = dataSnapshot.child("versionCode").getValue(Integer.class);
                                                    if (newCode > getVersionCode()) {
                                                        showNonCancelableUpdateDialog();
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {

                                            }
                                        });
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                };

                // addValueEventListener delivers the current value and then every later change, so
                // an update flagged while the screen is visible triggers the check again.
                updateConfigRef.addValueEventListener(updateNecessaryListener);
            }
        });
    }

    /**
     * Inflates the toolbar menu; returning true makes it visible. onOptionsItemSelected handles
     * its sign-out item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.faculty_module, menu);
        return true;
    }

    /**
     * Intercepts only ACTION_DOWN of the Back key. A second press within PERIOD of the first
     * finishes the screen; otherwise the drawer is closed, a toast is shown and the press time is
     * recorded. lastPressedTime starts at 0, so a first press finishes only if its down time is
     * under 2000 ms of uptime. Other keys and actions return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled = false;
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    if ((event.getDownTime() - lastPressedTime) < PERIOD) {
                        finish();

                    } else {
                        drawer.closeDrawer(GravityCompat.START);
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
                        lastPressedTime = event.getEventTime();
                    }
                    // Returning true marks the Back press as consumed, so the default handling
                    // does not run for it.
                    isHandled = true;
                    break;
            }
        }

        return isHandled;
    }

    /**
     * The news feed check is a separate if ahead of the else-if chain; item ids differ, so only
     * one branch acts on any selection. The drawer is closed afterwards and true is returned,
     * which marks the item as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_news_feed) {
            if (TextUtils.isEmpty(teacherName)) {

                Toast.makeText(getApplicationContext(), getResources().getString(R.string.configure_ur_emp_id), Toast.LENGTH_LONG).show();
            } else {
                startActivity(new Intent(FacultyModule.this, NewsFeed.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
        if (id == R.id.nav_admin_assignment) {
            if (TextUtils.isEmpty(teacherName)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.configure_ur_emp_id), Toast.LENGTH_LONG).show();
            } else {
                startActivity(new Intent(FacultyModule.this, UploadAssignment.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        } else if (id == R.id.nav_attendance) {
            if (TextUtils.isEmpty(teacherName)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.configure_ur_emp_id), Toast.LENGTH_LONG).show();
            } else {
                // The classroom count comes from the local database on a background thread, then
                // AttendanceMainActivity opens with it.
                new GetNumberOfClassrooms().execute();
            }
        } else if (id == R.id.nav_assign_homework) {
            if (TextUtils.isEmpty(teacherName)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.configure_ur_emp_id), Toast.LENGTH_LONG).show();
            } else {
                startActivity(new Intent(FacultyModule.this, AssignHomeWork.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        } else if (id == R.id.nav_calender) {
            // Not gated on teacherName; the calendar URL depends only on the school.
            loadCalender();
        } else if (id == R.id.nav_complaints) {
            if (TextUtils.isEmpty(teacherName)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.configure_ur_emp_id), Toast.LENGTH_LONG).show();
            } else {
                startActivity(new Intent(FacultyModule.this, ReceivedComplaints.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        } else if (id == R.id.nav_update_attendance) {
            if (TextUtils.isEmpty(teacherName)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.configure_ur_emp_id), Toast.LENGTH_LONG).show();
            } else {
                startActivity(new Intent(FacultyModule.this, UpdateAttendance.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        } else if (id == R.id.nav_taken_attendance_history) {
            if (TextUtils.isEmpty(teacherName)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.configure_ur_emp_id), Toast.LENGTH_LONG).show();
            } else {
                startActivity(new Intent(FacultyModule.this, AttendanceHistory.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        } else if (id == R.id.nav_faculty_sign_out) {
            logoutUser();
        } else if (id == R.id.nav_faculty_reset) {
            // Asks for confirmation first; confirming wipes all app data.
            clearAppData();
        } else if (id == R.id.nav_faculty_setting) {
            // false routes a correct password to the employee-ID prompt.
            getAdminPassword(false);
        } else if (id == R.id.nav_change_school) {
            // true routes a correct password to the school chooser and closes this screen.
            getAdminPassword(true);
        } else if (id == R.id.nav_teacher_chat) {
            startActivity(new Intent(this, TeacherChat.class));
        } else if (id == R.id.nav_absent_report) {
            // Either opens the absent report straight away or begins the phone permission flow.
            getPhonePermission();
        } else if (id == R.id.nav_teacher_rate_app) {
            rateApp();
        } else if (id == R.id.nav_teacher_app_update) {
            // Manual update check; it always ends in a dialog when the Update node exists.
            checkForUpdateByVersionCode();
        } else if (id == R.id.nav_contact_us) {
            startActivity(new Intent(this, ContactSchool.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // grantResults can be empty when the permission request is interrupted, so its length is
        // checked before reading the first entry.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granted from getPhonePermission: go on to the absent report it was asked for.
        if (requestCode == PHONE_PERMISSION_CONSTANT && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(FacultyModule.this, AttendanceReport.class));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The toolbar sign-out leads to the same confirmation as the drawer's sign-out item.
        if (id == R.id.action_sign_out) {
            logoutUser();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Detaches the listeners kept in fields. Null checks cover listeners never created, for
     * example when the wish check was skipped below Lollipop. Nothing in onStart or onResume
     * attaches them again; they are set up again only when onCreate or the method that builds them
     * runs.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (updateNecessaryListener != null) {
            // Ends the continuous update watch, so a blocking update dialog is not raised while
            // the screen is stopped.
            updateConfigRef.removeEventListener(updateNecessaryListener);
        }
        if (wishListener != null) {
            wishesRef.removeEventListener(wishListener);
        }

        if (adminPasswordListener != null) {
            adminPasswordsRef.removeEventListener(adminPasswordListener);
        }

        if (activationListener != null) {
            activationRef.removeEventListener(activationListener);
        }

        if (navBackgroundListener != null) {
            navBackgroundRef.removeEventListener(navBackgroundListener);
        }

        if (versionCodeListener != null) {
            versionCodeRef.removeEventListener(versionCodeListener);
        }

    }
}
