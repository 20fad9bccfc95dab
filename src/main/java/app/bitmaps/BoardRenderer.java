package app.bitmaps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import game.Player;

/**
 * Draws the leaderboard: the five playing players with the highest scores, one line each (rank,
 * name, score), the local player's line in yellow. drawBoard redraws it only when a line changes.
 */
public final class BoardRenderer extends TextBitmapLoader {
    private static final int LINES = 5;

    public BoardRenderer(Context context, Resources resources) {
        super(resources, 28.8F, Color.WHITE, Paint.Align.LEFT);
    }

    public void drawBoard(Player[] players, Player local) {
        List<Player> playing = new ArrayList<>();
        for (Player player : players) {
            if (player != null && player.playing) {
                playing.add(player);
            }
        }
        Collections.sort(playing, (a, b) -> Integer.compare(b.getScore(), a.getScore()));
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < playing.size() && i < LINES; i++) {
            Player player = playing.get(i);
            text.append(player == local ? '*' : ' ').append(i + 1).append(". ")
                    .append(player.name == null ? "" : player.name).append('\t').append(player.getScore()).append('\n');
        }
        String board = text.toString();
        if (board.equals(key)) {
            return;
        }
        key = board;
        update(board, true);
    }

    @Override
    public Bitmap render(Object key) {
        String[] lines = ((String) key).split("\n");
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(512, 256, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
        bitmap.eraseColor(Color.argb(96, 0, 0, 0));
        float lineHeight = bitmap.getHeight() / (float) LINES;
        for (int i = 0; i < lines.length && i < LINES; i++) {
            String line = lines[i];
            int tab = line.indexOf('\t');
            float y = (i + 0.7F) * lineHeight;
            paint.setColor(line.charAt(0) == '*' ? Color.YELLOW : Color.WHITE);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(line.substring(1, tab), textSize / 2.0F, y, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(line.substring(tab + 1), bitmap.getWidth() - textSize / 2.0F, y, paint);
        }
        return bitmap;
    }
}
