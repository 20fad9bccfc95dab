package app.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseConnectionTest {

    private static BaseConnection started() {
        BaseConnection connection = new BaseConnection() {
        };
        // the connections clear shutDown when they start
        connection.shutDown = false;
        return connection;
    }

    @Test
    public void frameWrittenOnOneSocketIsReadOnTheOther() throws Exception {
        BaseConnection connection = started();
        byte[] payload = new byte[600];
        for (int i = 0; i < payload.length; i++)
            payload[i] = (byte) (i * 7);

        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
             Socket accepted = server.accept()) {
            assertTrue(connection.writeFrame(payload, client.getOutputStream(), true));
            assertArrayEquals(payload, connection.readFrame(accepted.getInputStream(), new FrameState()));
        }
    }

    @Test
    public void stoppedConnectionSendsNothing() {
        BaseConnection connection = started();
        connection.shutDown = true;
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        assertFalse(connection.writeFrame(new byte[] {1, 2}, out, true));
        assertTrue(out.size() == 0);
    }

    @Test
    public void streamEndingInsideAFrameFails() throws Exception {
        // a 4-byte frame of which the peer sent 2 bytes before closing
        try {
            started().readFrame(new ByteArrayInputStream(new byte[] {0x04, 0x00, 7, 8}), new FrameState());
            fail("frame returned");
        } catch (IOException expected) {
        }
    }

    @Test
    public void oversizedAndEmptyFramesAreRejected() throws Exception {
        BaseConnection connection = started();
        // 8193 bytes, little-endian length
        assertRejected(connection, new byte[] {0x01, 0x20});
        assertRejected(connection, new byte[] {0x00, 0x00});
        // a high byte of 0x80 makes the length negative
        assertRejected(connection, new byte[] {0x10, (byte) 0x80});
    }

    private static void assertRejected(BaseConnection connection, byte[] header) throws Exception {
        try {
            connection.readFrame(new ByteArrayInputStream(header), new FrameState());
            fail("frame accepted");
        } catch (RuntimeException expected) {
        }
    }
}
