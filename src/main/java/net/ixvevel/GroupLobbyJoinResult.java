/*
 * Parses the join-lobby reply. The result arrives first, and decode reads the lobby description
 * only after SUCCESS, keeping just lobbyId from it. An out-of-range enum byte in that description
 * stops decoding with an IOException instead of falling back to a default.
 */
package net.ixvevel;

import software.torrozo.nebuluous_engine.networking.JoinResult;

import app.packet2.RawPacket;
import app.packet2.PacketReader;

import software.torrozo.nebuluous_engine.lobbies.LobbyType;
import app.game.GameMode;
import app.game.WorldSize;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class GroupLobbyJoinResult extends Packet {

    public GroupLobbyJoinResult( ) { super( PacketType.GROUP_LOBBY_JOIN_RESULT ); }

    public JoinResult result;
    public int lobbyId;

    @Override
    public boolean decode( RawPacket raw ) throws IOException {
        DataInputStream dIn = new PacketReader( new ByteArrayInputStream( raw.data ) );
        // The int is narrowed to its low byte before the lookup, so 257 is treated as 1.
        result = JoinResult.fromOrdinal( ( byte ) dIn.readInt( ) );
        if ( result == JoinResult.SUCCESS ) {
            LobbyType faction = LobbyType.allValues[ indexOf( dIn.readByte( ), LobbyType.allValues.length ) ];
            GameMode gameMode = GameMode.ALL_MODES[ indexOf( dIn.readByte( ), GameMode.ALL_MODES.length ) ];
            WorldSize mapSize = WorldSize.VALUES[ indexOf( dIn.readByte( ), WorldSize.VALUES.length ) ];
            int difficulty = dIn.readInt( );
            int maxPlayers = dIn.readInt( );
            int teams = dIn.readInt( );
            String mapName = dIn.readUTF( );
            boolean isPrivate = dIn.readBoolean( );
            lobbyId = dIn.readInt( );
        }
        return true;
    }

    /**
     * Returns value unchanged when it lies in 0..length-1 and throws otherwise; e.g. with length
     * 3, a value of 2 returns 2 and a value of 3 throws.
     */
    private static int indexOf( byte value, int length ) throws IOException {
        if ( ( value < 0 ) || ( value >= length ) )
            throw new IOException( "Invalid value: " + value );
        return value;
    }

}
