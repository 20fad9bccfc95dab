package app.ui;

import android.content.DialogInterface;

import app.ui2.ManageCustomSkinsFragment;
import app.ui2.TargetKind;

import settings.ItemCategory;

/**
 * Dialog click listener for an emote of an {@link EmoteAdapter}.
 * Depending on its kind it toggles the emote as a favorite, or navigates to the
 * “manage custom skins” screen with the upload target set for the selected emote.
 */
public final class EmoteToggleListener implements DialogInterface.OnClickListener
{
    /** Regulates behavior of toggling favorites vs uploading a custom emote. */
    @SuppressWarnings("FieldCanBeLocal")
    public final int kind;

    /** The {@link EmoteAdapter} that owns the emote list. */
    public final EmoteAdapter adapter;

    /** The 1‑based emote ID (1..90) that was selected. */
    public final int emoteId;

    /**
     * Constructs an {@code EmoteToggleListener}.
     *
     * @param adapter    the {@link EmoteAdapter} managing the emote list
     * @param emoteId    the 1‑based emote identifier (1..90)
     * @param kind       the behavior selector
     */
    public EmoteToggleListener(EmoteAdapter adapter, int emoteId, int kind)
    {
        this.kind = kind;
        this.adapter = adapter;
        this.emoteId = emoteId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // kind 0 toggles the favorite. Any other value opens the custom-skin upload flow.
        if (kind == 0)
        {
            adapter.toggleFavorite(emoteId);
        }
        else
        {
            // Emote 80 selects clan skin slot 1, and every other id selects slot 2.
            int targetClanSkinSlot = emoteId == 80 ? 1 : 2;
            // These static fields configure the skins screen, so they are set before the
            // navigation request below.
            ManageCustomSkinsFragment.uploadTarget = 4;
            ManageCustomSkinsFragment.clanSkinSlot = targetClanSkinSlot;
            ManageCustomSkinsFragment.skinOwner = TargetKind.ACCOUNT;
            ManageCustomSkinsFragment.skinCategory = ItemCategory.account;
            adapter.activity.sendRequest((byte) 45, (byte) 0);
        }
    }
}
