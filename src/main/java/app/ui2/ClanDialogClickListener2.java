/*
 * Handles a dialog button press by switching on the action code fixed at construction. Codes 0 and
 * 1 answer the current challenge and hide its alert, and 2 leaves the game. Codes 3 and 7 send
 * request 12, while 4 and 5 write a raw opcode-95 packet and hide the invite button. Code 6 checks
 * the idle timeout, 8 asks the account API to leave the clan, and 9 and 10 open a store page. Any
 * other code sends the stored login ticket through sendChatMessage.
 */
package app.ui2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.UUID;
import java.util.logging.Level;

import app.game.Effect;
import app.game.ServerConnection;
import app.packet2.BasePacket;
import app.packet2.PacketBuffer;
import app.packet2.PacketWriter;
import app.util.GameUtils;
import settings.AccountApi;
import settings.SignInAndClanCallback;
import software.torrozo.nebulous.application.MainActivity;

public final class ClanDialogClickListener2 implements DialogInterface.OnClickListener {

    public final int action;
    public final MainActivity activity;

    public ClanDialogClickListener2(int i, MainActivity activity) {
        this.action = i;
        this.activity = activity;
    }

    /**
     * Writes the opcode-95 packet with sub-byte 3; case 4 writes the same layout with sub-byte 2.
     */
    private void sendClanRequest() {
        MainActivity main = this.activity;
        ServerConnection gameClient = main.game;
        // seq and ack are read and the bytes written while holding the connection's lock, which
        // keeps the numbers matched to the packet as long as other senders lock the same object.
        synchronized (gameClient) {
            PacketWriter out = new PacketWriter();
            PacketBuffer transport = gameClient.transport;
            byte[] data = null;
            int seq = gameClient.getSeq();
            int ack = gameClient.getAck();
            boolean written = false;
            
            try {
                BasePacket.writeHeader((byte) 95, seq, out);
                out.writeBoolean(false);
                out.writeByte(3);
                out.writeInt(-1);
                out.writeInt(ack);
                written = true;
            } catch (Exception e) {
                Level level = Level.SEVERE;
                e.toString();
            }
            // Bytes are taken only once the header, flag, sub-byte, -1 and ack were all written.
            if (written)
                data = out.toByteArray();
            transport.writeBytes(data);
        }
        main.gameInviteButton.setVisibility(View.GONE);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity main = this.activity;
        switch (this.action) {
            case 0:
                main.game.sendStateChange(Effect.ACCEPT_CHALLENGE, main.challengeId, false, (byte) 0, false, false);
                main.challengeAlertButton.setVisibility(View.GONE);
                return;
            case 1:
                main.game.sendStateChange(Effect.DECLINE_CHALLENGE, main.challengeId, false, (byte) 0, false, false);
                main.challengeAlertButton.setVisibility(View.GONE);
                return;
            case 2:
                // Game resources are released first only when protocolState is 0; leaveGame(true)
                // runs either way.
                if (main.game.protocolState == 0)
                    main.releaseGameResources();
                main.leaveGame(true);
                return;
            case 3:
            case 7:
                main.sendRequest((byte) 12, (byte) 0);
                return;
            case 4:
                ServerConnection gameClient = main.game;
                synchronized (gameClient) {
                    PacketWriter out = new PacketWriter();
                    PacketBuffer transport = gameClient.transport;
                    byte[] data = null;
                    int seq = gameClient.getSeq();
                    int ack = gameClient.getAck();
                    boolean written = false;
                    try {
                        BasePacket.writeHeader((byte) 95, seq, out);
                        out.writeBoolean(false);
                        out.writeByte(2);
                        out.writeInt(-1);
                        out.writeInt(ack);
                        written = true;
                    } catch (Exception e) {
                        Level level = Level.SEVERE;
                        e.toString();
                    }
                    if (written)
                        data = out.toByteArray();
                    transport.writeBytes(data);
                }
                main.gameInviteButton.setVisibility(View.GONE);
                return;
            case 5:
                sendClanRequest();
                return;
            case 6:
                main.game.checkIdleTimeout();
                main.setStatusText(null);
                return;
            case 8:
                AccountApi network = main.networkClient;
                // Posts LeaveClan with no body, and the reply goes to a SignInAndClanCallback of
                // kind 11 on the same client.
                network.postRequest("LeaveClan", null, 1, new SignInAndClanCallback(network, 11));
                return;
            case 9:
                Context context = main;
                // If no app can open the store link, the exception is caught and the click does
                // nothing further.
                try {
                    Intent mIntent = new Intent(Intent.ACTION_VIEW);
                    mIntent.setData(Uri.parse("market://details?id=software.torrozo.nebulous"));
                    context.startActivity(mIntent);
                } catch (ActivityNotFoundException ex) {
                    Level level = Level.SEVERE;
                    ex.getMessage();
                }
                return;
            case 10:
                Uri uri = Uri.parse("market://details?id=" + main.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                UUID uuid = GameUtils.serviceUuid;
                // NO_HISTORY keeps the store page out of the back stack, and NEW_DOCUMENT with
                // MULTIPLE_TASK opens it as a separate task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | 
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    main.startActivity(intent);
                } catch (ActivityNotFoundException ex2) {
                    // Falls back to the web store address when no app handles the market scheme; a
                    // failure there is caught as well.
                    try {
                        main.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + main.getPackageName())));
                    } catch (ActivityNotFoundException ex3) {
                        Level level = Level.SEVERE;
                        ex3.getMessage();
                    }
                }
                // Set even when both launches failed.
                main.marketOpened = true;
                return;
            default:
                // Every code not listed above, including 11 and higher, lands here.
                String ticket = main.gameState.loginTicket;
                main.game.sendChatMessage(ticket);
                return;
        }
    }
}
