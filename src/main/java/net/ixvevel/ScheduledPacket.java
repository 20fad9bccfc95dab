/*
 * Packet built with a null type that holds a ScheduledFuture handle; its decode reads nothing and
 * returns false.
 */
package net.ixvevel;

import app.packet2.RawPacket;

import java.util.concurrent.ScheduledFuture;

public class ScheduledPacket extends Packet {

	@Override
	public boolean decode(RawPacket packet) {
		return false;
	}

	public ScheduledFuture<?> scheduledTask;
	protected ScheduledPacket() {
		super(null);
	}
}
