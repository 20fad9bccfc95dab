/*
 * Throttles actions per integer key by keeping each key's last five accepted timestamps in a
 * deque. allowAction checks and records a timestamp, and purgeExpired drops keys whose newest
 * entry is over 10000 old. Rejected calls are never recorded.
 */
package app.game;

import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class ActionRateLimiter {
	private final Map<Integer, Deque<Long>> recentActions = new HashMap<Integer, Deque<Long>>();

	public boolean allowAction(int index, long at) {
		Deque<Long> slist = recentActions.get(index);
		if (slist == null) {
			slist = new LinkedList<Long>();
			recentActions.put(index, slist);
		}
		// With five entries at 0, 1000, 2000, 3000 and 4000, a call at 5000 fails because 5000 - 0
		// < 10000, while a call at 10000 passes and evicts the 0.
		if (slist.size() >= 5 && (at - slist.getFirst()) < 10000L) {
			return false;
		}
		if (slist.size() >= 1 && (at - slist.getLast()) < 1000L) {
			return false;
		}
		if (slist.size() >= 5) {
			slist.removeFirst();
		}
		slist.addLast(at);
		return true;
	}

	/**
	 * Forgets every recorded action, as for a new player.
	 */
	public void reset() {
		recentActions.clear();
	}

	public void purgeExpired(long at) {
		Iterator<Map.Entry<Integer, Deque<Long>>> it = recentActions
				.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, Deque<Long>> entry = it.next();
			// A deque is never empty here, because allowAction adds a timestamp to every deque it
			// creates.
			if (at - entry.getValue().getLast() > 10000L) {
				it.remove();
			}
		}
	}
}
