/*
 * Folds per-match MatchSettings into running totals, maxima, a running mean and a set of
 * ShopItems, and can reset, copy from another instance or go over the wire. The stream constructor
 * and write must keep the same field order and types, since the format has no field tags. mode is
 * not in that format, so an instance read from a stream has a null mode. uniqueTargets is a
 * HashSet created by each constructor and owned by this instance; copyFrom refills it instead of
 * sharing the other set.
 */
package app.game;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import net.ixvevel.PacketInputStream;
import net.ixvevel.PacketWriter;

public class MatchStats
{
	public GameMode mode;
	public long totalDamage;
	/**
	 * Largest playerCount seen across accumulate calls, not a sum.
	 */
	public int peakDamage;
	public long totalDistance;
	public int totalKills;
	public int totalDeaths;
	public int totalAssists;
	public int totalBounces;
	public int totalPickups;
	public int totalBoosts;
	public int totalShields;
	public int totalWarps;
	public int totalBombs;
	public int totalShots;
	public int totalHits;
	public int totalMisses;
	public int totalRespawns;
	public int totalJumps;
	public int totalBlocks;
	public long totalEnergy;
	public long totalTime;
	public int maxCombo;
	public int maxStreak;
	/**
	 * Integer running mean of statC, weighted by sampleCount.
	 */
	public int meanScore;
	/**
	 * Count of accumulate calls folded into meanScore; it must stay in step with meanScore.
	 */
	public int sampleCount;
	/**
	 * Largest endTime minus startTime seen so far.
	 */
	public long longestSpan;
	public int firstBloods;
	public int doubleKills;
	public int tripleKills;
	public int aces;
	public int wins;
	public int ringsCaptured;
	public int goalsScored;
	public int flagsCaptured;
	
	public int orbs;
	public int gems;
	public int coins;
	public int tokens;
	public int medals;
	public int badges;
	public int stars;
	/**
	 * Distinct items gathered from the perks of each accumulated settings object.
	 */
	public Set<ShopItem> uniqueTargets;
	public boolean dirty;

	/**
	 * mode stays null until it is set.
	 */
	public MatchStats() {
		uniqueTargets = new HashSet<>();
		dirty = false;
	}

	public MatchStats(final GameMode mode) {
		uniqueTargets = new HashSet<>();
		dirty = false;
		this.mode = mode;
	}

	/**
	 * Accumulate per-match {@link MatchSettings} into these aggregate stats.
	 */
	public void accumulate(final MatchSettings settings) {
		// totalDamage sums randomSeed and peakDamage keeps a maximum. Each other counter adds its
		// paired stat, with long fields for the larger sums; int counters wrap on overflow.
		this.totalDamage += settings.randomSeed;
		this.peakDamage = Math.max(this.peakDamage, settings.playerCount);
		this.totalDistance += settings.statJ;
		this.totalKills += settings.statK;
		this.totalDeaths += settings.statL;
		this.totalAssists += settings.statM;
		this.totalBounces += settings.statN;
		this.totalPickups += settings.statO;
		this.totalBoosts += settings.statP;
		this.totalShields += settings.statQ;
		this.totalWarps += settings.statR;
		this.totalBombs += settings.statS;
		this.totalShots += settings.statT;
		this.totalHits += settings.statU;
		this.totalMisses += settings.statV;
		this.totalRespawns += settings.statW;
		this.totalJumps += settings.statX;
		this.totalBlocks += settings.statY;
		this.totalEnergy += settings.statZ;
		this.totalTime += settings.statA;
		// A maximum is replaced only by a strictly larger value.
		if (settings.statB > this.maxCombo) {
			this.maxCombo = settings.statB;
		}
		if (settings.statC > this.maxStreak) {
			this.maxStreak = settings.statC;
		}
		// Running mean over all samples, computed in long to avoid overflow
		this.meanScore = (int)(((long)this.meanScore * this.sampleCount + settings.statC) / (this.sampleCount + 1));
		// Incremented after the mean update, which needs the old count. A mean of 10 over 3
		// samples with statC 14 gives (30 + 14) / 4 = 11; integer division truncates, so statC 15
		// also gives 11.
		++this.sampleCount;
		// A negative span, with endTime before startTime, never replaces longestSpan, which starts
		// at 0.
		final long elapsed = settings.endTime - settings.startTime;
		if (elapsed > this.longestSpan) {
			this.longestSpan = elapsed;
		}
		// Each true flag adds one to its counter.
		if (settings.optionR) {
			++this.firstBloods;
		}
		if (settings.optionS) {
			++this.doubleKills;
		}
		if (settings.optionT) {
			++this.tripleKills;
		}
		if (settings.optionU) {
			++this.aces;
		}
		if (settings.optionV) {
			++this.wins;
		}
		this.ringsCaptured += settings.statF;
		this.goalsScored += settings.statG;
		this.flagsCaptured += settings.statH;
		this.orbs += settings.statI;
		this.gems += settings.statJ2;
		this.coins += settings.statK2;
		this.tokens += settings.statL2;
		this.medals += settings.statM2;
		this.badges += settings.statN2;
		this.stars += settings.statO2;
		// The set drops duplicates, so an item seen in many matches counts once.
		this.uniqueTargets.addAll(settings.perks);
	}

	/**
	 * Copy constructor; a null source gives a reset, all-zero instance through copyFrom.
	 */
	public MatchStats(final MatchStats other) {
		this.uniqueTargets = new HashSet<>();
		this.dirty = false;
		this.copyFrom(other);
	}

	/**
	 * Sets mode to null, zeroes every counter, and empties the set in place.
	 */
	public void reset() {
		this.mode = null;
		this.totalDamage = 0L;
		this.peakDamage = 0;
		this.totalDistance = 0L;
		this.totalKills = 0;
		this.totalDeaths = 0;
		this.totalAssists = 0;
		this.totalBounces = 0;
		this.totalPickups = 0;
		this.totalBoosts = 0;
		this.totalShields = 0;
		this.totalWarps = 0;
		this.totalBombs = 0;
		this.totalShots = 0;
		this.totalHits = 0;
		this.totalMisses = 0;
		this.totalRespawns = 0;
		this.totalJumps = 0;
		this.totalBlocks = 0;
		this.totalEnergy = 0L;
		this.totalTime = 0L;
		this.maxCombo = 0;
		this.maxStreak = 0;
		this.meanScore = 0;
		this.sampleCount = 0;
		this.longestSpan = 0L;
		this.firstBloods = 0;
		this.doubleKills = 0;
		this.tripleKills = 0;
		this.aces = 0;
		this.wins = 0;
		this.ringsCaptured = 0;
		this.goalsScored = 0;
		this.flagsCaptured = 0;
		this.orbs = 0;
		this.gems = 0;
		this.coins = 0;
		this.tokens = 0;
		this.medals = 0;
		this.badges = 0;
		this.stars = 0;
		this.uniqueTargets.clear();
		this.dirty = false;
	}

	public void copyFrom(final MatchStats other) {
		// A null source resets this instance instead of throwing.
		if (other == null) {
			this.reset();
			return;
		}
		this.mode = other.mode;
		this.totalDamage = other.totalDamage;
		this.peakDamage = other.peakDamage;
		this.totalDistance = other.totalDistance;
		this.totalKills = other.totalKills;
		this.totalDeaths = other.totalDeaths;
		this.totalAssists = other.totalAssists;
		this.totalBounces = other.totalBounces;
		this.totalPickups = other.totalPickups;
		this.totalBoosts = other.totalBoosts;
		this.totalShields = other.totalShields;
		this.totalWarps = other.totalWarps;
		this.totalBombs = other.totalBombs;
		this.totalShots = other.totalShots;
		this.totalHits = other.totalHits;
		this.totalMisses = other.totalMisses;
		this.totalRespawns = other.totalRespawns;
		this.totalJumps = other.totalJumps;
		this.totalBlocks = other.totalBlocks;
		this.totalEnergy = other.totalEnergy;
		this.totalTime = other.totalTime;
		this.maxCombo = other.maxCombo;
		this.maxStreak = other.maxStreak;
		this.meanScore = other.meanScore;
		this.sampleCount = other.sampleCount;
		this.longestSpan = other.longestSpan;
		this.firstBloods = other.firstBloods;
		this.doubleKills = other.doubleKills;
		this.tripleKills = other.tripleKills;
		this.aces = other.aces;
		this.wins = other.wins;
		this.ringsCaptured = other.ringsCaptured;
		this.goalsScored = other.goalsScored;
		this.flagsCaptured = other.flagsCaptured;
		this.orbs = other.orbs;
		this.gems = other.gems;
		this.coins = other.coins;
		this.tokens = other.tokens;
		this.medals = other.medals;
		this.badges = other.badges;
		this.stars = other.stars;
		// Refilled rather than assigned, so the two instances never share one set.
		this.uniqueTargets.clear();
		this.uniqueTargets.addAll(other.uniqueTargets);
		this.dirty = other.dirty;
	}

	/**
	 * Reads fields in the order write emits them; a change to either method must be mirrored in
	 * the other.
	 */
	public MatchStats(final PacketInputStream packet) throws IOException {
		this.uniqueTargets = new HashSet<>();
		this.dirty = false;
		this.totalDamage = packet.readLong();
		this.peakDamage = packet.readInt();
		
		this.totalDistance = packet.readLong();
		this.totalKills = packet.readInt();
		this.totalDeaths = packet.readInt();
		this.totalAssists = packet.readInt();
		this.totalBounces = packet.readInt();
		this.totalPickups = packet.readInt();
		this.totalBoosts = packet.readInt();
		this.totalShields = packet.readInt();
		this.totalWarps = packet.readInt();
		this.totalBombs = packet.readInt();
		this.totalShots = packet.readInt();
		this.totalHits = packet.readInt();
		this.totalMisses = packet.readInt();
		this.totalRespawns = packet.readInt();
		this.totalJumps = packet.readInt();
		this.totalBlocks = packet.readInt();
		this.totalEnergy = packet.readLong();
		this.totalTime = packet.readLong();
		this.maxCombo = packet.readInt();
		this.maxStreak = packet.readInt();
		this.meanScore = packet.readInt();
		this.sampleCount = packet.readInt();
		this.longestSpan = packet.readLong();
		this.firstBloods = packet.readInt();
		this.doubleKills = packet.readInt();
		this.tripleKills = packet.readInt();
		this.aces = packet.readInt();
		this.wins = packet.readInt();
		this.ringsCaptured = packet.readInt();
		this.goalsScored = packet.readInt();
		this.flagsCaptured = packet.readInt();
		this.orbs = packet.readInt();
		this.gems = packet.readInt();
		this.coins = packet.readInt();
		this.tokens = packet.readInt();
		this.medals = packet.readInt();
		this.badges = packet.readInt();
		this.stars = packet.readInt();
		// The count is a signed short, so a negative count reads no items.
		final short set = packet.readShort();
		for (int i = 0; i < set; ++i) {
			// Each code is looked up in ShopItem.itemsByCode.
			this.uniqueTargets.add(ShopItem.itemsByCode.get(packet.readShort()));
		}
		this.dirty = packet.readBoolean();
	}

	public void write(final PacketWriter packet) throws IOException {
		packet.writeLong(this.totalDamage);
		packet.writeInt(this.peakDamage);
		packet.writeLong(this.totalDistance);
		packet.writeInt(this.totalKills);
		packet.writeInt(this.totalDeaths);
		packet.writeInt(this.totalAssists);
		packet.writeInt(this.totalBounces);
		packet.writeInt(this.totalPickups);
		packet.writeInt(this.totalBoosts);
		packet.writeInt(this.totalShields);
		packet.writeInt(this.totalWarps);
		packet.writeInt(this.totalBombs);
		packet.writeInt(this.totalShots);
		packet.writeInt(this.totalHits);
		packet.writeInt(this.totalMisses);
		packet.writeInt(this.totalRespawns);
		packet.writeInt(this.totalJumps);
		packet.writeInt(this.totalBlocks);
		packet.writeLong(this.totalEnergy);
		packet.writeLong(this.totalTime);
		packet.writeInt(this.maxCombo);
		packet.writeInt(this.maxStreak);
		packet.writeInt(this.meanScore);
		packet.writeInt(this.sampleCount);
		packet.writeLong(this.longestSpan);
		packet.writeInt(this.firstBloods);
		packet.writeInt(this.doubleKills);
		packet.writeInt(this.tripleKills);
		packet.writeInt(this.aces);
		packet.writeInt(this.wins);
		packet.writeInt(this.ringsCaptured);
		packet.writeInt(this.goalsScored);
		packet.writeInt(this.flagsCaptured);
		packet.writeInt(this.orbs);
		packet.writeInt(this.gems);
		packet.writeInt(this.coins);
		packet.writeInt(this.tokens);
		packet.writeInt(this.medals);
		packet.writeInt(this.badges);
		packet.writeInt(this.stars);
		// The size is written as a short to match the reader's count.
		packet.writeShort(this.uniqueTargets.size());
		for (final ShopItem item : this.uniqueTargets) {
			packet.writeShort(item.code);
		}
		// The dirty flag is written last, and the reader reads it last.
		packet.writeBoolean(this.dirty);
	}
}
