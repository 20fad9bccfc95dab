/*
 * Turns an item-list response into AutoclickPrice objects and hands them to callback.onList,
 * updating the account's coin balances first. In mode 0 the Coins balance is optional, and the
 * DailyFreeSkins ids replace GameWorld.registry before the callback runs. Any other mode requires
 * Coins, and each item must also carry a PurchasedUtc time, parsed through StatsHelper.parseDate.
 */
package settings;

import java.util.ArrayList;
import java.util.HashSet;

import app.dialog.StatsHelper;
import app.game.AutoclickPrice;
import app.game.GameWorld;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import software.torrozo.nebulous.application.MainActivity;

/**
 * Handles server responses that list purchasable or purchased items.
 */
public final class ItemResponseHandler implements JsonResponseHandler {
    /**
     * 0 selects the parsing that reads DailyFreeSkins; every other value selects the parsing that
     * reads PurchasedUtc.
     */
    public final int mode;
    public final AccountApi screen;
    public final ListCallback callback;

    public ItemResponseHandler(AccountApi screen, ListCallback callback, int mode) {
        this.mode = mode;
        this.screen = screen;
        this.callback = callback;
    }

    @Override
    public final void handle(String error, JSONObject json) throws JSONException {
        switch (mode) {
            case 0: {
                AccountApi accountApi = screen;
                if (json.has("Coins")) {
                    accountApi.activity.coins.set(json.getLong("Coins"));
                    MainActivity activity = accountApi.activity;
                    // ClanCoins is read only inside this branch, so it must accompany Coins; a
                    // missing one throws JSONException out of handle.
                    activity.clanCoins.set(json.getLong("ClanCoins"));
                }
                JSONArray items = json.getJSONArray("Items");
                ArrayList arrayList = new ArrayList();
                // Each item must hold ItemType, ItemID and Price; any missing key aborts the whole
                // list, and callback is not called.
                for (int i = 0; i < items.length(); i++) {
                    JSONObject itemJson = items.getJSONObject(i);
                    AutoclickPrice autoclickPrice = new AutoclickPrice();
                    autoclickPrice.type = itemJson.getString("ItemType");
                    autoclickPrice.itemId = itemJson.getInt("ItemID");
                    autoclickPrice.price = itemJson.getInt("Price");
                    arrayList.add(autoclickPrice);
                }
                // A fresh set is built every time, so a response without DailyFreeSkins leaves the
                // registry empty instead of keeping old ids.
                HashSet hashSet = new HashSet();
                if (json.has("DailyFreeSkins")) {
                    JSONArray freeSkins = json.getJSONArray("DailyFreeSkins");
                    for (int j = 0; j < freeSkins.length(); j++) {
                        hashSet.add(freeSkins.getInt(j));
                    }
                }
                GameWorld.registry = hashSet;
                callback.onList(arrayList);
                break;
            }

            default: {
                AccountApi accountApi = screen;
                // Unlike mode 0, Coins is required here, and ClanCoins is not read.
                accountApi.activity.coins.set(json.getLong("Coins"));
                JSONArray items = json.getJSONArray("Items");
                ArrayList arrayList = new ArrayList();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject itemJson = items.getJSONObject(i);
                    AutoclickPrice autoclickPrice = new AutoclickPrice();
                    autoclickPrice.type = itemJson.getString("ItemType");
                    autoclickPrice.itemId = itemJson.getInt("ItemID");
                    autoclickPrice.price = itemJson.getInt("Price");
                    autoclickPrice.purchased = StatsHelper.parseDate(itemJson.getString("PurchasedUtc"));
                    arrayList.add(autoclickPrice);
                }
                callback.onList(arrayList);
                break;
            }
        }
    }
}
