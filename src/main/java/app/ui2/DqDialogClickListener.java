/*
 * Handles clicks for daily quest dialogs; the action code passed at construction picks what a
 * click does. Codes 0 and 2 show loading, set the owner's questLoaded and waiting flags, and post
 * RandomizeDQ or ResetDQ with a QuestResponseHandler. Code 1 and any other code send the same
 * two-byte request through the activity.
 */
package app.ui2;

import android.content.DialogInterface;

import settings.AccountApi;
import settings.QuestResponseHandler;

public final class DqDialogClickListener implements DialogInterface.OnClickListener
{
    public final int action;
    public final DailyQuestFragment owner;

    public DqDialogClickListener(DailyQuestFragment owner, int action)
    {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Every branch first checks the owner's activity, so a click after the fragment is
        // detached does nothing.
        switch(action)
        {
            case 0:
            {
                if (owner.activity != null)
                {
                    owner.showLoading();
                    owner.questLoaded = true;
                    owner.waiting = true;
                    AccountApi networkClient = owner.activity.networkClient;
                    // The last QuestResponseHandler argument differs per request: 2 for
                    // RandomizeDQ here, 1 for ResetDQ below.
                    networkClient.postRequest("RandomizeDQ", null, 0, new QuestResponseHandler(networkClient, owner, 2));
                }
            }
            break;
            case 1:
            {
                if (owner.activity != null)
                    owner.activity.sendRequest((byte) 27, (byte) 0);
            }
            break;
            case 2:
            {
                if (owner.activity != null)
                {
                    owner.showLoading();
                    owner.questLoaded = true;
                    owner.waiting = true;
                    AccountApi networkClient = owner.activity.networkClient;
                    networkClient.postRequest("ResetDQ", null, 0, new QuestResponseHandler(networkClient, owner, 1));
                }
            }
            break;
            default:
            {
                if (owner.activity != null)
                    owner.activity.sendRequest((byte) 27, (byte) 0);
            }
        }
    }
}
