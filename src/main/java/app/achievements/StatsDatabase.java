/*
 * Stores single-player progress in a local SQLite file through Android's SQLiteOpenHelper:
 * per-mode match stats, a high-score list capped at 100 rows per mode, earned achievements, and
 * purchased cosmetic items. Game modes are keyed by text from gameModeToString and turned back
 * into enums by parseGameMode, with a null mode standing for the combined "ALL" row. Each public
 * method opens its own database handle and closes it before returning, so calls share no open
 * connection. onCreate builds the current schema and seeds one zeroed stats row per mode, while
 * onUpgrade replays version-gated steps on older files. updateStats only changes rows that this
 * seeding created.
 */
package app.achievements;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.game.Avatar;
import app.game.EjectType;
import app.game.GameMode;
import app.game.Halo;
import app.game.Hat;
import app.game.MatchStats;
import app.game.ParticleType;
import app.game.Pet;
import app.game.ShopItem;
import app.game.Theme;
import app.scores.HighScoreEntry;
import app.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import logging.Logger;

/**
 * Every table and column name used by the queries below is a string literal that must match the
 * CREATE and ALTER statements in onCreate and onUpgrade.
 */
public class StatsDatabase extends SQLiteOpenHelper {
	// Constants
	private static final int DB_VERSION = 63;
	/**
	 * One row per game mode, keyed by the gameMode text column, holding every counter that
	 * statsValues writes and readStats reads.
	 */
	private static final String TBL_STATS = "single_player_stats";
	/**
	 * Each purchase or achievement table has a single INT primary-key column, so an id appears at
	 * most once per table.
	 */
	private static final String TBL_AVATARS = "single_player_purchased_avatars";
	private static final String TBL_EJECTSKINS = "single_player_purchased_eject_skins";
	private static final String TBL_ACHIEVEMENTS = "single_player_earned_achievements";
	private static final String TBL_HIGHSCORES = "single_player_high_scores";
	private static final String TBL_PETS = "single_player_purchased_pets";
	private static final String TBL_HATS = "single_player_purchased_hats";
	private static final String TBL_PARTICLES = "single_player_purchased_particles";
	private static final String TBL_HALOS = "single_player_purchased_halos";

	// Constructor
	public StatsDatabase(Context ctx) {
		// The helper compares DB_VERSION with the version stored in stats.db. It calls onCreate
		// for a new file, onUpgrade when the stored version is lower and onDowngrade when it is
		// higher.
		super(ctx, "stats.db", null, DB_VERSION);
	}

	/**
	 * Builds the single-column row for the achievements table from the item's code.
	 * findAchievement later matches that same code.
	 */
	private ContentValues achievementValues(ShopItem achievement) {
		ContentValues values = new ContentValues();
		values.put("AchieveID", achievement.code);

		return values;
	}

	/**
	 * Stores avatar.getIndex(), which getPurchasedAvatars uses directly as an index into
	 * Avatar.allAvatars.
	 */
	private ContentValues avatarValues(Avatar avatar) {
		ContentValues values = new ContentValues();
		values.put("purchasedAvatars", avatar.getIndex());

		return values;
	}

	/**
	 * Stores the eject type's id, which getPurchasedEjectSkins passes back through
	 * EjectType.fromId.
	 */
	private ContentValues ejectSkinValues(EjectType ejectType) {
		ContentValues values = new ContentValues();
		values.put("purchasedEjectSkins", ejectType.id);

		return values;
	}

	/**
	 * Stores pet.id, which getPurchasedPets turns back into a Pet with Pet.of.
	 */
	private ContentValues petValues(Pet pet) {
		ContentValues values = new ContentValues();
		values.put("purchasedPets", pet.id);

		return values;
	}

	/**
	 * Stores hat.index, which getPurchasedHats turns back into a Hat with Hat.fromIndex.
	 */
	private ContentValues hatValues(Hat hat) {
		ContentValues values = new ContentValues();
		values.put("purchasedHats", hat.index);

		return values;
	}

	/**
	 * Stores the particle id, which getPurchasedParticles turns back into a ParticleType with
	 * ParticleType.fromId.
	 */
	private ContentValues particleValues(ParticleType particle) {
		ContentValues values = new ContentValues();
		values.put("purchasedParticles", particle.id);

		return values;
	}

	/**
	 * Stores halo.index, which getPurchasedHalos turns back into a Halo with Halo.fromIndex.
	 */
	private ContentValues haloValues(Halo halo) {
		ContentValues values = new ContentValues();
		values.put("purchasedHalos", halo.index);

		return values;
	}

	/**
	 * Reverses gameModeToString for the gameMode column of the stats table. The mapping is
	 * many-to-one only for FFA_CLASSIC. For example, "X7" gives GameMode.X7 and "ALL" gives null.
	 */
	private GameMode parseGameMode(String gameModeString) {
		switch (gameModeString) {
			case "ALL": {
				// "ALL" is the key of the aggregate row seeded with a null mode, so null
				// round-trips through the two conversion methods.
				return null;
			}
			case "FFA": {
				return GameMode.FFA;
			}
			// gameModeToString stores FFA_CLASSIC with a space
			case "FFA CLASSIC":
			case "FFA_CLASSIC": {
				return GameMode.FFA_CLASSIC;
			}
			case "FFA_TIME": {
				return GameMode.FFA_TIME;
			}
			case "TEAMS": {
				return GameMode.TEAMS;
			}
			case "TEAMS_TIME": {
				return GameMode.TEAMS_TIME;
			}
			case "CTF": {
				return GameMode.CTF;
			}
			case "SURVIVAL": {
				return GameMode.SURVIVAL;
			}
			case "SOCCER": {
				return GameMode.SOCCER;
			}
			case "DOMINATION": {
				return GameMode.DOMINATION;
			}
			case "PAINT": {
				return GameMode.PAINT;
			}
			case "SPLIT_16X": {
				return GameMode.SPLIT_16X;
			}
			case "CRAZY_SPLIT": {
				return GameMode.CRAZY_SPLIT;
			}
			case "FFA_ULTRA": {
				return GameMode.FFA_ULTRA;
			}
			case "ZA": {
				return GameMode.ZA;
			}
			case "TEAM_DEATHMATCH": {
				return GameMode.TEAM_DEATHMATCH;
			}
			case "X": {
				return GameMode.X;
			}
			case "X2": {
				return GameMode.X2;
			}
			case "X3": {
				return GameMode.X3;
			}
			case "X4": {
				return GameMode.X4;
			}
			case "X5": {
				return GameMode.X5;
			}
			case "X6": {
				return GameMode.X6;
			}
			case "X7": {
				return GameMode.X7;
			}
			case "X8": {
				return GameMode.X8;
			}
			case "X9": {
				return GameMode.X9;
			}
			case "X10": {
				return GameMode.X10;
			}
			case "X11": {
				return GameMode.X11;
			}
			case "X12": {
				return GameMode.X12;
			}
			case "X13": {
				return GameMode.X13;
			}
			case "X14": {
				return GameMode.X14;
			}
			case "X15": {
				return GameMode.X15;
			}
			case "X16": {
				return GameMode.X16;
			}
			case "X17": {
				return GameMode.X17;
			}
			case "X18": {
				return GameMode.X18;
			}
			case "X19": {
				return GameMode.X19;
			}
			case "CAMPAIGN": {
				return GameMode.CAMPAIGN;
			}
			case "ROYALE_DUO": {
				return GameMode.ROYALEDUO;
			}
			case "X20": {
				return GameMode.X20;
			}
			case "X21": {
				return GameMode.X21;
			}
			default: {
				// Any string not listed, such as a "_MAYHEM" high-score key, throws. Through
				// getStats this becomes a logged error and a fresh MatchStats.
				throw new RuntimeException("Failed to convert gameModeString to GameMode");
			}
		}
	}

	/**
	 * Produces the text key used in the gameMode column of both the stats and high-score tables.
	 * Changing a returned string orphans rows already stored under the old key, and parseGameMode
	 * must accept the new string.
	 */
	private String gameModeToString(GameMode gameMode) {
		if (gameMode == null) {
			// A null mode selects the combined row rather than one specific mode.
			return "ALL";
		}

		switch (gameMode) {
			case FFA: {
				return "FFA";
			}
			case FFA_CLASSIC: {
				return "FFA CLASSIC";
			}
			case TEAMS: {
				return "TEAMS";
			}
			case TEAMS_TIME: {
				return "TEAMS_TIME";
			}
			case CTF: {
				return "CTF";
			}
			case SURVIVAL: {
				return "SURVIVAL";
			}
			case SOCCER: {
				return "SOCCER";
			}
			case DOMINATION: {
				return "DOMINATION";
			}
			case PAINT: {
				return "PAINT";
			}
			case SPLIT_16X: {
				return "SPLIT_16X";
			}
			case CRAZY_SPLIT: {
				return "CRAZY_SPLIT";
			}
			case FFA_TIME: {
				return "FFA_TIME";
			}
			case FFA_ULTRA: {
				return "FFA_ULTRA";
			}
			case ZA: {
				return "ZA";
			}
			case TEAM_DEATHMATCH: {
				return "TEAM_DEATHMATCH";
			}
			case X: {
				return "X";
			}
			case X2: {
				return "X2";
			}
			case X3: {
				return "X3";
			}
			case X4: {
				return "X4";
			}
			case X5: {
				return "X5";
			}
			case X6: {
				return "X6";
			}
			case X7: {
				return "X7";
			}
			case X8: {
				return "X8";
			}
			case X9: {
				return "X9";
			}
			case X10: {
				return "X10";
			}
			case X11: {
				return "X11";
			}
			case X12: {
				return "X12";
			}
			case X13: {
				return "X13";
			}
			case X14: {
				return "X14";
			}
			case X15: {
				return "X15";
			}
			case X16: {
				return "X16";
			}
			case X17: {
				return "X17";
			}
			case X18: {
				return "X18";
			}
			case X19: {
				return "X19";
			}
			case X20: {
				return "X20";
			}
			case X21: {
				return "X21";
			}
			case CAMPAIGN: {
				return "CAMPAIGN";
			}
			case ROYALEDUO: {
				return "ROYALE_DUO";
			}
			default: {
				// Reached only by an enum constant that has no case here, so new GameMode values
				// need a case in this method and in parseGameMode.
				throw new RuntimeException("Failed to convert gameMode to String");
			}
		}
	}

	/**
	 * Scans ShopItem.allItems linearly for the first item whose code matches. It returns null when
	 * none does, and getAchievements then drops that row.
	 */
	private ShopItem findAchievement(int achievementIdToFind) {
		for (ShopItem id : ShopItem.allItems) {
			if (id.code == achievementIdToFind) {
				return id;
			}
		}

		return null;
	}

	/**
	 * Used only while seeding in onCreate and onUpgrade, on the database handle the helper passes
	 * in. A plain insert returns -1 when the row could not be added, so the result is false in
	 * that case.
	 */
	private boolean insertStats(SQLiteDatabase db, GameMode gameMode, MatchStats stats) {
		String gameModeString = gameModeToString(gameMode);
		ContentValues values = statsValues(gameModeString, stats);
		long id = db.insert(TBL_STATS, null, values);
		return id != -1;
	}

	/**
	 * Builds one high-score row. The caller adds entryID separately before inserting.
	 */
	private ContentValues highScoreValues(String gameMode, String playerName, Theme fonts, byte[] colors, int score) {
		ContentValues values = new ContentValues();
		values.put("gameMode", gameMode);
		values.put("playerName", playerName);
		// The theme is stored by ordinal, and a null theme falls back to Theme.DEFAULT so the INT
		// column always holds a value.
		values.put("playerNameFonts", fonts == null ? Theme.DEFAULT.ordinal() : fonts.ordinal());
		// A null colors array is stored as SQL NULL. getHighScores turns a missing blob back into
		// an empty array.
		values.put("playerNameColors", colors);
		values.put("score", score);

		return values;
	}

	/**
	 * Maps each MatchStats field onto a column whose name differs from the field. readStats
	 * applies the same pairs in reverse, so stats.gems is written to bhCollidedCount and read back
	 * from bhCollidedCount into result.gems. Adding a stat means changing onCreate, an onUpgrade
	 * step, this method and readStats together.
	 */
	private ContentValues statsValues(String gameMode, MatchStats stats) {
		ContentValues values = new ContentValues();
		values.put("gameMode", gameMode);
		values.put("averageScore", stats.meanScore);
		values.put("bhCollidedCount", stats.gems);
		values.put("biggestBlob", stats.maxCombo);
		values.put("blobsEaten", stats.totalJumps);
		values.put("blobsLost", stats.totalBlocks);
		values.put("dotsEaten", stats.totalDistance);
		values.put("ejectCount", stats.ringsCaptured);
		values.put("massEjected", stats.totalTime);
		values.put("massGained", stats.totalEnergy);
		values.put("smbhEatenCount", stats.flagsCaptured);
		values.put("smbhCollidedCount", stats.orbs);
		values.put("longestLife", stats.longestSpan);
		values.put("gamesWon", stats.firstBloods);
		values.put("XP", stats.totalDamage);
		values.put("maxXPChain", stats.peakDamage);
		values.put("highestScore", stats.maxStreak);
		values.put("timesRestarted", stats.sampleCount);
		values.put("splitCount", stats.goalsScored);
		values.put("pumpkinsEaten", stats.totalKills);
		values.put("leavesEaten", stats.totalDeaths);
		values.put("presentsEaten", stats.totalAssists);
		values.put("coinsCollected", stats.totalRespawns);
		values.put("snowflakesEaten", stats.totalBounces);
		values.put("beadsEaten", stats.totalPickups);
		values.put("eggsEaten", stats.totalBoosts);
		values.put("tbhCollidedCount", stats.coins);
		values.put("timesTeleported", stats.tokens);
		values.put("powerupsUsed", stats.medals);
		values.put("dropsEaten", stats.totalShields);
		values.put("nebulasEaten", stats.totalWarps);
		values.put("candiesEaten", stats.totalBombs);
		values.put("sunsEaten", stats.totalShots);
		values.put("moonsEaten", stats.totalHits);
		values.put("notesEaten", stats.totalMisses);
		values.put("trickCount", stats.badges);
		values.put("accolades", stats.stars);

		return values;
	}

	/**
	 * Returns one page of the high scores for a mode. `from` is the start index and `to` is the
	 * number of entries wanted, both counted in the sorted list.
	 */
	public List<HighScoreEntry> getHighScores(Context ctx, GameMode serverMode, boolean mayhem, int from, int to) {
		String gameMode = gameModeToString(serverMode);
		if (mayhem) {
			// Mayhem scores share the table but use a suffixed key. For example, FFA with mayhem
			// gives "FFA_MAYHEM", and a null mode with mayhem gives "ALL_MAYHEM".
			gameMode += "_MAYHEM";
		}

		List<HighScoreEntry> highScores = new ArrayList<>();

		String[] columns = {"playerName", "playerNameFonts", "playerNameColors", "score"};
		String[] whereArgs = {gameMode};
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = getReadableDatabase();
			// No ORDER BY is used here: all rows for the mode are loaded and sorted in memory
			// afterwards.
			cursor = database.query(TBL_HIGHSCORES, columns, "gameMode=?", whereArgs, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					HighScoreEntry entry = new HighScoreEntry();

					String name = cursor.getString(cursor.getColumnIndex("playerName"));
					// playerNameFonts holds the value written by highScoreValues. Rows added
					// before that column existed read back as 0, since getInt returns 0 for NULL.
					Theme fonts = Theme.fromId((byte) cursor.getInt(cursor.getColumnIndex("playerNameFonts")));

					byte[] colors = null;
					// A failed blob read is logged and treated as no colors, so one bad row still
					// yields an entry.
					try {
						colors = cursor.getBlob(cursor.getColumnIndex("playerNameColors"));
					} catch (Exception ex) {
						Logger.d(Level.WARNING, ex.getMessage(), ex);
					}

					if (colors == null) {
						colors = new byte[0];
					}

					// The stored name, colors and theme are combined into styled display text
					// here, so the entry keeps only that text and the score.
					entry.displayName = DisplayUtils.getFontStyledText(name, colors, fonts, ctx);
					entry.score = cursor.getInt(cursor.getColumnIndex("score"));
					highScores.add(entry);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}

		// Sorting uses HighScoreEntry's own natural ordering, and the page below is cut from that
		// order.
		Collections.sort(highScores);
		List<HighScoreEntry> returnable = new ArrayList<>();
		// Indexes outside the list are skipped rather than throwing. With from=10, to=5 and 12
		// stored entries, the loop tries 10 to 14 and returns only entries 10 and 11. A negative
		// `from` simply yields fewer entries.
		for (int i = from; i < from + to; i++) {
			if (i >= 0 && i < highScores.size()) {
				returnable.add(highScores.get(i));
			}
		}

		return returnable;
	}

	/**
	 * Reads every stored avatar index and resolves it through Avatar.allAvatars. Each row is
	 * converted inside its own try block.
	 */
	public List<Avatar> getPurchasedAvatars() {
		List<Avatar> purchasedAvatars = new ArrayList<>();
		SQLiteDatabase db = getReadableDatabase();
		String query = "SELECT * FROM " + TBL_AVATARS;
		Cursor cursor = db.rawQuery(query, null);
		try {
			if (cursor.moveToFirst()) {
				do {
					try {
						int avatarIndex = cursor.getInt(cursor.getColumnIndex("purchasedAvatars"));
						// An index outside the array throws here and is caught below, so that row
						// is dropped and later rows are still read.
						Avatar avatar = Avatar.allAvatars[avatarIndex];
						purchasedAvatars.add(avatar);
					} catch (Exception ex) {
						Logger.d(Level.SEVERE, ex.getMessage(), ex);
					}
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// The cursor is closed before the database in the finally block, so both are released
			// even when reading throws.
			db.close();
		}

		return purchasedAvatars;
	}

	/**
	 * Same row-by-row pattern as getPurchasedAvatars. Each id goes through EjectType.fromId, and a
	 * failing row is logged and skipped.
	 */
	public List<EjectType> getPurchasedEjectSkins() {
		List<EjectType> purchasedEjectSkins = new ArrayList<>();
		SQLiteDatabase db = getReadableDatabase();
		String query = "SELECT * FROM " + TBL_EJECTSKINS;
		Cursor cursor = db.rawQuery(query, null);
		try {
			if (cursor.moveToFirst()) {
				do {
					try {
						int id = cursor.getInt(cursor.getColumnIndex("purchasedEjectSkins"));
						EjectType ejectSkin = EjectType.fromId(id);
						purchasedEjectSkins.add(ejectSkin);
					} catch (Exception ex) {
						Logger.d(Level.SEVERE, ex.getMessage(), ex);
					}
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}

		return purchasedEjectSkins;
	}

	/**
	 * Same row-by-row pattern. Each index goes through Halo.fromIndex, and a failing row is logged
	 * and skipped.
	 */
	public List<Halo> getPurchasedHalos() {
		List<Halo> purchasedHalos = new ArrayList<>();
		SQLiteDatabase db = getReadableDatabase();
		String query = "SELECT * FROM " + TBL_HALOS;
		Cursor cursor = db.rawQuery(query, null);
		try {
			if (cursor.moveToFirst()) {
				do {
					try {
						int index = cursor.getInt(cursor.getColumnIndex("purchasedHalos"));
						Halo halo = Halo.fromIndex(index);
						purchasedHalos.add(halo);
					} catch (Exception ex) {
						Logger.d(Level.SEVERE, ex.getMessage(), ex);
					}
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}

		return purchasedHalos;
	}

	/**
	 * Same row-by-row pattern. Each index goes through Hat.fromIndex, and a failing row is logged
	 * and skipped.
	 */
	public List<Hat> getPurchasedHats() {
		List<Hat> purchasedHats = new ArrayList<>();
		SQLiteDatabase db = getReadableDatabase();
		String query = "SELECT * FROM " + TBL_HATS;
		Cursor cursor = db.rawQuery(query, null);
		try {
			if (cursor.moveToFirst()) {
				do {
					try {
						int index = cursor.getInt(cursor.getColumnIndex("purchasedHats"));
						Hat hat = Hat.fromIndex(index);
						purchasedHats.add(hat);
					} catch (Exception ex) {
						Logger.d(Level.SEVERE, ex.getMessage(), ex);
					}
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}

		return purchasedHats;
	}

	/**
	 * Same row-by-row pattern. Each id goes through ParticleType.fromId, and a failing row is
	 * logged and skipped.
	 */
	public List<ParticleType> getPurchasedParticles() {
		List<ParticleType> purchasedParticles = new ArrayList<>();
		SQLiteDatabase db = getReadableDatabase();
		String query = "SELECT * FROM " + TBL_PARTICLES;
		Cursor cursor = db.rawQuery(query, null);
		try {
			if (cursor.moveToFirst()) {
				do {
					try {
						int id = cursor.getInt(cursor.getColumnIndex("purchasedParticles"));
						ParticleType particle = ParticleType.fromId(id);
						purchasedParticles.add(particle);
					} catch (Exception ex) {
						Logger.d(Level.SEVERE, ex.getMessage(), ex);
					}
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}

		return purchasedParticles;
	}

	/**
	 * Unlike the other purchase readers, this one returns a map keyed by pet id, so callers can
	 * look up ownership by id directly.
	 */
	public Map<Byte, Pet> getPurchasedPets() {
		Map<Byte, Pet> purchasedMap = new HashMap<>();
		SQLiteDatabase db = getReadableDatabase();
		String query = "SELECT * FROM " + TBL_PETS;
		Cursor cursor = db.rawQuery(query, null);
		try {
			if (cursor.moveToFirst()) {
				do {
					try {
						int index = cursor.getInt(cursor.getColumnIndex("purchasedPets"));
						Pet pet = Pet.of(index);
						// Keying by pet.id collapses rows that resolve to the same pet into one
						// map entry.
						purchasedMap.put(pet.id, pet);
					} catch (Exception ex) {
						Logger.d(Level.SEVERE, ex.getMessage(), ex);
					}
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}

		return purchasedMap;
	}

	/**
	 * Wraps readStats with its own handle. Any failure, including an unknown mode string, is
	 * logged and turned into empty stats tagged with the requested mode, so callers never see an
	 * exception from the read itself.
	 */
	public MatchStats getStats(GameMode gameMode) {
		SQLiteDatabase database = null;
		MatchStats result;
		try {
			database = getReadableDatabase();
			result = readStats(gameMode, database);
		} catch (Exception ex) {
			Logger.d(Level.SEVERE, ex.getMessage(), ex);
			// The fallback sets mode explicitly, whereas readStats leaves mode unset when no row
			// exists.
			result = new MatchStats();
			result.mode = gameMode;
		} finally {
			if (database != null) {
				try {
					database.close();
				} catch (Exception ex) {
					Logger.d(Level.SEVERE, ex.getMessage(), ex);
				}
			}
		}
		return result;
	}

	/**
	 * Reads the stats row for one mode using a handle owned by the caller. It closes only its
	 * cursor, never the database.
	 */
	public MatchStats readStats(GameMode gameMode, SQLiteDatabase database) {
		String gameModeString = gameModeToString(gameMode);
		String where = "gameMode=?";
		// The projection must name every column read below, because getColumnIndex looks only at
		// the columns requested here.
		String[] columns = {"gameMode", "averageScore", "bhCollidedCount", "biggestBlob", "blobsEaten", "blobsLost", "dotsEaten",
				"ejectCount", "massEjected", "massGained", "smbhEatenCount", "smbhCollidedCount", "longestLife", "gamesWon",
				"XP", "highestScore", "timesRestarted", "splitCount", "pumpkinsEaten", "leavesEaten", "coinsCollected", "presentsEaten",
				"snowflakesEaten", "beadsEaten", "eggsEaten", "tbhCollidedCount", "timesTeleported", "powerupsUsed", "dropsEaten",
				"nebulasEaten", "candiesEaten", "sunsEaten", "moonsEaten", "notesEaten", "trickCount", "maxXPChain", "accolades"
		};
		String[] whereVal = {gameModeString};
		Cursor cursor = database.query(TBL_STATS, columns, where, whereVal, null, null, null);
		MatchStats result;
		try {
			// gameMode is the primary key, so at most one row matches, and only the first row is
			// read.
			if (cursor.moveToFirst()) {
				result = new MatchStats();
				// The mode is parsed back from the stored key, so a null request reads "ALL" and
				// yields a null mode.
				result.mode = parseGameMode(cursor.getString(cursor.getColumnIndex("gameMode")));

				// XP, massGained, massEjected and longestLife are read as long to match their
				// BIGINT columns, and the rest are read as int.
				result.totalDamage = cursor.getLong(cursor.getColumnIndex("XP"));
				result.peakDamage = cursor.getInt(cursor.getColumnIndex("maxXPChain"));
				result.totalDistance = cursor.getInt(cursor.getColumnIndex("dotsEaten"));
				result.totalJumps = cursor.getInt(cursor.getColumnIndex("blobsEaten"));
				result.totalBlocks = cursor.getInt(cursor.getColumnIndex("blobsLost"));
				result.totalEnergy = cursor.getLong(cursor.getColumnIndex("massGained"));
				result.totalTime = cursor.getLong(cursor.getColumnIndex("massEjected"));
				result.maxCombo = cursor.getInt(cursor.getColumnIndex("biggestBlob"));
				result.maxStreak = cursor.getInt(cursor.getColumnIndex("highestScore"));
				result.meanScore = cursor.getInt(cursor.getColumnIndex("averageScore"));
				result.sampleCount = cursor.getInt(cursor.getColumnIndex("timesRestarted"));
				result.longestSpan = cursor.getLong(cursor.getColumnIndex("longestLife"));
				result.firstBloods = cursor.getInt(cursor.getColumnIndex("gamesWon"));
				result.ringsCaptured = cursor.getInt(cursor.getColumnIndex("ejectCount"));
				result.goalsScored = cursor.getInt(cursor.getColumnIndex("splitCount"));

				result.flagsCaptured = cursor.getInt(cursor.getColumnIndex("smbhEatenCount"));
				result.orbs = cursor.getInt(cursor.getColumnIndex("smbhCollidedCount"));
				result.gems = cursor.getInt(cursor.getColumnIndex("bhCollidedCount"));
				result.coins = cursor.getInt(cursor.getColumnIndex("tbhCollidedCount"));
				result.tokens = cursor.getInt(cursor.getColumnIndex("timesTeleported"));
				result.medals = cursor.getInt(cursor.getColumnIndex("powerupsUsed"));
				result.badges = cursor.getInt(cursor.getColumnIndex("trickCount"));
				result.stars = cursor.getInt(cursor.getColumnIndex("accolades"));

				// From here on each read is guarded: if getColumnIndex returns -1 the field keeps
				// its MatchStats default instead of failing.
				int column = cursor.getColumnIndex("pumpkinsEaten");
				if (column != -1) {
					result.totalKills = cursor.getInt(column);
				}

				column = cursor.getColumnIndex("leavesEaten");
				if (column != -1) {
					result.totalDeaths = cursor.getInt(column);
				}

				column = cursor.getColumnIndex("coinsCollected");
				if (column != -1) {
					result.totalRespawns = cursor.getInt(column);
				}

				column = cursor.getColumnIndex("presentsEaten");
				if (column != -1) {
					result.totalAssists = cursor.getInt(column);
				}

				column = cursor.getColumnIndex("snowflakesEaten");
				if (column != -1) {
					result.totalBounces = cursor.getInt(column);
				}

				column = cursor.getColumnIndex("beadsEaten");
				if (column != -1) {
					result.totalPickups = cursor.getInt(column);
				}

				column = cursor.getColumnIndex("eggsEaten");
				if (column != -1) {
					result.totalBoosts = cursor.getInt(column);
				}

				column = cursor.getColumnIndex("dropsEaten");
				if (column != -1) {
					result.totalShields = cursor.getInt(column);
				}

				column = cursor.getColumnIndex("nebulasEaten");
				if (column != -1) {
					result.totalWarps = cursor.getInt(column);
				}

				column = cursor.getColumnIndex("candiesEaten");
				if (column != -1) {
					result.totalBombs = cursor.getInt(column);
				}

				column = cursor.getColumnIndex("sunsEaten");
				if (column != -1) {
					result.totalShots = cursor.getInt(column);
				}

				column = cursor.getColumnIndex("moonsEaten");
				if (column != -1) {
					result.totalHits = cursor.getInt(column);
				}

				column = cursor.getColumnIndex("notesEaten");
				if (column != -1) {
					result.totalMisses = cursor.getInt(column);
				}
			} else {
				// No row for the mode yields zeroed stats whose mode is left at the MatchStats
				// default.
				result = new MatchStats();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Records an earned achievement. Because AchieveID is the primary key, CONFLICT_REPLACE makes
	 * saving the same achievement twice leave a single row and still report success. Exceptions
	 * are logged and reported as false.
	 */
	public boolean saveAchievement(ShopItem achievement) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues values = achievementValues(achievement);
			long id = db.insertWithOnConflict(TBL_ACHIEVEMENTS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			db.close();
			return id != -1;
		} catch (Exception ex) {
			Logger.d(Level.SEVERE, ex.getMessage(), ex);
		}

		return false;
	}

	/**
	 * Adds a score to the per-mode list, keeping at most 100 rows per key. Rows are added freely
	 * below that limit; after that the new score only enters by displacing the current lowest.
	 */
	public void saveHighScore(String name, Theme fonts, byte[] colorCodes, int score, GameMode serverMode, boolean mayhem) {
		String gameMode = gameModeToString(serverMode);
		if (mayhem) {
			gameMode += "_MAYHEM";
		}

		SQLiteDatabase database = null;
		Cursor countCursor = null;
		Cursor lowestCursor = null;
		try {
			database = getWritableDatabase();
			// The count is per key, so normal and mayhem lists for the same mode each get their
			// own 100 slots.
			countCursor = database.rawQuery("select count(*) from " + TBL_HIGHSCORES + " where gameMode=?", new String[]{gameMode});
			countCursor.moveToFirst();
			int count = countCursor.getInt(0);
			countCursor.close();

			// entryID is the key that the replacement below deletes by, so every new row gets the
			// next free one.
			countCursor = database.rawQuery("select max(entryID) from " + TBL_HIGHSCORES, null);
			countCursor.moveToFirst();
			ContentValues row = highScoreValues(gameMode, name, fonts, colorCodes, score);
			// entryID is taken from the maximum over the whole table, not only this mode. With an
			// empty table it is 0; with a current maximum of 41 the new row gets 42.
			row.put("entryID", countCursor.isNull(0) ? 0 : countCursor.getLong(0) + 1);
			countCursor.close();

			// Below the cap the row is inserted unconditionally and the method returns. The
			// finally block still closes the cursors and the database.
			if (count < 100) {
				database.insert(TBL_HIGHSCORES, null, row);
				return;
			}

			// Table is full for this mode: replace the lowest entry if the new score beats it
			lowestCursor = database.rawQuery("select * from " + TBL_HIGHSCORES + " where gameMode=? order by score asc limit 1", new String[]{gameMode});
			if (lowestCursor.moveToFirst()) {
				int lowestScore = lowestCursor.getInt(lowestCursor.getColumnIndex("score"));
				// The comparison is strict, so a score equal to the lowest stored one is not
				// added. With a lowest of 500, a score of 500 changes nothing and a score of 501
				// replaces that row.
				if (score > lowestScore) {
					long entryId = lowestCursor.getLong(lowestCursor.getColumnIndex("entryID"));
					ContentValues values = new ContentValues();
					values.put("entryID", entryId);
					// The lowest row is deleted by its entryID before the new row goes in, so the
					// count for the mode stays at 100.
					database.delete(TBL_HIGHSCORES, "entryID=" + entryId, null);

					database.insert(TBL_HIGHSCORES, null, row);
				}
			}
		} catch (Exception ex) {
			// Failures are logged and swallowed, so a failed save leaves no trace for the caller
			// beyond the log.
			Logger.d(Level.SEVERE, ex.getMessage(), ex);
		} finally {
			if (countCursor != null) {
				countCursor.close();
			}
			if (lowestCursor != null) {
				lowestCursor.close();
			}
			if (database != null) {
				database.close();
			}
		}
	}

	/**
	 * CONFLICT_REPLACE on the primary key makes repeated purchases of the same avatar idempotent.
	 * Unlike saveAchievement, exceptions propagate to the caller.
	 */
	public boolean savePurchasedAvatar(Avatar avatar) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = avatarValues(avatar);
		long id = db.insertWithOnConflict(TBL_AVATARS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
		return id != -1;
	}

	/**
	 * Same idempotent replace-on-conflict insert as savePurchasedAvatar, keyed by eject type id.
	 */
	public boolean savePurchasedEjectSkin(EjectType ejectType) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = ejectSkinValues(ejectType);
		long id = db.insertWithOnConflict(TBL_EJECTSKINS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
		return id != -1;
	}

	/**
	 * Same idempotent replace-on-conflict insert, keyed by halo index.
	 */
	public boolean savePurchasedHalo(Halo halo) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = haloValues(halo);
		long id = db.insertWithOnConflict(TBL_HALOS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
		return id != -1;
	}

	/**
	 * Same idempotent replace-on-conflict insert, keyed by hat index.
	 */
	public boolean savePurchasedHat(Hat hat) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = hatValues(hat);
		long id = db.insertWithOnConflict(TBL_HATS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
		return id != -1;
	}

	/**
	 * Lists earned achievements by resolving each stored code against ShopItem.allItems through
	 * findAchievement.
	 */
	public List<ShopItem> getAchievements() {
		List<ShopItem> achievements = new ArrayList<>();
		SQLiteDatabase db = getReadableDatabase();
		String query = "SELECT * FROM " + TBL_ACHIEVEMENTS;
		Cursor cursor = db.rawQuery(query, null);
		try {
			if (cursor.moveToFirst()) {
				do {
					int achievementId = cursor.getInt(cursor.getColumnIndex("AchieveID"));
					ShopItem achievement = findAchievement(achievementId);
					// Codes that no longer match any ShopItem are skipped instead of producing
					// null entries.
					if (achievement != null) {
						achievements.add(achievement);
					}
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return achievements;
	}

	/**
	 * Same idempotent replace-on-conflict insert, keyed by particle id.
	 */
	public boolean savePurchasedParticle(ParticleType particle) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = particleValues(particle);
		long id = db.insertWithOnConflict(TBL_PARTICLES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
		return id != -1;
	}

	/**
	 * Same idempotent replace-on-conflict insert, keyed by pet id.
	 */
	public boolean savePurchasedPet(Pet pet) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = petValues(pet);
		long id = db.insertWithOnConflict(TBL_PETS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
		return id != -1;
	}

	/**
	 * Overwrites every stats column for one mode with the given values. The update never inserts,
	 * so it depends on the zero row seeded by onCreate or onUpgrade for that mode.
	 */
	public boolean updateStats(GameMode mode, MatchStats stats) {
		SQLiteDatabase db = getWritableDatabase();
		String gameModeString = gameModeToString(mode);
		String whereClause = "gameMode=?";
		String[] whereArgs = {gameModeString};
		ContentValues values = statsValues(gameModeString, stats);
		// db.update returns the number of rows it changed, so a mode with no seeded row changes
		// nothing.
		long res = db.update(TBL_STATS, values, whereClause, whereArgs);
		db.close();
		return res != -1;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder query = new StringBuilder();
		query.append("CREATE TABLE ").append(TBL_STATS).append(" (");
		// Using gameMode as primary key is what lets seeding, readStats and updateStats each
		// address exactly one row per mode.
		query.append("gameMode TEXT PRIMARY KEY,");
		query.append("averageScore INT,");
		query.append("bhCollidedCount INT,");
		query.append("biggestBlob INT,");
		query.append("blobsEaten INT,");
		query.append("blobsLost INT,");
		query.append("dotsEaten INT,");
		query.append("ejectCount INT,");
		query.append("gamesWon INT,");
		query.append("highestScore INT,");
		query.append("longestLife BIGINT,");
		query.append("massEjected BIGINT,");
		query.append("massGained BIGINT,");
		query.append("timesRestarted INT,");
		query.append("splitCount INT,");
		query.append("smbhEatenCount INT,");
		query.append("smbhCollidedCount INT,");
		query.append("XP BIGINT,");
		query.append("pumpkinsEaten INT,");
		query.append("leavesEaten INT,");
		query.append("coinsCollected BIGINT,");
		query.append("presentsEaten INT,");
		query.append("snowflakesEaten INT,");
		query.append("beadsEaten INT,");
		query.append("eggsEaten INT,");
		query.append("tbhCollidedCount INT,");
		query.append("timesTeleported INT,");
		query.append("powerupsUsed INT,");
		query.append("dropsEaten INT,");
		query.append("nebulasEaten INT,");
		query.append("candiesEaten INT,");
		query.append("sunsEaten INT,");
		query.append("moonsEaten INT,");
		query.append("notesEaten INT,");
		query.append("trickCount INT,");
		query.append("maxXPChain INT,");
		query.append("accolades INT ");
		query.append(")");
		db.execSQL(query.toString());

		db.execSQL("CREATE TABLE " + TBL_AVATARS + " (purchasedAvatars INT PRIMARY KEY )");
		db.execSQL("CREATE TABLE " + TBL_ACHIEVEMENTS + " (AchieveID INT PRIMARY KEY )");
		// entryID is the primary key that saveHighScore assigns and deletes by. gameMode here may
		// carry the "_MAYHEM" suffix.
		db.execSQL("CREATE TABLE " + TBL_HIGHSCORES + " (" +
				"entryID BIGINT PRIMARY KEY," +
				"gameMode TEXT," +
				"playerName TEXT," +
				"score INT," +
				"playerNameColors BLOB," +
				"playerNameFonts INT )");

		// The null mode seeds the "ALL" aggregate row. Every mode that gameModeToString handles is
		// then seeded once, so updateStats has a row to change.
		insertStats(db, null, new MatchStats());
		insertStats(db, GameMode.FFA, new MatchStats());
		insertStats(db, GameMode.FFA_TIME, new MatchStats());
		insertStats(db, GameMode.TEAMS, new MatchStats());
		insertStats(db, GameMode.TEAMS_TIME, new MatchStats());
		insertStats(db, GameMode.CTF, new MatchStats());
		insertStats(db, GameMode.SURVIVAL, new MatchStats());
		insertStats(db, GameMode.SOCCER, new MatchStats());
		insertStats(db, GameMode.FFA_CLASSIC, new MatchStats());
		insertStats(db, GameMode.DOMINATION, new MatchStats());
		insertStats(db, GameMode.PAINT, new MatchStats());
		insertStats(db, GameMode.SPLIT_16X, new MatchStats());
		insertStats(db, GameMode.CRAZY_SPLIT, new MatchStats());
		insertStats(db, GameMode.FFA_ULTRA, new MatchStats());
		insertStats(db, GameMode.ZA, new MatchStats());
		insertStats(db, GameMode.TEAM_DEATHMATCH, new MatchStats());
		insertStats(db, GameMode.X, new MatchStats());
		insertStats(db, GameMode.X2, new MatchStats());
		insertStats(db, GameMode.X3, new MatchStats());
		insertStats(db, GameMode.X4, new MatchStats());
		insertStats(db, GameMode.X5, new MatchStats());
		insertStats(db, GameMode.X6, new MatchStats());
		insertStats(db, GameMode.X7, new MatchStats());
		insertStats(db, GameMode.X8, new MatchStats());
		insertStats(db, GameMode.X9, new MatchStats());
		insertStats(db, GameMode.X10, new MatchStats());
		insertStats(db, GameMode.X11, new MatchStats());
		insertStats(db, GameMode.X12, new MatchStats());
		insertStats(db, GameMode.X13, new MatchStats());
		insertStats(db, GameMode.X14, new MatchStats());
		insertStats(db, GameMode.X15, new MatchStats());
		insertStats(db, GameMode.X16, new MatchStats());
		insertStats(db, GameMode.X17, new MatchStats());
		insertStats(db, GameMode.X18, new MatchStats());
		insertStats(db, GameMode.X19, new MatchStats());
		insertStats(db, GameMode.CAMPAIGN, new MatchStats());
		insertStats(db, GameMode.ROYALEDUO, new MatchStats());
		insertStats(db, GameMode.X20, new MatchStats());
		insertStats(db, GameMode.X21, new MatchStats());

		// These tables are created after seeding, which is harmless because seeding only touches
		// the stats table.
		db.execSQL("CREATE TABLE " + TBL_EJECTSKINS + " (purchasedEjectSkins INT PRIMARY KEY )");
		db.execSQL("CREATE TABLE " + TBL_PETS + " (purchasedPets INT PRIMARY KEY )");
		db.execSQL("CREATE TABLE " + TBL_HATS + " (purchasedHats INT PRIMARY KEY )");
		db.execSQL("CREATE TABLE " + TBL_PARTICLES + " (purchasedParticles INT PRIMARY KEY )");
		db.execSQL("CREATE TABLE " + TBL_HALOS + " (purchasedHalos INT PRIMARY KEY )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
		if (oldV < 2) {
			insertStats(db, GameMode.TEAMS_TIME, new MatchStats());
		}

		if (oldV < 3) {
			insertStats(db, GameMode.SURVIVAL, new MatchStats());
		}

		if (oldV < 4) {
			insertStats(db, GameMode.SOCCER, new MatchStats());
		}

		if (oldV < 5) {
			insertStats(db, GameMode.FFA_CLASSIC, new MatchStats());

			// ALTER TABLE ADD COLUMN with DEFAULT 0 gives existing rows a zero value. A "duplicate
			// column name" error means the column is already there and is ignored; any other SQL
			// error aborts the upgrade.
			try {
				db.execSQL("ALTER TABLE " + TBL_STATS + " ADD COLUMN pumpkinsEaten INTEGER DEFAULT 0");
			} catch (SQLException ex) {
				if (!ex.getMessage().contains("duplicate column name"))
					throw ex;
			}
		}

		if (oldV < 7) {
			try {
				db.execSQL("ALTER TABLE " + TBL_STATS + " ADD COLUMN leavesEaten INTEGER DEFAULT 0");
			} catch (SQLException ex) {
				if (!ex.getMessage().contains("duplicate column name"))
					throw ex;
			}
		}

		if (oldV < 8) {
			try {
				// A table that already exists is tolerated by matching "already exists" in the
				// message. Other errors are rethrown.
				db.execSQL("CREATE TABLE " + TBL_AVATARS + " (purchasedAvatars INT PRIMARY KEY )");
			} catch (SQLException ex) {
				if (!ex.getMessage().contains("already exists"))
					throw ex;
			}

			try {
				db.execSQL("ALTER TABLE " + TBL_STATS + " ADD COLUMN coinsCollected BIGINT DEFAULT 0");
			} catch (SQLException ex) {
				if (!ex.getMessage().contains("duplicate column name"))
					throw ex;
			}
		}

		if (oldV < 9) {
			try {
				db.execSQL("CREATE TABLE " + TBL_ACHIEVEMENTS + " (AchieveID INT PRIMARY KEY )");
			} catch (SQLException ex) {
				if (!ex.getMessage().contains("already exists"))
					throw ex;
			}
		}

		if (oldV < 10) {
			try {
				db.execSQL("CREATE TABLE " + TBL_HIGHSCORES + " (" +
						"entryID BIGINT PRIMARY KEY," +
						"gameMode TEXT," +
						"playerName TEXT," +
						"score INT," +
						"playerNameColors BLOB," +
						"playerNameFonts INT )");
			} catch (SQLException ex) {
				if (!ex.getMessage().contains("already exists"))
					throw ex;
			}
		}

		if (oldV < 11) {
			try {
				db.execSQL("ALTER TABLE " + TBL_STATS + " ADD COLUMN presentsEaten INTEGER DEFAULT 0");
			} catch (SQLException ex) {
				if (!ex.getMessage().contains("duplicate column name"))
					throw ex;
			}
		}

		if (oldV < 12) {
			try {
				db.execSQL("ALTER TABLE " + TBL_STATS + " ADD COLUMN snowflakesEaten INTEGER DEFAULT 0");
			} catch (SQLException ex) {
				if (!ex.getMessage().contains("duplicate column name"))
					throw ex;
			}
		}

		if (oldV < 13) {
			insertStats(db, GameMode.DOMINATION, new MatchStats());
		}

		if (oldV < 14) {
			try {
				db.execSQL("ALTER TABLE " + TBL_STATS + " ADD COLUMN beadsEaten INTEGER DEFAULT 0");
			} catch (SQLException ex) {
				if (!ex.getMessage().contains("duplicate column name"))
					throw ex;
			}
		}

		if (oldV < 16) {
			try {
				db.execSQL("ALTER TABLE " + TBL_STATS + " ADD COLUMN eggsEaten INTEGER DEFAULT 0");
			} catch (SQLException ex) {
				if (!ex.getMessage().contains("duplicate column name"))
					throw ex;
			}
		}

		if (oldV < 17) {
			try {
				db.execSQL("ALTER TABLE " + TBL_STATS + " ADD COLUMN tbhCollidedCount INTEGER DEFAULT 0");
				db.execSQL("ALTER TABLE " + TBL_STATS + " ADD COLUMN timesTeleported INTEGER DEFAULT 0");
				db.execSQL("ALTER TABLE " + TBL_STATS + " ADD COLUMN powerupsUsed INTEGER DEFAULT 0");
			} catch (SQLException ex) {
				if (!ex.getMessage().contains("duplicate column name"))
					throw ex;
			}

			// Only files stored at versions 15 or 16 reach this step, and for them the row keyed
			// "MAYHEM" is removed from the stats table. Any failure is silently ignored.
			if (oldV >= 15) {
				try {
					db.delete(TBL_STATS, "gameMode='MAYHEM'", null);
				} catch (Exception ex) {}
			}
		}

		if (oldV < 18) {
			try {
				db.execSQL("ALTER TABLE " + TBL_STATS + " ADD COLUMN dropsEaten INTEGER DEFAULT 0");
			} catch (SQLException ex) {
				if (!ex.getMessage().contains("duplicate column name"))
					throw ex;
			}
		}

		if (oldV < 19) {
			try {
				db.execSQL("ALTER TABLE " + TBL_STATS + " ADD COLUMN nebulasEaten INTEGER DEFAULT 0");
			} catch (SQLException ex) {
				if (!ex.getMessage().contains("duplicate column name"))
					throw ex;
			}
		}

		if (oldV < 20) {
			try {
				db.execSQL("ALTER TABLE " + TBL_STATS + " ADD COLUMN candiesEaten INTEGER DEFAULT 0");
			} catch (SQLException ex) {
				if (!ex.getMessage().contains("duplicate column name"))
					throw ex;
			}
		}

		if (oldV < 21) {
			try {
				db.execSQL("ALTER TABLE " + TBL_STATS + " ADD COLUMN sunsEaten INTEGER DEFAULT 0");
			} catch (SQLException ex) {
				if (!ex.getMessage().contains("duplicate column name"))
					throw ex;
			}
		}

		if (oldV < 22) {
			try {
				db.execSQL("ALTER TABLE " + TBL_STATS + " ADD COLUMN moonsEaten INTEGER DEFAULT 0");
			} catch (SQLException ex) {
				if (!ex.getMessage().contains("duplicate column name"))
					throw ex;
			}
		}

		if (oldV < 23) {
			try {
				db.execSQL("ALTER TABLE " + TBL_STATS + " ADD COLUMN notesEaten INTEGER DEFAULT 0");
			} catch (SQLException ex) {
				if (!ex.getMessage().contains("duplicate column name"))
					throw ex;
			}
		}

		if (oldV < 24) {
			try {
				db.execSQL("CREATE TABLE " + TBL_EJECTSKINS + " (purchasedEjectSkins INT PRIMARY KEY )");
			} catch (SQLException ex) {
				if (!ex.getMessage().contains("already exists"))
					throw ex;
			}
		}

		if (oldV < 25) {
			insertStats(db, GameMode.FFA_ULTRA, new MatchStats());
		}

		if (oldV < 26) {
			insertStats(db, GameMode.ZA, new MatchStats());
		}

		if (oldV < 27) {
			try {
				// Adds the color blob to the high-score table. Rows from before this step hold
				// NULL, which getHighScores reads as empty colors.
				db.execSQL("ALTER TABLE " + TBL_HIGHSCORES + " ADD COLUMN playerNameColors BLOB");
			} catch (SQLException ex) {
				if (!ex.getMessage().contains("duplicate column name"))
					throw ex;
			}
		}

		if (oldV < 28) {
			insertStats(db, GameMode.PAINT, new MatchStats());
		}

		if (oldV < 29) {
			insertStats(db, GameMode.TEAM_DEATHMATCH, new MatchStats());
		}

		if (oldV < 30) {
			insertStats(db, GameMode.X, new MatchStats());
		}

		if (oldV < 31) {
			insertStats(db, GameMode.X2, new MatchStats());
		}

		if (oldV < 32) {
			insertStats(db, GameMode.X3, new MatchStats());
		}

		if (oldV < 34) {
			try {
				db.execSQL("CREATE TABLE " + TBL_PETS + " (purchasedPets INT PRIMARY KEY )");
			} catch (SQLException ex) {
				if (!ex.getMessage().contains("already exists"))
					throw ex;
			}
		}

		if (oldV < 35) {
			// X3 was already seeded at version 32. Re-inserting an existing gameMode hits the
			// primary key, so insert returns -1 and the existing row keeps its values. The same
			// holds for any other repeated insert.
			insertStats(db, GameMode.X3, new MatchStats());
		}

		if (oldV < 36) {
			insertStats(db, GameMode.X4, new MatchStats());
		}

		if (oldV < 37) {
			insertStats(db, GameMode.X5, new MatchStats());
		}

		if (oldV < 39) {
			try {
				db.execSQL("CREATE TABLE " + TBL_HATS + " (purchasedHats INT PRIMARY KEY )");
			} catch (SQLException ex) {
				if (!ex.getMessage().contains("already exists"))
					throw ex;
			}
		}

		if (oldV < 40) {
			insertStats(db, GameMode.SPLIT_16X, new MatchStats());
		}

		if (oldV < 41) {
			insertStats(db, GameMode.X6, new MatchStats());
		}

		if (oldV < 42) {
			insertStats(db, GameMode.X7, new MatchStats());
		}

		if (oldV < 43) {
			insertStats(db, GameMode.CAMPAIGN, new MatchStats());
		}

		if (oldV < 44) {
			insertStats(db, GameMode.ROYALEDUO, new MatchStats());
		}

		if (oldV < 45) {
			insertStats(db, GameMode.X8, new MatchStats());
		}

		if (oldV < 46) {
			insertStats(db, GameMode.X9, new MatchStats());
		}

		if (oldV < 47) {
			try {
				db.execSQL("CREATE TABLE " + TBL_PARTICLES + " (purchasedParticles INT PRIMARY KEY )");
			} catch (SQLException ex) {
				if (!ex.getMessage().contains("already exists"))
					throw ex;
			}
		}

		if (oldV < 48) {
			insertStats(db, GameMode.X10, new MatchStats());
		}

		if (oldV < 49) {
			insertStats(db, GameMode.X11, new MatchStats());
		}

		if (oldV < 50) {
			try {
				// Rows that existed before this column was added hold NULL fonts.
				db.execSQL("ALTER TABLE " + TBL_HIGHSCORES + " ADD COLUMN playerNameFonts INT");
			} catch (SQLException ex) {
				if (!ex.getMessage().contains("duplicate column name"))
					throw ex;
			}
		}

		if (oldV < 51) {
			try {
				db.execSQL("CREATE TABLE " + TBL_HALOS + " (purchasedHalos INT PRIMARY KEY )");
			} catch (SQLException ex) {
				if (!ex.getMessage().contains("already exists"))
					throw ex;
			}
		}

		if (oldV < 52) {
			try {
				db.execSQL("ALTER TABLE " + TBL_STATS + " ADD COLUMN trickCount INTEGER DEFAULT 0");
			} catch (SQLException ex) {
				if (!ex.getMessage().contains("duplicate column name"))
					throw ex;
			}
		}

		if (oldV < 53) {
			insertStats(db, GameMode.X12, new MatchStats());
		}

		if (oldV < 54) {
			insertStats(db, GameMode.X13, new MatchStats());
		}

		if (oldV < 55) {
			try {
				db.execSQL("ALTER TABLE " + TBL_STATS + " ADD COLUMN maxXPChain INTEGER DEFAULT 0");
			} catch (SQLException ex) {
				if (!ex.getMessage().contains("duplicate column name"))
					throw ex;
			}
		}

		if (oldV < 56) {
			try {
				db.execSQL("ALTER TABLE " + TBL_STATS + " ADD COLUMN accolades INTEGER DEFAULT 0");
			} catch (SQLException ex) {
				if (!ex.getMessage().contains("duplicate column name"))
					throw ex;
			}
		}

		// A single version step may seed several modes. Each insert stands alone, so one failing
		// does not stop the others.
		if (oldV < 57) {
			insertStats(db, GameMode.X14, new MatchStats());
			insertStats(db, GameMode.X15, new MatchStats());
			insertStats(db, GameMode.X16, new MatchStats());
		}

		if (oldV < 59) {
			insertStats(db, GameMode.X17, new MatchStats());
			insertStats(db, GameMode.X18, new MatchStats());
		}

		if (oldV < 60) {
			insertStats(db, GameMode.X19, new MatchStats());
		}

		if (oldV < 61) {
			insertStats(db, GameMode.CRAZY_SPLIT, new MatchStats());
		}

		if (oldV < 62) {
			insertStats(db, GameMode.X20, new MatchStats());
		}

		// The last step must be gated on the current DB_VERSION. Raising the version needs a new
		// step here, plus matching changes to onCreate.
		if (oldV < 63) {
			insertStats(db, GameMode.X21, new MatchStats());
		}
	}

	/**
	 * Overriding with an empty body replaces SQLiteOpenHelper's default, which throws on
	 * downgrade. A newer file therefore opens unchanged under an older DB_VERSION.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldV, int newV) {
	}
}
