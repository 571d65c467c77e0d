/*
 * Holds the director's profile as five strings: name, picture reference, email, contact and
 * message. Values come from the constructor or, after the empty constructor, the public fields,
 * and each getter returns its field unchanged.
 */
package info.infinity.shps.models;

public class DirectorInfo {
    public String directorName,directorPic,directorEmail,directorContact,directorMessage;

    public DirectorInfo() {
    }

    public DirectorInfo(String directorName, String directorPic, String directorEmail, String directorContact, String directorMessage) {
        this.directorName = directorName;
        this.directorPic = directorPic;
        this.directorEmail = directorEmail;
        this.directorContact = directorContact;
        this.directorMessage = directorMessage;
    }

    public String getDirectorContact() {
        return directorContact;
    }

    public String getDirectorEmail() {
        return directorEmail;
    }

    public String getDirectorMessage() {
        return directorMessage;
    }

    public String getDirectorName() {
        return directorName;
    }

    public String getDirectorPic() {
        return directorPic;
    }
}
