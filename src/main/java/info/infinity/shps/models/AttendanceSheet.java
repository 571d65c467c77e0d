/*
 * Pairs a sheet URL string with a timestamp Object; the empty constructor allows mapper-style
 * creation, and the getters return the fields unchanged.
 */
package info.infinity.shps.models;

public class AttendanceSheet {
    public String sheetUrl;
    public Object timeStamp;

    public AttendanceSheet() {
    }

    public AttendanceSheet(String sheetUrl, Object timeStamp) {
        this.sheetUrl = sheetUrl;
        this.timeStamp = timeStamp;
    }

    public String getSheetUrl() {
        return sheetUrl;
    }

    public Object getTimeStamp() {
        return timeStamp;
    }
}
