/*
 * Loads one syllabus entry, named by the "KEY" extra, into two fields, and writes the edited pair
 * back to the same node when saved. The single read fills the form once. Saving checks both
 * fields, replaces the whole entry with a new Syllabus, and closes the screen.
 */
package info.infinity.shps.administrator;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import info.infinity.shps.R;
import info.infinity.shps.app.MySharedPreferencesHelper;

/**
 * Edits one entry of SHPS/<school>/Syllabus/SyllabusList; the "KEY" extra from Syllabus names it.
 */
public class AddSyllabus extends AppCompatActivity {

    private EditText etStandard, etSyllabus;
    private DatabaseReference syllabusRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_syllabus);
        setTitle(getResources().getString(R.string.admin_edit_syllabus));

        etStandard = findViewById(R.id.et_syllabus_standard);
        etSyllabus = findViewById(R.id.et_syllabus_text);
        findViewById(R.id.btn_save_syllabus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSyllabus();
            }
        });

        // The KEY extra is required, because it is the last path segment and the same reference is
        // used both for reading and for saving.
        syllabusRef = FirebaseDatabase.getInstance().getReference().child("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                .child("Syllabus").child("SyllabusList").child(getIntent().getStringExtra("KEY"));
        syllabusRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // If the entry does not exist yet, the fields stay blank, and saving then creates
                // it at this key.
                if (dataSnapshot.exists()) {
                    info.infinity.shps.models.Syllabus syllabus = dataSnapshot.getValue(info.infinity.shps.models.Syllabus.class);
                    etStandard.setText(syllabus.getStandard());
                    etSyllabus.setText(syllabus.getSyllabus());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private void saveSyllabus() {
        String standard = etStandard.getText().toString().trim();
        String syllabus = etSyllabus.getText().toString().trim();
        // The checks run in order, so only the first empty field is flagged.
        if (TextUtils.isEmpty(standard)) {
            etStandard.setError(getResources().getString(R.string.cant_be_empty));
        } else if (TextUtils.isEmpty(syllabus)) {
            etSyllabus.setError(getResources().getString(R.string.cant_be_empty));
        } else {
            // setValue replaces the node with just these two values. The toast and finish follow
            // at once, without waiting for the write to complete.
            syllabusRef.setValue(new info.infinity.shps.models.Syllabus(standard, syllabus));
            Toast.makeText(this, getResources().getString(R.string.successfully_updated), Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
