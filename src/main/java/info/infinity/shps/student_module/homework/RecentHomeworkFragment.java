/*
 * Supplies HomeworkListFragment with its homework query: the four most recent posts under the
 * school, standard, section and subject path.
 */
package info.infinity.shps.student_module.homework;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

import info.infinity.shps.app.MySharedPreferencesHelper;
import info.infinity.shps.utils.MyStringUtils;

public class RecentHomeworkFragment extends HomeworkListFragment {

    public RecentHomeworkFragment() {

    }

    @Override
    public Query getQuery(DatabaseReference databaseReference, String mStandard, String mSection, String mSubject) {
        // The standard and the subject pass through MyStringUtils.getOnlyStrings before becoming
        // path keys. The section is used unchanged.
        String std = MyStringUtils.getOnlyStrings(mStandard);
        String sub = MyStringUtils.getOnlyStrings(mSubject);

        // Latest four posts ordered by timestamp.
        return databaseReference.child("SHPS").child(MySharedPreferencesHelper.getSchoolName(getActivity()))
                .child("Homework").child(std).child(mSection).child(sub).orderByChild("hwTimestamp").limitToLast(4);
    }
}
