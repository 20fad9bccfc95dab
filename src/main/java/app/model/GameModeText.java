/*
 * Maps a game win condition to a localized goal sentence for display.
 */
package app.model;

import android.content.res.Resources;

import app.game.WinCondition;

import software.torrozo.nebulous.R;

public class GameModeText {
    /**
     * gameMode must be non-null, since the first check calls equals on it. Target-based sentences
     * join a prefix string, the target number and a suffix string with no added spaces, so spacing
     * must live in the strings; e.g. a COLLECT_DOTS target of 300 yields the Collect_ text, then
     * 300, then the _dots text.
     */
    public static String describeGameMode(WinCondition gameMode, Resources resources) {
        // Checked top to bottom with equals, so the first matching constant decides; timed, team,
        // arena and other fixed modes use one string that ignores target, and anything unmatched
        // falls through to Unknown.
        if (gameMode.equals(WinCondition.FFA_TIME))
            return resources.getString(R.string.Win_a_FFA_Time_Game);
        else if (gameMode.equals(WinCondition.CTF))
            return resources.getString(R.string.Win_a_CTF_Game);
        else if (gameMode.equals(WinCondition.DOMINATION))
            return resources.getString(R.string.Win_a_Domination_Game);
        else if (gameMode.equals(WinCondition.PAINT))
            return resources.getString(R.string.Win_a_Paint_Game);
        else if (gameMode.equals(WinCondition.SOCCER))
            return resources.getString(R.string.Win_a_Soccer_Game);
        else if (gameMode.equals(WinCondition.SURVIVAL))
            return resources.getString(R.string.Win_a_Survival_Game);
        else if (gameMode.equals(WinCondition.TEAMS_TIME))
            return resources.getString(R.string.Win_a_Teams_Time_Game);
        else if (gameMode.equals(WinCondition.TEAM_DEATHMATCH))
            return resources.getString(R.string.Win_a_Team_Deathmatch_Game);
        else if (gameMode.equals(WinCondition.ZA))
            return resources.getString(R.string.Survive_a_Zombie_Apocalypse);
        else if (gameMode.equals(WinCondition.FFA))
            return resources.getString(R.string.Reach_a_score_of_) + gameMode.target + resources.getString(R.string._in_a_FFA_Game);
        else if (gameMode.equals(WinCondition.FFA_ULTRA))
            return resources.getString(R.string.Reach_a_score_of_) + gameMode.target + resources.getString(R.string._in_a_FFAU_Game);
        else if (gameMode.equals(WinCondition.TEAMS))
            return resources.getString(R.string.Reach_a_score_of_) + gameMode.target + resources.getString(R.string._in_a_Teams_Game);
        else if (gameMode.equals(WinCondition.COLLECT_DOTS))
            return resources.getString(R.string.Collect_) + gameMode.target + resources.getString(R.string._dots);
        else if (gameMode.equals(WinCondition.ABSORB_BLOBS))
            return resources.getString(R.string.Absorb_) + gameMode.target + resources.getString(R.string._player_blobs);
        else if (gameMode.equals(WinCondition.ARENA))
            return resources.getString(R.string.Win_1_1v1_Arenas_);
        else if (gameMode.equals(WinCondition.SPLIT_16X))
            return resources.getString(R.string.Reach_a_score_of_) + gameMode.target + resources.getString(R.string._in_a_16x_Split_Game);
        else
            return resources.getString(R.string.Unknown);
    }
}
