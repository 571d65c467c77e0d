/*
 * Holds a display name and photo URL in private fields, plus following and posts maps. Neither
 * constructor sets the maps, so they stay null until filled some other way.
 */
package info.infinity.shps.models;

import java.util.Map;

public class Person {

    private String displayName;
    private String photoUrl;

    private Map<String, Object> following;
    private Map<String, Boolean> posts;

    public Person() {
    }

    /**
     * The photo argument is stored as photoUrl.
     */
    public Person(String displayName, String photo) {
        this.displayName = displayName;
        this.photoUrl = photo;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Map<String, Object> getFollowing() {
        return following;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public Map<String, Boolean> getPosts() {
        return posts;
    }
}
