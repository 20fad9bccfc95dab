/*
 * Pairs a renderer with the time after which ExpiringRenderCache releases it.
 */
package app.overlay;

class CacheEntry {

    final AsyncTexture renderer;
    long expiresAt;

    public CacheEntry(int i, AsyncTexture asyncTexture, long expiresAt) {
        this.renderer = asyncTexture;
        this.expiresAt = expiresAt;
    }
}
