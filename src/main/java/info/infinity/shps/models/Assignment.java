/*
 * Holds one assignment for a std and sec pair: subject, title, description, a url string and a
 * timestamp. Instances are built through the seven-argument constructor or, after the empty
 * constructor, filled field by field; each getter returns its field unchanged.
 */
package info.infinity.shps.models;

public class Assignment {
    public String std,sec,subject,title,description,url;
    public Object timestamp;

    public Assignment() {
    }

    public Assignment(String std, String sec, String subject, String title, String description, String url, Object timestamp) {
        this.std = std;
        this.sec = sec;
        this.subject = subject;
        this.title = title;
        this.description = description;
        this.url = url;
        this.timestamp = timestamp;
    }

    public String getDescription() {
        return description;
    }

    public String getSec() {
        return sec;
    }

    public String getStd() {
        return std;
    }

    public String getSubject() {
        return subject;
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
}
