// Stand-in for Firebase Authentication (com.google.firebase.auth): email/password accounts kept by the app process. Not Google's code.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Email/password accounts. Passwords are kept as salted SHA-256 hashes. With the system property
 * shps.data.dir set, accounts and the signed-in user are kept in <dir>/auth.json and survive
 * restarts; otherwise they are in memory only. Results are Tasks completed on the main looper.
 */
public class FirebaseAuth {

    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final ObjectMapper JSON = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);

    private static FirebaseAuth instance;

    private final FirebaseApp app;
    private final File file;
    /** email → {uid, salt, passwordHash}, each a String. */
    private Map<String, Map<String, String>> accounts = new LinkedHashMap<>();
    private String currentEmail;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
        String dir = System.getProperty("shps.data.dir");
        // Without shps.data.dir, accounts and the signed-in user exist only in this process and
        // are lost with it, unlike Firebase Authentication, whose accounts are kept by the
        // service.
        file = dir == null || dir.isEmpty() ? null : new File(dir, "auth.json");
        load();
    }

    /** The accounts of the current FirebaseApp; a new app (e.g. a new test) gets a fresh one. */
    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp current = FirebaseApp.getInstance();
        // A new FirebaseApp gets a new instance, which starts with no accounts unless auth.json
        // holds them, whereas real accounts stay on the service across app instances.
        if (instance == null || instance.app != current) {
            instance = new FirebaseAuth(current);
        }
        return instance;
    }

    /** Makes an account and signs it in. */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        checkGiven(email, password);
        return complete(() -> {
            String key = checkEmail(email);
            if (accounts.containsKey(key)) {
                throw new Exception("The email address is already in use by another account.");
            }
            if (password.length() < 6) {
                throw new Exception("The given password is invalid. [ Password should be at least 6 characters ]");
            }
            Map<String, String> account = new LinkedHashMap<>();
            String salt = Base64.getEncoder().encodeToString(randomBytes(16));
            // The uid is made locally from 28 random letters and digits rather than assigned by a
            // server.
            account.put("uid", newUid());
            account.put("salt", salt);
            account.put("passwordHash", hash(salt, password));
            accounts.put(key, account);
            return key;
        });
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        checkGiven(email, password);
        return complete(() -> {
            String key = checkEmail(email);
            Map<String, String> account = accounts.get(key);
            if (account == null) {
                throw new Exception("There is no user record corresponding to this identifier. "
                        + "The user may have been deleted.");
            }
            if (!hash(account.get("salt"), password).equals(account.get("passwordHash"))) {
                throw new Exception("The password is invalid or the user does not have a password.");
            }
            return key;
        });
    }

    /** The signed-in user, or null. */
    public synchronized FirebaseUser getCurrentUser() {
        return currentEmail == null ? null : new FirebaseUser(accounts.get(currentEmail).get("uid"), currentEmail);
    }

    public synchronized void signOut() {
        currentEmail = null;
        save();
    }

    private interface Step {
        /** Does the work and returns the email of the account to sign in. */
        String run() throws Exception;
    }

    /** Runs step on the main looper, signs its account in, and completes the Task with the outcome. */
    private Task<AuthResult> complete(final Step step) {
        final TaskCompletionSource<AuthResult> result = new TaskCompletionSource<>();
        // No network request is made: the work runs on a later turn of the main looper, so the
        // Task is never complete when it is returned.
        new Handler(Looper.getMainLooper()).post(() -> {
            final FirebaseUser user;
            try {
                synchronized (this) {
                    currentEmail = step.run();
                    save();
                    user = getCurrentUser();
                }
            } catch (Exception e) {
                result.setException(e);
                return;
            }
            result.setResult(() -> user);
        });
        return result.getTask();
    }

    private static void checkGiven(String email, String password) {
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
    }

    /** The account key for an address (trimmed, lower case), or the service's error if malformed. */
    private static String checkEmail(String email) throws Exception {
        String key = email.trim().toLowerCase(Locale.ROOT);
        if (!key.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s.]+")) {
            throw new Exception("The email address is badly formatted.");
        }
        return key;
    }

    private static String newUid() {
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 28; i++) {
            uid.append(UID_CHARS.charAt(RANDOM.nextInt(UID_CHARS.length())));
        }
        return uid.toString();
    }

    private static byte[] randomBytes(int n) {
        byte[] bytes = new byte[n];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(Base64.getDecoder().decode(salt));
            return Base64.getEncoder().encodeToString(sha.digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void load() {
        if (file == null || !file.exists()) {
            return;
        }
        try {
            Map<String, Object> saved = JSON.readValue(file, Map.class);
            Map<String, Map<String, String>> stored = (Map<String, Map<String, String>>) saved.get("accounts");
            if (stored != null) {
                accounts = new LinkedHashMap<>(stored);
            }
            currentEmail = accounts.containsKey(saved.get("currentUser")) ? (String) saved.get("currentUser") : null;
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + file + ": " + e.getMessage(), e);
        }
    }

    private void save() {
        if (file == null) {
            return;
        }
        Map<String, Object> saved = new LinkedHashMap<>();
        saved.put("accounts", accounts);
        saved.put("currentUser", currentEmail);
        try {
            File dir = file.getAbsoluteFile().getParentFile();
            dir.mkdirs();
            File tmp = new File(dir, file.getName() + ".tmp");
            JSON.writeValue(tmp, saved);
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new IllegalStateException("Could not save " + file + ": " + e.getMessage(), e);
        }
    }
}
