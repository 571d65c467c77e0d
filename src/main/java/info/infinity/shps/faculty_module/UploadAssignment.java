/*
 * Gathers a title, a description, the class choice from a ClassPicker and a file chosen through
 * the system picker. An upload needs a title, a loaded subject and a picked file. It then shows a
 * progress dialog and sends the file to Storage under SHPS/school/Assignments. On success it
 * pushes an Assignment holding the file's download URL and a server timestamp to the Realtime
 * Database and closes the screen. On failure it dismisses the dialog, shows the exception message
 * and leaves the form filled, so pressing upload again retries with the same file.
 */
package info.infinity.shps.faculty_module;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;

import info.infinity.shps.R;
import info.infinity.shps.app.MySharedPreferencesHelper;
import info.infinity.shps.models.Assignment;
import info.infinity.shps.utils.MyStringUtils;

/**
 * Gives an assignment (title, description and a file of any kind) to a standard and section. The
 * file goes to Storage first; the Assignment with its download URL is then pushed to
 * SHPS/school/Assignments/standard/section.
 */
public class UploadAssignment extends AppCompatActivity {

    /**
     * The request code that onActivityResult checks to recognise the file picker's answer.
     */
    private static final int PICK_FILE_REQUEST = 1;
    private ClassPicker classPicker;
    private EditText titleView, descriptionView;
    private TextView fileView;
    /**
     * Null until a file is picked; the upload will not start while it is null.
     */
    private Uri fileUri;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_assignment);
        setTitle(getResources().getString(R.string.fac_upload_assignment));
        classPicker = new ClassPicker(this);
        titleView = findViewById(R.id.etAssignmentTitle);
        descriptionView = findViewById(R.id.etAssignmentDescription);
        fileView = findViewById(R.id.tvAssignmentFile);
        progressDialog = new ProgressDialog(this);

        fileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.fac_choose_file)), PICK_FILE_REQUEST);
            }
        });
        findViewById(R.id.btnUploadAssignment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadAssignment();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a Uri, keeps the earlier choice.
        if (requestCode == PICK_FILE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            fileUri = data.getData();
            // The last path segment is only a label; for content Uris it can be a provider id
            // rather than the file's real name.
            fileView.setText(fileUri.getLastPathSegment());
        }
    }

    private void uploadAssignment() {
        final String title = titleView.getText().toString().trim();
        // The description is not validated and may be empty.
        final String description = descriptionView.getText().toString().trim();
        final String standard = classPicker.getStandard();
        final String section = classPicker.getSection();
        final String subject = classPicker.getSubject();
        // The checks run in the order title, subject, file, and only the first one that fails is
        // reported.
        if (TextUtils.isEmpty(title)) {
            titleView.setError(getResources().getString(R.string.cant_be_empty));
        } else if (subject == null) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.fac_no_subject), Toast.LENGTH_LONG).show();
        } else if (fileUri == null) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.fac_choose_file), Toast.LENGTH_LONG).show();
        } else {
            // The school is read once and reused in both the Storage and Database paths, so the
            // two agree.
            final String school = MySharedPreferencesHelper.getSchoolName(getApplicationContext());
            progressDialog.setMessage(getResources().getString(R.string.fac_uploading_assignment));
            progressDialog.show();
            // The current millis keep two files of the same name apart.
            FirebaseStorage.getInstance().getReferenceFromUrl("gs://your-project-id.appspot.com/")
                    .child("SHPS").child(school).child("Assignments")
                    .child(System.currentTimeMillis() + "_" + fileUri.getLastPathSegment())
                    .putFile(fileUri)
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            // The database entry is written only after the upload succeeds, so the
                            // pushed Assignment always has a URL to point at. The standard key
                            // goes through getOnlyStrings while the Assignment keeps the raw
                            // standard text, the section is used unchanged, and push adds a unique
                            // time-ordered key so entries do not overwrite each other.
                            FirebaseDatabase.getInstance().getReference()
                                    .child("SHPS")
                                    .child(school)
                                    .child("Assignments")
                                    .child(MyStringUtils.getOnlyStrings(standard))
                                    .child(section)
                                    .push()
                                    .setValue(new Assignment(standard, section, subject, title, description,
                                            taskSnapshot.getDownloadUrl().toString(), ServerValue.TIMESTAMP));
                            // The dialog is dismissed and the screen finished as soon as setValue
                            // is issued, without waiting for the database write to complete.
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.successfully_posted), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), exception.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }
}
