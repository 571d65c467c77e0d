/*
 * A FirebaseRecyclerAdapter bound to a name-ordered query fills ManageTeacher's row holder and
 * hides its overflow menu. Each row's database key becomes the ID extra for TeacherProfile, and
 * onDataChanged toggles the empty message.
 */
package info.infinity.shps.administrator.trace_teacher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import info.infinity.shps.R;
import info.infinity.shps.administrator.ManageTeacher;
import info.infinity.shps.administrator.TeacherProfile;
import info.infinity.shps.app.MySharedPreferencesHelper;
import info.infinity.shps.models.Teacher;

/**
 * Read-only list of every teacher in SHPS/<school>/AllTeachersInfo, by name, in ManageTeacher's
 * rows without their menu; a row opens that teacher's profile.
 */
public class TraceAllTeachersInfo extends AppCompatActivity {

    private FirebaseRecyclerAdapter<Teacher, ManageTeacher.ManageTeacherViewHolder> mAdapter;
    private TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trace_all_teachers_info);
        setTitle(getResources().getString(R.string.admin_trace_teachers));

        tvEmpty = findViewById(R.id.tv_trace_teachers_empty);
        RecyclerView recycler = findViewById(R.id.trace_teachers_recycler_view);
        recycler.setLayoutManager(new LinearLayoutManager(this));

        // orderByChild("name") orders the rows by each teacher's name value rather than by node
        // key.
        Query query = FirebaseDatabase.getInstance().getReference().child("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                .child("AllTeachersInfo").orderByChild("name");

        mAdapter = new FirebaseRecyclerAdapter<Teacher, ManageTeacher.ManageTeacherViewHolder>(Teacher.class,
                R.layout.item_manage_teacher, ManageTeacher.ManageTeacherViewHolder.class, query) {
            @Override
            protected void populateViewHolder(ManageTeacher.ManageTeacherViewHolder viewHolder, Teacher model, int position) {
                // The node key serves as the teacher's ID; it is read at bind time so each row's
                // click opens its own teacher.
                final String teacherId = getRef(position).getKey();
                viewHolder.bindToPost(model, null);
                // The shared row layout carries an overflow menu, hidden here so that opening the
                // profile is the only action this list offers.
                viewHolder.ivOverflow.setVisibility(View.GONE);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(TraceAllTeachersInfo.this, TeacherProfile.class);
                        intent.putExtra("ID", teacherId);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out_slow);
                    }
                });
            }

            @Override
            protected void onDataChanged() {
                // Shows the empty message whenever the query returns no teachers.
                tvEmpty.setVisibility(getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        };
        recycler.setAdapter(mAdapter);
    }
}
