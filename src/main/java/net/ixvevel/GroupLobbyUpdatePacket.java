/*
 * Decodes a group lobby update: a float time scale, a one-byte member count, then for each member
 * a name, a theme byte, a length-prefixed alias colour array, an int id and a boolean. The five
 * lists are parallel, so index i in each refers to the same member.
 */
package net.ixvevel;

import app.packet2.RawPacket;

import app.game.Theme;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GroupLobbyUpdatePacket extends Packet {

    public float timeScale;
    public byte count;
    public List<String> names = new ArrayList<>();
    public List<Theme> colorTypes = new ArrayList<>();
    public List<byte[]> aliasColors = new ArrayList<>();
    public List<Integer> ids = new ArrayList<>();
    public List<Boolean> flags = new ArrayList<>();

    public GroupLobbyUpdatePacket() {
        super(PacketType.GROUP_LOBBY_UPDATE);
    }

    @Override
    public boolean decode(RawPacket raw) throws IOException {
        this.requestId = raw.requestId;
        DataInputStream reader = new PacketInputStream(new ByteArrayInputStream(raw.data));
        timeScale = reader.readFloat();
        count = reader.readByte();
        // All lists are cleared first, so a reused packet holds only the latest update.
        names.clear();
        colorTypes.clear();
        aliasColors.clear();
        ids.clear();
        flags.clear();
        for (int i = 0; i < count; i++) {
            names.add(reader.readUTF());
            colorTypes.add(Theme.fromId(reader.readByte()));
            byte length = reader.readByte();
            byte[] colors = new byte[length];
            // Lengths above 16 throw before any colour bytes are read.
            if (length > 16)
                throw new RuntimeException("INVALID ALIAS COLORS LENGTH!");
            aliasColors.add(colors);
            reader.readFully(colors, 0, length);
            ids.add(reader.readInt());
            flags.add(reader.readBoolean());
        }
        return true;
    }
}
