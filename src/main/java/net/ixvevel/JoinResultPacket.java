/*
 * Encodes join results and decodes them into public fields. Every layout starts with the request
 * header and a JoinResult ordinal byte, and ends with a long. Between them, a long fixed-order
 * body appears only when the code is SUCCESS. writeFailure and writeFailureWithTime produce the
 * short form. writeSuccess produces the long form for SUCCESS and falls back to the short form for
 * any other code. decode branches on the same code byte, so the reader's field order is what fixes
 * the layout the sender must use. Write exceptions are logged and return null.
 */
package net.ixvevel;

import software.torrozo.nebuluous_engine.networking.JoinResult;
import app.packet2.RawPacket;

import app.game.Avatar;
import app.game.ColoredCell;
import app.game.Halo;
import app.game.Hat;
import app.game.ItemEffect;
import app.game.Mode;
import app.game.Pet;
import app.game.ParticleType;
import app.game.Rank;
import app.game.Theme;
import app.game.TimeUtil;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.logging.Level;
import logging.Logger;

public class JoinResultPacket extends Packet {
	
	public JoinResult result;
	public byte flags;
	public String accountName;
	public Theme gameType;
	public ItemEffect speed;
	public boolean isPrivate;
	public Avatar clientType, serverType;
	public int tickRate;
	public byte[] secret, aliasColors;
	
	public int localId, sessionId;
	
	public byte difficulty;
	public int startTime, maxLevel, minLevel, scoreLimit, timeLimit;
	public long lastSeen, extraLong;
	public String mapName, token, serverName;
	public Hat mapType;
	public ParticleType victoryType;
	public Halo teamMode;
	public float rate;
	public Mode gameMode;
	public Rank role;
	public int accessLevel;
	public int maxPlayers, slotCount, capacity;
	public short port, maxSpectators;
	public byte spectatorMode, roomType, colorFlags;
	public byte[] extraData;
	public int apiVersion;
	
	public JoinResultPacket() {
		super(PacketType.JOIN_RESULT);
	}
	
	/**
	 * Delegates with an expire time of 0.
	 */
	public static byte[] writeFailure(PacketWriter w, int id, JoinResult code) {
		return JoinResultPacket.writeFailureWithTime(w, id, code, 0);
	}
	
	public static byte[] writeFailureWithTime(PacketWriter w, int id, JoinResult code, long expireTime) {
		// A SUCCESS code would make decode expect the full body, which this short layout does not
		// carry, so it is refused with InvalidParameterException.
		if (code == JoinResult.SUCCESS)
			throw new InvalidParameterException("result");

		try {
			writeHeaderWithRequestId(w, PacketType.JOIN_RESULT, id);
			w.writeByte(code.ordinal());
			w.writeLong(expireTime);
		} catch (Exception e) {
			Logger.log(Level.SEVERE, "Exception occurred writing data. " + e.toString(), e);
			return null;
		}
		return w.toBytes();
	}
	
	public static byte[] writeSuccess(
			PacketWriter w, int id, 
			JoinResult code, int flags, String accountName, Theme gameType, ItemEffect speed, byte[] aliasColors, 
			short clientType, short serverType, float rate, byte colorFlags, int apiVersion, int tickRate, int sessionId, 
			ColoredCell roomType, int localId, long lastSeen, String token, byte[] secret, Rank accessLevel, int level, int maxPlayers, 
			int slotCount, int capacity, boolean isPrivate, Mode gameMode, int startTime, long dateJoined, Pet role,
			String serverName, Hat mapType, int scoreLimit, Halo teamMode, Pet spectatorMode, String mapName, 
			int minLevel, int maxLevel, int timeLimit, ParticleType victoryType, byte[] extraData) {
		try {
			writeHeaderWithRequestId(w, PacketType.JOIN_RESULT, id);
			w.writeByte(code.ordinal());
			// For any other code, only the code byte and dateJoined are written, which matches the
			// failure layout byte for byte.
			if (code == JoinResult.SUCCESS) {					
				w.writeByte(flags);
				w.writeShort(clientType);
				w.writeInt(localId);
				// A null roomType is written as -1.
				w.writeByte(roomType == null ? -1 : roomType.type);
				w.writeUTF(accountName);
				w.writeInt(sessionId);
				w.writeLong(lastSeen);
				w.writeUTF(token);
				w.writeByte(level);
				w.writeInt(maxPlayers);
				w.writeBoolean(isPrivate);
				w.writeByte(colorFlags);
				w.writeInt(apiVersion);
				// Byte arrays are written as a single length byte followed by their bytes. decode
				// later rebuilds each one with new byte[readByte()].
				w.writeByte(aliasColors.length);
				w.write(aliasColors);
				w.writeByte(secret.length);
				w.write(secret);
				
				w.writeByte(gameMode.ordinal()); 
				w.writeInt(startTime);					
				w.writeByte(accessLevel.ordinal());
				w.writeByte(role.id);
				w.writeShort(role.getCode());
				w.writeUTF(serverName);
				w.writeByte(mapType.index);
				w.writeInt(scoreLimit);
				w.writeByte(teamMode.index);
				w.writeByte(spectatorMode.id);
				w.writeShort(spectatorMode.getCode());
				w.writeUTF(mapName);
				w.writeInt(minLevel);
				w.writeInt(maxLevel);
				w.writeInt(timeLimit);
				w.writeByte(victoryType.id);
				w.writeByte(gameType.ordinal()); 
				// first extra byte, or the default when there is none
				w.writeByte(extraData.length > 0 ? extraData[0] : TimeUtil.defaultBytes[0]); 
				w.writeByte(speed.ordinal()); 
				w.writeShort(serverType);
				// The float is packed into a short over the range 0 to 60. decode unpacks it with
				// the same bounds, so both ends must keep them equal.
				w.writeScaledShort(rate, 0f, 60f);
				w.writeInt(tickRate);
				
				w.writeByte(extraData.length);
				w.write(extraData);
				
				w.writeByte(slotCount);
				// The capacity occupies three bytes. decode reads it back with readUnsigned24.
				w.writeInt24(capacity);
			} 
			// Written for every code, so decode always reads a final long into extraLong, whether
			// or not the result was a success.
			w.writeLong(dateJoined);
		} catch (Exception e) {
			Logger.log(Level.SEVERE, "Exception occurred writing data. " + e.toString(), e);
			return null;
		}
		return w.toBytes();
	}

	@Override
	public boolean decode(RawPacket p) throws IOException {
		requestId = p.requestId;
		PacketInputStream s = new PacketInputStream(new ByteArrayInputStream(p.data));
		// The body below is read only for SUCCESS. Any other code goes straight to the trailing
		// long.
		result = JoinResult.fromOrdinal(s.readByte());
		if (result == JoinResult.SUCCESS) {
			flags 		= s.readByte();
			clientType 	= Avatar.fromId(s.readShort());
			localId 	= s.readInt();
			roomType 	= s.readByte();
			accountName = s.readUTF();
			sessionId 	= s.readInt();
			lastSeen	= s.readLong();
			token 		= s.readUTF();
			accessLevel	= s.readByte();

			maxPlayers 	= s.readInt();
			isPrivate 	= s.readBoolean();
			colorFlags	= s.readByte();
			apiVersion	= s.readInt();
			
			// Alias colors declared longer than 16 throw RuntimeException. The secret array below
			// has no such cap.
			aliasColors = new byte[s.readByte()];
			if (aliasColors.length > 16) {
				throw new RuntimeException("INVALID ALIAS COLORS LENGTH!");
			}
			s.readFully(aliasColors);
			
			secret 		= new byte[s.readByte()];
						s.readFully(secret);
			gameMode	= Mode.fromCode(s.readByte()); 
			startTime 	= s.readInt();
			role 		= Rank.fromByte(s.readByte());
			spectatorMode = s.readByte();
			maxSpectators = s.readShort();
			serverName = s.readUTF();
			mapType = Hat.fromIndex(s.readByte());
			scoreLimit = s.readInt();
			teamMode 	= Halo.fromIndex(s.readByte());
			difficulty = s.readByte();
			port 	= s.readShort();
			mapName = s.readUTF();
			minLevel = s.readInt();
			maxLevel = s.readInt();
			timeLimit = s.readInt();
			victoryType = ParticleType.fromId(s.readByte());
			gameType 	= Theme.fromId(s.readByte()); 
			// This skips the single byte taken from extraData[0] or the default. The full
			// extraData array arrives later with its own length byte.
			s.readByte(); 
			speed 		= ItemEffect.fromByte(s.readByte()); 
			serverType 	= Avatar.fromId(s.readShort());
			// This uses the same 0 to 60 range as writeScaledShort in writeSuccess.
			rate 		= s.readScaledShort(0f, 60f);
			tickRate 	= s.readInt();
			
			extraData 	= new byte[s.readByte()];
						  s.readFully(extraData);
			
			slotCount 	= s.readByte();
			capacity 	= s.readUnsigned24();
		}
		// For failures, this is the expire time written by writeFailureWithTime, and 0 when it
		// comes from writeFailure.
		extraLong = s.readLong(); 
		return true;
	}
	
}
