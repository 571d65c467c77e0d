/*
 * Holds three spinners found in the given activity, so it must be built after setContentView. The
 * standard and section spinners are filled at once from string arrays. Each standard selection
 * starts a one-shot read of that standard's subject nodes, and the answer replaces the subject
 * spinner's adapter with the subjects in sorted order. Callers read the current choices through
 * the three getters.
 */
package info.infinity.shps.faculty_module;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import info.infinity.shps.R;
import info.infinity.shps.adapter.CustomSpinnerAdapter;
import info.infinity.shps.app.MySharedPreferencesHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Fills the standard, section and subject spinners of layout_class_pickers with the choices the
 * student homework list offers; the subjects are those the school set for the chosen standard
 * (SHPS/school/Subjects/Standard/standard/any/subject).
 */
public class ClassPicker {

    private final Activity activity;
    private final Spinner standardSpinner, sectionSpinner, subjectSpinner;

    public ClassPicker(Activity activity) {
        this.activity = activity;
        standardSpinner = activity.findViewById(R.id.spinnerClassStandard);
        sectionSpinner = activity.findViewById(R.id.spinnerClassSection);
        subjectSpinner = activity.findViewById(R.id.spinnerClassSubject);

        standardSpinner.setAdapter(new CustomSpinnerAdapter(activity,
                new ArrayList<>(Arrays.asList(activity.getResources().getStringArray(R.array.fac_standards)))));
        sectionSpinner.setAdapter(new CustomSpinnerAdapter(activity,
                new ArrayList<>(Arrays.asList(activity.getResources().getStringArray(R.array.fac_sections)))));
        // A Spinner reports its first selection once it is laid out, so the subjects of the first
        // standard load without the user touching anything.
        standardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loadSubjects(getStandard());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The selected standard text is used unchanged as the path key under Subjects/Standard.
     */
    private void loadSubjects(final String standard) {
        FirebaseDatabase.getInstance().getReference()
                .child("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(activity))
                .child("Subjects")
                .child("Standard")
                .child(standard)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // A late answer for a standard no longer chosen is dropped.
                        if (!standard.equals(getStandard())) {
                            return;
                        }
                        ArrayList<String> subjects = new ArrayList<>();
                        for (DataSnapshot ds : dataSnapshot.getChildren()) {
                            // Only each child's subject field is taken; the child keys themselves
                            // are not used.
                            subjects.add(ds.child("subject").getValue(String.class));
                        }
                        // Uses natural String order, which is case-sensitive: "Zoology" sorts
                        // before "art".
                        Collections.sort(subjects);
                        // A new adapter resets the selection. An empty list leaves getSubject
                        // returning null, which callers check before they post.
                        subjectSpinner.setAdapter(new CustomSpinnerAdapter(activity, subjects));
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    public String getStandard() {
        // Both standard and section adapters are built from String lists, so the selected item is
        // a String, or null when nothing is selected.
        return (String) standardSpinner.getSelectedItem();
    }

    public String getSection() {
        return (String) sectionSpinner.getSelectedItem();
    }

    /**
     * Null while the chosen standard has no subjects (or they have not loaded yet).
     */
    public String getSubject() {
        return (String) subjectSpinner.getSelectedItem();
    }
}
