/*
 * Shows a list of teams the player can pick from. O0 shows the status text and asks the network
 * client for teams through a ResponseCallback. S0 wires the done button and the list, and creates
 * the list adapter. Picking a team either writes a team-change packet straight to the game
 * connection or asks the network client to join. The static mode field decides which, is shared by
 * all instances, and must be set before a pick. Both paths then close the screen.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Objects;

import app.game.ServerConnection;
import app.packet2.BasePacket;
import app.packet2.PacketWriter;
import app.ui.ItemAdapter;
import settings.ShopSection;
import software.torrozo.nebulous.R;

public class SelectTeamFragment extends ThemedFragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
    // 1 sends the team change over the game connection, any other value goes through the network client
    public static int mode = 1;

    public Button doneButton;
    public TextView statusView;
    public ListView teamList;
    public ItemAdapter teamAdapter;

    @Override
    public final View I0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_select_team, container, false);
        teamList = rootView.findViewById(R.id.lvTeams);
        statusView = rootView.findViewById(R.id.tvStatus);
        doneButton = rootView.findViewById(R.id.bDone);

        return rootView;
    }

    @Override
    public final void O0()
    {
        super.O0();

        statusView.setVisibility(View.VISIBLE);
        activity.networkClient.requestTeams(new ResponseCallback(8, this));
    }

    @Override
    public final void S0(View view, Bundle savedInstanceState)
    {
        doneButton.setOnClickListener(this);
        teamList.setOnItemClickListener(this);
        teamAdapter = new ItemAdapter(15, activity);
        teamList.setAdapter(teamAdapter);
    }

    @Override
    public final void onClick(View v)
    {
        if (v == doneButton)
            activity.onBackPressed();
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // requireNonNull throws at once if the adapter holds null at this position, before any
        // packet is built.
        ShopSection item = (ShopSection) teamAdapter.getItem(position);
        Objects.requireNonNull(item);

        if (mode == 1)
        {
            ServerConnection connection = activity.game;
            int teamId = item.id;
            // Holding the connection lock keeps the flag reset, the reads of player id and token,
            // and the stored lastRequest consistent with the packet that is sent.
            synchronized (connection)
            {
                // Cleared before sending, so the flag reads false until something else sets it
                // again.
                connection.teamConfirmed = false;
                PacketWriter writer = new PacketWriter();
                int playerId = connection.getPlayerId();
                int sessionToken = connection.getSessionToken();
                byte[] packet;
                try
                {
                    // Packet layout: a type 68 header with the player id, then the team id, a
                    // false flag and the session token. The same bytes are kept in lastRequest.
                    BasePacket.writeHeader((byte) 68, playerId, writer);
                    writer.writeInt(teamId);
                    writer.writeBoolean(false);
                    writer.writeInt(sessionToken);
                    packet = writer.toByteArray();
                }
                catch (Exception e)
                {
                    // The request is still sent, without a body
                    packet = null;
                }
                connection.lastRequest = packet;
                connection.transport.send(packet);
            }
            activity.onBackPressed();
        }
        else
        {
            // Outside mode 1 the join goes through the network client and is keyed by the room
            // token.
            activity.networkClient.joinTeam(item.id, activity.roomToken);
            activity.onBackPressed();
        }
    }
}
