/*
 * Observer for account events: chat lines, connection state, resets, purchase events, account
 * details, full stats loads, name changes, purchase changes and coin totals.
 */
package settings;

import app.account.AccountSettings;
import app.game.Avatar;
import app.game.ElementType;
import app.game.Emblem;
import app.game.GuildRank;
import app.game.ItemType2;
import app.game.SessionStats;
import app.game.Skin;
import app.game.Terrain;
import app.game.TerrainType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public interface PlayerStatsListener
{
    /**
     * ResponseHandler reports a failed stats load here with a null msg and announce set to false.
     */
    void onChatReceived(String tagName, String msg, boolean announce);
    void onConnectionChanged(boolean connected);
    void onDisconnected();
    void onReset();
    /**
     * ResponseHandler calls this after a purchase is consumed, passing the request id and the
     * purchase token.
     */
    void onEvent(int productId, String purchaseToken);
    void onAccountDetails(int xp, int level, int deaths, int kills, int numUnclaimedChests, int score, int prestige, long coins, long bank, String name, String clanName, String tagText, String country, Date dateCreated, GuildRank clanRole, GuildRank bestClanRank, GuildRank bestMemberRank,
                          boolean removeChat, boolean removeName, byte[] tagColors, byte[] clanColor, byte[] tagRgb, ElementType[] elements);
    /**
     * ResponseHandler always passes true for allAvatarsPurchased, and it builds every set and map
     * fresh for each call.
     */
    void onStatsLoaded(SessionStats stats, AccountSettings accountSettings, Set<Avatar> purchasedAvatars, String response, String accountName, byte[] customColors, boolean hatsTrailsUnlocked, Set<Terrain> purchasedEjectSkins, boolean allAvatarsPurchased, HashSet<Integer> validCustomSkinIds, HashMap<Byte, Emblem> purchasedPets, Set<TerrainType> purchasedHats, Set<Skin> purchasedParticles, Set<ItemType2> purchasedHalos, HashSet<Integer> validCustomPetSkinIds, boolean clanSecondaryPetUnlocked, HashSet<Integer> validCustomParticleIds, boolean clanMapHatUnlocked);
    void onNameChanged(String newName);
    void onPurchasesChanged(ArrayList<byte[]> changedPurchases, boolean disconnectServer);
    /**
     * Coins arrive as an int here, while onAccountDetails carries coins and bank as long values.
     */
    void onCoinsChanged(int currentCoins);
}
