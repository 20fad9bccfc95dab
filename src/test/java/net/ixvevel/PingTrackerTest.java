package net.ixvevel;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// instrumented, so the tracker reads the clock that SystemClock.sleep advances
@Config(application = Application.class, instrumentedPackages = "net.ixvevel")
public class PingTrackerTest {

    @Test
    public void roundTripIsMeasuredOncePerAckId() {
        PingTracker tracker = new PingTracker();
        tracker.markSent((byte) 5);
        SystemClock.sleep(120);
        tracker.markReceived((byte) 5);
        // the average runs over ten slots
        assertEquals(12, tracker.averageRtt());

        SystemClock.sleep(100);
        tracker.markReceived((byte) 5);
        assertEquals(12, tracker.averageRtt());
    }

    @Test
    public void updatesLaterThanFiftyMillisecondsLowerThePing() {
        PingTracker tracker = new PingTracker();
        tracker.markReceived((byte) 1);
        SystemClock.sleep(50);
        tracker.markReceived((byte) 2);
        assertEquals(100, tracker.getPing());

        SystemClock.sleep(450);
        tracker.markReceived((byte) 3);
        // 400 ms late over a window of 20 updates: 1 / (1 + 400 / 20 / 50) = 0.71
        assertEquals(71, tracker.getPing());
    }
}
