package app.render;

import app.bitmaps.TypefaceLabelRenderer;

/** The HUD tag of a player: the name (title) and, under it, the clan (subtitle). */
public final class NameTag {
    public final TypefaceLabelRenderer title;
    public final TypefaceLabelRenderer subtitle;

    public NameTag(TypefaceLabelRenderer title, TypefaceLabelRenderer subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }
}
