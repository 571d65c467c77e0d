/*
 * Shows one teacher's profile from the Firebase Realtime Database. onCreate builds
 * SHPS/<school>/Teachers/<ID extra>/TeacherInfo, binds the views in initViews and then calls
 * getTeacherInfo directly. getTeacherInfo reads that node once into a Teacher and copies its
 * fields into the str* fields and the text views, or closes the screen with a toast when the node
 * is absent. It also loads a shared header background image with Glide, and onStop detaches the
 * teacher listener.
 */
package info.infinity.shps.administrator;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import info.infinity.shps.R;
import info.infinity.shps.app.MySharedPreferencesHelper;
import info.infinity.shps.models.Teacher;
import info.infinity.shps.utils.GlideUtil;

public class TeacherProfile extends AppCompatActivity {
    TextView nameView;
    TextView employeeIdView;
    TextView experienceView;
    TextView designationView;
    TextView classTeacherView;
    TextView educationView;
    TextView emailView;
    TextView phoneView;
    TextView addressView;
    ImageView headerCoverImageView;
    RelativeLayout profileImageContainer;
    ImageView profilePhotoView;
    FirebaseDatabase database;
    DatabaseReference teacherInfoReference;
    TextView configureEmployeeIdView;

    /**
     * Null until getTeacherInfo assigns it, which is why onStop checks it before detaching.
     */
    ValueEventListener teacherValueEventListener;
    /**
     * These hold the fields of the last loaded teacher and are written only in onDataChange.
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
    private String strImageUrl;


    @Override
    protected void onStop() {
        super.onStop();
        if (teacherValueEventListener != null) {
            teacherInfoReference.removeEventListener(teacherValueEventListener);
        }
    }

    /**
     * Starts two independent single reads; either callback may finish first.
     */
    private void getTeacherInfo() {
        teacherValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    Teacher teacher = dataSnapshot.getValue(Teacher.class);

                    profileImageContainer.setVisibility(View.VISIBLE);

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


                    GlideUtil.loadCircularImage(strImageUrl, profilePhotoView);

                    nameView.setText(strProfileName);
                    employeeIdView.setText(strEmployeeID);
                    // A stored experience of "5" is shown as "5 years", and a stored phone number
                    // gets the "+91-" prefix added to it as it is.
                    experienceView.setText(strExperience + " years");
                    designationView.setText(strDesignation);
                    classTeacherView.setText(strClassTeacher);
                    educationView.setText(strEducation);
                    emailView.setText(strEmail);
                    phoneView.setText("+91-" + strPhone);
                    addressView.setText(strAddress);
                } else {
                    // finish runs before the toast is shown; the toast uses the application
                    // context, so it still appears after the activity closes.
                    TeacherProfile.this.finish();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.configure_ur_emp_id), Toast
                            .LENGTH_LONG).show();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        // Fires once and then detaches, so later edits to the record do not refresh this screen.
        teacherInfoReference.addListenerForSingleValueEvent(teacherValueEventListener);

        // Reads the teacherProfileBackground setting from the same app-wide AppConfiguration node
        // used for the other profile backgrounds.
        FirebaseDatabase.getInstance().getReference().child("AppConfiguration").child("NavigationDrawerBg").child
                ("teacherProfileBackground").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Yields null for a missing node; the existence check below keeps that null away
                // from Glide.
                String backgroundImageUrl = dataSnapshot.getValue(String.class);

                if (dataSnapshot.exists()) {

                    // The colour placeholder shows during loading, a half-resolution thumbnail
                    // appears first, and both the source and the resized image are kept in the
                    // disk cache.
                    int color = ContextCompat.getColor(getApplicationContext(), R.color.info_color);
                    Drawable placeHolder = new ColorDrawable(color);
                    Glide
                            .with(getApplicationContext())
                            .load(backgroundImageUrl)
                            .crossFade()
                            .centerCrop()
                            .placeholder(placeHolder)
                            .thumbnail(0.5f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(headerCoverImageView);

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Only binds and hides views; the read is started separately by onCreate.
     */
    private void initViews() {
        nameView = findViewById(R.id.tvProfileName);
        employeeIdView = findViewById(R.id.tvEmployeeID);
        experienceView = findViewById(R.id.tvExperience);
        designationView = findViewById(R.id.tvDesignation);
        classTeacherView = findViewById(R.id.tvClassTeacher);
        educationView = findViewById(R.id.tvEducation);
        emailView = findViewById(R.id.tvEmail);
        phoneView = findViewById(R.id.tvPhone);
        addressView = findViewById(R.id.tvAddress);
        headerCoverImageView = findViewById(R.id.header_cover_image);
        profileImageContainer = findViewById(R.id.rl_image_view);
        profileImageContainer.setVisibility(View.GONE);
        profilePhotoView = findViewById(R.id.user_profile_photo);
        // Raised above its sibling views so the circular photo is drawn over the header cover
        // image.
        profilePhotoView.bringToFront();
        // The layout reuses the tv_configure_roll_number id for this view, which stays hidden.
        configureEmployeeIdView = findViewById(R.id.tv_configure_roll_number);
        configureEmployeeIdView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faculty_profile);

        setTitle(getResources().getString(R.string.profile));

        Intent intent = getIntent();
        // The ID extra becomes the teacher's path segment below, so it selects which record is
        // read.
        String id = intent.getStringExtra("ID");

        database = FirebaseDatabase.getInstance();

        teacherInfoReference = database.getReference()
                .child("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                .child("Teachers")
                .child(id)
                .child("TeacherInfo");

        // Must run before getTeacherInfo, since the read's callbacks write into the views looked
        // up here.
        initViews();

        getTeacherInfo();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_faculty_profile, menu);
        // Returning true makes the inflated menu show in the action bar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }
}
