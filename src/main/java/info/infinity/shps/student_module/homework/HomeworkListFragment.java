/*
 * Lists homework posts from the Firebase database for the standard and section saved in default
 * shared preferences, filtered by the subject chosen in a spinner. onCreateView inflates the
 * layout and gets the database root; onActivityCreated then reads the preferences. When both
 * values are set, a value listener fills the subject spinner, and each subject selection rebuilds
 * the recycler adapter from the query a subclass returns through getQuery. strStandard, strSection
 * and strSubject are shared state read by that query. The host context must implement
 * onReminderBellSelected, which receives a homework's text when its bell is tapped.
 */
package info.infinity.shps.student_module.homework;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import info.infinity.shps.R;
import info.infinity.shps.app.MySharedPreferencesHelper;
import info.infinity.shps.customfonts.MyTextView;
import info.infinity.shps.models.Homework;
import info.infinity.shps.utils.MyAnimUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class HomeworkListFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "HomeworkListFragment";

    View rootView;
    /**
     * mDatabase is the database root. subjectRef keeps the node the subject listener is attached
     * to, because onDestroy needs it to detach that listener.
     */
    private DatabaseReference mDatabase, subjectRef, homeworkRef;
    /**
     * This adapter is replaced on every subject selection, and the previous one is cleaned up
     * first.
     */
    private FirebaseRecyclerAdapter<Homework, HomeworkViewHolder> mAdapter;
    private ValueEventListener subjectListener;
    private RecyclerView mRecycler;
    private LinearLayoutManager mManager;
    public MyTextView tvSetPreferences;
    public TextView tvStandard, tvSection;
    public Spinner standardSpinner, sectionSpinner, subjectSpinner;
    /**
     * The subject comes from the subject spinner; the section starts from preferences.
     */
    private String strSubject, strSection;
    public String strStandard;
    /**
     * Holds the host activity cast in onAttach; it is null before attachment.
     */
    private onReminderBellSelected onReminderBellSelected;

    public interface onReminderBellSelected {
        void setReminder(String homework);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // inflate the layout foor this fragment
        rootView = inflater.inflate(R.layout.fragment_all_homework, container, false);

        mDatabase = FirebaseDatabase.getInstance().getReference();
        mRecycler = rootView.findViewById(R.id.homework_list);
        mRecycler.setHasFixedSize(false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so rootView and mRecycler already exist when initViews
        // looks up views.
        initViews();
    }

    private void initViews() {
        tvStandard = rootView.findViewById(R.id.tvStandard);
        tvSection = rootView.findViewById(R.id.tvSection);
        standardSpinner = rootView.findViewById(R.id.spinnerStandard);
        sectionSpinner = rootView.findViewById(R.id.spinnerSection);
        subjectSpinner = rootView.findViewById(R.id.spinnerSubject);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The empty-string default marks a preference as unset.
        strStandard = prefs.getString("prefStandard", "");
        tvStandard.setText(strStandard);
        strSection = prefs.getString("prefSection", "");
        tvSection.setText(strSection);

        tvSetPreferences = rootView.findViewById(R.id.tvSetPreferences);
        // If either preference is empty, no database call is made and a prompt to set preferences
        // replaces the list.
        if (!TextUtils.isEmpty(strStandard) && !TextUtils.isEmpty(strSection)) {
            mRecycler.setVisibility(View.VISIBLE);
            tvSetPreferences.setVisibility(View.GONE);
            loadSubjectSpinner();
        } else {
            mRecycler.setVisibility(View.GONE);
            tvSetPreferences.setVisibility(View.VISIBLE);
        }
    }

    private void loadRecyclerView() {
        // set up layout manager
        mManager = new LinearLayoutManager(getActivity());
        // Reverse layout together with stack-from-end puts the last item of the query at the top.
        // With a timestamp-ascending query, the newest post is shown first.
        mManager.setReverseLayout(true);
        mManager.setStackFromEnd(true);
        mRecycler.setLayoutManager(mManager);
        MyAnimUtils.randomRecyclerViewAnimations(mRecycler);

        // The query reads the current selection, for example standard "Fifth", section "B",
        // subject "Maths", so strSubject must already be set.
        Query homeworkQuery = getQuery(mDatabase, strStandard, strSection, strSubject);

        if (mAdapter != null) {
            // The previous subject's adapter stops listening before it is replaced.
            mAdapter.cleanup();
        }
        mAdapter = new FirebaseRecyclerAdapter<Homework, HomeworkViewHolder>(Homework.class, R.layout.item_homework, HomeworkViewHolder.class, homeworkQuery) {

            @Override
            protected void populateViewHolder(final HomeworkViewHolder viewHolder, final Homework homework, int position) {
                final DatabaseReference postRef = getRef(position);

                // Even adapter positions get a grey header, which stripes the rows: positions 0
                // and 2 are grey, positions 1 and 3 are transparent.
                if ((position % 2 == 0)) {
                    viewHolder.itemView.findViewById(R.id.ll_hw_header).setBackgroundColor(Color.parseColor("#E0E0E0"));
                } else {
                    // A recycled row may still carry the grey of an even position.
                    viewHolder.itemView.findViewById(R.id.ll_hw_header).setBackgroundColor(Color.TRANSPARENT);
                }

                // Fetch the key for the post at this position
                final String postKey = postRef.getKey();
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

                // this populates each item with data from the database

                // set reminder bell selected. Setting the reminder for this homework
                viewHolder.bindToPost(homework, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes this row's homework text to the host activity through the
                        // callback captured in onAttach.
                        onReminderBellSelected.setReminder(homework.getHwHomework());
                    }
                });
            }
        };
        mRecycler.setAdapter(mAdapter);
    }

    private void loadSubjectSpinner() {
        // Subjects depend only on the standard; the listener stays attached until onDestroy and
        // refills the spinner whenever this node changes.
        subjectRef = mDatabase.child("SHPS").child(MySharedPreferencesHelper.getSchoolName(getActivity())).child("Subjects").child("Standard").child(strStandard);
        subjectListener = subjectRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // If the node is missing, the spinner keeps its previous adapter and no homework
                // list is loaded.
                if (dataSnapshot.exists()) {
                    List<String> subjectsList = new ArrayList<>();
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        // Each child's "subject" field becomes one spinner entry, and the list is
                        // sorted so subjects appear alphabetically.
                        String subject = ds.child("subject").getValue(String.class);
                        subjectsList.add(subject);
                        Collections.sort(subjectsList);
                    }

                    // This looks up the same view as subjectSpinner, through the same id.
                    Spinner spinner = rootView.findViewById(R.id.spinnerSubject);
                    ArrayAdapter<String> myAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, subjectsList);
                    myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // A new non-empty adapter makes the spinner select its first entry, which
                    // fires onItemSelected and loads that subject's homework without user input.
                    spinner.setAdapter(myAdapter);

                    subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // The subject is stored before loadRecyclerView because getQuery reads
                            // this field.
                            strSubject = parent.getItemAtPosition(position).toString();
                            loadRecyclerView();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void setSectionSpinnerData() {
        List<Character> list = new ArrayList<>();
        // This builds sections 'A' through 'M' inclusive, which is 13 entries.
        for (char c = 'A'; c <= 'M'; c++) {
            list.add(c);
        }
        ArrayAdapter<Character> sectionsAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, list);
        sectionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sectionSpinner.setAdapter(sectionsAdapter);

        sectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                strSection = parent.getItemAtPosition(position).toString();
                // A section change reloads the subjects, and the subject spinner then rebuilds the
                // homework list.
                loadSubjectSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setStandardSpinnerData() {
        List<String> list = new ArrayList<>();
        list.add("Nursery");
        list.add("LKG");
        list.add("UKG");
        list.add("First");
        list.add("Second");
        list.add("Third");
        list.add("Fourth");
        list.add("Fifth");
        list.add("Sixth");
        list.add("Seventh");
        list.add("Eighth");
        list.add("Ninth");
        list.add("Tenth");
        list.add("Eleventh");
        list.add("Eleventh-Comm");
        list.add("Twelfth");
        list.add("Twelfth-Comm");
        // The adapter holds the 17 standard names in school order, from Nursery to Twelfth-Comm.
        ArrayAdapter<String> myAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, list);
        myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        standardSpinner.setAdapter(myAdapter);

        standardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                strStandard = parent.getItemAtPosition(position).toString();
                // Subjects are keyed by standard, so a new standard reloads the subject spinner.
                loadSubjectSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Subclasses build the homework query from the database root and the three selection strings.
     * It is called again on every subject selection.
     */
    public abstract Query getQuery(DatabaseReference databaseReference, String mStandard, String mSection, String mSubject);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            onReminderBellSelected = (HomeworkListFragment.onReminderBellSelected) context;
        } catch (ClassCastException e) {
            // The cast fails when the host does not implement the callback, and the error is
            // rethrown with the host's description.
            throw new ClassCastException(context.toString() + " must implement interface");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is attached only when both preferences were set, so it may be null here.
        // The adapter exists only after a subject was selected.
        if (subjectListener != null) {
            subjectRef.removeEventListener(subjectListener);
        }
        if (mAdapter != null) {
            mAdapter.cleanup();
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
    }
}
