package net.ixvevel;

import teamarena.ArenaState;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class TeamArenaUpdate extends Packet {

    public TeamArenaUpdate( ) {
        super( PacketType.TEAM_ARENA_UPDATE );
    }

    public int
        id;
    public String
        name;
    public byte
        slot,
        team;
    public ArenaState
        state;

    @Override
    public boolean decode( RawPacket raw ) throws IOException {
        DataInputStream dIn = new PacketReader( new ByteArrayInputStream( raw.data ) );
        id = dIn.readInt( );
        name = dIn.readUTF( );
        byte stateRaw = dIn.readByte( );
        state = ArenaState.INVALID;
        if ( ( stateRaw >= 0 ) && ( stateRaw < ArenaState.VALUES.length ) ) {
            state = ArenaState.VALUES[ stateRaw ];
        }
        slot = dIn.readByte( );
        team = dIn.readByte( );
        return true;
    }

}
