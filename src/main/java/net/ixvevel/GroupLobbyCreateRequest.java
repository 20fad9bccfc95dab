/*
 * Builds and parses the request to create a group lobby. writeRequest emits a fixed block of
 * settings followed by a run of later fields. Decode reads the fixed block unconditionally and
 * reads each later field only while bytes remain, so a shorter body still decodes with defaults.
 * It keeps mode, subMode, ranked, aliasColors and slotFlags on the instance and forces campaign
 * values partway through the optional fields.
 */
package net.ixvevel;

import app.packet2.RawPacket;
import app.packet2.PacketReader;

import app.game.Difficulty;
import app.game.GameLoop;
import app.game.GameMode;
import app.game.ServerCapacity;
import app.game.Theme;
import app.game.WorldSize;
import software.torrozo.nebuluous_engine.lobbies.LobbyType;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.logging.Level;

public class GroupLobbyCreateRequest extends Packet {

    public GroupLobbyCreateRequest() { super(PacketType.GROUP_LOBBY_CREATE_REQUEST); }

    /**
     * mode and subMode hold the raw bytes sent as the game mode ordinal and the map size ordinal.
     */
    public byte
        mode,
        subMode;
    /**
     * Null when the sender wrote the -1 sentinel or when the body ended before the count.
     */
    public boolean[] slotFlags;
    public byte[] aliasColors;
    public boolean ranked;

    public static byte[]
        writeRequest(PacketWriter writer,
            int requestId,
            String name,
            boolean isPrivate,
            int difficultyId,
            int gameMode,
            String mapName,
            Theme mapTheme,
            byte[] aliasColors,
            GameMode mode,
            WorldSize mapSize,
            Difficulty worldDifficulty,
            LobbyType faction,
            float zoom,
            short cameraInverted,
            short clientId,
            boolean minimap,
            int tileset,
            boolean[] slotFlags,
            arena.GameMode arenaMode,
            ServerCapacity capacity,
            boolean hardwareAccel,
            boolean teamCallouts,
            int assetVersion,
            boolean allowObservers,
            boolean chatAlerts,
            boolean fleetChat,
            boolean chatSoftwareRender) {
        // The body order differs from the parameter order: one boolean and six bytes come before
        // the name and map name, and decode depends on this exact sequence.
        try {
            writeHeaderWithRequestId(writer, PacketType.GROUP_LOBBY_CREATE_REQUEST, requestId );
            writer.writeBoolean( isPrivate );
            writer.writeByte( difficultyId );
            writer.writeByte( gameMode );
            writer.writeByte( mode.ordinal( ) );
            writer.writeByte( mapSize.ordinal( ) );
            writer.writeByte( faction.ordinal( ) );
            writer.writeByte( worldDifficulty.getId( ) );
            writer.writeUTF( name );
            writer.writeUTF( mapName );
            writer.writeFloat( zoom );
            writer.writeShort( cameraInverted );
            writer.writeShort( clientId );
            writer.writeBoolean( minimap );

            // Decode rejects more than 16 colour bytes, so aliasColors must stay within that
            // limit; a null array ends the write with a logged exception and a null result.
            writer.writeByte( aliasColors.length );
            writer.write( aliasColors, 0, aliasColors.length );

            // A null slotFlags is sent as count -1 so decode can restore null; a non-null array
            // must hold at most 127 flags to fit the signed count byte.
            writer.writeByte( slotFlags != null ? slotFlags.length : -1 );
            if ( slotFlags != null ) {
                for ( boolean flag : slotFlags ) writer.writeBoolean( flag );
            }
            writer.writeByte( arenaMode.ordinal( ) );
            writer.writeByte( capacity.ordinal( ) );

            writer.writeBoolean( hardwareAccel );
            writer.writeBoolean( teamCallouts );

            writer.writeByte( mapTheme.ordinal( ) );
            writer.writeInt( assetVersion );

            writer.writeBoolean( allowObservers );

            writer.writeByte( tileset );
            writer.writeBoolean( chatAlerts );
            writer.writeBoolean( fleetChat );
            writer.writeBoolean( chatSoftwareRender );
        } catch ( Exception e ) {
            logging.Logger.log( Level.SEVERE, "Exception occurred writing data.\n" + e.toString( ), e );
            return null;
        }
        return writer.toBytes( );
    }

    @Override
    public boolean decode( RawPacket raw ) throws IOException {
        requestId = raw.requestId;
        DataInputStream dIn = new PacketReader( new ByteArrayInputStream( raw.data ) );
        boolean isPrivate = dIn.readBoolean( );
        byte
            difficultyId = dIn.readByte( ),
            gameMode = dIn.readByte( );
        mode = dIn.readByte( );
        subMode = dIn.readByte( );
        LobbyType faction = LobbyType.fromOrdinal( dIn.readByte( ) );
        byte worldDifficulty = dIn.readByte( );
        String name = dIn.readUTF( );
        String mapName = dIn.readUTF( );
        float zoom = dIn.readFloat( );
        short cameraInverted = dIn.readShort( );
        short clientId = dIn.readShort( );
        // The boolean written after clientId is stored as ranked.
        ranked = dIn.readBoolean( );
        // The defaults set here remain when the body ends before the matching optional field.
        aliasColors = new byte[ 0 ];
        slotFlags = null;
        arena.GameMode arenaMode = arena.GameMode.INVALID;
        ServerCapacity tier = ServerCapacity.X8;
        if ( dIn.available( ) > 0 ) {
            byte aliasColorsCount = dIn.readByte( );
            // The array is sized from the signed count before the check; a count of 20 throws,
            // while a count of 3 reads three colour bytes.
            aliasColors = new byte[ aliasColorsCount ];
            if ( aliasColors.length > 16 )
                throw new RuntimeException( "INVALID ALIAS COLORS LENGTH!" );
            dIn.readFully( aliasColors, 0, aliasColors.length );
        }
        if ( dIn.available( ) > 0 ) {
            byte flagCount = dIn.readByte( );
            // A count of -1 leaves slotFlags null, matching the writer's sentinel for a missing
            // array, while 0 gives an empty array.
            if ( flagCount >= 0 ) {
                slotFlags = new boolean[ flagCount ];
                for ( int ii = 0; ii < slotFlags.length; ++ii )
                    slotFlags[ ii ] = dIn.readBoolean( );
            }
        }
        if ( dIn.available( ) > 0 ) {
            arenaMode = arena.GameMode.fromByte( dIn.readByte( ) );
        }
        if ( dIn.available( ) > 0 ) {
            tier = ServerCapacity.fromByteOrDefault( dIn.readByte( ) );
        }
        // These two booleans are read as a pair under one check, which keeps the later reads
        // aligned.
        if ( dIn.available( ) > 0 ) {
            boolean hardwareAccel = dIn.readBoolean( );
            boolean teamCallouts = dIn.readBoolean( );
        }
        Theme theme = Theme.DEFAULT;
        if ( dIn.available( ) > 0 ) {
            theme = Theme.fromId( dIn.readByte( ) );
        }
        if ( dIn.available( ) > 0 ) {
            int assetVersion = dIn.readInt( );
            // we ignore this...
        }
        if ( dIn.available( ) > 0 ) {
            boolean allowObservers = dIn.readBoolean( );
        }

        boolean chatAlerts = false;

        // Runs after the preceding optional fields so the forced values win: a campaign request is
        // always ranked, and its subMode becomes the default map size, which the bonus lookup
        // below uses when no tileset byte follows.
        if ( mode == GameMode.CAMPAIGN.ordinal( ) ) {
            ranked = true;
            subMode = ( byte ) GameLoop.defaultMapSize.ordinal( );
            GameLoop.teamSizeFor( GameMode.CAMPAIGN, GameLoop.defaultMapSize );
        }

        // The tileset byte and the next three booleans are each optional; chatAlerts and
        // chatSoftwareRender default to false.
        if ( dIn.available( ) > 0 ) {
            int tilemapId = dIn.readByte( );
        } else {
            GameLoop.bonusFor( WorldSize.fromByteOrNormal( subMode ), ranked );
        }
        if ( dIn.available( ) > 0 ) {
            chatAlerts = dIn.readBoolean( );
        }
        if ( dIn.available( ) > 0 ) {
            boolean fleetChat = dIn.readBoolean( );
        }

        boolean chatSoftwareRender = false;
        if ( dIn.available( ) > 0 ) {
            chatSoftwareRender = dIn.readBoolean( );
        }
        return true;
    }

}
