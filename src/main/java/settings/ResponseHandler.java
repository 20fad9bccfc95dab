/*
 * Implements three callback roles in one class, and each role reads the five untyped fields its
 * own way. As a bitmap callback it records a download result on a BitmapCacheEntry under the cache
 * lock, schedules a retry delay on failure, and then forwards the bitmap or a placeholder. As a
 * JSON handler with kind 2 it builds SessionStats, AccountSettings and the unlock collections from
 * an account response and hands them to a PlayerStatsListener. With any other kind it treats the
 * response as a purchase check: it consumes the purchase through the activity's billing manager
 * and notifies observers.
 */
package settings;

import android.graphics.Bitmap;

import com.google.android.gms.internal.ads.y20;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.logging.Level;

import app.account.AccountSettings;
import app.game.Avatar;
import app.game.Emblem;
import app.game.GameMode;
import app.game.GuildRank;
import app.game.ItemType;
import app.game.ItemType2;
import app.game.TimeUtil;
import app.game.SessionStats;
import app.game.Skin;
import app.game.Terrain;
import app.game.TerrainType;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import software.torrozo.nebulous.application.MainActivity;

public final class ResponseHandler implements BitmapCallback, BitmapLoadListener, JsonResponseHandler
{
    /**
     * Only onBoundsLoaded reads this: 2 selects the account-stats parse, and every other value
     * selects the purchase branch.
     */
    public final int kind;
    /**
     * Each callback casts owner, target and extra to different types. A handler must therefore be
     * built with the constructor and kind that match the callback that will run, or the cast fails
     * with ClassCastException.
     */
    public final Object owner;
    public final int requestId;
    public final Object target;
    public final Object extra;

    /**
     * Bitmap role: owner is the cache, target is the entry being filled, and extra is the
     * downstream callback or listener, or null.
     */
    public ResponseHandler(BitmapCache owner,
                           int requestId, BitmapCacheEntry target, Object extra, int kind)
    {
        this.kind = kind;
        this.owner = owner;
        this.requestId = requestId;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onBitmapLoaded(int hash, Bitmap bitmap)
    {
        BitmapCache cache = (BitmapCache) this.owner;
        BitmapCacheEntry entry = (BitmapCacheEntry) this.target;
        BitmapCallback callback = (BitmapCallback) this.extra;
        // Every write to the entry happens while holding cache.entries, so code that also
        // synchronizes on that object sees state, failures and expiresAt change together.
        synchronized (cache.entries)
        {
            // The entry keeps the real result, which is null on failure; only the forwarded
            // callback gets the placeholder.
            entry.bitmap = bitmap;

            if (bitmap == null)
            {
                bitmap = BitmapCache.placeholderBitmap;
                entry.state = 4;
                entry.failures++;
                long now = System.currentTimeMillis();
                // The retry delay doubles with each failure and stops growing at five. One failure
                // gives now + 2000 ms, three give 8000 ms, and five or more give 32000 ms.
                entry.expiresAt = now + (1000L << Math.min(5, entry.failures));
            } else
            {
                // A success clears the failure count and the retry time, so the next failure
                // starts again at 2000 ms.
                entry.state = 3;
                entry.failures = 0;
                entry.expiresAt = 0;
            }
        }

        // This runs after the lock is released, so the downstream callback does not hold
        // cache.entries.
        if (callback != null)
            callback.onBitmapLoaded(hash, bitmap);
    }

    /**
     * Account role: owner is the AccountApi. For kind 2, target is the PlayerStatsListener and
     * extra is the GameMode; otherwise target is the purchase id and extra is the purchase token.
     * The argument order differs from the bitmap constructor.
     */
    public ResponseHandler(AccountApi owner,
                           Object target, Object extra, int requestId, int kind)
    {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
        this.extra = extra;
        this.requestId = requestId;
    }

    @Override
    public final void onBitmapLoaded(int hash, Bitmap bitmap, ReviewStatus eligibility)
    {
        // Does the same bookkeeping as the two-argument variant, with the owner again cast to
        // BitmapCache. Eligibility is passed to the listener unchanged.
        BitmapCache cache = (BitmapCache) this.owner;
        BitmapCacheEntry entry = (BitmapCacheEntry) this.target;
        BitmapLoadListener listener = (BitmapLoadListener) this.extra;
        synchronized (cache.entries)
        {
            entry.bitmap = bitmap;
            if (bitmap == null)
            {
                bitmap = BitmapCache.placeholderBitmap;
                entry.state = 4;
                entry.failures++;
                long now = System.currentTimeMillis();
                entry.expiresAt = now + (1000L << Math.min(5, entry.failures));
            } else
            {
                entry.state = 3;
                entry.failures = 0;
                entry.expiresAt = 0;
            }
        }

        if (listener != null)
            listener.onBitmapLoaded(hash, bitmap, eligibility);
    }

    @Override
    public final void onBoundsLoaded(String response, JSONObject jsonResponse) throws JSONException
    {
        // kind is fixed at construction: case 2 parses account stats, and anything else is handled
        // as a purchase response.
        switch (this.kind)
        {
            case 2:
            {
                int requestId = this.requestId;
                AccountApi accountApi = (AccountApi) this.owner;
                PlayerStatsListener listener = (PlayerStatsListener) this.target;
                GameMode playStyle = (GameMode) this.extra;
                y20 xpField = AccountApi.statusCodes;
                // Account stats: fills SessionStats and AccountSettings from the response
                // and passes them to the listener.
                if (jsonResponse == null)
                {
                    // A missing JSON body ends the call after one error line to the listener, and
                    // onStatsLoaded is not called.
                    listener.onChatReceived("Stats could not be loaded", null, false);
                    return;
                }

                // Built fresh for each response, so nothing is shared with earlier calls.
                SessionStats stats = new SessionStats();
                AccountSettings settings = new AccountSettings(2);

                // getString, getInt, getLong, getJSONArray and getBoolean throw JSONException when
                // a key is absent, and that exception leaves this method. Every key read without a
                // has() check is therefore required.
                String accountName = jsonResponse.getString("AccountName");
                byte[] customColors = AccountApi.parseAccountColors(jsonResponse);
                settings.clanName = jsonResponse.getString("ClanName");
                settings.clanColors = AccountApi.parseByteArray("ClanColors", jsonResponse);

                try
                {
                    // Any failure while parsing the clan role, including a missing key, falls back
                    // to GuildRank.invalid instead of aborting the parse.
                    settings.clanRole = GuildRank.fromName(jsonResponse.getString("ClanRole"));
                } catch (Exception ex)
                {
                    settings.clanRole = GuildRank.invalid;
                    Level level = Level.SEVERE;
                    ex.getMessage();
                }

                if (jsonResponse.has("yearsPlayed"))
                {
                    jsonResponse.getInt("yearsPlayed");
                }

                // The GameMode passed as extra tags these stats.
                stats.owner = playStyle;
                stats.totalScore = jsonResponse.getLong("DotsEaten");
                stats.totalSteals = jsonResponse.getInt("BlobsEaten");
                stats.totalFlights = jsonResponse.getInt("BlobsLost");
                stats.bestStreak = jsonResponse.getInt("BiggestBlob");
                stats.totalTravel = jsonResponse.getLong("MassGained");
                stats.totalIdle = jsonResponse.getLong("MassEjected");
                stats.extraA = jsonResponse.getInt("EjectCount");
                stats.extraB = jsonResponse.getInt("SplitCount");
                stats.avgRating = jsonResponse.getInt("AverageScore");
                stats.bestRating = jsonResponse.getInt("HighestScore");
                stats.ratingCount = jsonResponse.getInt("TimesRestarted");
                stats.longestTime = jsonResponse.getLong("LongestLifeMS");
                stats.wonRounds = jsonResponse.getInt("GamesWon");
                stats.firstPlaces = jsonResponse.getInt("ArenasWon");
                stats.secondPlaces = jsonResponse.getInt("CWsWon");
                stats.thirdPlaces = jsonResponse.getInt("MatchesWon");
                // Keys guarded by has() are optional and default to 0 when absent.
                stats.fourthPlaces = jsonResponse.has("ChallengesWon") ? jsonResponse.getInt("ChallengesWon") : 0;
                stats.totalTime = jsonResponse.getLong("XP");
                stats.maxLevel = jsonResponse.getInt("MaxPlasmaChain");
                stats.totalCatches = jsonResponse.getInt("CoinsCollected");
                stats.extraD = jsonResponse.getInt("SMBHCollidedCount");
                stats.extraC = jsonResponse.getInt("SMBHEatenCount");
                stats.extraE = jsonResponse.getInt("BHCollidedCount");
                stats.extraF = jsonResponse.getInt("TBHCollidedCount");
                stats.extraG = jsonResponse.getInt("TimesTeleported");
                stats.extraH = jsonResponse.getInt("PowerupsUsed");
                stats.extraI = jsonResponse.has("TrickCount") ? jsonResponse.getInt("TrickCount") : 0;
                stats.extraJ = jsonResponse.has("Accolades") ? jsonResponse.getInt("Accolades") : 0;
                // Each entry's Type picks one counter, which is set to its Count. Unknown types
                // are skipped, and a type that appears twice keeps the later count.
                if (jsonResponse.has("SpecialObjects"))
                {
                    JSONArray specialObjects = jsonResponse.getJSONArray("SpecialObjects");

                    for (int i = 0; i < specialObjects.length(); ++i)
                    {
                        JSONObject specialObject = specialObjects.getJSONObject(i);
                        String type = specialObject.getString("Type");
                        int count = specialObject.getInt("Count");
                        switch (type)
                        {
                            case "Candies":
                                stats.totalDamageTaken = count;
                                break;

                            case "Leaves":
                                stats.totalWins = count;
                                break;

                            case "Presents":
                                stats.totalLosses = count;
                                break;

                            case "Nebulas":
                                stats.totalDamageDealt = count;
                                break;

                            case "Eggs":
                                stats.totalAssists = count;
                                break;

                            case "Suns":
                                stats.totalCrits = count;
                                break;

                            case "Beads":
                                stats.totalDeaths = count;
                                break;

                            case "Drops":
                                stats.totalHeals = count;
                                break;

                            case "Moons":
                                stats.totalDodges = count;
                                break;

                            case "Notes":
                                stats.totalBlocks = count;
                                break;

                            case "Snowflakes":
                                stats.totalRounds = count;
                                break;

                            case "Pumpkins":
                                stats.totalKills = count;
                                break;

                            default:
                                break;
                        }
                    }
                }

                JSONArray achievements = jsonResponse.getJSONArray("AchievementsEarned");

                for (int i = 0; i < achievements.length(); ++i)
                {
                    // Achievement ids are narrowed to short before the lookup, so an id of 65537
                    // looks up 1. Ids with no matching ItemType are dropped.
                    ItemType type = (ItemType) ItemType.BY_ID.get((short) achievements.getInt(i));
                    if (type != null)
                        stats.members.add(type);
                }

                HashSet<Avatar> unlockedAvatars = new HashSet<>();
                HashSet<Terrain> unlockedEjectSkins = new HashSet<>();

                HashMap<Byte, Emblem> unlockedPets = new HashMap<>();
                HashSet<TerrainType> unlockedHats = new HashSet<>();
                HashSet<Skin> unlockedParticles = new HashSet<>();
                HashSet<ItemType2> unlockedHalos = new HashSet<>();
                HashSet<Integer> validSkinIds = new HashSet<>();
                HashSet<Integer> validPetSkinIds = new HashSet<>();
                HashSet<Integer> validParticleIds = new HashSet<>();
                boolean prelimAccount;
                boolean allavatarunlocks;
                boolean isundergroud;
                // Purchase data is parsed only when CurrentCoins is present. Without it every
                // unlock collection stays empty and all three flags are false.
                if (jsonResponse.has("CurrentCoins"))
                {
                    // The coin balance is updated only when this handler's requestId equals
                    // accountApi.getAccountId().
                    if (requestId == accountApi.getAccountId())
                    {
                        accountApi.activity.coins.set(jsonResponse.getLong("CurrentCoins"));
                    }

                    // Once CurrentCoins exists, each of these arrays is required, and a missing
                    // one throws.
                    JSONArray unlockables = jsonResponse.getJSONArray("PurchasedAvatars");

                    for (int i = 0; i < unlockables.length(); ++i)
                    {
                        int avatarIndex = unlockables.getInt(i);
                        // Out-of-range avatar indexes are skipped. With 10 avatars, -1 and 10 are
                        // ignored while 0 to 9 are kept.
                        if (avatarIndex >= 0 && avatarIndex < Avatar.VALUES.length)
                            unlockedAvatars.add(Avatar.VALUES[avatarIndex]);
                    }

                    JSONArray ejectSkins = jsonResponse.getJSONArray("PurchasedEjectSkins");

                    for (int i = 0; i < ejectSkins.length(); ++i)
                    {
                        unlockedEjectSkins.add(Terrain.byIndex(ejectSkins.getInt(i)));
                    }

                    JSONArray pets = jsonResponse.getJSONArray("PurchasedPets");

                    for (int i = 0; i < pets.length(); ++i)
                    {
                        // Pets are keyed by the Emblem's id, so two entries with the same id leave
                        // only the later one. The ID is cast to byte before Emblem.withAmount, so
                        // 300 is passed as 44.
                        JSONObject petObject = pets.getJSONObject(i);
                        Emblem pet = Emblem.withAmount((byte) petObject.getInt("ID"), petObject.getLong("XP"));
                        unlockedPets.put(pet.id, pet);
                    }

                    JSONArray hats = jsonResponse.getJSONArray("PurchasedHats");

                    for (int i = 0; i < hats.length(); ++i)
                    {
                        unlockedHats.add(TerrainType.fromId(hats.getInt(i)));
                    }

                    JSONArray particles = jsonResponse.getJSONArray("PurchasedParticles");

                    for (int i = 0; i < particles.length(); ++i)
                    {
                        unlockedParticles.add(Skin.fromIndex(particles.getInt(i)));
                    }

                    JSONArray halos = jsonResponse.getJSONArray("PurchasedHalos");

                    for (int i = 0; i < halos.length(); ++i)
                    {
                        unlockedHalos.add(ItemType2.fromId(halos.getInt(i)));
                    }

                    JSONArray skinIds = jsonResponse.getJSONArray("ValidCustomSkinIDs");

                    for (int i = 0; i < skinIds.length(); ++i)
                    {
                        validSkinIds.add(skinIds.getInt(i));
                    }

                    JSONArray petSkinIds = jsonResponse.getJSONArray("ValidCustomPetSkinIDs");

                    for (int i = 0; i < petSkinIds.length(); ++i)
                    {
                        validPetSkinIds.add(petSkinIds.getInt(i));
                    }

                    JSONArray particleIds = jsonResponse.getJSONArray("ValidCustomParticleIDs");

                    for (int i = 0; i < particleIds.length(); ++i)
                    {
                        validParticleIds.add(particleIds.getInt(i));
                    }

                    // PurchasedSkinMap is required. The second-pet and multiskin flags are
                    // optional and are false when absent.
                    isundergroud = jsonResponse.getBoolean("PurchasedSkinMap");
                    prelimAccount = jsonResponse.has("purchasedSecondPet") && jsonResponse.getBoolean("purchasedSecondPet");
                    allavatarunlocks = jsonResponse.has("unlockedMultiskin") && jsonResponse.getBoolean("unlockedMultiskin");
                    // These values are not kept, but each key must still be present, or
                    // JSONException ends the call.
                    jsonResponse.getInt("XPMultiplier");
                    jsonResponse.getInt("XPMultiplierDurationRemainingS");
                    jsonResponse.getInt("PlasmaBoost");
                    jsonResponse.getInt("PlasmaBoostDurationRemainingS");
                } else
                {
                    isundergroud = false;
                    prelimAccount = false;
                    allavatarunlocks = false;
                }

                stats.dirty = true;
                long nanoTime = System.nanoTime();
                byte[] sessionId = TimeUtil.emptyBytes;
                long startMs = nanoTime / 1000000L;
                long endMs = System.nanoTime() / 1000000L;
                // The arguments are positional: PurchasedSkinMap goes in as hatsTrailsUnlocked,
                // purchasedSecondPet as clanSecondaryPetUnlocked, and unlockedMultiskin as
                // clanMapHatUnlocked. allAvatarsPurchased is always true.
                listener.onStatsLoaded(stats, settings, unlockedAvatars, response, accountName, customColors, isundergroud, unlockedEjectSkins, true, validSkinIds, unlockedPets, unlockedHats, unlockedParticles, unlockedHalos, validPetSkinIds, prelimAccount, validParticleIds, allavatarunlocks);
                return;
            }

            default:
            {
                // Purchase branch: target holds the purchase id and extra holds the token, and
                // both are passed back to the billing manager.
                AccountApi accountApi = (AccountApi) this.owner;
                String purchaseId = (String) this.target;
                String purchaseToken = (String) this.extra;
                MainActivity activity = accountApi.activity;
                // When a raw response string is present, the purchase is consumed only if
                // ForceConsume is true, and no observer is notified.
                if (response != null)
                {
                    if (jsonResponse.has("ForceConsume") && jsonResponse.getBoolean("ForceConsume"))
                    {
                        activity.billingManager.consume(purchaseId, purchaseToken);
                    }
                } else if (jsonResponse != null)
                {
                    activity.billingManager.consume(purchaseId, purchaseToken);
                    for (PlayerStatsListener statsListener : (Collection<PlayerStatsListener>) activity.observers.listeners)
                    {
                        statsListener.onEvent(this.requestId, purchaseToken);
                    }
                }
                return;
            }
        }
    }
}
