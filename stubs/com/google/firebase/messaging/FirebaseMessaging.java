// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): records the device's topics locally. Not Google's code.
package com.google.firebase.messaging;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * Keeps the set of topics this device is subscribed to: in {@code <shps.data.dir>/messaging.json}
 * ("topics", beside the "token" FirebaseInstanceId keeps there) when that property is set, else in memory.
 * Nothing is sent anywhere; a sender addressing "/topics/NAME" reaches the FCM endpoint stand-in.
 */
public class FirebaseMessaging {
    private static final Pattern TOPIC = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
    private static FirebaseMessaging instance;

    private final FirebaseApp app;
    private final File file;
    private final Set<String> topics = new TreeSet<>(); // used when there is no file

    private FirebaseMessaging(FirebaseApp app) {
        this.app = app;
        String dir = System.getProperty("shps.data.dir");
        file = dir == null ? null : new File(dir, "messaging.json");
    }

    public static synchronized FirebaseMessaging getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) instance = new FirebaseMessaging(app);
        return instance;
    }

    public void subscribeToTopic(String topic) {
        // Firebase registers the topic with the FCM server; this stub only stores the name
        // locally.
        update(topic, true);
    }

    public void unsubscribeFromTopic(String topic) {
        update(topic, false);
    }

    private void update(String topic, boolean subscribe) {
        if (topic == null || !TOPIC.matcher(topic).matches()) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        synchronized (FirebaseApp.class) { // lock shared with FirebaseInstanceId, which writes the same file
            if (file == null) {
                if (subscribe) topics.add(topic); else topics.remove(topic);
                return;
            }
            ObjectNode json = read(file);
            Set<String> saved = new TreeSet<>();
            if (json.has("topics")) for (JsonNode t : json.get("topics")) saved.add(t.asText());
            if (subscribe) saved.add(topic); else saved.remove(topic);
            ArrayNode list = json.putArray("topics");
            for (String t : saved) list.add(t);
            try {
                file.getParentFile().mkdirs();
                new ObjectMapper().writerWithDefaultPrettyPrinter().writeValue(file, json);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot write " + file, e);
            }
        }
    }

    private static ObjectNode read(File file) {
        try {
            return file.isFile() ? (ObjectNode) new ObjectMapper().readTree(file) : new ObjectMapper().createObjectNode();
        } catch (IOException | ClassCastException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }
}
