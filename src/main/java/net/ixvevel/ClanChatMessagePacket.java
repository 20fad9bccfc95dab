/*
 * Encodes and decodes clan chat messages. Both static writers put the request header first and
 * then the same field order that decode reads: clan name, sender name, rank byte, level, time,
 * color bytes and a trailing int. On any write exception, they log at SEVERE and return null
 * instead of bytes, so callers must check for null.
 */
package net.ixvevel;

import app.packet2.RawPacket;

import app.game.Rank;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.logging.Level;
import logging.Logger;

public class ClanChatMessagePacket extends Packet {
	
	public String clanName, senderName;
	public Rank senderRank;
	public int senderLevel;
	public long sentAt;
	public byte[] accountColors;
	
	public ClanChatMessagePacket() {
		super(PacketType.CLAN_CHAT_MESSAGE);
	}
	
	/**
	 * Builds a system message. The clan name is empty, the text goes in the sender-name slot, the
	 * rank is INVALID, the level is -1, the time is 0 and there are no colors. The last int
	 * carries the caller's value.
	 */
	public static byte[] writeSystemClanChat(PacketWriter w, int id, String message, int unused) {
		try {
			writeHeaderWithRequestId(w, PacketType.CLAN_CHAT_MESSAGE, id);
			w.writeUTF("");
			w.writeUTF(message);
			w.writeByte(Rank.INVALID.ordinal());
			w.writeInt(-1);
			w.writeLong(0);
			w.writeByte(0); // mixed colors length
			w.writeInt(unused);
		} catch (Exception e) {
			Logger.log(Level.SEVERE, "Exception occurred writing data.\n" + e.toString(), e);
			return null;
		}
		return w.toBytes();
	}
	
	public static byte[] writeClanChatMessage(PacketWriter w, int id, String clanName, byte[] mixedColors, String senderName, Rank senderRank, int level, long sentAt) {
		try {
			writeHeaderWithRequestId(w, PacketType.CLAN_CHAT_MESSAGE, id);
			w.writeUTF(clanName);
			w.writeUTF(senderName);
			w.writeByte(senderRank.ordinal());
			w.writeInt(level);
			w.writeLong(sentAt);
			w.writeByte(mixedColors.length);
			w.write(mixedColors, 0, mixedColors.length);
			w.writeInt(0);
		} catch (Exception e) {
			Logger.log(Level.SEVERE, "Exception occurred writing data.\n" + e.toString(), e);
			return null;
		}
		return w.toBytes();
	}

	public boolean decode(RawPacket p) throws IOException {
		this.requestId = p.requestId;
		DataInputStream s = new PacketInputStream(new ByteArrayInputStream(p.data));
		clanName = s.readUTF();
		senderName = s.readUTF();
		byte part = s.readByte();
		// out-of-range ranks fall back to INVALID
		if (part < 0 || part >= Rank.VALUES.length) {
			part = (byte) Rank.INVALID.ordinal();
		}
		senderRank = Rank.VALUES[part];
		senderLevel = s.readInt();
		sentAt = s.readLong();
		// Colors are optional, so a payload that ends after the time decodes with an empty array.
		// A declared length above 16 throws RuntimeException before any color byte is read.
		if (s.available() > 0) {
			accountColors = new byte[s.readByte()];
			if (accountColors.length > 16) {
				throw new RuntimeException("INVALID ACCOUNT COLORS LENGTH!");
			}
			s.readFully(accountColors, 0, accountColors.length);
		} else {
			accountColors = new byte[0];
		}
		// The trailing int from the writers is read and dropped when present.
		if (s.available() > 0) {
			s.readInt();
		}
		return true;
	}

}
