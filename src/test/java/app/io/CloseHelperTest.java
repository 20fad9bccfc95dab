package app.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.app.Application;
import java.io.Closeable;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloseHelperTest {

    private final IOException closeFailure = new IOException("close");
    private final Closeable failing = () -> {
        throw closeFailure;
    };

    @Test
    public void closeFailureIsSuppressedUnderThePendingException() throws Exception {
        IllegalStateException pending = new IllegalStateException("pending");

        CloseHelper.closeAndSuppress(failing, pending);

        assertEquals(1, pending.getSuppressed().length);
        assertSame(closeFailure, pending.getSuppressed()[0]);
    }

    @Test
    public void closeFailurePropagatesWithoutPendingException() throws Exception {
        try {
            CloseHelper.closeAndSuppress(failing, null);
            fail("close failure swallowed");
        } catch (IOException e) {
            assertSame(closeFailure, e);
        }
    }
}
