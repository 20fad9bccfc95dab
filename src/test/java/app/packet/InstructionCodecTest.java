package app.packet;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import app.packet2.PacketReader;
import app.packet2.PacketWriter;
import java.io.ByteArrayInputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InstructionCodecTest {

    @Test
    public void instructionWrittenByWriterReadsBackThroughReader() throws Exception {
        ScaledCountPacket sent = new ScaledCountPacket(1.5f, 70000, 0x123456, 882);
        PacketWriter writer = new PacketWriter();
        sent.write(writer, 1f, (short) 882);

        // write emits exactly the size the instruction declares
        assertEquals(sent.size, writer.byteCount());
        PacketReader in = new PacketReader(new ByteArrayInputStream(writer.toByteArray()));
        assertEquals(Opcode.OP_38.code, in.readByte());
        assertEquals(70000, in.readUInt24());
        assertEquals(1.5f, in.readScaled16(1f) + 1f, 0.0001f);
        assertEquals(0x123456, in.readUInt24());
        assertEquals(0, in.available());
    }

    @Test
    public void olderVersionsLeaveOutTheTrailingField() throws Exception {
        ScaledCountPacket sent = new ScaledCountPacket(1f, 5, 9, 881);
        PacketWriter writer = new PacketWriter();
        sent.write(writer, 1f, (short) 881);

        assertEquals(sent.size, writer.byteCount());
        Instruction pair = new DualBytePacket(1, 2, 858);
        writer = new PacketWriter();
        pair.write(writer, 1f, (short) 858);
        assertEquals(pair.size, writer.byteCount());
        Instruction slot = new TypedSlotPacket(1, 2, 3, 4, 1052);
        writer = new PacketWriter();
        slot.write(writer, 1f, (short) 1052);
        assertEquals(slot.size, writer.byteCount());
    }

    @Test
    public void scaledValuesAreClampedAndUInt24KeepsLow24Bits() throws Exception {
        PacketWriter writer = new PacketWriter();
        writer.writeScaled24(250f, 100f);
        writer.writeScaled24(-3f, 100f);
        writer.writeUInt24(0x01234567);
        PacketReader in = new PacketReader(new ByteArrayInputStream(writer.toByteArray()));

        assertEquals(100f, in.readScaled24(100f), 0.0001f);
        assertEquals(0f, in.readScaled24(100f), 0.0001f);
        assertEquals(0x234567, in.readUInt24());
    }
}
