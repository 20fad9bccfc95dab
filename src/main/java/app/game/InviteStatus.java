/*
 * Enumerates ten invite outcomes; fromByte maps bytes 0..9 to them by ordinal and maps any other
 * byte to ERROR.
 */
package app.game;

public enum InviteStatus
{
	ERROR,
	REQUESTING,
	ACCEPTED,
	REJECTED,
	SENT,
	EXPIRED,
	NOT_FOUND,
	INVITE_PENDING_FOR_SENDER,
	INVITE_PENDING_FOR_TARGET,
	INCOMPATIBLE_VERSION;

	public static final InviteStatus[] VALUES = values();

	public static InviteStatus fromByte(byte id)
	{
		return id >= 0 && id < VALUES.length ? VALUES[id] : ERROR;
	}
}
