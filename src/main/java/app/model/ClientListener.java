package app.model;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

import logging.Logger;

/**
 * The app's usage record: who plays (account id, name), their chosen settings, and what they earn,
 * spend and reach. Events go to the log; the settings and totals are kept for the session until
 * reset.
 */
public class ClientListener {
    private Context context;
    private int accountId = -1;
    private String playerName = "";
    private final Map<String, String> properties = new LinkedHashMap<>();
    private final Map<String, Long> totals = new LinkedHashMap<>();

    public void attach(Context context) {
        this.context = context;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    /** A chosen setting, kept as a property of this player. */
    public void saveString(String key, String value) {
        properties.put(key, value);
        event("setting", key + "=" + value);
    }

    public void setPreference(String key, String value) {
        saveString(key, value);
    }

    /** Adds amount to the running total for key. */
    public void put(String key, long amount) {
        Long total = totals.get(key);
        totals.put(key, (total == null ? 0L : total) + amount);
    }

    public void putCoinsSpent(String item, long coins) {
        put(item, coins);
        event("spend", item + " " + coins);
    }

    public void onItemPurchased(String item, long coins) {
        putCoinsSpent(item, coins);
    }

    public void logSpend(String item, long amount) {
        putCoinsSpent(item, amount);
    }

    public void logPurchase(String item, long price) {
        put(item, price);
        event("purchase", item + " " + price);
    }

    public void logEarn(String source, long amount) {
        put(source, amount);
        event("earn", source + " " + amount);
    }

    public void logReward(String source, long amount) {
        logEarn(source, amount);
    }

    /** A step the player took, such as which game they started from the home screen. */
    public void logEvent(String name) {
        event(name, "");
    }

    public void logImageSource(String source) {
        event("image_source", source);
    }

    public void logMissionEnd(Object mission, boolean success) {
        event("mission_end", mission + " " + success);
    }

    public void recordLevelUp(int level, Object playMode) {
        event("level_up", level + " " + playMode);
    }

    public void recordAchievement(Object achievement, Object playMode) {
        event("achievement", achievement + " " + playMode);
    }

    public void recordQuestComplete(Object quest) {
        event("quest_complete", String.valueOf(quest));
    }

    public void prepareScreenshot() {
        event("screenshot", "");
    }

    /** Forgets the session's totals (settings and the player stay). */
    public void reset() {
        totals.clear();
    }

    private void event(String name, String detail) {
        Logger.log(Level.INFO, "event " + name + " [" + accountId + " " + playerName + "] " + detail);
    }
}
