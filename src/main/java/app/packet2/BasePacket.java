/*
 * Base of every packet type here: it holds the one-byte type code fixed at construction and a
 * tick, and supplies a factory that maps a received type byte to a fresh instance. Subclasses
 * override read to decode a Frame's payload into their own fields. The base read and handle throw,
 * so a type that doesn't override them fails when called. writeHeader starts an outgoing message
 * by resetting a writer and writing the type byte and tick, so payload writes must come after it.
 */
package app.packet2;

import java.io.IOException;

public abstract class BasePacket {
    /**
     * Set from the frame's tick by most readers, or by a constructor; stays 0 until then.
     */
    public int tick = 0;
    /**
     * Each subclass constructor passes this code up; create switches on the same value and
     * toString prints it.
     */
    public final byte type;

    public BasePacket(byte t){
        this.type = t;
    }

    /**
     * The writer is reset first, so any bytes it still held are discarded before the header is
     * written. The header is the type byte followed by the tick.
     */
    public static void writeHeader(byte type, int tick, PacketWriter s) {
        try {
            s.reset();
            s.writeByte(type);
            s.writeInt(tick);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public boolean read(Frame f)
    {
        // Types without a decoder land here, so callers get a RuntimeException rather than a false
        // result.
        throw new RuntimeException("Not Implemented");
    }

    public boolean handle(Frame f) throws IOException
    {
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public String toString() {
        // Prints the signed value of the code; every code in create is below 128, so each prints
        // as written.
        return Integer.toString(type);
    }


    /**
     * Each call returns a new, unpopulated instance, so decoding into it shares no state with
     * earlier packets. Unmapped codes give null, and callers must check for it; this includes gaps
     * such as 5, 12, 13 and 26, and any negative byte. Several classes serve more than one code
     * through a constructor argument. The argument must match the case so that the instance's type
     * field agrees: for example, SimplePacket2(3) yields 34 and SimplePacket2(4) yields 35.
     */
    public static BasePacket create(byte type){
        switch(type){
            case 1: return new Missile();
            case 2: return new InputPacket();
            case 3: return new KeepAlivePacket();
            case 4: return new Handshake();
            case 6: return new Model();
            case 7: return new CountPacket();
            case 8: return new RegistrationMessage();
            case 9: return new AccountPacket();
            case 10: return new GamePreset();
            case 11: return new CharacterInfoPacket();
            case 14: return new MessageBody(2);
            case 15: return new LevelInfo();
            case 16: return new ByteIntPacket();
            case 17: return new StatusPacket2();
            case 18: return new ItemListPacket2();
            case 19: return new AckPacket();
            case 20: return new UnitUpdatePacket();
            case 21: return new ValuePacket();
            case 22: return new GuPacket();
            case 23: return new SettingsPacket4();
            case 24: return new EntryList();
            case 25: return new ProfilePacket2();
            case 27: return new PlayerStatePacket();
            case 28: return new ModePacket3();
            case 29: return new NamePacket();
            case 30: return new TypePacket();
            case 31: return new TagList();
            case 32: return new OptionalPacket();
            // ModePacket(0) takes type 33 and ModePacket(1) takes 66, matching the two cases that
            // create them.
            case 33: return new ModePacket(0);
            case 34: return new SimplePacket2(3);
            case 35: return new SimplePacket2(4);
            case 36: return new SessionPacket();
            case 37: return new SimplePacket(0);
            case 39: return new ChannelMessage(2);
            case 40: return new AccountInfoPacket();
            case 41: return new ProfilePacket();
            case 42: return new Type42Packet();
            case 43: return new AccountStatePacket();
            case 44: return new ChannelMessage(0);
            case 45: return new EntryListPacket();
            case 46: return new LoginMessage();
            case 47: return new Ping();
            case 48: return new ModeNotice();
            case 49: return new SettingsPacket3();
            case 50: return new CountersPacket();
            case 51: return new ItemListPacket();
            case 54: return new SimplePacket2(2);
            case 55: return new EmptyPacket();
            case 56: return new ReadOnlyPacket();
            case 57: return new SimplePacket(2);
            case 58: return new SettingsPacket();
            case 59: return new ModeSyncMessage();
            case 61: return new SimplePacket2(0);
            case 63: return new SimplePacket2(7);
            case 64: return new Type64Packet();
            case 65: return new ChannelMessage(3);
            case 66: return new ModePacket(1);
            case 67: return new Roster();
            case 68: return new Type68Packet();
            case 69: return new SimplePacket(4);
            case 70: return new ConfigPacket();
            case 75: return new MapChunkPacket();
            case 76: return new LoginPacket();
            case 77: return new StatusPacket();
            case 78: return new MessageBody(1);
            case 80: return new Position();
            case 81: return new ChannelMessage(1);
            case 84: return new OptionsPacket();
            case 85: return new ZoneListPacket();
            case 86: return new FlagsPacket();
            case 87: return new SimplePacket2(8);
            case 88: return new SimplePacket2(9);
            case 89: return new StateInfoPacket();
            case 91: return new EmptyMessage();
            case 92: return new SimplePacket2(5);
            case 94: return new CharacterColorPacket();
            case 95: return new BlobConfig();
            case 96: return new CoordinatePacket();
            case 97: return new LevelPacket();
            case 99: return new SimplePacket(3);
            case 100: return new VariantPacket(0);
            case 101: return new VariantPacket(1);
            case 102: return new GroupPacket();
            case 103: return new ChannelPacket();
            case 104: return new PlayerAliasPacket();
            case 105: return new StatsPacket();
            case 106: return new Command();
            case 107: return new SettingsPacket2();
            case 108: return new DataPacket();
            case 109: return new SpawnLayoutMessage();
            case 111: return new MessageBody(0);
            case 112: return new SimplePacket(1);
            case 113: return new ItemListMessage();
            case 114: return new ModePacket2();
            case 115: return new SimplePacket2(1);
            case 117: return new SimplePacket2(6);
            case 118: return new Snapshot();
            default: return null;
        }
    }

    // Rethrows any exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
