/*
 * Parses one arena listing. It reads the arena's name and id, then a packed byte holding state,
 * privacy, slots and team size, then a signed team count. Each team has a name, an id, a packed
 * byte for ready flag and format, and a one-byte score. The per-team values go into five parallel
 * lists, indexed by team position.
 */
package net.ixvevel;

import app.packet2.RawPacket;

import software.torrozo.nebuluous_engine.team_arenas.TeamArenaSize;
import software.torrozo.nebuluous_engine.team_arenas.ArenaTeam;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TeamArenaListResult extends Packet
{
	public int arenaId;
	public String arenaName;
	public ArenaTeam.Status arenaState;
	public boolean isPrivate;
	public int slots;
	public int teamSize;
	public List<Integer> teamIds;
	public List<String> teamNames;
	public List<TeamArenaSize> formats;
	public List<Boolean> readyFlags;
	public List<Integer> scores;
	/**
	 * Team count from the last decode. A byte of 0x80 or more reads as negative, and the team loop
	 * then does not run.
	 */
	int teamCount;
	public TeamArenaListResult()
	{
		super(PacketType.TEAM_ARENA_LIST_RESULT);
		this.arenaId = 0;
		this.arenaName = "";
		this.arenaState = ArenaTeam.Status.INVALID;
		this.isPrivate = false;
		this.slots = 0;
		this.teamSize = 0;
		this.teamIds = new ArrayList<>();
		this.teamNames = new ArrayList<>();
		this.formats = new ArrayList<>();
		this.readyFlags = new ArrayList<>();
		this.scores = new ArrayList<>();
		this.teamCount = 0;
	}

	@Override
	public boolean decode(RawPacket data) throws IOException
	{
		PacketInputStream input = new PacketInputStream(new ByteArrayInputStream(data.data));
		this.arenaName = input.readUTF();
		this.arenaId = input.readInt();
		// Packed byte: bits 0-2 state, bit 3 private, bits 4-5 slots, bits 6-7 team size
		byte flags = input.readByte();
		byte stateIndex = (byte) ((flags & 7) >>> 0);
		this.isPrivate = (byte) ((flags & 8) >>> 3) == 1;
		// Example: flags 0x5B gives state 3, private true, slots 1 and team size 1.
		this.slots = (byte) ((flags & 0x30) >>> 4);
		this.teamSize = (byte) ((flags & 0xc0) >>> 6);
		this.arenaState = ArenaTeam.Status.INVALID;
		// State indices beyond ArenaTeam.Status.CONSTANTS leave the state as INVALID.
		if (stateIndex >= 0 && stateIndex < ArenaTeam.Status.CONSTANTS.length)
		{
			this.arenaState = ArenaTeam.Status.CONSTANTS[stateIndex];
		}

		this.teamCount = input.readByte();
		this.teamIds.clear();
		this.teamNames.clear();
		for (int sel = 0; sel < this.teamCount; sel++)
		{
			this.teamNames.add(input.readUTF());
			this.teamIds.add(input.readInt());
			// Bit 0 ready, bits 1-2 arena format
			byte readyFlags = input.readByte();
			// Example: a byte of 0x05 gives ready true and format index 2.
			this.readyFlags.add(((readyFlags & 1) >>> 0) == 1);
			byte formatIndex = (byte) ((readyFlags & 6) >>> 1);
			// formatIndex is 0..3. Any index that is not a valid TeamArenaSize falls back to
			// TWO_V_TWO.
			TeamArenaSize chosenFormat = TeamArenaSize.TWO_V_TWO;
			if (formatIndex >= 0 && formatIndex < TeamArenaSize.CONSTANTS.length)
			{
				chosenFormat = TeamArenaSize.CONSTANTS[formatIndex];
			}

			this.formats.add(chosenFormat);
			// Scores are signed, so a byte of 0xFF is stored as -1.
			this.scores.add(Integer.valueOf(input.readByte()));
		}
		return true;
	}
}
