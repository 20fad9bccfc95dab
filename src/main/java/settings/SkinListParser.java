package settings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.AvatarListAdapter;
import app.ui2.AvatarFragment;

public final class SkinListParser implements JsonResponseHandler {
    public final BitmapCache skinLookup;
    public final ClientListener callback;

    /**
     * The third argument is ignored.
     */
    public SkinListParser(BitmapCache bitmapCache, ClientListener listener, int i) {
        skinLookup = bitmapCache;
        callback = listener;
    }

    @Override
    public final void handle(String command, JSONObject data) throws JSONException {
        BitmapCache cache = skinLookup;
        ClientListener listener = callback;
        // A missing "items" array throws before anything is added.
        JSONArray items = data.getJSONArray("items");
        ArrayList wrapped = new ArrayList();
        for (int n = 0; n < items.length(); ++n) {
            JSONObject item = items.getJSONObject(n);
            ImageSlot packed = new ImageSlot();
            packed.skin = cache.findEntry(item.getInt("skinID"), false);
            packed.price = item.getInt("price");
            // Optional fields default to -1, and favorite defaults to false.
            packed.purchaseCount = item.has("purchaseCount") ? item.getInt("purchaseCount") : -1;
            packed.uploaderId = item.has("uploaderID") ? item.getInt("uploaderID") : -1;
            packed.favorite = item.has("favorite") && item.getBoolean("favorite");
            wrapped.add(packed);
        }
        // The listener must be an AvatarFragment, or this cast throws.
        AvatarFragment fragment = (AvatarFragment) listener;
        // Parsed items are dropped unless l0 is set and update() returns true. The append holds
        // the list's own monitor, so other users must lock the same object.
        if (fragment.l0 != null && AvatarListAdapter.currentMode.update()) {
            synchronized (AvatarListAdapter.currentMode.items) {
                AvatarListAdapter.currentMode.items.addAll(wrapped);
            }
            fragment.skinAdapter.notifyDataSetChanged();
        }
    }
}
