/*
 * Reads a type-70 configuration record: an int id, a UTF name, a type byte mapped to an Effect and
 * two raw flag bytes.
 */
package app.packet2;

import app.game.Effect;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import lombok.SneakyThrows;

public final class ConfigPacket extends BasePacket {
    public int configId;
    public String configName;
    public Effect configType;
    public byte configFlagA;
    public byte configFlagB;

    @Override
    @SneakyThrows
    public final boolean read(Frame frame) {
        DataInputStream dis = new PacketReader(new ByteArrayInputStream(frame.data));
        configId = dis.readInt();
        configName = dis.readUTF();
        byte configType;
        // The type defaults to Effect.NONE, and only bytes 0..5 index Effect.VALUES; for example
        // -1 or 7 leave it as NONE.
        this.configType = Effect.NONE;
        if (((configType = dis.readByte()) >= 0) && (configType < 6))
            this.configType = Effect.VALUES[configType];
        configFlagA = dis.readByte();
        configFlagB = dis.readByte();
        return true;
    }

    public ConfigPacket() {
        super((byte) 70);
    }

}
