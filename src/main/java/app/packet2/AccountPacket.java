/*
 * Decodes and builds the packet with type byte 9, which carries a name, a tag, a GuildRank, an int
 * rating, a long expiry, up to 16 color bytes and an enabled flag. read parses a Frame's payload
 * into the public fields, and treats the color block, a trailing int and the flag as optional so
 * shorter payloads still parse. encodeAccount writes the same layout after the header, with fixed
 * values in most fields.
 */
package app.packet2;

import app.game.GuildRank;

import java.io.ByteArrayInputStream;
import java.util.logging.Level;

public final class AccountPacket
extends BasePacket {
    public String name;
    public String tag;
    public GuildRank kind;
    public int rating;
    public long expiry;
    public byte[] colors;
    public boolean enabled;

    public AccountPacket() {
        super((byte)9);
    }

    /**
     * Writes the header, then the fields in the order read expects: an empty name, the tag, rank
     * byte 0, rating -1, expiry 0, and a zero color count so no color bytes follow. Then it writes
     * code into the trailing int that read consumes and drops, and false for the flag. Returns the
     * writer's whole buffer, or null if a write throws.
     */
    public static byte[] encodeAccount(PacketWriter packetWriter, int tick, String tag, int code) {
        try {
            BasePacket.writeHeader((byte)9, tick, packetWriter);
            packetWriter.writeUTF("");
            packetWriter.writeUTF(tag);
            packetWriter.writeByte(0);
            packetWriter.writeInt(-1);
            packetWriter.writeLong(0L);
            packetWriter.writeByte(0);
            packetWriter.writeInt(code);
            packetWriter.writeBoolean(false);
        }
        catch (Exception exception) {
            Level level = Level.SEVERE;
            exception.toString();
            return null;
        }
        return packetWriter.toByteArray();
    }

    /**
     * Returns true after a full parse; any reader exception, such as end of stream partway through
     * a field, propagates unchecked through sneakyThrow.
     */
    @Override
    public final boolean read(Frame frame) {
        try {
            this.tick = frame.tick;
            PacketReader packetReader = new PacketReader(new ByteArrayInputStream(frame.data));
            this.name = packetReader.readUTF();
            this.tag = packetReader.readUTF();
            byte kindId = packetReader.readByte();
            int kindIndex = kindId;
            // Out-of-range rank bytes fall back to index 0 instead of throwing, so both 9 and -1
            // map to GuildRank.VALUES[0].
            if (kindId < 0 || kindId >= 7) {
                kindIndex = 0;
            }
            this.kind = GuildRank.VALUES[kindIndex];
            this.rating = packetReader.readInt();
            this.expiry = packetReader.readLong();
            // Each trailing section is read only while bytes remain, so a payload that ends after
            // the expiry yields an empty color array and enabled false.
            if (packetReader.available() > 0) {
                byte colorCount = packetReader.readByte();
                // A negative count or one over 16 aborts the parse; readFully then throws if fewer
                // than colorCount bytes remain.
                if (colorCount < 0 || colorCount > 16) {
                    throw new RuntimeException("INVALID ACCOUNT COLORS LENGTH!");
                }
                byte[] colorBytes = new byte[colorCount];
                this.colors = colorBytes;
                packetReader.readFully(this.colors, 0, colorCount);
            } else {
                this.colors = new byte[0];
            }
            if (packetReader.available() > 0) {
                packetReader.readInt();
            }
            boolean isEnabled = packetReader.available() > 0 ? packetReader.readBoolean() : false;
            this.enabled = isEnabled;
            return true;
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T)throwable;
    }
}
