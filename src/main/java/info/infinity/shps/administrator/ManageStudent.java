/*
 * Shows each student under SHPS/<school>/Students in a live list, taking the name, standard and
 * photo from each node's StudentsInfo child and the roll number from the node's key. An
 * empty-state text appears when no students exist. Tapping a row opens StudentProfile with that
 * roll number.
 */
package info.infinity.shps.administrator;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import info.infinity.shps.R;
import info.infinity.shps.app.MySharedPreferencesHelper;
import info.infinity.shps.models.Student;
import info.infinity.shps.utils.GlideUtil;

/**
 * Lists the students under SHPS/<school>/Students; a row opens that student's profile.
 */
public class ManageStudent extends AppCompatActivity {

    private FirebaseRecyclerAdapter<Student, StudentViewHolder> mAdapter;
    private TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_student);
        setTitle(getResources().getString(R.string.admin_manage_students));

        tvEmpty = findViewById(R.id.tv_manage_student_empty);
        RecyclerView recycler = findViewById(R.id.manage_student_recycler_view);
        recycler.setLayoutManager(new LinearLayoutManager(this));

        DatabaseReference studentsRef = FirebaseDatabase.getInstance().getReference().child("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                .child("Students");

        // The adapter listens to the whole Students node, so a student added or removed elsewhere
        // shows up here.
        mAdapter = new FirebaseRecyclerAdapter<Student, StudentViewHolder>(Student.class,
                R.layout.item_student, StudentViewHolder.class, studentsRef) {
            @Override
            protected Student parseSnapshot(DataSnapshot snapshot) {
                // Each Students/<roll> node also holds BaseFee, FeeHistory, FCM and AbsentReport;
                // the student's record is its StudentsInfo child.
                Student student = snapshot.child("StudentsInfo").getValue(Student.class);
                // A node without StudentsInfo still gets a row from an empty Student, so its
                // position stays valid and its roll number, taken from the key, is still shown.
                return student != null ? student : new Student();
            }

            @Override
            protected void populateViewHolder(StudentViewHolder viewHolder, Student model, int position) {
                // The roll number comes from the node key, not from the record, so it is also
                // present for a node that has no StudentsInfo. It is final because the click
                // listener uses it.
                final String rollNo = getRef(position).getKey();
                viewHolder.tvName.setText(model.getName());
                viewHolder.tvRollNo.setText(rollNo);
                viewHolder.tvStd.setText(model.getStd());
                GlideUtil.loadProfileIcon(model.getPicUrl(), viewHolder.ivPic);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ManageStudent.this, StudentProfile.class);
                        intent.putExtra("ROLL_NUMBER", rollNo);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out_slow);
                    }
                });
            }

            @Override
            protected void onDataChanged() {
                // Updates the empty text whenever the list data changes, which includes the first
                // load.
                tvEmpty.setVisibility(getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        };
        recycler.setAdapter(mAdapter);
    }

    /**
     * Public and static with a single View constructor, because the adapter builds it by
     * reflection.
     */
    public static class StudentViewHolder extends RecyclerView.ViewHolder {

        public TextView tvName, tvRollNo, tvStd;
        public ImageView ivPic;

        public StudentViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_student_item_name);
            tvRollNo = itemView.findViewById(R.id.tv_student_item_roll_no);
            tvStd = itemView.findViewById(R.id.tv_student_item_std);
            ivPic = itemView.findViewById(R.id.iv_student_item_pic);
        }
    }
}
