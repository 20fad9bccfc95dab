/*
 * Decodes a list of per-account stat records from a packet body into entries, replacing any list
 * left by an earlier decode.
 */
package net.ixvevel;

import app.packet2.RawPacket;
import app.packet2.PacketReader;

import app.game.Stats;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AccountStatusResult extends Packet {

    public AccountStatusResult( ) {
        super( PacketType.ACCOUNT_STATUS_RESULT );
    }

    public List< app.game.Stats >
        entries;

    @Override
    public boolean decode( RawPacket raw ) throws IOException {
        DataInputStream dIn = new PacketReader( new ByteArrayInputStream( raw.data ) );
        // The count is a signed byte and is clamped to 0..100 below; e.g. 0xFF reads as -1 and
        // becomes 0, so no records are read, while 120 becomes 100.
        int entryLength = dIn.readByte( );
        if ( entryLength > 100 )
            entryLength = 100;
        if ( entryLength < 0 )
            entryLength = 0;
        entries = new ArrayList<>( entryLength );
        for ( int ii = 0; ii < entryLength; ++ii ) {
            // Each record is nine bytes: an int score, three single bytes for level, lives and
            // flags, then a short bonus.
            Stats entry = new Stats( );
            entry.score = dIn.readInt( );
            entry.level = dIn.readByte( );
            entry.lives = dIn.readByte( );
            entry.flags = dIn.readByte( );
            entry.bonus = dIn.readShort( );
            entries.add( entry );
        }
        return true;
    }

}
