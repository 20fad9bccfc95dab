/*
 * Dialog button handler that applies one moderation action to the account currently selected in a
 * ChatFragment. The action code given at construction picks the action: 0 blocks, 1 reports for
 * chat, 2 mutes with -1, 3 mutes with 5, and any other code mutes with 60. Every branch does
 * nothing once the fragment has lost its activity.
 */
package app.ui2;

import android.content.DialogInterface;

import settings.ReportReason;
import software.torrozo.nebulous.application.MainActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener
{
    public final int action;
    public final ChatFragment dialogHost;

    public DialogClickListener(ChatFragment frag, int act)
    {
        action = act;
        dialogHost = frag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The selected id, name and tag are read from the fragment when the button is clicked, not
        // when this listener is built.
        ChatFragment d = dialogHost;

        switch (action) {
            case 0:
            {
                MainActivity a = d.activity;
                if (a != null)
                    a.gameState.blockAccount(d.selectedAccountId, d.selectedName.toString(), d.activity, true);
                break;
            }
            case 1:
            {
                MainActivity a = d.activity;
                if (a != null)
                    a.networkClient.report(d.selectedAccountId, ReportReason.CHAT, 0L, d.selectedTag, d.selectedName.toString());
                break;
            }
            case 2:
            {
                MainActivity a = d.activity;
                if (a != null)
                    a.game.muteAccount(d.selectedAccountId, -1);
                break;
            }
            case 3:
            {
                MainActivity a = d.activity;
                if (a != null)
                    a.game.muteAccount(d.selectedAccountId, 5);
                break;
            }
            // Any code outside 0 to 3 lands here, so an unexpected code still mutes with 60.
            default:
            {
                MainActivity a = d.activity;
                if (a != null)
                    a.game.muteAccount(d.selectedAccountId, 60);
                break;
            }
        }
    }
}
