/*
 * Holds one applicant record: name, fName, fPhone, crntSchl, admsnStd, lastGrade and a timestamp.
 * Values are set through the constructor or the public fields, and the getters only read them
 * back. The empty constructor lets Firebase's mapper build instances.
 */
package info.infinity.shps.models;

public class Applicant {
    public String name,fName,fPhone,crntSchl,admsnStd,lastGrade;
    /**
     * Object, so any stored value type is accepted.
     */
    public Object timestamp;

    public Applicant() {
    }

    public Applicant(String name, String fName, String fPhone, String crntSchl, String admsnStd, String lastGrade, Object timestamp) {
        this.name = name;
        this.fName = fName;
        this.fPhone = fPhone;
        this.crntSchl = crntSchl;
        this.admsnStd = admsnStd;
        this.lastGrade = lastGrade;
        this.timestamp = timestamp;
    }

    public String getAdmsnStd() {
        return admsnStd;
    }

    public String getCrntSchl() {
        return crntSchl;
    }

    public String getLastGrade() {
        return lastGrade;
    }

    public String getName() {
        return name;
    }

    public Object getTimestamp() {
        return timestamp;
    }

    public String getfName() {
        return fName;
    }

    public String getfPhone() {
        return fPhone;
    }
}
