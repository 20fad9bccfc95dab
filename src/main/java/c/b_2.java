/*
 * Adapts a request for several runtime permissions to the activity-result API, mapping each
 * permission name to whether it is granted. createIntent builds the request through e.
 * getSynchronousResult answers without launching only when nothing needs asking, and parseResult
 * turns the returned intent into the same map shape.
 */
package c;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class b_2 extends ActivityResultContract<String[], Map<String, Boolean>> {
    /**
     * The permission names go under the PERMISSIONS extra. parseResult reads the same key back from the
     * result intent.
     */
    static Intent e(String[] permissions) {
        return new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
                .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", permissions);
    }

    @Override
    public Intent createIntent(Context context, String[] input) {
        return e(input);
    }

    @Override
    public ActivityResultContract.SynchronousResult<Map<String, Boolean>> getSynchronousResult(Context context, String[] input) {
        // With no permissions to check, an empty map is returned at once and nothing is launched.
        if (input == null || input.length == 0) {
            return new ActivityResultContract.SynchronousResult<>(Collections.<String, Boolean>emptyMap());
        }
        boolean allGranted = true;
        Map<String, Boolean> results = new ArrayMap<>();
        // Every permission is checked and recorded, but the map is returned only when all of them
        // are granted.
        for (String perm : input) {
            boolean granted = ContextCompat.checkSelfPermission(context, perm)
                    == PackageManager.PERMISSION_GRANTED;
            results.put(perm, granted);
            // The flag drops to false at the first denial and stays there, while the loop keeps
            // recording the remaining permissions.
            if (!granted && allGranted) {
                allGranted = false;
            }
        }
        if (allGranted) {
            return new ActivityResultContract.SynchronousResult<>(results);
        }
        // Null means there is no synchronous answer, so the launcher sends the intent and the
        // outcome comes back through parseResult; for example, one granted and one denied name
        // ends here.
        return null;
    }

    @Override
    public Map<String, Boolean> parseResult(int resultCode, Intent intent) {
        // A non-OK result, a missing intent or absent extras each yield an empty map rather than
        // null.
        if (resultCode != Activity.RESULT_OK) {
            return Collections.emptyMap();
        }
        if (intent == null) {
            return Collections.emptyMap();
        }
        String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        if (grantResults == null || permissions == null) {
            return Collections.emptyMap();
        }
        Map<String, Boolean> result = new HashMap<>();
        int size = permissions.length;
        // Names and grant codes are paired by index, with permissions.length as the loop bound.
        for (int i = 0; i < size; i++) {
            result.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        return result;
    }
}
