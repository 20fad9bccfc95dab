/*
 * Renders the player's one-line score or game-mode caption into a reused 512×32 bitmap in a fixed
 * light-blue colour. update snapshots the win condition, game mode and score into a ScoreState and
 * hands it to the TextTexture base; renderBitmap then picks the caption from that pair. Most win
 * conditions produce text only when the game mode is the matching one, so an unmatched pair draws
 * a blank bar.
 */
package app.overlay;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import software.torrozo.nebulous.R;

import app.game.GameMode;
import app.game.WinCondition;
import app.model.GameModeText;

public class ScoreRenderer extends TextTexture<ScoreRenderer.ScoreState> {

    /**
     * The initial score of -1 makes the first update with any real score redraw.
     */
    private ScoreState state = new ScoreState(WinCondition.NONE, GameMode.FFA, -1);

    public ScoreRenderer(Resources resources) {
        super(resources, 28.8f, Color.WHITE, Paint.Align.LEFT);
    }

    @Override
    Bitmap renderBitmap(ScoreState state) {
        if (state == null)
            return null;
        if (buffer == null) {
            buffer = Bitmap.createBitmap(512, 32, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(buffer);
        }
        // Stays empty when no branch matches, which clears the bar to transparent.
        String scoreText = "";
        // The first matching branch sets the text. Description modes use GameModeText; FFA,
        // FFA_ULTRA, TEAMS and SPLIT_16X show score over the win condition's target, so score 12
        // against target 500 gives the localised Score label then ": 12/500". COLLECT_DOTS,
        // ABSORB_BLOBS and ARENA ignore the game mode and match on the win condition alone, with
        // fixed English Dots and Blobs labels.
        if (state.mode == WinCondition.FFA_TIME && state.gameType == GameMode.FFA_TIME)
            scoreText = GameModeText.describeGameMode(state.mode, resources);
        else if (state.mode == WinCondition.CTF && state.gameType == GameMode.CTF)
            scoreText = GameModeText.describeGameMode(state.mode, resources);
        else if (state.mode == WinCondition.DOMINATION && state.gameType == GameMode.DOMINATION)
            scoreText = GameModeText.describeGameMode(state.mode, resources);
        else if (state.mode == WinCondition.PAINT && state.gameType == GameMode.PAINT)
            scoreText = GameModeText.describeGameMode(state.mode, resources);
        else if (state.mode == WinCondition.SOCCER && state.gameType == GameMode.SOCCER)
            scoreText = GameModeText.describeGameMode(state.mode, resources);
        else if (state.mode == WinCondition.SURVIVAL && state.gameType == GameMode.SURVIVAL)
            scoreText = GameModeText.describeGameMode(state.mode, resources);
        else if (state.mode == WinCondition.TEAMS_TIME && state.gameType == GameMode.TEAMS_TIME)
            scoreText = GameModeText.describeGameMode(state.mode, resources);
        else if (state.mode == WinCondition.TEAM_DEATHMATCH && state.gameType == GameMode.TEAM_DEATHMATCH)
            scoreText = GameModeText.describeGameMode(state.mode, resources);
        else if (state.mode == WinCondition.ZA && state.gameType == GameMode.ZA)
            scoreText = GameModeText.describeGameMode(state.mode, resources);
        else if (state.mode == WinCondition.FFA && state.gameType == GameMode.FFA)
            scoreText = resources.getString(R.string.Score) + ": " + state.score + "/" + state.mode.target;
        else if (state.mode == WinCondition.FFA_ULTRA && state.gameType == GameMode.FFA_ULTRA)
            scoreText = resources.getString(R.string.Score) + ": " + state.score + "/" + state.mode.target;
        else if (state.mode == WinCondition.TEAMS && state.gameType == GameMode.TEAMS)
            scoreText = resources.getString(R.string.Score) + ": " + state.score + "/" + state.mode.target;
        else if (state.mode == WinCondition.COLLECT_DOTS)
            scoreText = "Dots : " + state.score + "/" + state.mode.target;
        else if (state.mode == WinCondition.ABSORB_BLOBS)
            scoreText = "Blobs : " + state.score + "/" + state.mode.target;
        else if (state.mode == WinCondition.ARENA)
            scoreText = GameModeText.describeGameMode(state.mode, resources);
        else if (state.mode == WinCondition.SPLIT_16X && state.gameType == GameMode.SPLIT_16X)
            scoreText = resources.getString(R.string.Score) + ": " + state.score + "/" + state.mode.target;
        // Erasing first matters because the same buffer is reused, so old text would otherwise
        // show through.
        buffer.eraseColor(Color.TRANSPARENT);
        textPaint.setColor(0xFF22CCFF);
        canvas.drawText(scoreText, 0, buffer.getHeight() * 0.8f, textPaint);
        return buffer;
    }

    public void update(WinCondition winCondition, GameMode gameMode, int score) {
        // Win conditions are compared with equals while the mode and score use ==; any difference
        // rebuilds the state and requests a redraw.
        if (state.mode.equals(winCondition) && state.score == score && state.gameType == gameMode)
            return;
        state = new ScoreState(winCondition, gameMode, score);
        update(state, true);
    }

    class ScoreState {

        /**
         * The win condition also supplies the target printed after the slash.
         */
        private final WinCondition mode;
        private final GameMode gameType;
        private final int score;

        public ScoreState(WinCondition mode, GameMode gameType, int score) {
            this.mode = mode;
            this.gameType = gameType;
            this.score = score;
        }
    }
}
