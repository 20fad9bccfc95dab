/*
 * Handles one button of the in-game chat screen, chosen by the action number fixed at
 * construction. Actions 0 and 2 to 5 switch the chat tab by setting the chat mode in settings and
 * the filter on the shared static chat adapter, then redraw. The others open the moderators
 * screen, create or show a group, join or leave one, pick a text size, or close the chat. Dialog
 * answers go to ChatDialogClickListener or straight to the game client.
 */
package app.ui2;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.dialog.StatsHelper;
import app.game.ChatScope;
import app.game.GameClient;
import app.model.GameScreen;
import app.util.GameUtils;
import chat.ChatMessageInfo;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.ChatFragment2;
import software.torrozo.nebulous.application.GameChatFragment;
import software.torrozo.nebulous.application.NavigationAction;
import ui.adapter.ChatAdapter;

public final class GameChatClickHandler implements View.OnClickListener
{
    public final GameChatFragment fragment;

    public GameChatClickHandler(GameChatFragment fragment, int action)
    {
        this.action = action;
        this.fragment = fragment;
    }

    /**
     * Selects the branch in onClick: 0 to 9 each have their own case and any other value closes
     * the chat.
     */
    public final int action;
    @Override
    public void onClick(View view)
    {
        switch (action) {
            // Tab switches set scope and channel before updateChatModeUi and refreshMessages, so
            // the redraw reads the new channel. Only channels 0 and 3 leave Send enabled.
            case 0: {
                this.fragment.activity.settings.chatMode = ChatScope.PUBLIC;
                // The adapter is static on ChatFragment2, so this filter applies wherever that
                // adapter is shown, not only in this fragment.
                ChatFragment2.chatAdapter.setFilter(ChatAdapter.ChatChannel.ALL);
                this.fragment.sendButton.setEnabled(true);
                this.fragment.updateChatModeUi();
                this.fragment.refreshMessages();
                break;
            }
            case 1: {
                // Opens the moderators screen with the ADD navigation action instead of changing
                // tabs.
                this.fragment.activity.changeState(GameScreen.MODERATORS, NavigationAction.ADD);
                break;
            }
            case 2: {
                this.fragment.activity.settings.chatMode = ChatScope.PUBLIC;
                ChatFragment2.chatAdapter.setFilter(ChatAdapter.ChatChannel.GAME);
                this.fragment.sendButton.setEnabled(false);
                this.fragment.updateChatModeUi();
                this.fragment.refreshMessages();
                break;
            }
            case 3: {
                this.fragment.activity.settings.chatMode = ChatScope.CLAN;
                ChatFragment2.chatAdapter.setFilter(ChatAdapter.ChatChannel.CLAN);
                this.fragment.sendButton.setEnabled(false);
                this.fragment.updateChatModeUi();
                this.fragment.refreshMessages();
                break;
            }
            case 4: {
                this.fragment.activity.settings.chatMode = ChatScope.GROUP;
                ChatFragment2.chatAdapter.setFilter(ChatAdapter.ChatChannel.GROUP);
                this.fragment.sendButton.setEnabled(false);
                this.fragment.updateChatModeUi();
                this.fragment.refreshMessages();
                break;
            }
            case 5: {
                this.fragment.activity.settings.chatMode = ChatScope.PM_REPLY;
                ChatFragment2.chatAdapter.setFilter(ChatAdapter.ChatChannel.PM);
                // Switching to this tab also resets replyIndex to 0.
                ChatFragment2.replyIndex = 0;
                this.fragment.sendButton.setEnabled(true);
                this.fragment.updateChatModeUi();
                this.fragment.refreshMessages();
                break;
            }
            // A groupId of -1 asks the server for a new group. Any other value is passed on as
            // the group id, shown and copied as when the group was created.
            case 6: {
                GameClient connection = this.fragment.activity.gameClient;
                int groupId = connection.groupId;
                if (groupId == -1) {
                    connection.createGroupChat();
                } else
                    this.fragment.onListUpdate(ChatMessageInfo.CREATE_SUCCESS, groupId, null);

                break;
            }
            case 7: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.activity);
                builder.setTitle(this.fragment.getString(R.string.Specify_Group_ID));
                EditText text = new EditText(this.fragment.activity);
                // Input type 2 is Android's TYPE_CLASS_NUMBER, so the field opens a numeric
                // keyboard.
                text.setInputType(2);
                builder.setView(text);
                builder.setPositiveButton(this.fragment.getString(R.string.OK), (dialog, which) -> {
                    // A group ID that is not a number joins nothing.
                    try {
                        // Empty input and digits beyond int range also throw
                        // NumberFormatException, so they too join nothing and the dialog just
                        // closes.
                        this.fragment.activity.gameClient.joinGroupChat(Integer.parseInt(text.getText().toString()));
                    } catch (NumberFormatException e) {
                    }
                });
                // The join only happens from the OK handler; Cancel has no listener.
                builder.setNegativeButton(this.fragment.getString(R.string.CANCEL), null);
                StatsHelper.showDialogWithInput(builder, text);
                break;
            }
            case 8: {
                // Asks for confirmation first; only Yes leaves, through ChatDialogClickListener
                // action 0, while No just dismisses.
                new AlertDialog.Builder(this.fragment.activity).setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(this.fragment.getString(R.string.Are_You_Sure_))
                        .setMessage(this.fragment.getString(R.string.LEAVE) + " " + this.fragment.getString(R.string.GROUP))
                        .setPositiveButton(this.fragment.getString(R.string.Yes), new ChatDialogClickListener(this.fragment, 0))
                        .setNegativeButton(this.fragment.getString(R.string.No), null).show();
                break;
            }
            case 9: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.activity);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(this.fragment.getString(R.string.CHAT) + " " + this.fragment.getString(R.string.OPTIONS));
                builder.setMessage(this.fragment.getString(R.string.Choose_Text_Size));
                // Each of the three buttons passes the size code it is labelled with, 1, 2 or 3,
                // as the ChatDialogClickListener action, so a choice maps directly to that size.
                builder.setPositiveButton(GameUtils.getSizeName((byte) 1, this.fragment.getResources()), new ChatDialogClickListener(this.fragment, 1));
                builder.setNeutralButton(GameUtils.getSizeName((byte) 2, this.fragment.getResources()), new ChatDialogClickListener(this.fragment, 2));
                builder.setNegativeButton(GameUtils.getSizeName((byte) 3, this.fragment.getResources()), new ChatDialogClickListener(this.fragment, 3));
                builder.show();
                break;
            }
            default: {
                // Sets bufferWhenHidden before leaving, and hides the soft keyboard from the
                // message field's window when the input service is available, then goes back.
                this.fragment.bufferWhenHidden = true;
                final InputMethodManager input = (InputMethodManager) this.fragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (input != null)
                    input.hideSoftInputFromWindow(this.fragment.messageInput.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                this.fragment.activity.onBackPressed();
                break;
            }
        }
    }
}
