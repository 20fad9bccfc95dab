/*
 * Handles the positive button of several confirmation dialogs, with kind choosing the action and
 * owner, data and extra cast to the types that action expects. The actions include starting
 * purchases from typed amounts, kicking a player, deleting the account after the email is typed
 * again, renaming a pet, starting community item, avatar and pack purchases, running a task, and
 * sending player privacy settings. Fragment-owned cases do nothing when the fragment has no
 * activity, and failed number parsing or purchase calls show the exception message in an error
 * dialog.
 */
package app.ui;

import settings.ImageSlot;
import settings.ItemCategory;
import settings.ListCategory;
import app.game.Avatar;
import app.game.Effect;
import app.game.Emblem;
import app.game.TimeUtil;
import app.game.Record;
import app.game.Team;
import app.tasks.TaskDispatcher;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import java.util.logging.Level;

import app.ui2.AccountFragment;
import app.ui2.AvatarFragment;
import app.ui2.BuyPackFragment;
import app.ui2.BuyPlasmaBoostFragment;
import app.ui2.PlayerFragment;
import app.ui2.ThemedFragment;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

import static app.dialog.Dialogs.showDialog;

/**
 * The meaning of owner, data and extra depends on kind; a listener built with the wrong types for
 * its kind fails with ClassCastException when the button is pressed.
 */
final public class DialogClickListener implements DialogInterface.OnClickListener
{
    public final int kind;
    public final Object owner;
    public final Object data;
    public final Object extra;

    public DialogClickListener(Object owner, Object data, Object extra, final int kind)
    {
        this.kind = kind;
        this.owner = owner;
        this.data = data;
        this.extra = extra;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Any kind not matched below, including values above 8, falls to the player-settings
        // default branch.
        switch (kind)
        {
            case 0:
                PlasmaAdapter _this = (PlasmaAdapter) owner;
                String sku = (String) data;
                EditText etPlasma = (EditText) extra;
                MainActivity activity = _this.activity;
                try
                {
                    // Empty or non-numeric text, or a number beyond int range, makes parseInt
                    // throw, and the catch below shows its message, so no purchase starts.
                    int amount = Integer.parseInt(etPlasma.getText().toString());
                    activity.billingManager.purchase(amount, sku);
                }
                catch (Exception e)
                {
                    showDialog(activity, activity.getString(R.string.ERROR), e.getMessage(), activity.getString(R.string.OK), null);
                }
                break;
            case 1:
                PlayerAdapter _this2 = (PlayerAdapter) owner;
                Record item2 = (Record) data;
                ImageButton ibKick = (ImageButton) extra;
                MainActivity activity2 = _this2.activity;
                // Sends the kick as a chat command under the player's own alias, font and colours;
                // the button is then disabled so the same kick is not sent twice from this row.
                activity2.game.sendBinary("!kick " + item2.name, activity2.gameState.playerAlias, activity2.gameState.playerAliasFont, activity2.gameState.getPlayerAliasColors(), false);
                ibKick.setEnabled(false);
                break;
            case 2:
                AccountFragment _this3 = (AccountFragment) owner;
                EditText etConfirm = (EditText) extra;
                String email = (String) data;
                // Deletion runs only when the typed text equals the email exactly, with case
                // counted; any mismatch reopens an error asking the user to type the email.
                if (_this3.activity != null)
                    if (etConfirm.getText().toString().equals(email))
                    {
                        // The delete request is sent before signing out, and confirmSignOut(true)
                        // is called straight after without waiting for the API result.
                        _this3.activity.networkClient.callApi("DeleteAccount", null, 2, true, true, null);
                        _this3.confirmSignOut(true);
                    }
                    else
                        showDialog(_this3.activity, _this3.getLocalizedString(R.string.ERROR), _this3.getLocalizedString(R.string.Type) + " " + email, _this3.getLocalizedString(R.string.OK), null);
                break;
            case 3:
                AvatarFragment _this4 = (AvatarFragment) owner;
                EditText etPetName = (EditText) extra;
                Emblem emblem = (Emblem) data;
                if (_this4.activity != null)
                    try
                    {
                        etPetName.setError(null);
                        // The sanitized name is written back into the field and fully selected, so
                        // the user sees what was checked and can retype it if it is rejected.
                        etPetName.setText(TimeUtil.sanitize(etPetName.getText().toString()));
                        etPetName.setSelection(0, etPetName.getText().toString().length());

                        final String newPetName = etPetName.getText().toString();

                        if (!TimeUtil.isValid(newPetName))
                        {
                            _this4.activity.showMessage(0, _this4.getLocalizedString(R.string.Name_Invalid_));
                            etPetName.setError(_this4.getLocalizedString(R.string.Name_Invalid_));
                        }
                        else
                            _this4.activity.gameState.petNames[emblem.index] = newPetName;
                    }
                    catch (Exception e)
                    {
                        Level level = Level.SEVERE;
                        e.getMessage();
                    }
                break;
            case 4:
                AvatarFragment _this5 = (AvatarFragment) owner;
                ItemCategory importedCategory = (ItemCategory) data;
                ImageSlot imageSlot = (ImageSlot) extra;
                if (_this5.activity != null)
                {
                    String t;
                    // Only category codes 0, 2 and 4 map to a community purchase type; codes 1 and
                    // 3 and any other value send "UNKNOWN".
                    switch (importedCategory.code)
                    {
                        case 0:
                            t = "BUY_COMMUNITY_SKIN";

                            break;
                        case 1:
                        case 3:
                        default:
                            t = "UNKNOWN";

                            break;
                        case 2:
                            t = "BUY_COMMUNITY_PET";

                            break;
                        case 4:
                            t = "BUY_COMMUNITY_PARTICLE";

                    }
                    // The slot's source id and loadStatus are passed as the item id and price-like
                    // argument for the purchase progress screen.
                    _this5.activity.showPurchaseProgress(t, imageSlot.source.id, imageSlot.loadStatus, _this5);
                }
                break;
            case 5:
                AvatarFragment _this6 = (AvatarFragment) owner;
                ImageSlot skinSlot = (ImageSlot) data;
                ListCategory category = (ListCategory) extra;

                // Hands the slot and list category to a TaskDispatcher of kind 5 run by the
                // fragment, so the work happens in that task, not on this click.
                _this6.runTask(new TaskDispatcher(_this6, skinSlot, category, 5));

                break;
            case 6:
                AvatarFragment _this7 = (AvatarFragment) owner;
                Avatar avatarToBuy = (Avatar) data;
                // The price arrives boxed in extra; a null there would fail when it is unboxed for
                // showPurchaseProgress.
                Integer avatarPrice = (Integer) extra;
                if (_this7.activity != null)
                    _this7.activity.showPurchaseProgress("AVATAR", avatarToBuy.getId(), avatarPrice, _this7);
                break;
            case 7:
                BuyPackFragment _this8 = (BuyPackFragment) owner;
                Team team = (Team) data;
                EditText etNumPacks = (EditText) extra;
                if (_this8.activity != null)
                    try
                    {
                        // The pack count comes from the text field, so invalid input lands in the
                        // catch below with no purchase made.
                        _this8.activity.buyPacks(team, Integer.parseInt(etNumPacks.getText().toString()));
                    }
                    catch (Exception e)
                    {
                        MainActivity activity3 = _this8.activity;
                        showDialog(_this8.activity, activity3.getString(R.string.ERROR), e.getMessage(), activity3.getString(R.string.OK), null);
                    }
                break;
            case 8:
                BuyPlasmaBoostFragment _this9 = (BuyPlasmaBoostFragment) owner;
                String x = (String) data;
                EditText etCount = (EditText) extra;
                MainActivity activity4 = _this9.activity;
                if (activity4 != null)
                    try
                    {
                        // Same parse-then-purchase flow as kind 0, with the boost id taken from
                        // data.
                        int amount = Integer.parseInt(etCount.getText().toString());
                        activity4.billingManager.purchase(amount, x);
                    }
                    catch (Exception e)
                    {
                        Context context = _this9.activity;
                        Context context2 = _this9.activity;
                        showDialog(context, context.getString(R.string.ERROR), e.getMessage(), context2.getString(R.string.OK), null);
                    }
                break;
            default:
                PlayerFragment _this10 = (PlayerFragment) owner;
                CheckBox cbNaughty = (CheckBox) data;
                CheckBox cbPrivate = (CheckBox) extra;
                MainActivity activity6 = _this10.activity;
                if (activity6 != null)
                {
                    // Records which player was changed before sending, so the activity can match
                    // the coming state update to this player.
                    activity6.lastPlayerId = _this10.playerId;
                    // Sends the current mayhem and split preferences together with the two
                    // checkbox states, so the settings change carries all four values at once.
                    activity6.game.sendStateChange(Effect.PLAYER_SETTINGS, _this10.playerId, activity6.gameState.mayhem, activity6.gameState.splitPreference, cbNaughty.isChecked(), cbPrivate.isChecked());
                }
        }
    }

    /**
     * With a ThemedFragment and an EditText as the first two arguments, Java picks this more
     * specific overload, so the second argument lands in extra and the third in data, the reverse
     * of the other constructor.
     */
    public DialogClickListener(ThemedFragment owner, EditText extra, Object data, int kind)
    {
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
        this.data = data;
    }
}
