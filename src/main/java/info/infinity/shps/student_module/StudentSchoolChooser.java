/*
 * Lets a student pick a school and confirm it with that school's code before entering the app. A
 * live listener on the Schools node fills a sorted spinner and enables the Let's Go button. Each
 * selection clears the held code and reads the new school's code. Let's Go opens a text dialog
 * whose upper-cased input must equal that code. On a match, the school key and a chosen flag are
 * saved and the notification topic is updated. A background task then waits for the school's
 * video-service flag before opening MainActivity and closing this screen.
 */
package info.infinity.shps.student_module;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;

import info.infinity.shps.MainActivity;
import info.infinity.shps.R;
import info.infinity.shps.app.MySharedPreferencesHelper;
import info.infinity.shps.utils.ToastUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Selection state lives in strSchoolWithoutSpace and strCode. Firebase callbacks write them on the
 * main thread, the dialog reads them, and runVideoCheck reads the school key from its worker
 * thread.
 */
public class StudentSchoolChooser extends AppCompatActivity implements View.OnClickListener {

    private TextView tvLetsGo;
    private Spinner spinnerSchools;
    private ImageView ivSchoolLogo;
    private TextView tvSchoolAddress;
    private ProgressBar progressBar;
    private ProgressBar progressBarSchoolLogo;
    private LinearLayout schoolLoadingLinLay;
    private String strSchool;
    /**
     * Stays null until the selected school's code arrives, so a dialog answered before then never
     * matches.
     */
    private String strCode;
    /**
     * The selected school name with all whitespace removed. It is used as the database key and
     * saved as SCHOOL_NAME.
     */
    private String strSchoolWithoutSpace;
    private DatabaseReference schoolRef;
    /**
     * Handle of the persistent listener, which onDestroy needs in order to detach it.
     */
    private ValueEventListener schoolListener;
    private static final String FIRST_RUN_PREFERENCE = "first_run_preference";

    /**
     * The spinner starts hidden and Let's Go starts disabled, so no code dialog can open before a
     * school list exists. loadSchoolSpinner reverses both when data arrives.
     */
    private void initViews() {
        spinnerSchools = findViewById(R.id.spinnerSchool);
        tvLetsGo = findViewById(R.id.tvLetsGo);
        tvLetsGo.setOnClickListener(this);

        schoolLoadingLinLay = findViewById(R.id.schoolLoadingLinLay);
        progressBar = findViewById(R.id.progressBarSchool);

        spinnerSchools.setVisibility(View.GONE);
        tvLetsGo.setEnabled(false);
        schoolLoadingLinLay.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        loadSchoolSpinner();
    }

    private void loadSchoolSpinner() {
        schoolRef = FirebaseDatabase.getInstance().getReference().child("Schools");

        // addValueEventListener keeps firing on every change under Schools, so the spinner is
        // rebuilt each time. The listener stays attached until onDestroy.
        schoolListener = schoolRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // If Schools does not exist, the loading indicator stays visible and Let's Go
                // stays disabled.
                if (dataSnapshot.exists()) {
                    List<String> schoolList = new ArrayList<String>();

                    for (DataSnapshot schoolSnapshot : dataSnapshot.getChildren()) {
                        // Each child contributes its name field, and the list ends up sorted. For
                        // example, children named Zeta and Alpha give Alpha, Zeta.
                        String schoolName = schoolSnapshot.child("name").getValue(String.class);
                        schoolList.add(schoolName);
                        Collections.sort(schoolList);
                    }

                    ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(StudentSchoolChooser.this, android.R.layout.simple_spinner_item, schoolList);
                    stringArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerSchools.setAdapter(stringArrayAdapter);
                    // Setting an adapter makes the spinner select its first item, which fires
                    // onItemSelected, so a code read starts without any user action.
                    spinnerSchools.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            strSchool = parent.getItemAtPosition(position).toString();
                            // Whitespace of every kind is stripped, so Green Valley School becomes
                            // GreenValleySchool.
                            strSchoolWithoutSpace = parent.getItemAtPosition(position).toString().replaceAll("\\s", "");
                            // The previous school's code no longer counts while this one's is read.
                            strCode = null;
                            setSchoolInPreferences();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    spinnerSchools.setVisibility(View.VISIBLE);
                    schoolLoadingLinLay.setVisibility(View.GONE);
                    tvLetsGo.setEnabled(true);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Reads SHPS/<school key>/AppConfiguration/StudentSchoolCode/code once into strCode. If the
     * node is missing, strCode stays null and a toast says so.
     */
    private void setSchoolInPreferences() {
        DatabaseReference codeRef = FirebaseDatabase.getInstance().getReference().child("SHPS").child(strSchoolWithoutSpace).child("AppConfiguration").child("StudentSchoolCode").child("code");

        codeRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    strCode = dataSnapshot.getValue(String.class);
                } else {
                    ToastUtility.shortToast(StudentSchoolChooser.this, "Code not available");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * The InputCallback is empty because the positive button reads the typed text directly from
     * the dialog's EditText.
     */
    private void showInputDialog() {

        new MaterialDialog.Builder(this)
                .title(R.string.enter_school_code)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(null, null, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                    }
                })
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Only the typed text is upper-cased, so the stored code must be upper
                        // case to match. For example, typing ab12 gives AB12 and matches a stored
                        // AB12, while a null strCode matches nothing.
                        if (dialog.getInputEditText().getText().toString().toUpperCase().equals(strCode)) {
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(StudentSchoolChooser.this).edit();
                            editor.putString("SCHOOL_NAME", strSchoolWithoutSpace);
                            editor.apply();

                            // commit writes synchronously, so this flag is on disk before the next
                            // screen starts. The school name above uses apply, which updates
                            // memory at once and disk later.
                            SharedPreferences.Editor prefEditor = getSharedPreferences("school_code_choosen_preference", MODE_PRIVATE).edit();
                            prefEditor.putBoolean("isSchoolCodeChosen", true);
                            prefEditor.commit();
                            // Runs after SCHOOL_NAME is put, and apply has already updated the
                            // in-memory preferences, so later reads of that key in this process
                            // see the new school.
                            checkNotificationPreference();
                            // execute receives this Void[] itself as its varargs array, so the
                            // cast in doInBackground holds.
                            new AsyncCheckVideoService().execute(new Void[0]);
                        } else {
                            Toast.makeText(getApplicationContext(), "Wrong code! Try again or contact to school.", Toast.LENGTH_LONG).show();
                        }
                        // The dialog closes on both outcomes. After a wrong code, the user taps
                        // Let's Go again to retry.
                        dialog.dismiss();
                    }
                })
                .show();


    }

    /**
     * The latch must be counted down on every path, including a missing node and a cancelled read.
     * Otherwise the background thread waiting in runVideoCheck blocks forever.
     */
    private void checkVideoService(final CountDownLatch videoServiceChecked) {
        DatabaseReference videoServiceRef = FirebaseDatabase.getInstance().getReference().child("SHPS")
                .child(strSchoolWithoutSpace)
                .child("AppConfiguration")
                .child("VideoService")
                .child("hasVideoService");

        videoServiceRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    String hasVideoService = dataSnapshot.getValue(String.class);
                    // Only these three spellings count as enabled, and any other stored text saves
                    // false. A missing node leaves any earlier HAS_VIDEO_SERVICE value untouched.
                    if (hasVideoService.equals("YES") || hasVideoService.equals("Yes") || hasVideoService.equals("yes")) {
                        //school has video service
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(StudentSchoolChooser.this).edit();
                        editor.putBoolean("HAS_VIDEO_SERVICE", true);
                        editor.apply();
                    } else {
                        //school has no video service
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(StudentSchoolChooser.this).edit();
                        editor.putBoolean("HAS_VIDEO_SERVICE", false);
                        editor.apply();
                    }
                }
                videoServiceChecked.countDown();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                videoServiceChecked.countDown();
            }
        });


    }

    /**
     * onPreExecute and onPostExecute run on the main thread, while doInBackground runs on a
     * worker. That split lets the worker block without freezing the progress dialog.
     */
    class AsyncCheckVideoService extends AsyncTask{
        SweetAlertDialog progressDialog;

        @Override
        protected String doInBackground(Object[] params) {
            return runVideoCheck((Void[])params);
        }

        @Override
        protected void onPostExecute(Object o) {
            finishInitialization((String)o);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new SweetAlertDialog(StudentSchoolChooser.this, SweetAlertDialog.PROGRESS_TYPE);
            progressDialog.getProgressHelper().setBarColor(Color.parseColor("#F44336"));
            progressDialog.setTitleText("Initializing");
            // The user can dismiss the dialog, but the task keeps running and still opens
            // MainActivity when the flag arrives.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.show();
        }

        protected String runVideoCheck(Void... para)
        {
            // The read answers on the main thread; this thread waits for it, so the main screen
            // starts only after the video-service flag is saved.
            CountDownLatch videoServiceChecked = new CountDownLatch(1);
            StudentSchoolChooser.this.checkVideoService(videoServiceChecked);
            try {
                // If the thread is interrupted, the wait ends early and the task goes on to open
                // MainActivity without waiting for the flag.
                videoServiceChecked.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return "You are at PostExecute";
        }

        /**
         * Runs on the main thread after the wait, so dismissing the dialog and starting an
         * activity are allowed here. finish removes the chooser from the back stack.
         */
        protected void finishInitialization(String info)
        {
            progressDialog.dismissWithAnimation();
            StudentSchoolChooser.this.startActivity(new Intent(StudentSchoolChooser.this, MainActivity.class));
            StudentSchoolChooser.this.finish();
        }
    }



    /**
     * Reads prefNotification, which defaults to true when never set. It then subscribes to, or
     * unsubscribes from, a messaging topic named by the current school key.
     */
    private void checkNotificationPreference() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String userSubscriptionTopic = MySharedPreferencesHelper.getSchoolName(this);
        boolean isNotificationEnabled = sharedPreferences.getBoolean("prefNotification", true);
        if (isNotificationEnabled) {
            FirebaseMessaging.getInstance().subscribeToTopic(userSubscriptionTopic);
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(userSubscriptionTopic);
        }
    }

    @Override
    public void onClick(View v) {
        // Only tvLetsGo is registered with this listener, and it is enabled only after the school
        // list loads.
        switch (v.getId()) {
            case R.id.tvLetsGo: {
                showInputDialog();
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_chooser);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The Schools listener is persistent, so it must be detached here or it keeps firing into
        // a destroyed activity.
        schoolRef.removeEventListener(schoolListener);
    }


}
