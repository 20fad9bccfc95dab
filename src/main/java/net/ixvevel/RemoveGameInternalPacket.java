/*
 * Packet of type REMOVE_GAME_INTERNAL; it adds no fields or coding of its own.
 */
package net.ixvevel;

public class RemoveGameInternalPacket extends Packet {

    public RemoveGameInternalPacket() {
        super(PacketType.REMOVE_GAME_INTERNAL);
    }
}
