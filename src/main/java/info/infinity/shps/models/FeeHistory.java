/*
 * Records one fee payment entry for a roll number: pID, ivNo, ivDate, pfTerm, pAmt, pBy and pName,
 * all strings, plus a timestamp. It round-trips through Firebase. The empty constructor and public
 * fields let DataSnapshot.getValue build it while ignoring unknown keys, and toMap produces the
 * same nine values for writing.
 */
package info.infinity.shps.models;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class FeeHistory {
    /**
     * Amounts and dates are kept as strings exactly as given; nothing here parses or checks them.
     */
    public String pID, rollNo,ivNo,ivDate,pfTerm,pAmt,pBy,pName;
    public Object timestamp;

    // Default constructor required for calls to DataSnapshot.getValue(FeeHistory.class)
    public FeeHistory() {
    }

    public FeeHistory(String pID, String rollNo, String ivNo, String ivDate, String pfTerm, String pAmt, String pBy, String pName, Object timestamp) {
        this.pID = pID;
        this.rollNo = rollNo;
        this.ivNo = ivNo;
        this.ivDate = ivDate;
        this.pfTerm = pfTerm;
        this.pAmt = pAmt;
        this.pBy = pBy;
        this.pName = pName;
        this.timestamp = timestamp;
    }

    public String getIvDate() {
        return ivDate;
    }

    public String getIvNo() {
        return ivNo;
    }

    public String getPfTerm() {
        return pfTerm;
    }

    public String getRollNo() {
        return rollNo;
    }

    public Object getTimestamp() {
        return timestamp;
    }

    public String getpAmt() {
        return pAmt;
    }

    public String getpBy() {
        return pBy;
    }

    public String getpID() {
        return pID;
    }

    public String getpName() {
        return pName;
    }

    /**
     * Keys equal the field names, with timestamp in lower case here, so a record written from this
     * map reads back into this class.
     */
    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("pID", pID);
        result.put("rollNo", rollNo);
        result.put("ivNo",ivNo);
        result.put("ivDate",ivDate);
        result.put("pfTerm",pfTerm);
        result.put("pAmt",pAmt);
        result.put("pBy",pBy);
        result.put("pName",pName);
        result.put("timestamp", timestamp);

        return result;
    }
}
