package app.ui2;

import android.content.DialogInterface;

import app.game.ServerConnection;
import packet.PacketSender;
import app.packet2.PacketWriter;
import packet.Packets;
import settings.TransitionHelper;
import software.torrozo.nebulous.application.GameChatFragment;
import software.torrozo.nebulous.application.MainActivity;

/**
 * Acts on a dialog choice picked when the listener is built. The clicked item index is ignored.
 */
public final class ChatDialogClickListener implements DialogInterface.OnClickListener
{
    public final int mode;
    public final GameChatFragment fragment;

    public ChatDialogClickListener(GameChatFragment fragment, int mode)
    {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        switch(mode)
        {
            // Mode 0 builds a packet with id 101 from the connection's ids and sends it.
            case 0:
            {
                MainActivity activity = fragment.activity;
                if (activity != null)
                {
                    ServerConnection connection = activity.game;
                    // Locking the connection keeps the connection id, player id and game id read
                    // together with the send, as one step for other code that locks on it.
                    synchronized (connection)
                    {
                        PacketWriter writer = new PacketWriter();
                        PacketSender sender = connection.packetSender;
                        int connectionId = connection.getConnectionId();
                        int playerId = connection.playerId;
                        int gameId = connection.getGameId();
                        byte[] data = null;
                        boolean written = false;
                        try
                        {
                            Packets.writeHeader((byte) 101, connectionId, writer);
                            writer.writeInt(playerId);
                            writer.writeInt(gameId);
                            written = true;
                        }
                        catch (Exception e)
                        {
                            // a failed write sends null
                        }
                        // Only a complete write is turned into bytes, so a half-written packet is
                        // never sent.
                        if (written)
                            data = writer.toByteArray();
                        sender.send(data);
                    }
                    TransitionHelper transitionHelper = fragment.activity.transitionHelper;
                    // Transitions only when the helper is in state 4. Otherwise the chat just
                    // closes.
                    if (transitionHelper.state == 4)
                        transitionHelper.transition((byte) 0, (byte) 4);
                    fragment.close();
                }
                break;
            }
            // Modes 1 and 2 set the chat font to 9 and 12. Any other mode falls to default and
            // sets 16.
            case 1:
                if (fragment.activity != null)
                {
                    fragment.activity.gameState.chatFontSize = 9.0f;
                    fragment.refreshChatView();
                }
                break;
            case 2:
                if (fragment.activity != null)
                {
                    fragment.activity.gameState.chatFontSize = 12.0f;
                    fragment.refreshChatView();
                }
                break;
            default:
                if (fragment.activity != null)
                {
                    fragment.activity.gameState.chatFontSize = 16.0f;
                    fragment.refreshChatView();
                }
                break;
        }
    }
}
