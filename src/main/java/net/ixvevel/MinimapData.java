package net.ixvevel;

/**
 * MINIMAP_UPDATE: Packet.create makes it; the game world keeps the last one and the renderer draws
 * its player slots and spawn groups. The client sends none.
 */
public class MinimapData extends Packet {
    /** Player slots: shown or not, position (two values a slot, 0 to 1) and dot radius. */
    public int count;
    public boolean[] enabled = new boolean[0];
    public float[] positions = new float[0];
    public float[] radius = new float[0];
    /** Spawn groups: kind (0 to 3) and position (two values a group). */
    public int groupCount;
    public byte[] groups = new byte[0];
    public float[] groupPos = new float[0];

    public MinimapData() {
        super(PacketType.MINIMAP_UPDATE);
    }
}
