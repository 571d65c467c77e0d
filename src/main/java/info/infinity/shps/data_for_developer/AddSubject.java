/*
 * Developer-only screen that writes subject entries into Firebase Realtime Database. The user
 * picks a class standard from a fixed spinner list, and tapping the add view pushes a new entry
 * under SHPS, then a fixed school key, then Subjects/Standard/<standard>. A second spinner is
 * filled live from the Schools node by a value listener, which is attached in initViews and
 * detached in onDestroy. Control runs from onCreate to initViews, then to the spinner callback
 * that stores the chosen standard, then to onClick and addVideos, which reads that stored value.
 */
package info.infinity.shps.data_for_developer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import info.infinity.shps.R;
import info.infinity.shps.models.Video;
import info.infinity.shps.utils.ToastUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddSubject extends AppCompatActivity implements View.OnClickListener {

    private Spinner spinnerSchool;
    private Spinner spinnerVideoSection;
    private TextView tvAddVideo;

    /**
     * Fixed database path segment with no spaces, assigned once in initViews and used by every
     * write in addVideos.
     */
    private String strSchoolNameWithoutSpace;
    /**
     * Written only by the section spinner's selection callback and read by addVideos to choose the
     * target node.
     */
    private String strVideoSection;
    /**
     * Kept so that onDestroy can detach the same listener instance that loadSchoolSpinner
     * attached.
     */
    private ValueEventListener schoolListener;

    /**
     * Compares the selected standard against the 17 labels from loadVideoSectionSpinner and writes
     * under the node of the same name. For example, "LKG" sets SHPS/<school
     * key>/Subjects/Standard/LKG/<new push id>/subject to "SubjectName". Because push() makes a
     * new unique key on every call, repeated taps add separate entries and overwrite nothing. A
     * value that matches no label writes nothing and shows no toast.
     */
    private void addVideos() {
        Video video = new Video("Title", "Url", "http://www.openuniversity.edu/sites/all/themes/openuniversity_edu/images/video-placeholder.png", 0, ServerValue.TIMESTAMP);
        // Calling equals on strVideoSection requires that the spinner callback has already stored
        // a selection.
        if (strVideoSection.equals("Nursery")) {
            FirebaseDatabase.getInstance().getReference()
                    .child("SHPS")
                    .child(strSchoolNameWithoutSpace)
                    .child("Subjects")
                    .child("Standard")
                    .child("Nursery")
                    .push().child("subject")
                    .setValue("SubjectName");
            // setValue is asynchronous, so this toast appears once the write is issued, not once
            // the server confirms it.
            ToastUtility.shortToast(getApplicationContext(), "Added");
        } else if (strVideoSection.equals("LKG")) {
            FirebaseDatabase.getInstance().getReference()
                    .child("SHPS")
                    .child(strSchoolNameWithoutSpace)
                    .child("Subjects")
                    .child("Standard")
                    .child("LKG")
                    .push().child("subject")
                    .setValue("SubjectName");
            ToastUtility.shortToast(getApplicationContext(), "Added");
        } else if (strVideoSection.equals("UKG")) {
            FirebaseDatabase.getInstance().getReference()
                    .child("SHPS")
                    .child(strSchoolNameWithoutSpace)
                    .child("Subjects")
                    .child("Standard")
                    .child("UKG")
                    .push().child("subject")
                    .setValue("SubjectName");
            ToastUtility.shortToast(getApplicationContext(), "Added");
        } else if (strVideoSection.equals("First")) {
            FirebaseDatabase.getInstance().getReference()
                    .child("SHPS")
                    .child(strSchoolNameWithoutSpace)
                    .child("Subjects")
                    .child("Standard")
                    .child("First")
                    .push().child("subject")
                    .setValue("SubjectName");
            ToastUtility.shortToast(getApplicationContext(), "Added");
        } else if (strVideoSection.equals("Second")) {
            FirebaseDatabase.getInstance().getReference()
                    .child("SHPS")
                    .child(strSchoolNameWithoutSpace)
                    .child("Subjects")
                    .child("Standard")
                    .child("Second")
                    .push().child("subject")
                    .setValue("SubjectName");
            ToastUtility.shortToast(getApplicationContext(), "Added");
        } else if (strVideoSection.equals("Third")) {
            FirebaseDatabase.getInstance().getReference()
                    .child("SHPS")
                    .child(strSchoolNameWithoutSpace)
                    .child("Subjects")
                    .child("Standard")
                    .child("Third")
                    .push().child("subject")
                    .setValue("SubjectName");
            ToastUtility.shortToast(getApplicationContext(), "Added");
        } else if (strVideoSection.equals("Fourth")) {
            FirebaseDatabase.getInstance().getReference()
                    .child("SHPS")
                    .child(strSchoolNameWithoutSpace)
                    .child("Subjects")
                    .child("Standard")
                    .child("Fourth")
                    .push().child("subject")
                    .setValue("SubjectName");
            ToastUtility.shortToast(getApplicationContext(), "Added");
        } else if (strVideoSection.equals("Fifth")) {
            FirebaseDatabase.getInstance().getReference()
                    .child("SHPS")
                    .child(strSchoolNameWithoutSpace)
                    .child("Subjects")
                    .child("Standard")
                    .child("Fifth")
                    .push().child("subject")
                    .setValue("SubjectName");
            ToastUtility.shortToast(getApplicationContext(), "Added");
        } else if (strVideoSection.equals("Sixth")) {
            FirebaseDatabase.getInstance().getReference()
                    .child("SHPS")
                    .child(strSchoolNameWithoutSpace)
                    .child("Subjects")
                    .child("Standard")
                    .child("Sixth")
                    .push().child("subject")
                    .setValue("SubjectName");
            ToastUtility.shortToast(getApplicationContext(), "Added");
        } else if (strVideoSection.equals("Seventh")) {
            FirebaseDatabase.getInstance().getReference()
                    .child("SHPS")
                    .child(strSchoolNameWithoutSpace)
                    .child("Subjects")
                    .child("Standard")
                    .child("Seventh")
                    .push().child("subject")
                    .setValue("SubjectName");
            ToastUtility.shortToast(getApplicationContext(), "Added");
        } else if (strVideoSection.equals("Eighth")) {
            FirebaseDatabase.getInstance().getReference()
                    .child("SHPS")
                    .child(strSchoolNameWithoutSpace)
                    .child("Subjects")
                    .child("Standard")
                    .child("Eighth")
                    .push().child("subject")
                    .setValue("SubjectName");
            ToastUtility.shortToast(getApplicationContext(), "Added");
        } else if (strVideoSection.equals("Ninth")) {
            FirebaseDatabase.getInstance().getReference()
                    .child("SHPS")
                    .child(strSchoolNameWithoutSpace)
                    .child("Subjects")
                    .child("Standard")
                    .child("Ninth")
                    .push().child("subject")
                    .setValue("SubjectName");
            ToastUtility.shortToast(getApplicationContext(), "Added");
        } else if (strVideoSection.equals("Tenth")) {
            FirebaseDatabase.getInstance().getReference()
                    .child("SHPS")
                    .child(strSchoolNameWithoutSpace)
                    .child("Subjects")
                    .child("Standard")
                    .child("Tenth")
                    .push().child("subject")
                    .setValue("SubjectName");
            ToastUtility.shortToast(getApplicationContext(), "Added");
        } else if (strVideoSection.equals("Eleventh")) {
            FirebaseDatabase.getInstance().getReference()
                    .child("SHPS")
                    .child(strSchoolNameWithoutSpace)
                    .child("Subjects")
                    .child("Standard")
                    .child("Eleventh")
                    .push().child("subject")
                    .setValue("SubjectName");
            ToastUtility.shortToast(getApplicationContext(), "Added");
        } else if (strVideoSection.equals("Eleventh-Comm")) {
            FirebaseDatabase.getInstance().getReference()
                    .child("SHPS")
                    .child(strSchoolNameWithoutSpace)
                    .child("Subjects")
                    .child("Standard")
                    .child("Eleventh-Comm")
                    .push().child("subject")
                    .setValue("SubjectName");
            ToastUtility.shortToast(getApplicationContext(), "Added");
        } else if (strVideoSection.equals("Twelfth")) {
            FirebaseDatabase.getInstance().getReference()
                    .child("SHPS")
                    .child(strSchoolNameWithoutSpace)
                    .child("Subjects")
                    .child("Standard")
                    .child("Twelfth")
                    .push().child("subject")
                    .setValue("SubjectName");
            ToastUtility.shortToast(getApplicationContext(), "Added");
        } else if (strVideoSection.equals("Twelfth-Comm")) {
            FirebaseDatabase.getInstance().getReference()
                    .child("SHPS")
                    .child(strSchoolNameWithoutSpace)
                    .child("Subjects")
                    .child("Standard")
                    .child("Twelfth-Comm")
                    .push().child("subject")
                    .setValue("SubjectName");
            ToastUtility.shortToast(getApplicationContext(), "Added");
        }
    }

    /**
     * Must run after setContentView, because the findViewById lookups below need the inflated
     * layout.
     */
    private void initViews() {
        spinnerSchool = findViewById(R.id.spinnerSchool);
        spinnerVideoSection = findViewById(R.id.spinnerVideoSection);
        tvAddVideo = findViewById(R.id.tvAddVideo);
        // The activity itself handles clicks, and onClick routes them by view id.
        tvAddVideo.setOnClickListener(this);

        strSchoolNameWithoutSpace = "ShayamlaHeavenPublicSchool";

        // Both spinners need their views assigned above first. The school spinner fills later,
        // when Firebase delivers data, while the section spinner fills at once.
        loadSchoolSpinner();
        loadVideoSectionSpinner();
    }

    /**
     * Fills spinnerSchool from the "name" child of each entry under Schools. Because it is a value
     * listener, this runs again on every change to that node and replaces the adapter, until
     * onDestroy removes it.
     */
    private void loadSchoolSpinner() {
        schoolListener = FirebaseDatabase.getInstance()
                .getReference()
                .child("Schools")
                .orderByValue()
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // If the Schools node is absent, the current adapter is kept, so the
                        // spinner shows whatever it held before.
                        if (dataSnapshot.exists()) {
                            List<String> listOfSchool = new ArrayList<String>();
                            List<String> listOfSchoolNameWithSpace = new ArrayList<String>();
                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                String name = snapshot.child("name").getValue(String.class);
                                listOfSchool.add(name);
                                // Sorting after each add leaves the list in natural string order
                                // when the loop ends, whatever order the query returned. For
                                // example, names "B" then "A" give ["A", "B"].
                                Collections.sort(listOfSchool);
                            }

                            // create an adpter and apply it to the spinner
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(AddSubject.this, android.R.layout.simple_spinner_item, listOfSchool);
                            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinnerSchool.setAdapter(dataAdapter);

                            // The selection listener is attached again each time the data changes,
                            // replacing the previous one.
                            spinnerSchool.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    String strSchoolNameWithSpace = parent.getItemAtPosition(position).toString();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        }
                    }

                    // Read failures are ignored, so a cancelled listener leaves the school spinner
                    // as it was.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Each label here also becomes a database node name in addVideos, so a label added or renamed
     * here is written only if addVideos has a branch with exactly the same text. List order sets
     * the display order.
     */
    private void loadVideoSectionSpinner() {
        List<String> data = new ArrayList<>();
        data.add("Nursery");
        data.add("LKG");
        data.add("UKG");
        data.add("First");
        data.add("Second");
        data.add("Third");
        data.add("Fourth");
        data.add("Fifth");
        data.add("Sixth");
        data.add("Seventh");
        data.add("Eighth");
        data.add("Ninth");
        data.add("Tenth");
        data.add("Eleventh");
        data.add("Eleventh-Comm");
        data.add("Twelfth");
        data.add("Twelfth-Comm");
        // create an adpter and apply it to the spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, data);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerVideoSection.setAdapter(dataAdapter);

        spinnerVideoSection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The only place strVideoSection is assigned. The selected label text is stored as
                // it is, with no mapping.
                strVideoSection = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Only the add view's id is handled, and clicks from any other view fall through the switch
     * with no effect.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvAddVideo:
                addVideos();
                break;
        }
    }

    /**
     * The layout is set before initViews because that method looks up views in it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_subject);
        setTitle(getResources().getString(R.string.add_subject));

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A fresh query with the same path and ordering is built here. The listener is removed by
        // passing the stored instance, so it stops rebuilding the school spinner after the
        // activity is gone.
        FirebaseDatabase.getInstance().getReference().child("Schools").orderByValue().removeEventListener(schoolListener);
    }
}
