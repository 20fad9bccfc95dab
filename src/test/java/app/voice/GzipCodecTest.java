package app.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import org.junit.Test;

public class GzipCodecTest {

    private static byte[] pcm(int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++)
            bytes[i] = (byte) (Math.sin(i / 7.0) * 100);
        return bytes;
    }

    @Test
    public void packedVoiceUnpacksToTheSameSamples() {
        GzipCodec codec = new GzipCodec();
        byte[] chunk = pcm(1600);

        assertArrayEquals(chunk, codec.unpack(codec.pack(chunk)));
        // only the given length is packed, so a reused record buffer sends just what was read
        assertArrayEquals(Arrays.copyOf(chunk, 320), codec.unpack(codec.pack(chunk, 320)));
    }

    @Test
    public void unpackRejectsOversizedAndBrokenData() {
        GzipCodec codec = new GzipCodec();

        assertNotNull(codec.unpack(codec.pack(pcm(8611))));
        assertNull(codec.unpack(codec.pack(pcm(8612))));
        assertNull(codec.unpack(new byte[] {1, 2, 3, 4}));
    }
}
