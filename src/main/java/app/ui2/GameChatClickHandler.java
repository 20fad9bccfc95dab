package app.ui2;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.logging.Level;

import app.dialog.StatsHelper;
import app.game.Effect;
import app.game.ServerConnection;
import app.game.Stance;
import app.packet2.BasePacket;
import app.packet2.PacketBuffer;
import app.packet2.PacketWriter;
import app.ui.DialogActionListener;
import app.util.GameUtils;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.GameChatFragment;

/**
 * One listener class for the chat screen's buttons. The action fixed at construction picks the
 * behaviour, and any value above 9 goes back.
 */
public final class GameChatClickHandler implements View.OnClickListener
{
    public final GameChatFragment fragment;

    public GameChatClickHandler(GameChatFragment fragment, int action)
    {
        this.action = action;
        this.fragment = fragment;
    }

    public final int action;
    @Override
    public void onClick(View view)
    {
        switch (action) {
            // Tab switches set stance and channel before updateTabs and refreshMessages, so the
            // redraw reads the new channel. Only channels 0 and 3 leave Send enabled.
            case 0: {
                this.fragment.activity.gameState.chatStance = Stance.LOW;
                ChatFragment.chatAdapter.selectChannel((byte) 0);
                this.fragment.sendButton.setEnabled(true);
                this.fragment.updateTabs();
                this.fragment.refreshMessages();
                break;
            }
            case 1: {
                this.fragment.activity.sendRequest((byte) 60, (byte) 0);
                break;
            }
            case 2: {
                this.fragment.activity.gameState.chatStance = Stance.LOW;
                ChatFragment.chatAdapter.selectChannel((byte) 1);
                this.fragment.sendButton.setEnabled(false);
                this.fragment.updateTabs();
                this.fragment.refreshMessages();
                break;
            }
            case 3: {
                this.fragment.activity.gameState.chatStance = Stance.MID;
                ChatFragment.chatAdapter.selectChannel((byte) 2);
                this.fragment.sendButton.setEnabled(false);
                this.fragment.updateTabs();
                this.fragment.refreshMessages();
                break;
            }
            // Channel numbers do not follow action order: action 4 selects channel 4, and action 5
            // selects channel 3.
            case 4: {
                this.fragment.activity.gameState.chatStance = Stance.HIGH;
                ChatFragment.chatAdapter.selectChannel((byte) 4);
                this.fragment.sendButton.setEnabled(false);
                this.fragment.updateTabs();
                this.fragment.refreshMessages();
                break;
            }
            case 5: {
                this.fragment.activity.gameState.chatStance = Stance.TOP;
                ChatFragment.chatAdapter.selectChannel((byte) 3);
                // Switching to this tab also resets selectedSlot to 0.
                ChatFragment.selectedSlot = 0;
                this.fragment.sendButton.setEnabled(true);
                this.fragment.updateTabs();
                this.fragment.refreshMessages();
                break;
            }
            // A currentVersion of -1 sends a type-99 packet carrying only the ack. Any other value
            // is passed on as the group id.
            case 6: {
                ServerConnection connection = this.fragment.activity.game;
                int groupId = connection.currentVersion;
                if (groupId == -1) {
                    // Holding the connection's monitor keeps the seq/ack read and the write
                    // together against other code that locks the same object.
                    synchronized (connection) {
                        PacketWriter writer = new PacketWriter();
                        PacketBuffer transport = connection.transport;
                        int seq = connection.getSeq();
                        int ack = connection.getAck();
                        byte[] packetData = null;
                        try {
                            BasePacket.writeHeader((byte) 99, seq, writer);
                            writer.writeInt(ack);
                            packetData = writer.toByteArray();
                        } catch (Exception ex) {
                            Level.SEVERE.getClass();
                            ex.toString();
                        }
                        transport.writeBytes(packetData);
                    }
                } else
                    this.fragment.handleEvent(Effect.GROUP, groupId, (String) null);

                break;
            }
            case 7: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.activity);
                builder.setTitle(this.fragment.A0(R.string.Specify_Group_ID));
                EditText text = new EditText(this.fragment.activity);
                // 2 is InputType.TYPE_CLASS_NUMBER, giving a digits-only keyboard for the group
                // ID.
                text.setInputType(2);
                builder.setView(text);
                builder.setPositiveButton(this.fragment.A0(R.string.OK), new DialogActionListener(this.fragment, 15, text));
                builder.setNegativeButton(this.fragment.A0(R.string.CANCEL), null);
                StatsHelper.showWithInput(builder, text);
                break;
            }
            case 8: {
                // Leaving asks for confirmation; No has no listener and only dismisses the dialog.
                new AlertDialog.Builder(this.fragment.activity).setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(this.fragment.A0(R.string.Are_You_Sure_))
                        .setMessage(this.fragment.A0(R.string.LEAVE) + " " + this.fragment.A0(R.string.GROUP))
                        .setPositiveButton(this.fragment.A0(R.string.Yes), new GameChatDialogListener(this.fragment, 0))
                        .setNegativeButton(this.fragment.A0(R.string.No), null).show();
                break;
            }
            case 9: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.activity);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(this.fragment.A0(R.string.CHAT) + " " + this.fragment.A0(R.string.OPTIONS));
                builder.setMessage(this.fragment.A0(R.string.Choose_Text_Size));
                // The three buttons map to text sizes 1, 2 and 3 in that order.
                builder.setPositiveButton(GameUtils.textSizeLabel((byte) 1, this.fragment.x0()), new GameChatDialogListener(this.fragment, 1));
                builder.setNeutralButton(GameUtils.textSizeLabel((byte) 2, this.fragment.x0()), new GameChatDialogListener(this.fragment, 2));
                builder.setNegativeButton(GameUtils.textSizeLabel((byte) 3, this.fragment.x0()), new GameChatDialogListener(this.fragment, 3));
                builder.show();
                break;
            }
            default: {
                // The keyboard is hidden before going back so it does not stay open over the
                // previous screen. getSystemService may return null.
                this.fragment.leaving = true;
                final InputMethodManager input = (InputMethodManager) this.fragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (input != null)
                    input.hideSoftInputFromWindow(this.fragment.messageEdit.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                this.fragment.activity.onBackPressed();
                break;
            }
        }
    }
}
