/*
 * Handles button clicks in clan dialogs, with caseId choosing the action taken for the owning clan
 * fragment. Cases 3 and any unlisted id send request code 27, case 2 calls joinClan with an empty
 * argument, case 1 posts a clan profile update and confirms it with a dialog, and case 0 prepares
 * the custom-skin screen for a clan upload before sending request code 45. The clicked option is
 * ignored, so every button that shares a listener acts the same.
 */
package app.ui2;

import android.content.DialogInterface;

import app.dialog.StatsHelper;
import settings.AccountApi;
import settings.ItemCategory;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class ClanDialogClickListener implements DialogInterface.OnClickListener {
    public final int caseId;
    public final MyClanFragment owner;

    /**
     * caseId fixes the action at construction; one instance is bound to one dialog button.
     */
    public ClanDialogClickListener(MyClanFragment myClanFragment, int caseId) {
        this.caseId = caseId;
        this.owner = myClanFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int option) {
        switch (this.caseId) {
            default: {
                int noneFlag = MyClanFragment.NONE_FLAG;
                MainActivity activity = this.owner.activity;
                // Drops the click if the fragment is detached.
                if (activity == null) return;
                activity.sendRequest((byte)27, (byte)0);
                return;
            }
            case 3: {
                int noneFlag = MyClanFragment.NONE_FLAG;
                MainActivity activity = this.owner.activity;
                if (activity == null) return;
                activity.sendRequest((byte)27, (byte)0);
                return;
            }
            case 2: {
                int noneFlag = MyClanFragment.NONE_FLAG;
                MainActivity activity = this.owner.activity;
                if (activity == null) return;
                // Passes an empty string as the clan argument to joinClan.
                activity.networkClient.joinClan("");
                return;
            }
            case 1: {
                int noneFlag = MyClanFragment.NONE_FLAG;
                // Unlike the other branches, this one reads the activity without a null check.
                AccountApi accountApi = this.owner.activity.networkClient;
                accountApi.getClass();
                // Posts "UpdateClanProfile" with a single entry built from 0 and the key
                // customSkinID, then shows a "Saved" notice without waiting for the request's
                // result.
                accountApi.postRequest("UpdateClanProfile", AccountApi.singleEntry(0, "customSkinID"), 1, null);
                StatsHelper.showDialog(this.owner.activity, this.owner.getString(R.string.Information), this.owner.getString(R.string.Saved_), this.owner.getString(R.string.OK), null);
                return;
            }
            case 0: {
                int noneFlag = MyClanFragment.NONE_FLAG;
                MainActivity activity = this.owner.activity;
                if (activity == null) return;
                // These static fields are set before the request so the skin screen opened by code
                // 45 uploads into the clan category.
                ManageCustomSkinsFragment.uploadTarget = 3;
                ManageCustomSkinsFragment.skinOwner = TargetKind.CLAN;
                ManageCustomSkinsFragment.skinCategory = ItemCategory.clan;
                activity.sendRequest((byte)45, (byte)0);
            }
        }
    }
}
