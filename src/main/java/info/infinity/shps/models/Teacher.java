/*
 * Plain data holder for a teacher's profile: ten string fields, a no-argument constructor and
 * getters. This shape (public fields, getters and an empty constructor) is what Firebase Realtime
 * Database's object mapping uses to read and write such records.
 */
package info.infinity.shps.models;

/**
 * A teacher's record, stored at Teachers/<id>/TeacherInfo and AllTeachersInfo/<id>.
 */
public class Teacher {
    public String picUrl, name, id, designation, education, experience, classTeacher, phoneNo, email, address;

    /**
     * Firebase builds the object through this empty constructor before filling in the fields from
     * a snapshot.
     */
    public Teacher() {
    }

    /**
     * Arguments come in the same order as the field list, and any of them may be null.
     */
    public Teacher(String picUrl, String name, String id, String designation, String education, String experience,
                   String classTeacher, String phoneNo, String email, String address) {
        this.picUrl = picUrl;
        this.name = name;
        this.id = id;
        this.designation = designation;
        this.education = education;
        this.experience = experience;
        this.classTeacher = classTeacher;
        this.phoneNo = phoneNo;
        this.email = email;
        this.address = address;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getDesignation() {
        return designation;
    }

    public String getEducation() {
        return education;
    }

    public String getExperience() {
        return experience;
    }

    public String getClassTeacher() {
        return classTeacher;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }
}
