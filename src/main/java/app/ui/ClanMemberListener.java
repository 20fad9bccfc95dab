/*
 * Handles taps on the buttons of one clan-member row, where the action code picks invite, join,
 * spectate, promote, demote, remove/ban, or (for any other code) opening the member's profile.
 * Invite, non-private join and spectate, and promotion to leader only show a Yes/No confirmation
 * and pass the member on to DialogActionListener2 with a follow-up code. Private joins and
 * spectates ask for a game name through DialogClickListener4. Plain promotions and demotions
 * change the member's rank in place, notify the server and redraw the adapter. The remove dialog
 * collects a reason before calling DialogClickListener4.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.game.GuildRank;
import app.game.Record;
import app.dialog.DialogHelper;
import app.dialog.StatsHelper;
import app.util.GameUtils;

import settings.ViewHelpers;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class ClanMemberListener implements View.OnClickListener {
    /**
     * Branch selector fixed at construction: 0 invite, 1 join, 2 spectate, 3 promote, 4 demote, 5
     * remove or ban; any other value opens the profile.
     */
    public final int action;
    public final ClanMemberAdapter adapter;
    public final Record member;

    @Override
    public final void onClick(View view) {
        int i2 = action;
        Record record = member;
        ClanMemberAdapter clanMemberAdapter = adapter;
        // The Yes buttons map onto DialogActionListener2 codes as follows: invite goes to 3 (its
        // packet-sending default branch), join to 2, spectate to 1 and make-leader to 0.
        switch (i2) {
            case 0 -> {
                // getClass() is only a null check on the adapter: a null adapter throws
                // NullPointerException before any dialog is built.
                clanMemberAdapter.getClass();
                MainActivity activity = clanMemberAdapter.activity;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(activity.getString(R.string.Are_You_Sure_));
                StringBuilder sb2 = new StringBuilder();
                // The message reads as the INVITE label, then ": ", then the member's text from
                // lookupText using the player's display options.
                ViewHelpers.appendResourceName(activity, R.string.INVITE, sb2, ": ");
                DialogHelper.showWithNegativeButton(activity, R.string.No, builder.setMessage(sb2.append((Object) record.lookupText(activity.gameState.displayOptions)).toString()).setPositiveButton(activity.getString(R.string.Yes), new DialogActionListener2(clanMemberAdapter, record, 3)), null);
            }
            case 1 -> {
                clanMemberAdapter.getClass();
                // A member in a private game cannot be joined directly, so the user is asked for
                // the game name instead of a plain confirmation.
                boolean z2 = record.privateGame;
                MainActivity activity2 = clanMemberAdapter.activity;
                if (z2) {
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(activity2);
                    builder2.setTitle(activity2.getString(R.string.Specify_private_game_name));
                    EditText editText = new EditText(activity2);
                    // Input type 1 is InputType.TYPE_CLASS_TEXT, a single-line text field.
                    editText.setInputType(1);
                    builder2.setView(editText);
                    // Code 1 marks this name prompt as a join; the spectate branch below builds
                    // the same prompt with code 0.
                    builder2.setPositiveButton(activity2.getResources().getString(R.string.OK), new DialogClickListener4(clanMemberAdapter, editText, record, 1));
                    builder2.setNegativeButton(activity2.getResources().getString(R.string.CANCEL), null);
                    StatsHelper.showDialogWithInput(builder2, editText);
                } else {
                    AlertDialog.Builder builder3 = new AlertDialog.Builder(activity2).setIcon(android.R.drawable.ic_dialog_alert).setTitle(activity2.getString(R.string.Are_You_Sure_));
                    StringBuilder sb3 = new StringBuilder();
                    ViewHelpers.appendResourceName(activity2, R.string.JOIN, sb3, ": ");
                    // Confirming a non-private join calls DialogActionListener2 code 2, which runs
                    // joinWithDefault on the game connection.
                    DialogHelper.showWithNegativeButton(activity2, R.string.No, builder3.setMessage(sb3.append((Object) record.lookupText(activity2.gameState.displayOptions)).toString()).setPositiveButton(activity2.getString(R.string.Yes), new DialogActionListener2(clanMemberAdapter, record, 2)), null);
                }
            }
            case 2 -> {
                clanMemberAdapter.getClass();
                boolean z3 = record.privateGame;
                MainActivity activity3 = clanMemberAdapter.activity;
                if (z3) {
                    AlertDialog.Builder builder4 = new AlertDialog.Builder(activity3);
                    builder4.setTitle(activity3.getString(R.string.Specify_private_game_name));
                    EditText editText2 = new EditText(activity3);
                    editText2.setInputType(1);
                    builder4.setView(editText2);
                    builder4.setPositiveButton(activity3.getResources().getString(R.string.OK), new DialogClickListener4(clanMemberAdapter, editText2, record, 0));
                    builder4.setNegativeButton(activity3.getResources().getString(R.string.CANCEL), null);
                    StatsHelper.showDialogWithInput(builder4, editText2);
                } else {
                    AlertDialog.Builder builder5 = new AlertDialog.Builder(activity3).setIcon(android.R.drawable.ic_dialog_alert).setTitle(activity3.getString(R.string.Are_You_Sure_));
                    StringBuilder sb4 = new StringBuilder();
                    ViewHelpers.appendResourceName(activity3, R.string.SPECTATE, sb4, ": ");
                    // Confirming a spectate calls DialogActionListener2 code 1, which runs
                    // joinWithSession.
                    DialogHelper.showWithNegativeButton(activity3, R.string.No, builder5.setMessage(sb4.append((Object) record.lookupText(activity3.gameState.displayOptions)).toString()).setPositiveButton(activity3.getString(R.string.Yes), new DialogActionListener2(clanMemberAdapter, record, 1)), null);
                }
            }
            case 3 -> {
                clanMemberAdapter.getClass();
                GuildRank guildRank = record.rank;
                GuildRank guildRank2 = GuildRank.diamond;
                MainActivity activity4 = clanMemberAdapter.activity;
                // At diamond or leader rank, promotion does not step the rank. It shows a warning
                // about a new leader, and Yes leads to DialogActionListener2 code 0, which asks
                // for an account ID.
                if (guildRank == guildRank2 || guildRank == GuildRank.leader) {
                    StringBuilder sb5 = new StringBuilder();
                    ViewHelpers.appendResourceName(activity4, R.string.Promote_Clan_Member, sb5, ": ");
                    String k2 = DialogHelper.appendStringResource(activity4, R.string.You_are_about_to_make_a_new_leader_, sb5.append((Object) record.lookupText(activity4.gameState.displayOptions)).append(" "));
                    DialogHelper.showWithNegativeButton(activity4, R.string.No, new AlertDialog.Builder(activity4).setIcon(android.R.drawable.ic_dialog_alert).setTitle(activity4.getString(R.string.Are_You_Sure_)).setMessage(k2).setPositiveButton(activity4.getString(R.string.Yes), new DialogActionListener2(clanMemberAdapter, record, 0)), null);
                } else {
                    // Lower ranks are promoted at once, with no dialog. The record is updated
                    // first, the server gets the member's count with the new rank, and the list is
                    // redrawn so the row shows it.
                    GuildRank guildRank3 = guildRank.promote();
                    record.rank = guildRank3;
                    activity4.networkClient.promoteMember(record.count, guildRank3);
                    clanMemberAdapter.notifyDataSetChanged();
                }
            }
            case 4 -> {
                clanMemberAdapter.getClass();
                // Demotion has no confirmation and no rank floor check here; demote() alone
                // decides the next rank.
                GuildRank demote = record.rank.demote();
                record.rank = demote;
                clanMemberAdapter.activity.networkClient.demoteMember(record.count, demote);
                clanMemberAdapter.notifyDataSetChanged();
            }
            case 5 -> {
                clanMemberAdapter.getClass();
                MainActivity activity5 = clanMemberAdapter.activity;
                AlertDialog.Builder builder6 = new AlertDialog.Builder(activity5);
                builder6.setTitle(activity5.getString(R.string.Are_You_Sure_));
                EditText editText3 = new EditText(activity5);
                editText3.setInputType(1);
                TextView textView = new TextView(activity5);
                StringBuilder sb6 = new StringBuilder();
                ViewHelpers.appendResourceName(activity5, R.string.Remove_Clan_Member, sb6, ": ");
                textView.setText(sb6.append((Object) record.lookupText(activity5.gameState.displayOptions)).append("\n").append(activity5.getString(R.string.Specify_Reason_)).toString());
                LinearLayout linearLayout = new LinearLayout(activity5);
                // Orientation 1 is LinearLayout.VERTICAL, which stacks the prompt text above the
                // reason field.
                linearLayout.setOrientation(1);
                linearLayout.addView(textView);
                linearLayout.addView(editText3);
                builder6.setView(linearLayout);
                // BAN (code 2) and REMOVE (code 3) both hand DialogClickListener4 the same
                // EditText, so the reason is read when a button is pressed, not when the dialog is
                // built.
                builder6.setPositiveButton(activity5.getString(R.string.BAN), new DialogClickListener4(clanMemberAdapter, record, editText3, 2)).setNeutralButton(activity5.getString(R.string.REMOVE), new DialogClickListener4(clanMemberAdapter, record, editText3, 3)).setNegativeButton(activity5.getString(R.string.CANCEL), null);
                builder6.show();
            }
            default -> {
                clanMemberAdapter.getClass();
                // The member's count serves as the profile account id. The name is colored using
                // whether the title appears in highlightedNames or flaggedNames.
                int i3 = record.count;
                MainActivity activity6 = clanMemberAdapter.activity;
                activity6.profileAccountId = i3;
                String str = record.title;
                activity6.profileName = GameUtils.createColoredName(str, record.nameColor, activity6.highlightedNames.contains(str), activity6.flaggedNames.contains(record.title));
                // profileDetails is cleared so screen 20 does not show details left over from an
                // earlier profile.
                activity6.profileDetails = null;
                activity6.showScreen((byte) 20, (byte) 0);
            }
        }
    }

    /**
     * The arguments are stored as given; a ClanMemberAdapter builds one instance per button with
     * the matching action code.
     */
    public ClanMemberListener(ClanMemberAdapter clanMemberAdapter, Record record, int i2) {
        this.action = i2;
        this.adapter = clanMemberAdapter;
        this.member = record;
    }
}
