/*
 * Fills a LeaderboardsFragment from a leaderboard response, chosen by mode. Mode 0 builds
 * ScoreEntry objects from parallel arrays and hands them to showScores. Any other mode builds
 * PlayerEntry rows from Names, NameColors and XPs. Then, if the fragment still has an activity, it
 * rebuilds scoresTable directly: a header row, then one clickable row per entry, with one matching
 * row highlighted on subTab 2. The columns depend on gameState.namesEnabled and timeFrame. Header
 * and data rows check the same conditions, so the columns line up.
 */
package settings;

import android.widget.TableRow;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;

import app.dialog.StatsHelper;
import app.game.ElementType;
import teamarena.PlayerEntry;
import app.leaderboard.ScoreEntry;
import app.leaderboard.TimeFrame;
import app.ui2.LeaderboardsFragment;
import app.ui2.SettingClickListener;
import app.util.GameUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class ScoreResponseHandler implements JsonResponseHandler {
    /**
     * 0 selects the list handed to showScores; any other value selects the XP table built here.
     */
    public final int mode;
    public final AccountApi screen;
    /**
     * Cast to LeaderboardsFragment in both modes.
     */
    public final EmptyMarker target;

    @Override
    public final void handle(String error, JSONObject json) throws JSONException {
        int mode = this.mode;
        EmptyMarker target = this.target;
        AccountApi accountApi = this.screen;
        switch (mode) {
            case 0: {
                ArrayList entries = new ArrayList();
                // Count sets the list size; the placeholders are each overwritten below, so
                // Scores, Names, NameColors and NameFonts need at least Count elements or the
                // org.json getters throw JSONException.
                int count = json.getInt("Count");
                for (int i = 0; i < count; i++) {
                    entries.add(new ScoreEntry("ERROR", 0));
                }
                JSONArray scores = json.getJSONArray("Scores");
                JSONArray names = json.getJSONArray("Names");
                JSONArray nameColors = json.getJSONArray("NameColors");
                JSONArray nameFonts = json.getJSONArray("NameFonts");
                boolean hasIds = true;
                JSONArray ids = null;
                // IDs is optional: if it is absent or JSON null, every rank becomes -1.
                if (!json.has("IDs") || json.isNull("IDs")) {
                    hasIds = false;
                } else {
                    ids = json.getJSONArray("IDs");
                }
                for (int i = 0; i < count; i++) {
                    ScoreEntry scoreEntry = (ScoreEntry) entries.get(i);
                    JSONArray colors = nameColors.getJSONArray(i);
                    byte[] colorBytes = new byte[colors.length()];
                    for (int j = 0; j < colors.length(); j++) {
                        colorBytes[j] = (byte) colors.getInt(j);
                    }
                    // The font code is narrowed to a byte before ElementType.fromCode.
                    scoreEntry.name = GameUtils.createTypefaceSpannable(names.getString(i), colorBytes, ElementType.fromCode((byte) nameFonts.getInt(i)), accountApi.activity);
                    scoreEntry.score = scores.getInt(i);
                    scoreEntry.rank = hasIds ? ids.getInt(i) : -1;
                }
                ((LeaderboardsFragment) target).showScores(entries);
                return;
            }
            default: {
                ArrayList entries = new ArrayList();
                JSONArray names = json.getJSONArray("Names");
                JSONArray nameColors = json.getJSONArray("NameColors");
                JSONArray xps = json.getJSONArray("XPs");
                int startIndex = json.getInt("StartIndex");
                // XPs fixes the row count, so Names and NameColors must be at least as long.
                int length = xps.length();
                for (int i = 0; i < length; i++) {
                    entries.add(new PlayerEntry());
                }
                for (int i = 0; i < length; i++) {
                    PlayerEntry playerEntry = (PlayerEntry) entries.get(i);
                    JSONArray colors = nameColors.getJSONArray(i);
                    byte[] colorBytes = new byte[colors.length()];
                    for (int j = 0; j < colors.length(); j++) {
                        colorBytes[j] = (byte) colors.getInt(j);
                    }
                    String name = names.getString(i);
                    MainActivity activity = accountApi.activity;
                    // Friend and muted status are looked up by the plain name string, not the
                    // coloured result.
                    playerEntry.name = GameUtils.createColoredName(name, colorBytes, activity.friendNames.contains(names.getString(i)), activity.mutedNames.contains(names.getString(i)));
                    playerEntry.xp = xps.getLong(i);
                    // Ranks count from 1 after StartIndex, e.g. StartIndex 20 gives 21, 22, and so
                    // on.
                    playerEntry.rank = startIndex + i + 1;
                }
                LeaderboardsFragment leaderboardsFragment = (LeaderboardsFragment) target;
                // With a null activity, the table is left untouched and the parsed entries are
                // dropped.
                if (leaderboardsFragment.activity != null) {
                    // Old rows are removed first, so repeated responses don't stack up in the
                    // table.
                    leaderboardsFragment.scoresTable.removeAllViews();
                    TableRow tableRow = new TableRow(leaderboardsFragment.activity);
                    TextView textView = new TextView(leaderboardsFragment.activity);
                    textView.setText(leaderboardsFragment.getString(R.string._Rank_));
                    // As an Android colour int, -256 is opaque yellow (0xFFFFFF00), and gravity 17
                    // is Gravity.CENTER.
                    textView.setTextColor(-256);
                    textView.setGravity(17);
                    tableRow.addView(textView);
                    // The Clan column exists only when namesEnabled is set; the data rows check
                    // the same flag, so the columns stay aligned.
                    if (leaderboardsFragment.activity.gameState.namesEnabled) {
                        TextView textView2 = new TextView(leaderboardsFragment.activity);
                        textView2.setText(" " + leaderboardsFragment.getString(R.string.Clan) + " ");
                        textView2.setTextColor(-256);
                        textView2.setGravity(17);
                        tableRow.addView(textView2);
                    }
                    TextView textView3 = new TextView(leaderboardsFragment.activity);
                    String string = leaderboardsFragment.getString(R.string._XP_);
                    // In the LEVEL time frame, the XP header gains a Level suffix to match the
                    // level appended in each row.
                    if (leaderboardsFragment.timeFrame == TimeFrame.LEVEL) {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append(string).append(" (");
                        stringBuilder.append(leaderboardsFragment.getString(R.string.Level));
                        stringBuilder.append(")");
                        string = stringBuilder.toString();
                    }
                    textView3.setText(string);
                    textView3.setTextColor(-256);
                    textView3.setGravity(17);
                    tableRow.addView(textView3);
                    leaderboardsFragment.scoresTable.addView(tableRow);

                    // On the clan tab, highlight the row of the player's own clan
                    int highlighted = -1;
                    // Only subTab 2 highlights a row, and a null clanName highlights nothing.
                    if (leaderboardsFragment.subTab == 2) {
                        String clanName = leaderboardsFragment.activity.gameState.clanName;
                        if (clanName != null) {
                            // Index 5 is tried first, guarded by the size check; otherwise the
                            // list is scanned from the top, and the first match wins.
                            if (entries.size() > 5 && ((PlayerEntry) entries.get(5)).name.equals(clanName)) {
                                highlighted = 5;
                            } else {
                                for (int i = 0; i < entries.size(); i++) {
                                    if (((PlayerEntry) entries.get(i)).name.equals(clanName)) {
                                        highlighted = i;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    for (int i = 0; i < entries.size(); i++) {
                        PlayerEntry playerEntry = (PlayerEntry) entries.get(i);
                        int color;
                        // The highlighted row is yellow (-256), and all other rows are white (-1).
                        if (i == highlighted) {
                            color = -256;
                        } else {
                            color = -1;
                        }
                        TableRow row = new TableRow(leaderboardsFragment.activity);
                        TextView rankView = new TextView(leaderboardsFragment.activity);
                        rankView.setText(String.valueOf(playerEntry.rank));
                        rankView.setTextColor(color);
                        rankView.setGravity(17);
                        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the text is 10dp.
                        rankView.setTextSize(1, 10.0f);
                        row.addView(rankView);
                        if (leaderboardsFragment.activity.gameState.namesEnabled) {
                            TextView nameView = new TextView(leaderboardsFragment.activity);
                            nameView.setText(playerEntry.name);
                            nameView.setTextColor(color);
                            nameView.setGravity(17);
                            nameView.setTextSize(1, 10.0f);
                            row.addView(nameView);
                        }
                        TextView xpView = new TextView(leaderboardsFragment.activity);
                        long xp = playerEntry.xp;
                        int level;
                        // Negative xp gives level 1 without calling safePow.
                        if (xp < 0) {
                            level = 1;
                        } else {
                            // Otherwise the level is safePow(xp / 500, 0.25), truncated, plus one;
                            // for example, xp 8000 passes 16.0 as the base.
                            level = (int) StatsHelper.safePow(xp / 500.0f, 0.25f) + 1;
                        }
                        // Grouped per the default locale, e.g. 1234567 shows as 1,234,567 in an
                        // English locale; the level is only shown in the LEVEL time frame.
                        String format = NumberFormat.getIntegerInstance().format(playerEntry.xp);
                        if (leaderboardsFragment.timeFrame == TimeFrame.LEVEL) {
                            StringBuilder stringBuilder2 = new StringBuilder();
                            stringBuilder2.append(format).append(" (");
                            stringBuilder2.append(level);
                            stringBuilder2.append(")");
                            format = stringBuilder2.toString();
                        }
                        xpView.setText(format);
                        xpView.setTextColor(color);
                        xpView.setGravity(17);
                        xpView.setTextSize(1, 10.0f);
                        row.addView(xpView);
                        row.setClickable(true);
                        // Each row gets its own SettingClickListener carrying this entry and the
                        // value 1.
                        row.setOnClickListener(new SettingClickListener(leaderboardsFragment, playerEntry, 1));
                        leaderboardsFragment.scoresTable.addView(row);
                    }
                }
                return;
            }
        }
    }

    /**
     * mode is not range-checked here; anything but 0 takes the XP-table path.
     */
    public ScoreResponseHandler(AccountApi accountApi, EmptyMarker target, int mode) {
        this.mode = mode;
        this.screen = accountApi;
        this.target = target;
    }
}
