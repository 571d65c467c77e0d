/*
 * Lets an administrator add a new teacher or edit an existing one, keeping the profile in Firebase
 * Realtime Database and the photo in Firebase Storage. When an "EmpID" extra is present, a
 * database listener fills the form and the experience spinner; otherwise the form starts empty and
 * the ID can be typed. A picture from the camera or the picker is kept in filePath. Save checks
 * the ID and copies the fields into the str* fields, then either uploads the compressed picture,
 * fetches its download URL and saves, or saves at once with the "PicUrl" extra. Each save writes
 * the same Teacher to two database paths and closes the screen.
 */
package info.infinity.shps.administrator;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cocosw.bottomsheet.BottomSheet;
import com.desmond.squarecamera.CameraActivity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import info.infinity.shps.R;
import info.infinity.shps.app.MySharedPreferencesHelper;
import info.infinity.shps.image_picker.PickerBuilder;
import info.infinity.shps.models.Teacher;
import info.infinity.shps.utility.MyStringRandomGen;
import info.infinity.shps.utils.CircleTransform;
import info.infinity.shps.utils.GlideUtil;
import info.infinity.shps.utils.ImageCompressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener, so one onClick handles both the save button and a tap on the
 * profile picture.
 */
public class AdminEditTeacherProfile extends AppCompatActivity implements View.OnClickListener {
    EditText fullNameEditText, teacherIdEditText, designationEditText, educationEditText,
            classTeacherEditText, emailEditText, contactNoEditText, addressEditText;
    ImageView profilePicture;
    Spinner experienceSpinner;
    LinearLayout registerButton;
    TextInputLayout inputLayoutFullName, inputLayoutTeacherId, inputLayoutDesignation, inputLayoutEducation,
            inputLayoutClassTeacher, inputLayoutEmail, inputLayoutContactNo, inputLayoutAddress;
    ProgressDialog progressDialog;
    FirebaseStorage storage;
    StorageReference storageReference;
    StorageReference profilePicReference, profilePicturesReference;
    private FirebaseAuth mAuth;
    private DatabaseReference databaseReference, teacherInfoRef;
    private ValueEventListener teacherInfoValueEventListener;
    /**
     * Uri of a newly chosen picture from the camera or the picker. While it stays null, saving
     * keeps the existing picture URL and uploads nothing.
     */
    private Uri filePath;
    /**
     * strRegisteredPicUrl holds the "PicUrl" extra. It is shown as the current picture and is
     * saved again when no new picture is chosen.
     */
    private String str_auth_email, strRegisteredPicUrl;
    /**
     * The request codes: 1 tags the camera permission request, 0 the CameraActivity result, and
     * 123 the picture branch in onActivityResult.
     */
    private final static int REQUEST_CAMERA_PERMISSION = 1;
    private final static int REQUEST_CAMERA = 0;
    private final static int PICK_IMAGE_REQUEST = 123;
    private Point mSize;
    private ArrayAdapter experienceAdapter;
    /**
     * Form values copied in by getValues and by the experience spinner listener; both save methods
     * build the Teacher from them. str_EmpId is the "EmpID" extra and stays null for a new
     * teacher.
     */
    private String profileImageUrl, strTeacherFullName, strTeacherID, strTeacherDesignation, strTeacherEducation, strTeacherExperience,
            strTeacherClassTeacherOf, strTeacherContactNo, strTeacherEmailId, strTeacherAddress, str_EmpId;

    /**
     * Asks storage for the public URL of the uploaded picture. The useful work happens in the
     * success callback, which stores the URL in the field, closes the upload dialog and saves the
     * profile. A failure closes the dialog, says why and shows the save button again.
     */
    private String getImageUrl() {
        // A one-element array lets the anonymous listener assign a value, since a captured local
        // must be final. The listener runs only after the download URL request completes.
        final String[] profileImageUrl = new String[1];
        profilePicReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                profileImageUrl[0] = String.valueOf(uri);
                // saveUserInformation reads this field, not the array, so it has to be set before
                // the call below.
                AdminEditTeacherProfile.this.profileImageUrl = String.valueOf(uri);
                progressDialog.dismiss();
                saveUserInformation();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                // Shows the button again so the administrator can retry, since onClick hid it when
                // the save began.
                registerButton.setVisibility(View.VISIBLE);
            }
        });
        return profileImageUrl[0];
    }

    /**
     * Returns the position whose item text equals strName, ignoring case, or 0 when none does,
     * including when strName is null. With items 0 to 50, a stored experience of "8" matches the
     * Integer 8 at position 8, while "8 years" matches nothing and selects position 0.
     */
    private int getIndex(Spinner spinner, String strName) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(strName)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Reads every text field into the str* fields and then hands off to uploadProfilePic, so any
     * check must come before this call. The ID is upper-cased, so "t01" is saved under the key
     * "T01". Experience is not read here; the spinner listener keeps strTeacherExperience current.
     */
    private void getValues() {
        strTeacherFullName = fullNameEditText.getText().toString();
        strTeacherID = teacherIdEditText.getText().toString().toUpperCase();
        strTeacherDesignation = designationEditText.getText().toString();
        strTeacherEducation = educationEditText.getText().toString();
        strTeacherClassTeacherOf = classTeacherEditText.getText().toString();
        strTeacherEmailId = emailEditText.getText().toString();
        strTeacherContactNo = contactNoEditText.getText().toString();
        strTeacherAddress = addressEditText.getText().toString();

        uploadProfilePic();
    }

    /**
     * Finds and wires the views. It reads str_EmpId to decide whether the ID can be edited, so
     * onCreate must set that field first. A tap on the picture opens the camera or gallery sheet
     * through onClick; a long press goes straight to the picker.
     */
    private void initViews() {
        //Initialize ProgressDialog
        progressDialog = new ProgressDialog(this);
        //Initialize ImageView
        profilePicture = findViewById(R.id.teacher_profile_picture);
        profilePicture.setOnClickListener(this);
        profilePicture.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showFileChooser();
                return true;
            }
        });

        //Initialize TextInputLayout;
        inputLayoutFullName = findViewById(R.id.input_layout_teacher_full_name);
        inputLayoutTeacherId = findViewById(R.id.input_layout_teacher_id);
        inputLayoutDesignation = findViewById(R.id.input_layout_teacher_designation);
        inputLayoutEducation = findViewById(R.id.input_layout_teacher_education);
        inputLayoutClassTeacher = findViewById(R.id.input_layout_teacher_class_teacher);
        inputLayoutEmail = findViewById(R.id.input_layout_teacher_email_id);
        inputLayoutContactNo = findViewById(R.id.input_layout_teacher_contact_no);
        inputLayoutAddress = findViewById(R.id.input_layout_teacher_address);

        //Initialize EditTexts
        fullNameEditText = findViewById(R.id.et_full_name);
        teacherIdEditText = findViewById(R.id.et_teacher_id);
        // The teacher ID is the database key, so it is shown but cannot be edited. Without an
        // "EmpID" extra this is the form for a new teacher, and the ID is typed here.
        teacherIdEditText.setEnabled(str_EmpId == null);
        designationEditText = findViewById(R.id.et_teacher_designation);
        educationEditText = findViewById(R.id.et_teacher_education);
        classTeacherEditText = findViewById(R.id.et_teacher_class_teacher);
        emailEditText = findViewById(R.id.et_teacher_email_id);
        contactNoEditText = findViewById(R.id.et_teacher_contact_no);
        addressEditText = findViewById(R.id.et_teacher_address);

        //Initialize Button
        registerButton = findViewById(R.id.btn_register_teacher);
        // Starts visible. onClick hides it while a save runs, and the failure handlers show it
        // again.
        registerButton.setVisibility(View.VISIBLE);
        registerButton.setOnClickListener(this);
    }

    /**
     * Opens the square camera screen. Its picture comes back through onActivityResult under
     * REQUEST_CAMERA.
     */
    private void launch() {
        Intent startCustomCameraIntent = new Intent(AdminEditTeacherProfile.this, CameraActivity.class);
        startActivityForResult(startCustomCameraIntent, REQUEST_CAMERA);
    }

    /**
     * Asks for a single permission under REQUEST_CAMERA_PERMISSION. The answer arrives in
     * onRequestPermissionsResult.
     */
    private void requestForPermission(final String permission) {
        ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_CAMERA_PERMISSION);
    }

    /**
     * Each of the five passes builds a sample Teacher with fixed field values. Its employee ID is
     * "TID" followed by 12 characters from MyStringRandomGen. The sample is written to the same
     * two paths that saveUserInformation uses, keyed by strTeacherID.
     */
    private void saveDummyTeacherInformation() {
        for (int i = 0; i < 5; i++) {
            String randomString = new MyStringRandomGen().generateRandomStringWithLength(12);
            // Get User Information
            Teacher u = new Teacher(
                    "http://images.example/teacher.jpg", //Profile Picture Url
                    "Teacher Name", //Full Name
                    "TID" + randomString, //Employee ID
                    "Designation", //Designation
                    "BE", //Education
                    "8", //Experience
                    "8th", //Class Teacher of
                    "9988772266", //Contact No.
                    "teacher@mail.example", //Teacher Email ID
                    "Address not available"); //Teacher Address

            //Add Teacher Information in Database
            DatabaseReference mRootReference = FirebaseDatabase.getInstance().getReference();
            mRootReference.child("SHPS").child(MySharedPreferencesHelper.getSchoolName(getApplicationContext())).child("AllTeachersInfo").child(strTeacherID).setValue(u);
            mRootReference.child("SHPS").child(MySharedPreferencesHelper.getSchoolName(getApplicationContext())).child("Teachers").child(strTeacherID).child("TeacherInfo").setValue(u);
        }
    }

    /**
     * Runs only after a new picture has uploaded and its download URL is in profileImageUrl. An
     * empty address or class-teacher value is stored as "Not Available"; "" becomes that string,
     * but spaces alone are kept as typed. The same object goes under Teachers/<id>/TeacherInfo and
     * AllTeachersInfo/<id> in the school's SHPS node. setValue returns at once, so finish closes
     * the screen without waiting for the writes.
     */
    private void saveUserInformation() {
        if (strTeacherAddress.isEmpty()) {
            strTeacherAddress = "Not Available";
        }
        if (strTeacherClassTeacherOf.isEmpty()) {
            strTeacherClassTeacherOf = "Not Available";
        }

        Teacher u = new Teacher(profileImageUrl, //Profile Picture Url
                strTeacherFullName, //Full Name
                strTeacherID, //Employee ID
                strTeacherDesignation, //Designation
                strTeacherEducation, //Education
                strTeacherExperience, //Experience
                strTeacherClassTeacherOf, //Class Teacher of
                strTeacherContactNo, //Contact No.
                strTeacherEmailId, //Teacher Email ID
                strTeacherAddress); //Teacher Address
        //Add Teacher Information in Database
        databaseReference.child("SHPS").child(MySharedPreferencesHelper.getSchoolName(getApplicationContext())).child("Teachers").child(strTeacherID).child("TeacherInfo").setValue(u);
        // AllTeachersInfo is the node onCreate reads when editing, so this write is what the edit
        // screen loads next time.
        databaseReference.child("SHPS").child(MySharedPreferencesHelper.getSchoolName(getApplicationContext())).child("AllTeachersInfo").child(strTeacherID).setValue(u);

        Toast.makeText(this, getResources().getString(R.string.successfully_updated), Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Works like saveUserInformation but keeps strRegisteredPicUrl as the picture URL. That value
     * is null when the screen was opened without a "PicUrl" extra. uploadProfilePic calls this
     * method when no new picture was picked.
     */
    private void saveUserInformationWithoutNewPic() {
        if (strTeacherAddress.isEmpty()) {
            strTeacherAddress = "Not Available";
        }
        if (strTeacherClassTeacherOf.isEmpty()) {
            strTeacherClassTeacherOf = "Not Available";
        }

        Teacher u = new Teacher(strRegisteredPicUrl, //Profile Picture Url
                strTeacherFullName, //Full Name
                strTeacherID, //Employee ID
                strTeacherDesignation, //Designation
                strTeacherEducation, //Education
                strTeacherExperience, //Experience
                strTeacherClassTeacherOf, //Class Teacher of
                strTeacherContactNo, //Contact No.
                strTeacherEmailId, //Teacher Email ID
                strTeacherAddress); //Teacher Address
        //Add Teacher Information in Database
        databaseReference.child("SHPS").child(MySharedPreferencesHelper.getSchoolName(getApplicationContext())).child("Teachers").child(strTeacherID).child("TeacherInfo").setValue(u);
        databaseReference.child("SHPS").child(MySharedPreferencesHelper.getSchoolName(getApplicationContext())).child("AllTeachersInfo").child(strTeacherID).setValue(u);

        Toast.makeText(this, getResources().getString(R.string.successfully_updated), Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Builds a spinner of the 51 whole numbers 0 to 50 and preselects strTeacherExperience through
     * getIndex. It runs once for a new teacher, and for an existing one on every data change, each
     * time with a new adapter. The listener stores the chosen item's text, so picking 12 sets
     * strTeacherExperience to "12".
     */
    private void setExperienceSpinner() {
        experienceSpinner = findViewById(R.id.spinner_experience);
        experienceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                strTeacherExperience = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        List<Integer> exp = new ArrayList<>();
        for (int i = 0; i <= 50; i++) {
            exp.add(i);
        }

        experienceAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, exp);
        experienceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        experienceSpinner.setAdapter(experienceAdapter);
        // Must follow setAdapter: before that the spinner has no items, so getIndex would see a
        // count of 0 and return 0.
        experienceSpinner.setSelection(getIndex(experienceSpinner, strTeacherExperience));
    }

    /**
     * Opens the image picker. Unlike the camera, its result comes back through the listener here,
     * not through onActivityResult.
     */
    private void showFileChooser() {
        new PickerBuilder(AdminEditTeacherProfile.this, 0)
                .setOnImageReceivedListener(new PickerBuilder.onImageReceivedListener() {
                    @Override
                    public void onImageReceived(Uri imageUri) {
                        // filePath is set before the preview is tried, so it keeps the new Uri
                        // even when the preview below fails.
                        filePath = imageUri;
                        try {
                            //Getting the Bitmap from Gallery
                            MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);

                            //Load the picked image into the ImageView
                            Glide.with(AdminEditTeacherProfile.this).load(filePath).crossFade().
                                    placeholder(R.drawable.user_pic).thumbnail(0.5f).
                                    bitmapTransform(new CircleTransform(AdminEditTeacherProfile.this)).
                                    diskCacheStrategy(DiskCacheStrategy.ALL).
                                    into(profilePicture);
                        } catch (IOException e) {
                            // getBitmap throws IOException when the Uri cannot be opened, which
                            // skips the preview; the picture view then keeps its old image.
                            e.printStackTrace();
                        }
                    }
                })
                .start();
    }

    /**
     * Explains why the permission is needed. OK asks again through requestForPermission; Cancel
     * only closes the dialog, and the camera stays closed.
     */
    private void showPermissionRationaleDialog(final String message, final String permission) {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.permission_required))
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestForPermission(permission);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create()
                .show();
    }

    /**
     * Uploads the new picture when one was chosen, or else saves at once. The chain runs putFile,
     * then getImageUrl on success, then saveUserInformation from that callback, so the database is
     * written only after the picture is stored and its URL is known.
     */
    private void uploadProfilePic() {
        if (filePath != null) {
            progressDialog.setTitle(getResources().getString(R.string.uploading_picture));
            progressDialog.show();

            //Initialize ImageCompressor Class
            ImageCompressor imageCompressor = new ImageCompressor(getApplicationContext());
            //Convert file path to Uri type and store to new variable
            String imagePath = imageCompressor.compressImage(String.valueOf(filePath));
            // ImageCompressor writes a compressed copy of the picked image to a file path, and
            // that file, not the original Uri, is uploaded.
            Uri compressedUri = Uri.fromFile(new File(imagePath));

            // The object name joins the ID and the current time in milliseconds, so each upload
            // gets a new object. ID T01 at 12345 gives "Profile_Pic__T01_12345.jpg"; the two
            // underscores come from the separate "_" strings.
            profilePicReference = profilePicturesReference.
                    child("Profile_Pic_" + "_" + strTeacherID + "_" + System.currentTimeMillis() + ".jpg");

            profilePicReference.putFile(compressedUri)
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            getImageUrl();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                            registerButton.setVisibility(View.VISIBLE);
                        }
                    })
                    .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                            // Percent of bytes sent: 250000 of 1000000 gives 25.0, which shows as
                            // "25%..." once the cast drops any fraction.
                            double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                            progressDialog.setMessage(getResources().getString(R.string.uploading_picture) + " " + (int) progress + "%...");
                        }
                    });
        } else {
            saveUserInformationWithoutNewPic();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled. A cancelled camera or picker leaves filePath and
        // the preview as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                // The Uri in the Intent returned by CameraActivity becomes the picture to upload,
                // and its preview is drawn as a circle.
                filePath = data.getData();
                GlideUtil.loadCircularImage(String.valueOf(filePath), profilePicture);
            }
            // The data and Uri checks keep an empty result from replacing filePath in this branch.
            if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
                filePath = data.getData();
                try {
                    //Getting the Bitmap from Gallery
                    MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);

                    //Load the picked image into the ImageView
                    Glide.with(this).load(filePath).crossFade().
                            placeholder(R.drawable.user_pic).thumbnail(0.5f).
                            bitmapTransform(new CircleTransform(this)).
                            diskCacheStrategy(DiskCacheStrategy.ALL).
                            into(profilePicture);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register_teacher:
                // The ID is the database key, so a new teacher can not be saved without one.
                if (teacherIdEditText.getText().toString().trim().isEmpty()) {
                    // The error shows on the ID's input layout, and nothing is read or saved until
                    // an ID is entered.
                    inputLayoutTeacherId.setError(getResources().getString(R.string.cant_be_empty));
                    break;
                }
                getValues();
                // The button is hidden once saving starts, which keeps a second tap from starting
                // another upload or save. A failed upload shows it again.
                registerButton.setVisibility(View.GONE);
                break;
            case R.id.teacher_profile_picture:
                // The sheet's items come from R.menu.image_bottom_sheet and are matched by their
                // menu ids in the listener below.
                new BottomSheet.Builder(this)
                        .title(getResources().getString(R.string.take_picture))
                        .grid()
                        .sheet(R.menu.image_bottom_sheet)
                        .listener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case R.id.camera:
                                        // The camera opens only once the permission is granted,
                                        // either right away or after the system dialog.
                                        requestForCameraPermission();
                                        break;
                                    case R.id.gallery:
                                        showFileChooser();
                                        break;
                                }
                            }
                        }).show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_edit_teacher_profile);

        //Initializing Display Point
        final Display mDisplay = getWindowManager().getDefaultDisplay();
        // Get the display size
        mSize = new Point();
        // mSize receives the width and height of the default display in pixels.
        mDisplay.getSize(mSize);

        setTitle(getResources().getString(R.string.title_activity_edit_profile));

        Intent intent = getIntent();
        str_EmpId = intent.getStringExtra("EmpID");
        // Either extra may be missing. Without "EmpID" the screen is in new-teacher mode; without
        // "PicUrl" the picture URL kept on a save with no new picture is null.
        strRegisteredPicUrl = intent.getStringExtra("PicUrl");

        //Initialize DatabaseReference
        databaseReference = FirebaseDatabase.getInstance().getReference();

        // Profile data is read from "AllTeachersInfo" under the school name taken from shared
        // preferences. The "EmpID" extra is the key used for that lookup; without it there is
        // nothing to load.
        if (str_EmpId != null) {
            teacherInfoRef = databaseReference.child("SHPS").
                    child(MySharedPreferencesHelper.getSchoolName(getApplicationContext())).
                    child("AllTeachersInfo").child(str_EmpId);
        }

        //Initialize FirebaseStorage
        storage = FirebaseStorage.getInstance();
        //Get Storage Reference
        storageReference = storage.getReferenceFromUrl("gs://YOUR_STORAGE_BUCKET/");
        //Get Storage Reference of Profile Picture
        profilePicturesReference = storageReference.child("SHPS").
                child(MySharedPreferencesHelper.getSchoolName(getApplicationContext())).
                child("TeacherProfilePictures");

        //Initialize all Views
        initViews();

        // The task only registers a database listener. The form is filled in later, whenever the
        // listener gets data. A new teacher's form starts empty.
        if (str_EmpId != null) {
            // Runs only in edit mode, where teacherInfoRef has been set above, because
            // loadTeacherData attaches its listener to that reference.
            new GetTeacherData().execute(new String[0]);
        } else {
            // A new teacher gets the spinner at once with no stored value, so getIndex selects
            // position 0.
            setExperienceSpinner();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:
                // One permission was requested, so one result is expected. An empty array from an
                // interrupted request, or a denial, leaves the camera closed. On a grant this does
                // the same as launch.
                if (grantResults.length == 1 && grantResults[grantResults.length - 1] == PackageManager.PERMISSION_GRANTED) {
                    Intent startCustomCameraIntent = new Intent(AdminEditTeacherProfile.this, CameraActivity.class);
                    startActivityForResult(startCustomCameraIntent, REQUEST_CAMERA);
                }
                break;
            default:
                // Requests under any other code go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        new GetTeacherData().cancel(true);
        // The listener exists only in edit mode, so this check also covers a new teacher, where
        // teacherInfoRef is null too. Removing the listener stops later data changes from
        // refilling the form.
        if (teacherInfoValueEventListener != null) {
            teacherInfoRef.removeEventListener(teacherInfoValueEventListener);
        }
    }

    /**
     * Opens the camera at once when CAMERA is already granted. Otherwise it shows the rationale
     * dialog when the system says one is due, or asks directly.
     */
    public void requestForCameraPermission() {
        boolean granted = ContextCompat.checkSelfPermission(AdminEditTeacherProfile.this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(AdminEditTeacherProfile.this, Manifest.permission.CAMERA)) {
                showPermissionRationaleDialog(getResources().getString(R.string.camera_description), Manifest.permission.CAMERA);
            } else {
                requestForPermission(Manifest.permission.CAMERA);
            }
        } else {
            launch();
        }

    }   //Request For Camera Permission

    /**
     * Raw AsyncTask whose doInBackground only attaches the listener and returns null.
     * onPostExecute then dismisses the dialog and loads the picture from strRegisteredPicUrl,
     * usually before any teacher data has arrived. The database delivers onDataChange on the main
     * thread, which is why the listener can set the views directly.
     */
    private class GetTeacherData extends AsyncTask {
        /**
         * A separate dialog from the activity's upload dialog. It is shown only from onPreExecute
         * until finishLoading.
         */
        ProgressDialog progressDialog = new ProgressDialog(AdminEditTeacherProfile.this);

        protected String loadTeacherData(String... args) {

            // Teacher information
            teacherInfoValueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A missing node leaves the form and the spinner untouched.
                    if (dataSnapshot.exists()) {
                        // Get Teacher object and use the values to update the UI
                        Teacher teacher = dataSnapshot.getValue(Teacher.class);
                        //Load Teacher Data and set it to EditText
                        fullNameEditText.setText(teacher.getName());
                        // Fills the disabled ID field, which onClick checks and getValues reads as
                        // the save key.
                        teacherIdEditText.setText(teacher.getId());
                        designationEditText.setText(teacher.getDesignation());
                        educationEditText.setText(teacher.getEducation());
                        classTeacherEditText.setText(teacher.getClassTeacher());
                        emailEditText.setText(teacher.getEmail());
                        contactNoEditText.setText(teacher.getPhoneNo());
                        addressEditText.setText(teacher.getAddress());
                        // The experience is read before setExperienceSpinner runs, so the spinner
                        // can preselect the stored value.
                        strTeacherExperience = teacher.getExperience();
                        setExperienceSpinner();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            };
            // A value listener, unlike a single read, fires once now and again on every change
            // until onStop removes it. Each change refills the form and overwrites unsaved edits.
            teacherInfoRef.addValueEventListener(teacherInfoValueEventListener);
            return null;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(getResources().getString(R.string.getting_details));
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadTeacherData((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // result is the null returned by loadTeacherData; finishLoading does not use it.
            finishLoading((String) result);
        }

        protected void finishLoading(String result) {
            progressDialog.dismiss();
            // Draws the picture from the "PicUrl" extra, cropped to a circle, with the user_pic
            // placeholder shown while it loads.
            Glide.with(AdminEditTeacherProfile.this).load(strRegisteredPicUrl).crossFade().
                    placeholder(R.drawable.user_pic).thumbnail(0.5f).
                    bitmapTransform(new CircleTransform(AdminEditTeacherProfile.this)).
                    diskCacheStrategy(DiskCacheStrategy.ALL).
                    into(profilePicture);
        }
    }
}
