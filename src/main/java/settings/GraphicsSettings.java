package settings;

/**
 * How the layered (offscreen) image is put on the screen: blend mode 0 premultiplied alpha, 1, 2
 * and 4 a plain copy, any other value ordinary alpha blending.
 */
public final class GraphicsSettings {
    public byte blendMode;

    public byte getBlendMode() {
        return blendMode;
    }
}
