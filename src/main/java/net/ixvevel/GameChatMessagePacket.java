/*
 * Encodes and decodes game chat messages. Both writers emit the same field order after the request
 * header: sender, message, channel, team flag, timestamp, color bytes, admin flag, chat type and a
 * trailing int. decode reads the first five fields unconditionally and every later field only if
 * bytes remain, so shorter payloads still decode with defaults. A write exception is logged and
 * yields null.
 */
package net.ixvevel;

import app.packet2.RawPacket;

import app.game.Theme;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.logging.Level;
import logging.Logger;

public class GameChatMessagePacket extends Packet {
	
	public String senderName, message;
	public int channelId;
	public boolean isTeamChat;
	public long timestamp;
	public byte[] aliasColors;
	public boolean isAdmin;
	public Theme chatType;
	public int chatFlags;
	
	public GameChatMessagePacket() {
		super(PacketType.GAME_CHAT_MESSAGE);
	}
	
	/**
	 * The channel is -1, the team flag is false and the timestamp is 0. The sessionId goes in the
	 * trailing int, which decode stores as chatFlags.
	 */
	public static byte[] writeGameChatIncoming(PacketWriter w, int id, String message, String senderName, Theme chatType, byte[] aliasColors, boolean admin, int sessionId) {
		try {
			writeHeaderWithRequestId(w, PacketType.GAME_CHAT_MESSAGE, id);
			w.writeUTF(senderName);
			w.writeUTF(message);
			w.writeInt(-1);
			w.writeBoolean(false);
			w.writeLong(0);
			w.writeByte(aliasColors.length);
			w.write(aliasColors, 0, aliasColors.length);
			w.writeBoolean(admin);
			w.writeByte(chatType.ordinal());
			w.writeInt(sessionId);
		} catch (Exception e) {
			Logger.log(Level.SEVERE, "Exception occurred writing data.\n" + e.toString(), e);
			return null;
		}
		return w.toBytes();
	}
	
	/**
	 * Unlike the incoming writer, this takes a real channel, team flag and timestamp, and always
	 * ends with 0.
	 */
	public static byte[] writeGameChatOutgoing(
			PacketWriter w, int id, String senderName, Theme chatType, 
			byte[] aliasColors, int channelId, boolean isTeamChat, 
			long timestamp, String message, boolean admin) {
		try {
			writeHeaderWithRequestId(w, PacketType.GAME_CHAT_MESSAGE, id);
			w.writeUTF(senderName);
			w.writeUTF(message);
			w.writeInt(channelId);
			w.writeBoolean(isTeamChat);
			w.writeLong(timestamp);
			w.writeByte(aliasColors.length);
			w.write(aliasColors, 0, aliasColors.length);
			w.writeBoolean(admin);
			w.writeByte(chatType.ordinal());
			w.writeInt(0);
		} catch (Exception e) {
			Logger.log(Level.SEVERE, "Exception occurred writing data.\n" + e.toString(), e);
			return null;
		}
		return w.toBytes();
	}

	@Override
	public boolean decode(RawPacket p) throws IOException {
		requestId = p.requestId;
		DataInputStream s = new PacketInputStream(new ByteArrayInputStream(p.data));
		senderName = s.readUTF();
		message = s.readUTF();
		channelId = s.readInt();
		isTeamChat = s.readBoolean();
		timestamp = s.readLong();
		
		// Missing colors give an empty array. A declared length above 16 throws RuntimeException.
		if (s.available() > 0) {
			aliasColors = new byte[s.readByte()];
			if (aliasColors.length > 16) {
				throw new RuntimeException("INVALID ALIAS COLORS LENGTH!");
			}
			s.readFully(aliasColors, 0, aliasColors.length);
		} else {
			aliasColors = new byte[0];
		}
		
		if (s.available() > 0) {
			isAdmin = s.readBoolean();
		} else {
			isAdmin = false;
		}
		
		// The chat type byte is mapped through Theme.fromId. Without it, the type is
		// Theme.DEFAULT.
		if (s.available() > 0) {
			byte read = s.readByte();
			chatType = Theme.fromId(read);
		} else {
			chatType = Theme.DEFAULT;
		}
		
		// Without a trailing int, chatFlags falls back to 0.
		if (s.available() > 0) {
			int read = s.readInt(); 
			chatFlags = read;
		} else {
			chatFlags = 0;
		}
		
		return true;
	}

}
