/*
 * Binds a FirebaseRecyclerAdapter to the school's AllAbsentReports node, ordered by timeStamp and
 * limited to the latest 100 entries, so the list follows database changes while the screen is
 * open. Each AbsentReport fills one row with its roll number, report text, reporter and formatted
 * time. After every data change the empty text is shown only when no rows remain.
 */
package info.infinity.shps.faculty_module.all_absent_reports;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import info.infinity.shps.R;
import info.infinity.shps.app.MySharedPreferencesHelper;
import info.infinity.shps.models.AbsentReport;

/**
 * The administrator's list of every absence report teachers sent with AttendanceReport, read from
 * SHPS/<school>/AllAbsentReports, newest first.
 */
public class AllAbsentReports extends AppCompatActivity {

    private FirebaseRecyclerAdapter<AbsentReport, AbsentReportViewHolder> mAdapter;
    private TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_absent_reports);
        setTitle(getResources().getString(R.string.admin_absent_reports));

        tvEmpty = findViewById(R.id.tv_absent_reports_empty);
        RecyclerView recycler = findViewById(R.id.absent_reports_recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // Oldest first from the query, so the reversed layout shows the latest report on top.
        manager.setReverseLayout(true);
        manager.setStackFromEnd(true);
        recycler.setLayoutManager(manager);

        Query query = FirebaseDatabase.getInstance().getReference().child("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(getApplicationContext()))
                .child("AllAbsentReports").orderByChild("timeStamp").limitToLast(100);

        mAdapter = new FirebaseRecyclerAdapter<AbsentReport, AbsentReportViewHolder>(AbsentReport.class,
                R.layout.item_absent_report, AbsentReportViewHolder.class, query) {
            @Override
            protected void populateViewHolder(AbsentReportViewHolder viewHolder, AbsentReport model, int position) {
                viewHolder.tvRollNo.setText(model.getRollNo());
                viewHolder.tvReport.setText(model.getReport());
                viewHolder.tvReportedBy.setText(model.getReportedBy());
                // The time is formatted only when the stored value is a Number of epoch millis;
                // any other value shows blank. The "hh:mm a" pattern is a 12-hour clock, so 14:05
                // shows as "02:05 PM".
                viewHolder.tvTime.setText(model.getTimeStamp() instanceof Number
                        ? DateFormat.format("dd MMM yyyy, hh:mm a", ((Number) model.getTimeStamp()).longValue()) : "");
            }

            @Override
            protected void onDataChanged() {
                // This runs after every batch of changes, so the empty text also comes back if the
                // last report is deleted.
                tvEmpty.setVisibility(getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        };
        recycler.setAdapter(mAdapter);
    }

    /**
     * Public and static with a single View constructor, because the adapter builds it by
     * reflection.
     */
    public static class AbsentReportViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up once per row view and reused as the RecyclerView recycles rows.
         */
        public TextView tvRollNo, tvReport, tvReportedBy, tvTime;

        public AbsentReportViewHolder(View itemView) {
            super(itemView);
            tvRollNo = itemView.findViewById(R.id.tv_absent_roll_no);
            tvReport = itemView.findViewById(R.id.tv_absent_report);
            tvReportedBy = itemView.findViewById(R.id.tv_absent_reported_by);
            tvTime = itemView.findViewById(R.id.tv_absent_time);
        }
    }
}
