/*
 * Six constants; AD_TYPES caches values() so ordinal lookups skip copying.
 */
package software.torrozo.nebulous.models;

public enum AdType {
    MOPUB_STATIC,
    MOPUB_VIDEO,
    MOPUB_NOSKIP,
    AOL_STATIC,
    AOL_VIDEO,
    AOL_NOSKIP;

    public static final AdType[] AD_TYPES = AdType.values();
}
