package app.game;

import app.packet2.PacketReader;
import app.packet2.PacketWriter;
import java.io.IOException;
import java.util.HashSet;

/**
 * Totals accumulated from {@link SessionState} records.
 */
public final class SessionStats {
	/**
	 * owner is neither written nor read on the wire, so an adapter built from a PacketReader has a
	 * null owner.
	 */
	public GameMode owner;
	public final HashSet members = new HashSet();
	public long totalTime;
	public int maxLevel;
	public long totalScore;
	public int totalKills;
	public int totalWins;
	public int totalLosses;
	public int totalRounds;
	public int totalDeaths;
	public int totalAssists;
	public int totalHeals;
	public int totalDamageDealt;
	public int totalDamageTaken;
	public int totalCrits;
	public int totalDodges;
	public int totalBlocks;
	public int totalCatches;
	public int totalSteals;
	public int totalFlights;
	public long totalTravel;
	public long totalIdle;
	public int bestStreak;
	public int bestRating;
	public int avgRating;
	public int ratingCount;
	public long longestTime;
	public int wonRounds;
	public int firstPlaces;
	public int secondPlaces;
	public int thirdPlaces;
	public int fourthPlaces;
	public int extraA;
	public int extraB;
	public int extraC;
	public int extraD;
	public int extraE;
	public int extraF;
	public int extraG;
	public int extraH;
	public int extraI;
	public int extraJ;
	public boolean dirty = false;

	/** Per-player counters the game updates while tracking is on; not part of the wire form. */
	public boolean tracking;
	public boolean singlePlayer;
	public final HashSet<ItemType> unlocked = new HashSet<>();
	public final HashSet items = new HashSet();
	public long xp, massEaten, massEjected, massGained, longestLife, coins, plasma, highScore, averageScore, maxScore;
	public int accolades, arenasWon, beads, bestXpStreak, bhCollisions, biggestBlob, blobsEaten, blobsLost,
			candies, cellsEaten, challengesWon, cwsWon, deaths, dots, drops, eggs,
			flakes, gamesWon, leaves, matchesWon, maxCellMass, maxXpChain, moons, nebulas,
			notes, powerups, presents, pumpkins, restarts, smbhAbsorbed, smbhCollisions, suns,
			tbhCollisions, teleports, timesEjected, timesSplit, trickCount, virusesEaten, freezePickups, ghostPickups,
			goldPickups, growthPickups, magnetPickups, massPickups, mergePickups, pushPickups, shieldPickups, shrinkPickups,
			speedPickups, splitPickups;

	/** Fold one member's session stats into these totals. */
	public final void accumulate(SessionState ss) {
		// Targets follow the source fields, not their names: totalScore takes strength, totalKills
		// takes agility, and so on in declaration order. The int totals wrap silently on overflow,
		// while totalTime, totalScore, totalTravel and totalIdle are long.
		this.totalTime     += ss.elapsedTicks;
		this.maxLevel       = Math.max(this.maxLevel, ss.level);
		this.totalScore    += ss.strength;
		this.totalKills    += ss.agility;
		this.totalWins     += ss.intellect;
		this.totalLosses   += ss.wisdom;
		this.totalRounds   += ss.luck;
		this.totalDeaths   += ss.armor;
		this.totalAssists  += ss.resist;
		this.totalHeals    += ss.speedBonus;
		this.totalDamageDealt  += ss.critBonus;
		this.totalDamageTaken  += ss.dodgeBonus;
		this.totalCrits        += ss.healthMax;
		this.totalDodges       += ss.manaMax;
		this.totalBlocks       += ss.attackPower;
		this.totalCatches      += ss.magicPower;
		this.totalSteals       += ss.hitRate;
		this.totalFlights      += ss.evadeRate;
		this.totalTravel       += ss.moveRange;
		this.totalIdle         += ss.sprintRange;
		// bestStreak, bestRating and maxLevel start at 0, so negative inputs never replace them.
		if (ss.jumpPower > this.bestStreak) this.bestStreak = ss.jumpPower;
		if (ss.maxDamage > this.bestRating) this.bestRating = ss.maxDamage;
		// running average of maxDamage over all accumulated sessions
		this.avgRating   = (int) ((this.avgRating * (long) this.ratingCount + ss.maxDamage) / (this.ratingCount + 1));
		// The count must rise only after the average has used the old count as its weight.
		this.ratingCount++;
		// A negative span, where endTime comes before startTime, never exceeds the initial 0 and
		// is ignored.
		long span = ss.endTime - ss.startTime;
		if (span > this.longestTime) this.longestTime = span;
		// ready, rankA, rankB and boss are not folded into any total.
		if (ss.rankC) this.wonRounds++;
		if (ss.paused) this.firstPlaces++;
		if (ss.locked) this.secondPlaces++;
		if (ss.hidden) this.thirdPlaces++;
		if (ss.muted) this.fourthPlaces++;
		// extraA takes pointsB and extraB takes pointsA. extraD and extraE are crossed the same
		// way, with pointsE and pointsD.
		this.extraA  += ss.pointsB;
		this.extraB  += ss.pointsA;
		this.extraC  += ss.pointsC;
		this.extraD  += ss.pointsE;
		this.extraE  += ss.pointsD;
		this.extraF  += ss.pointsF;
		this.extraG  += ss.pointsG;
		this.extraH  += ss.pointsH;
		this.extraI  += ss.pointsI;
		this.extraJ  += ss.pointsJ;
		// Union of member sets, so an item held by several sessions is stored once.
		this.members.addAll(ss.members);
	}

	/** Reset every field to its empty state. */
	public final void clear() {
		this.owner = null;
		this.totalTime = 0L;
		this.maxLevel = 0;
		this.totalScore = 0L;
		this.totalKills = 0;
		this.totalWins = 0;
		this.totalLosses = 0;
		this.totalRounds = 0;
		this.totalDeaths = 0;
		this.totalAssists = 0;
		this.totalHeals = 0;
		this.totalDamageDealt = 0;
		this.totalDamageTaken = 0;
		this.totalCrits = 0;
		this.totalDodges = 0;
		this.totalBlocks = 0;
		this.totalCatches = 0;
		this.totalSteals = 0;
		this.totalFlights = 0;
		this.totalTravel = 0L;
		this.totalIdle = 0L;
		this.bestStreak = 0;
		this.bestRating = 0;
		this.avgRating = 0;
		this.ratingCount = 0;
		this.longestTime = 0L;
		this.wonRounds = 0;
		this.firstPlaces = 0;
		this.secondPlaces = 0;
		this.thirdPlaces = 0;
		this.fourthPlaces = 0;
		this.extraA = 0;
		this.extraB = 0;
		this.extraC = 0;
		this.extraD = 0;
		this.extraE = 0;
		this.extraF = 0;
		this.extraG = 0;
		this.extraH = 0;
		this.extraI = 0;
		this.extraJ = 0;
		// members is final, so it is emptied rather than replaced.
		this.members.clear();
		this.dirty = false;
	}

	/** Clear the totals and the per-player counters. */
	public final void reset() {
		clear();
		this.tracking = false;
		this.singlePlayer = false;
		this.unlocked.clear();
		this.items.clear();
		this.xp = 0;
		this.massEaten = 0;
		this.massEjected = 0;
		this.massGained = 0;
		this.longestLife = 0;
		this.coins = 0;
		this.plasma = 0;
		this.highScore = 0;
		this.averageScore = 0;
		this.maxScore = 0;
		this.accolades = 0;
		this.arenasWon = 0;
		this.beads = 0;
		this.bestXpStreak = 0;
		this.bhCollisions = 0;
		this.biggestBlob = 0;
		this.blobsEaten = 0;
		this.blobsLost = 0;
		this.candies = 0;
		this.cellsEaten = 0;
		this.challengesWon = 0;
		this.cwsWon = 0;
		this.deaths = 0;
		this.dots = 0;
		this.drops = 0;
		this.eggs = 0;
		this.flakes = 0;
		this.gamesWon = 0;
		this.leaves = 0;
		this.matchesWon = 0;
		this.maxCellMass = 0;
		this.maxXpChain = 0;
		this.moons = 0;
		this.nebulas = 0;
		this.notes = 0;
		this.powerups = 0;
		this.presents = 0;
		this.pumpkins = 0;
		this.restarts = 0;
		this.smbhAbsorbed = 0;
		this.smbhCollisions = 0;
		this.suns = 0;
		this.tbhCollisions = 0;
		this.teleports = 0;
		this.timesEjected = 0;
		this.timesSplit = 0;
		this.trickCount = 0;
		this.virusesEaten = 0;
		this.freezePickups = 0;
		this.ghostPickups = 0;
		this.goldPickups = 0;
		this.growthPickups = 0;
		this.magnetPickups = 0;
		this.massPickups = 0;
		this.mergePickups = 0;
		this.pushPickups = 0;
		this.shieldPickups = 0;
		this.shrinkPickups = 0;
		this.speedPickups = 0;
		this.splitPickups = 0;
	}

	/** Overwrite every field from {@code src}, or clear when {@code src} is null. */
	public final void copyFrom(SessionStats src) {
		if (src == null) {
			clear();
			return;
		}
		this.owner = src.owner;
		this.totalTime = src.totalTime;
		this.maxLevel = src.maxLevel;
		this.totalScore = src.totalScore;
		this.totalKills = src.totalKills;
		this.totalWins = src.totalWins;
		this.totalLosses = src.totalLosses;
		this.totalRounds = src.totalRounds;
		this.totalDeaths = src.totalDeaths;
		this.totalAssists = src.totalAssists;
		this.totalHeals = src.totalHeals;
		this.totalDamageDealt = src.totalDamageDealt;
		this.totalDamageTaken = src.totalDamageTaken;
		this.totalCrits = src.totalCrits;
		this.totalDodges = src.totalDodges;
		this.totalBlocks = src.totalBlocks;
		this.totalCatches = src.totalCatches;
		this.totalSteals = src.totalSteals;
		this.totalFlights = src.totalFlights;
		this.totalTravel = src.totalTravel;
		this.totalIdle = src.totalIdle;
		this.bestStreak = src.bestStreak;
		this.bestRating = src.bestRating;
		this.avgRating = src.avgRating;
		this.ratingCount = src.ratingCount;
		this.longestTime = src.longestTime;
		this.wonRounds = src.wonRounds;
		this.firstPlaces = src.firstPlaces;
		this.secondPlaces = src.secondPlaces;
		this.thirdPlaces = src.thirdPlaces;
		this.fourthPlaces = src.fourthPlaces;
		this.extraA = src.extraA;
		this.extraB = src.extraB;
		this.extraC = src.extraC;
		this.extraD = src.extraD;
		this.extraE = src.extraE;
		this.extraF = src.extraF;
		this.extraG = src.extraG;
		this.extraH = src.extraH;
		this.extraI = src.extraI;
		this.extraJ = src.extraJ;
		// The final set is refilled in place, and its ItemType objects are shared with src.
		this.members.clear();
		this.members.addAll(src.members);
		this.dirty = src.dirty;
	}

	/**
	 * Field order must match the PacketReader constructor exactly. owner is not written, and dirty
	 * comes after the member list.
	 */
	public final void write(PacketWriter w) throws IOException {
		w.writeLong(this.totalTime);
		w.writeInt(this.maxLevel);
		w.writeLong(this.totalScore);
		w.writeInt(this.totalKills);
		w.writeInt(this.totalWins);
		w.writeInt(this.totalLosses);
		w.writeInt(this.totalRounds);
		w.writeInt(this.totalDeaths);
		w.writeInt(this.totalAssists);
		w.writeInt(this.totalHeals);
		w.writeInt(this.totalDamageDealt);
		w.writeInt(this.totalDamageTaken);
		w.writeInt(this.totalCrits);
		w.writeInt(this.totalDodges);
		w.writeInt(this.totalBlocks);
		w.writeInt(this.totalCatches);
		w.writeInt(this.totalSteals);
		w.writeInt(this.totalFlights);
		w.writeLong(this.totalTravel);
		w.writeLong(this.totalIdle);
		w.writeInt(this.bestStreak);
		w.writeInt(this.bestRating);
		w.writeInt(this.avgRating);
		w.writeInt(this.ratingCount);
		w.writeLong(this.longestTime);
		w.writeInt(this.wonRounds);
		w.writeInt(this.firstPlaces);
		w.writeInt(this.secondPlaces);
		w.writeInt(this.thirdPlaces);
		w.writeInt(this.fourthPlaces);
		w.writeInt(this.extraA);
		w.writeInt(this.extraB);
		w.writeInt(this.extraC);
		w.writeInt(this.extraD);
		w.writeInt(this.extraE);
		w.writeInt(this.extraF);
		w.writeInt(this.extraG);
		w.writeInt(this.extraH);
		w.writeInt(this.extraI);
		w.writeInt(this.extraJ);
		// The count is read back as a signed short, so more than 32767 members do not round-trip.
		w.writeShort(this.members.size());
		for (ItemType it : (HashSet<ItemType>) this.members) {
			w.writeShort(it.id);
		}
		w.writeBoolean(this.dirty);
	}

	public SessionStats(PacketReader r) throws IOException {
		this.totalTime = r.readLong();
		this.maxLevel = r.readInt();
		this.totalScore = r.readLong();
		this.totalKills = r.readInt();
		this.totalWins = r.readInt();
		this.totalLosses = r.readInt();
		this.totalRounds = r.readInt();
		this.totalDeaths = r.readInt();
		this.totalAssists = r.readInt();
		this.totalHeals = r.readInt();
		this.totalDamageDealt = r.readInt();
		this.totalDamageTaken = r.readInt();
		this.totalCrits = r.readInt();
		this.totalDodges = r.readInt();
		this.totalBlocks = r.readInt();
		this.totalCatches = r.readInt();
		this.totalSteals = r.readInt();
		this.totalFlights = r.readInt();
		this.totalTravel = r.readLong();
		this.totalIdle = r.readLong();
		this.bestStreak = r.readInt();
		this.bestRating = r.readInt();
		this.avgRating = r.readInt();
		this.ratingCount = r.readInt();
		this.longestTime = r.readLong();
		this.wonRounds = r.readInt();
		this.firstPlaces = r.readInt();
		this.secondPlaces = r.readInt();
		this.thirdPlaces = r.readInt();
		this.fourthPlaces = r.readInt();
		this.extraA = r.readInt();
		this.extraB = r.readInt();
		this.extraC = r.readInt();
		this.extraD = r.readInt();
		this.extraE = r.readInt();
		this.extraF = r.readInt();
		this.extraG = r.readInt();
		this.extraH = r.readInt();
		this.extraI = r.readInt();
		this.extraJ = r.readInt();
		// A negative count reads as zero members.
		int n = r.readShort();
		for (int i = 0; i < n; ++i) {
			this.members.add(ItemType.BY_ID.get(r.readShort()));
		}
		this.dirty = r.readBoolean();
	}

	/** Copy of {@code o}, or empty totals when it is null. */
	public SessionStats(SessionStats o) {
		// members is already initialized here, because field initializers run before this body.
		this.copyFrom(o);
	}

	public SessionStats() {
	}

	/** Empty totals for {@code owner}. */
	public SessionStats(GameMode owner) {
		this.owner = owner;
	}

}
