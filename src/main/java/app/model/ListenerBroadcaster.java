/*
 * Fans game events out to a set of GameListener objects. Each broadcast method loops over the
 * listeners on the caller's thread and calls the matching GameListener method with the given
 * arguments. The listeners sit in a ConcurrentLinkedQueue, so add and remove can run during a
 * broadcast without ConcurrentModificationException.
 */
package app.model;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.game.Rank;
import app.game.Theme;

public class ListenerBroadcaster
{
    /**
     * A listener added twice is called twice per broadcast, and one remove drops only one of those
     * entries.
     */
    private final Collection<GameListener> listeners = new ConcurrentLinkedQueue<>();

    public void addListener(GameListener listener)
    {
        listeners.add(listener);
    }

    public void removeListener(GameListener listener)
    {
        listeners.remove(listener);
    }

    public void broadcastText(String text)
    {
        // Equivalent to broadcastTextWithTarget(text, false, null).
        broadcastTextWithTarget(text, false, null);
    }

    public void broadcastTextWithFlag(String fromPlayer, boolean isMediaMessage)
    {
        broadcastTextWithTarget(fromPlayer, isMediaMessage, null);
    }

    public void broadcastTextWithTarget(String fromPlayer, boolean isMediaMessage, String targetUrl)
    {
        // Calls run in insertion order. An exception from one listener ends the loop, so later
        // listeners miss that event.
        for (GameListener listener : listeners)
            listener.onTextMessage(fromPlayer, isMediaMessage, targetUrl);
    }

    /**
     * Arguments are forwarded to onGameStateUpdate by position, and the order differs from this
     * method's parameter list.
     */
    public void broadcastGameState(String message, byte[] imagebytes, String haltingPlayer, boolean bBannedMessageFormat, Rank appliedRank, int appliedRankPts, int nibblemasssecs, Rank setRank, Rank markedRank, long rankExpiresAt, long voiceBansAt, int ipBans, int accountId, String motdImage, byte[] adbytes, Theme[] themes, int zoom, String surviveText, int highestBalance, int coins, String motd, byte[] banmsgbytes, Date freeMassAt)
    {
        for (GameListener listener : listeners)
            listener.onGameStateUpdate(message, imagebytes, haltingPlayer, motdImage, adbytes, themes, ipBans, nibblemasssecs, voiceBansAt, markedRank, rankExpiresAt, accountId, bBannedMessageFormat, setRank, zoom, surviveText, highestBalance, coins, motd, banmsgbytes, freeMassAt, appliedRank, appliedRankPts);
    }

    public void broadcastPurchases(List<PurchaseRecord> records)
    {
        for (GameListener listener : listeners)
            listener.onPurchases(records);
    }

    public void broadcastFlag(String key, boolean value)
    {
        for (GameListener listener : listeners)
            listener.onFlagChanged(key, value);
    }

    public void broadcastData(String key, byte[] data, Rank dataRank, int dataRankPts)
    {
        for (GameListener listener : listeners)
            listener.onDataReceived(key, data, dataRank, dataRankPts);
    }

    public void broadcastUpdate()
    {
        for (GameListener listener : listeners)
            listener.onUpdate();
    }

    public void broadcastIntValue(String key, int value)
    {
        for (GameListener listener : listeners)
            listener.onIntChanged(key, value);
    }

    public void broadcastBoolean(boolean data)
    {
        for (GameListener listener : listeners)
            listener.onBooleanChanged(data);
    }

    public void broadcastReset()
    {
        for (GameListener listener : listeners)
            listener.onReset();
    }
}
