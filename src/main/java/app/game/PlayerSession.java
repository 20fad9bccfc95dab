/*
 * Holds one player's mutable session state. The constructor first assigns a default to every field
 * and then overwrites the fields it takes as arguments.
 */
package app.game;

import net.ixvevel.Endpoint;
import net.ixvevel.ValueDeduplicator;
import app.throttle.TimestampRing;

import java.util.Arrays;

public class PlayerSession {

	public String nickname;
	public Theme defaultRegion;
	public Theme region;
	public byte[] token;
	public byte[] data;
	public boolean ready;
	public int slot;
	public ValueDeduplicator stats;
	public byte[] avatar;
	public boolean muted;
	public TimestampRing session;

	public int userId;
	public long joinedAt;
	public long lastSeen;
	public boolean banned;
	public int ping;
	public float scale;
	public Endpoint account;

	public PlayerSession(Endpoint account, int userId, Theme region, byte[] data, long join, long last, boolean banned) {

		// Defaults come first, so nickname, token, stats, slot, ping and scale keep these values,
		// and avatar and session stay null until set elsewhere.
		this.nickname = "NULL";
		this.defaultRegion = Theme.DEFAULT;
		this.region = defaultRegion;
		this.token = new byte[0];
		this.data = new byte[0];
		this.ready = false;
		this.slot = -1;
		this.stats = new ValueDeduplicator();
		this.avatar = null;
		this.muted = false;
		this.session = null;
		this.userId = -1;
		this.joinedAt = 0;
		this.lastSeen = 0;
		this.banned = false;

		this.ping = -200;
		this.scale = 3.0f;

		this.account = account;
		this.userId = userId;
		// Replaces the Theme.DEFAULT region set above, while defaultRegion keeps Theme.DEFAULT.
		this.region = region;
		// Copies the array, so later changes to the caller's array don't reach the session; a null
		// data throws NullPointerException.
		this.data = Arrays.copyOf(data, data.length);
		this.joinedAt = join;
		this.lastSeen = last;
		this.banned = banned;
	}
}
