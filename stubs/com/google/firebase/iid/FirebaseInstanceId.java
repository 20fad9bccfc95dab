// Stand-in for Firebase's FirebaseInstanceId (firebase-iid is not served here). As Firebase does, it
// makes the app's instance id once per install (random, kept in the app's preferences) and hands out
// the device's push token for it: the instance id and a digest of it with the app's package. No push
// service issues the token; a push reaches the app as the device hands it to the app's messaging
// service (the manifest's MESSAGING_EVENT service).
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        // the running app, as Firebase's own start-up provider hands it over
        Application app = ActivityThread.currentApplication();
        SharedPreferences prefs = app.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            byte[] random = new byte[16];
            new SecureRandom().nextBytes(random);
            id = Base64.encodeToString(random, FLAGS);
            prefs.edit().putString("id", id).apply();
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((app.getPackageName() + ":" + id).getBytes(StandardCharsets.UTF_8));
            String token = id + ":" + Base64.encodeToString(digest, FLAGS);
            return Tasks.<InstanceIdResult>forResult(() -> token);
        } catch (NoSuchAlgorithmException e) {
            return Tasks.forException(e);
        }
    }
}
