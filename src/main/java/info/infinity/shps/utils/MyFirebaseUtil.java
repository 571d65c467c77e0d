/*
 * Counts teacher app openings in the Firebase Realtime Database by running a transaction on a
 * counter under the school named in the saved preferences.
 */
package info.infinity.shps.utils;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

import info.infinity.shps.app.MySharedPreferencesHelper;

/**
 * Firebase helpers shared by the screens.
 */
public class MyFirebaseUtil {

    /**
     * Adds one to SHPS/school/AppConfiguration/AppOpeningCounts/AppOpenedByTeachers, in a
     * transaction so that openings on several devices at once are all counted.
     */
    public static void updateTeacherAppOpeningCount(Context context) {
        // The school segment is read from the preferences at call time, so the count lands under
        // whichever school the device has saved when this runs.
        FirebaseDatabase.getInstance().getReference()
                .child("SHPS")
                .child(MySharedPreferencesHelper.getSchoolName(context))
                .child("AppConfiguration")
                .child("AppOpeningCounts")
                .child("AppOpenedByTeachers")
                .runTransaction(new Transaction.Handler() {
                    // The database can call doTransaction more than once: first against the
                    // locally known value, then again with the server's value if another device
                    // changed the counter, so the new count is derived only from mutableData.
                    @Override
                    public Transaction.Result doTransaction(MutableData mutableData) {
                        // An absent node reads as null and becomes 1; an existing count of 5
                        // becomes 6.
                        Long count = mutableData.getValue(Long.class);
                        mutableData.setValue(count == null ? 1 : count + 1);
                        return Transaction.success(mutableData);
                    }

                    @Override
                    public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                    }
                });
    }
}
