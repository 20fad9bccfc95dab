/*
 * Parses the create-lobby reply into a CreateResult status and, on success, a lobby id, then
 * converts that status into the JoinResult used by the networking layer.
 */
package net.ixvevel;

import app.packet2.RawPacket;
import app.packet2.PacketReader;

import software.torrozo.nebuluous_engine.lobbies.CreateResult;
import software.torrozo.nebuluous_engine.networking.JoinResult;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class GroupLobbyCreateResult extends Packet {

    public GroupLobbyCreateResult( ) { super( PacketType.GROUP_LOBBY_CREATE_RESULT ); }

    public CreateResult status;
    public int
        lobbyId;

    @Override
    public boolean decode( RawPacket raw ) throws IOException {
        DataInputStream dIn = new PacketReader( new ByteArrayInputStream( raw.data ) );
        // The status arrives as a full int; values outside allValues, such as -1 or any code past
        // the end, become UNKNOWN.
        int code = dIn.readInt( );
        status = ( code < 0 || code >= CreateResult.allValues.length ) ? CreateResult.UNKNOWN : CreateResult.allValues[ code ];
        if ( status == CreateResult.SUCCESS ) {
            lobbyId = dIn.readInt( );
        }
        return true;
    }

    /**
     * Requires decode to run first, because a null status makes the switch throw a
     * NullPointerException. Both name-invalid codes collapse into NAME_INVALID, and every unlisted
     * status becomes UNKNOWN_ERROR.
     */
    public JoinResult toResult( ) {
        switch ( status ) {
            case NAME_TAKEN:
                return JoinResult.NAME_TAKEN;
            case LOBBY_NAME_INVALID:
            case USER_NAME_INVALID:
                return JoinResult.NAME_INVALID;
            case SUCCESS:
                return JoinResult.SUCCESS;
            default:
                return JoinResult.UNKNOWN_ERROR;
        }
    }

}
