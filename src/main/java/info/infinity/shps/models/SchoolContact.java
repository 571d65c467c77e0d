/*
 * Holds a school's name, email, slogan and three contact strings as public fields. The empty
 * constructor and public fields let the object be created blank and filled field by field, while
 * the six-argument constructor sets every field at once.
 */
package info.infinity.shps.models;

public class SchoolContact {
    public String name, email, slogan, contact1, contact2, contact3;

    public SchoolContact(){
    }

    public SchoolContact(String name, String email, String slogan, String contact1, String contact2, String contact3) {
        this.name = name;
        this.email = email;
        this.slogan = slogan;
        this.contact1 = contact1;
        this.contact2 = contact2;
        this.contact3 = contact3;
    }

    public String getContact1() {
        return contact1;
    }

    public String getContact2() {
        return contact2;
    }

    public String getContact3() {
        return contact3;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getSlogan() {
        return slogan;
    }
}
