package app.ui;

import android.view.View;

import app.game.Record;
import app.util.GameUtils;

import java.util.HashMap;

import settings.AccountApi;
import settings.ViewHelpers;

import software.torrozo.nebulous.application.MainActivity;

/**
 * A click listener for an item of a {@link PlayerListAdapter}. Depending on its kind it either
 * invokes the unban API and removes the entry from the list, or opens the player's screen.
 */
public final class ItemClickListener implements View.OnClickListener
{
    /** Action qualifier (0 = unban from banned records, other = open the player's screen). */
    public final int kind;

    /** The {@link PlayerListAdapter} that owns the item. */
    public final PlayerListAdapter owner;

    /** The specific {@link Record} associated with the list entry. */
    public final Record item;

    /**
     * Constructs an {@code ItemClickListener}.
     *
     * @param adapter   the {@link PlayerListAdapter} managing the list
     * @param item      the {@link Record} representing the entry
     * @param kind      the action qualifier
     */
    public ItemClickListener(PlayerListAdapter adapter, Record item, int kind)
    {
        this.kind = kind;
        this.owner = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View view)
    {
        PlayerListAdapter adapter = owner;
        Record record = item;
        // kind 0 unbans the account. Any other value opens the player's screen.
        if (kind == 0)
        {
            AccountApi api = adapter.activity.networkClient;
            HashMap map = ViewHelpers.newHashMap(api);
            map.put("AccountID", record.count);
            api.sendAction("UnBan", map, 1, null);
            // The entry is removed locally right after the request is sent, without waiting for a
            // server reply.
            adapter.remove(record);
            adapter.notifyDataSetChanged();
        }
        else
        {
            MainActivity activity = adapter.activity;
            // The profile fields must be set before sendRequest.
            activity.profileAccountId = record.count;
            // profileDetails is cleared, so details from the previously viewed profile are not
            // shown.
            activity.profileDetails = null;
            String title = record.title;
            // The two flags come from the activity's name sets and feed into how the name is
            // colored.
            activity.profileName = GameUtils.createColoredName(title, record.nameColors, activity.primaryNames.contains(title), activity.secondaryNames.contains(record.title));
            activity.sendRequest((byte) 20, (byte) 0);
        }
    }
}
