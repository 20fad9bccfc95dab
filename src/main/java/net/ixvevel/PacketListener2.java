/*
 * Sends encoded byte arrays to one endpoint, or broadcasts them to several.
 */
package net.ixvevel;

public interface PacketListener2 {
	public void sendTo(byte[] data, Endpoint endpoint);
	public void broadcast(byte[] data, Iterable<Endpoint> targets);
}
