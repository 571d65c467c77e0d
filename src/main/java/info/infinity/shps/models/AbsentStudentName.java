/*
 * Holds one student name in sName, filled through the empty constructor and the setter.
 */
package info.infinity.shps.models;

public class AbsentStudentName {
    public String sName;

    public AbsentStudentName() {
    }

    public String getsName() {
        return sName;
    }

    public void setsName(String sName) {
        this.sName = sName;
    }
}
