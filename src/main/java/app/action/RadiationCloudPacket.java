/*
 * Sends a cloud for one cell index: the opcode, the cell byte, two 24-bit scaled coordinates and a
 * scaled radius byte, nine bytes in all.
 */
package app.action;

import net.ixvevel.PacketWriter;

import java.io.IOException;

public class RadiationCloudPacket extends Packet {

    public byte cellId;

    public float posX;

    public float posY;

    public float radius;

    public RadiationCloudPacket(int cellId, float posX, float posY, float radius) {
        super(OpCode.RADIATION_CLOUD, 9);
        this.cellId = (byte) cellId;
        this.posX = posX;
        this.posY = posY;
        this.radius = radius;
    }

    @Override
    public boolean isValid(int size, int off) {
        // The cell index must lie in 0 to size minus 1.
        if (cellId > size - 1)
            return false;
        if (cellId < 0)
            return false;
        return true;
    }

    @Override
    public void write(PacketWriter w, float border, short gameVersion) throws IOException {
        w.writeByte(opCode.ordinal());
        w.writeByte(cellId);
        w.writeScaledFloat24(posX, 0.0f, border);
        w.writeScaledFloat24(posY, 0.0f, border);
        // The radius uses one scaled byte with 0.0f and 16.0f as bounds, unlike the positions,
        // which use border.
        w.writeScaledByte(radius, 0.0f, 16.0f);
    }
}
