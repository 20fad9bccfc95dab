/*
 * One click listener class serves five unrelated actions chosen by kind; target, data and label
 * are untyped and cast inside each branch. Kinds 0–2 flip a Record's favorite flag, report it
 * through setFavorite (third argument true only for the clan list) and switch the heart icon. Kind
 * 3 asks to confirm a vote kick and continues in DialogClickListener code 1. Any other kind copies
 * data to the clipboard and shows label as a toast.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import app.game.Record;
import app.dialog.DialogHelper;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class MultiActionListener implements View.OnClickListener {
    /**
     * 0 clan favorite, 1 friend favorite, 2 watchee favorite, 3 vote kick; anything else copies to
     * the clipboard.
     */
    public final int kind;
    public final Object target;
    public final Object data;
    /**
     * The runtime types must match the kind: adapter, Record and ImageView for 0–2; PlayerAdapter,
     * Record and ImageButton for 3; Activity and two CharSequences otherwise. A mismatch throws
     * ClassCastException.
     */
    public final Object label;

    @Override
    public final void onClick(View view) {
        // The dark heart is the default icon and is swapped for the filled heart only when the
        // flag ends up true.
        int i2 = R.drawable.heart_dark;
        int i3 = kind;
        Object obj = label;
        Object obj2 = data;
        Object obj3 = target;
        switch (i3) {
            case 0 -> {
                ClanMemberAdapter clanMemberAdapter = (ClanMemberAdapter) obj3;
                Record record = (Record) obj2;
                ImageView imageView = (ImageView) obj;
                clanMemberAdapter.getClass();
                // The flag is flipped locally before the server call, and the icon then shows the
                // new value. For example, false becomes true, true is sent, and the filled heart
                // is drawn.
                record.favorite = !record.favorite;
                clanMemberAdapter.activity.networkClient.setFavorite(record.count, record.favorite, true);
                if (record.favorite) {
                    i2 = R.drawable.heart;
                }
                imageView.setImageResource(i2);
            }
            case 1 -> {
                FriendListAdapter friendListAdapter = (FriendListAdapter) obj3;
                Record record2 = (Record) obj2;
                ImageView imageView2 = (ImageView) obj;
                int i4 = FriendListAdapter.DEFAULT_STATUS;
                friendListAdapter.getClass();
                record2.favorite = !record2.favorite;
                friendListAdapter.activity.networkClient.setFavorite(record2.count, record2.favorite, false);
                if (record2.favorite) {
                    i2 = R.drawable.heart;
                }
                imageView2.setImageResource(i2);
            }
            case 2 -> {
                WatcheeAdapter watcheeAdapter = (WatcheeAdapter) obj3;
                Record record3 = (Record) obj2;
                ImageView imageView3 = (ImageView) obj;
                int i5 = WatcheeAdapter.selectedGroup;
                watcheeAdapter.getClass();
                record3.favorite = !record3.favorite;
                watcheeAdapter.activity.networkClient.setFavorite(record3.count, record3.favorite, false);
                if (record3.favorite) {
                    i2 = R.drawable.heart;
                }
                imageView3.setImageResource(i2);
            }
            case 3 -> {
                PlayerAdapter playerAdapter = (PlayerAdapter) obj3;
                Record record4 = (Record) obj2;
                ImageButton imageButton = (ImageButton) obj;
                int i6 = PlayerAdapter.DEFAULT_ID;
                playerAdapter.getClass();
                MainActivity mainActivity = playerAdapter.activity;
                // Nothing happens to the player until OK; DialogClickListener code 1 receives the
                // row's kick button together with the record.
                DialogHelper.showWithNegativeButton(mainActivity, R.string.CANCEL, new AlertDialog.Builder(mainActivity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(mainActivity.getString(R.string.Are_You_Sure_)).setMessage(TextUtils.concat(mainActivity.getString(R.string.Vote_Kick), ": ", record4.lookupText(null))).setPositiveButton(mainActivity.getString(R.string.OK), new DialogClickListener(playerAdapter, record4, imageButton, 1)), null);
            }
            default -> {
                Activity activity = (Activity) obj3;
                CharSequence charSequence = (CharSequence) obj2;
                CharSequence charSequence2 = (CharSequence) obj;
                ((ClipboardManager) activity.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("text/plain", charSequence));
                // The clipboard is always written, but the toast (duration 0, Toast.LENGTH_SHORT)
                // is skipped once the activity is finishing or destroyed.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    Toast.makeText(activity, charSequence2, 0).show();
                }
            }
        }
    }

    /**
     * The argument order differs from the field order: obj becomes target, obj2 data, obj3 label,
     * and the kind comes last.
     */
    public MultiActionListener(Object obj, Object obj2, Object obj3, int i2) {
        this.kind = i2;
        this.target = obj;
        this.data = obj2;
        this.label = obj3;
    }
}
