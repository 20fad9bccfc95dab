package app.bitmaps;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Set;

import app.game.GameMode;
import app.game.Rank;

/**
 * Draws a player's plain label (name or score line) in white with a dark outline, so it stays
 * readable over any cell colour.
 */
public final class PlayerLabelRenderer extends TextBitmapLoader {
    /** Outline width shared by all labels, from the screen density; set by initResources. */
    private static float outlineWidth = 2.0F;

    public PlayerLabelRenderer(Resources resources) {
        super(resources, 28.8F, Color.WHITE, Paint.Align.CENTER);
    }

    /**
     * The line over a player's name: the level and the clan name, each as the settings show it;
     * redrawn only when the text changes, and not drawn while it is empty.
     */
    public void set(int level, int playerId, String clanName, Set<?> ignored, Set<?> friends, Set<?> highlighted,
            Rank clanRank, GameMode mode, boolean showLevels, boolean showClans, boolean showRanks,
            boolean showTitles, boolean showStats, byte[] clanColors, byte[] titles) {
        StringBuilder line = new StringBuilder();
        if (showLevels) {
            line.append(level);
        }
        if (showClans && clanName != null && !clanName.isEmpty()) {
            line.append(line.length() > 0 ? " " : "").append(clanName);
        }
        String text = line.toString();
        if (text.equals(key) || text.isEmpty() && key == null) {
            return;
        }
        if (text.isEmpty()) {
            key = null;
            invalidate(false);
            return;
        }
        key = text;
        update(text, true);
    }

    public static void initResources(Resources resources) {
        outlineWidth = 2.0F * resources.getDisplayMetrics().density;
    }

    @Override
    public Bitmap render(Object key) {
        String text = (String) key;
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(512, 64, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
        bitmap.eraseColor(0);
        float x = bitmap.getWidth() / 2.0F;
        float y = 0.7F * bitmap.getHeight();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(outlineWidth);
        paint.setColor(Color.BLACK);
        canvas.drawText(text, x, y, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawText(text, x, y, paint);
        return bitmap;
    }
}
