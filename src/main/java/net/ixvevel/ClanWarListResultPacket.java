/*
 * Decodes a clan war list: the selected clan id, a count of entries, and for each entry its name,
 * color bytes, id, player and spectator counts and two packed flag bytes. After the entries it may
 * read the invite list of the selected entry. Unknown state and mode values fall back to defaults
 * instead of failing.
 */
package net.ixvevel;

import app.packet2.RawPacket;
import app.packet2.PacketReader;

import clan.ClanMember;
import clan.ClanRules;
import software.torrozo.nebuluous_engine.clanwars.ClanWarMode;
import software.torrozo.nebuluous_engine.clanwars.ClanWarSize;
import clanwar.ClanWarInvitee;
import software.torrozo.nebuluous_engine.clanwars.ClanWarStatus;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClanWarListResultPacket extends Packet {

	public int selectedClanId;
	public List<ClanMember> clans = new ArrayList<ClanMember>();

	public ClanWarListResultPacket() {
		super(PacketType.CLAN_WAR_LIST_RESULT);
	}

	@Override
	public boolean decode(RawPacket packet) throws IOException {
		DataInputStream in = new PacketReader(new ByteArrayInputStream(packet.data));
		ClanMember self = null;
		selectedClanId = in.readInt();
		// The count is a signed byte, so at most 127 entries are read.
		byte length = in.readByte();
		byte tmp;
		// Clearing first means decoding again replaces the list instead of appending to it.
		clans.clear();
		for (int i = 0; i < length; ++i) {
			ClanMember mmb = new ClanMember();
			mmb.name = in.readUTF();
			// The color array is prefixed by an unsigned byte length, so it holds 0 to 255 bytes.
			mmb.color = new byte[in.readUnsignedByte()];
			in.readFully(mmb.color);
			mmb.id = in.readInt();
			mmb.playerCount = in.readByte();
			mmb.spectatorCount = in.readByte();
			tmp = in.readByte();
			// Packed byte: bits 0-2 state, bits 3-4 team size, bit 5 closed (invite only). Example: 0x0B
			// gives state 3, size 1, open.
			byte x = (byte) (tmp >>> 0 & 7);
			byte y = (byte) (tmp >>> 3 & 3);
			mmb.open = (byte) (tmp >>> 5 & 1) == 0;
			// A state value past the enum falls back to INVALID; masking keeps x non-negative.
			if (x < 0 || x >= ClanWarStatus.allValues.length)
				x = (byte) ClanWarStatus.INVALID.ordinal();
			mmb.state = ClanWarStatus.allValues[x];
			mmb.teamSize = ClanWarSize.fromOrdinal(y);
			tmp = in.readByte();
			// Second packed byte: bits 0-3 mode, bit 4 mayhem flag. Out-of-range mode falls back
			// to ALL.
			byte p = (byte) ((tmp >>> 0) & 0x0F);
			byte q = (byte) ((tmp >>> 4) & 0x01);
			mmb.mayhem = (q == 1);
			if (p < 0 || p >= ClanWarMode.VALUES.length)
				p = (byte) ClanWarMode.ALL.ordinal();
			mmb.mode = ClanWarMode.VALUES[p];
			// maxPlayers is not sent; it comes from the rules for the decoded team size.
			mmb.maxPlayers = ClanRules.forRank(mmb.teamSize).teamSize;
			mmb.invitees = new ArrayList<ClanWarInvitee>();
			// If several entries carry the selected id, the last one becomes self.
			if (mmb.id == selectedClanId)
				self = mmb;
			clans.add(mmb);
		}

		// Invitees are read only when the selected clan appeared in the list and bytes remain;
		// otherwise any trailing data is ignored.
		if (self != null && in.available() > 0) {
			byte alen = in.readByte();
			for (int i = 0; i < alen; ++i) {
				ClanWarInvitee inv = new ClanWarInvitee(0);
				inv.id = in.readInt();
				inv.name = in.readUTF();
				inv.accepted = in.readBoolean();
				self.invitees.add(inv);
			}
		}

		return true;
	}

}
