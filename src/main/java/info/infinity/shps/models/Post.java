/*
 * Represents a post with its uid, author, author picture, title, body, timestamp, picture URL and
 * star data, mapped to and from Firebase. The empty constructor, public fields and setters let
 * DataSnapshot.getValue fill it while skipping unknown keys. The constructor sets the descriptive
 * fields and leaves the star fields at their defaults, and toMap turns all nine fields into a map
 * for writing.
 */
package info.infinity.shps.models;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class Post {
    public String uid;
    public String author;
    public String authorPic;
    public String title;
    public String body;
    public Object timestamp;
    public String picUrl;
    /**
     * A new post starts at zero stars; the seven-argument constructor does not change this.
     */
    public int starCount = 0;
    /**
     * Starts as an empty map rather than null, so toMap and callers can read it right after
     * construction; setStars can replace it with any map, including null.
     */
    public Map<String, Boolean> stars = new HashMap<>();

    public Post() {
    }

    public Post(String uid, String author, String authorPic, String title, String body, Object timestamp, String picUrl) {
        this.uid = uid;
        this.author = author;
        this.authorPic = authorPic;
        this.title = title;
        this.body = body;
        this.timestamp = timestamp;
        this.picUrl = picUrl;
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthorPic() {
        return authorPic;
    }

    public String getBody() {
        return body;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public int getStarCount() {
        return starCount;
    }

    public Map<String, Boolean> getStars() {
        return stars;
    }

    public Object getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getUid() {
        return uid;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setAuthorPic(String authorPic) {
        this.authorPic = authorPic;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setStarCount(int starCount) {
        this.starCount = starCount;
    }

    public void setStars(Map<String, Boolean> stars) {
        this.stars = stars;
    }

    public void setTimestamp(Object timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Includes starCount and stars, so a record written from this map carries this object's star
     * values: 0 and an empty map for a freshly built post.
     */
    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("uid", uid);
        result.put("author", author);
        result.put("authorPic",authorPic);
        result.put("title", title);
        result.put("body", body);
        result.put("timestamp", timestamp);
        result.put("picUrl", picUrl);
        result.put("starCount", starCount);
        result.put("stars", stars);

        return result;
    }
}
