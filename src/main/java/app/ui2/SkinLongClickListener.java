/*
 * Handles long presses on the skin list, choosing the action by AvatarListAdapter.currentMode.
 * Special modes other than denary and undenary open a community-skin options dialog. Other modes
 * outside those two toggle the pressed avatar in the player's favorites. In denary and undenary
 * the entry is an Emblem: a locked one shows the locked dialog, and an allowed one opens a dialog
 * to set its name. It returns true when the press is handled and false when the fragment is
 * detached or no item is at the position.
 */
package app.ui2;

import android.app.AlertDialog;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import app.dialog.DialogHelper;
import app.game.Avatar;
import app.game.Emblem;
import settings.CommunitySkin;
import settings.ListCategory;
import settings.PlayerSettings;
import software.torrozo.nebulous.R;
import app.ui.AvatarListAdapter;
import app.ui.DialogClickListener;

/**
 * AdapterView.OnItemLongClickListener for the skin (avatar) list in AvatarFragment.
 */
public final class SkinLongClickListener implements AdapterView.OnItemLongClickListener {

    /**
     * The fragment supplies the activity, the search text, the adapters and the owned pets.
     */
    public final AvatarFragment fragment;

    public SkinLongClickListener(AvatarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long press unconsumed.
        if (fragment.activity == null) return false;
        ListCategory listCategory = AvatarListAdapter.currentMode;
        // Denary and undenary list emblems; every other mode is handled in this block.
        if (listCategory != ListCategory.denary && listCategory != ListCategory.undenary) {
            if (AvatarListAdapter.currentMode.isSpecial()) {
                CommunitySkin room = AvatarListAdapter.getRoomAt(position);
                if (room == null) return false;
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                StringBuilder sb = new StringBuilder();
                sb.append(fragment.getString(R.string.Community));
                sb.append(" ");
                sb.append(fragment.getString(R.string.SKIN));
                sb.append(" ");
                sb.append(fragment.getString(R.string.OPTIONS));
                builder.setTitle(sb.toString());
                // Signed-in players always get view-uploader and toggle-favorite, plus one neutral
                // option that depends on the checks below.
                if (fragment.activity.gameState.loginTicket != null) {
                    builder.setPositiveButton(fragment.getString(R.string.VIEW_UPLOADER), new CommunitySkinOptionListener(fragment, room, 0));
                    // The search text equal to the player's own account id as text, e.g. "42" for
                    // id 42, means the list shows the player's own uploads, so removal is offered.
                    if (fragment.searchText.equals("" + fragment.activity.networkClient.getAccountId())) {
                        builder.setNeutralButton(fragment.getString(R.string.REMOVE_SKIN_FROM_COMMUNITY_), new CommunitySkinOptionListener(fragment, room, 1));
                    } else if (room.loadStatus == 0 || fragment.activity.game.privilegedAccountIds.contains(fragment.activity.networkClient.getAccountId())) {
                        builder.setNeutralButton(fragment.getString(R.string.More___), new CommunitySkinOptionListener(fragment, room, 2));
                    }
                    builder.setNegativeButton(fragment.getString(R.string.TOGGLE_FAVORITE), new CommunitySkinOptionListener(fragment, room, 3));
                } else if (fragment.activity.game.errorState != 0) {
                    builder.setPositiveButton(fragment.getString(R.string.SIGN_IN), new FragmentActionListener(fragment, 10));
                    builder.setNegativeButton(fragment.getString(R.string.CANCEL), null);
                }
                builder.show();
                return true;
            }
            Avatar avatar = AvatarListAdapter.getAvatarAt(position);
            if (avatar == null) return false;
            // The favorites dialog is shown first, and then the avatar is removed or added, so a
            // second long press undoes the first.
            if (fragment.activity.gameState.favoriteAvatars.contains(avatar)) {
                DialogHelper.showDialog(fragment.activity, fragment.getString(R.string.Unfavorited), "", fragment.getString(R.string.OK), null);
                fragment.activity.gameState.favoriteAvatars.remove(avatar);
            } else {
                DialogHelper.showDialog(fragment.activity, fragment.getString(R.string.Favorited), "", fragment.getString(R.string.OK), null);
                fragment.activity.gameState.favoriteAvatars.add(avatar);
            }
            return true;
        }
        Emblem emblem = fragment.skinAdapter.getEntryAt(position);
        // Locked emblems get the locked dialog instead of the rename editor.
        if (!Emblem.isAllowed(emblem.id, fragment.ownedPets, fragment.activity.game.profile.petAccess)) {
            fragment.showPetLockedDialog(emblem, AvatarListAdapter.currentMode);
            return true;
        }
        AlertDialog.Builder builder2 = new AlertDialog.Builder(fragment.activity);
        builder2.setTitle(fragment.getString(R.string.SET_NAME));
        EditText editText = new EditText(fragment.activity);
        PlayerSettings playerSettings = fragment.activity.gameState;
        String name = "";
        // Emblem.NONE gets an empty name; any other emblem reads its stored name at index
        // emblem.id.
        if (emblem != Emblem.NONE) {
            name = playerSettings.petNames[emblem.id];
        }
        editText.setText(name);
        // 1 is InputType.TYPE_CLASS_TEXT, plain text entry.
        editText.setInputType(1);
        // Names are capped at 8 characters while typing.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        // The whole current name is selected, so typing replaces it.
        editText.setSelection(0, editText.getText().toString().length());
        builder2.setView(editText);
        builder2.setPositiveButton(fragment.getString(R.string.OK), new DialogClickListener(fragment, editText, emblem, 3));
        builder2.setNegativeButton(fragment.getString(R.string.CANCEL), null);
        // The helper shows the builder together with the edit field.
        DialogHelper.showDialogWithInput(builder2, editText);
        return true;
    }
}
