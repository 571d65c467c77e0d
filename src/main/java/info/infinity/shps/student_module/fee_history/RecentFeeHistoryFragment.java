package info.infinity.shps.student_module.fee_history;

import android.preference.PreferenceManager;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

import info.infinity.shps.app.MySharedPreferencesHelper;

/**
 * Recent tab of StudentFeeHistory; it lists the student stored under prefRollnumber.
 */
public class RecentFeeHistoryFragment extends FeeHistoryListFragment {

    public RecentFeeHistoryFragment() {}

    @Override
    public Query getQuery(DatabaseReference databaseReference) {
        // First 20 fee history entries ordered by timestamp
        String studRollNumber = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("prefRollnumber", "NULL");
        // LimitToFirst with ascending timestamp keeps the oldest 20 entries, not the latest.
        return databaseReference.child("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(getActivity()))
                .child("Students")
                .child(studRollNumber)
                .child("FeeHistory")
                .orderByChild("timestamp").limitToFirst(20);
    }
}
