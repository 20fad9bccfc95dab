/*
 * Confirms several dialog prompts by choosing one of seven actions from kind and casting owner and
 * input to the types that action expects. Both constructors fill the same four fields and differ
 * only in parameter order. onClick reads the prompt's text, usually parses it as a number, then
 * sends an AccountApi action through the activity's networkClient, starts a purchase through
 * showPurchaseProgress, saves a renamed blob config, or shows an error dialog through StatsHelper.
 * Every cast sits outside the try blocks, so a kind paired with the wrong owner or input type
 * throws ClassCastException out of onClick.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import app.core.MultiTypeArrayAdapter;
import app.dialog.StatsHelper;
import app.dispatch.TaskDispatcher;
import app.network.ServerMessageHandler;
import app.ui2.ClanHouseFragment;
import app.ui2.GameMenuFragment;
import app.ui2.ListItemHolder;
import app.ui2.ManageCustomSkinsFragment;
import app.ui2.PlayerFragment;

import settings.AccountApi;
import settings.DoneListener;
import settings.ListCallback2;
import settings.SignInAndClanCallback;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

/**
 * A multi-purpose {@link DialogInterface.OnClickListener} that reads the input of dialog prompts
 * and triggers the matching action: team invites, clan house room purchases, blob config names,
 * leaving a clan, removing a community skin, moving a skin and giving plasma.
 */
public final class DialogClickListener3 implements DialogInterface.OnClickListener
{
    /** Selects the action to perform: 0=team invite, 1=clan house, 2=rename blob, 3=leave clan, 4=remove community skin, 5=move skin, other=give plasma. */
    @SuppressWarnings("FieldCanBeLocal")
    public final int kind;

    /** The owner context whose type depends on {@link #kind}. */
    public final Object owner;

    /** The input, usually an {@link EditText}; its type depends on {@link #kind}. */
    @SuppressWarnings("FieldCanBeLocal")
    public final Object input;

    /** An integer qualifier whose meaning varies by {@link #kind}. */
    public final int index;

    /**
     * Constructs a dialog click listener for various dialog prompt operations.
     *
     * @param owner  the owner context
     * @param index  an integer qualifier (meaning varies by kind)
     * @param input  the input object
     * @param kind   the operation kind selector
     */
    public DialogClickListener3(Object owner, int index, Object input, int kind)
    {
        this.kind = kind;
        this.owner = owner;
        this.index = index;
        this.input = input;
    }

    /**
     * Constructs a dialog click listener for various dialog prompt operations.
     *
     * @param owner  the owner context
     * @param input  the input object
     * @param index  an integer qualifier (meaning varies by kind)
     * @param kind   the operation kind selector
     */
    public DialogClickListener3(Object owner, Object input, int index, int kind)
    {
        // Builds the same state as the other constructor.
        this.kind = kind;
        this.owner = owner;
        this.input = input;
        this.index = index;
    }

    /**
     * The dialog and which arguments are ignored; the action depends only on the fields set at
     * construction.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Depending on the branch, owner is an adapter, fragment or activity, and input is an
        // EditText, a ListItemHolder or a DoneListener.
        final Object fragment = owner;
        final int localId = index;
        final Object editText = input;
        switch (kind)
        {
            // Invite: the typed text is parsed as a decimal integer and passed after index, so
            // typing 1234 calls sendTeamInvite(index, 1234). Non-numeric text throws before the
            // invite, so neither the invite nor the team list request is sent.
            case 0 ->
            {
                final MultiTypeArrayAdapter adapter = (MultiTypeArrayAdapter) fragment;
                final EditText selected = (EditText) editText;
                final MainActivity activity = (MainActivity) adapter.host;
                try
                {
                    activity.networkClient.sendTeamInvite(localId, Integer.parseInt(selected.getText().toString()));
                    activity.networkClient.requestTeamList((ListCallback2) adapter.payload);
                }
                catch (Exception e)
                {
                    e.getMessage();
                }
            }
            // Clan house room: the amount comes from the list item's status text, not from an
            // EditText, and index is passed on unchanged.
            case 1 ->
            {
                final ClanHouseFragment clanHouseFragment = (ClanHouseFragment) fragment;
                final ListItemHolder listItem = (ListItemHolder) editText;
                if (clanHouseFragment.activity != null)
                {
                    int value = 0;
                    try
                    {
                        // The default locale's format accepts grouping separators, so in an
                        // English locale "1,500" gives 1500. Parsing stops at the first unusable
                        // character, so "1,500 plasma" also gives 1500, and intValue truncates
                        // "2.5" to 2.
                        Number n = NumberFormat.getNumberInstance(Locale.getDefault()).parse(listItem.statusView.getText().toString());
                        Objects.requireNonNull(n);
                        value = n.intValue();
                    }
                    catch (Exception e)
                    {
                        // an unparsable amount leaves the value at 0
                    }
                    // Reached even when parsing failed, with value 0.
                    clanHouseFragment.activity.showPurchaseProgress("CLAN_HOUSE_ROOM", localId, value, clanHouseFragment);
                }
            }
            // Rename: the typed text becomes the current blob config's name before saving, so the
            // in-memory name changes even if the save throws.
            case 2 ->
            {
                final GameMenuFragment gameMenuFragment = (GameMenuFragment) fragment;
                final EditText selected = (EditText) editText;
                if (gameMenuFragment.activity != null)
                    try
                    {
                        gameMenuFragment.activity.gameState.blobConfig.name = selected.getText().toString();
                        // The config is written through a new editor of the activity's private
                        // preferences, under a key built from index: index 3 gives
                        // "blobConfig[3]".
                        gameMenuFragment.activity.gameState.saveBlobConfig(gameMenuFragment.activity.getPreferences(Context.MODE_PRIVATE).edit(), "blobConfig[" + localId + "]", gameMenuFragment.activity.gameState.blobConfig, true);
                    }
                    catch (Exception e)
                    {
                        e.getMessage();
                    }
            }
            // Leave clan: the user must retype the clan ID held in index. With index 4521, typing
            // 4521 sends LeaveClan and typing 452 shows the Invalid Clan ID dialog. Non-numeric
            // text throws NumberFormatException, which the catch absorbs, so nothing is shown.
            case 3 ->
            {
                final MainActivity activity = (MainActivity) fragment;
                final EditText selected = (EditText) editText;
                try
                {
                    int entered = Integer.parseInt(selected.getText().toString());
                    if (entered != localId)
                    {
                        StatsHelper.showDialog(activity, activity.getString(R.string.ERROR), activity.getString(R.string.Invalid_Clan_ID_), activity.getString(R.string.OK), null);
                    }
                    else
                    {
                        AccountApi api = activity.networkClient;
                        api.sendAction("LeaveClan", null, 1, new SignInAndClanCallback(api, 11));
                    }
                }
                catch (Exception e)
                {
                    e.getMessage();
                }
            }
            // Remove community skin: no text is read, and index is sent as customSkinID. input
            // must be the DoneListener given to the ServerMessageHandler that TaskDispatcher wraps
            // as the reply callback. This branch has no try, so a failing call leaves onClick.
            case 4 ->
            {
                final MainActivity activity = (MainActivity) fragment;
                ServerMessageHandler messageHandler = new ServerMessageHandler(activity, 13, (DoneListener) editText);
                AccountApi api = activity.networkClient;
                api.sendAction("RemoveSkinFromCommunity", AccountApi.singleParam(localId, "customSkinID"), 2, new TaskDispatcher(8, messageHandler));
            }
            // Move skin: index is the skin's current position, and the typed number is its new
            // one. Both positions go into the map together with the shared static skinCategory.
            case 5 ->
            {
                final ManageCustomSkinsFragment manageCustomSkinsFragment = (ManageCustomSkinsFragment) fragment;
                final EditText selected = (EditText) editText;
                if (manageCustomSkinsFragment.activity != null)
                    try
                    {
                        AccountApi api = manageCustomSkinsFragment.activity.networkClient;
                        // The typed position is 1-based, so typing 3 yields newIndex 2.
                        int newIndex = Integer.parseInt(selected.getText().toString()) - 1;
                        HashMap map = new HashMap<>();
                        map.put("oldIndex", localId);
                        map.put("newIndex", newIndex);
                        map.put("Type", ManageCustomSkinsFragment.skinCategory);
                        api.sendAction("MoveSkin", map, 0, null);
                        // MoveSkin is sent without a callback. The list for the same category is
                        // then requested with the fragment as callback.
                        manageCustomSkinsFragment.activity.networkClient.requestSkinList(ManageCustomSkinsFragment.skinCategory, manageCustomSkinsFragment);
                    }
                    catch (Exception e)
                    {
                        StatsHelper.showDialog(manageCustomSkinsFragment.activity, manageCustomSkinsFragment.getString(R.string.ERROR), e.getLocalizedMessage(), manageCustomSkinsFragment.getString(R.string.OK), null);
                    }
            }
            // Give plasma: index holds the amount chosen earlier, and the typed text must repeat
            // it. With index 500, typing 500 starts GIVE_PLASMA for the fragment's playerId,
            // typing 50 shows the mismatch dialog ending in "(500/50)", and non-numeric text shows
            // the exception message.
            default ->
            {
                final PlayerFragment playerFragment = (PlayerFragment) fragment;
                final EditText selected = (EditText) editText;
                if (playerFragment.activity != null)
                    try
                    {
                        int plasma = Integer.parseInt(selected.getText().toString());
                        if (localId != plasma)
                        {
                            StatsHelper.showDialog(playerFragment.activity, playerFragment.getString(R.string.ERROR), playerFragment.getString(R.string.Amounts_did_not_match_) + " (" + localId + "/" + plasma + ")", playerFragment.getString(R.string.OK), null);
                        }
                        else
                        {
                            playerFragment.activity.showPurchaseProgress("GIVE_PLASMA", playerFragment.playerId, plasma, null);
                        }
                    }
                    catch (Exception e)
                    {
                        StatsHelper.showDialog(playerFragment.activity, playerFragment.getString(R.string.ERROR), e.getMessage(), playerFragment.getString(R.string.OK), null);
                    }
            }
        }
    }
}
