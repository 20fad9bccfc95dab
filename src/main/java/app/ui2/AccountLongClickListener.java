/*
 * Handles long presses in the chat screen, choosing its action from the kind fixed at
 * construction. Kind 0 opens a numeric account-ID dialog whose buttons hand off to mute, unmute or
 * history listeners, and any other kind resets the chat stance and redraws the messages.
 */
package app.ui2;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import app.dialog.StatsHelper;
import app.game.Stance;
import software.torrozo.nebulous.R;

public final class AccountLongClickListener implements View.OnLongClickListener {
    public final int kind;

    public final ChatFragment owner;

    public AccountLongClickListener(ChatFragment owner,
                             int kind) {
        this.kind = kind;
        this.owner = owner;
    }
	@Override
	public final boolean onLongClick(View v)
	{
        switch (this.kind) {
            case 0: {
                // ask for an account ID to mute, unmute or look up
                byte chatTarget = owner.getChatTarget();
                if (chatTarget == 3)
                    return false;

                AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
                builder.setTitle(owner.getString(R.string.Specify_Account_ID));
                EditText accountIdInput = new EditText(owner.activity);
                // Only digits can be typed, so the button listeners read a numeric account ID from
                // this field.
                accountIdInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                builder.setView(accountIdInput);
                // Both mute buttons share the same input and target, and differ only in their last
                // argument: 0 for mute, 1 for unmute.
                builder.setNegativeButton(owner.getString(R.string.Mute), new MuteDialogListener(owner, accountIdInput, chatTarget, 0));
                builder.setNeutralButton(owner.getString(R.string.Unmute), new MuteDialogListener(owner, accountIdInput, chatTarget, 1));
                builder.setPositiveButton(owner.getString(R.string.HISTORY), new ChatHistoryDialogListener(owner, chatTarget, 0));
                StatsHelper.showWithKeyboard(builder, accountIdInput);
                return true;
            }
            default:
                // Any kind other than 0 returns the chat to the default stance and redraws it,
                // then consumes the press.
                owner.activity.gameState.chatStance = Stance.DEFAULT;
                owner.refreshMessages();
                return true;
        }
	}
}
