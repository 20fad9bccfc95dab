/*
 * Static compatibility helpers for permission checks, color and drawable lookup, and permission
 * requests, each branching on Build.VERSION.SDK_INT. Below API 33, POST_NOTIFICATIONS is special.
 * checkPermission answers it from whether notifications are enabled. requestPermissions strips it
 * into a filtered array and returns early if nothing else is asked. The request then goes to the
 * platform on API 23 and above. Below 23, a result built from checkPermission is posted to
 * activities that implement OnRequestPermissionsResultCallback.
 */
package app.res;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import settings.ViewHelpers;

public abstract class PermissionCompat {

  public static int checkPermission(Context context, String permission) {
    if (permission == null) {
      throw new NullPointerException("permission must be non-null");
    }
    // Below API 33, POST_NOTIFICATIONS is answered by whether notifications are enabled instead of
    // the context.
    if (Build.VERSION.SDK_INT < 33 && TextUtils.equals("android.permission.POST_NOTIFICATIONS", permission)) {
      // Returns PERMISSION_GRANTED (0) if notifications are enabled, else PERMISSION_DENIED (-1).
      return NotificationManagerCompat.from(context).areNotificationsEnabled() ? 0 : -1;
    }
    // Checks against this process's own pid and uid.
    return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
  }

  /**
   * Below API 23 the deprecated Resources call is used, which takes no theme.
   */
  public static int getColorCompat(Context context, int colorId) {
    if (Build.VERSION.SDK_INT >= 23) {
      return context.getColor(colorId);
    }
    return context.getResources().getColor(colorId);
  }

  public static Drawable getDrawableCompat(Context context, int drawableId) {
    if (Build.VERSION.SDK_INT >= 21) {
      return context.getDrawable(drawableId);
    }
    return context.getResources().getDrawable(drawableId);
  }

  public static void requestPermissions(
      Activity activity, String[] permissions, int permissionRequestCode) {
    // Any null or empty entry rejects the whole request before anything else runs.
    for (int i = 0; i < permissions.length; i++) {
      if (TextUtils.isEmpty(permissions[i])) {
        throw new IllegalArgumentException(
            ViewHelpers.appendStrings(
                new StringBuilder("Permission request for permissions "),
                Arrays.toString(permissions),
                " must not contain null or empty values"));
      }
    }
    // Stays 0 on API 33 and above, so there the array is never filtered.
    int numRequestedNotGrantedPermissions = 0;
    Set<Integer> grantResultsHelperIndexes = null;
    // Below API 33, every POST_NOTIFICATIONS index is collected so it can be left out of the
    // request.
    if (Build.VERSION.SDK_INT < 33) {
      grantResultsHelperIndexes = new HashSet<>();
      for (int i = 0; i < permissions.length; i++) {
        if (TextUtils.equals(permissions[i], "android.permission.POST_NOTIFICATIONS")) {
          grantResultsHelperIndexes.add(i);
        }
      }
      numRequestedNotGrantedPermissions = grantResultsHelperIndexes.size();
    }
    // Example below 33: {CAMERA, POST_NOTIFICATIONS} collects index 1, so the array gets length 1
    // and holds CAMERA. With no match the original array is reused.
    String[] notGrantedPermissions =
        (numRequestedNotGrantedPermissions > 0)
            ? new String[permissions.length - numRequestedNotGrantedPermissions]
            : permissions;
    if (numRequestedNotGrantedPermissions > 0) {
      // When every entry is POST_NOTIFICATIONS, for example {POST_NOTIFICATIONS}, the method
      // returns with no request and no callback.
      if (numRequestedNotGrantedPermissions == permissions.length) {
        return; // Nothing left to request
      } else {
        int j = 0;
        for (int i = 0; i < permissions.length; i++) {
          if (!grantResultsHelperIndexes.contains(i)) {
            notGrantedPermissions[j++] = permissions[i];
          }
        }
      }
    }
    if(Build.VERSION.SDK_INT >= 23) {

    // Activities that implement the validator get to check the request code before the platform
    // call.
    if (activity instanceof ActivityCompat.RequestPermissionsRequestCodeValidator) {
      ((ActivityCompat.RequestPermissionsRequestCodeValidator) activity).validateRequestPermissionsRequestCode(permissionRequestCode);
    }

      activity.requestPermissions(permissions, permissionRequestCode);

    } else if (activity instanceof ActivityCompat.OnRequestPermissionsResultCallback) {
      // Below API 23, only OnRequestPermissionsResultCallback activities get a result, posted later
      // on the main thread with the filtered array.
      new Handler(Looper.getMainLooper())
          .post(
              () -> {
                // Each result comes from checkPermission when the posted task runs, not from a
                // user prompt.
                int[] grantResults = new int[notGrantedPermissions.length];
                for (int i = 0; i < grantResults.length; i++) {
                  grantResults[i] = checkPermission(activity, notGrantedPermissions[i]);
                }
                ((ActivityCompat.OnRequestPermissionsResultCallback) activity)
                    .onRequestPermissionsResult(permissionRequestCode, notGrantedPermissions, grantResults);
              });
    }
  }

  public static final Object permissionLock = new Object();
  public static final Object stateLock = new Object();
}
