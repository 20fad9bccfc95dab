/*
 * Mutable record of a network endpoint's state, whose identity is its endpointId alone. equals and
 * hashCode ignore every other field, so two records with different addresses but the same id are
 * equal and fall into the same bucket in hash-based collections.
 */
package net.ixvevel;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;

public class Endpoint
{
	public int endpointId;
	public int sequence;
	public int retries;
	public short version;
	public InetSocketAddress address;
	public DatagramSocket socket;
	public int lastSeen;
	public int bytesSent;
	public Endpoint()
	{
		this.endpointId = 0;
		this.sequence = 0;
		this.retries = 0;
		this.version = (short) 0;
		this.address = null;
		this.socket = null;
		this.lastSeen = 0;
		this.bytesSent = 0;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof Endpoint))
		{
			return false;
		}

		return this.endpointId == ((Endpoint) o).endpointId;
	}

	@Override
	public int hashCode() { return Integer.valueOf(this.endpointId).hashCode(); }
	@Override
	public String toString() { return "EP " + this.address + " on " + this.socket + " V " + this.version; }
	/**
	 * Copy constructor: the address and socket references are shared with src, while the int and
	 * short fields become independent copies.
	 */
	public Endpoint(Endpoint src)
	{
		this.endpointId = src.endpointId;
		this.sequence = src.sequence;
		this.retries = src.retries;
		this.version = src.version;
		this.address = src.address;
		this.socket = src.socket;
		this.lastSeen = src.lastSeen;
		this.bytesSent = src.bytesSent;
	}
}
