/*
 * Tracks two timing measures: round-trip times for ids that are sent and then received, and a
 * smoothed ratio built from the gap between consecutive receives compared against a 50 ms step.
 * markSent stamps an id, markReceived updates both measures, and reset clears the stamps and the
 * RTT samples.
 */
package net.ixvevel;

import app.game.TimeUtil;
import java.util.Arrays;

public class PingTracker {
	private byte lastId = -128;
	private final long[] idTimes = new long[256];

	private final long[] rttValues = new long[10];
	private int rttIdx = 0;
	private long lastTime = 0;

	private final int[] tickErrorValues = new int[20];
	private int tickErrorSum = 0;
	private int tickErrorIdx = 0;

	private int ping = -1;

	public void markSent(byte id) {
		// Byte ids -128..127 map to slots 0..255 by adding 128.
		idTimes[id + 128] = TimeUtil.toMillis(System.nanoTime());
	}

	public void markReceived(byte id) {
		long time = TimeUtil.toMillis(System.nanoTime());
		if (lastTime != 0) {
			int tickTime = (int) (time - lastTime - 50);
			if (tickTime < 0)
				tickTime = 0;

			tickErrorSum -= tickErrorValues[tickErrorIdx];
			tickErrorValues[tickErrorIdx] = tickTime;
			tickErrorSum += tickErrorValues[tickErrorIdx];
			tickErrorIdx++;
			if (tickErrorIdx >= tickErrorValues.length)
				tickErrorIdx = 0;

			// Example: gaps of 70 ms give tickTime 20 in all 20 slots, a sum of 400, tickError
			// 400/20/50 = 0.4, ratio 1/1.4 and ping 71; gaps of 50 ms or less count as 0 and give
			// 100.
			float tickError = tickErrorSum / (float) tickErrorValues.length / 50;
			float ratio = 1.0f / Math.abs(1 + tickError);
			ping = Math.round(Math.abs(ratio) * 100);
		}

		lastTime = time;

		// Only the first receive of each new id is sampled, and an id with no recorded send time
		// is skipped.
		if (id != lastId) {
			long start = idTimes[id + 128];
			if (start == 0)
				return;

			long diff = time - start;
			// The index advances before the store, so the first sample lands in slot 1.
			rttIdx++;
			if (rttIdx >= rttValues.length)
				rttIdx = 0;

			rttValues[rttIdx] = diff;
			lastId = id;
		}
	}

	public void reset() {
		lastTime = 0;
		Arrays.fill(rttValues, 0);
		Arrays.fill(idTimes, 0);
	}

	public long averageRtt() {
		long sum = 0;
		for (long l : rttValues)
			sum += l;

		// Always divides by 10, so empty slots pull the average toward zero until the window
		// fills.
		return sum / rttValues.length;
	}

	public int getPing() {
		return ping;
	}
}
