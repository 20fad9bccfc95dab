/*
 * Handles the OK button of a dialog in which the user types a clan id. It adds that clan as an
 * ally or as an enemy, depending on the ally flag given to the constructor, and then asks again
 * for the current clan's relations so the list can be rebuilt. The refresh reply is handled by a
 * ServerMessageHandler built with the fragment, the code 20 and the clan name. Any exception
 * thrown on the way, including a failed number parse, is caught and shown as an error dialog.
 */
package app.ui2;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import java.util.HashMap;

import app.dialog.StatsHelper;
import app.network.ServerMessageHandler;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;
import settings.AccountApi;

public final class ClanRelationDialogListener implements DialogInterface.OnClickListener {
    public final ClanRelationsFragment fragment;
    public final boolean ally;
    public final EditText clanIdInput;

    public ClanRelationDialogListener(ClanRelationsFragment owner, boolean z, EditText editText) {
        fragment = owner;
        ally = z;
        clanIdInput = editText;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, int i) {
        ClanRelationsFragment clanRelationsFragment = fragment;
        MainActivity activity = clanRelationsFragment.activity;
        // If the fragment has no activity, the click does nothing at all.
        if (activity != null) {
            boolean z = ally;
            EditText editText = clanIdInput;
            AccountApi apiClient = activity.networkClient;
            try {
                if (z) {
                    // parseInt throws on empty text, on non-digits, or on values outside the int
                    // range, such as "abc" or "3000000000". In that case control jumps to the
                    // catch block before any request is sent.
                    int parseInt = Integer.parseInt(editText.getText().toString());
                    HashMap hashMap = new HashMap();
                    hashMap.put("clanID", Integer.valueOf(parseInt));
                    // No reply handler is passed for the add call. The list is refreshed by the
                    // separate GetClanRelations request below.
                    apiClient.postRequest("AddClanAlly", hashMap, 1, null);
                } else {
                    int parseInt2 = Integer.parseInt(editText.getText().toString());
                    HashMap hashMap2 = new HashMap();
                    hashMap2.put("clanID", Integer.valueOf(parseInt2));
                    apiClient.postRequest("AddClanEnemy", hashMap2, 1, null);
                }
                // The loading view is shown only after the add request has been issued without an
                // exception.
                clanRelationsFragment.loadingView.setVisibility(View.VISIBLE);
                MainActivity activity2 = clanRelationsFragment.activity;
                AccountApi apiClient2 = activity2.networkClient;
                // The relations are fetched for the player's own clan, taken from
                // gameState.clanName.
                String str = activity2.gameState.clanName;
                HashMap hashMap3 = new HashMap();
                hashMap3.put("clanName", str);
                apiClient2.postRequest("GetClanRelations", hashMap3, 1, new ServerMessageHandler(clanRelationsFragment, 20, str));
            } catch (Exception e) {
                // The error dialog shows the exception's localized message, for example the parse
                // error for bad input.
                StatsHelper.showDialog(clanRelationsFragment.activity, clanRelationsFragment.A0(R.string.ERROR), e.getLocalizedMessage(), clanRelationsFragment.A0(R.string.OK), null);
            }
        }
    }
}
