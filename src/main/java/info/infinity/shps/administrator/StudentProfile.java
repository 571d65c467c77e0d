/*
 * Shows one student's profile read from the Firebase Realtime Database. onCreate builds the path
 * SHPS/<school name from shared preferences>/Students/<ROLL_NUMBER extra>/StudentsInfo. initViews
 * then binds the views, hides the photo container and starts getStudentInfo through an AsyncTask.
 * getStudentInfo reads that node once into a Student and fills the text views, or shows a toast
 * and closes the screen when the node is absent. It also reads a shared background image URL and
 * loads it into the header with Glide, and onStop detaches the student listener held in
 * studentValueEventListener.
 */
package info.infinity.shps.administrator;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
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

    TextView nameView;
    TextView rollNoView;
    TextView standardView;
    TextView dateOfBirthView;
    TextView fatherNameView;
    TextView fatherEmailView;
    TextView fatherContactView;
    TextView motherNameView;
    TextView motherEmailView;
    TextView motherContactView;
    TextView addressView;
    TextView paymentIdView;
    ImageView profilePictureCover;
    RelativeLayout profileImageContainer;
    ImageView profilePhotoView;
    FirebaseDatabase database;
    /**
     * Assigned in onCreate before initViews runs, so getStudentInfo and onStop can rely on it
     * being set.
     */
    DatabaseReference studentInfoReference;
    /**
     * Looked up and hidden in initViews; nothing in this class shows it again.
     */
    TextView configureRollNumberView;

    /**
     * Assigned only in getStudentInfo and null until then, which is why onStop checks it before
     * detaching.
     */
    private ValueEventListener studentValueEventListener;

    @Override
    protected void onStop() {
        super.onStop();
        if (studentValueEventListener != null) {
            studentInfoReference.removeEventListener(studentValueEventListener);
        }
    }

    /**
     * Starts two independent one-shot reads whose callbacks run when their data arrives, so the
     * student fields and the header image may be filled in either order.
     */
    private void getStudentInfo() {
        studentValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // An absent node means there is no student under this roll number in the current
                // school.
                if (dataSnapshot.exists()) {

                    Student student = dataSnapshot.getValue(Student.class);

                    // The photo container stays hidden from initViews until a student record is
                    // found, so no empty frame shows while loading.
                    profileImageContainer.setVisibility(View.VISIBLE);

                    String name = student.getName();
                    String rollNo = student.getRollNo();
                    String std = student.getStd();
                    String fatherName = student.getfName();
                    String fatherEmail = student.getfEmail();
                    String fatherPhoneNumber = student.getfPhoneNo();
                    String motherName = student.getmName();
                    String motherEmail = student.getmEmail();
                    String motherPhoneNumber = student.getmPhoneNo();
                    String address = student.getAddress();
                    String paymentId = student.getPaymentID();
                    String profileImageUrl = student.getPicUrl();
                    String dateOfBirth = student.getDob();

                    GlideUtil.loadCircularImage(profileImageUrl, profilePhotoView);

                    nameView.setText(name);
                    rollNoView.setText(rollNo);
                    standardView.setText(std);
                    dateOfBirthView.setText(dateOfBirth);
                    fatherNameView.setText(fatherName);

                    // TextUtils.isEmpty treats both null and "" as missing, so an absent field and
                    // an empty string both get the fallback text.
                    if (TextUtils.isEmpty(fatherEmail)) {
                        fatherEmailView.setText("Not available");
                    } else {
                        fatherEmailView.setText(fatherEmail);
                    }

                    if (TextUtils.isEmpty(fatherPhoneNumber)) {
                        fatherContactView.setText("Not available");
                    } else {
                        // A stored value of 12345 is shown as +91-12345; the stored value is used
                        // as it is, with only the prefix added.
                        fatherContactView.setText("+91-" + fatherPhoneNumber);
                    }

                    motherNameView.setText(motherName);

                    // The mother's email fallback reads "Email not available", while the other
                    // contact fallbacks read "Not available".
                    if (TextUtils.isEmpty(motherEmail)) {
                        motherEmailView.setText("Email not available");
                    } else {
                        motherEmailView.setText(motherEmail);
                    }

                    if (TextUtils.isEmpty(motherPhoneNumber)) {
                        motherContactView.setText("Not available");
                    } else {
                        motherContactView.setText("+91-" + motherPhoneNumber);
                    }

                    // Address and payment ID have no fallback, so a null value leaves the view
                    // blank.
                    addressView.setText(address);
                    paymentIdView.setText(paymentId);
                } else {

                    // With no record, the user is asked to configure a roll number and the
                    // activity closes itself after the toast is queued.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.configure_ur_roll_no), Toast
                            .LENGTH_LONG).show();
                    finish();

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        // A single-value listener fires once and then detaches, so later edits to the record do
        // not refresh this screen.
        studentInfoReference.addListenerForSingleValueEvent(studentValueEventListener);


        // The header background URL is one app-wide setting under AppConfiguration, not stored per
        // student or per school.
        FirebaseDatabase.getInstance().getReference().child("AppConfiguration").child("NavigationDrawerBg").child
                ("studentProfileBackground").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // getValue runs before the existence check and yields null for a missing node; the
                // check below keeps that null away from Glide.
                String backgroundImageUrl = dataSnapshot.getValue(String.class);

                if (dataSnapshot.exists()) {

                    // The info_color fill shows while the image loads, thumbnail(0.5f) first shows
                    // a half-resolution version, and DiskCacheStrategy.ALL keeps both the source
                    // and the resized image in the disk cache.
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
                            .into(profilePictureCover);

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Must run after setContentView, since every lookup reads the inflated
     * activity_student_profile layout.
     */
    private void initViews() {

        nameView = findViewById(R.id.user_profile_name);
        rollNoView = findViewById(R.id.roll_no);
        standardView = findViewById(R.id.std);
        dateOfBirthView = findViewById(R.id.date_of_birth);
        fatherNameView = findViewById(R.id.father_name);
        fatherEmailView = findViewById(R.id.father_email);
        fatherContactView = findViewById(R.id.father_contact);
        motherNameView = findViewById(R.id.mother_name);
        motherEmailView = findViewById(R.id.mother_email);
        motherContactView = findViewById(R.id.mother_contact);
        addressView = findViewById(R.id.address);
        paymentIdView = findViewById(R.id.payment_id);
        profilePictureCover = findViewById(R.id.header_cover_image);
        profileImageContainer = findViewById(R.id.rl_image_view);
        profileImageContainer.setVisibility(View.GONE);
        profilePhotoView = findViewById(R.id.user_profile_photo);
        configureRollNumberView = findViewById(R.id.tv_configure_roll_number);
        configureRollNumberView.setVisibility(View.GONE);

        // Only the listener registration runs in doInBackground; Firebase delivers onDataChange on
        // the main thread, which is where the views are updated.
        new AsyncTask<Void, Void, Void>() {
            protected Void loadStudentInfoInBackground(Void... params) {
                getStudentInfo();
                return null;
            }

            @Override
            protected Void doInBackground(Void... params) {
                return loadStudentInfoInBackground(params);
            }
        }.execute();

    }

    /**
     * Called after super so the fade animations replace the default transition of the finishing
     * activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_student_profile);

        setTitle(getResources().getString(R.string.profile));

        PreferenceManager.getDefaultSharedPreferences(this);

        Intent intent = getIntent();
        // The roll number comes only from this extra and becomes a path segment below, so it
        // selects which student node is read.
        String rollNo = intent.getStringExtra("ROLL_NUMBER");

        database = FirebaseDatabase.getInstance();

        // The school segment comes from shared preferences, so the same roll number reads a
        // different student in each school.
        studentInfoReference = database.getReference()
                .child("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                .child("Students")
                .child(rollNo)
                .child("StudentsInfo");

        // initViews also starts the read, so studentInfoReference must already be assigned.
        initViews();
    }
}
