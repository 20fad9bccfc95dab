/*
 * Handles the connection request in two forms. In the versioned form, written by encode and read
 * by decode, the client's version short decides which later fields are present: decode reads each
 * field only once the version reaches the point where that field exists. The wrapper form, read by
 * decodeExtended and written by serializeWrapper, carries only sessionId, version and a
 * ClientRecord held in data.
 */
package net.ixvevel;

import app.packet2.RawPacket;

import app.game.Avatar;
import app.game.ClientRecord;
import app.game.EjectType;
import app.game.GameMode;
import app.game.Halo;
import app.game.Hat;
import app.game.ItemEffect;
import app.game.ParticleType;
import app.game.Pet;
import app.game.PresenceStatus;
import app.game.TimeUtil;
import app.game.Theme;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Level;
import logging.Logger;

public class ConnectRequestPacket extends Packet
{
	public int sessionId;
	public int platform;
	public short version;
	public byte[] aliasColors;
	public byte[] levelColors;
	/**
	 * Holds a ClientRecord after decodeExtended. serializeWrapper casts it back, so any other
	 * object here makes serializeWrapper log the error and return null.
	 */
	public Object data;
	/**
	 * Set by decode from the RawPacket itself, which must therefore be a ClientSession.
	 */
	public ClientSession connection;
	public float scale = 1.0F;
	public ConnectRequestPacket() { super(PacketType.CONNECT_REQUEST); }
	public static byte[] encode(PacketWriter writer, int requestId, int challengeHash, int sessionToken, int clientHash, String name, PresenceStatus clientStatus, short versionNumber, boolean directLogin, String exitLink, Theme displayMode, ItemEffect itemEffect, byte[] aliasColors, Avatar avatar, Avatar partner, float zoomLevel, EjectType eject, int testArg, int timeLimit, byte ticks, int reserved, String tag, Hat theme, int tagSize, Halo cameraMode, byte flags, String avatarUrl, int timestamp, int ticks_, ParticleType avatarUrl_, byte[] levelColors)
	{
		try
		{
			// The header's request id is always 0 here. The caller's requestId travels as the
			// first body int, which decode stores as sessionId.
			Packet.writeHeaderWithRequestId(writer, PacketType.CONNECT_REQUEST, 0);
			writer.writeInt(requestId);
			// decode stores this byte as platform. It then reads and skips the next byte, the int
			// and the name string.
			writer.writeByte(challengeHash);
			writer.writeByte(sessionToken);
			writer.writeInt(clientHash);
			writer.writeUTF(name != null ? name : "");
			writer.writeByte(clientStatus.code);
			// This value drives every version gate in decode, and decode reads exactly this layout
			// when it is 1087 or higher.
			writer.writeShort(versionNumber);
			writer.writeBoolean(directLogin);
			writer.writeShort(avatar.getId());
			writer.writeUTF(exitLink);
			writer.writeByte(eject.id);
			writer.writeInt(testArg);
			writer.writeByte(aliasColors.length);
			writer.write(aliasColors);
			// From here each write lines up with a gated read in decode. ticks is read from
			// version 375 and reserved from 381. The tag and theme index are read from 383 as
			// language and hat index. tagSize is read from 387 as cameraMode, and the halo index
			// from 413.
			writer.writeByte(ticks);
			writer.writeInt(reserved);
			writer.writeUTF(tag);
			writer.writeByte(theme.index);
			writer.writeInt(tagSize);
			writer.writeByte(cameraMode.index);
			// flags, avatarUrl and timestamp form decode's version 433 group, read there as flags,
			// tag and tagSize. ticks_ is its version 449 gridSize, and avatarUrl_.id is its
			// version 463 particle type.
			writer.writeByte(flags);
			writer.writeUTF(avatarUrl);
			writer.writeInt(timestamp);
			writer.writeInt(ticks_);
			writer.writeByte(avatarUrl_.id);
			writer.writeByte(displayMode.ordinal());
			// The length-prefixed level colours match decode's version 835 branch, which rejects
			// more than 5 entries.
			writer.writeByte(levelColors.length);
			writer.write(levelColors);
			writer.writeByte(itemEffect.ordinal());
			writer.writeShort(partner.getId());
			writer.writeScaledShort(zoomLevel, 0.0F, 60.0F);
			writer.writeInt(timeLimit);
			// The send time in milliseconds is the long that decode reads from version 1087 on.
			writer.writeLong(System.currentTimeMillis());
		}
		catch (Exception e)
		{
			Logger.log(Level.SEVERE, "Exception occurred writing data. " + e.toString(), e);
			return null;
		}
		return writer.toBytes();
	}

	@Override
	public boolean decode(RawPacket data) throws IOException
	{
		// The cast needs the RawPacket to be a ClientSession; any other subtype throws
		// ClassCastException before anything is read.
		this.connection = (ClientSession) data;
		PacketInputStream input = new PacketInputStream(new ByteArrayInputStream(data.data));
		this.sessionId = input.readInt();
		this.platform = input.readByte();
		// The second byte, an int and the name string are read only to move past them.
		input.readByte();
		input.readInt();
		input.readUTF();
		byte status = input.readByte();
		PresenceStatus clientStatus = PresenceStatus.fromByte(status);
		// version is read before any gated field because every later branch compares against it.
		this.version = input.readShort();
		boolean direct = input.readBoolean();
		// Fields below are only present from the given client version on
		if (this.version > 251)
		{
			// Only sessionId, platform, version, aliasColors and levelColors are stored on the
			// packet. The other reads must still happen so that each later field starts at the
			// right offset.
			short sel = input.readShort();
			Avatar team = Avatar.fromId(sel);
			String exitLink = input.readUTF();
		}
		else
		{
			Avatar team = Avatar.DEFAULT;
		}

		EjectType eject;
		if (this.version >= 281)
		{
			eject = EjectType.fromId(input.readByte());
			int level = input.readInt();
		}
		else
		{
			eject = EjectType.NONE;
		}

		if (this.version >= 319)
		{
			// A length byte of 0x80 or more reads as negative, and the allocation throws
			// NegativeArraySizeException.
			this.aliasColors = new byte[input.readByte()];
			if (this.aliasColors.length > 16)
			{
				throw new RuntimeException("INVALID ALIAS COLORS LENGTH!");
			}

			input.readFully(this.aliasColors, 0, this.aliasColors.length);
		}
		else
		{
			this.aliasColors = new byte[0];
		}

		byte ticks;
		if (this.version >= 375)
		{
			ticks = input.readByte();
		}
		else
		{
			ticks = Pet.DEFAULT.code;
		}

		if (this.version >= 381)
		{
			int reserved = input.readInt();
		}

		Hat theme;
		if (this.version >= 383)
		{
			String language = input.readUTF();
			byte hatIndex = input.readByte();
			theme = Hat.fromIndex(hatIndex);
		}
		else
		{
			theme = Hat.none;
		}

		if (this.version >= 387)
		{
			int cameraMode = input.readInt();
		}

		Halo halo;
		if (this.version >= 413)
		{
			byte haloIndex = input.readByte();
			halo = Halo.fromIndex(haloIndex);
		}
		else
		{
			halo = Halo.background;
		}

		if (this.version >= 433)
		{
			byte flags = input.readByte();
			String tag = input.readUTF();
			int tagSize = input.readInt();
		}
		else
		{
			byte flags = Pet.DEFAULT.code;
		}

		if (this.version >= 449)
		{
			int gridSize = input.readInt();
		}

		ParticleType particleType;
		if (this.version >= 463)
		{
			byte particleIndex = input.readByte();
			particleType = ParticleType.fromId(particleIndex);
		}
		else
		{
			particleType = ParticleType.NONE;
		}

		Theme displayMode;
		if (this.version >= 507)
		{
			byte themeIndex = input.readByte();
			displayMode = Theme.fromId(themeIndex);
		}
		else
		{
			displayMode = Theme.DEFAULT;
		}

		// levelColors takes one of three shapes. At version 900 a length byte is read, followed by
		// up to 5 colours. At version 600 one byte is read and copied into all five slots. At
		// version 500 nothing is read and TimeUtil.defaults is used.
		if (this.version >= 835)
		{
			this.levelColors = new byte[input.readByte()];
			if (this.levelColors.length > 5)
			{
				throw new RuntimeException("INVALID LEVEL COLORS LENGTH");
			}

			input.readFully(this.levelColors);
		}
		else if (this.version >= 531)
		{
			// A single colour applied to all five levels
			this.levelColors = new byte[5];
			Arrays.fill(this.levelColors, input.readByte());
		}
		else
		{
			this.levelColors = TimeUtil.defaults;
		}

		ItemEffect itemEffect;
		if (this.version >= 541)
		{
			byte effectIndex = input.readByte();
			itemEffect = ItemEffect.fromByte(effectIndex);
		}
		else
		{
			itemEffect = ItemEffect.NONE;
		}

		if (this.version >= 681)
		{
			short partnerId = input.readShort();
			Avatar partner = Avatar.fromId(partnerId);
			// Zoom uses the same 0 to 60 scale as encode's writeScaledShort.
			float zoomLevel = input.readScaledShort(0.0F, 60.0F);
			int timeLimit = input.readInt();
		}
		else
		{
			Avatar partner = Avatar.DEFAULT;
		}

		if (this.version >= 1087)
		{
			long timestamp = input.readLong();
		}

		GameMode.CAMPAIGN.ordinal();

		// A truncated payload surfaces as an IOException from the reads; the method itself always
		// returns true.
		return true;
	}

	@Override
	public boolean decodeExtended(RawPacket data) throws IOException
	{
		// The wrapper form carries no request id of its own, so requestId is reset to 0.
		this.requestId = 0;
		PacketInputStream input = new PacketInputStream(new ByteArrayInputStream(data.data));
		this.sessionId = input.readInt();
		this.version = input.readShort();
		// ClientRecord.read consumes the rest of the payload. serializeWrapper writes it back with
		// ClientRecord.write, after the same sessionId and version.
		this.data = ClientRecord.read(input);
		return true;
	}

	public byte[] serializeWrapper(PacketWriter writer)
	{
		try
		{
			// Same header and request id 0 as encode, but followed by the wrapper layout that
			// decodeExtended reads.
			Packet.writeHeaderWithRequestId(writer, PacketType.CONNECT_REQUEST, 0);
			writer.writeInt(this.sessionId);
			writer.writeShort(this.version);
			((ClientRecord) this.data).write(writer);
		}
		catch (Exception e)
		{
			Logger.log(Level.SEVERE, "Exception occurred writing data. " + e.toString(), e);
			return null;
		}
		return writer.toBytes();
	}

	@Override
	public String toString() { return "ID " + this.sessionId + " wrapper " + this.connection + " data " + this.data; }
}
