package app.packet2;

import java.io.ByteArrayInputStream;

/**
 * One class for four wire types, picked by channel: 0 is type 44, 1 is type 81 (the join reply),
 * 2 is type 39 and 3 is type 65. Only the join reply has a body: the client id is the frame's
 * tick, then the peer ids and the host the data socket goes to.
 */
public final class ChannelMessage extends BasePacket {
    public final int channel;
    public int clientId;
    public int targetId;
    public int sourceId;
    public String host;

    public ChannelMessage(int channel) {
        super(typeOf(channel));
        this.channel = channel;
    }

    private static byte typeOf(int channel) {
        switch (channel) {
            case 1: return 81;
            case 2: return 39;
            case 3: return 65;
            default: return 44;
        }
    }

    @Override
    public boolean read(Frame frame) {
        if (channel != 1)
            return super.read(frame);
        try {
            this.tick = frame.tick;
            this.clientId = frame.tick;
            PacketReader in = new PacketReader(new ByteArrayInputStream(frame.data));
            this.targetId = in.readInt();
            this.sourceId = in.readInt();
            this.host = in.readUTF();
            return true;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked stream exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
