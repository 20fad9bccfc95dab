/*
 * Renders clan war invitees as rows whose name is green once accepted and red otherwise, with
 * invite and remove buttons only when editable is true. An entry with a null name is an open slot:
 * its invite button sets ClanmateSelectFragment.action to CLAN_WAR_INVITE and moves the activity
 * to the clanmate selection screen. A named entry's remove button sends an UNINVITE clan war
 * action for that invitee's id through activity.gameClient.
 */
package ui.adapter;

import software.torrozo.nebuluous_engine.clanwars.ClanWarControlEvent;
import clanwar.ClanWarInvitee;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import app.model.GameScreen;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.ClanmateSelectFragment;
import software.torrozo.nebulous.application.MainActivity;
import software.torrozo.nebulous.application.NavigationAction;

public class ClanWarInviteeAdapter extends ArrayAdapter<ClanWarInvitee>
{
   private final MainActivity activity;
   /**
    * Set once in the constructor; when false, every row hides both buttons.
    */
   public final boolean editable;

   public ClanWarInviteeAdapter(MainActivity activity, boolean editable)
   {
      super(activity, R.layout.item_cw_invitee);
      this.activity = activity;
      this.editable = editable;
   }

   @Override
   public View getView(final int position, View convertView, ViewGroup parent)
   {
      View row = convertView;
      if (row == null)
      {
         LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         row = inflater.inflate(R.layout.item_cw_invitee, parent, false);
      }

      ClanWarInvitee invitee = getItem(position);

      TextView tvName = (TextView) row.findViewById(R.id.tvName);
      ImageButton ibInvite = (ImageButton) row.findViewById(R.id.ibInvite);
      ImageButton ibRemove = (ImageButton) row.findViewById(R.id.ibRemove);

      // A null name shows as an empty string so that text left from a recycled row is replaced.
      tvName.setText(invitee.name == null ? "" : invitee.name);
      tvName.setTextColor(invitee.accepted ? activity.getResources().getColor(R.color.LightGreen) : activity.getResources().getColor(R.color.Red));

      if (!editable)
      {
         ibInvite.setVisibility(View.GONE);
         ibRemove.setVisibility(View.GONE);
      }
      else
      {
         if (invitee.name != null)
         {
            ibInvite.setVisibility(View.GONE);
            ibRemove.setVisibility(View.VISIBLE);
            // Each path clears the listener of the button it hides, so a recycled row never keeps
            // a click action from its previous invitee.
            ibInvite.setOnClickListener(null);
            ibRemove.setOnClickListener(new View.OnClickListener()
            {
               public void onClick(View v)
               {
                  activity.gameClient.sendClanWarAction(ClanWarControlEvent.UNINVITE, -1, invitee.id);
               }
            });
         }
         else
         {
            ibInvite.setVisibility(View.VISIBLE);
            ibRemove.setVisibility(View.GONE);
            ibInvite.setOnClickListener(new View.OnClickListener()
            {
               public void onClick(View v)
               {
                  ClanmateSelectFragment.action = ClanmateSelectFragment.ClanmateAction.CLAN_WAR_INVITE;
                  activity.changeState(GameScreen.SELECTING_CLANMATE, NavigationAction.ADD);
               }
            });
            ibRemove.setOnClickListener(null);
         }
      }

      return row;
   }
}
