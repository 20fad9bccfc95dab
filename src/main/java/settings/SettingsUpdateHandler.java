/*
 * Handles the JSON reply for one settings toggle. The index fixed at construction picks which
 * boolean key is read from the record and which ToggleListener method receives it.
 */
package settings;

import org.json.JSONException;
import org.json.JSONObject;

public final class SettingsUpdateHandler implements JsonResponseHandler {
    public final int index;
    public final ToggleListener settings;

    public SettingsUpdateHandler(ToggleListener listener, int position) {
        index = position;
        settings = listener;
    }

    @Override
    public final void handle(String query, JSONObject record) throws JSONException {
        ToggleListener listener = settings;
        // Indexes 0 to 3 have their own cases. Any other index, including a negative one, falls to
        // the default and reads massBoostEnabled. A missing key makes getBoolean throw
        // JSONException, which handle passes to its caller.
        switch (index) {
            case 0:
                listener.onVibrationChanged(record.getBoolean("mailNotifications"));
                break;
            case 1:
                listener.onMusicChanged(record.getBoolean("VIPEnabled"));
                break;
            case 2:
                listener.onSoundChanged(record.getBoolean("clickEnabled"));
                break;
            case 3:
                listener.onAutoPlayChanged(record.getBoolean("xpBoostEnabled"));
                break;
            default:
                listener.onNotificationsChanged(record.getBoolean("massBoostEnabled"));
                break;
        }
    }
}
