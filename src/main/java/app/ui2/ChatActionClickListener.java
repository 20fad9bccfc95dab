/*
 * Dispatches a dialog click to an owner that is stored as a plain Object. Action 0 treats the
 * owner as a ChatFragment and sends the text "!voice" for the stored mode. Any other action treats
 * it as a MainActivity and opens the account prompt for that mode.
 */
package app.ui2;

import android.content.DialogInterface;

import app.config.AppConstants;
import software.torrozo.nebulous.application.MainActivity;

public final class ChatActionClickListener implements DialogInterface.OnClickListener {

    public final int action;
    public final byte mode;
    /**
     * Its runtime type must match the action, or the cast in onClick throws ClassCastException.
     */
    public final Object owner;



    public ChatActionClickListener(Object obj, byte mode, int action) {
        this.action = action;
        this.owner = obj;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int action = this.action;
        byte mode = this.mode;
        Object obj = this.owner;
        switch (action) {
            case 0:
                ChatFragment chatFragment = (ChatFragment) obj;
                int textColor = ChatFragment.groupTextColor;
                // The send is skipped entirely when the fragment is not attached to an activity.
                if (chatFragment.activity != null)
                    chatFragment.sendToMode(mode, "!voice");
                break;
            default:
                MainActivity activity = (MainActivity) obj;
                AppConstants renderState = MainActivity.DEFAULT_RENDER_STATE;
                activity.showAccountPrompt(mode);
                break;
        }
    }
}
