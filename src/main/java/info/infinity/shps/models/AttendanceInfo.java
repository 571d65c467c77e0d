/*
 * Stores one attendance entry for a roll number: four string values pVal, aVal, hVal and lVal,
 * plus month, year and a timestamp. It maps to and from a Firebase record. The empty constructor
 * and public fields serve DataSnapshot.getValue, and unknown stored keys are ignored. toMap
 * returns the eight values under keys equal to the field names.
 */
package info.infinity.shps.models;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class AttendanceInfo {
    /**
     * The four values, month and year are all strings, so the caller must parse them before any
     * counting or arithmetic.
     */
    public String rollNo,pVal,aVal,hVal,lVal,month,year;
    public Object timeStamp;

    // Default constructor required for calls to DataSnapshot.getValue(AttendanceInfo.class)
    public AttendanceInfo() {
    }

    public AttendanceInfo(String rollNo, String pVal, String aVal, String hVal, String lVal, String month, String year,Object timeStamp) {
        this.rollNo = rollNo;
        this.pVal = pVal;
        this.aVal = aVal;
        this.hVal = hVal;
        this.lVal = lVal;
        this.month = month;
        this.year = year;
        this.timeStamp = timeStamp;
    }

    public String getMonth() {
        return month;
    }

    public String getRollNo() {
        return rollNo;
    }

    public Object getTimeStamp() {
        return timeStamp;
    }


    public String getYear() {
        return year;
    }

    public String getaVal() {
        return aVal;
    }

    public String gethVal() {
        return hVal;
    }

    public String getlVal() {
        return lVal;
    }

    public String getpVal() {
        return pVal;
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("rollNo", rollNo);
        result.put("pVal", pVal);
        result.put("aVal",aVal);
        result.put("hVal",hVal);
        result.put("lVal",lVal);
        result.put("month",month);
        result.put("year",year);
        result.put("timeStamp", timeStamp);

        return result;
    }
}
