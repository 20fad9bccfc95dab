/*
 * Serves every button of the community-skin option dialogs in AvatarFragment, and mode chooses the
 * action. Mode 2 builds the main options dialog, whose buttons are new instances with mode 4
 * (profile picture), mode 5 (emote submenu) and, for privileged accounts, mode 6 (copy id). Mode 5
 * builds a second dialog whose buttons use modes 7 and 8 to fill the two emote slots. Modes 0, 1
 * and 3 select the texture, open the skin's details and mark it as a favorite. Each mode does
 * nothing when the owner fragment has no activity.
 */
package app.ui2;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

import app.dialog.StatsHelper;
import app.dispatch.TaskDispatcher;
import settings.AccountApi;
import settings.ImageSlot;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class SkinOptionsClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final AvatarFragment owner;
    public final ImageSlot skin;

    /**
     * The argument order is (owner, skin, mode), so the mode comes last.
     */
    public SkinOptionsClickListener(AvatarFragment owner, ImageSlot c, int i) {
        mode = i;
        this.owner = owner;
        skin = c;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        int mode = this.mode;
        ImageSlot skin = this.skin;
        AvatarFragment owner = this.owner;
        StringBuilder sb;
        switch (mode) {
            case 0:
                final MainActivity activity = owner.activity;
                if (activity != null) {
                    // The texture id is set and selectedTextureData is cleared before sendRequest
                    // is called, so the selection is described only by the skin's texture id.
                    activity.selectedTextureId = skin.textureId;
                    activity.selectedTextureData = null;
                    activity.sendRequest((byte) 20, (byte) 4);
                    return;
                }
                return;
            case 1:
                final MainActivity activity2 = owner.activity;
                if (activity2 != null) {
                    activity2.showSkinDetails(skin.source.id, null);
                    return;
                }
                return;
            case 2:
                if (owner.activity != null) {
                    // AlertDialog.Builder setters return the same builder, so negativeButton,
                    // title, positiveButton and neutralButton are one object. Calling show on
                    // negativeButton therefore shows the fully configured dialog.
                    final AlertDialog.Builder negativeButton = new AlertDialog.Builder(owner.activity).setIcon(android.R.drawable.ic_dialog_alert);
                    sb = new StringBuilder();
                    // The title reads Community, SKIN and OPTIONS joined by single spaces.
                    sb.append(owner.A0(R.string.Community) + " " + owner.A0(R.string.SKIN));
                    sb.append(" ");
                    sb.append(owner.A0(R.string.OPTIONS));
                    final AlertDialog.Builder title = negativeButton.setTitle(sb.toString());
                    final int string = R.string.SET_PROFILE_PIC;
                    final SkinOptionsClickListener skinOptionsClickListener = new SkinOptionsClickListener(owner, skin, 4);
                    final AlertDialog.Builder positiveButton = title.setPositiveButton(owner.A0(string), (DialogInterface.OnClickListener) skinOptionsClickListener);
                    final int string2 = R.string.SET_EMOTE;
                    final SkinOptionsClickListener skinOptionsClickListener2 = new SkinOptionsClickListener(owner, skin, 5);
                    final AlertDialog.Builder neutralButton = positiveButton.setNeutralButton(owner.A0(string2), (DialogInterface.OnClickListener) skinOptionsClickListener2);
                    // The COPY_ID button is added only when the current account id is in
                    // game.privilegedAccountIds, so other users see two buttons.
                    if (owner.activity.game.privilegedAccountIds.contains(owner.activity.networkClient.getAccountId())) {
                        final int string3 = R.string.COPY_ID;
                        final SkinOptionsClickListener skinOptionsClickListener3 = new SkinOptionsClickListener(owner, skin, 6);
                        neutralButton.setNegativeButton(owner.A0(string3), (DialogInterface.OnClickListener) skinOptionsClickListener3);
                    }
                    negativeButton.show();
                    return;
                }
                return;
            case 3:
                final MainActivity activity3 = owner.activity;
                if (activity3 != null) {
                    final int skinId = skin.source.id;
                    final StatusRefresher statusRefresher = new StatusRefresher(owner, skin);
                    final AccountApi networkClient = activity3.networkClient;
                    // The skin id is sent as the "skinID" parameter. The reply goes through a
                    // TaskDispatcher with code 7 that wraps a StatusRefresher built for this owner
                    // and skin.
                    networkClient.postRequest("SetCommunitySkinFavorite", AccountApi.singleParam(skinId, "skinID"), 1, new TaskDispatcher(7, statusRefresher));
                    return;
                }
                return;
            case 4:
                final MainActivity activity4 = owner.activity;
                if (activity4 != null) {
                    // The community skin's id is sent as the new profile picture, and the result
                    // goes to a ProfilePictureCallback for this owner.
                    activity4.networkClient.setPlayerProfile(skin.source.id, new ProfilePictureCallback(owner));
                    return;
                }
                return;
            case 5:
                if (owner.activity != null) {
                    final AlertDialog.Builder negativeButton3 = new AlertDialog.Builder(owner.activity).setIcon(android.R.drawable.ic_dialog_alert);
                    sb = new StringBuilder();
                    sb.append(owner.A0(R.string.Community) + " " + owner.A0(R.string.SKIN));
                    sb.append(" ");
                    sb.append(owner.A0(R.string.OPTIONS));
                    final AlertDialog.Builder title2 = negativeButton3.setTitle(sb.toString());
                    // The two buttons are labelled with the emote text plus " 1" or " 2". They map
                    // to mode 7 for emoteSkinId1 and mode 8 for emoteSkinId2.
                    final String str = owner.A0(R.string.SET_EMOTE) + " 1";
                    final int n = 7;
                    final SkinOptionsClickListener skinOptionsClickListener4 = new SkinOptionsClickListener(owner, skin, n);
                    final AlertDialog.Builder positiveButton2 = title2.setPositiveButton((CharSequence) str, (DialogInterface.OnClickListener) skinOptionsClickListener4);
                    final String str2 = owner.A0(R.string.SET_EMOTE) + " 2";
                    final int n2 = 8;
                    final SkinOptionsClickListener skinOptionsClickListener5 = new SkinOptionsClickListener(owner, skin, n2);
                    positiveButton2.setNegativeButton((CharSequence) str2, (DialogInterface.OnClickListener) skinOptionsClickListener5);
                    negativeButton3.show();
                    return;
                }
                return;
            case 6:
                final Context context = owner.activity;
                if (context != null) {
                    // "clipboard" is the value of Context.CLIPBOARD_SERVICE. If no clipboard
                    // manager is returned, nothing is copied and no message is shown.
                    final ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService("clipboard");
                    // The id is turned into text by concatenating it with an empty string, and the
                    // clip label is "skin ID".
                    final ClipData newPlainText = ClipData.newPlainText("skin ID", "" + skin.source.id);
                    if (clipboardManager != null) {
                        clipboardManager.setPrimaryClip(newPlainText);
                        final MainActivity activity5 = owner.activity;
                        activity5.showMessage(0, owner.A0(R.string.Copied_to_clipboard_) + ": " + skin.source.id);
                        return;
                    }
                    return;
                }
                return;
            case 7:
                final MainActivity activity6 = owner.activity;
                if (activity6 != null) {
                    // The slot is stored first, and then emoteAdapter is notified so the emote
                    // list shows the new skin before the DONE dialog appears.
                    activity6.gameState.emoteSkinId1 = skin.source.id;
                    activity6.emoteAdapter.notifyDataSetChanged();
                    StatsHelper.showDialog(owner.activity, owner.A0(R.string.DONE), "", owner.A0(R.string.OK), null);
                    return;
                }
                return;
            // Mode 8, and any mode value not handled above, writes emote slot 2.
            default:
                final MainActivity activity7 = owner.activity;
                if (activity7 != null) {
                    activity7.gameState.emoteSkinId2 = skin.source.id;
                    activity7.emoteAdapter.notifyDataSetChanged();
                    StatsHelper.showDialog(owner.activity, owner.A0(R.string.DONE), "", owner.A0(R.string.OK), null);
                    return;
                }
                return;
        }
    }
}
