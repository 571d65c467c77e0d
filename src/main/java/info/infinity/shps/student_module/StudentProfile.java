/*
 * Shows the student's profile. onCreate reads the roll number from default preferences, builds a
 * database path under the school name, looks up the views with the photo area hidden, and then
 * starts two one-time reads. The student-record read fills the text views, loads the round photo,
 * caches the name, roll number and photo URL in preferences, and reveals the photo area. If no
 * record exists, it shows a toast and closes the screen instead. The second read fetches a header
 * image URL and loads it into the cover view. onStop detaches both listeners, and onRestart issues
 * the same two reads again.
 */
package info.infinity.shps.student_module;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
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
import info.infinity.shps.models.Student;
import info.infinity.shps.utils.GlideUtil;

public class StudentProfile extends AppCompatActivity {

    //firebase database and reference
    FirebaseDatabase database;
    /**
     * Points at SHPS/<school name>/Students/<roll number>/StudentsInfo. It is set in onCreate
     * before getStudentInfo, onStop or onRestart use it.
     */
    DatabaseReference studentInfoRef;
    /**
     * Points at AppConfiguration/NavigationDrawerBg/studentProfileBackground, a path that is not
     * scoped to a school.
     */
    DatabaseReference backgroundRef;

    //shared preferences and editor
    SharedPreferences preferences;
    /**
     * One editor is shared by both listeners, and each apply writes whatever has been put on it so
     * far.
     */
    SharedPreferences.Editor preferencesEditor;

    /**
     * Kept as fields so that onStop can detach these same listener instances and onRestart can
     * register them again.
     */
    private ValueEventListener studentInfoListener;
    private ValueEventListener studentBackgroundListener;
    ImageView profilePhotoView;
    TextView nameView;
    RelativeLayout imageViewContainer;
    TextView rollNoView;
    TextView standardView;
    TextView dobView;
    ImageView headerCoverImage;
    TextView fatherNameView;
    TextView fatherEmailView;
    TextView fatherContactView;
    TextView motherNameView;
    TextView motherEmailView;
    TextView motherContactView;
    TextView addressView;
    TextView paymentIdView;
    TextView configureRollNumberView;

    /**
     * Registers two independent one-time reads. Neither waits for the other, so the header image
     * and the student details can arrive in either order.
     */
    private void getStudentInfo() {
        //to get student info from firebase database
        studentInfoListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing node means there is no record for the stored roll number. This
                // includes the case where the preference was never set and the path ends in the
                // default NULL key.
                if (dataSnapshot.exists()) {
                    //initializing student class instance to fetch data from database
                    Student studentInfo = dataSnapshot.getValue(Student.class);
                    //storing the values in shared preferences
                    preferencesEditor.putString("sName", studentInfo.getName());
                    preferencesEditor.putString("sRollNumber", studentInfo.getRollNo());
                    preferencesEditor.putString("sPicUrl", studentInfo.getPicUrl());
                    // IS_STUDENT_DATA_LOADED becomes true only here, after a record has been read
                    // and its three values put.
                    preferencesEditor.putBoolean("IS_STUDENT_DATA_LOADED", true);
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so the UI thread is not blocked.
                    preferencesEditor.apply();

                    // after student data download complete image view container will be visible
                    imageViewContainer.setVisibility(View.VISIBLE);
                    //data is stored to variables for displaying on the screen
                    String name = studentInfo.getName();
                    String rollNo = studentInfo.getRollNo();
                    String std = studentInfo.getStd();
                    String fatherName = studentInfo.getfName();
                    String fatherEmail = studentInfo.getfEmail();
                    String fatherPhone = studentInfo.getfPhoneNo();
                    String motherName = studentInfo.getmName();
                    String motherEmail = studentInfo.getmEmail();
                    String motherPhone = studentInfo.getmPhoneNo();
                    String address = studentInfo.getAddress();
                    String paymentID = studentInfo.getPaymentID();
                    String pictuerUrl = studentInfo.getPicUrl();
                    String dob = studentInfo.getDob();

                    //the student photo is loaded into ImageView
                    GlideUtil.loadCircularImage(pictuerUrl, profilePhotoView);

                    //displaying the retrieved data
                    nameView.setText(name);
                    rollNoView.setText(rollNo);
                    //adding student section info next to standard
                    standardView.setText(std + " - " + studentInfo.getSec());
                    dobView.setText(dob);
                    fatherNameView.setText(fatherName);
                    //placeholder text when fatherEmail is empty
                    if (TextUtils.isEmpty(fatherEmail)) {
                        fatherEmailView.setText("Not available");
                    } else {
                        fatherEmailView.setText(fatherEmail);
                    }
                    //placeholder text when fatherPhone is empty
                    if (TextUtils.isEmpty(fatherPhone)) {
                        fatherContactView.setText("Not available");
                    } else {
                        // A stored number such as 9876543210 is shown as +91-9876543210. The
                        // prefix is added here for display and is not stored.
                        fatherContactView.setText("+91-" + fatherPhone);
                    }
                    motherNameView.setText(motherName);
                    //placeholder text when motherEmail is empty
                    if (TextUtils.isEmpty(motherEmail)) {
                        motherEmailView.setText("Email not available");
                    } else {
                        motherEmailView.setText(motherEmail);
                    }
                    //placeholder text when motherPhone is empty
                    if (TextUtils.isEmpty(motherPhone)) {
                        motherContactView.setText("Not available");
                    } else {
                        motherContactView.setText("+91-" + motherPhone);
                    }
                    addressView.setText(address);
                    paymentIdView.setText(paymentID);
                } else {
                    //When roll no is not configured the user is asked to configure it and the screen is closed
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.configure_ur_roll_no), Toast.LENGTH_LONG).show();
                    // finish runs right after the toast, so the user is not left on an empty
                    // profile layout.
                    finish();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        // Single-value reads fire once and then remove themselves, so no update is pushed if the
        // record changes while the screen is open.
        studentInfoRef.addListenerForSingleValueEvent(studentInfoListener);

        //getting the background image of StudentProfile from firebase database
        studentBackgroundListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                //checking whether data is exist in database location or not
                if (dataSnapshot.exists()) {
                    String imageUrl = dataSnapshot.getValue(String.class);
                    // The URL is saved to preferences whether or not the image load below
                    // succeeds.
                    preferencesEditor.putString("studentProfileBackground", imageUrl);
                    preferencesEditor.apply();
                    // The info colour fills the header while the image downloads.
                    ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.info_color));
                    // thumbnail(0.5f) first shows a copy at half the target size.
                    // DiskCacheStrategy.ALL caches both the source and the resized result, so
                    // reopening the screen can draw from disk.
                    Glide.with(getApplicationContext()).load(imageUrl).crossFade().centerCrop().placeholder(colorDrawable).thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).into(headerCoverImage);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        backgroundRef.addListenerForSingleValueEvent(studentBackgroundListener);
    }

    /**
     * Must run after setContentView, because every lookup searches the inflated layout. The photo
     * container starts hidden, and only the student-info listener shows it.
     */
    private void initViews() {
        nameView = findViewById(R.id.user_profile_name);
        rollNoView = findViewById(R.id.roll_no);
        standardView = findViewById(R.id.std);
        dobView = findViewById(R.id.date_of_birth);
        fatherNameView = findViewById(R.id.father_name);
        fatherEmailView = findViewById(R.id.father_email);
        fatherContactView = findViewById(R.id.father_contact);
        motherNameView = findViewById(R.id.mother_name);
        motherEmailView = findViewById(R.id.mother_email);
        motherContactView = findViewById(R.id.mother_contact);
        addressView = findViewById(R.id.address);
        paymentIdView = findViewById(R.id.payment_id);
        headerCoverImage = findViewById(R.id.header_cover_image);
        imageViewContainer = findViewById(R.id.rl_image_view);
        //setting visibility gone during data fetch progress
        imageViewContainer.setVisibility(View.GONE);
        profilePhotoView = findViewById(R.id.user_profile_photo);
        configureRollNumberView = findViewById(R.id.tv_configure_roll_number);
        // The configure-roll-number prompt is hidden here, and nothing in this class shows it
        // again.
        configureRollNumberView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity. overridePendingTransition must follow it so the fade
        // replaces the default closing animation.
        super.onBackPressed();
        // fade animation on back
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_profile);
        setTitle(getResources().getString(R.string.title_my_profile));

        //to get student data from shared preferences
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to the literal NULL when no roll number is saved, and that value then becomes
        // a path key.
        String rollNumber = sharedPreferences.getString("prefRollnumber", "NULL");
        sharedPreferences.getString("prefPaymentID", "NULL");

        //getting instance of shared preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        //creating a shared preferences editor to save student info to local device
        preferencesEditor = preferences.edit();

        //getting a database instance
        database = FirebaseDatabase.getInstance();
        // The roll number becomes a child key, so it must be a valid database key, or child
        // throws.
        studentInfoRef = database.getReference("SHPS").child(MySharedPreferencesHelper.getSchoolName(getApplicationContext())).child("Students").child(rollNumber).child("StudentsInfo");
        backgroundRef = FirebaseDatabase.getInstance().getReference().child("AppConfiguration").child("NavigationDrawerBg").child("studentProfileBackground");

        //to initialize layout views
        initViews();

        //to fetch data from firebase database and display to views
        getStudentInfo();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Both listeners are created in getStudentInfo during onCreate, so these checks pass once
        // onCreate has completed.
        if (studentInfoListener != null) {
            studentInfoRef.removeEventListener(studentInfoListener);
        }
        if (studentBackgroundListener != null) {
            backgroundRef.removeEventListener(studentBackgroundListener);
        }
    }

    @Override
    protected void onRestart() {
        // Runs only after onStop, so both references and both listeners already exist from
        // onCreate.
        super.onRestart();
        // Reads again what onStop may have cancelled before it arrived.
        studentInfoRef.addListenerForSingleValueEvent(studentInfoListener);
        backgroundRef.addListenerForSingleValueEvent(studentBackgroundListener);
    }
}
