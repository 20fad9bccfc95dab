/*
 * Holds one skin bitmap under an integer skinId together with a cache state and a reference count,
 * and converts bitmaps to and from Base64 text. encodeBitmap compresses either through the native
 * WebP encoder or through Bitmap.compress, reports the raw compressed byte count through a
 * one-slot array, and Base64-encodes the bytes. decodeBitmap reverses this: it probes the decoded
 * bytes as WebP first and hands anything else to BitmapFactory. The static initializer loads the
 * native webp library when the class is first initialized, which happens before either static
 * method can run.
 */
package software.torrozo.nebulous.models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class CustomSkin {
    static {
        System.loadLibrary("webp");
    }

    public static int MAX_WIDTH = 16384;
    public static int MAX_HEIGHT = 4096;

    public final int skinId;
    public Bitmap bitmap = null;

    public CacheStatus cacheStatus;
    public int refCount;

    /**
     * Starts with no bitmap, in state INIT, with refCount 0.
     */
    public CustomSkin(int skinId) {
        this.skinId = skinId;
        this.cacheStatus = CacheStatus.INIT;
        this.refCount = 0;
    }

    /**
     * Wraps a bitmap that is already decoded, so the state is LOADED at once; refCount keeps the
     * int default of 0.
     */
    public CustomSkin(int skinId, Bitmap bitmap) {
        this.skinId = skinId;
        this.bitmap = bitmap;
        this.cacheStatus = CacheStatus.LOADED;
    }

    /**
     * size must have at least one slot. size[0] receives the compressed byte count, which is
     * smaller than the length of the returned Base64 text.
     */
    public static String encodeBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality, int[] size) {
        String encoded;

        if (format == Bitmap.CompressFormat.WEBP) {
            // The buffer is sized to the bitmap's whole allocation and then filled with its raw
            // pixels; the row stride passed on the next step is width * 4, which is four bytes per
            // pixel.
            ByteBuffer argb8888 = ByteBuffer.allocateDirect(androidx.core.graphics.BitmapCompat.getAllocationByteCount(bitmap));
            bitmap.copyPixelsToBuffer(argb8888);
            byte[] webp = com.google.webp.libwebp.WebPEncodeRGBA(argb8888.array(), bitmap.getWidth(), bitmap.getHeight(), bitmap.getWidth() * 4, quality);
            size[0] = webp.length;
            encoded = Base64.encodeToString(webp, Base64.DEFAULT);
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(format, quality, baos);
            byte[] bytes = baos.toByteArray();
            size[0] = bytes.length;
            encoded = Base64.encodeToString(bytes, Base64.DEFAULT);
        }
        return encoded;
    }

    public static Bitmap decodeBitmap(String b64) {
        byte[] bytes = Base64.decode(b64, Base64.DEFAULT);
        Bitmap bitmap;

        //Check if it's WEBP
        int[] width = new int[1], height = new int[1];
        // WebPGetInfo returns non-zero only when the bytes parse as WebP, and in that case it
        // fills width[0] and height[0] for the decode.
        if (com.google.webp.libwebp.WebPGetInfo(bytes, bytes.length, width, height) != 0) {
            byte[] uncompressed = com.google.webp.libwebp.WebPDecodeARGB(bytes, bytes.length, width, height);
            // ByteBuffer is big-endian by default, so each group of four decoded bytes A, R, G, B
            // becomes one int 0xAARRGGBB, the colour layout createBitmap takes. For example, 0xFF,
            // 0x10, 0x20, 0x30 gives 0xFF102030, and a 100x50 image yields 20000 bytes, which
            // become 5000 ints.
            IntBuffer intBuf =
                    ByteBuffer.wrap(uncompressed)
                            .asIntBuffer();
            int[] array = new int[uncompressed.length / 4];
            intBuf.get(array);
            bitmap = Bitmap.createBitmap(array, width[0], height[0], Bitmap.Config.ARGB_8888);
        } else //Otherwise, PNG or JPG?
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return bitmap;
    }

    public enum CacheStatus {
        INIT,
        LOADING,
        LOADED,
        FAILED
    }

    public enum Type {
        ACCOUNT, CLAN, PET, CLAN_PET;

        /**
         * Each of the four constants maps to its own fixed key; the default, which returns the
         * string NULL, is reached only by a constant that has no case of its own.
         */
        public String getStorageKey() {
            String id;

            switch (this) {
                case ACCOUNT:
                    id = "UPLOADED_ACCOUNT_SKIN";
                    break;

                case CLAN:
                    id = "UPLOADED_CLAN_SKIN";
                    break;

                case PET:
                    id = "UPLOADED_PET_SKIN";
                    break;

                case CLAN_PET:
                    id = "UPLOADED_CLAN_PET_SKIN";
                    break;

                default:
                    id = "NULL";
            }
            return id;
        }

        public boolean isPetType() {
            return this == PET || this == CLAN_PET;
        }
    }
}
