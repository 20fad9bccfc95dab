/*
 * Collects what a player owns and their tallies: hash sets of unlocked cosmetics, pets keyed by
 * byte id, and one SessionStats object per tracked statistic, from special-event items to wins and
 * collision counts. The collections are final and change in place. The SessionStats fields can be
 * replaced wholesale.
 */
package settings;

import app.game.Avatar;
import app.game.Emblem;
import app.game.ItemType2;
import app.game.SessionStats;
import app.game.Skin;
import app.game.Terrain;
import app.game.TerrainType;

import java.util.HashMap;
import java.util.HashSet;

public final class PlayerProfile
{
    /**
     * A hash set holds each cosmetic at most once, so adding an owned item again changes nothing.
     */
    public final HashSet<Avatar> avatars = new HashSet<>();
    public final HashSet<Terrain> ejectSkins = new HashSet<>();
    public final HashSet<TerrainType> hats = new HashSet<>();
    public final HashSet<Skin> particles = new HashSet<>();
    public final HashSet<ItemType2> halos = new HashSet<>();
    /**
     * Holds one Emblem per byte key; putting a second emblem under an existing key replaces the
     * first.
     */
    public final HashMap<Byte, Emblem> pets = new HashMap<>();

    /**
     * Each counter starts as its own new SessionStats, so no two fields share an instance until
     * one is reassigned.
     */
    public SessionStats leaves = new SessionStats();
    public SessionStats presents = new SessionStats();
    public SessionStats snowflakes = new SessionStats();
    public SessionStats beads = new SessionStats();
    public SessionStats eggs = new SessionStats();
    public SessionStats drops = new SessionStats();
    public SessionStats nebulas = new SessionStats();
    public SessionStats candies = new SessionStats();
    public SessionStats suns = new SessionStats();
    public SessionStats moons = new SessionStats();
    public SessionStats notes = new SessionStats();
    /**
     * Coins appear twice, as coinsCollected and as coins, and each has its own SessionStats.
     */
    public SessionStats coinsCollected = new SessionStats();
    public SessionStats blobsEaten = new SessionStats();
    public SessionStats blobsLost = new SessionStats();
    public SessionStats massGained = new SessionStats();
    public SessionStats massEjected = new SessionStats();
    /**
     * biggestBlob, highestScore and averageScore are SessionStats objects like the counters, not
     * plain numbers.
     */
    public SessionStats biggestBlob = new SessionStats();
    public SessionStats highestScore = new SessionStats();
    public SessionStats averageScore = new SessionStats();
    public SessionStats timesRestarted = new SessionStats();
    public SessionStats longestLifeMs = new SessionStats();
    public SessionStats gamesWon = new SessionStats();
    public SessionStats arenasWon = new SessionStats();
    public SessionStats cwsWon = new SessionStats();
    public SessionStats matchesWon = new SessionStats();
    public SessionStats challengesWon = new SessionStats();
    public SessionStats ejectCount = new SessionStats();
    public SessionStats splitCount = new SessionStats();
    public SessionStats smbhEatenCount = new SessionStats();
    public SessionStats smbhCollidedCount = new SessionStats();
    public SessionStats bhCollidedCount = new SessionStats();
    public SessionStats tbhCollidedCount = new SessionStats();
    public SessionStats timesTeleported = new SessionStats();
    public SessionStats powerupsUsed = new SessionStats();
    public SessionStats trickCount = new SessionStats();
    public SessionStats accolades = new SessionStats();
    public SessionStats statsLoaded = new SessionStats();
    public SessionStats coins = new SessionStats();
    public SessionStats extraStatS = new SessionStats();
    public SessionStats extraStatT = new SessionStats();
    public SessionStats extraStatU = new SessionStats();
}
