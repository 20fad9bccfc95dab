package app.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * A community skin image in the bitmap cache: its index (the skin id), the decoded bitmap once
 * loaded, its load state and when it was last used. The static helpers encode and decode the
 * WebP images that skins travel in.
 */
public class WebpBitmap {
    /** What an uploaded image is for; each kind has its own size limit. */
    public enum ItemType {
        ACCOUNT, CLAN, PET, CLAN_PET, PARTICLE, CLAN_PARTICLE;

        /** Whether the upload is paid for with clan plasma. */
        public boolean isClan() {
            return this == CLAN || this == CLAN_PET || this == CLAN_PARTICLE;
        }

        /** The type as requests send it (Type=...), which also keys the coins spent on it. */
        public String getPrefix() {
            return name();
        }

        /** The coin purchase (ItemType=...) that buys a community image of this kind. */
        public String getBuyCommand() {
            return this == PET || this == CLAN_PET ? "BUY_COMMUNITY_PET" : this == PARTICLE || this == CLAN_PARTICLE ? "BUY_COMMUNITY_PARTICLE" : "BUY_COMMUNITY_SKIN";
        }
    }

    public enum LoadState {
        NONE, LOADING, LOADED, FAILED
    }

    /** Largest encoded upload, in bytes: skins, pets, particles. The server's settings may change the first two. */
    public static int maxBytes = 64 * 1024;
    public static int mediumBytes = 32 * 1024;
    public static final int smallBytes = 16 * 1024;

    public final int index;
    public final int key;
    public final int id;
    public final int imageId;
    public final int skinId;
    public Bitmap bitmap;
    public LoadState state = LoadState.NONE;
    public long lastUsed;

    public WebpBitmap(int index) {
        this(index, null);
    }

    public WebpBitmap(int index, Bitmap bitmap) {
        this.index = this.key = this.id = this.imageId = this.skinId = index;
        this.bitmap = bitmap;
        if (bitmap != null)
            state = LoadState.LOADED;
    }

    /** The bitmap compressed at quality (0 to 100) as Base64 text; size[0] gets the byte count. */
    public static String encodeWebp(Bitmap bitmap, Bitmap.CompressFormat format, int quality, int[] size) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        byte[] bytes = out.toByteArray();
        size[0] = bytes.length;
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /** The image in Base64 text, or null when it does not decode. */
    public static Bitmap decodeBase64(String encoded) {
        try {
            return decodeWebp(Base64.decode(encoded, Base64.DEFAULT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static Bitmap decodeWebp(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
