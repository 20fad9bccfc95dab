/*
 * Sends a clan-name request through the account API when the dialog is confirmed, and the mode set
 * at construction chooses which request. Mode 0 first resets the owner's views and then sends
 * "SetClanName" with flag 1 and callback code 14. Any other mode sends "CreateClan" with flag 0
 * and callback code 13. Both paths skip the request when the owning fragment has no activity.
 */
package app.ui2;

import android.content.DialogInterface;

import java.util.HashMap;

import settings.AccountApi;
import settings.SignInAndClanCallback;
import software.torrozo.nebulous.application.MainActivity;

public final class ClanNameDialogListener implements DialogInterface.OnClickListener {
    public final String clanName;
    public final ClanFragment owner;
    /**
     * 0 selects the rename path and every other value selects the create path, because the
     * switch's default branch handles them.
     */
    public final int mode;

    public ClanNameDialogListener(ClanFragment owner, String clanName, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.clanName = clanName;
    }

    @Override
    public final void onClick (DialogInterface dialog, int which){
        switch (mode) {
            default:
                {
                    MainActivity activity = owner.activity;
                    if(activity != null) {
                        AccountApi accountApi = activity.accountApi;
                        HashMap parameters = new HashMap();
                        parameters.put("ClanName", clanName);
                        accountApi.request("CreateClan", parameters, 0, new SignInAndClanCallback(accountApi, 13));
                    }
                }
                break;
            case 0:
                // The fragment may be detached by the time the user confirms, so nothing is reset
                // or sent without an activity.
                if(owner.activity != null) {
                    owner.resetViews();
                    AccountApi accountApi = owner.activity.accountApi;
                    HashMap parameters = new HashMap();
                    parameters.put("ClanName", clanName);
                    accountApi.request("SetClanName", parameters, 1, new SignInAndClanCallback(accountApi, 14));
                }
                break;
        }
    }
}
