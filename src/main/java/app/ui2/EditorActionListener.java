/*
 * Sends a chat message when the keyboard's send action fires in one of two chat input fields. Case
 * 0 treats the owner as a ChatFragment; every other id treats it as a FriendChatFragment, so the
 * owner must match the id or the cast fails. Returning true consumes the action, while false
 * leaves it to the default handling.
 */
package app.ui2;

import android.view.KeyEvent;
import android.widget.TextView;

public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final int caseId;
    public final ThemedFragment owner;

    public EditorActionListener(ThemedFragment owner, int caseId) {
        this.caseId = caseId;
        this.owner = owner;
    }

    /**
     * actionId 4 is the Android send action (IME_ACTION_SEND); any other action, such as done or
     * next, is not consumed.
     */
    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        switch (this.caseId) {
            default: {
                FriendChatFragment friendChatFragment = (FriendChatFragment)this.owner;
                int defaultMessageLimit = FriendChatFragment.DEFAULT_MESSAGE_LIMIT;
                if (actionId == 4) {
                    // Sends and consumes the action so the editor does not also run its default
                    // handling.
                    friendChatFragment.sendMessage();
                    return true;
                }
                friendChatFragment.getClass();
                return false;
            }
            case 0: {
                ChatFragment chatFragment = (ChatFragment)this.owner;
                int groupTextColor = ChatFragment.groupTextColor;
                if (actionId == 4) {
                    // Same flow as the friend chat branch, for the main chat box.
                    chatFragment.sendChatMessage();
                    return true;
                }
                chatFragment.getClass();
                return false;
            }
        }
    }
}
