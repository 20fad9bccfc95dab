/*
 * Parses one team arena update, an int id, a UTF name, a status byte, then slot and team bytes,
 * and stores all of them on the instance.
 */
package net.ixvevel;

import app.packet2.RawPacket;
import app.packet2.PacketReader;

import software.torrozo.nebuluous_engine.team_arenas.ArenaTeam;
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
    public ArenaTeam.Status
        state;

    @Override
    public boolean decode( RawPacket raw ) throws IOException {
        DataInputStream dIn = new PacketReader( new ByteArrayInputStream( raw.data ) );
        id = dIn.readInt( );
        name = dIn.readUTF( );
        byte stateRaw = dIn.readByte( );
        // Starts from INVALID so that an out-of-range status byte, such as -1 or one past the end
        // of Status.CONSTANTS, still yields a usable value.
        state = ArenaTeam.Status.INVALID;
        if ( ( stateRaw >= 0 ) && ( stateRaw < ArenaTeam.Status.CONSTANTS.length ) ) {
            state = ArenaTeam.Status.CONSTANTS[ stateRaw ];
        }
        slot = dIn.readByte( );
        team = dIn.readByte( );
        return true;
    }

}
