/*
 * Declares decoding bytes into an Endpoint and collecting items from bytes into a collection.
 */
package app.packet2;

import java.util.Collection;

public interface PacketCodec {
    void decodeInto(byte[] data, Endpoint endpoint);

    void collectItems(Collection arrayList, byte[] data);
}
