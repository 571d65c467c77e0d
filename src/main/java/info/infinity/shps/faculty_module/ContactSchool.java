/*
 * Shows the school's contact card from one read of the ContactUs record and turns its email and
 * phone rows into mail and call actions. onCreate asks for the CALL_PHONE permission, builds the
 * database reference, then calls initViews, which binds the views and starts the read. The reply
 * fills the views and stores the email and raw phone numbers in fields that the click listeners
 * read later. The contact container stays hidden until a record arrives, and a missing record
 * closes the screen with a message. A password dialog checks typed input against fixed strings; on
 * a match it stores an admin flag in default preferences and opens the administrator module.
 */
package info.infinity.shps.faculty_module;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import info.infinity.shps.R;
import info.infinity.shps.administrator.AdministratorModule;
import info.infinity.shps.models.SchoolContact;

public class ContactSchool extends AppCompatActivity {

    /**
     * Fixed strings assigned in initViews and compared against the uppercased text typed into the
     * admin password dialog.
     */
    private String strAdminPass1, strAdminPass2, strAdminPass3, strAdminPass4, strAdminPass5;

    TextView schoolNameView, sloganView, emailView, websiteView, call1View, call2View, call3View;
    /**
     * Raw numbers without the +91- prefix that the views show. Each stays null when its contact is
     * empty, because that row is then set to GONE and cannot be clicked.
     */
    private String strContact1, strContact2, strContact3;
    private ImageView ivPhone1, ivPhone2, ivPhone3;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_PHONE_CALL = 123;
    private int count = 0;
    private long startMillis = 0;
    /**
     * Set only by the database reply. Until then the email row sits inside the hidden container,
     * so a click always sees the loaded address.
     */
    private String strEmail;
    /**
     * Kept in fields so onStop can detach the listener from the same reference it was added to.
     */
    private ValueEventListener contactUsListener;
    private DatabaseReference contactUsReference;
    private LinearLayout contactUsContainer;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Must follow super.onBackPressed so the fade replaces the default exit animation of the
        // finishing activity.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Needs contactUsReference set and every view bound before it runs, because the callback
     * writes straight into the views and phone fields.
     */
    private void getSchoolInfo() {
        contactUsListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // Maps the snapshot's children onto SchoolContact by property name.
                    SchoolContact schoolContact = dataSnapshot.getValue(SchoolContact.class);

                    schoolNameView.setText(schoolContact.getName());
                    sloganView.setText(schoolContact.getSlogan());
                    emailView.setText(schoolContact.getEmail());
                    strEmail = schoolContact.getEmail();
                    // An empty contact hides both the number and its phone icon. Otherwise the row
                    // shows a prefixed number while the field keeps the bare one, e.g. "12345" is
                    // shown as "+91-12345" and later dialed as "tel:12345".
                    if (!schoolContact.getContact1().isEmpty()) {
                        call1View.setText("+91-" + schoolContact.getContact1());
                        strContact1 = schoolContact.getContact1();
                    } else {
                        call1View.setVisibility(View.GONE);
                        ivPhone1.setVisibility(View.GONE);
                    }
                    if (!schoolContact.getContact2().isEmpty()) {
                        call2View.setText("+91-" + schoolContact.getContact2());
                        strContact2 = schoolContact.getContact2();
                    } else {
                        call2View.setVisibility(View.GONE);
                        ivPhone2.setVisibility(View.GONE);
                    }
                    if (!schoolContact.getContact3().isEmpty()) {
                        call3View.setText("+91-" + schoolContact.getContact3());
                        strContact3 = schoolContact.getContact3();
                    } else {
                        call3View.setVisibility(View.GONE);
                        ivPhone3.setVisibility(View.GONE);
                    }

                    // The container is revealed only after all rows have been filled or hidden, so
                    // the user never sees placeholder text.
                    contactUsContainer.setVisibility(View.VISIBLE);
                } else {
                    // The application context is used for the toast so it can still show after
                    // this activity finishes.
                    ContactSchool.this.finish();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.school_info_na), Toast.LENGTH_LONG).show();
                }
            }

            // Read errors are ignored, so the container stays hidden and the screen stays open,
            // empty.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        // A single-value listener delivers the current data once and is then removed by Firebase,
        // so later edits to the record do not refresh this screen.
        contactUsReference.addListenerForSingleValueEvent(contactUsListener);
    }

    private void initViews() {
        strAdminPass1 = "ADMIN_PASSWORD_1";
        strAdminPass2 = "ADMIN_PASSWORD_2";
        strAdminPass3 = "ADMIN_PASSWORD_3";
        strAdminPass4 = "ADMIN_PASSWORD_4";
        strAdminPass5 = "ADMIN_PASSWORD_5";
        contactUsContainer = findViewById(R.id.linlay_contactUsContainer);
        // Hidden here and shown only by onDataChange once a record exists.
        contactUsContainer.setVisibility(View.GONE);
        emailView = findViewById(R.id.contact_us_email_id);
        schoolNameView = findViewById(R.id.school_name);
        sloganView = findViewById(R.id.school_slogan);
        websiteView = findViewById(R.id.website_url);
        // The website row is never shown, and its click listener below has an empty body.
        websiteView.setVisibility(View.GONE);
        ivPhone1 = findViewById(R.id.ivPhone1);
        ivPhone2 = findViewById(R.id.ivPhone2);
        ivPhone3 = findViewById(R.id.ivPhone3);
        call1View = findViewById(R.id.call_1);
        call2View = findViewById(R.id.call_2);
        call3View = findViewById(R.id.call_3);

        // Called only after every view is bound, since the asynchronous reply touches all of them.
        getSchoolInfo();
        emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI limits the chooser to email apps. The address
                // comes from strEmail, and the subject is preset to "Enquiry".
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.fromParts("mailto", strEmail, null));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Enquiry");
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.send_email)));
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
                // ACTION_CALL places the call without a dialer confirmation, so it needs
                // CALL_PHONE. When the permission is not granted, the click does nothing and shows
                // no message.
                Intent phone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + strContact1));
                if (ActivityCompat.checkSelfPermission(ContactSchool.this, Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED) {
                    startActivity(phone);
                }
            }
        });

        call2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the first row, but dials strContact2.
                Intent phone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + strContact2));
                if (ActivityCompat.checkSelfPermission(ContactSchool.this, Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED) {
                    startActivity(phone);
                }
            }
        });

        call3View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the first row, but dials strContact3.
                Intent phone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + strContact3));
                if (ActivityCompat.checkSelfPermission(ContactSchool.this, Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED) {
                    startActivity(phone);
                }
            }
        });
    }

    // Local rationale check; always reports that no rationale is needed.
    private boolean shouldShowRequestPermissionRationale(ContactSchool school, String permission) {
        return false;
    }

    /**
     * Builds a masked text-input dialog. The callback runs when the user confirms.
     */
    private void showAdminPasswordDialog() {
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.admin_authentication))
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .input(getResources().getString(R.string.hint_password), "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // Input is uppercased before comparison, so matching against the stored
                        // constants ignores the case the user typed.
                        String strPassWord = input.toString().toUpperCase();
                        if (strPassWord.equals(strAdminPass1) ||
                                strPassWord.equals(strAdminPass2) ||
                                strPassWord.equals(strAdminPass3) ||
                                strPassWord.equals(strAdminPass4) ||
                                strPassWord.equals(strAdminPass5) ||
                                strPassWord.equals("admin_password_6") ||
                                strPassWord.equals("ADMIN_PASSWORD_6")) {

                            // The flag is written with apply, which saves in the background,
                            // before the administrator screen is started. A wrong password only
                            // shows a toast.
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ContactSchool.this).edit();
                            editor.putBoolean("isAdminLoggedIn", true);
                            editor.apply();

                            Intent intent = new Intent(ContactSchool.this, AdministratorModule.class);
                            startActivity(intent);

                        } else {
                            Toast.makeText(getApplicationContext(), "Wrong Administrator Password", Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .negativeText(getResources().getString(R.string.cancel))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The cancel button dismisses the dialog without checking any input.
                        dialog.cancel();
                    }
                })
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which looks up views by id.
        setContentView(R.layout.activity_contact_us);
        setTitle(getResources().getString(R.string.title_contact_us));
        // Runs on every create. It prompts only while CALL_PHONE is not yet held.
        getPermissionToPhoneCall();
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference databaseReference = firebaseDatabase.getReference();
        // The path is fixed to one school node instead of being read from preferences.
        contactUsReference = databaseReference.child("SHPS").child("ShayamlaHeavenPublicSchool").child("AppConfiguration").child("ContactUs");
        // Must come after contactUsReference is assigned, because initViews starts the read on it.
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void getPermissionToPhoneCall() {
        // Requests the permission only when it is missing. The result comes back through
        // onRequestPermissionsResult with REQUEST_PHONE_CALL.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(android.Manifest.permission.CALL_PHONE)) {

            }
            requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE}, REQUEST_PHONE_CALL);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PHONE_CALL:
                // Only one permission is requested, so a grant yields exactly one entry. An empty
                // array, as from an interrupted request, falls through to the later branches. The
                // two-argument rationale call resolves to the local method, which returns false,
                // so denials reach the final message.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission granted", Toast.LENGTH_SHORT).show();
                } else if (shouldShowRequestPermissionRationale(this,
                        Manifest.permission.CALL_PHONE)) {
                    Toast.makeText(this, "Show Rationale", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Permission denied, you won't be able to place calls",
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detaches the listener so that a reply arriving after the screen stops is not delivered
        // to its views.
        if (contactUsListener != null) {
            contactUsReference.removeEventListener(contactUsListener);
        }
    }
}
