/*
 * Holds one chat message: the sender in user, a destination, a picture URL, the text in msg and a
 * timestamp Object. The constructor sets all five fields and the getters read them back; the empty
 * constructor allows mapper-style creation.
 */
package info.infinity.shps.models;

public class ChatMessage {
    public String user,destination,picUrl,msg;
    public Object timestamp;

    public ChatMessage() {
    }

    public ChatMessage(String user, String destination, String picUrl, String msg, Object timestamp) {
        this.user = user;
        this.destination = destination;
        this.picUrl = picUrl;
        this.msg = msg;
        this.timestamp = timestamp;
    }

    public String getDestination() {
        return destination;
    }

    public String getMsg() {
        return msg;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public Object getTimestamp() {
        return timestamp;
    }

    public String getUser() {
        return user;
    }
}
