/*
 * Dialog button handler that reads the text from the dialog's input field when clicked and sends
 * it to the server for the given Record, either as a chat message or as friend text depending on
 * mode.
 */
package app.ui;

import app.game.Record;
import app.game.ServerConnection;

import android.content.DialogInterface;
import android.widget.EditText;

public final class ChatCommandClickListener implements DialogInterface.OnClickListener {
    public final FriendListAdapter owner;
    public final EditText inputField;
    public final Record item;
    public final int mode;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                String text = inputField.getText().toString();
                ServerConnection connection = owner.activity.serverConnection;
                // Mode 0 sends while holding the connection's monitor, so it cannot interleave
                // with other code synchronized on the same ServerConnection; any other mode
                // submits friend text without that lock.
                synchronized (connection) {
                    connection.sendChatMessage(text, -1, item, -1, 0, -1);
                }
                break;
            }
            default: {
                String text = inputField.getText().toString();
                owner.activity.serverConnection.submitFriendText(item, text);
                break;
            }
        }
    }

    public ChatCommandClickListener(FriendListAdapter owner, EditText inputField, Record item, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.inputField = inputField;
        this.item = item;
    }
}
