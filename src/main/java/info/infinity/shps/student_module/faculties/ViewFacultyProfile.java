/*
 * Shows one teacher's profile read from the Firebase database. onCreate takes the "EMPID" intent
 * extra, builds the reference to that teacher's TeacherInfo node under the current school, and
 * sets up the toolbar and the collapsing toolbar before calling initViews. That order matters
 * because getTeacherInfo, started at the end of initViews, needs the reference, and its callback
 * writes into the collapsing toolbar and the looked-up views. The callback copies the Teacher
 * fields into string fields and fills the views from them. onStop removes the listener and
 * onRestart registers it again, so leaving and returning repeats the read.
 */
package info.infinity.shps.student_module.faculties;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import info.infinity.shps.R;
import info.infinity.shps.app.MySharedPreferencesHelper;
import info.infinity.shps.models.Teacher;

public class ViewFacultyProfile extends AppCompatActivity {


    /**
     * Firebase component variables
     * */

    FirebaseDatabase database;
    /**
     * Points at SHPS/<school>/Teachers/<EMPID>/TeacherInfo once onCreate runs; getTeacherInfo,
     * onStop and onRestart all use this same reference.
     */
    DatabaseReference databaseReference;


    /**
     * Declaring Firebase Listeners
     * */

    ValueEventListener teacherInfoListener;


    /**
     * Declaring Intent
     * */

    private Intent EmailIntent;

    /**
     * Declaring strings to retrieve data from firebase
     * */

    public String strName;
    public String strContact;
    public String strPicUrl;
    public String strMessage;

    /**
     * Comes from the "EMPID" extra and is the path segment that picks which teacher node is read.
     */
    private String strEmpID;
    private String strImageUrl;
    /**
     * These fields are filled from the Teacher model in onDataChange; the email click listener
     * reads strEmail when the user taps, not when it is set up.
     */
    private String strProfileName;
    private String strEmployeeID;
    private String strExperience;
    private String strDesignation;
    private String strClassTeacher;
    private String strEducation;
    private String strEmail;
    private String strPhone;
    private String strAddress;

    /**
     * Declaring all UI Elements
     */

    ImageView backdropImage;
    TextView profileNameView;
    TextView experienceView;
    TextView classTeacherView;
    TextView educationView;
    TextView emailView;
    TextView phoneView;
    TextView addressView;
    TextView rollNumberView;
    RelativeLayout imageViewLayout;
    ImageView profilePhotoView;
    private CollapsingToolbarLayout collapsingToolbarLayout = null;




    /**
     * Registers a single-value listener, so the view is filled from the current data (again in
     * onRestart) and does not follow later changes to the node while it is shown.
     */
    private void getTeacherInfo(){

        /**
         * Fetching Teacher Information
         * */

        teacherInfoListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                // When the node is absent, only a toast asking to configure the employee id is
                // shown, and the image layout stays hidden as initViews left it.
                if (snapshot.exists()) {

                    Teacher teacher = snapshot.getValue(Teacher.class);

                    // Reveals the layout that initViews hid, now that there is data to show.
                    imageViewLayout.setVisibility(View.VISIBLE);

                    strProfileName = teacher.getName();
                    strEmployeeID = teacher.getId();
                    strExperience = teacher.getExperience();
                    strDesignation = teacher.getDesignation();
                    strClassTeacher = teacher.getClassTeacher();
                    strEducation = teacher.getEducation();
                    strEmail = teacher.getEmail();
                    strPhone = teacher.getPhoneNo();
                    strAddress = teacher.getAddress();
                    strImageUrl = teacher.getPicUrl();

                    // Uses the application context so the load is not tied to this activity; the
                    // picture is center-cropped into the backdrop with a cross-fade.
                    Glide.with(getApplicationContext())
                            .load(strImageUrl)
                            .crossFade()
                            .centerCrop()
                            .into(backdropImage);

                    collapsingToolbarLayout.setTitle(strProfileName);
                    profileNameView.setText(strProfileName);
                    // A stored experience of "5" is shown as "5 years".
                    experienceView.setText(strExperience + " years");
                    classTeacherView.setText(strClassTeacher);
                    // Education and designation share one line, e.g. "M.Sc" and "Lecturer" give
                    // "M.Sc, Lecturer".
                    educationView.setText(strEducation + ", " + strDesignation);

                    // The email view only becomes clickable when an address is present; otherwise
                    // it shows fixed "Not Available" text and has no listener.
                    if (strEmail != null && !strEmail.isEmpty()) {

                        emailView.setText(strEmail);
                        emailView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // ACTION_SENDTO with a mailto URI offers only apps that handle
                                // mail, and the chooser title comes from the send_email string.
                                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", strEmail, null));
                                intent.putExtra(Intent.EXTRA_SUBJECT, "Enquiry");
                                intent.putExtra(Intent.EXTRA_TEXT, "");
                                startActivity(Intent.createChooser(intent, getResources()
                                        .getString(R.string.send_email)));
                            }
                        });
                    }
                    else
                        emailView.setText("Not Available");



                    // Phone and address are always shown as the not_available string; strPhone and
                    // strAddress are held only in their fields.
                    phoneView.setText(getResources().getString(R.string.not_available));
                    addressView.setText(getResources().getString(R.string.not_available));

                } else
                    Toast.makeText(getApplicationContext(), getResources()
                            .getString(R.string.configure_ur_emp_id), Toast.LENGTH_LONG).show();
            }

            // A failed or denied read changes nothing on screen, so the views keep the state that
            // initViews set.
            @Override
            public void onCancelled(DatabaseError error) {

            }
        };
        databaseReference.addListenerForSingleValueEvent(teacherInfoListener);
    }

    /**
     * Must run after setContentView, because every lookup here needs the inflated layout, and
     * getTeacherInfo comes last so the callback finds all views assigned.
     */
    private void initViews() {

        backdropImage           =   findViewById(R.id.main_backdrop);
        profileNameView         =   findViewById(R.id.tvProfileName);
        experienceView          =   findViewById(R.id.tvExperience);
        classTeacherView        =   findViewById(R.id.tvClassTeacher);
        educationView           =   findViewById(R.id.tvEducation);
        emailView               =   findViewById(R.id.tvEmail);
        phoneView               =   findViewById(R.id.tvPhone);
        addressView             =   findViewById(R.id.tvAddress);
        imageViewLayout         =   findViewById(R.id.rl_image_view);
        imageViewLayout.setVisibility(View.GONE);
        profilePhotoView        =   findViewById(R.id.user_profile_photo);
        rollNumberView          =   findViewById(R.id.tv_configure_roll_number);
        rollNumberView.setVisibility(View.GONE);

        getTeacherInfo();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Swaps the default exit animation for a fade once the activity is finishing.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_faculty_profile);
        setTitle(getResources().getString(R.string.title_profile));

        /**
         * Getting intent data from calling activity
         * */

        strEmpID = getIntent().getStringExtra("EMPID");

        /**
         * Initialising Firebase Database
         * */

        database                =   FirebaseDatabase.getInstance();
        // For school "abc" and EMPID "T01" the path is SHPS/abc/Teachers/T01/TeacherInfo.
        databaseReference       =   database.getReference("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                .child("Teachers")
                .child(strEmpID)
                .child("TeacherInfo");



        /**
         * Initializing @ActionBar
         * */
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar just installed, so the up arrow shows on it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        /**
         * Adding functionality to collapsing toolbar
         * */

        collapsingToolbarLayout = findViewById(R.id.main_collapsing);

        /**
         * calling all the initialization method
         * */
        initViews();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The listener exists only after getTeacherInfo has run.
        if (teacherInfoListener!=null){

            // Removing the listener keeps a single read that is still pending from filling views
            // after the activity stops.
            databaseReference.removeEventListener(teacherInfoListener);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reads again what onStop may have cancelled before it arrived.
        databaseReference.addListenerForSingleValueEvent(teacherInfoListener);
    }

}
