/*
 * Holds the principal's profile as five strings: name, picture reference, email, contact and
 * message. Values come from the constructor or, after the empty constructor, the public fields,
 * and each getter returns its field unchanged.
 */
package info.infinity.shps.models;

public class PrincipalInfo {
    public String principalName,principalPic,principalEmail,principalContact,principalMessage;

    public PrincipalInfo() {
    }

    /**
     * Arguments are stored in the same order as the field list.
     */
    public PrincipalInfo(String principalName, String principalPic, String principalEmail, String principalContact, String principalMessage) {
        this.principalName = principalName;
        this.principalPic = principalPic;
        this.principalEmail = principalEmail;
        this.principalContact = principalContact;
        this.principalMessage = principalMessage;
    }

    public String getPrincipalContact() {
        return principalContact;
    }

    public String getPrincipalEmail() {
        return principalEmail;
    }

    public String getPrincipalMessage() {
        return principalMessage;
    }

    public String getPrincipalName() {
        return principalName;
    }

    public String getPrincipalPic() {
        return principalPic;
    }
}
