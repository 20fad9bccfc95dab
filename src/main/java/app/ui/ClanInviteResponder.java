/*
 * Answers a clan-invite dialog. With kind 0 it posts a "RejectClanInvite" request for the invite's
 * clan name, then drops the invite from the owning list. Any other kind joins that clan and only
 * refreshes the list.
 */
package app.ui;

import android.content.DialogInterface;

import java.util.HashMap;

import settings.AccountApi;
import settings.BinaryPayload;

public final class ClanInviteResponder implements DialogInterface.OnClickListener {
    public final int kind;
    public final ItemAdapter owner;
    public final BinaryPayload invite;

    public ClanInviteResponder(ItemAdapter owner, BinaryPayload invite, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.invite = invite;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                AccountApi api = owner.activity.networkClient;
                String clanName = invite.text;
                HashMap request = new HashMap();
                request.put("ClanName", clanName);
                // RejectAll is false, so the request names only this one clan.
                request.put("RejectAll", Boolean.FALSE);
                api.postRequest("RejectClanInvite", request, 1, null);
                // The row is removed locally right after posting, without waiting for a reply from
                // the network client.
                owner.remove(invite);
                owner.notifyDataSetChanged();
                return;
            }
            default:
                // Joining leaves the invite in the list. Only the refresh runs.
                owner.activity.networkClient.joinClan(invite.text);
                owner.notifyDataSetChanged();
                return;
        }
    }
}
