/*
 * Carries one student's profile as eighteen public string fields and lets it travel between
 * Android components as a Parcelable. writeToParcel writes the fields in a fixed sequence, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same sequence. Renaming
 * fields is harmless, but adding, removing or reordering one must be done in both places alike, or
 * every later field will receive its neighbour's value. The getters only return the fields; no
 * setters exist because the fields are public.
 */
package info.infinity.shps.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Student implements Parcelable {

    /**
     * Android calls this factory to rebuild Student objects from a Parcel, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<Student> CREATOR = new Creator<Student>() {
        @Override
        public Student createFromParcel(Parcel in) {
            return new Student(in);
        }

        @Override
        public Student[] newArray(int size) {
            return new Student[size];
        }
    };
    public String name, rollNo, paymentID, std, gender, fName, dob, fEmail, fPhoneNo, mName, mEmail, mPhoneNo;
    public String address, lSchl, picUrl, admsnDate, medium, sec;

    public Student() {
    }

    /**
     * Reads in the same sequence writeToParcel writes: name, rollNo, paymentID, std, gender, dob,
     * fName, then the remaining fields. Note that dob comes before fName here, unlike the public
     * constructor's parameter order, and both methods must keep that.
     */
    protected Student(Parcel in) {
        name = in.readString();
        rollNo = in.readString();
        paymentID = in.readString();
        std = in.readString();
        gender = in.readString();
        dob = in.readString();
        fName = in.readString();
        fEmail = in.readString();
        fPhoneNo = in.readString();
        mName = in.readString();
        mEmail = in.readString();
        mPhoneNo = in.readString();
        address = in.readString();
        lSchl = in.readString();
        picUrl = in.readString();
        admsnDate = in.readString();
        medium = in.readString();
        sec = in.readString();
    }

    /**
     * The parameter order puts fName before dob, so positional callers must follow this order, not
     * the parcel order. Example: Temp passes "fName" sixth and "dob" seventh.
     */
    public Student(String name, String rollNo, String paymentID, String std, String gender, String fName, String dob, String fEmail, String fPhoneNo, String mName, String mEmail, String mPhoneNo, String address, String lSchl, String picUrl, String admsnDate, String medium, String sec) {
        this.name = name;
        this.rollNo = rollNo;
        this.paymentID = paymentID;
        this.std = std;
        this.gender = gender;
        this.fName = fName;
        this.dob = dob;
        this.fEmail = fEmail;
        this.fPhoneNo = fPhoneNo;
        this.mName = mName;
        this.mEmail = mEmail;
        this.mPhoneNo = mPhoneNo;
        this.address = address;
        this.lSchl = lSchl;
        this.picUrl = picUrl;
        this.admsnDate = admsnDate;
        this.medium = medium;
        this.sec = sec;
    }

    public String getAddress() {
        return address;
    }

    public String getAdmsnDate() {
        return admsnDate;
    }

    public String getDob() {
        return dob;
    }

    public String getGender() {
        return gender;
    }

    public String getMedium() {
        return medium;
    }

    public String getName() {
        return name;
    }

    public String getPaymentID() {
        return paymentID;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getRollNo() {
        return rollNo;
    }

    public String getSec() {
        return sec;
    }

    public String getStd() {
        return std;
    }

    public String getfEmail() {
        return fEmail;
    }

    public String getfName() {
        return fName;
    }

    public String getfPhoneNo() {
        return fPhoneNo;
    }

    public String getlSchl() {
        return lSchl;
    }

    public String getmEmail() {
        return mEmail;
    }

    public String getmName() {
        return mName;
    }

    public String getmPhoneNo() {
        return mPhoneNo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(rollNo);
        dest.writeString(paymentID);
        dest.writeString(std);
        dest.writeString(gender);
        dest.writeString(dob);
        dest.writeString(fName);
        dest.writeString(fEmail);
        dest.writeString(fPhoneNo);
        dest.writeString(mName);
        dest.writeString(mEmail);
        dest.writeString(mPhoneNo);
        dest.writeString(address);
        dest.writeString(lSchl);
        dest.writeString(picUrl);
        dest.writeString(admsnDate);
        dest.writeString(medium);
        dest.writeString(sec);
    }
}
