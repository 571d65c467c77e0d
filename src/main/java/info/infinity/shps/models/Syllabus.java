/*
 * Pairs a standard with its syllabus text as public fields, set by the two-argument constructor or
 * assigned directly.
 */
package info.infinity.shps.models;

public class Syllabus {
    public String standard;
    public String syllabus;

    public Syllabus() {
    }

    public Syllabus(String standard, String syllabus) {
        this.standard = standard;
        this.syllabus = syllabus;
    }

    public String getStandard() {
        return standard;
    }

    public String getSyllabus() {
        return syllabus;
    }
}
