package net.ixvevel;

import app.packet2.RawPacket;
import app.packet2.PacketReader;

import software.torrozo.nebuluous_engine.arenas.ArenaGoerStatus;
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
    public ArenaGoerStatus
        state;

    @Override
    public boolean decode( RawPacket raw ) throws IOException {
        DataInputStream dIn = new PacketReader( new ByteArrayInputStream( raw.data ) );
        id = dIn.readInt( );
        name = dIn.readUTF( );
        byte stateRaw = dIn.readByte( );
        state = ArenaGoerStatus.INVALID;
        if ( ( stateRaw >= 0 ) && ( stateRaw < ArenaGoerStatus.allValues.length ) ) {
            state = ArenaGoerStatus.allValues[ stateRaw ];
        }
        slot = dIn.readByte( );
        team = dIn.readByte( );
        return true;
    }

}
