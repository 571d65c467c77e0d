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
        // Latest 20 fee history entries ordered by timestamp
        String studRollNumber = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("prefRollnumber", "NULL");
        // LimitToLast with ascending timestamp keeps the latest 20 entries; the reversed list
        // shows the newest first.
        return databaseReference.child("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(getActivity()))
                .child("Students")
                .child(studRollNumber)
                .child("FeeHistory")
                .orderByChild("timestamp").limitToLast(20);
    }
}
