/*
 * Holds mutable load state for one bitmap cache entry; a new instance starts with negative status,
 * sample size and texture id, and loaded set to false.
 */
package settings;

public final class Model {
    public BitmapCacheEntry source;
    public int loadStatus;
    public int sampleSize;
    public int textureId;
    public boolean loaded;

    public Model() {
        super();
        this.loadStatus = -2;
        this.sampleSize = -1;
        this.textureId = -1;
        this.loaded = false;
    }
}
