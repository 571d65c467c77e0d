/*
 * Shows a school's contact card, read once from a fixed database node, and lets the user email or
 * phone the school. onCreate asks for the call permission, sets the database reference and runs
 * initViews, which finds the views, starts the read in getSchoolInfo and wires the click handlers.
 * The read callback fills the texts and stores the email and phone numbers in fields that the
 * click handlers later use. It hides each empty phone slot and only then reveals the container,
 * and a missing record closes the screen. onStop drops the pending read and onRestart issues it
 * again with the same listener.
 */
package info.infinity.shps.student_module;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import info.infinity.shps.R;
import info.infinity.shps.models.SchoolContact;

public class ContactUs extends AppCompatActivity {

    //Variables from textviews
    TextView  emailView, websiteView, schoolNameView, sloganView, call1View, call2View,call3View;

    //Variables from strings
    private String strContact1,strContact2,strContact3, strEmail;

    //Views
    private ImageView ivPhone1,ivPhone2,ivPhone3;
    private LinearLayout contactUsContainer;

    //Database Reference
    private DatabaseReference contactUsReference;
    /**
     * Kept in a field so onStop can remove it and onRestart can register the same object again.
     */
    private ValueEventListener contactUsListener;


    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_PHONE_CALL = 123;

    /**
     * Builds the listener and registers it for a single read; contactUsReference must already be
     * set and the views found, because the callback writes straight into them.
     */
    private void getSchoolInfo() {

        contactUsListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    SchoolContact schoolContact = dataSnapshot.getValue(SchoolContact.class);
                    schoolNameView.setText(schoolContact.getName());
                    sloganView.setText(schoolContact.getSlogan());
                    emailView.setText(schoolContact.getEmail());
                    strEmail = schoolContact.getEmail();

                    // The shown number gets a "+91-" prefix while the field keeps the bare value,
                    // so the click handler dials only "tel:" plus the stored digits; a stored
                    // 12345 shows as +91-12345 and dials tel:12345.
                    if(!schoolContact.getContact1().isEmpty()) {
                        call1View.setText("+91-" + schoolContact.getContact1());
                        strContact1 = schoolContact.getContact1();
                    }else {
                        // Hiding both the text and its phone icon removes the whole slot, so it
                        // cannot be tapped while its number field is unset.
                        call1View.setVisibility(View.GONE);
                        ivPhone1.setVisibility(View.GONE);
                    }

                    if(!schoolContact.getContact2().isEmpty()) {
                        call2View.setText("+91-"+schoolContact.getContact2());
                        strContact2 = schoolContact.getContact2();
                    }else {
                        call2View.setVisibility(View.GONE);
                        ivPhone2.setVisibility(View.GONE);
                    }

                    if(!schoolContact.getContact3().isEmpty()) {
                        call3View.setText("+91-"+schoolContact.getContact3());
                        strContact3 = schoolContact.getContact3();
                    }else {
                        call3View.setVisibility(View.GONE);
                        ivPhone3.setVisibility(View.GONE);
                    }

                    // Revealed only after every field above is filled, so the user never sees the
                    // empty layout.
                    contactUsContainer.setVisibility(View.VISIBLE);

                } else {
                    // No record at the node: the screen closes and a message says the info is
                    // unavailable; the toast uses the application context rather than the
                    // finishing activity.
                    finish();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.school_info_na), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                //Let it be empty
            }
        };

        // This is a single read (repeated in onRestart), so later edits to the record show only
        // when the user comes back to the screen.
        contactUsReference.addListenerForSingleValueEvent(contactUsListener);

    }


    private void initViews(){

        contactUsContainer = findViewById(R.id.linlay_contactUsContainer);
        // Kept hidden until the read succeeds; onDataChange makes it visible.
        contactUsContainer.setVisibility(View.GONE);

        emailView = findViewById(R.id.contact_us_email_id);
        schoolNameView = findViewById(R.id.school_name);
        sloganView = findViewById(R.id.school_slogan);
        websiteView = findViewById(R.id.website_url);
        // The website row stays hidden and its click handler below does nothing.
        websiteView.setVisibility(View.GONE);
        call1View = findViewById(R.id.call_1);
        call2View = findViewById(R.id.call_2);
        call3View = findViewById(R.id.call_3);

        ivPhone1 = findViewById(R.id.ivPhone1);
        ivPhone2 = findViewById(R.id.ivPhone2);
        ivPhone3 = findViewById(R.id.ivPhone3);

        // Started only after every view the callback touches has been found.
        getSchoolInfo();

        emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI addresses the school's stored email; the subject
                // is preset and a chooser lets the user pick the app.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto",strEmail, null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Enquiry");
                startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.send_email)));
            }
        });

        websiteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        call1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + strContact1));

                // ACTION_CALL dials at once and needs CALL_PHONE; without the permission the tap
                // does nothing, and the user is only asked for it in onCreate.
                if (ActivityCompat.checkSelfPermission(ContactUs.this, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(intent);
                }
            }
        });

        // Same as the first number, but dials the second stored number.
        call2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + strContact2));

                if (ActivityCompat.checkSelfPermission(ContactUs.this, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(intent);
                }
            }
        });

        // Same again for the third stored number.
        call3View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + strContact3));

                if (ActivityCompat.checkSelfPermission(ContactUs.this, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(intent);
                }
            }
        });

    }

    // Always reports that no rationale needs to be shown
    private boolean shouldShowRequestPermissionRationale(ContactUs activity, String permission) {
        return false;
    }

    //Permission for the PhoneCalls
    @TargetApi(Build.VERSION_CODES.M)
    public void getPermissionToPhoneCall() {
        // Asks only when CALL_PHONE is not yet granted; the answer comes back through
        // onRequestPermissionsResult with REQUEST_PHONE_CALL.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
            }
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_PHONE_CALL);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults)
    {
        switch (requestCode)
        {
            case REQUEST_PHONE_CALL:
            {
                // One permission was requested, so a grant means exactly one result set to
                // granted; an empty array, as when the request is interrupted, counts as a
                // refusal.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Toast.makeText(this, "Permission granted", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // This calls the two-argument helper above, which returns false, so every
                    // refusal ends at the last toast.
                    if (shouldShowRequestPermissionRationale(ContactUs.this, Manifest.permission.CALL_PHONE)) {
                        Toast.makeText(this, "Show Rationale", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(this, "Permission denied, you won't be able to access external storage", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }



    public void onBackPressed() {
        super.onBackPressed();
        // Swaps the default exit animation for a fade while the activity finishes.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        setTitle(getResources().getString(R.string.title_contact_us));

        // Shows the system dialog without blocking the rest of onCreate.
        getPermissionToPhoneCall();

        // The path is fixed here rather than taken from a saved school name.
        contactUsReference = FirebaseDatabase.getInstance().getReference().child("SHPS").child("ShayamlaHeavenPublicSchool")
                .child("AppConfiguration").child("ContactUs");

        // Must follow the reference assignment, since initViews starts the read through
        // getSchoolInfo.
        initViews();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Null only if onCreate never reached initViews; removing it also cancels a read that has
        // not answered yet.
        if(contactUsListener != null) {
            contactUsReference.removeEventListener(contactUsListener);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reads again what onStop may have cancelled before it arrived.
        contactUsReference.addListenerForSingleValueEvent(contactUsListener);
    }

}
