/*
 * A fixed set of request outcomes, each with a byte id and a name.
 */
package app.game;

public final class RequestStatus
{
	public static final RequestStatus ERROR = new RequestStatus((byte) 0, "ERROR");
	public static final RequestStatus REQUESTING = new RequestStatus((byte) 1, "REQUESTING");
	public static final RequestStatus EXPIRED = new RequestStatus((byte) 5, "EXPIRED");
	/**
	 * Entries are in id order 0..9, so VALUES[id] finds any status. Only ERROR, REQUESTING and
	 * EXPIRED have named constants, and the rest are reachable only through this array.
	 */
	public static final RequestStatus[] VALUES = new RequestStatus[] {
			ERROR, REQUESTING, new RequestStatus((byte) 2, "ACCEPTED"),
			new RequestStatus((byte) 3, "REJECTED"), new RequestStatus((byte) 4, "SENT"), EXPIRED,
			new RequestStatus((byte) 6, "NOT_FOUND"), new RequestStatus((byte) 7, "INVITE_PENDING_FOR_SENDER"),
			new RequestStatus((byte) 8, "INVITE_PENDING_FOR_TARGET"), new RequestStatus((byte) 9, "INCOMPATIBLE_VERSION")};
	public final byte id;
	public final String name;
	
	public RequestStatus(byte id, String name)
	{
		this.id = id;
		this.name = name;
	}
	
	@Override
	public final String toString()
	{
		return name;
	}
}
