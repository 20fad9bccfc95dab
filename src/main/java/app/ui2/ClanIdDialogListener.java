/*
 * Handles the OK click of a player-list text dialog, with action choosing what to do with the
 * entered text. Action 0 stores the text as the fragment's searchName, reselects the current
 * menuMode and refreshes the player list. Action 1 parses the text as an integer and sends a clan
 * invite for it, and any other value parses it and adds a friend. Every branch does nothing once
 * the fragment's activity is null.
 */
package app.ui2;

import android.content.DialogInterface;
import android.widget.EditText;

import java.util.logging.Level;

/**
 * Handles the text entered in a player list input dialog
 *
 */
public final class ClanIdDialogListener implements DialogInterface.OnClickListener {
    public final EditText input;
    public final int action;
    public final PlayerListFragment fragment;

    public ClanIdDialogListener (PlayerListFragment fragment, EditText input, int action) {
        this.action   = action;
        this.fragment = fragment;
        this.input    = input;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int action = this.action;
        EditText input = this.input;
        PlayerListFragment fragment = this.fragment;
        switch (action) {
            case 0:
                if (fragment.activity == null)
                    return;

                fragment.searchName = input.getText().toString();
                // The search name must be stored before the menu is reselected and the list
                // refreshed, so that both use the new text.
                fragment.selectMenu(PlayerListFragment.menuMode);
                fragment.refreshPlayerList();
                return;
            case 1:
                if (fragment.activity == null)
                    return;

                // Integer.parseInt throws on empty or non-digit text; the catch ends the click
                // without sending anything.
                try {
                    fragment.activity.networkClient.sendClanInvite(Integer.parseInt(input.getText().toString()));
                } catch (Exception ex) {
                    Level level = Level.SEVERE;
                    ex.getMessage();
                }
                return;
            default:
                if (fragment.activity == null)
                    return;
                try {
                    // The same parsing rule applies here: text such as "123" becomes 123, and
                    // non-numeric input is caught below.
                    fragment.activity.networkClient.addFriend(Integer.parseInt(input.getText().toString()));
                } catch (Exception ex) {
                    Level level = Level.SEVERE;
                    ex.getMessage();
                }
        }
    }
}
