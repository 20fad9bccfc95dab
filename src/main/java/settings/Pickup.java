/*
 * Turns one page of a leaderboard JSON response into table rows on a LeaderboardsFragment, with
 * the layout chosen by the mode fixed at construction: 0 player XP, 1 clan records, 2 player
 * scores or ratings, 3 team ratings, any other value plasma winnings. Each branch first parses the
 * JSON into entry objects ranked from StartIndex + 1, then returns without drawing if the
 * fragment's activity is null. Otherwise it clears scoresTable, adds a header row whose columns
 * follow showNames, picks at most one row to highlight on sub-tab 2, and adds one row per entry.
 */
package settings;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;

import data.ClanEntry;
import teamarena.PlayerEntry;
import data.PlayerScore;
import data.RatingEntry;
import data.TimeFrame;
import data.WinningsEntry;
import app.ui2.CopyIdsLongClickListener;
import app.ui2.LeaderboardsFragment;
import app.ui2.SettingClickListener;
import app.enums.LevelFormatter;
import app.ui.ActionClickListener2;
import modes.ArenaMode;
import app.util.GameUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import software.torrozo.nebulous.R;

/**
 * Implements JsonResultListener so parsed JSON can be passed to handle; one instance serves one
 * leaderboard kind, chosen by mode, and draws into one target.
 */
public final class Pickup implements JsonResultListener {
    /**
     * Layout selector read only by the switch in handle; 0 to 3 have their own branches, and every
     * other value, including negatives, falls to the winnings branch.
     */
    public final int mode;
    /**
     * Declared as EmptyMarker but cast to LeaderboardsFragment by every branch, so any other
     * target type throws ClassCastException once parsing is done.
     */
    public final EmptyMarker target;

    /**
     * In every branch all JSON access happens before the first view is touched, so a JSONException
     * from a missing key or a wrong type leaves the table as it was.
     */
    @Override
    public final void handle(String namesJson, JSONObject str) throws JSONException {
        switch (mode) {
            case 0: {
                // Entries are created in a first pass and filled by index in a second, so
                // players.get(i) always exists while filling.
                final ArrayList<PlayerEntry> players = new ArrayList<PlayerEntry>();
                JSONObject inner = str;
                // Names, NameColors and XPs are parallel arrays read with the same index; the row
                // count comes from XPs alone, so extra names or colours are ignored.
                JSONArray names = inner.getJSONArray("Names");
                JSONArray colors = inner.getJSONArray("NameColors");
                JSONArray xps = inner.getJSONArray("XPs");

                boolean accountIds_b;
                JSONArray accountIds;
                // IDs is optional; the flag records its presence so the fill loop reads an account
                // id only when the array exists and leaves accountId untouched otherwise.
                if (inner.has("IDs")) {
                    accountIds_b = true;
                    accountIds = inner.getJSONArray("IDs");
                }
                else {
                    accountIds_b = false;
                    accountIds = null;
                }

                // StartIndex is the zero-based position of the page's first entry; with StartIndex
                // 50 the entries get ranks 51, 52 and so on.
                final int startIndex = inner.getInt("StartIndex");
                int N = xps.length();

                int i5 = 0;
                while (i5 < N) {
                    players.add(new PlayerEntry());
                    ++i5;
                }

                i5 = 0;
                while (i5 < N) {
                    final PlayerEntry e = players.get(i5);

                    // Each entry's colours arrive as an array of ints cast to bytes; the cast
                    // keeps only the low 8 bits, so 200 becomes -56.
                    final JSONArray nameColorArr = colors.getJSONArray(i5);
                    final byte[] colorBytes = new byte[nameColorArr.length()];
                    for (int k = 0; k < nameColorArr.length(); ++k) {
                        colorBytes[k] = (byte) nameColorArr.getInt(k);
                    }

                    // The coloured text becomes the display name; its plain toString() form is
                    // what the highlight check below compares with the nickname.
                    e.name = GameUtils.createColoredSpannable(names.getString(i5), false, colorBytes);
                    e.xp = xps.getLong(i5);
                    e.rank = startIndex + i5 + 1;

                    if (accountIds_b) {
                        e.accountId = accountIds.getInt(i5);
                    }

                    ++i5;
                }

                // The cast happens after parsing, and a null activity ends handling here because
                // every view below is built from it; the parsed list is then dropped.
                final LeaderboardsFragment f2 = (LeaderboardsFragment) target;
                if (f2.activity == null) {
                    return;
                }

                // Clearing first makes each response replace the previous page instead of
                // appending to it.
                f2.scoresTable.removeAllViews();

                // Header cells must mirror the row cells below: rank always, name only when
                // showNames, then the score column.
                final TableRow headerRow = new TableRow(f2.activity);
                TextView rank_tv = new TextView(f2.activity);
                rank_tv.setText(f2.getLabel(R.string._Rank_));
                rank_tv.setTextColor(Color.YELLOW);
                rank_tv.setGravity(Gravity.CENTER);
                headerRow.addView(rank_tv);

                if (f2.activity.gameState.showNames) {
                    rank_tv = new TextView(f2.activity);
                    rank_tv.setText(f2.getLabel(R.string._Alias_));
                    rank_tv.setTextColor(Color.YELLOW);
                    rank_tv.setGravity(Gravity.CENTER);
                    headerRow.addView(rank_tv);
                }

                rank_tv = new TextView(f2.activity);
                String xp_string = f2.getLabel(R.string._XP_);
                // For the all-time view the header gets a level label in parentheses, matching the
                // level each row appends for the same time frame.
                if (f2.timeFrame == TimeFrame.ALL_TIME) {
                    xp_string = xp_string + " (" + f2.getLabel(R.string.Level) + ")";
                }

                rank_tv.setText(xp_string);
                rank_tv.setTextColor(Color.YELLOW);
                rank_tv.setGravity(Gravity.CENTER);
                headerRow.addView(rank_tv);
                // Added before any data row so the header stays at the top of the table.
                f2.scoresTable.addView(headerRow);

                // Row of the current player, highlighted in yellow
                int highlightIndex = -1;
                // Only sub-tab 2 highlights; entry 5 is tried first, and the scan runs only when
                // it differs, stopping at the first match. With no match the index stays -1 and
                // every row is white.
                if (f2.subTab == 2) {
                    final String nickname = f2.activity.gameState.getNickname().toString();
                    // The size() > 5 test guards get(5), so shorter pages go straight to the scan.
                    if (players.size() > 5 && players.get(5).name.toString().equals(nickname)) {
                        highlightIndex = 5;
                    } else {
                        for (int j = 0; j < players.size(); j++) {
                            if (players.get(j).name.toString().equals(nickname)) {
                                highlightIndex = j;
                                break;
                            }
                        }
                    }
                }

                // Row colour is yellow only at highlightIndex; each row then gets rank, optional
                // name and XP cells in header order.
                for (int i = 0; i < players.size(); i++) {
                    final PlayerEntry entry = players.get(i);
                    int color;
                    if (i == highlightIndex) {
                        color = Color.YELLOW;
                    }
                    else {
                        color = Color.WHITE;
                    }

                    final TableRow row = new TableRow(f2.activity);
                    final TextView text_tv = new TextView(f2.activity);
                    text_tv.setText(String.valueOf(entry.rank));
                    text_tv.setTextColor(color);
                    text_tv.setGravity(17);
                    // Rows use 10dip text while the header cells keep the default size.
                    text_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
                    row.addView(text_tv);

                    if (f2.activity.gameState.showNames) {
                        final TextView tv = new TextView(f2.activity);
                        tv.setText(entry.name);
                        tv.setTextColor(color);
                        tv.setGravity(17);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
                        row.addView(tv);
                    }

                    final TextView scores_tv = new TextView(f2.activity);
                    // The level is computed for every row but shown only when the time frame is
                    // all-time.
                    final int level = LevelFormatter.levelFor(entry.xp);

                    // Integer formatting uses the default locale, so 1234567 shows as 1,234,567 in
                    // English locales and with other separators elsewhere.
                    String text = NumberFormat.getIntegerInstance().format(entry.xp);
                    if (f2.timeFrame == TimeFrame.ALL_TIME) {
                        text = text + " (" + level + ")";
                    }
                    scores_tv.setText(text);
                    scores_tv.setTextColor(color);
                    scores_tv.setGravity(17);
                    scores_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
                    row.addView(scores_tv);

                    // Rows become clickable only when the own account id is in the moderator set;
                    // the long-click listener gets the whole page list rather than this entry.
                    if (f2.activity.game.moderatorIds.contains(f2.activity.networkClient.getAccountId())) {
                        row.setClickable(true);
                        row.setOnClickListener(new SettingClickListener(f2, entry, 0));
                        row.setOnLongClickListener(new CopyIdsLongClickListener(f2, players, 1));
                    }

                    f2.scoresTable.addView(row);
                }

                return;
            }
            case 1: {
                // Clans arrive as objects in Items, each carrying its own name, colours and win,
                // loss and draw counts instead of parallel arrays.
                final ArrayList<ClanEntry> clans = new ArrayList<>();
                JSONArray clanArr = str.getJSONArray("Items");
                int startIndex = str.getInt("StartIndex");
                int N_1 = clanArr.length();
                // Incrementing once makes the rank startIndex + i one-based: StartIndex 0 gives
                // ranks 1 to N.
                startIndex++;

                for (int i = 0; i < N_1; i++) {
                    final JSONObject item = clanArr.getJSONObject(i);

                    // Colours come from ResponseParser.parseByteArray with this item's ClanColors
                    // key; the constructor arguments run name, colours, rank, wins, losses, draws.
                    final ClanEntry entry = new ClanEntry(item.getString("ClanName"),
                            ResponseParser.parseByteArray("ClanColors", item), startIndex + i, item.getInt("Wins"),
                            item.getInt("Losses"), item.getInt("Draws"));

                    clans.add(entry);
                }

                final LeaderboardsFragment fragment = (LeaderboardsFragment) target;
                // With a null activity nothing is drawn and the parsed clans are dropped.
                if (fragment.activity != null) {
                    int highlightIndex = -1;
                    fragment.scoresTable.removeAllViews();

                    final TableRow trow = new TableRow(fragment.activity);
                    TextView tv1 = new TextView(fragment.activity);
                    tv1.setText(fragment.getLabel(R.string._Rank_));
                    tv1.setTextColor(Color.YELLOW);
                    tv1.setGravity(Gravity.CENTER);
                    trow.addView(tv1);

                    if (fragment.activity.gameState.showNames) {
                        tv1 = new TextView(fragment.activity);
                        // The clan header is padded with a space on each side, unlike the alias
                        // header of mode 0.
                        tv1.setText(" " + fragment.getLabel(R.string.Clan) + " ");
                        tv1.setTextColor(Color.YELLOW);
                        tv1.setGravity(Gravity.CENTER);
                        trow.addView(tv1);
                    }

                    tv1 = new TextView(fragment.activity);
                    tv1.setText("  " + fragment.getLabel(R.string.Score) + " (" + fragment.getLabel(R.string.W_D_L) + ")");
                    tv1.setTextColor(Color.YELLOW);
                    tv1.setGravity(Gravity.CENTER);
                    trow.addView(tv1);
                    fragment.scoresTable.addView(trow);

                    // The own clan is highlighted only on sub-tab 2 and only when
                    // gameState.clanName is set; names are compared in full, before the display
                    // truncation below.
                    if (fragment.subTab == 2) {
                        final String nickClanName = fragment.activity.gameState.clanName;

                        if (nickClanName != null) {
                            if (clans.size() > 5 && clans.get(5).name.equals(nickClanName)) {
                                highlightIndex = 5;
                            } else {
                                for (int j = 0; j < clans.size(); j++) {
                                    if (clans.get(j).name.equals(nickClanName)) {
                                        highlightIndex = j;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    int l_1;
                    for (l_1 = 0; l_1 < clans.size(); ++l_1) {
                        final ClanEntry clan = clans.get(l_1);

                        int color = Color.WHITE;
                        if (l_1 == highlightIndex) {
                            color = Color.YELLOW;
                        }

                        final TableRow tr = new TableRow(fragment.activity);
                        TextView textRow = new TextView(fragment.activity);
                        textRow.setText(String.valueOf(clan.rank));
                        textRow.setTextColor(color);
                        textRow.setGravity(17);
                        textRow.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
                        tr.addView(textRow);

                        if (fragment.activity.gameState.showNames) {
                            textRow = new TextView(fragment.activity);
                            String clanNameStr = clan.name;
                            // Display keeps at most 12 characters, so "ABCDEFGHIJKLMN" shows as
                            // "ABCDEFGHIJKL"; the friend and ignore lookups use this shortened
                            // name, not the full one.
                            if (clanNameStr.length() > 12) {
                                clanNameStr = clanNameStr.substring(0, 12);
                            }

                            boolean friended = fragment.activity.friendNames.contains(clanNameStr);
                            boolean ignored = fragment.activity.ignoredNames.contains(clanNameStr);
                            textRow.setText(GameUtils.createColoredName(clanNameStr, clan.colors, friended, ignored));
                            textRow.setTextColor(color);
                            textRow.setGravity(17);
                            textRow.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
                            tr.addView(textRow);
                        }

                        final TextView tv3 = new TextView(fragment.activity);
                        final int wins = clan.wins;
                        final int draws = clan.draws;
                        final int losses = clan.losses;
                        // Score is wins minus losses minus half the draws, using integer division;
                        // 10 wins, 3 draws and 4 losses give 6 - 1 = 5, shown as "5 (10-3-4)" in
                        // wins-draws-losses order.
                        final int score = wins - losses;
                        String scoreStr = String.valueOf(score - draws / 2);
                        tv3.setText(scoreStr + " (" + wins + "-" + draws + "-" + losses + ")");
                        tv3.setTextColor(color);
                        tv3.setGravity(17);
                        tv3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
                        tr.addView(tv3);

                        // Unlike mode 0, every clan row is clickable for all users; the listener
                        // gets the fragment, the code 18 and the clan.
                        tr.setClickable(true);
                        tr.setOnClickListener(new ActionClickListener2(fragment, 18, clan));

                        fragment.scoresTable.addView(tr);
                    }
                }

                return;
            }
            case 2: {
                // Each item of Items is a self-contained player object; missing MMR or AccountID
                // keys get defaults instead of throwing.
                final ArrayList<PlayerScore> scores = new ArrayList<>();

                JSONArray players = str.getJSONArray("Items");
                int startIndex = str.getInt("StartIndex");
                int N_6 = players.length();
                startIndex++;
                byte[] colorBytes;

                for (int i = 0; i < N_6; i++) {
                    final JSONObject item = players.getJSONObject(i);

                    // Name colours are cast element by element to bytes, as in mode 0.
                    final JSONArray v = item.getJSONArray("NameColors");
                    colorBytes = new byte[v.length()];
                    for (int z = 0; z < v.length(); z++) {
                        colorBytes[z] = (byte) v.getInt(z);
                    }

                    // MMR may be absent or JSON null; both give 0, so a rating cell then shows 0.
                    int mmr = 0;
                    if (item.has("MMR") && !item.isNull("MMR")) {
                        mmr = item.getInt("MMR");
                    }

                    PlayerScore entry;

                    // A missing AccountID gives -1; the highlight below matches rows by account
                    // id, not by name.
                    entry = new PlayerScore(GameUtils.createColoredSpannable(item.getString("Name"), false, colorBytes),
                            startIndex + i, item.getInt("Wins"), item.getInt("Losses"), item.getInt("Draws"),
                            item.has("AccountID") ? item.getInt("AccountID") : -1, mmr);

                    scores.add(entry);
                }

                final LeaderboardsFragment fragment = (LeaderboardsFragment) target;
                if (fragment.activity != null) {
                    int highlightIndex = -1;
                    fragment.scoresTable.removeAllViews();

                    String headerText;

                    // Header text depends on arena mode and season in the same way as the row text
                    // below, so both places must change together.
                    final TableRow headerRow = new TableRow(fragment.activity);
                    TextView tv = new TextView(fragment.activity);
                    tv.setText(fragment.getLabel(R.string._Rank_));
                    tv.setTextColor(Color.YELLOW);
                    tv.setGravity(Gravity.CENTER);
                    headerRow.addView(tv);

                    if (fragment.activity.gameState.showNames) {
                        tv = new TextView(fragment.activity);
                        tv.setText(" " + fragment.getLabel(R.string.Player_Name) + " ");
                        tv.setTextColor(Color.YELLOW);
                        tv.setGravity(Gravity.CENTER);
                        headerRow.addView(tv);
                    }

                    tv = new TextView(fragment.activity);
                    // Seasons 2 to 13 and from 23 on show a rating instead of a score
                    if (fragment.arenaMode == ArenaMode.RANKED) {
                        // Score seasons are 1 and below plus 14 to 22; in ranked mode the header
                        // then names wins only.
                        if (fragment.season <= 1 || (fragment.season >= 14 && fragment.season <= 22)) {
                            headerText = "  " + fragment.getLabel(R.string.Score) + " (" + fragment.getLabel(R.string.Wins) + ")";
                        } else {
                            headerText = " " + fragment.getLabel(R.string.Rating) + " (" + fragment.getLabel(R.string.W_D_L) + ")";
                        }
                    } else if (fragment.season <= 1 || (fragment.season >= 14 && fragment.season <= 22)) {
                        headerText = "  " + fragment.getLabel(R.string.Score) + " (" + fragment.getLabel(R.string.W_D_L) + ")";
                    } else {
                        headerText = " " + fragment.getLabel(R.string.Rating) + " (" + fragment.getLabel(R.string.W_D_L) + ")";
                    }

                    tv.setText(headerText);
                    tv.setTextColor(Color.YELLOW);
                    tv.setGravity(Gravity.CENTER);
                    headerRow.addView(tv);
                    fragment.scoresTable.addView(headerRow);

                    if (fragment.subTab == 2) {
                        // The own row is found by comparing each account id with
                        // networkClient.getAccountId(), which is called again for every
                        // comparison; index 5 is tried first.
                        if (scores.size() > 5 && scores.get(5).accountId == fragment.activity.networkClient.getAccountId()) {
                            highlightIndex = 5;
                        } else {
                            for (int j = 0; j < scores.size(); ++j) {
                                if (scores.get(j).accountId == fragment.activity.networkClient.getAccountId()) {
                                    highlightIndex = j;
                                    break;
                                }
                            }
                        }
                    }

                    int i5 = 0;
                    while (i5 < scores.size()) {
                        PlayerScore score = scores.get(i5);
                        int color4;
                        if (i5 == highlightIndex) {
                            color4 = Color.YELLOW;
                        } else {
                            color4 = Color.WHITE;
                        }

                        final TableRow row = new TableRow(fragment.activity);
                        TextView textRow = new TextView(fragment.activity);
                        textRow.setText(String.valueOf(score.rank));
                        textRow.setTextColor(color4);
                        textRow.setGravity(17);
                        textRow.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
                        row.addView(textRow);

                        if (fragment.activity.gameState.showNames) {
                            textRow = new TextView(fragment.activity);
                            textRow.setText(score.name);
                            textRow.setTextColor(color4);
                            textRow.setGravity(17);
                            textRow.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
                            row.addView(textRow);
                        }

                        final int mmr2 = score.mmr;
                        final int wins2 = score.wins;
                        final int losses2 = score.losses;
                        final int draws = score.draws;

                        // Every row gets this listener with code 20 and its score object;
                        // setOnClickListener also makes the row clickable.
                        row.setOnClickListener(new ActionClickListener2(fragment, 20, score));

                        textRow = new TextView(fragment.activity);
                        String scoreStr;

                        // In ranked mode the cell holds a single number, wins in score seasons and
                        // MMR otherwise, without the W-D-L part.
                        if (fragment.arenaMode == ArenaMode.RANKED) {
                            if (fragment.season <= 1 || (fragment.season >= 14 && fragment.season <= 22)) {
                                scoreStr = "" + wins2;
                            } else {
                                scoreStr = "" + mmr2;
                            }
                        } else if (fragment.season <= 1 || (fragment.season >= 14 && fragment.season <= 22)) {
                            // Non-ranked score seasons use the clan formula with integer division:
                            // 7 wins, 2 losses and 5 draws give 7 - 2 - 2 = 3, shown as "3
                            // (7-5-2)".
                            scoreStr = String.valueOf(wins2 - losses2 - draws / 2);
                            scoreStr = scoreStr + " (" + wins2 + "-" + draws + "-" + losses2 + ")";
                        } else {
                            // Rating seasons show MMR followed by wins-draws-losses.
                            scoreStr = mmr2 + " (" + wins2 + "-" + draws + "-" + losses2 + ")";
                        }

                        textRow.setText(scoreStr);
                        textRow.setTextColor(color4);
                        textRow.setGravity(17);
                        textRow.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
                        row.addView(textRow);

                        fragment.scoresTable.addView(row);

                        i5++;
                    }
                }

                return;
            }
            case 3: {
                // Team entries carry no colours or account id, only name, rank, counts and MMR.
                final ArrayList<RatingEntry> entries = new ArrayList<>();
                JSONArray scores = str.getJSONArray("Items");

                // The one-based offset is applied here at once, so rank is startIndex + i6.
                int startIndex = str.getInt("StartIndex") + 1;
                // CurrentTeamName is optional; without it no team row can be highlighted.
                String myTeamName = null;
                if (str.has("CurrentTeamName")) {
                    myTeamName = str.getString("CurrentTeamName");
                }

                for (int i6 = 0; i6 < scores.length(); i6++) {
                    JSONObject jsonObject = scores.getJSONObject(i6);

                    int mmr = 0;
                    // Absent or null MMR becomes 0, as in mode 2.
                    if (jsonObject.has("MMR") && !jsonObject.isNull("MMR")) {
                        mmr = jsonObject.getInt("MMR");
                    }

                    RatingEntry ratingEntry = new RatingEntry(jsonObject.getString("Name"),
                            startIndex + i6, jsonObject.getInt("Wins"), jsonObject.getInt("Losses"),
                            jsonObject.getInt("Draws"), mmr);

                    entries.add(ratingEntry);
                }

                LeaderboardsFragment f = (LeaderboardsFragment) target;
                if (f.activity != null) {
                    int highlightIndex = -1;
                    f.scoresTable.removeAllViews();

                    TableRow tableRow = new TableRow(f.activity);
                    TextView textView3 = new TextView(f.activity);
                    textView3.setText(f.getLabel(R.string._Rank_));
                    textView3.setTextColor(Color.YELLOW);
                    textView3.setGravity(17);
                    tableRow.addView(textView3);
                    if (f.activity.gameState.showNames) {
                        textView3 = new TextView(f.activity);
                        textView3.setText(" " + f.getLabel(R.string.Player_Name) + " ");
                        textView3.setTextColor(Color.YELLOW);
                        textView3.setGravity(17);
                        tableRow.addView(textView3);
                    }

                    textView3 = new TextView(f.activity);
                    // This header always names rating with W-D-L, whatever the season or arena
                    // mode.
                    textView3.setText(" " + f.getLabel(R.string.Rating) + " (" + f.getLabel(R.string.W_D_L) + ")");
                    textView3.setTextColor(Color.YELLOW);
                    textView3.setGravity(17);
                    tableRow.addView(textView3);
                    f.scoresTable.addView(tableRow);

                    // On sub-tab 2 the full team name is matched, index 5 first and then a scan;
                    // the later truncation affects display only.
                    if (f.subTab == 2 && myTeamName != null) {
                        if (entries.size() > 5 && entries.get(5).name.equals(myTeamName)) {
                            highlightIndex = 5;
                        } else {
                            for (int j = 0; j < entries.size(); j++) {
                                if (entries.get(j).name.equals(myTeamName)) {
                                    highlightIndex = j;
                                    break;
                                }
                            }
                        }
                    }

                    int i2 = 0;
                    TableRow row;
                    while (i2 < entries.size()) {
                        RatingEntry entry = entries.get(i2);
                        int color4;
                        if (i2 == highlightIndex) {
                            color4 = Color.YELLOW;
                        } else {
                            color4 = Color.WHITE;
                        }

                        row = new TableRow(f.activity);

                        textView3 = new TextView(f.activity);
                        textView3.setText(String.valueOf(entry.rank));
                        textView3.setTextColor(color4);
                        textView3.setGravity(17);
                        textView3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
                        row.addView(textView3);

                        if (f.activity.gameState.showNames) {
                            textView3 = new TextView(f.activity);
                            String name = entry.name;
                            // Names longer than 12 characters are cut to their first 12 for
                            // display.
                            if (name.length() > 12) {
                                name = name.substring(0, 12);
                            }

                            textView3.setText(name);
                            textView3.setTextColor(color4);
                            textView3.setGravity(17);
                            textView3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
                            row.addView(textView3);
                        }

                        textView3 = new TextView(f.activity);
                        // The cell reads MMR then wins-draws-losses, so 1500 MMR with 12 wins, 3
                        // draws and 4 losses shows "1500 (12-3-4)".
                        textView3.setText(entry.mmr + " (" + entry.wins + "-" + entry.draws + "-" + entry.losses + ")");
                        textView3.setTextColor(color4);
                        textView3.setGravity(17);
                        textView3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
                        row.addView(textView3);
                        // Team rows get no click listener.
                        f.scoresTable.addView(row);

                        i2++;
                    }
                }

                return;
            }
            default: {
                // Winnings use parallel Names, NameColors and Winnings arrays as in mode 0, with
                // the row count taken from Winnings.
                final ArrayList<WinningsEntry> winnings = new ArrayList<>();
                JSONArray arr = str.getJSONArray("Names");
                JSONArray colors = str.getJSONArray("NameColors");
                byte[] nameColors;

                // AccountIDs is optional; when it is absent every entry gets -1 as its account id.
                final JSONArray accountIds2 = str.has("AccountIDs") ? str.getJSONArray("AccountIDs") : null;
                final JSONArray winningsArr = str.getJSONArray("Winnings");
                final int startIndex2 = str.getInt("StartIndex");
                final int N_4 = winningsArr.length();

                for (int i = 0; i < N_4; i++) {
                    winnings.add(new WinningsEntry());
                }

                int i = 0;
                while (i < N_4) {
                    final WinningsEntry e = winnings.get(i);
                    final JSONArray colorArr = colors.getJSONArray(i);
                    nameColors = new byte[colorArr.length()];

                    for (int k = 0; k < colorArr.length(); k++) {
                        nameColors[k] = (byte) colorArr.getInt(k);
                    }

                    e.name = GameUtils.createColoredSpannable(arr.getString(i), false, nameColors);
                    e.accountId = accountIds2 != null ? accountIds2.getInt(i) : -1;
                    e.winnings = winningsArr.getInt(i);
                    // Rank follows mode 0: StartIndex + i + 1, so StartIndex 0 starts at 1.
                    e.rank = startIndex2 + i + 1;

                    ++i;
                }

                final LeaderboardsFragment f6 = (LeaderboardsFragment) target;
                // Nothing is drawn and the parsed list is dropped when the fragment has no
                // activity.
                if (f6.activity == null) {
                    return;
                }

                f6.scoresTable.removeAllViews();

                final TableRow row1 = new TableRow(f6.activity);
                TextView strView = new TextView(f6.activity);
                strView.setText(f6.getLabel(R.string._Rank_));
                // All three header cells share this colour value.
                strView.setTextColor(-256);
                strView.setGravity(17);
                row1.addView(strView);

                if (f6.activity.gameState.showNames) {
                    strView = new TextView(f6.activity);
                    strView.setText(f6.getLabel(R.string._Alias_));
                    strView.setTextColor(-256);
                    strView.setGravity(17);
                    row1.addView(strView);
                }

                strView = new TextView(f6.activity);
                // The third column holds the plasma won, formatted below with locale grouping.
                strView.setText(f6.getLabel(R.string.Plasma_Won));
                strView.setTextColor(-256);
                strView.setGravity(17);
                row1.addView(strView);
                f6.scoresTable.addView(row1);

                // n3 is the highlight index, found by nickname text on sub-tab 2 with the same
                // index-5-first rule as mode 0.
                int n3 = -1;
                if (f6.subTab == 2) {
                    final String nickname = f6.activity.gameState.getNickname().toString();
                    if (winnings.size() > 5 && winnings.get(5).name.toString().equals(nickname)) {
                        n3 = 5;
                    } else {
                        for (int i13 = 0; i13 < winnings.size(); i13++) {
                            if (winnings.get(i13).name.toString().equals(nickname)) {
                                n3 = i13;
                                break;
                            }
                        }
                    }
                }

                int i2 = 0;
                while (i2 < winnings.size()) {
                    final WinningsEntry entry2 = winnings.get(i2);
                    int color5;

                    if (i2 == n3) {
                        color5 = Color.YELLOW;
                    } else {
                        color5 = Color.WHITE;
                    }

                    final TableRow r = new TableRow(f6.activity);
                    strView = new TextView(f6.activity);
                    strView.setText(String.valueOf(entry2.rank));
                    strView.setTextColor(color5);
                    strView.setGravity(17);
                    strView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
                    r.addView(strView);

                    if (f6.activity.gameState.showNames) {
                        strView = new TextView(f6.activity);
                        strView.setText(entry2.name);
                        strView.setTextColor(color5);
                        strView.setGravity(17);
                        strView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
                        r.addView(strView);
                    }

                    strView = new TextView(f6.activity);
                    final int amount = entry2.winnings;
                    // Grouping follows the default locale, so 25000 shows as 25,000 in English
                    // locales.
                    final String amountStr = NumberFormat.getIntegerInstance().format(amount);
                    strView.setText(amountStr);
                    strView.setTextColor(color5);
                    strView.setGravity(17);
                    strView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
                    r.addView(strView);
                    // Each winnings row is clickable for all users and passes code 19 with its
                    // entry.
                    r.setClickable(true);
                    r.setOnClickListener(new ActionClickListener2(f6, 19, entry2));

                    f6.scoresTable.addView(r);

                    i2++;
                }

                return;
            }
        }
    }

    /**
     * Stores the target and layout selector without checks; an unknown n selects the winnings
     * layout, and a wrong target type fails only when handle casts it.
     */
    public Pickup(final EmptyMarker target, int n) {
        this.mode = n;
        this.target = target;
    }
}
