package net.ixvevel;

import lobby.LobbyCreateStatus;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class GroupLobbyCreateResult extends Packet {

    public GroupLobbyCreateResult( ) { super( PacketType.GROUP_LOBBY_CREATE_RESULT ); }

    public LobbyCreateStatus status;
    public int
        lobbyId;

    @Override
    public boolean decode( RawPacket raw ) throws IOException {
        DataInputStream dIn = new PacketReader( new ByteArrayInputStream( raw.data ) );
        status = LobbyCreateStatus.fromByte( ( byte ) dIn.readInt( ) );
        if ( status == LobbyCreateStatus.SUCCESS ) {
            lobbyId = dIn.readInt( );
        }
        return true;
    }

    public LobbyJoinStatus toResult( ) {
        switch ( status ) {
            case NAME_TAKEN:
                return LobbyJoinStatus.NAME_TAKEN;
            case LOBBY_NAME_INVALID:
            case USER_NAME_INVALID:
                return LobbyJoinStatus.NAME_INVALID;
            case SUCCESS:
                return LobbyJoinStatus.SUCCESS;
            default:
                return LobbyJoinStatus.UNKNOWN_ERROR;
        }
    }

}
