/*
 * Callback interface for game session events, fed by ListenerBroadcaster. Each broadcast calls
 * every registered listener in turn. Listeners get text messages, state and settings snapshots,
 * keyed data, flags and integers, purchase lists and reset or update signals.
 */
package app.model;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.game.Avatar;
import app.game.EjectType;
import app.game.Halo;
import app.game.Hat;
import app.game.MatchStats;
import app.game.ParticleType;
import app.game.PlayerRecord;
import app.game.Pet;
import app.game.Rank;
import app.game.Theme;

public interface GameListener
{
    /**
     * broadcastText and broadcastTextWithFlag always pass null for targetUrl, and broadcastText
     * also passes false for isMediaMessage.
     */
    void onTextMessage(String fromPlayer, boolean isMediaMessage, String targetUrl);

    void onGameStateUpdate(String message, byte[] motdRed, String haltingPlayer, String motdBlue, byte[] motdGreen, Theme[] themes, int zoom, int nibblemasssecs, long rankExpiresAt, Rank setRank, long voiceBansAt, int ipBans, boolean bBannedMessageFormat, Rank markedRank, int highestBalance, String m_unauthorizedReq, int accountId, int coins, String motd, byte[] motdPng, Date freeMassAt, Rank appliedRank, int appliedRankPts);

    void onDataReceived(String key, byte[] data, Rank dataRank, int dataRankPts);

    void onFlagChanged(String key, boolean value);

    void onIntChanged(String key, int value);

    void onBooleanChanged(boolean value);

    void onReset();

    /**
     * The same list object goes to every listener, so changes one listener makes are seen by the
     * others.
     */
    void onPurchases(List<PurchaseRecord> records);

    void onUpdate();

    void onSettingsUpdate(MatchStats matchStats, PlayerRecord playerRecord, Set<Avatar> unlockedAvatars, String suggestedDisplayName, String messageOfTheDay, byte[] prefix, int zoom, long rankExpiresAt, int oldVolume, long freeMassAt, boolean lightTheme, Set<EjectType> blobTypes, boolean highlight, Set<Integer> friends, Map<Byte, Pet> levelsPerPet, Set<Hat> unlockedHats, Set<ParticleType> unlockedParticles, Set<Halo> unlockedHalos, Set<Integer> lastGameTypes, boolean bLoginNotification, Set<Integer> rebirthSkins, int nNoobLevel, boolean bOverrideServerName);
}
