/*
 * Collects a new school's details on a form, checks them, then fills a Firebase Realtime Database
 * subtree and Firebase Storage paths with starter content for that school. On creation it binds
 * the form fields and attaches a live listener to the Schools list, which fills a spinner with the
 * names of schools that already exist; onDestroy detaches that listener. Pressing the add action
 * runs getValues, which copies valid input into fields and, only when every required field passes,
 * calls setupSchoolData. setupSchoolData reads those fields and queues many writes under
 * SHPS/<key>, where the key is the school name with whitespace removed. It then calls
 * createDirectories, which uploads a placeholder image to fixed storage paths under the same key,
 * and the activity closes without waiting for any write or upload to finish.
 */
package info.infinity.shps.data_for_developer;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import info.infinity.shps.R;
import info.infinity.shps.models.Directory;
import info.infinity.shps.models.PrincipalInfo;
import info.infinity.shps.models.SchoolContact;
import info.infinity.shps.models.Syllabus;
import info.infinity.shps.models.Teacher;
import info.infinity.shps.models.Video;
import info.infinity.shps.utils.MyStringUtils;
import info.infinity.shps.utility.MyStringRandomGen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The form state lives in fields rather than being passed as parameters. setupSchoolData and
 * createDirectories read those fields directly, so they only hold a consistent set of values after
 * getValues has accepted every required input.
 */
public class AddNewSchool extends AppCompatActivity {

    /**
     * getValues fills these from the inputs. strSchoolNameWithoutSpace is both the node key under
     * SHPS in the database and the folder name under SHPS in storage; it is derived from
     * schoolName with all whitespace removed. schoolContact2 and schoolContact3 are optional and
     * can hold empty strings.
     */
    String principalName, principalEmail, principalContact, schoolName, strSchoolNameWithoutSpace, schoolSlogan, videoService,schoolContact2,schoolContact3;
    String schoolEmail, schoolContact1;

    /**
     * initViews binds each of these once. They must be bound before getValues reads them, and
     * onCreate ensures that by calling initViews right after setContentView.
     */
    EditText schoolNameInput, schoolSloganInput, schoolEmailInput, schoolContact1Input, schoolContact2Input,
            schoolContact3Input, principalNameInput, principalEmailInput, principalContactInput, videoServiceInput;

    /**
     * loadSchoolSpinner gives this spinner a fresh adapter each time the Schools list in the
     * database changes.
     */
    private Spinner schoolSpinner;
    /**
     * Keeps the listener returned by addValueEventListener so that onDestroy can detach it.
     * Without that, the listener would keep receiving Schools updates after the screen has closed.
     */
    private ValueEventListener schoolListener;


    /**
     * Storage has no empty folders; a path only appears once an object sits under it. So this
     * uploads one bundled drawable, addressed through an android.resource URI, to fixed paths
     * under SHPS/<key>, and those folders then exist for later uploads. Each upload is started on
     * its own and nothing waits for it. A failure in one upload does not stop the others; it only
     * shows its message. Precondition: getValues must already have set strSchoolNameWithoutSpace.
     */
    private void createDirectories() {
        // The same image is uploaded under every name below, whatever extension the name carries
        // (.json, .html, .mp4). The stored objects hold image bytes, not content of the type their
        // names suggest.
        Uri dummyFile = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/drawable/ic_gallery");

        // Reference to the bucket root. Every path below is built from it as SHPS/<key>/... with
        // one child call per path segment.
        StorageReference storageReference = FirebaseStorage.getInstance().getReferenceFromUrl("gs://YOUR_PROJECT_ID.appspot.com/");

        //creating Gallery directory
        StorageReference demoFileOne = storageReference.child("SHPS").child(strSchoolNameWithoutSpace)
                .child("Gallery").child("photo_album_file_here.json");
        // The success callbacks here and in the uploads below do nothing, because neither the flow
        // nor finish() waits for or chains on any upload.
        demoFileOne.putFile(dummyFile).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Uses the application context, so the toast does not depend on this activity and
                // can still appear after finish() has closed the screen. With many parallel
                // uploads, several failures show several toasts.
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        //creating Results directory
        StorageReference demoFileTwo = storageReference.child("SHPS").child(strSchoolNameWithoutSpace)
                .child("Results").child("roll_number_result.html");
        demoFileTwo.putFile(dummyFile).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        //creating Videos directory inside Gallery
        StorageReference demoFileThree = storageReference.child("SHPS").child(strSchoolNameWithoutSpace)
                .child("Gallery").child("Videos").child("sample_empty_video.mp4");
        // Videos and photos both sit inside the Gallery folder that the first upload already
        // started. Storage creates each path independently, so the order in which these uploads
        // finish does not matter.
        demoFileThree.putFile(dummyFile).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        //creating photos directory inside Gallery
        StorageReference demoFileFour = storageReference.child("SHPS").child(strSchoolNameWithoutSpace)
                .child("Gallery").child("photos").child("sample_album.json");
        demoFileFour.putFile(dummyFile).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        //creating Poems directory inside DigitalVideoContent
        StorageReference demoFileFive = storageReference.child("SHPS").child(strSchoolNameWithoutSpace)
                .child("DigitalVideoContent").child("Poems").child("sample_empty_video.mp4");
        // The four DigitalVideoContent uploads (Poems, Hindi, English, Maths) use the same four
        // category names that setupSchoolData uses for the database lists of the same name.
        demoFileFive.putFile(dummyFile).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        //creating Hindi directory inside DigitalVideoContent
        StorageReference demoFileSix = storageReference.child("SHPS").child(strSchoolNameWithoutSpace)
                .child("DigitalVideoContent").child("Hindi").child("sample_empty_video.mp4");
        demoFileSix.putFile(dummyFile).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        //creating English directory inside DigitalVideoContent
        StorageReference demoFileSeven = storageReference.child("SHPS").child(strSchoolNameWithoutSpace)
                .child("DigitalVideoContent").child("English").child("sample_empty_video.mp4");
        demoFileSeven.putFile(dummyFile).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        //creating Maths directory inside DigitalVideoContent
        StorageReference demoFileEight = storageReference.child("SHPS").child(strSchoolNameWithoutSpace)
                .child("DigitalVideoContent").child("Maths").child("sample_empty_video.mp4");
        demoFileEight.putFile(dummyFile).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        // Runs for i = 0 through 15, so Class and Exam under TimeTable each receive sixteen files,
        // named 0_time_table.html through 15_time_table.html. That is 32 uploads here and 40 per
        // new school once the eight single uploads above are added. These storage names are
        // numeric, unlike the word keys (first, lkg and so on) that setupSchoolData writes under
        // TimeTable in the database.
        for (int i = 0; i < 16; i++) {
            //creating Class directory and Exam directory inside TimeTable
            StorageReference demoFileNine = storageReference.child("SHPS").child(strSchoolNameWithoutSpace)
                    .child("TimeTable").child("Class").child(i + "_time_table.html");
            demoFileNine.putFile(dummyFile).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
            // The Exam file takes the same index i as the Class file from this pass, so the two
            // folders end up with matching numbered names.
            StorageReference demoFileTen = storageReference.child("SHPS").child(strSchoolNameWithoutSpace)
                    .child("TimeTable").child("Exam").child(i + "_time_table.html");
            demoFileTen.putFile(dummyFile).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Checks every required input, marks each empty one with an inline error, and copies accepted
     * text into the fields. Every check runs even after one fails, so the user sees all missing
     * fields at once rather than one per tap. Text is used exactly as typed, with no trimming, so
     * a field holding only spaces counts as filled. Nothing is written and the screen stays open
     * unless every check passes.
     */
    private void getValues() {
        // only write the school data when every required field is filled and the name can be a key
        boolean isValid = true;
        // The name is checked in two stages: emptiness first, then whether it can serve as a key.
        // Because of the else-if, an empty name shows only "Field Required", and a name is only
        // stored once both stages pass.
        if (TextUtils.isEmpty(schoolNameInput.getText().toString())) {
            schoolNameInput.setError("Field Required");
            isValid = false;
        } else if (!MyStringUtils.canBeKey(schoolNameInput.getText().toString())) {
            // The name without spaces becomes a database key, which can not hold these characters.
            schoolNameInput.setError("Remove . # $ [ ]");
            isValid = false;
        } else {
            schoolName = schoolNameInput.getText().toString();
            // The regex \s matches spaces, tabs and line breaks, and all of them are removed. For
            // example, "Green Valley School" becomes "GreenValleySchool". Names that differ only
            // in spacing therefore map to the same database and storage key.
            strSchoolNameWithoutSpace = schoolName.replaceAll("\\s", "");
        }
        if (TextUtils.isEmpty(schoolSloganInput.getText().toString())) {
            schoolSloganInput.setError("Field Required");
            isValid = false;
        } else {
            schoolSlogan = schoolSloganInput.getText().toString();
        }
        if (TextUtils.isEmpty(schoolEmailInput.getText().toString())) {
            schoolEmailInput.setError("Field Required");
            isValid = false;
        } else {
            schoolEmail = schoolEmailInput.getText().toString();
        }
        if (TextUtils.isEmpty(schoolContact1Input.getText().toString())) {
            schoolContact1Input.setError("Field Required");
            isValid = false;
        } else {
            schoolContact1 = schoolContact1Input.getText().toString();
        }

        if (TextUtils.isEmpty(principalNameInput.getText().toString())) {
            principalNameInput.setError("Field Required");
            isValid = false;
        } else {
            principalName = principalNameInput.getText().toString();
        }

        if (TextUtils.isEmpty(principalEmailInput.getText().toString())) {
            principalEmailInput.setError("Field Required");
            isValid = false;
        } else {
            principalEmail = principalEmailInput.getText().toString();
        }

        if (TextUtils.isEmpty(principalContactInput.getText().toString())) {
            principalContactInput.setError("Field Required");
            isValid = false;
        } else {
            principalContact = principalContactInput.getText().toString();
        }
        if (TextUtils.isEmpty(videoServiceInput.getText().toString())) {
            videoServiceInput.setError("Field Required");
            isValid = false;
        } else {
            videoService = videoServiceInput.getText().toString();
        }

        // The optional contacts are copied without any check, so an empty box becomes an empty
        // string in the contact record written later.
        schoolContact2 = schoolContact2Input.getText().toString();
        schoolContact3 = schoolContact3Input.getText().toString();

        // isValid starts true and each failed check can only set it to false. One failure anywhere
        // is therefore enough to skip setupSchoolData on this tap.
        if (isValid) {
            setupSchoolData();
        }
    }

    /**
     * Binds all inputs from the layout that onCreate sets, then starts the spinner listener.
     * findViewById finds nothing before setContentView, so this method must keep running after it.
     */
    private void initViews() {

        schoolNameInput = findViewById(R.id.etSchoolName);
        schoolSloganInput = findViewById(R.id.etSchoolSlogan);
        schoolEmailInput = findViewById(R.id.etSchoolEmail);
        schoolContact1Input = findViewById(R.id.etSchoolContact1);
        schoolContact2Input = findViewById(R.id.etSchoolContact2);
        schoolContact3Input = findViewById(R.id.etSchoolContact3);
        principalNameInput = findViewById(R.id.etPrincipalName);
        principalEmailInput = findViewById(R.id.etPrincipalEmail);
        principalContactInput = findViewById(R.id.etPrincipalContact);
        videoServiceInput = findViewById(R.id.etVideoService);
        schoolSpinner = findViewById(R.id.spinnerSchool);

        // Started when the screen opens rather than on save, so the list of existing schools is
        // visible while the user fills in the form. The listener stays attached until onDestroy.
        loadSchoolSpinner();

    }

    /**
     * Attaches a persistent listener to the Schools node. onDataChange fires once with the current
     * data and again after every change, including the entry that setupSchoolData pushes. Each
     * call rebuilds the whole name list and a new adapter from the snapshot instead of updating
     * the previous ones.
     */
    private void loadSchoolSpinner() {

        schoolListener = FirebaseDatabase
                .getInstance()
                .getReference()
                .child("Schools")
                .orderByValue()
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // If the node has no data, the spinner is left as it was: it keeps any
                        // earlier adapter, or stays empty on first load.
                        if (dataSnapshot.exists()) {

                            List<String> schoolList = new ArrayList<>();
                            List<String> schoolLogoUrlList = new ArrayList<>();

                            // Each child is a push-keyed record whose name field holds the school
                            // name as typed, spaces included, not the stripped SHPS key.
                            for (DataSnapshot data : dataSnapshot.getChildren()) {
                                schoolList.add(data.child("name").getValue(String.class));
                                // Sorting inside the loop reorders the list after each add. The
                                // final order is natural String order, which is case-sensitive, so
                                // "Zeta" sorts before "alpha". This order replaces the one that
                                // orderByValue returned.
                                Collections.sort(schoolList);
                            }

                            // The adapter wraps schoolList as built for this snapshot. Because
                            // each change produces a new list, a new adapter replaces the old one
                            // instead of the old one being notified.
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(AddNewSchool.this,
                                    android.R.layout.simple_spinner_item, schoolList);
                            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                            schoolSpinner.setAdapter(dataAdapter);

                        }
                    }

                    // A cancelled read, such as a read refused by the database rules, leaves the
                    // spinner with whatever it showed before.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Fills the new school's subtree at SHPS/<key> with form data, starter records and placeholder
     * text, and pushes the display name into the shared Schools list that the spinner reads. It
     * then calls createDirectories and closes the screen. Each setValue only queues a write and
     * returns at once. Writes to fixed keys replace whatever is already at that path, while push()
     * writes add new entries. So adding a school whose stripped key already exists overwrites the
     * fixed nodes and appends more list entries. Precondition: getValues has set every field.
     */
    private void setupSchoolData() {

        //setting one teacher
        final Teacher guestTeacher = new Teacher("https://www.hediyefabrikasi.com/hediyesi/wp-content/uploads/2014/08/bayan-ogretmen.jpg",
                "Guest Teacher",
                "EMPGT001",
                "Teacher",
                "B. Ed.",
                "4",
                "8th",
                "9876543210",
                "teacher@example.com",
                "NA");
        // The same guest teacher object is written to two paths: a per-teacher node under Teachers
        // with a TeacherInfo child, and the flat AllTeachersInfo map. Both are keyed by the same
        // id string the object carries, so the two copies match when the school is created.
        FirebaseDatabase.getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("Teachers")
                .child("EMPGT001")
                .child("TeacherInfo")
                .setValue(guestTeacher);
        FirebaseDatabase.getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("AllTeachersInfo")
                .child("EMPGT001")
                .setValue(guestTeacher);


        //creating main list
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("Schools")
                .push()
                .child("name")
                .setValue(schoolName);

        //setting AppOpeningCounts
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("AppConfiguration")
                .child("AppOpeningCounts")
                .child("AppOpenedByStudents")
                .setValue(0);
        // Both opening counters start at the number 0, not a string. A fixed-key write, so
        // re-adding the same key resets them.
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("AppConfiguration")
                .child("AppOpeningCounts")
                .child("AppOpenedByTeachers")
                .setValue(0);

        //creating SchoolOtherInfo
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("AppConfiguration")
                .child("SchoolOtherInfo")
                .child("logoUrl")
                .setValue("logo_url_here");
        // The school address starts as placeholder text next to the placeholder logo value under
        // SchoolOtherInfo.
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("AppConfiguration")
                .child("SchoolOtherInfo")
                .child("schoolAddress")
                .setValue("Address Here");

        //creating codes
        MyStringRandomGen myStringRandomGen = new MyStringRandomGen();
        // The student code is an eight-character string from MyStringRandomGen. The teacher code
        // below comes from a separate call, so the two codes are drawn independently of each
        // other.
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("AppConfiguration")
                .child("StudentSchoolCode")
                .child("code")
                .setValue(myStringRandomGen.generateRandomStringWithLength(8));
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("AppConfiguration")
                .child("TeacherSchoolCode")
                .child("code")
                .setValue(myStringRandomGen.generateRandomStringWithLength(8));

        //creating Admission Procedures node
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("Admissions")
                .child("admissionProcedure")
                .setValue("Procedure here");

        //creating syllabus url
        FirebaseDatabase.getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("Syllabus")
                .child("SyllabusUrl")
                .setValue("syllabus_url_here");

        //creating Videos Service control node
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("AppConfiguration")
                .child("VideoService")
                .child("hasVideoService")
                .setValue(videoService);


        //creating gallery Videos child
        for (int i = 0; i < 2; i++) {
            // ServerValue.TIMESTAMP is a marker that the database replaces with the server's time
            // when it stores the entry. Each placeholder video therefore gets a server-assigned
            // time, not the device clock.
            Video dummyVideo = new Video("Title",
                    "Url",
                    "http://www.openuniversity.edu/sites/all/themes/openuniversity_edu/images/video-placeholder.png",
                    0,
                    ServerValue.TIMESTAMP);
            // push() makes a new unique, time-ordered key on every pass, so the two iterations add
            // two separate entries instead of overwriting one.
            FirebaseDatabase
                    .getInstance()
                    .getReference()
                    .child("SHPS")
                    .child(strSchoolNameWithoutSpace)
                    .child("Gallery")
                    .child("Videos")
                    .push()
                    .setValue(dummyVideo);
        }

        // Each pass builds one Video and writes it under four categories. setValue converts the
        // object when it is called, so one instance gives each category its own entry with the
        // same content. Two passes give two entries per category, eight in all.
        for (int i = 0; i < 2; i++) {

            //creating Digital school Videos list
            Video dummyVideo = new Video("Title",
                    "Url",
                    "http://www.openuniversity.edu/sites/all/themes/openuniversity_edu/images/video-placeholder.png",
                    0,
                    ServerValue.TIMESTAMP);
            FirebaseDatabase
                    .getInstance()
                    .getReference()
                    .child("SHPS")
                    .child(strSchoolNameWithoutSpace)
                    .child("DigitalVideoContent")
                    .child("Poems")
                    .push()
                    .setValue(dummyVideo);
            FirebaseDatabase
                    .getInstance()
                    .getReference()
                    .child("SHPS")
                    .child(strSchoolNameWithoutSpace)
                    .child("DigitalVideoContent")
                    .child("Hindi")
                    .push()
                    .setValue(dummyVideo);
            FirebaseDatabase
                    .getInstance()
                    .getReference()
                    .child("SHPS")
                    .child(strSchoolNameWithoutSpace)
                    .child("DigitalVideoContent")
                    .child("English")
                    .push()
                    .setValue(dummyVideo);
            FirebaseDatabase
                    .getInstance()
                    .getReference()
                    .child("SHPS")
                    .child(strSchoolNameWithoutSpace)
                    .child("DigitalVideoContent")
                    .child("Maths")
                    .push()
                    .setValue(dummyVideo);

        }

        //creating PrincipalDesk
        PrincipalInfo principalInfo = new PrincipalInfo(principalName,
                "https://fashionistabudget.files.wordpress.com/2015/10/women-working.jpg?w=1200",
                principalEmail,
                principalContact,
                "Message is coming soon....");
        // The Principal node holds one PrincipalInfo built from the three principal form values, a
        // fixed picture address and a placeholder message. A fixed-key write, so it replaces any
        // earlier record at that path.
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("Principal")
                .setValue(principalInfo);


        //creating Contact Us body
        SchoolContact schoolContact = new SchoolContact(schoolName, schoolEmail, schoolSlogan, schoolContact1, schoolContact2, schoolContact3);
        // ContactUs stores the school name as typed, spaces included, while the path above uses
        // the stripped key. The optional contacts go in as typed, possibly empty.
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("AppConfiguration")
                .child("ContactUs")
                .setValue(schoolContact);

        //Creating administrator passwords
        for (int i = 1; i < 11; i++) {
            // The loop runs for i = 1 through 10, producing keys password1 through password10,
            // each set to a fresh 12-character string. A new generator is built on every pass.
            MyStringRandomGen myStringRandomGenPd = new MyStringRandomGen();
            FirebaseDatabase
                    .getInstance()
                    .getReference()
                    .child("SHPS")
                    .child(strSchoolNameWithoutSpace)
                    .child("AppConfiguration")
                    .child("AdministratorPasswords")
                    .child("password" + String.valueOf(i))
                    .setValue(myStringRandomGenPd.generateRandomStringWithLength(12));

        }

        //creating isActive value for school
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("AppConfiguration")
                .child("Activation")
                .child("isActive")
                .setValue("Active");

        // This writes the same admissionProcedure path as the earlier "Procedure here" write.
        // Writes from one client apply in the order they are called, so this template, numbered 1
        // to 12, is the value that remains.
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("Admissions")
                .child("admissionProcedure")
                .setValue("Admission procedures are as follows : - " +
                        "\n" + "1 : " +
                        "\n" + "2 : " +
                        "\n" + "3 : " +
                        "\n" + "4 : " +
                        "\n" + "5 : " +
                        "\n" + "6 : " +
                        "\n" + "7 : " +
                        "\n" + "8 : " +
                        "\n" + "9 : " +
                        "\n" + "10 : " +
                        "\n" + "11 : " +
                        "\n" + "12 : "
                );

        // The fee notice starts with fixed text under FeeRelated, a fixed key that each new run
        // for the same school overwrites.
        FirebaseDatabase.getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("AppConfiguration")
                .child("FeeRelated")
                .child("feeNotice")
                .setValue("Dear parents, Please pay your dues.");

        // Gallery/photos in the database is set to a single string holding a download address, not
        // a list. The storage folder of the same name is created separately by createDirectories.
        FirebaseDatabase.getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("Gallery")
                .child("photos")
                .setValue("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/AllSchoolsData%2FExampleAcademy%2FGallery%2FPhotos%2Fphoto_albums_json.json?alt=media&token=YOUR_DOWNLOAD_TOKEN");

        // Eight pushed Directory entries start the PhoneDirectory list. Each has the same name and
        // number text, and their push keys keep them distinct.
        for (int i = 0; i < 8; i++) {

            Directory dummyDirectory = new Directory("DirectoryName", "9876543210");
            FirebaseDatabase
                    .getInstance()
                    .getReference()
                    .child("SHPS")
                    .child(strSchoolNameWithoutSpace)
                    .child("PhoneDirectory")
                    .push()
                    .setValue(dummyDirectory);
        }

        // Results gets one sample child, keyed ROLL_NUMBER, with placeholder text.
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("Results")
                .child("ROLL_NUMBER")
                .setValue("Result url here");
        // TimeTable/Class gets one word-keyed child per standard (nursery, lkg, ukg, first to
        // twelfth), fifteen in all, each holding placeholder text. These database keys differ from
        // the numbered file names that createDirectories uploads under the same TimeTable folders
        // in storage.
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("TimeTable")
                .child("Class")
                .child("eighth")
                .setValue("url_here");
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("TimeTable")
                .child("Class")
                .child("eleventh")
                .setValue("url_here");
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("TimeTable")
                .child("Class")
                .child("fifth")
                .setValue("url_here");
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("TimeTable")
                .child("Class")
                .child("first")
                .setValue("url_here");
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("TimeTable")
                .child("Class")
                .child("fourth")
                .setValue("url_here");
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("TimeTable")
                .child("Class")
                .child("lkg")
                .setValue("url_here");
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("TimeTable")
                .child("Class")
                .child("ninth")
                .setValue("url_here");
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("TimeTable")
                .child("Class")
                .child("nursery")
                .setValue("url_here");
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("TimeTable")
                .child("Class")
                .child("second")
                .setValue("url_here");
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("TimeTable")
                .child("Class")
                .child("seventh")
                .setValue("url_here");
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("TimeTable")
                .child("Class")
                .child("sixth")
                .setValue("url_here");
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("TimeTable")
                .child("Class")
                .child("tenth")
                .setValue("url_here");
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("TimeTable")
                .child("Class")
                .child("third")
                .setValue("url_here");
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("TimeTable")
                .child("Class")
                .child("twelfth")
                .setValue("url_here");
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("TimeTable")
                .child("Class")
                .child("ukg")
                .setValue("url_here");
        // Exam receives exactly the same fifteen word keys as Class, each with the same
        // placeholder text.
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("TimeTable")
                .child("Exam")
                .child("eighth")
                .setValue("url_here");
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("TimeTable")
                .child("Exam")
                .child("eleventh")
                .setValue("url_here");
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("TimeTable")
                .child("Exam")
                .child("fifth")
                .setValue("url_here");
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("TimeTable")
                .child("Exam")
                .child("first")
                .setValue("url_here");
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("TimeTable")
                .child("Exam")
                .child("fourth")
                .setValue("url_here");
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("TimeTable")
                .child("Exam")
                .child("lkg")
                .setValue("url_here");
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("TimeTable")
                .child("Exam")
                .child("ninth")
                .setValue("url_here");
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("TimeTable")
                .child("Exam")
                .child("nursery")
                .setValue("url_here");
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("TimeTable")
                .child("Exam")
                .child("second")
                .setValue("url_here");
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("TimeTable")
                .child("Exam")
                .child("seventh")
                .setValue("url_here");
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("TimeTable")
                .child("Exam")
                .child("sixth")
                .setValue("url_here");
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("TimeTable")
                .child("Exam")
                .child("tenth")
                .setValue("url_here");
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("TimeTable")
                .child("Exam")
                .child("third")
                .setValue("url_here");
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("TimeTable")
                .child("Exam")
                .child("twelfth")
                .setValue("url_here");
        FirebaseDatabase
                .getInstance()
                .getReference()
                .child("SHPS")
                .child(strSchoolNameWithoutSpace)
                .child("TimeTable")
                .child("Exam")
                .child("ukg")
                .setValue("url_here");

        // Ten pushed entries, each with a single route field holding the same sample text. push()
        // keeps them as ten separate children.
        for (int i = 0; i < 10; i++) {
            FirebaseDatabase
                    .getInstance()
                    .getReference()
                    .child("SHPS")
                    .child(strSchoolNameWithoutSpace)
                    .child("BusRoutes")
                    .push()
                    .child("route")
                    .setValue("Indore [Bus no. 02]");

        }

        // Fifteen Syllabus entries, each with the same "Standard" label and a five-line subject
        // list joined by newline characters. push() keys keep all fifteen.
        for (int i = 0; i < 15; i++) {

            //creating syllabus list
            Syllabus syllabusDynamic =
                    new Syllabus("Standard",
                            "1. Subject - 1" +
                                    "\n" +
                                    "2. Subject - 2" +
                                    "\n" +
                                    "3. Subject - 3" +
                                    "\n" +
                                    "4. Subject - 4" +
                                    "\n" +
                                    "5. Subject - 5");


            FirebaseDatabase.getInstance()
                    .getReference()
                    .child("SHPS")
                    .child(strSchoolNameWithoutSpace)
                    .child("Syllabus")
                    .child("SyllabusList")
                    .push()
                    .setValue(syllabusDynamic);
        }

        // Each of the five passes pushes one placeholder subject under each of seventeen
        // standards, so every standard ends with five entries, 85 in all. The standard keys here
        // are capitalised words and include KG-I, KG-II and the two -Comm variants, unlike the
        // lowercase lkg and ukg keys used under TimeTable.
        for (int i = 0; i < 5; i++) {
            FirebaseDatabase
                    .getInstance()
                    .getReference()
                    .child("SHPS")
                    .child(strSchoolNameWithoutSpace)
                    .child("Subjects")
                    .child("Standard")
                    .child("Eighth")
                    .push()
                    .child("subject")
                    .setValue("SubjectName");
            FirebaseDatabase
                    .getInstance()
                    .getReference()
                    .child("SHPS")
                    .child(strSchoolNameWithoutSpace)
                    .child("Subjects")
                    .child("Standard")
                    .child("Eleventh")
                    .push()
                    .child("subject")
                    .setValue("SubjectName");
            FirebaseDatabase
                    .getInstance()
                    .getReference()
                    .child("SHPS")
                    .child(strSchoolNameWithoutSpace)
                    .child("Subjects")
                    .child("Standard")
                    .child("Eleventh-Comm")
                    .push()
                    .child("subject")
                    .setValue("SubjectName");
            FirebaseDatabase
                    .getInstance()
                    .getReference()
                    .child("SHPS")
                    .child(strSchoolNameWithoutSpace)
                    .child("Subjects")
                    .child("Standard")
                    .child("Fifth")
                    .push()
                    .child("subject")
                    .setValue("SubjectName");
            FirebaseDatabase
                    .getInstance()
                    .getReference()
                    .child("SHPS")
                    .child(strSchoolNameWithoutSpace)
                    .child("Subjects")
                    .child("Standard")
                    .child("First")
                    .push()
                    .child("subject")
                    .setValue("SubjectName");
            FirebaseDatabase
                    .getInstance()
                    .getReference()
                    .child("SHPS")
                    .child(strSchoolNameWithoutSpace)
                    .child("Subjects")
                    .child("Standard")
                    .child("Fourth")
                    .push()
                    .child("subject")
                    .setValue("SubjectName");
            FirebaseDatabase
                    .getInstance()
                    .getReference()
                    .child("SHPS")
                    .child(strSchoolNameWithoutSpace)
                    .child("Subjects")
                    .child("Standard")
                    .child("KG-I")
                    .push()
                    .child("subject")
                    .setValue("SubjectName");
            FirebaseDatabase
                    .getInstance()
                    .getReference()
                    .child("SHPS")
                    .child(strSchoolNameWithoutSpace)
                    .child("Subjects")
                    .child("Standard")
                    .child("KG-II")
                    .push()
                    .child("subject")
                    .setValue("SubjectName");
            FirebaseDatabase
                    .getInstance()
                    .getReference()
                    .child("SHPS")
                    .child(strSchoolNameWithoutSpace)
                    .child("Subjects")
                    .child("Standard")
                    .child("Ninth")
                    .push()
                    .child("subject")
                    .setValue("SubjectName");
            FirebaseDatabase
                    .getInstance()
                    .getReference()
                    .child("SHPS")
                    .child(strSchoolNameWithoutSpace)
                    .child("Subjects")
                    .child("Standard")
                    .child("Nursery")
                    .push()
                    .child("subject")
                    .setValue("SubjectName");
            FirebaseDatabase
                    .getInstance()
                    .getReference()
                    .child("SHPS")
                    .child(strSchoolNameWithoutSpace)
                    .child("Subjects")
                    .child("Standard")
                    .child("Second")
                    .push()
                    .child("subject")
                    .setValue("SubjectName");
            FirebaseDatabase
                    .getInstance()
                    .getReference()
                    .child("SHPS")
                    .child(strSchoolNameWithoutSpace)
                    .child("Subjects")
                    .child("Standard")
                    .child("Seventh")
                    .push()
                    .child("subject")
                    .setValue("SubjectName");
            FirebaseDatabase
                    .getInstance()
                    .getReference()
                    .child("SHPS")
                    .child(strSchoolNameWithoutSpace)
                    .child("Subjects")
                    .child("Standard")
                    .child("Sixth")
                    .push()
                    .child("subject")
                    .setValue("SubjectName");
            FirebaseDatabase
                    .getInstance()
                    .getReference()
                    .child("SHPS")
                    .child(strSchoolNameWithoutSpace)
                    .child("Subjects")
                    .child("Standard")
                    .child("Tenth")
                    .push()
                    .child("subject")
                    .setValue("SubjectName");
            FirebaseDatabase
                    .getInstance()
                    .getReference()
                    .child("SHPS")
                    .child(strSchoolNameWithoutSpace)
                    .child("Subjects")
                    .child("Standard")
                    .child("Third")
                    .push()
                    .child("subject")
                    .setValue("SubjectName");
            FirebaseDatabase
                    .getInstance()
                    .getReference()
                    .child("SHPS")
                    .child(strSchoolNameWithoutSpace)
                    .child("Subjects")
                    .child("Standard")
                    .child("Twelfth")
                    .push()
                    .child("subject")
                    .setValue("SubjectName");
            FirebaseDatabase
                    .getInstance()
                    .getReference()
                    .child("SHPS")
                    .child(strSchoolNameWithoutSpace)
                    .child("Subjects")
                    .child("Standard")
                    .child("Twelfth-Comm")
                    .push()
                    .child("subject")
                    .setValue("SubjectName");
        }

        // Storage uploads start only after all the database writes above are queued. Both sets of
        // work then proceed in parallel, and both use the same stripped key.
        createDirectories();

        // Shown as soon as everything has been queued, not when the server confirms the writes or
        // the uploads complete.
        Toast.makeText(getApplicationContext(), "School Information Added", Toast.LENGTH_SHORT).show();
        // Closing the screen leads to onDestroy, which detaches the Schools listener that would
        // otherwise react to the entry just pushed.
        finish();
    }


    /**
     * The layout must be set before initViews so that the view lookups find the inputs and the
     * spinner.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_school);
        setTitle("Add New School");

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // removeEventListener is called on a query with the same path and ordering as the one the
        // listener was added to in loadSchoolSpinner. The query is rebuilt here because the
        // original query object was not kept.
        FirebaseDatabase.getInstance().getReference().child("Schools").orderByValue().removeEventListener(schoolListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_new_school, menu);
        // Returning true makes the inflated menu, including the add action, appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the add action is handled here. Tapping it again after a failed validation re-runs
        // every check against the current text.
        if (item.getItemId() == R.id.ic_action_add_new_school) {

            // Validation, and when it passes all queued writes, the uploads and finish(), run in
            // this one call on the main thread.
            getValues();

            return true;
        }

        // Any other item gets the default handling from the superclass.
        return super.onOptionsItemSelected(item);
    }
}
