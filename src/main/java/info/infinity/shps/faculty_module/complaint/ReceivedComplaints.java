/*
 * Reads the school's Complaints node once and turns each child into one string for a plain
 * ListView in the shared faculty list layout. A complaint with children becomes "key : value"
 * lines in the order Firebase returns them, and a complaint stored as a single value is shown as
 * that value. The empty message is shown only when the read found no complaints.
 */
package info.infinity.shps.faculty_module.complaint;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import info.infinity.shps.R;
import info.infinity.shps.app.MySharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the complaints the school received (SHPS/school/Complaints), newest first. A complaint is
 * shown as its text, or as its fields one per line.
 */
public class ReceivedComplaints extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faculty_list);
        setTitle(getResources().getString(R.string.fac_complaints));

        final ListView listView = findViewById(R.id.lvFacultyList);
        final TextView emptyView = findViewById(R.id.tvFacultyListEmpty);
        // The empty text is set in advance but stays hidden until the read decides whether to show
        // it.
        emptyView.setText(getResources().getString(R.string.fac_no_complaints));

        FirebaseDatabase.getInstance().getReference()
                .child("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                .child("Complaints")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        List<String> complaints = new ArrayList<>();
                        for (DataSnapshot complaint : dataSnapshot.getChildren()) {
                            StringBuilder text = new StringBuilder();
                            // A leaf value has 0 children, so it takes the else branch.
                            if (complaint.getChildrenCount() > 0) {
                                for (DataSnapshot field : complaint.getChildren()) {
                                    // A newline is added only before the second and later fields,
                                    // so children name = A and text = B give "name : A" with "text
                                    // : B" on the next line.
                                    text.append(text.length() == 0 ? "" : "\n").append(field.getKey()).append(" : ").append(field.getValue());
                                }
                            } else {
                                // A leaf value, such as a bare string, is appended through its
                                // string form.
                                text.append(complaint.getValue());
                            }
                            // Push keys run oldest first.
                            complaints.add(0, text.toString());
                        }
                        listView.setAdapter(new ArrayAdapter<>(ReceivedComplaints.this, android.R.layout.simple_list_item_1, complaints));
                        // Visibility is set both ways here, from the one list this read built.
                        emptyView.setVisibility(complaints.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }
}
