// Stand-in for Firebase Instance ID (com.google.firebase.iid): one random token per install, kept locally. Not Google's code.
package com.google.firebase.iid;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * The token is made once and then kept: in {@code <shps.data.dir>/messaging.json} ("token") when that
 * property is set, else in the default SharedPreferences of FirebaseApp's context.
 */
public class FirebaseInstanceId {
    private static final String KEY = "firebase_stand_in_fcm_token";
    private static FirebaseInstanceId instance;

    private final FirebaseApp app;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) instance = new FirebaseInstanceId(app);
        return instance;
    }

    /** This install's token, made on first use. */
    public String getToken() {
        String dir = System.getProperty("shps.data.dir");
        if (dir == null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext());
            synchronized (FirebaseApp.class) {
                String token = prefs.getString(KEY, null);
                if (token == null) {
                    token = newToken();
                    prefs.edit().putString(KEY, token).commit();
                }
                return token;
            }
        }
        File file = new File(dir, "messaging.json");
        ObjectMapper mapper = new ObjectMapper();
        synchronized (FirebaseApp.class) { // lock shared with FirebaseMessaging, which writes the same file
            try {
                ObjectNode json = file.isFile() ? (ObjectNode) mapper.readTree(file) : mapper.createObjectNode();
                if (json.hasNonNull("token")) return json.get("token").asText();
                String token = newToken();
                json.put("token", token);
                file.getParentFile().mkdirs();
                mapper.writerWithDefaultPrettyPrinter().writeValue(file, json);
                return token;
            } catch (IOException | ClassCastException e) {
                throw new IllegalStateException("Cannot use " + file, e);
            }
        }
    }

    private static String newToken() {
        return "device-" + UUID.randomUUID().toString().replace("-", "");
    }
}
