/*
 * Builds a JSON message with a "to" target and a "notification" object holding the title and body,
 * then POSTs it on a new background thread to the URL taken from the app's string resources.
 * sendNotification targets one device token, and sendNotificationToTopic adds the "/topics/"
 * prefix to the topic name. Callers get no result back: the response code and any IOException are
 * only logged.
 */
package info.infinity.shps.notification;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import info.infinity.shps.R;
import info.infinity.shps.app.DigitalSchool;

/**
 * Sends push notifications through FCM's HTTP API, to one device's token or to a topic. The
 * address comes from the string resource fcm_send_url. Sending runs on its own thread, so callers
 * may use it from the UI thread.
 */
public class NotificationSender {

    private static final String TAG = NotificationSender.class.getSimpleName();

    public static void sendNotification(String fcmToken, String message, String title) {
        send(fcmToken, message, title);
    }

    public static void sendNotificationToTopic(String topic, String message, String title) {
        send("/topics/" + topic, message, title);
    }

    private static void send(String to, String message, String title) {
        // The URL and body are built on the caller's thread and kept final so the worker thread
        // can read them.
        final String url = DigitalSchool.getInstance().getString(R.string.fcm_send_url);
        final JSONObject body = new JSONObject();
        try {
            body.put("to", to);
            body.put("notification", new JSONObject().put("title", title).put("body", message));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each call opens its own connection on its own thread, with no queue or
                    // retry, so a failed send is gone once it is logged.
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    // getResponseCode waits for the server's reply, but the reply body is never
                    // read.
                    Log.d(TAG, "FCM answered " + connection.getResponseCode());
                    connection.disconnect();
                } catch (IOException e) {
                    Log.e(TAG, "Notification not sent: " + e.getMessage());
                }
            }
        }).start();
    }
}
