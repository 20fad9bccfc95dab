/*
 * Parses the arena list reply: a total count, a flag byte, then a byte-counted list of player
 * records, each rebuilt into a PlayerInfo and appended to arenas after the list is cleared.
 */
package net.ixvevel;

import app.packet2.RawPacket;
import app.packet2.PacketReader;

import arena.GameMode;
import arena.Match;
import arena.PlayerInfo;
import arena.PlayerState;
import app.game.WorldSize;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ArenaListResult extends Packet {

    public ArenaListResult( ) { super( PacketType.ARENA_LIST_RESULT ); }

    public List< PlayerInfo >
        arenas = new ArrayList<>( );
    public int
        total;
    public boolean
        hidden;
    public PlayerState
        arenaType;

    @Override
    public boolean decode( RawPacket raw ) throws IOException {
        DataInputStream dIn = new PacketReader( new ByteArrayInputStream( raw.data ) );
        total = dIn.readInt( );
        // Bit 0 of the flag byte is the hidden flag and bits 1-7 are the arena type; e.g. 0x05
        // gives hidden true and type 2.
        byte flags = dIn.readByte( );
        hidden = ( byte ) ( ( flags & 1 ) >>> 0 ) == 1;
        byte arenaTypeRaw = ( byte ) ( ( flags & 0xFE ) >>> 1 );
        // Type values past the end of PlayerState.VALUES fall back to INVALID, so the array lookup
        // below cannot fail.
        if ( ( arenaTypeRaw < 0 ) || ( arenaTypeRaw >= PlayerState.VALUES.length ) ) {
            arenaTypeRaw = ( byte ) PlayerState.INVALID.ordinal( );
        }
        arenaType = PlayerState.VALUES[ arenaTypeRaw ];
        // A negative length skips the loop and leaves arenas empty.
        byte length = dIn.readByte( );
        arenas.clear( );
        for ( int ii = 0; ii < length; ++ii ) {
            PlayerInfo player = new PlayerInfo( );
            player.name = dIn.readUTF( );
            // Each record carries a token prefixed by its byte length, and readFully reads all of
            // it.
            byte tokenLength = dIn.readByte( );
            player.token = new byte[ tokenLength ];
            dIn.readFully( player.token );
            player.id = dIn.readInt( );
            byte ranks = dIn.readByte( );
            // Bits 4-6 of ranks hold the game mode and bit 7 holds the ready flag; e.g. 0xA0 gives
            // mode 2 and ready true.
            byte gameModeId = ( byte ) ( ( ranks & 0x70 ) >>> 4 );
            player.ready = ( byte ) ( ( ranks & 0x80 ) >>> 7 ) == 1;
            player.mode = GameMode.fromByte( gameModeId );
            WorldSize slots = Match.boardSizeOf( player.mode );
            int maxPlayers = Match.maxPlayersOf( player.mode );
            player.slot = dIn.readByte( );
            arenas.add( player );
        }
        return true;
    }

}
