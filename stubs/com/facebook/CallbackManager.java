// Stand-in for the Facebook SDK's CallbackManager: hands activity results to the login callbacks
// registered with it. No Facebook login activity exists here, so no result is ever its to take.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void registerCallback(int requestCode, FacebookCallback<?> callback);

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager() {
                private final Map<Integer, FacebookCallback<?>> callbacks = new HashMap<>();

                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    FacebookCallback<?> callback = callbacks.get(requestCode);
                    if (callback == null)
                        return false;
                    // The stand-in login screen signs nobody in: its result is a cancel.
                    callback.onCancel();
                    return true;
                }

                @Override
                public void registerCallback(int requestCode, FacebookCallback<?> callback) {
                    callbacks.put(requestCode, callback);
                }
            };
        }
    }
}
