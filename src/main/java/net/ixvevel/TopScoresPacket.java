/*
 * Encodes and decodes a game's score summary. Two static writers, one ranking individual slot
 * players and one ranking teams, emit the same layout: name, id and max ping, a mode byte, a
 * packed settings byte, per-player entries, five slot entries, two more packed bytes, a
 * length-prefixed extra block, optional team bytes and a fixed tail. Decode walks that layout into
 * the public fields and rejects an out-of-range mode or a negative player count. Each writer
 * patches the player-count byte after encoding, because the count is known only after filtering.
 */
package net.ixvevel;

import app.packet2.RawPacket;

import app.game.ColoredCell;
import app.game.GameLoop;
import app.game.GameMode;
import game.Player;
import app.game.Visibility;
import app.game.WorldSize;
import app.game.XpCurve;
import software.torrozo.nebuluous_engine.clanwars.ClanWarSize;
import software.torrozo.nebuluous_engine.missions.Objective;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.logging.Level;
import logging.Logger;

public class TopScoresPacket extends Packet {

	public String gameName;
	public int gameId;
	public GameMode gameType;
	public Visibility gameSpeed;
	public WorldSize arenaSize;
	public byte flags;
	public byte playerCount;

	public byte[] playerIds;
	public short[] playerScores;
	public byte[] playerTeams;

	/**
	 * Defaults to the largest short; decode overwrites it with the value on the wire.
	 */
	public short maxPing = 32767;
	/**
	 * Five entries, matching the five slot pairs that both writers emit.
	 */
	public byte[] slotIds = new byte[5];
	public int[] slotScores = new int[5];
	public boolean hasLateJoin;
	public int scoreLimit;

	public boolean hasTeamSlots;
	public byte[] teamSizes;
	public byte[] teamSlots;

	public ClanWarSize weather;
	public boolean isCustom;

	public byte[] extraData;
	
	public boolean isRanked;
	public boolean isPrivate;
	public boolean isSolo;
	public boolean allowSpectators;

	public byte bonusMode;
	public byte maxRounds;
	public Objective region;
	public int spectatorCount;
	public int timeLimit;
	public boolean finished;

	public TopScoresPacket() {
		super(PacketType.TOP_SCORES);
	}

	@Override
	public boolean decode(RawPacket packet) throws IOException {
		PacketInputStream in = new PacketInputStream(new ByteArrayInputStream(packet.data));

		this.gameName = in.readUTF();
		this.gameId = in.readInt();
		this.maxPing = in.readShort();

		byte gameTypeId = in.readByte();
		// Rejects negative ids and any id past ALL_MODES before indexing it.
		if (gameTypeId < 0 || gameTypeId >= GameMode.ALL_MODES.length)
			throw new IOException("Invalid game type: " + gameTypeId);
		this.gameType = GameMode.ALL_MODES[gameTypeId];

		byte compressed = in.readByte();
		// Bits 0-1 hold the Visibility ordinal and bits 2-3 the WorldSize ordinal; bits 4-7 are
		// the ranked, private, spectators and solo flags. E.g. 0x96 gives Visibility 2, WorldSize
		// 1, with ranked and solo set.
		this.gameSpeed = Visibility.VALUES[(compressed & 3) >>> 0];
		this.arenaSize = WorldSize.VALUES[(compressed & 12) >>> 2];
		this.isRanked = ((compressed & 16) >>> 4) == 1;
		this.isPrivate = ((compressed & 32) >>> 5) == 1;
		this.allowSpectators = ((compressed & 64) >>> 6) == 1;
		this.isSolo = ((compressed & 128) >>> 7) == 1;

		// This is the byte the writers fill from playerCount; the next one is the patched count of
		// the entries that actually follow.
		this.flags = in.readByte();
		this.playerCount = in.readByte();
		// The count is a signed byte, so counts above 127 read as negative and are rejected.
		if (this.playerCount < 0)
			throw new IOException("Invalid player count: " + this.playerCount);
		this.playerIds = new byte[this.playerCount];
		this.playerScores = new short[this.playerCount];
		this.playerTeams = new byte[this.playerCount];

		for (int i = 0; i < this.playerCount; i++) {
			// Each entry is a short, where the writers put a level or -1 when account stats are
			// off, followed by an id byte.
			this.playerScores[i] = in.readShort();

			byte id = in.readByte();
			if (this.gameType == GameMode.BATTLE_ROYALE) {
				this.playerIds[i] = id;
				this.playerTeams[i] = -1;
			} else {
				// Outside BATTLE_ROYALE, the low 5 bits are the room id and the top 3 bits the
				// team. E.g. 0x45 gives id 5 and team 2, while team 7, which the writers use for
				// no team, maps to -1.
				this.playerIds[i] = (byte) ((id & 31) >>> 0);
				this.playerTeams[i] = (byte) ((id & 224) >>> 5);

				if (this.playerTeams[i] < 0 || this.playerTeams[i] >= 4)
					this.playerTeams[i] = -1;
			}
		}

		for (int i = 0; i < 5; i++) {
			this.slotIds[i] = in.readByte();
			// Each slot is an id byte plus an unsigned 24-bit score.
			this.slotScores[i] = in.readUnsigned24();
		}
        
		byte lateJoinComp = in.readByte();
		this.hasLateJoin = ((lateJoinComp & 1) >>> 0) == 1;
		// Bit 0 is the late-join flag and bits 1-7 are the score limit, which the writers cap at
		// 127.
		this.scoreLimit = (lateJoinComp & 254) >>> 1;

		byte customWeatherComp = in.readByte();
        this.hasTeamSlots = ((customWeatherComp & 1) >>> 0) == 1;
        // Bit 0 flags team slots, bits 1-6 hold the weather ordinal (0..63) and bit 7 is the
        // custom flag.
        this.weather = ClanWarSize.fromOrdinal((byte) ((customWeatherComp & 126) >>> 1));
		this.isCustom = ((customWeatherComp & 128) >>> 7) == 1;
        
        // The length byte is read unsigned, so the block holds 0..255 bytes.
        this.extraData = new byte[in.readByte() & 0xFF];
        in.readFully(this.extraData);
        
        // Present only when team slots are on and the game is not solo; the low nibble is the
        // first size and the high nibble the second.
        if(this.hasTeamSlots && !this.isSolo) {
            this.teamSizes = new byte[2];
            
	    	byte teamSizeByte = in.readByte();
	    	this.teamSizes[0] = (byte) ((teamSizeByte & 15) >>> 0);
	    	this.teamSizes[1] = (byte) ((teamSizeByte & 240) >>> 4);
	    }

		if (this.gameType == GameMode.TEAM_DEATHMATCH) {
			// The team count comes from GameLoop.teamCountFor. Two teams share the first byte; a
			// second byte is present only for three or more teams, and its high nibble is used
			// only for a fourth.
			int numTeams = GameLoop.teamCountFor(this.gameType, this.arenaSize);
			this.teamSlots = new byte[numTeams];

			byte teamSlotByte1 = in.readByte();
			this.teamSlots[0] = (byte) ((teamSlotByte1 & 15) >>> 0);
			this.teamSlots[1] = (byte) ((teamSlotByte1 & 240) >>> 4);
			
			if (numTeams > 2) {
				byte teamSlotByte2 = in.readByte();
				
				this.teamSlots[2] = (byte) ((teamSlotByte2 & 15) >>> 0);
				
				if(numTeams > 3) {
					this.teamSlots[3] = (byte) ((teamSlotByte2 & 240) >>> 4);
				}
			}
		}

		this.bonusMode = in.readByte();
		this.maxRounds = in.readByte();
		this.region = Objective.fromOrdinal(in.readByte());
		this.spectatorCount = in.readByte();
		// Skips the byte the writers fill from _dc.
		in.readByte();
		this.timeLimit = in.readInt();
		this.finished = in.readBoolean();

		return true;
	}

	public static byte[] writeTopScoresData(PacketWriter out, Player[] slotPlayers, short maxPing, Player[] players,
			int playerCount, GameMode gameType, Visibility gameSpeed, WorldSize arenaSize, String gameName,
			byte[] extraData, boolean isRanked, boolean isPrivate, int gameId, boolean allowSpectators,
			boolean hasTeamSlots, boolean isSolo, int spectatorCount, boolean hasLateJoin, int scoreLimit,
			ClanWarSize weather, boolean isCustom, int bonusMode, int maxRounds, Objective region, int _dc, int timeLimit,
			boolean finished) {
		int pos = 0;
		int computedPlayerCount = 0;

		try {
			Packet.writeHeader(out, PacketType.TOP_SCORES);

			out.writeUTF(gameName);
			out.writeInt(gameId);
			out.writeShort(maxPing);
			out.writeByte(gameType.ordinal());

			byte compressed = 0;
			compressed |= (gameSpeed.ordinal() << 0) & 3;
			compressed |= (arenaSize.ordinal() << 2) & 12;
			compressed |= ((isRanked ? 1 : 0) << 4) & 16;
			compressed |= ((isPrivate ? 1 : 0) << 5) & 32;
			compressed |= ((allowSpectators ? 1 : 0) << 6) & 64;
			compressed |= ((isSolo ? 1 : 0) << 7) & 128;
			out.writeByte(compressed);

			out.writeByte((byte) playerCount);

			// Placeholder for the number of players actually written, patched after encoding
			pos = out.size();
			out.writeByte((byte) 0);

			for (int i = 0; i < playerCount; i++) {
				// A player is written if playing, or always when hasTeamSlots is set; players must
				// hold at least playerCount entries.
				if (players[i].playing || hasTeamSlots) {
					computedPlayerCount++;

					int xp = -1;
					// The short carries the level derived from account xp, or -1 when account
					// stats are disabled.
					if (players[i].accountStats.enabled)
						xp = XpCurve.levelForSlow(players[i].accountStats.xp);

					out.writeShort(xp);

					byte data = 0;
					data |= (players[i].getRoomId() << 0) & 31;

					// For BATTLE_ROYALE the whole byte is the room id and replaces the packed
					// bits; otherwise a null team is packed as 7.
					if (gameType == GameMode.BATTLE_ROYALE)
						data = (byte) players[i].getRoomId();
					else
						data |= ((players[i].team == null ? 7 : players[i].team.type) << 5) & 224;

					out.writeByte(data);
				}
			}

			int slotScoresWritten = 0;
			int slotCount = slotPlayers.length;

			// Takes up to five qualifying slot players in array order, then pads; e.g. three
			// qualifying players leave two padding entries with id -1 and score 0.
			for (int i = 0; i < slotCount; i++) {
				Player slotPlayer = slotPlayers[i];

				if (slotPlayer.playing || hasTeamSlots) {
					out.writeByte((byte) slotPlayer.getRoomId());
					out.writeInt24(slotPlayer.getScore());

					slotScoresWritten++;

					if (slotScoresWritten >= 5)
						break;
				}
			}

			while (slotScoresWritten < 5) {
				out.writeByte((byte) -1);
				out.writeInt24(0);
				slotScoresWritten++;
			}

			byte lateJoinComp = 0;
			lateJoinComp |= ((hasLateJoin ? 1 : 0) << 0) & 1;
			// Limits above 127 are clamped to fit the seven bits; e.g. 200 is sent as 127.
			lateJoinComp |= (Math.min(scoreLimit, 0x7F) << 1) & 254;
			out.writeByte(lateJoinComp);

			byte customWeatherComp = 0;
			customWeatherComp |= ((hasTeamSlots ? 1 : 0) << 0) & 1;
			customWeatherComp |= (weather.ordinal() << 1) & 126;
			customWeatherComp |= ((isCustom ? 1 : 0) << 7) & 128;
			out.writeByte(customWeatherComp);
			
			// The length goes out as one byte, so extraData must hold at most 255 bytes for decode
			// to read it back.
			out.writeByte(extraData.length);
			out.write(extraData);
			
			if(hasTeamSlots && !isSolo) {
				byte teamSizeByte = 0;
				// Takes the two sizes from the slotIndex of the first two players, so players
				// needs at least two entries here.
				teamSizeByte |= (players[0].slotIndex << 0) & 15;
				teamSizeByte |= (players[1].slotIndex << 4) & 240;
				out.writeByte(teamSizeByte);
			}

			out.writeByte(bonusMode);
			out.writeByte(maxRounds);
			out.writeByte(region.ordinal());
			out.writeByte(spectatorCount);
			out.writeByte(_dc);
			out.writeInt(timeLimit);
			out.writeBoolean(finished);
		} catch (Exception e) {
			Logger.log(Level.SEVERE, "Exception occurred writing data. " + e.toString(), e);
			return null;
		}

		byte[] data = out.toBytes();
		// Example: playerCount 6, where two players are neither playing nor covered by
		// hasTeamSlots, writes 4 entries, so the byte at pos becomes 4.
		data[pos] = (byte) computedPlayerCount;

		return data;
	}

	public static byte[] writeTeamScoresData(PacketWriter out, ColoredCell[] teamsClone, short maxPing,
			Player[] players, int playerCount, GameMode gameType, Visibility gameSpeed, WorldSize arenaSize,
			String gameName, byte[] extraData, boolean isRanked, boolean isPrivate, boolean allowSpectators,
			boolean hasTeamSlots, int gameId, boolean isSolo, int spectatorCount, boolean hasLateJoin, int scoreLimit,
			ClanWarSize weather, ColoredCell[] sortedTeams, boolean isCustom, int bonusMode, int maxRounds,
			Objective region, int _dc, int timeLimit, boolean finished) {
		int pos = 0;
		int computedPlayerCount = 0;

		try {
			Packet.writeHeader(out, PacketType.TOP_SCORES);

			out.writeUTF(gameName);
			out.writeInt(gameId);
			out.writeShort(maxPing);
			out.writeByte(gameType.ordinal());

			byte compressed = 0;
			compressed |= (gameSpeed.ordinal() << 0) & 3;
			compressed |= (arenaSize.ordinal() << 2) & 12;
			compressed |= ((isRanked ? 1 : 0) << 4) & 16;
			compressed |= ((isPrivate ? 1 : 0) << 5) & 32;
			compressed |= ((allowSpectators ? 1 : 0) << 6) & 64;
			compressed |= ((isSolo ? 1 : 0) << 7) & 128;
			out.writeByte(compressed);

			out.writeByte((byte) playerCount);

			// Placeholder for the number of players actually written, patched after encoding
			pos = out.size();
			out.writeByte((byte) 0);

			for (int i = 0; i < playerCount; i++) {
				if (players[i].playing || hasTeamSlots) {
					computedPlayerCount++;

					int xp = -1;
					if (players[i].accountStats.enabled)
						xp = XpCurve.levelForSlow(players[i].accountStats.xp);

					out.writeShort(xp);

					byte data = 0;
					data |= (players[i].getRoomId() << 0) & 31;
					data |= ((players[i].team == null ? 7 : players[i].team.type) << 5) & 224;

					out.writeByte(data);
				}
			}

			// Fills the five slot entries from the first five teams in teamsClone, each as its
			// type and score, and pads the missing ones with id -1 and score 0.
			for (int i = 0; i < 5; i++) {
				if (i < teamsClone.length) {
					out.writeByte((byte) teamsClone[i].type);
					out.writeInt24(teamsClone[i].score);
				} else {
					out.writeByte((byte) -1);
					out.writeInt24(0);
				}
			}

			byte lateJoinComp = 0;
			lateJoinComp |= ((hasLateJoin ? 1 : 0) << 0) & 1;
			lateJoinComp |= (Math.min(scoreLimit, 0x7F) << 1) & 254;
			out.writeByte(lateJoinComp);

			byte customWeatherComp = 0;
			customWeatherComp |= ((hasTeamSlots ? 1 : 0) << 0) & 1;
			customWeatherComp |= (weather.ordinal() << 1) & 126;
			customWeatherComp |= ((isCustom ? 1 : 0) << 7) & 128;
			out.writeByte(customWeatherComp);
			
			out.writeByte(extraData.length);
			out.write(extraData);
			
			if(hasTeamSlots && !isSolo) {
				byte teamSizeByte = 0;
				teamSizeByte |= (players[0].slotIndex << 0) & 15;
				teamSizeByte |= (players[1].slotIndex << 4) & 240;
				out.writeByte(teamSizeByte);
			}

			// Emits the team-slot bytes that decode reads for TEAM_DEATHMATCH, taken from the slot
			// counts in sortedTeams; sortedTeams needs at least as many entries as the team count,
			// and never fewer than two.
			if (gameType == GameMode.TEAM_DEATHMATCH) {
				int numTeams = GameLoop.teamCountFor(gameType, arenaSize);

				byte teamSlotByte = 0;
				teamSlotByte |= (sortedTeams[0].slotCount << 0) & 15;
				teamSlotByte |= (sortedTeams[1].slotCount << 4) & 240;
				out.writeByte(teamSlotByte);

				if (numTeams > 2) {
					teamSlotByte = 0;
					teamSlotByte |= (sortedTeams[2].slotCount << 0) & 15;
					
					if(numTeams > 3) {
						teamSlotByte |= (sortedTeams[3].slotCount << 4) & 240;
					}
					
					out.writeByte(teamSlotByte);
				}
			}

			out.writeByte(bonusMode);
			out.writeByte(maxRounds);
			out.writeByte(region.ordinal());
			out.writeByte(spectatorCount);
			out.writeByte(_dc);
			out.writeInt(timeLimit);
			out.writeBoolean(finished);
		} catch (Exception e) {
			Logger.log(Level.SEVERE, "Exception occurred writing data. " + e.toString(), e);
			return null;
		}

		byte[] data = out.toBytes();
		// Overwrites the placeholder with the number of player entries written, as the other
		// writer does.
		data[pos] = (byte) computedPlayerCount;

		return data;
	}
}
