package net.ixvevel;

import lobby.Faction;
import game.GameMode;
import app.game.WorldSize;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class GroupLobbyJoinResult extends Packet {

    public GroupLobbyJoinResult( ) { super( PacketType.GROUP_LOBBY_JOIN_RESULT ); }

    public LobbyJoinStatus result;
    public int lobbyId;

    @Override
    public boolean decode( RawPacket raw ) throws IOException {
        DataInputStream dIn = new PacketReader( new ByteArrayInputStream( raw.data ) );
        result = LobbyJoinStatus.fromByte( ( byte ) dIn.readInt( ) );
        if ( result == LobbyJoinStatus.SUCCESS ) {
            Faction faction = Faction.VALUES[ indexOf( dIn.readByte( ), Faction.VALUES.length ) ];
            GameMode gameMode = GameMode.VALUES[ indexOf( dIn.readByte( ), GameMode.VALUES.length ) ];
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

    private static int indexOf( byte value, int length ) throws IOException {
        if ( ( value < 0 ) || ( value >= length ) )
            throw new IOException( "Invalid value: " + value );
        return value;
    }

}
