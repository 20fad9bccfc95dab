// Stand-in for libwebp's Java binding (com.google.webp.libwebp, a native library no registry here
// serves). It does the same work with Android's own WebP codec: encode RGBA pixels, read a WebP
// header, decode to ARGB bytes.
package com.google.webp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public final class libwebp {
    private libwebp() {
    }

    /** Encodes width x height RGBA pixels (stride bytes a row) at quality 0-100. */
    public static byte[] WebPEncodeRGBA(byte[] rgba, int width, int height, int stride, float quality) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                int i = y * stride + x * 4;
                argb[y * width + x] = (rgba[i + 3] & 0xff) << 24 | (rgba[i] & 0xff) << 16 | (rgba[i + 1] & 0xff) << 8 | (rgba[i + 2] & 0xff);
            }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.WEBP, Math.round(quality), out);
        return out.toByteArray();
    }

    /** Returns 1 and fills width[0], height[0] when data is a WebP image, else 0. */
    public static int WebPGetInfo(byte[] data, long dataSize, int[] width, int[] height) {
        if (dataSize < 12 || data[0] != 'R' || data[1] != 'I' || data[2] != 'F' || data[3] != 'F'
                || data[8] != 'W' || data[9] != 'E' || data[10] != 'B' || data[11] != 'P')
            return 0;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, (int) dataSize, options);
        if (options.outWidth <= 0 || options.outHeight <= 0)
            return 0;
        width[0] = options.outWidth;
        height[0] = options.outHeight;
        return 1;
    }

    /** Decodes a WebP image to big-endian ARGB bytes, four a pixel; null when it can't. */
    public static byte[] WebPDecodeARGB(byte[] data, long dataSize, int[] width, int[] height) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, (int) dataSize);
        if (bitmap == null)
            return null;
        width[0] = bitmap.getWidth();
        height[0] = bitmap.getHeight();
        int[] argb = new int[width[0] * height[0]];
        bitmap.getPixels(argb, 0, width[0], 0, 0, width[0], height[0]);
        ByteBuffer out = ByteBuffer.allocate(argb.length * 4);
        out.asIntBuffer().put(argb);
        return out.array();
    }
}
