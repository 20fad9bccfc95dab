/*
 * Callback contract for handling a JSON message tagged with an action string.
 */
package settings;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonResponseHandler {
    void handle(String action, JSONObject message) throws JSONException;
}
