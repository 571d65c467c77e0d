/*
 * Holds one homework entry (its text, teacher name, subject and a timestamp) as a Firebase record.
 * The empty constructor and public fields let DataSnapshot.getValue fill it, skipping unknown
 * stored keys. toMap returns the four values under their field names for writing.
 */
package info.infinity.shps.models;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class Homework {
    public String hwHomework,hwTeacherName, hwSubject;
    public Object hwTimestamp;

    // Default constructor required for calls to DataSnapshot.getValue(Homework.class)
    public Homework() {
    }

    public Homework(String hwHomework, String hwTeacherName, String hwSubject, Object hwTimestamp) {
        this.hwHomework = hwHomework;
        this.hwTeacherName = hwTeacherName;
        this.hwSubject = hwSubject;
        this.hwTimestamp = hwTimestamp;
    }

    public String getHwHomework() {
        return hwHomework;
    }

    public String getHwSubject() {
        return hwSubject;
    }

    public String getHwTeacherName() {
        return hwTeacherName;
    }

    public Object getHwTimestamp() {
        return hwTimestamp;
    }

    /**
     * A HashMap keeps no order, so the put order here has no effect on the written record.
     */
    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("hwHomework", hwHomework);
        result.put("hwSubject",hwSubject);
        result.put("hwTeacherName", hwTeacherName);
        result.put("hwTimestamp", hwTimestamp);
        return result;
    }
}
