/*
 * Builds one Student at construction time from literal sample values, passing them in the public
 * constructor's order. For example, "NA" fills lSchl, "English" fills medium and "A" fills sec.
 */
package info.infinity.shps.modified;

import info.infinity.shps.models.Student;

public class Temp {
    Student student = new Student("Name",
            "RollNo",
            "pID",
            "std",
            "gender",
            "fName",
            "dob",
            "fEmail",
            "fPhoneNo",
            "mName",
            "mEmail",
            "mPhoneNo",
            "address",
            "NA",
            "https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/AllSchoolsData%2FDemoSchool%2FStudentProfilePictures%2FProfile_Pic_1257.jpg?alt=media&token=YOUR_TOKEN",
            "04/6/2017",
            "English",
            "A");
}
