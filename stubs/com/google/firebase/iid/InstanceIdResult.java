// Stand-in for Firebase's InstanceIdResult: the device's push registration token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
