/*
 * Handles a button press on a dialog about another player's account, choosing the branch by the
 * action code fixed at construction. Every branch first checks that the owner fragment still has
 * an activity and does nothing otherwise. Action 0 removes the player from the chat manager and
 * the friend list, then hides the friend-state labels. Action 1 builds a packet under the
 * connection lock and writes it to the transport. Action 2 opens a numeric-input dialog whose OK
 * button is handled by a PlayerModerationDialogListener with code 4. Any other value blocks the
 * account and switches the block controls.
 */
package app.ui2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.util.logging.Level;

import app.dialog.StatsHelper;
import app.game.ServerConnection;
import app.packet2.BasePacket;
import app.packet2.PacketBuffer;
import app.packet2.PacketWriter;
import settings.PlayerSettings;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class AccountDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Only 0, 1 and 2 have their own cases; every other value, including negatives, falls to the
     * block branch.
     */
    public final int action;
    public final PlayerFragment owner;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int action = this.action;
        byte[] payload = null;
        switch (action) {
            case 0: {
                int DEFAULT_MODE = PlayerFragment.DEFAULT_MODE;
                PlayerFragment owner = this.owner;
                MainActivity activity = owner.activity;
                if (activity != null) {
                    activity.chatManager.removePlayer(owner.playerId);
                    // The button and label changes below follow these two calls directly, with no
                    // check on their outcome.
                    owner.activity.networkClient.removeFriend(owner.playerId, false);
                    owner.removeFriendButton.setEnabled(false);
                    // Visibility 8 is View.GONE, so the friend label and both request labels
                    // disappear together.
                    owner.friendLabel.setVisibility(8);
                    owner.friendRequestReceivedLabel.setVisibility(8);
                    owner.friendRequestSentLabel.setVisibility(8);
                    return;
                }
                return;
            }
            case 1: {
                PlayerFragment owner = this.owner;
                int DEFAULT_MODE = PlayerFragment.DEFAULT_MODE;
                MainActivity activity = owner.activity;
                if (activity != null) {
                    ServerConnection game = activity.game;
                    int playerId = owner.playerId;
                    // Holding the connection's monitor from reading seq and ack through the write
                    // means no other code synchronized on the same object can slip a packet in
                    // between.
                    synchronized (game) {
                        PacketWriter writer = new PacketWriter();
                        PacketBuffer transport = game.transport;
                        int seq = game.getSeq();
                        int ack = game.getAck();
                        write:
                        {
                            try {
                                // Fields after the header are written in this fixed order: a false
                                // boolean, the byte 1, the target player id, then the ack value
                                // read above.
                                BasePacket.writeHeader((byte) 95, seq, writer);
                                writer.writeBoolean(false);
                                writer.writeByte(1);
                                writer.writeInt(playerId);
                                writer.writeInt(ack);
                            } catch (Exception e) {
                                java.util.logging.Level severe = Level.SEVERE;
                                e.toString();
                                break write;
                            }
                            payload = writer.toByteArray();
                        }

                        transport.writeBytes(payload);
                    }
                }
                return;
            }
            case 2: {
                int DEFAULT_MODE = PlayerFragment.DEFAULT_MODE;
                PlayerFragment owner = this.owner;
                if (owner.activity != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
                    builder.setTitle(owner.A0(R.string.Specify_Account_ID));
                    EditText name = new EditText(owner.activity);
                    // Input type 2 is InputType.TYPE_CLASS_NUMBER, so the keyboard offers digits
                    // for the account id.
                    name.setInputType(2);
                    builder.setView(name);
                    String ok = owner.A0(R.string.OK);
                    // The EditText goes to the listener along with code 4, so the typed value is
                    // reachable when OK is pressed; Cancel has a null listener and only closes the
                    // dialog.
                    DialogInterface.OnClickListener listener = new PlayerModerationDialogListener(owner, name, 4);
                    builder.setPositiveButton(ok, listener);
                    String cancel = owner.A0(R.string.CANCEL);
                    builder.setNegativeButton(cancel, null);
                    StatsHelper.showDialogWithInput(builder, name);
                }
                return;
            }
            default: {
                int DEFAULT_MODE = PlayerFragment.DEFAULT_MODE;
                PlayerFragment owner = this.owner;
                MainActivity activity = owner.activity;
                if (activity != null) {
                    int playerId = owner.playerId;
                    // The name is taken from the fragment's text view at click time, so it is
                    // whatever that view shows at that moment.
                    String accountName = owner.accountName.getText().toString();
                    MainActivity currentActivity = owner.activity;
                    PlayerSettings gameState = activity.gameState;
                    // The trailing false is passed straight through; afterwards the button reads
                    // UNBLOCK, the blocked label becomes visible (0 is View.VISIBLE) and the
                    // friend label is hidden.
                    gameState.blockAccount(playerId, accountName, currentActivity, false);
                    owner.blockButton.setText(owner.A0(R.string.UNBLOCK));
                    owner.blockedLabel.setVisibility(0);
                    owner.friendLabel.setVisibility(8);
                    return;
                }
            }
        }
    }

    public AccountDialogClickListener(PlayerFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }
}
