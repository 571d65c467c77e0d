/*
 * Holds one absence report for a roll number, with its text, the reporter and a timestamp, as a
 * Firebase Realtime Database record. The empty constructor and public fields let
 * DataSnapshot.getValue fill it. @IgnoreExtraProperties makes stored keys without a matching field
 * get skipped instead of failing, and toMap gives the same four values as a keyed map for writing.
 */
package info.infinity.shps.models;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class AbsentReport {
    public String rollNo, report,reportedBy;
    /**
     * Typed Object, so whatever value the record holds is accepted; callers cast it when reading.
     */
    public Object timeStamp;

    // Default constructor required for calls to DataSnapshot.getValue(AbsentReport.class)
    public AbsentReport() {
    }

    public AbsentReport(String rollNo, String report, Object timeStamp,String reportedBy) {
        this.rollNo = rollNo;
        this.report = report;
        this.timeStamp = timeStamp;
        this.reportedBy = reportedBy;
    }

    public String getReport() {
        return report;
    }

    public String getReportedBy() {
        return reportedBy;
    }

    public String getRollNo() {
        return rollNo;
    }

    public Object getTimeStamp() {
        return timeStamp;
    }

    /**
     * Left out of Firebase's own mapping. The keys written here, including the camel-case
     * timeStamp, match the field names, so a record written from this map reads back into this
     * class.
     */
    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("rollNo", rollNo);
        result.put("report", report);
        result.put("timeStamp", timeStamp);
        result.put("reportedBy", reportedBy);

        return result;
    }
}
