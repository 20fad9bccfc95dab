/*
 * Carries one batch of player status updates and applies it to a fragment's list when run. The
 * parallel arrays hold one player per index, keyed by ids. The mode picks which fragment type the
 * target is cast to and which adapter receives the batch: 0 player status, 1 mod menu, 2 player
 * list, 3 account dashboard, 4 account settings, and any other value a status list. Every branch
 * first checks that the fragment still has an activity and otherwise does nothing.
 */
package app.ui2;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import app.game.MenuScreen;
import app.game.Record;
import app.game.Region;
import app.game.Temperament;
import app.ui.SortComparator;
import app.ui.WatcheeAdapter;
import software.torrozo.nebulous.application.MainActivity;

public final class ViewUpdater implements Runnable {

    public final int mode;
    public final ThemedFragment target;
    /**
     * The mode 1 loop reads every other array at the index where ids matched, so each must be at
     * least as long as ids or that loop throws ArrayIndexOutOfBoundsException.
     */
    public final int[] ids;
    public final byte[] types;
    public final byte[] levels;
    public final boolean[] flags;
    public final Region[] skins;
    public final Temperament[] skinData;
    public final short[] values;

    @Override
    public final void run() {
        // The target must be the fragment class that matches the mode, or the cast in that branch
        // throws ClassCastException.
        switch (this.mode) {
            case 0 -> {
                PlayerStatusFragment fragment = (PlayerStatusFragment) this.target;
                MainActivity activity = fragment.activity;
                if (activity != null) {
                    // The primary adapter is updated only while the activity shows the player
                    // status screen; on any other screen the secondary adapter gets the batch.
                    if (activity.currentScreen == MenuScreen.PLAYER_STATUS) {
                        fragment.primaryAdapter.applyStatuses(this.ids, this.types, this.levels, this.flags, this.skins, this.skinData, this.values);
                    } else {
                        fragment.secondaryAdapter.applyStatuses(this.ids, this.types, this.levels, this.flags, this.skins, this.skinData, this.values);
                    }
                }
            }
            case 1 -> {
                ModMenuFragment fragment = (ModMenuFragment) this.target;
                if (fragment.activity != null) {
                    WatcheeAdapter adapter = fragment.watcheeAdapter;
                    HashMap sections = adapter.sections;
                    // Every section is walked, and each entry is looked up in recordsById by its
                    // id; an id with no stored record gets a new Record built from that id.
                    for (List section : (Collection<List>) sections.values()) {
                        for (int i = 0; i < section.size(); i++) {
                            Record record = (Record) adapter.recordsById.get(section.get(i));
                            if (record == null) {
                                record = new Record(((Integer) section.get(i)).intValue());
                            }
                            boolean found = false;
                            // Linear search over the batch that stops at the first matching id;
                            // for example, a record with id 42 and ids {7, 42} takes types[1],
                            // levels[1] and the other values at index 1.
                            for (int j = 0; j < this.ids.length; j++) {
                                if (record.id == this.ids[j]) {
                                    record.type = this.types[j];
                                    record.level = this.levels[j];
                                    record.flag = this.flags[j];
                                    record.skinData = this.skinData[j];
                                    record.skin = this.skins[j];
                                    record.value = this.values[j];
                                    found = true;
                                    break;
                                }
                            }
                            // Records missing from the update get the default type
                            if (!found) {
                                record.type = 2;
                            }
                        }
                    }
                    // requireNonNull throws NullPointerException if the adapter has no main
                    // section, before any sort is attempted.
                    List list = (List) sections.get(WatcheeAdapter.MAIN_SECTION);
                    Objects.requireNonNull(list);
                    // Only the main section is re-sorted after the updates; the adapter is then
                    // told to redraw.
                    Collections.sort(list, new SortComparator(adapter, 2));
                    adapter.notifyDataSetChanged();
                }
            }
            case 2 -> {
                PlayerListFragment fragment = (PlayerListFragment) this.target;
                if (fragment.activity != null) {
                    int menuMode = PlayerListFragment.menuMode;
                    // Only the friends tab (2) and the friend request tab (4) take the batch;
                    // every other menu mode ignores it.
                    if (menuMode == 2) {
                        fragment.friendAdapter.applyStatuses(this.ids, this.types, this.levels, this.flags, this.skins, this.skinData, this.values);
                    } else if (menuMode == 4) {
                        fragment.friendRequestAdapter.applyStatuses(this.ids, this.types, this.levels, this.flags, this.skins, this.skinData, this.values);
                    }
                }
            }
            case 3 -> {
                AccountDashboardFragment fragment = (AccountDashboardFragment) this.target;
                if (fragment.activity != null) {
                    fragment.statusAdapter.applyStatuses(this.ids, this.types, this.levels, this.flags, this.skins, this.skinData, this.values);
                }
            }
            case 4 -> {
                AccountSettingsFragment fragment = (AccountSettingsFragment) this.target;
                if (fragment.activity != null) {
                    fragment.statusAdapter.applyStatuses(this.ids, this.types, this.levels, this.flags, this.skins, this.skinData, this.values);
                }
            }
            default -> {
                StatusListFragment fragment = (StatusListFragment) this.target;
                if (fragment.activity != null) {
                    fragment.statusAdapter.applyStatuses(this.ids, this.types, this.levels, this.flags, this.skins, this.skinData, this.values);
                }
            }
        }
    }

    /**
     * The mode is the last argument but is assigned first; each array is stored by reference
     * exactly as passed in.
     */
    public ViewUpdater(ThemedFragment target, int[] ids, byte[] types, byte[] levels, boolean[] flags, Region[] skins, Temperament[] skinData, short[] values, int mode) {
        this.mode = mode;
        this.target = target;
        this.ids = ids;
        this.types = types;
        this.levels = levels;
        this.flags = flags;
        this.skins = skins;
        this.skinData = skinData;
        this.values = values;
    }
}
