/*
 * A single callback that delivers one match result: a tag name, counts and flags, a session id map
 * and several integer lists.
 */
package settings;

import java.util.ArrayList;
import java.util.HashMap;

public interface MatchListener
{
    void onMatchResult(String tagName, int mostDeaths, HashMap<Integer, String> sessionId, ArrayList<Integer> xp, ArrayList<Integer> level, ArrayList<Integer> killsGained, int matchesWon, ArrayList<Integer> avatar, ArrayList<Integer> palette, boolean showRank, boolean showMemberCount, double cwsWon);
}
