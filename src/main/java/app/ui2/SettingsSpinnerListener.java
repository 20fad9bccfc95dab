/*
 * Turns a game-filter spinner's position into one of MainActivity's filter fields, and
 * settingIndex chooses the field. For most filters, position 0 stores null, which means no filter.
 * The boolean filters use position 1 and position 2 for the two values. Each case does nothing
 * when the fragment has no activity. Index 1 may open a game-mode picker instead of storing a
 * value, and every settingIndex above 8 is handled as the password filter.
 */
package app.ui2;

import android.view.View;
import android.widget.AdapterView;

import app.dispatch.TaskDispatcher;
import app.game.GameMode;
import software.torrozo.nebulous.application.MainActivity;

public final class SettingsSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final int settingIndex;
    public final GameFilterFragment fragment;

    public SettingsSpinnerListener(GameFilterFragment owner, int index) {
        this.settingIndex = index;
        fragment = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, final int position, long j) {
        final GameFilterFragment fragment = this.fragment;
        final MainActivity activity;
        switch (this.settingIndex) {
            case 0:
                activity = fragment.activity;
                if (activity != null) {
                    // Positions other than 0, 1 and 2 match no case and leave filterPublic as it
                    // was.
                    switch (position) {
                        case 1:
                            activity.filterPublic = true;
                            return;
                        case 2:
                            activity.filterPublic = false;
                            return;
                        case 0:
                            activity.filterPublic = null;
                            return;
                    }
                }
                return;
            case 1:
                activity = fragment.activity;
                if (activity != null) {
                    if (position == 0) {
                        activity.filterGameMode = null;
                    } else {
                        // If modeAdapter has no mode for this position, the game-mode picker is
                        // opened instead. The dispatcher is given code 29 and this listener,
                        // filterGameMode is left unchanged and restoreFilterValues is not called.
                        GameMode featuredGameMode = fragment.modeAdapter.getGameMode(position);
                        if (featuredGameMode == null) {
                            final TaskDispatcher taskDispatcher = new TaskDispatcher(29, this);
                            activity.showGameModeSelect(taskDispatcher);
                            return;
                        }
                        activity.filterGameMode = featuredGameMode;
                        // This runs only after a featured mode has been stored.
                        fragment.restoreFilterValues();
                    }
                }
                return;
            case 2:
                activity = fragment.activity;
                if (activity != null) {
                    if (position == 0) {
                        activity.filterGameSize = null;
                    } else {
                        // The position is shifted down by one and kept only when the result is
                        // between 0 and 3. For example, position 2 stores 1, and position 6 gives
                        // 5, which stores null.
                        byte choosenSettingIndex = (byte) (position - 1);
                        activity.filterGameSize = (choosenSettingIndex >= 0 && choosenSettingIndex < 4) ? choosenSettingIndex : null;
                    }
                }
                return;
            case 3:
                activity = fragment.activity;
                if (activity != null) {
                    // There is no "any" entry here: position 0 means at least 5 players, and
                    // position 3 means at least 8.
                    activity.filterMinPlayers = position + 5;
                }
                return;
            case 4:
                activity = fragment.activity;
                if (activity != null) {
                    if (position == 0) {
                        activity.filterMinLevel = null;
                    } else {
                        // The result is the position itself, so position 3 stores level 3.
                        activity.filterMinLevel = position - 1 + 1;
                    }
                }
                return;
            case 5:
                activity = fragment.activity;
                if (activity != null) {
                    if (position == 0) {
                        activity.filterMaxLevel = null;
                    } else {
                        activity.filterMaxLevel = position - 1 + 1;
                    }
                }
                return;
            case 6:
                activity = fragment.activity;
                if (activity != null) {
                    // The order is the reverse of the other boolean filters: position 1 stores
                    // false (not full) and position 2 stores true.
                    switch (position) {
                        case 1:
                            activity.filterFull = false;
                            return;
                        case 2:
                            activity.filterFull = true;
                            return;
                        case 0:
                            activity.filterFull = null;
                            return;
                    }
                }
                return;
            case 7:
                activity = fragment.activity;
                if (activity != null) {
                    // Position 0 becomes -1 and fails the range check, so it clears the region, as
                    // do positions above 4. For example, position 1 stores region 0.
                    final byte choosenSettingIndex = (byte) (position - 1);
                    activity.filterRegion = (choosenSettingIndex >= 0 && choosenSettingIndex < 4) ? choosenSettingIndex : null;
                }
                return;
            case 8:
                activity = fragment.activity;
                if (activity != null) {
                    switch (position) {
                        case 1:
                            activity.filterTeams = true;
                            return;
                        case 2:
                            activity.filterTeams = false;
                            return;
                        case 0:
                            activity.filterTeams = null;
                            return;
                    }
                }
                return;
            default:
                // Reached for settingIndex 9 and any higher value.
                activity = fragment.activity;
                if (activity != null) {
                    switch (position) {
                        case 1:
                            activity.filterPassword = true;
                            return;
                        case 2:
                            activity.filterPassword = false;
                            return;
                        case 0:
                            activity.filterPassword = null;
                            return;
                    }
                }
                return;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
