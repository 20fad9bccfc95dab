/*
 * Renders a list of Clan teams as rows with a name, a size and mode line, up to three member slots
 * and action buttons, and wires those buttons to team operations on activity.account. What a row
 * shows depends on clan.leader, which holds the viewing account's TeamMembership: OWNER and MEMBER
 * see the member slots, only OWNER gets remove and invite buttons, and INVITED gets accept and
 * reject. Every action that changes a team, whether it runs directly or after a confirmation or
 * input dialog, is followed by requestTeamList(listener) so the caller can refresh the list.
 */
package ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import logging.Logger;

import java.util.logging.Level;

import app.model.AccountApi;
import app.model.Clan;
import app.model.Member;

import app.util.DisplayUtils;

import software.torrozo.nebuluous_engine.team_arenas.TeamMembership;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public class ArenaTeamAdapter extends ArrayAdapter<Clan>
{
   /**
    * Supplies strings, resources and dialog context, and owns the account whose team methods each
    * button action calls.
    */
   private final MainActivity activity;
   /**
    * Handed to every requestTeamList call made after a team change, so whoever built this adapter
    * receives the updated team list.
    */
   private final AccountApi.SkinListListener listener;


   public ArenaTeamAdapter(MainActivity activity, AccountApi.SkinListListener listener)
   {
      super(activity, R.layout.item_arena_team);
      this.activity = activity;
      this.listener = listener;
   }

   /**
    * Opens a numeric input dialog and, on OK, sends an invite for the typed account id to team
    * teamId, then requests the team list again. The text goes through Integer.valueOf, so an empty
    * entry or a value beyond int range such as 99999999999 throws NumberFormatException; the catch
    * logs it, and neither the invite nor the refresh is sent.
    */
   private void askAccountId(final int teamId)
   {
      AlertDialog.Builder alert = new AlertDialog.Builder(activity);

      alert.setTitle(activity.getString(R.string.Specify_Account_ID));

      final EditText input = new EditText(activity);
      input.setInputType(InputType.TYPE_CLASS_NUMBER);
      alert.setView(input);

      alert.setPositiveButton(activity.getString(R.string.OK), new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int whichButton)
         {
            if (activity == null)
               return;

            try
            {
               activity.account.sendTeamInvite(teamId, Integer.valueOf(input.getText().toString()));
               activity.account.requestTeamList(listener);
            }
            catch (Exception e)
            {
               Logger.log(Level.SEVERE, e.getMessage(), e);
            }
         }
      });

      alert.setNegativeButton(activity.getString(R.string.CANCEL), null);
      AlertDialog dialog = alert.create();
      // The window stays non-focusable while it is shown and takes on the activity's system UI
      // visibility flags. Only then is it made focusable again, so showing it keeps the activity's
      // system UI state while the EditText can still take typing.
      dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
      // Requests the soft keyboard together with the dialog so the id can be typed at once.
      dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
      dialog.show();
      dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
      dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

   }

   /**
    * Asks before leaving team teamId, with name used only in the message. Yes calls leaveTeam and
    * then refreshes the list; No only dismisses the dialog.
    */
   private void confirmLeave(final int teamId, String name)
   {
      new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(activity.getString(R.string.Are_You_Sure_)).setMessage(activity.getString(R.string.Leave_Team) + ": " + name)
            .setPositiveButton(activity.getString(R.string.Yes), new DialogInterface.OnClickListener()
            {
               public void onClick(DialogInterface dialog, int which)
               {
                  if (activity == null)
                     return;

                  activity.account.leaveTeam(teamId);
                  activity.account.requestTeamList(listener);
               }
            }).setNegativeButton(activity.getString(R.string.No), null).show();
   }

   /**
    * Same flow as confirmLeave but with a reject-invitation message; Yes also calls leaveTeam,
    * which is the call this adapter uses to decline a pending invite.
    */
   private void confirmReject(final int teamId, String name)
   {
      new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(activity.getString(R.string.Are_You_Sure_)).setMessage(activity.getString(R.string.Reject_Invitation) + ": " + name)
            .setPositiveButton(activity.getString(R.string.Yes), new DialogInterface.OnClickListener()
            {
               public void onClick(DialogInterface dialog, int which)
               {
                  if (activity == null)
                     return;

                  activity.account.leaveTeam(teamId);
                  activity.account.requestTeamList(listener);
               }
            }).setNegativeButton(activity.getString(R.string.No), null).show();
   }

   /**
    * Confirms removing accountId from team teamId, and the message depends on who is removed. If
    * viewer 42 removes account 42, the dialog reads Leave Team: teamName; if viewer 42 removes
    * account 17, it reads Remove Player: name. Both paths call removeTeamMember and then refresh
    * the list.
    */
   private void confirmRemove(final int teamId, final int accountId, String teamName, String name)
   {
      new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(activity.getString(R.string.Are_You_Sure_))
            .setMessage(activity.account.getAccountId() == accountId ? activity.getString(R.string.Leave_Team) + ": " + teamName : activity.getString(R.string.Remove_Player) + ": " + name)
            .setPositiveButton(activity.getString(R.string.Yes), new DialogInterface.OnClickListener()
            {
               public void onClick(DialogInterface dialog, int which)
               {
                  if (activity == null)
                     return;

                  activity.account.removeTeamMember(teamId, accountId);
                  activity.account.requestTeamList(listener);
               }
            }).setNegativeButton(activity.getString(R.string.No), null).show();
   }

   /**
    * Builds one team row, reusing convertView when one is given. Rows are recycled, so every
    * branch sets the visibility of each slot and button to keep state from a previous team off
    * this row.
    */
   @Override
   public View getView(final int position, View convertView, ViewGroup parent)
   {
      View row = convertView;
      if (row == null)
      {
         LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         row = inflater.inflate(R.layout.item_arena_team, parent, false);
      }

      TextView tvName = (TextView) row.findViewById(R.id.tvName);
      TextView tvInfo = (TextView) row.findViewById(R.id.tvInfo);
      ImageButton ibInvite = (ImageButton) row.findViewById(R.id.ibInvite);
      ImageButton ibAccept = (ImageButton) row.findViewById(R.id.ibAccept);
      ImageButton ibReject = (ImageButton) row.findViewById(R.id.ibReject);

      TextView tvMember1 = (TextView) row.findViewById(R.id.tvMember1);
      TextView tvMember2 = (TextView) row.findViewById(R.id.tvMember2);
      TextView tvMember3 = (TextView) row.findViewById(R.id.tvMember3);

      ImageButton ibRemoveMember1 = (ImageButton) row.findViewById(R.id.ibRemoveMember1);
      ImageButton ibRemoveMember2 = (ImageButton) row.findViewById(R.id.ibRemoveMember2);
      ImageButton ibRemoveMember3 = (ImageButton) row.findViewById(R.id.ibRemoveMember3);

      RelativeLayout rlMember3 = (RelativeLayout) row.findViewById(R.id.rlMember3);

      final Clan clan = getItem(position);
      tvName.setText(clan.name);
      // The info line starts from the team size name for clan.region; a public clan gets the
      // MAYHEM string appended after a space.
      String info = DisplayUtils.getTeamSizeName(clan.region, activity.getResources());
      if (clan.isPublic)
         info = info + " " + activity.getString(R.string.MAYHEM);
      tvInfo.setText(info);

      // Slot 1 appears only when the list has at least one entry and the viewer is OWNER or
      // MEMBER; invited viewers and any other state see no member slots.
      if (clan.members.size() > 0 && (clan.leader == TeamMembership.OWNER || clan.leader == TeamMembership.MEMBER))
      {
         final Member member = clan.members.get(0);

         tvMember1.setVisibility(View.VISIBLE);
         tvMember1.setTextColor(getContext().getResources().getColor(R.color.text_white));
         // An id of -1 marks an empty slot, shown as ---. A filled slot turns Cyan with an Invited
         // suffix when member.avatar is INVITED and Yellow otherwise, while an empty slot keeps
         // the white set just above.
         if (member.id != -1)
         {
            String memberName = member.name;
            if (member.avatar == TeamMembership.INVITED)
            {
               memberName += " (" + activity.getString(R.string.Invited) + ")";
               tvMember1.setTextColor(getContext().getResources().getColor(R.color.Cyan));
            }
            else
               tvMember1.setTextColor(getContext().getResources().getColor(R.color.Yellow));
            tvMember1.setText(memberName);
            // The remove button appears only for the owner and never on the viewer's own entry.
            ibRemoveMember1.setVisibility(member.id != activity.account.getAccountId() && clan.leader == TeamMembership.OWNER ? View.VISIBLE : View.GONE);
            ibRemoveMember1.setOnClickListener(new OnClickListener()
            {
               public void onClick(View v)
               {
                  confirmRemove(clan.id, member.id, clan.name, member.name);
               }
            });
         }
         else
         {
            tvMember1.setText("---");
            ibRemoveMember1.setVisibility(View.GONE);
         }
      }
      else
      {
         tvMember1.setVisibility(View.GONE);
         ibRemoveMember1.setVisibility(View.GONE);

      }

      // Slots 2 and 3 follow slot 1, except that a filled entry that is not invited stays white
      // instead of Yellow.
      if (clan.members.size() > 1 && (clan.leader == TeamMembership.OWNER || clan.leader == TeamMembership.MEMBER))
      {
         final Member member = clan.members.get(1);
         tvMember2.setVisibility(View.VISIBLE);
         tvMember2.setTextColor(member.avatar == TeamMembership.INVITED ? activity.getResources().getColor(R.color.Cyan) : activity.getResources().getColor(R.color.text_white));
         if (member.id != -1)
         {
            String memberName = member.name;
            if (member.avatar == TeamMembership.INVITED)
               memberName += " (" + activity.getString(R.string.Invited) + ")";
            tvMember2.setText(memberName);
            ibRemoveMember2.setVisibility(member.id != activity.account.getAccountId() && clan.leader == TeamMembership.OWNER ? View.VISIBLE : View.GONE);
            ibRemoveMember2.setOnClickListener(new OnClickListener()
            {
               public void onClick(View v)
               {
                  confirmRemove(clan.id, member.id, clan.name, member.name);
               }
            });
         }
         else
         {
            tvMember2.setText("---");
            ibRemoveMember2.setVisibility(View.GONE);
         }
      }
      else
      {
         tvMember2.setVisibility(View.GONE);
         ibRemoveMember2.setVisibility(View.GONE);
      }

      if (clan.members.size() > 2 && (clan.leader == TeamMembership.OWNER || clan.leader == TeamMembership.MEMBER))
      {
         final Member member = clan.members.get(2);
         rlMember3.setVisibility(View.VISIBLE);
         tvMember3.setVisibility(View.VISIBLE);
         tvMember3.setTextColor(member.avatar == TeamMembership.INVITED ? activity.getResources().getColor(R.color.Cyan) : activity.getResources().getColor(R.color.text_white));

         if (member.id != -1)
         {
            String memberName = member.name;
            if (member.avatar == TeamMembership.INVITED)
               memberName += " (" + activity.getString(R.string.Invited) + ")";
            tvMember3.setText(memberName);
            ibRemoveMember3.setVisibility(member.id != activity.account.getAccountId() && clan.leader == TeamMembership.OWNER ? View.VISIBLE : View.GONE);
            ibRemoveMember3.setOnClickListener(new OnClickListener()
            {
               public void onClick(View v)
               {
                  confirmRemove(clan.id, member.id, clan.name, member.name);
               }
            });
         }
         else
         {
            tvMember3.setText("---");
            ibRemoveMember3.setVisibility(View.GONE);
         }
      }
      else
      {
         // Slot 3 hides its whole RelativeLayout container instead of only the text view, and the
         // branch above makes that container visible again.
         rlMember3.setVisibility(View.GONE);
         ibRemoveMember3.setVisibility(View.GONE);
      }

      // Empty slots (id == -1) mean the owner can still invite someone
      int joinedMembers = 0;
      for (Member m : clan.members)
         if (m.id != -1)
            joinedMembers++;

      // Example: member ids 5, -1, -1 give joinedMembers 1, which differs from size 3, so an owner
      // sees the invite button; ids 5, 8, 9 give 3 against 3 and hide it.
      if (joinedMembers != clan.members.size() && clan.leader == TeamMembership.OWNER)
      {
         ibInvite.setVisibility(View.VISIBLE);
         ibInvite.setOnClickListener(new OnClickListener()
         {
            public void onClick(View v)
            {
               askAccountId(clan.id);
            }
         });
      }
      else
         ibInvite.setVisibility(View.GONE);

      // An invited viewer gets accept, which joins and refreshes at once with no dialog, and
      // reject, which asks first. MEMBER and OWNER reuse the reject button as a leave button
      // behind a confirmation, and any other state hides both buttons.
      if (clan.leader == TeamMembership.INVITED)
      {
         ibAccept.setVisibility(View.VISIBLE);
         ibAccept.setOnClickListener(new OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               activity.account.joinTeam(clan.id);
               activity.account.requestTeamList(listener);
            }
         });
         ibReject.setVisibility(View.VISIBLE);
         ibReject.setOnClickListener(new OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               confirmReject(clan.id, clan.name);
            }
         });
      }
      else if (clan.leader == TeamMembership.MEMBER)
      {
         ibAccept.setVisibility(View.GONE);
         ibReject.setVisibility(View.VISIBLE);
         ibReject.setOnClickListener(new OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               confirmLeave(clan.id, clan.name);
            }
         });
      }
      else if (clan.leader == TeamMembership.OWNER)
      {
         ibAccept.setVisibility(View.GONE);
         ibReject.setVisibility(View.VISIBLE);
         ibReject.setOnClickListener(new OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               confirmLeave(clan.id, clan.name);
            }
         });
      }
      else
      {
         ibAccept.setVisibility(View.GONE);
         ibReject.setVisibility(View.GONE);
      }

      return row;
   }
}
