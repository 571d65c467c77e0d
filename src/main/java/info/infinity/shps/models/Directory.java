package info.infinity.shps.models;

/**
 * An entry of the school's phone directory.
 */
public class Directory {
    public String name, phoneNo;

    /**
     * Firebase needs this no-argument constructor to read entries from the database.
     */
    public Directory() {
    }

    public Directory(String name, String phoneNo) {
        this.name = name;
        this.phoneNo = phoneNo;
    }
}
