/*
 * Shows the signed-in teacher's profile, read once from the Teachers record keyed by the employee
 * ID saved in default preferences. onCreate builds that reference, binds the views with the image
 * area hidden, then getTeacherInfo starts two reads. The teacher read fills the text views, loads
 * a circular photo, caches name, designation and picture URL in preferences, and closes the screen
 * if no record exists. A second read fetches a cover image URL from a root-level configuration
 * node, saves it to preferences and loads it into the header.
 */
package info.infinity.shps.faculty_module;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

public class FacultyProfile extends AppCompatActivity{

    /**
     * Hidden in initViews and made visible only once the teacher record arrives.
     */
    RelativeLayout imageContainer;
    FirebaseDatabase firebaseDatabase;
    DatabaseReference teacherInfoReference;
    TextView profileNameView, employeeIdView, experienceView, designationView,
            classTeacherView, educationView, emailView, phoneView, addressView, rollNumberView;
    /**
     * Copies of the Teacher fields, assigned in the data callback before being shown.
     */
    private String strProfileName, strEmployeeID, strExperience, strDesignation,
            strClassTeacher, strEducation, strEmail, strPhone, strAddress, strImageUrl;
    ImageView profilePhotoView, coverImageView;
    /**
     * Created in onCreate before getTeacherInfo runs, because the background-image callback writes
     * through it.
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * Kept so onStop can detach the teacher read from teacherInfoReference.
     */
    private ValueEventListener teacherInfoListener;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Placed after super.onBackPressed so the fade applies to this activity's exit.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Expects initViews to have run and prefsEditor to be set, since both callbacks use them. The
     * two reads are independent and may finish in either order.
     */
    private void getTeacherInfo() {
        teacherInfoListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    Teacher teacher = dataSnapshot.getValue(Teacher.class);

                    // Caches the name, designation, picture URL and a loaded flag under fixed
                    // keys, so they can be read later without another fetch.
                    SharedPreferences.Editor teacherPrefsEditor = PreferenceManager.getDefaultSharedPreferences(FacultyProfile.this).edit();
                    teacherPrefsEditor.putString("tName", teacher.getName());
                    teacherPrefsEditor.putString("tDesignation", teacher.getDesignation());
                    teacherPrefsEditor.putString("tPicUrl", teacher.getPicUrl());
                    teacherPrefsEditor.putBoolean("IS_TEACHER_DATA_LOADED", true);
                    teacherPrefsEditor.apply();

                    // The image area is revealed before the photo finishes loading, since
                    // GlideUtil loads asynchronously.
                    imageContainer.setVisibility(View.VISIBLE);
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
                /*SET DATA*/
                    profileNameView.setText(strProfileName);
                    employeeIdView.setText(strEmployeeID);
                    // Experience is stored as bare text and gets a unit suffix here, e.g. "7"
                    // becomes "7 years".
                    experienceView.setText(strExperience+" years");
                    designationView.setText(strDesignation);
                    classTeacherView.setText(strClassTeacher);
                    educationView.setText(strEducation);
                    emailView.setText(strEmail);
                    // The country prefix is added only for display, e.g. "12345" is shown as
                    // "+91-12345".
                    phoneView.setText("+91-"+strPhone);
                    addressView.setText(strAddress);
                } else {
                    // With no record at this employee ID, the screen closes and a toast asks the
                    // user to configure their employee ID.
                    FacultyProfile.this.finish();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.configure_ur_emp_id), Toast.LENGTH_LONG).show();
                }
            }

            // Errors are ignored, which leaves the profile area hidden.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        // A one-shot read of the teacher record, so later changes are not reflected while the
        // screen is open.
        teacherInfoReference.addListenerForSingleValueEvent(teacherInfoListener);
        // This path starts at the database root under AppConfiguration, not under SHPS and the
        // school name like the teacher record.
        FirebaseDatabase.getInstance().getReference().child("AppConfiguration").child("NavigationDrawerBg").child("teacherProfileBackground").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    String strAdminBg = dataSnapshot.getValue(String.class);
                    // The URL is saved to preferences before loading. The editor is shared with
                    // nothing else in this class, so this apply only writes this key.
                    prefsEditor.putString("teacherProfileBackground", strAdminBg);
                    prefsEditor.apply();
                    // A solid info_color drawable fills the header while the image loads.
                    int fallBack = R.color.info_color;
                    Drawable particularFallBack = new ColorDrawable(ContextCompat.getColor(getApplicationContext(), fallBack));
                    // thumbnail(0.5f) shows a half-resolution version first. DiskCacheStrategy.ALL
                    // keeps both the source and the resized result on disk.
                    Glide.with(getApplicationContext()).load(strAdminBg).crossFade().centerCrop()
                            .placeholder(particularFallBack).thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).into(coverImageView);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void initViews() {
        profileNameView = findViewById(R.id.tvProfileName);
        employeeIdView = findViewById(R.id.tvEmployeeID);
        experienceView = findViewById(R.id.tvExperience);
        designationView = findViewById(R.id.tvDesignation);
        classTeacherView = findViewById(R.id.tvClassTeacher);
        educationView = findViewById(R.id.tvEducation);
        emailView = findViewById(R.id.tvEmail);
        phoneView = findViewById(R.id.tvPhone);
        addressView = findViewById(R.id.tvAddress);
        coverImageView = findViewById(R.id.header_cover_image);
        imageContainer = findViewById(R.id.rl_image_view);
        imageContainer.setVisibility(View.GONE);
        profilePhotoView = findViewById(R.id.user_profile_photo);
        // Raises the photo above its siblings so it overlaps the cover image.
        profilePhotoView.bringToFront();
        rollNumberView = findViewById(R.id.tv_configure_roll_number);
        // The roll-number prompt does not apply to teachers, so it stays hidden.
        rollNumberView.setVisibility(View.GONE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faculty_profile);
        setTitle(getResources().getString(R.string.my_profile));
        // The stored employee ID is used directly as the child key under Teachers.
        String employeeID = PreferenceManager.getDefaultSharedPreferences(this).getString("employeeID", "");
        prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        firebaseDatabase = FirebaseDatabase.getInstance();
        // The school node name comes from MySharedPreferencesHelper, so the same screen can serve
        // whichever school is saved.
        teacherInfoReference = firebaseDatabase.getReference("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext())).child("Teachers").child(employeeID).child("TeacherInfo");

        // Views are bound before getTeacherInfo, whose callbacks write to them.
        initViews();
        getTeacherInfo();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
         // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_faculty_profile, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes only the teacher listener. The background read is anonymous and cannot be
        // removed here.
        if (teacherInfoListener != null) {
            teacherInfoReference.removeEventListener(teacherInfoListener);
        }
    }
}
