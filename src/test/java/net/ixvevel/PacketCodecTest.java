package net.ixvevel;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import java.io.ByteArrayInputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PacketCodecTest {

    @Test
    public void scaledValuesReadBackAsWritten() throws Exception {
        PacketWriter writer = new PacketWriter();
        writer.writeScaledFloat24(1234.5f, 0f, 10000f);
        writer.writeInt24(0xABCDEF);
        writer.writeScaledShort(-3.25f, -10f, 10f);
        writer.writeScaledFloat24(20000f, 0f, 10000f);

        PacketInputStream in = new PacketInputStream(new ByteArrayInputStream(writer.toBytes()));
        assertEquals(1234.5f, in.readScaled24(0f, 10000f), 0.01f);
        assertEquals(0xABCDEF, in.readUnsigned24());
        assertEquals(-3.25f, in.readScaledShort(-10f, 10f), 0.001f);
        // out of range clamps to the upper bound
        assertEquals(10000f, in.readScaled24(0f, 10000f), 0.01f);
    }
}
