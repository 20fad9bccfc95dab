package settings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.BitmapCache;
import app.ui.AvatarListAdapter;
import app.ui2.AvatarFragment;

public final class SkinListParser implements JsonResponseHandler {
    public final BitmapCache skinLookup;
    public final AvatarFragment callback;

    /**
     * The third argument is ignored.
     */
    public SkinListParser(BitmapCache bitmapCache, AvatarFragment listener, int i) {
        skinLookup = bitmapCache;
        callback = listener;
    }

    @Override
    public final void handle(String command, JSONObject data) throws JSONException {
        BitmapCache cache = skinLookup;
        AvatarFragment listener = callback;
        // A missing "items" array throws before anything is added.
        JSONArray items = data.getJSONArray("items");
        ArrayList wrapped = new ArrayList();
        for (int n = 0; n < items.length(); ++n) {
            JSONObject item = items.getJSONObject(n);
            ImageSlot packed = new ImageSlot();
            packed.source = cache.getOrCreateEntry(item.getInt("skinID"), false);
            packed.price = item.getInt("price");
            // Optional fields default to -1, and favorite defaults to false.
            packed.purchaseCount = item.has("purchaseCount") ? item.getInt("purchaseCount") : -1;
            packed.uploaderId = item.has("uploaderID") ? item.getInt("uploaderID") : -1;
            packed.favorite = item.has("favorite") && item.getBoolean("favorite");
            wrapped.add(packed);
        }
        AvatarFragment fragment = listener;
        // Parsed items are dropped unless the fragment is attached and the current category is a
        // special (community) one, whose rows are the ImageSlots in reserves. The append holds
        // the list's own monitor, so other users must lock the same object.
        if (fragment.mainActivity != null && AvatarListAdapter.currentMode.isSpecial()) {
            synchronized (AvatarListAdapter.currentMode.reserves) {
                AvatarListAdapter.currentMode.reserves.addAll(wrapped);
            }
            fragment.skinAdapter.notifyDataSetChanged();
        }
    }
}
