/*
 * Renders an up-to-five-row scoreboard, either team totals or individual player scores, into a
 * reused 1024×512 bitmap. update resolves team limits or player names, styles and levels from the
 * passed cells and players, copies the id and score arrays into an immutable TeamScoreState and
 * hands it to the TextTexture base. renderBitmap builds one coloured string per row from that
 * state, then draws the rows top to bottom with StaticLayout, trimming each to one line. count
 * above zero selects team mode and anything else player mode, and update and renderBitmap must
 * agree on that split.
 */
package app.overlay;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;

import java.util.Arrays;

import software.torrozo.nebulous.R;

import app.game.Theme;
import app.game.TimeUtil;
import app.game.XpCurve;
import game.Player;
import app.game.ColoredCell;
import app.game.GameMode;
import app.util.DisplayUtils;

public class TeamScoreRenderer extends TextTexture<TeamScoreRenderer.TeamScoreState> {

    private final Context context;
    /**
     * The initial ids of -1 and zero scores make the first real update differ and redraw.
     */
    private TeamScoreState state = new TeamScoreState(-1, new int[]{-1, -1, -1, -1, -1}, new int[5], new String[5], new Theme[5], new byte[5][], new byte[5], new byte[5], GameMode.FFA, false, false, false, false, 0, false);
    private final float lineSpacing;

    public TeamScoreRenderer(Resources resources, Context context) {
        super(resources, 78.76923f, Color.WHITE, Paint.Align.LEFT);
        this.context = context;
        // Rows are spaced 1.14 times the text size apart; the translate after each row uses this.
        this.lineSpacing = textSize * 1.14f;
        this.textPaint.setStrokeWidth(2);
    }

    @Override
    Bitmap renderBitmap(TeamScoreState state) {
        if (state == null)
            return null;

        CharSequence[] strings = new CharSequence[5];
        int[] colors = new int[5];
        int x = 0;
        // Team mode: row i shows the team in teamIds[i] for i below count, so count must not
        // exceed 5, the size of the label arrays.
        if (state.count > 0) {
            for (int i = 0; i < state.count; i++) {
                String lim = "";
                if (state.gameMode == GameMode.TEAM_DEATHMATCH)
                    lim = (int) state.limits[i] + "/";
                // Team ids 0 to 3 map to red, green, blue and yellow; ZA and X20 rename the first
                // two sides. Unknown ids keep an empty white row that still takes a line.
                switch (state.teamIds[i]) {
                    case 2:
                        strings[i] = resources.getString(R.string.Blue_Team) + ": " + lim + state.scores[i];
                        colors[i] = Color.rgb(0, 0, 255);
                        break;
                    case 0:
                        if (state.gameMode == GameMode.ZA)
                            strings[i] = resources.getString(R.string.Zombies) + ": " + lim + state.scores[i];
                        else if (state.gameMode == GameMode.X20)
                            strings[i] = resources.getString(R.string.Defenders) + ": " + lim + state.scores[i];
                        else
                            strings[i] = resources.getString(R.string.Red_Team) + ": " + lim + state.scores[i];
                        colors[i] = Color.rgb(255, 0, 0);
                        break;
                    case 1:
                        if (state.gameMode == GameMode.ZA)
                            strings[i] = resources.getString(R.string.Survivors) + ": " + lim + state.scores[i];
                        else if (state.gameMode == GameMode.X20)
                            strings[i] = resources.getString(R.string.Attackers) + ": " + lim + state.scores[i];
                        else
                            strings[i] = resources.getString(R.string.Green_Team) + ": " + lim + state.scores[i];
                        colors[i] = Color.rgb(0, 255, 0);
                        break;
                    case 3:
                        strings[i] = resources.getString(R.string.Yellow_Team) + ": " + lim + state.scores[i];
                        colors[i] = Color.rgb(255, 255, 0);
                        break;
                    default:
                        strings[i] = "";
                        colors[i] = Color.rgb(255, 255, 255);
                        break;
                }
                x++;
            }
        }
        else {
            // Player mode skips slots with no name, and in CAMPAIGN also slots with a zero score.
            // Kept slots are packed into consecutive rows from index 0.
            for (int i = 0; i < 5; i++) {
                if (state.names[i] == null)
                    continue;
                if (state.gameMode == GameMode.CAMPAIGN && state.scores[i] == 0)
                    continue;
                // With names on, useImage selects the plain name and otherwise a font-styled name
                // from DisplayUtils; with names off the label is the slot number, so slot index 2
                // with score 40 gives "3: 40". The level is prefixed as "level/" only when
                // showLimits is set and neither rank nor badge is.
                strings[x] = TextUtils.concat((state.showNames ? (state.useImage ? state.names[i] : DisplayUtils.getFontStyledText(state.names[i], state.emblems[i], state.players[i], context)) : String.valueOf(i+1)), ": ", ((state.showLimits && !state.hasRank && !state.hasBadge ? (int)state.levels[i] + "/" : "") + String.valueOf(state.scores[i])));
                colors[x] = state.color;
                x++;
            }
        }

        if (buffer == null) {
            buffer = Bitmap.createBitmap(1024, 512, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(buffer);
        }
        buffer.eraseColor(Color.TRANSPARENT);
        // save and restore bracket the per-row translations so each render starts again at the
        // top.
        canvas.save();
        for (int i = 0; i < x; i++) {
            textPaint.setColor(colors[i]);
            CharSequence item = strings[i] != null ? strings[i] : "";
            // Rows are aligned to the opposite edge unless they are empty or begin with a
            // character that TimeUtil.isRightToLeft flags, which get normal alignment.
            Layout.Alignment alignment = Layout.Alignment.ALIGN_OPPOSITE;
            if (item.length() == 0 || item.length() > 0 && TimeUtil.isRightToLeft(item.charAt(0)))
                alignment = Layout.Alignment.ALIGN_NORMAL;
            StaticLayout staticLayout = new StaticLayout(item, textPaint, canvas.getWidth(), alignment, 1, 0, false);
            int lineCount = staticLayout.getLineCount();
            // drop leading characters until the entry fits on a single line
            while (lineCount > 1) {
                // Each pass removes one character from the front and lays out again, so the end of
                // the entry, where the score is, survives.
                item = item.subSequence(1, item.length());
                staticLayout = new StaticLayout(item, textPaint, canvas.getWidth(), alignment, 1, 0, false);
                lineCount = staticLayout.getLineCount();
            }
            staticLayout.draw(canvas);
            canvas.translate(0, lineSpacing);
        }
        canvas.restore();
        return buffer;
    }

    public void update(int[] teamIds, int[] scores, Player[] players, ColoredCell[] cells, int count, GameMode gameMode, boolean showNames, boolean showLimits, boolean hasRank, boolean hasBadge, int color, boolean useImage) {
        // Only a change in teamIds or scores triggers a rebuild; changes in names, mode or flags
        // alone are picked up on the next score or id change.
        if (Arrays.equals(state.teamIds, teamIds) && Arrays.equals(state.scores, scores))
            return;
        byte[] limits = new byte[5];
        String[] names = new String[5];
        Theme[] otherPlayers = new Theme[5];
        byte[][] emblems = new byte[5][];
        byte[] levels = new byte[5];
        if (count > 0) {
            for (int i = 0; i < 5; i++) {
                int teamId = teamIds[i];
                // Ids outside 0..count-1 leave the limit at 0; cells must hold at least count
                // entries.
                if (teamId >= 0 && teamId <= count - 1) {
                    ColoredCell team = cells[teamId];
                    // The limit is narrowed to a byte, so only values in -128..127 come through
                    // unchanged.
                    limits[i] = (byte) team.score;
                }
            }
        }
        else {
            for (int i = 0; i < 5; i++) {
                int id = teamIds[i];
                // A slot whose id does not index players gets a null name, which renderBitmap then
                // skips.
                if (id >= 0 && id <= players.length - 1) {
                    Player gameClientHandler = players[id];
                    names[i] = gameClientHandler.name;
                    otherPlayers[i] = gameClientHandler.nameStyle;
                    emblems[i] = gameClientHandler.nameBytes;
                    // The level is derived from the player's experience through
                    // XpCurve.levelForSlow and also narrowed to a byte.
                    levels[i] = (byte) XpCurve.levelForSlow(gameClientHandler.accountStats.xp);
                }
                else
                    names[i] = null;
            }
        }
        // teamIds and scores are copied so the next update compares against this snapshot, not
        // arrays the caller may still be changing.
        state = new TeamScoreState(count, Arrays.copyOf(teamIds, teamIds.length), Arrays.copyOf(scores, scores.length), names, otherPlayers, emblems, levels, limits, gameMode, showNames, showLimits, hasRank, hasBadge, color, useImage);
        update(state, true);
    }

    class TeamScoreState {

        private final int count;
        private final int[] teamIds;
        private final int[] scores;
        private final String[] names;
        private final Theme[] players;
        private final byte[][] emblems;
        private final byte[] levels;
        private final byte[] limits;
        private final GameMode gameMode;
        private final boolean showNames;
        private final boolean showLimits;
        private final boolean hasRank;
        private final boolean hasBadge;
        private final int color;
        private final boolean useImage;

        public TeamScoreState(int count, int[] teamIds, int[] scores, String[] names, Theme[] players, byte[][] emblems, byte[] levels, byte[] limits, GameMode gameMode, boolean showNames, boolean showLimits, boolean hasRank, boolean hasBadge, int color, boolean useImage) {
            this.count = count;
            this.teamIds = teamIds;
            this.scores = scores;
            this.names = names;
            this.players = players;
            this.emblems = emblems;
            this.levels = levels;
            this.limits = limits;
            this.gameMode = gameMode;
            this.showNames = showNames;
            this.showLimits = showLimits;
            this.hasRank = hasRank;
            this.hasBadge = hasBadge;
            this.color = color;
            this.useImage = useImage;
        }
    }
}
