/*
 * Decodes the group lobby list: a one-byte count, then for each lobby an id, two player counts, a
 * game mode id, a packed flags byte, a name, a password byte, a group id and, only for grouped
 * lobbies, a clan tag with colours. Each entry becomes a LobbyEntry when its mode and world size
 * ids are in range.
 */
package net.ixvevel;

import app.packet2.RawPacket;

import app.game.GameMode;
import app.game.ServerCapacity;
import app.game.WorldSize;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import lobby.LobbyEntry;

public class GroupLobbyListPacket extends Packet {

    public List<LobbyEntry> lobbies = new ArrayList<>();

    public GroupLobbyListPacket() {
        super(PacketType.GROUP_LOBBY_LIST_RESULT);
    }

    @Override
    public boolean decode(RawPacket raw) throws IOException {
        DataInputStream reader = new PacketInputStream(new ByteArrayInputStream(raw.data));

        byte lobbyCount = reader.readByte();

        lobbies.clear();
        for (int i = 0; i < lobbyCount; i++) {
            int id = reader.readInt();
            byte playerCount = reader.readByte();
            byte currentPlayerCount = reader.readByte();
            byte gameModeId = reader.readByte();
            byte data = reader.readByte();
            // Flags byte layout: bits 0-1 hold the world size, bit 2 teams open, bit 3 blue open,
            // bit 4 red open, bits 5-6 capacity and bit 7 insta; for example 0xA5 gives world size
            // 1, teams open, capacity 1 and insta.
            int worldSizeId = (data & 0x03) >>> 0;
            boolean teamsOpen = (byte) ((data & 0x04) >>> 2) == 1;
            boolean blueOpen = (byte) ((data & 0x08) >>> 3) == 1;
            boolean redOpen = (byte) ((data & 0x10) >>> 4) == 1;
            ServerCapacity status = ServerCapacity.fromByteOrDefault((byte) ((data & 0x60) >>> 5));
            boolean insta = (byte) ((data & 0x80) >>> 7) == 1;
            String lobbyName = reader.readUTF();
            byte password = reader.readByte();
            int groupId = reader.readInt();
            String clanTag = "";
            byte[] clanColors = new byte[0];

            // A group id of -1 means no clan fields follow; any other value is followed by a UTF
            // tag, a length byte and that many colour bytes.
            if (groupId != -1) {
                clanTag = reader.readUTF();
                int colorsData = reader.readByte();
                clanColors = new byte[colorsData];
                reader.readFully(clanColors);
            }
            // Entries whose ids fall out of range are dropped only after all their bytes are read,
            // so later entries stay aligned.
            if (gameModeId >= 0 && gameModeId < GameMode.ALL_MODES.length && worldSizeId >= 0
                    && worldSizeId < WorldSize.VALUES.length) {
                LobbyEntry room = new LobbyEntry(
                        id, lobbyName, playerCount, currentPlayerCount, 0, GameMode.ALL_MODES[gameModeId],
                        WorldSize.VALUES[worldSizeId], teamsOpen, password, blueOpen, redOpen, status, groupId,
                        clanTag, clanColors, insta);
                lobbies.add(room);
            }
        }
        return true;
    }
}
