/*
 * Sends eight float values for a rectangle's edges, its center and its width and height, as the
 * opcode followed by eight 24-bit scaled values.
 */
package app.action;

import net.ixvevel.PacketWriter;

import java.io.IOException;

public class BrBoundsPacket extends Packet {

    public float left;

    public float top;

    public float right;

    public float bottom;

    public float centerX;

    public float centerY;

    public float width;

    public float height;

    public BrBoundsPacket(float left, float top, float right, float bottom, float centerX, float centerY, float width, float height) {
        // 25 is one opcode byte plus eight values of three bytes each.
        super(OpCode.BR_BOUNDS, 25);
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.centerX = centerX;
        this.centerY = centerY;
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean isValid(int size, int off) {
        // Always true: none of the eight values are checked.
        return true;
    }

    @Override
    public void write(PacketWriter w, float border, short gameVersion) throws IOException {
        w.writeByte(opCode.ordinal());
        // Each value goes through writeScaledFloat24 with 0.0f and border as its bounds, and the
        // order of these calls fixes the field order on the wire.
        w.writeScaledFloat24(left, 0.0f, border);
        w.writeScaledFloat24(top, 0.0f, border);
        w.writeScaledFloat24(right, 0.0f, border);
        w.writeScaledFloat24(bottom, 0.0f, border);
        w.writeScaledFloat24(centerX, 0.0f, border);
        w.writeScaledFloat24(centerY, 0.0f, border);
        w.writeScaledFloat24(width, 0.0f, border);
        w.writeScaledFloat24(height, 0.0f, border);
    }
}
