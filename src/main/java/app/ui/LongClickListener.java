/*
 * Handles long presses for three adapters, chosen by kind: kind 0 opens the profile request for
 * the other side of a history entry, kind 1 asks before rejecting all friend invitations when the
 * pressed record is a pending request, and any other kind flips every power-up switch at once. It
 * returns true when the press is used and false only for a friend row that isn't a request, so the
 * list can still treat that press in its usual way.
 */
package app.ui;

import settings.ActivityEntry;
import app.game.Relationship;
import app.game.Record;
import app.game.Zone;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.Arrays;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

import static app.common.CommonUtils.showDialog;

final public class LongClickListener implements View.OnLongClickListener
{
    public final int kind;
    /**
     * Cast to HistoryAdapter, FriendListAdapter or PowerUpAdapter according to kind, so the
     * pairing set in the constructor has to match.
     */
    public final ArrayAdapter adapter;
    public final Object item;

    public LongClickListener(ArrayAdapter adapter, Object item, final int kind)
    {
        this.kind = kind;
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public boolean onLongClick(View view)
    {
        switch (kind)
        {
            case 0:
                HistoryAdapter _this = (HistoryAdapter) adapter;
                ActivityEntry item = (ActivityEntry) this.item;
                MainActivity activity = _this.activity;
                // Picks whichever side is not the signed-in user; for example, with user 42 and an
                // entry of account 42 against opponent 7, account 7 is selected.
                activity.selectedAccountId = (item.accountId != activity.networkClient.getAccountId()) ? item.accountId : item.opponentId;
                // The cached account and name are cleared before the request so nothing from the
                // previous selection is shown while the reply is pending.
                activity.selectedAccount = null;
                activity.selectedAccountName = "";
                activity.sendRequest((byte) 20, (byte) 0);

                return true;
            case 1:
                FriendListAdapter _this2 = (FriendListAdapter) adapter;
                Record item2 = (Record) this.item;

                // Only pending requests open the dialog; other records break out and return false,
                // leaving the long press unused.
                if (item2.relationship == Relationship.REQUESTED)
                {
                    MainActivity activity2 = _this2.activity;
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity2)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(activity2.getString(R.string.Are_You_Sure_))
                            .setMessage(activity2.getString(R.string.REJECT_ALL_FRIEND_INVITATIONS_))
                            .setPositiveButton(activity2.getString(R.string.Yes), new com.facebook.login.g_2(3, _this2));
                    // The No button is added by showDialog with the string resource id, with no
                    // listener for it.
                    showDialog(activity2, R.string.No, builder, null);
                    return true;
                }

                break;
            default:
                PowerUpAdapter _this3 = (PowerUpAdapter) adapter;
                Zone menuItem = (Zone) this.item;
                // Sets every entry to the opposite of the pressed item's flag, so all switches end
                // up equal; for example, [true, false, true] with code 1 pressed becomes all true.
                Arrays.fill(_this3.enabled, !_this3.enabled[menuItem.code]);
                _this3.notifyDataSetChanged();
                return true;
        }

        return false;
    }
}
