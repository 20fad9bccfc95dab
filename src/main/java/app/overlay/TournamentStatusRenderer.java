/*
 * Shows the player's tournament status as one coloured line in a reused 512×32 bitmap. update
 * stores status, colour and a numeric value in a TournamentState and passes it to the TextTexture
 * base when any of the three changed; renderBitmap maps the status to a localised caption.
 */
package app.overlay;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import software.torrozo.nebulous.R;

import software.torrozo.nebuluous_engine.tourneys.TourneyGoerStatus;

public class TournamentStatusRenderer extends TextTexture<TournamentStatusRenderer.TournamentState> {

    /**
     * INVALID status with value -1 ensures the first real status differs and triggers a draw.
     */
    private TournamentState state = new TournamentState(TourneyGoerStatus.INVALID, 0, -1);

    public TournamentStatusRenderer(Resources resources) {
        super(resources, 28.8f, Color.WHITE, Paint.Align.LEFT);
    }

    @Override
    Bitmap renderBitmap(TournamentState state) {
        if (state == null)
            return null;
        if (buffer == null) {
            buffer = Bitmap.createBitmap(512, 32, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(buffer);
        }
        // The caller's colour is only the fallback: each known status replaces it with its own
        // colour.
        int color = state.color;
        String tournamentText;
        switch (state.status) {
            case COMPETING:
                tournamentText = resources.getString(R.string.Tournament_Competing);
                color = Color.rgb(255, 255, 0);
                break;
            case REGISTERED:
                tournamentText = resources.getString(R.string.Tournament_Registered);
                color = Color.rgb(0, 255, 0);
                break;
            case STARTING:
                // Only STARTING appends the value after the caption, separated by a space.
                tournamentText = resources.getString(R.string.Tournament_Starting) + " " + state.value;
                color = Color.rgb(0, 255, 255);
                break;
            case FORMING:
                tournamentText = resources.getString(R.string.Tournament_Forming);
                color = Color.rgb(255, 165, 0);
                break;
            // Any other status, including INVALID, draws the literal text NULL in the caller's
            // colour.
            default:
                tournamentText = "NULL";
        }
        buffer.eraseColor(Color.TRANSPARENT);
        textPaint.setColor(color);
        // Baseline at 80% of the 32-pixel height, 25.6 pixels.
        canvas.drawText(tournamentText, 0, buffer.getHeight() * 0.8f, textPaint);
        return buffer;
    }

    public void update(TourneyGoerStatus status, int color, int value) {
        if (state.status == status && state.color == color && state.value == value)
            return;
        state = new TournamentState(status, color, value);
        update(state, true);
    }

    class TournamentState {

        private final TourneyGoerStatus status;
        private final int color;
        private final int value;

        public TournamentState(TourneyGoerStatus status, int color, int value) {
            this.status = status;
            this.color = color;
            this.value = value;
        }
    }
}
