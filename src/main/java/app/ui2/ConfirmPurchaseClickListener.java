/*
 * Handles a tap on a clan-house item with a two-step purchase flow. While the item is not
 * selected, the tap shows a confirmation dialog naming the clan, the item and its cost, and a
 * DialogClickListener3 handles its PURCHASE button. Once the item is selected, the tap sends a
 * purchase packet through the game connection. The send happens only when the connection is in
 * none of the disconnected, logging-in, reconnecting or connecting states, and it is throttled by
 * lastNotifyTime. A refused tap posts status 14 to every registered MainActivity. All connection
 * fields are read and written while holding the connection's monitor.
 */
package app.ui2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import java.util.Iterator;
import java.util.logging.Level;

import app.game.Effect;
import app.game.ServerConnection;
import app.game.Tier;
import app.packet2.BasePacket;
import app.packet2.PacketBuffer;
import app.packet2.PacketWriter;
import app.ui.DialogClickListener3;
import app.util.GameUtils;
import settings.PlayerSettings;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class ConfirmPurchaseClickListener implements View.OnClickListener {
    public final ClanHouseFragment owner;
    public final ListItemHolder item;
    /**
     * Used only for the confirmation dialog's listener; the direct-send branch takes its code from
     * item.item instead.
     */
    public final int tier;

    @Override
    public final void onClick(View view) {
        ClanHouseFragment owner = this.owner;
        ListItemHolder item = this.item;
        int tier = this.tier;
        int defaultIndex = ClanHouseFragment.DEFAULT_INDEX;
        if (item.selected) {
            ServerConnection connection = owner.activity.game;
            Tier purchase = item.item;
            synchronized (connection) {
                // Any other state, IN_GAME included, lets the request through; in the four
                // excluded states the tap does nothing at all.
                if (connection.connectionState != Effect.DISCONNECTED && connection.connectionState != Effect.LOGGING_IN && connection.connectionState != Effect.RECONNECTING && connection.connectionState != Effect.CONNECTING) {
                    connection.checkIdleTimeout();
                    // at most one request per second
                    if (connection.currentTime - connection.lastNotifyTime < 1000L) {
                        // Example: the last send was at currentTime 5000 and a tap comes at 5600,
                        // giving 600 < 1000. No packet goes out, lastNotifyTime stays 5000, and
                        // each view listener gets code 14. A tap at 6000 passes and resets the
                        // time to 6000.
                        Iterator iter = connection.viewListeners.iterator();

                        while (iter.hasNext()) {
                            MainActivity listener = (MainActivity) iter.next();
                            listener.postStatusUpdate((byte) 14, -1, 0L);
                        }
                    } else {
                        // The timestamp is updated before the packet is built, so a tap within the
                        // next second is refused whatever happens to this send.
                        connection.lastNotifyTime = connection.currentTime;
                        boolean inGame = connection.connectionState == Effect.IN_GAME;
                        connection.pendingFlag = inGame;
                        connection.ready = false;
                        connection.protocolState = 2;
                        byte[] payload = null;
                        PacketWriter writer = new PacketWriter();
                        PacketBuffer transport = connection.transport;
                        int seq = connection.getSeq();
                        int remaining = connection.transport.remaining();

                        write:
                        {
                            try {
                                // Fields after the header, in order: the transport's remaining
                                // count, -1, an empty string, -1, the item code, then the constant
                                // 1215. code & 255 keeps only the low 8 bits, so a code of 300
                                // would go out as 44.
                                BasePacket.writeHeader((byte) 40, seq, writer);
                                writer.writeInt(remaining);
                                writer.writeInt(-1);
                                writer.writeUTF("");
                                writer.writeInt(-1);
                                writer.writeByte(purchase.code & 255);
                                writer.writeShort(1215);
                            } catch (Exception e) {
                                Level severe = Level.SEVERE;
                                e.toString();
                                break write;
                            }

                            payload = writer.toByteArray();
                        }
                        transport.writeBytes(payload);
                    }
                }
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(owner.A0(R.string.Confirm_Purchase));
            MainActivity activity = owner.activity;
            PlayerSettings gameState = activity.gameState;
            // The message joins the clan name drawn in the clan's colours and the item's label
            // with the cost text currently shown on the item's status view, followed by the Cost_,
            // Clan and Plasma strings.
            String message = GameUtils.buildRoomLabel(activity, GameUtils.createColoredName(gameState.clanName, gameState.clanColors, false, false), item.item) + "\n" + owner.A0(R.string.Cost_) + " " + item.statusView.getText() + " " + owner.A0(R.string.Clan) + " " + owner.A0(R.string.Plasma);
            builder.setMessage(message);
            String purchaseText = owner.A0(R.string.PURCHASE);
            // Code 1 picks the listener's branch; it receives the same owner, item and tier as
            // this click.
            DialogInterface.OnClickListener listener = new DialogClickListener3(owner, item, tier, 1);
            builder.setPositiveButton(purchaseText, listener);
            String cancelText = owner.A0(R.string.CANCEL);
            builder.setNegativeButton(cancelText, null);
            builder.show();
        }
    }

    public ConfirmPurchaseClickListener(ClanHouseFragment owner, ListItemHolder item, int tier) {
        this.owner = owner;
        this.item = item;
        this.tier = tier;
    }
}
