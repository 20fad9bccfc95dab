/*
 * Click handler for two kinds of choice. For a group tab it stores the group as the shared
 * selected group and sorts that group's watchee list with SortComparator kind 2. It then refreshes
 * the adapter and asks the GroupApi to update its tabs and load account info. For an emote slot it
 * stores the slot as the game's last slot and in the session's unit counter, then hides the emote
 * grid and resets the emotes button icon. Custom slots 80 and 88 first need a custom emote id.
 */
package app.ui;

import android.view.View;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import app.game.BattleEngine;
import app.ui2.GroupApi;
import app.ui2.ManageCustomSkinsFragment;
import app.ui2.TargetKind;
import settings.ItemCategory;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

/**
 * In mode 0, target is an EmoteAdapter and slot is an emote slot. In any other mode, target is a
 * GroupApi and slot is a group index.
 */
public final class SwitchClickListener implements View.OnClickListener {

    public final int mode;

    public final Object target;

    public final int slot;

    public SwitchClickListener(Object target, int slot, int mode) {
        this.mode = mode;

        this.target = target;
        this.slot = slot;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        int mode = this.mode;
        final int slot = this.slot;
        Object target = this.target;
        int customSlot = 2;
        if (mode != 0) {
            GroupApi appender = (GroupApi) target;

            WatcheeAdapter watcheeAdapter = appender.accountAdapter;
            watcheeAdapter.getClass();
            // selectedGroup is static, so the choice is shared by every WatcheeAdapter.
            WatcheeAdapter.selectedGroup = slot;

            // The list stored in groupedIds is sorted in place, so later reads of that group see
            // the new order; a missing group throws NullPointerException from requireNonNull.
            List watchees = (List) watcheeAdapter.groupedIds.get(slot);
            Objects.requireNonNull(watchees);
            Collections.sort(watchees, new SortComparator(watcheeAdapter, 2));

            watcheeAdapter.notifyDataSetChanged();

            appender.updateTabs();
            appender.loadAccountInfo();
        } else {

            MainActivity activity = ((EmoteAdapter) target).activity;
            if (slot == 80 || slot == 88) {
                // Slot 80 maps to custom slot 1 and customEmoteID; slot 88 maps to custom slot 2
                // and customEmoteID2.
                if (slot == 80) {
                    customSlot = 1;
                }
                int customEmoteID = 0;
                if (customSlot == 1)
                    customEmoteID = activity.gameState.customEmoteID;
                else
                    customEmoteID = activity.gameState.customEmoteID2;
                // With id 0, the static upload fields of ManageCustomSkinsFragment are set for an
                // account upload into that custom slot and request 45 is sent; the slot is not
                // selected, yet the grid still closes below.
                if (customEmoteID == 0) {
                    ManageCustomSkinsFragment.uploadTarget = 4;
                    ManageCustomSkinsFragment.clanSkinSlot = customSlot;
                    ManageCustomSkinsFragment.skinOwner = TargetKind.ACCOUNT;
                    ManageCustomSkinsFragment.skinCategory = ItemCategory.account;
                    activity.sendRequest((byte) 45, (byte) 0);
                } else {
                    activity.game.lastSlot = slot;
                    BattleEngine session = activity.game.currentSession;
                    // For a custom slot, the session's roundState receives the custom emote id
                    // along with the slot.
                    session.roundState = customEmoteID;
                    session.unitIdCounter.set(slot);
                }
            } else {
                activity.game.lastSlot = slot;
                activity.game.currentSession.unitIdCounter.set(slot);
            }
            activity.emotesGrid.setVisibility(View.GONE);
            activity.emotesButton.setImageResource(R.drawable.emote_icon);
        }
    }
}
