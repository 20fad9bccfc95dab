package app.render;

import android.widget.Toast;

import java.util.logging.Level;

import logging.Logger;

/**
 * Run on the UI thread when the renderer meets a GL error: tells the player once, by a toast, with
 * the error code and where it came up (0 surface set-up, 1 frame, 2 layered frame).
 */
public final class GlErrorNotice implements Runnable {
    private final GameRenderer renderer;
    private final int error;
    private final int where;

    public GlErrorNotice(GameRenderer renderer, int error, int where) {
        this.renderer = renderer;
        this.error = error;
        this.where = where;
    }

    @Override
    public void run() {
        String message = "Graphics error " + error + " (" + where + ")";
        Logger.log(Level.SEVERE, message);
        Toast.makeText(renderer.gameView.getContext(), message, Toast.LENGTH_LONG).show();
    }
}
