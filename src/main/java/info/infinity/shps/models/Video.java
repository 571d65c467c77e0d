/*
 * Describes one video with its title, URL, thumbnail, view count, timestamp and a map of viewers.
 * toMap packs the same data under keys equal to the field names, for writing to the Firebase
 * database. The @Exclude annotation keeps the database mapper from treating toMap as an extra
 * property.
 */
package info.infinity.shps.models;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

public class Video {

    public String title, url, thumbnail;
    /**
     * Starts at 0 when the empty constructor is used; the five-argument constructor overwrites it
     * with count.
     */
    public int vCount = 0;
    public Object timestamp;
    /**
     * Created empty, so toMap puts an empty map rather than null under "views" unless the field is
     * reassigned.
     */
    public Map<String, Boolean> views = new HashMap<>();

    public Video() {
    }

    public Video(String title, String url, String thumbnail, int count, Object timestamp) {
        this.title = title;
        this.url = url;
        this.thumbnail = thumbnail;
        vCount = count;
        this.timestamp = timestamp;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public Object getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getvCount() {
        return vCount;
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("title", title);
        result.put("url", url);
        result.put("thumbnail", thumbnail);
        result.put("timestamp", timestamp);
        result.put("vCount", vCount);
        result.put("views", views);

        return result;
    }
}
