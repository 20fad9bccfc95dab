/*
 * Text watcher for a text entry dialog that, after each edit, either shows the message length
 * against 1024 or clears the activity's selected index, then refreshes the game view; the type
 * given at construction picks which.
 */
package app.ui2;

import android.text.Editable;
import android.text.TextWatcher;

public final class CharLimitWatcher implements TextWatcher
{
    public final int type;

    public final TextEntryDialog owner;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable s)
    {
        // Type 0 counts the dialog's message field rather than the edited text s, so 12 characters
        // shows "12/1024"; any other type takes the default branch. Nothing happens once the
        // dialog has no activity.
        switch (type)
        {
            case 0:
                if (owner.activity != null)
                {
                    owner.statusView.setText(owner.messageField.getText().toString().length() + "/1024");
                    owner.activity.game.refresh();
                }
                break;
            default:
                if (owner.activity != null)
                {
                    owner.activity.selectedIndex = -1;
                    owner.activity.game.refresh();
                }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    public CharLimitWatcher(TextEntryDialog owner, int type)
    {
        this.type = type;
        this.owner = owner;
    }
}
