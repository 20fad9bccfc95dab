/*
 * On a long press, copies the ids of every entry in the supplied list to the clipboard as one
 * plain-text clip labelled "IDs" and shows a short toast. Mode 0 treats the items as AccountEntry,
 * and any other mode treats them as PlayerEntry.
 */
package app.ui2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import leaderboard.AccountEntry;
import teamarena.PlayerEntry;
import software.torrozo.nebulous.R;

public final class CopyIdsLongClickListener implements View.OnLongClickListener {

    public final int mode;
    public final LeaderboardsFragment owner;
    /**
     * Raw list whose elements must match the type the mode casts to, or onLongClick throws
     * ClassCastException.
     */
    public final List items;

    public CopyIdsLongClickListener(LeaderboardsFragment owner, ArrayList items, int i) {
        this.mode = i;
        this.owner = owner;
        this.items = items;
    }

    @Override
    public final boolean onLongClick(View v) {
        List items = this.items;
        LeaderboardsFragment owner = this.owner;

        switch (this.mode) {
            case 0:
                int[] colors = LeaderboardsFragment.playerPrizeAmounts;
                StringBuilder builder = new StringBuilder();
                
                for (int i = 0; i < items.size(); i++) {
                    AccountEntry entry = (AccountEntry) items.get(i);
                    // Each id is preceded by a newline, so ids 5 and 9 give "\n5\n9"; an empty
                    // list copies empty text but still shows the toast.
                    builder.append("\n");
                    builder.append(entry.id);
                }

                ((android.content.ClipboardManager) owner.activity.getSystemService(Context.CLIPBOARD_SERVICE))
                        .setPrimaryClip(ClipData.newPlainText("IDs", builder));
                owner.activity.showMessage(Toast.LENGTH_SHORT, owner.getString(R.string.Copied_to_clipboard_));
                // Returning true marks the long press as consumed, so no click event follows it.
                return true;

            default:
                colors = LeaderboardsFragment.playerPrizeAmounts;
                builder = new StringBuilder();
                
                for (int i = 0; i < items.size(); i++) {
                    // Same joining as mode 0, reading PlayerEntry ids instead.
                    PlayerEntry entry = (PlayerEntry) items.get(i);
                    builder.append("\n");
                    builder.append(entry.id);
                }

                ((android.content.ClipboardManager) owner.activity.getSystemService(Context.CLIPBOARD_SERVICE))
                        .setPrimaryClip(ClipData.newPlainText("IDs", builder));
                owner.activity.showMessage(Toast.LENGTH_SHORT, owner.getString(R.string.Copied_to_clipboard_));
                return true;
        }
    }
}
