/*
 * Collects a student's details, checks the required ones, and uploads a compressed copy of the
 * picked photo to Storage under the upper-cased roll number. Only after the upload succeeds is the
 * record written, with the photo's download URL, as StudentsInfo beside a new BaseFee. rollNo and
 * totalFee are kept in fields because the upload callback needs them later. Every other value is
 * read from the form again when the record is saved.
 */
package info.infinity.shps.administrator;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;

import info.infinity.shps.R;
import info.infinity.shps.app.MySharedPreferencesHelper;
import info.infinity.shps.image_picker.PickerBuilder;
import info.infinity.shps.models.BaseFee;
import info.infinity.shps.models.Student;
import info.infinity.shps.utils.GlideUtil;
import info.infinity.shps.utils.ImageCompressor;

import java.io.File;

/**
 * Registers a student: the form fills a Student, the picked photo goes to Storage, and the record
 * is written to SHPS/<school>/Students/<ROLL>/StudentsInfo together with a BaseFee of which nothing
 * is paid yet. The roll number is upper-cased, as the screens that look students up type it.
 */
public class EnrollNewStudent extends AppCompatActivity {

    private EditText etName, etRollNo, etPaymentId, etGender, etFatherName, etDob, etFatherEmail,
            etFatherPhone, etMotherName, etMotherEmail, etMotherPhone, etAddress, etLastSchool,
            etAdmissionDate, etMedium, etTotalFee;
    private Spinner spStd, spSection;
    private ImageView studentPicture;
    private Uri filePath;
    private ProgressDialog progressDialog;
    /**
     * Set in enrollStudent before the upload starts and read in saveStudent once it finishes.
     */
    private String rollNo, totalFee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enroll_new_student);
        setTitle(getResources().getString(R.string.admin_enroll_student));
        progressDialog = new ProgressDialog(this);

        etName = findViewById(R.id.et_student_name);
        etRollNo = findViewById(R.id.et_student_roll_no);
        etPaymentId = findViewById(R.id.et_student_payment_id);
        spStd = findViewById(R.id.spinner_student_std);
        etGender = findViewById(R.id.et_student_gender);
        etFatherName = findViewById(R.id.et_student_father_name);
        etDob = findViewById(R.id.et_student_dob);
        etFatherEmail = findViewById(R.id.et_student_father_email);
        etFatherPhone = findViewById(R.id.et_student_father_phone);
        etMotherName = findViewById(R.id.et_student_mother_name);
        etMotherEmail = findViewById(R.id.et_student_mother_email);
        etMotherPhone = findViewById(R.id.et_student_mother_phone);
        etAddress = findViewById(R.id.et_student_address);
        etLastSchool = findViewById(R.id.et_student_last_school);
        etAdmissionDate = findViewById(R.id.et_student_admission_date);
        etMedium = findViewById(R.id.et_student_medium);
        spSection = findViewById(R.id.spinner_student_section);
        etTotalFee = findViewById(R.id.et_student_total_fee);

        studentPicture = findViewById(R.id.student_profile_picture);
        studentPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFileChooser();
            }
        });
        findViewById(R.id.btn_enroll_student).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enrollStudent();
            }
        });
    }

    /**
     * Every value is trimmed, so input made only of spaces counts as empty.
     */
    private String text(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * The picked image is only shown and remembered here; nothing is uploaded until enrolment.
     */
    private void showFileChooser() {
        new PickerBuilder(EnrollNewStudent.this, 0)
                .setOnImageReceivedListener(new PickerBuilder.onImageReceivedListener() {
                    @Override
                    public void onImageReceived(Uri imageUri) {
                        filePath = imageUri;
                        GlideUtil.loadCircularImage(String.valueOf(filePath), studentPicture);
                    }
                })
                .start();
    }

    /**
     * The name, roll number, father's name and phone (the student's login) and the
     * total fee must be filled in, the fee as a whole number, and a photo must be picked.
     */
    private void enrollStudent() {
        // The fields are checked in this order, and only the first empty one gets the error and
        // focus. For example, if both name and roll number are blank, only the name is flagged.
        EditText[] required = {etName, etRollNo, etFatherName, etFatherPhone, etTotalFee};
        for (EditText field : required) {
            if (TextUtils.isEmpty(text(field))) {
                field.setError(getResources().getString(R.string.cant_be_empty));
                field.requestFocus();
                return;
            }
        }
        totalFee = text(etTotalFee);
        // Only digits pass: "1500" is accepted, while "1,500", "15.5" and "-5" are rejected. An
        // empty value cannot reach this check, because the loop above already stopped on it.
        if (!TextUtils.isDigitsOnly(totalFee)) {
            etTotalFee.setError(getResources().getString(R.string.admin_whole_number));
            etTotalFee.requestFocus();
            return;
        }
        if (filePath == null) {
            new SweetAlertDialog(EnrollNewStudent.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getResources().getString(R.string.take_picture))
                    .setContentText(getResources().getString(R.string.you_cant_register_student_without_picture_take_picture_first))
                    .show();
            return;
        }
        // "ab12" becomes "AB12", so the record key, the photo file name and the later lookups all
        // use one form.
        rollNo = text(etRollNo).toUpperCase();

        progressDialog.setTitle(getResources().getString(R.string.uploading_picture));
        progressDialog.show();
        // The compressed file is uploaded rather than the picked one, and the Storage file is
        // named after the roll number. Enrolling the same roll again replaces the earlier photo.
        String imagePath = new ImageCompressor(getApplicationContext()).compressImage(String.valueOf(filePath));
        FirebaseStorage.getInstance().getReferenceFromUrl("gs://YOUR_STORAGE_BUCKET/")
                .child("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                .child("StudentProfilePictures")
                .child("Profile_Pic_" + rollNo + ".jpg")
                .putFile(Uri.fromFile(new File(imagePath)))
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        progressDialog.dismiss();
                        // The record is written only after the upload succeeds, because it needs
                        // the photo's download URL. A failed upload shows the error and writes
                        // nothing.
                        saveStudent(taskSnapshot.getDownloadUrl().toString());
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Called only from the upload's success callback. Apart from the photo URL, it reads the form
     * values at that moment, so edits made during the upload are saved.
     */
    private void saveStudent(String picUrl) {
        // The argument order must match the Student constructor.
        Student student = new Student(text(etName), rollNo, text(etPaymentId), (String) spStd.getSelectedItem(), text(etGender),
                text(etFatherName), text(etDob), text(etFatherEmail), text(etFatherPhone), text(etMotherName),
                text(etMotherEmail), text(etMotherPhone), text(etAddress), text(etLastSchool), picUrl,
                text(etAdmissionDate), text(etMedium), (String) spSection.getSelectedItem());
        // Both children sit under Students/<ROLL>, so enrolling an existing roll number replaces
        // its StudentsInfo and BaseFee.
        DatabaseReference studentRef = FirebaseDatabase.getInstance().getReference().child("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                .child("Students").child(rollNo);
        studentRef.child("StudentsInfo").setValue(student);
        // Nothing is paid yet, so the whole fee is due.
        studentRef.child("BaseFee").setValue(new BaseFee(totalFee, "0", totalFee));

        Toast.makeText(this, getResources().getString(R.string.admin_student_enrolled), Toast.LENGTH_LONG).show();
        finish();
    }
}
