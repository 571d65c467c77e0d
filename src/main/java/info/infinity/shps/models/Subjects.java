/*
 * Wraps a single subject string that can be read and replaced through getSubject and setSubject.
 */
package info.infinity.shps.models;

public class Subjects {
    private String subjects;

    public Subjects() {
    }

    public Subjects(String subjects) {
        this.subjects = subjects;
    }

    public String getSubject() {
        return subjects;
    }

    public void setSubject(String subjects) {
        this.subjects = subjects;
    }
}
