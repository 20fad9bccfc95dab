/*
 * Feeds a paged grid of emote buttons. resetOrder builds order from emote ids 1 to 87 with
 * favorites first, and getView maps each grid position plus pageOffset into that array. A tap
 * sends the emote through gameClient, and a long press toggles a favorite, which re-sorts order
 * and redraws the grid. The emote whose id equals EmotePacket.defaultSize draws the custom image
 * from imageCache and posts late loads back to the UI thread.
 */
package ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import app.action.EmotePacket;

import logging.Logger;

import java.util.Arrays;
import java.util.logging.Level;

import app.model.BitmapCache;
import app.model.GameScreen;
import app.model.WebpBitmap;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;
import software.torrozo.nebulous.application.AccountHeaderFragment;
import software.torrozo.nebulous.application.NavigationAction;
import software.torrozo.nebulous.application.SkinUploadFragment;

public class EmoteAdapter extends BaseAdapter
{
    private final MainActivity activity;
    /**
     * Index into order of the first emote on the current page; getCount and getView both add it to
     * the grid position.
     */
    public int pageOffset;

    public EmoteAdapter(MainActivity s)
    {
        activity = s;
        // Bundled emote drawables are decoded at full size, with no density scaling, as 32-bit
        // ARGB.
        decodeOptions.inSampleSize = 1;
        decodeOptions.inScaled = false;
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        decodeOptions.inMutable = false;
        resetOrder();
    }

    /**
     * Sets the static SkinUploadFragment targets to emote uploads for the account before pushing
     * the custom skins screen.
     */
    private void openCustomSkins()
    {
        SkinUploadFragment.targetMode = SkinUploadFragment.TargetMode.EMOTE;
        SkinUploadFragment.section = AccountHeaderFragment.HeaderMode.ACCOUNT;
        SkinUploadFragment.skinType = WebpBitmap.ItemType.ACCOUNT;
        activity.changeState(GameScreen.MANAGING_CUSTOM_SKINS, NavigationAction.ADD);
    }

    private void toggleFavorite(final int emoteId)
    {
        if (activity.settings.favoriteEmotes.contains(emoteId))
            activity.settings.favoriteEmotes.remove(emoteId);
        else
            activity.settings.favoriteEmotes.add(emoteId);

        // Sort position depends on favorites, so order is rebuilt and the grid redrawn after every
        // toggle.
        resetOrder();
        notifyDataSetChanged();
    }

    // Favorites sort before all other emotes
    private int compareFavorites(Integer i1, Integer i2)
    {
        // The id difference gives ascending order, and each favorite side is shifted by
        // 1073741823, far more than any gap between ids 1 and 87. Example: 5 as a favorite against
        // 2 gives 3 - 1073741823, a negative result, so 5 sorts first; two favorites cancel out
        // and fall back to id order.
        int ret = i1 - i2;
        if (activity.settings.favoriteEmotes.contains(i1))
            ret -= 1073741823;

        if (activity.settings.favoriteEmotes.contains(i2))
            ret += 1073741823;

        return ret;
    }

    private void setEmoteBitmap(final ImageButton ib, Bitmap b)
    {
        if (activity == null)
            return;

        ib.setImageBitmap(b);
        // Red when the async load delivered nothing or only the cache placeholder, green when a
        // real image arrived.
        ib.setBackgroundResource(b == null || b == BitmapCache.placeholder ? R.drawable.button_menu_red : R.drawable.button_menu_green);
    }

    private void postEmoteBitmap(final ImageButton ib, final int emoteId, Bitmap b)
    {
        if (activity == null)
            return;

        // The update goes through runOnUiThread, so it touches the view on the UI thread whichever
        // thread delivers the callback.
        activity.runOnUiThread(() -> setEmoteBitmap(ib, b));
    }

    private void selectEmote(int emoteId, View v)
    {
        if (emoteId == EmotePacket.defaultSize)
        {
            // With customEmoteID 0 the tap opens the upload screen; otherwise the emote id and the
            // key go to setBlobLimit.
            int key = activity.settings.customEmoteID;

            if (key == 0)
                openCustomSkins();
            else
                activity.gameClient.setBlobLimit(emoteId, key);
        }
        else
            activity.gameClient.setPendingLimit(emoteId);

        // The grid closes after any tap, including the branch that opens the upload screen.
        activity.emoteGrid.setVisibility(View.GONE);
        activity.chatButton.setImageResource(R.drawable.emote_icon);
    }

    private void toggleFavoriteFromDialog(final int emoteId, DialogInterface dialogInterface, int i)
    {
        if (activity == null)
            return;

        toggleFavorite(emoteId);
    }

    private void openCustomSkinsFromDialog(DialogInterface dialogInterface, int i)
    {
        if (activity == null)
            return;

        openCustomSkins();
    }

    private boolean showEmoteOptions(final int emoteId, View v)
    {
        if (emoteId == EmotePacket.defaultSize)
        {
            AlertDialog.Builder adb = new AlertDialog.Builder(activity);
            adb.setIcon(android.R.drawable.ic_dialog_alert);
            adb.setTitle(activity.getString(R.string.OPTIONS));
            adb.setPositiveButton(activity.getString(R.string.TOGGLE_FAVORITE), (dialog, which) -> toggleFavoriteFromDialog(emoteId, dialog, which));
            adb.setNeutralButton(activity.getString(R.string.CUSTOM_SKIN), (dialog, which) -> openCustomSkinsFromDialog(dialog, which));
            adb.setNegativeButton(activity.getString(R.string.CANCEL), null);
            adb.show();
        }
        else
            toggleFavorite(emoteId);

        // Returning true consumes the long press, so the click listener does not also fire.
        return true;
    }

    @Override
    public int getCount()
    {
        // A page holds at most 30 emotes: pageOffset 60 leaves 87 - 60 = 27 items, while
        // pageOffset 30 shows a full 30.
        return Math.min(87 - pageOffset, 30);
    }

    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_selectable_emote, parent, false);
        }

        int emote = 1;

        try
        {
            // An index past the end of order throws; the error is logged and the slot falls back
            // to emote 1.
            emote = order[pageOffset + position];
        }
        catch (Exception ex)
        {
            Logger.log(Level.SEVERE, ex.getMessage(), ex);
        }

        final ImageButton ibEmote = convertView.findViewById(R.id.ibEmote);
        final ImageView ivFavorite = convertView.findViewById(R.id.ivFav);

        ivFavorite.setVisibility(activity.settings.favoriteEmotes.contains(emote) ? View.VISIBLE : View.GONE);

        int key = activity.settings.customEmoteID;
        if (emote == EmotePacket.defaultSize && key != 0)
        {
            // A non-null result is shown at once; with null, an orange gallery icon stays until
            // the callback fills the button.
            Bitmap b = activity.imageCache.requestBitmap(key, (id, b2) -> postEmoteBitmap(ibEmote, id, b2));

            if (b != null)
            {
                ibEmote.setImageBitmap(b);
                ibEmote.setBackgroundResource(R.drawable.button_menu_green);
            }
            else
            {
                ibEmote.setImageResource(android.R.drawable.ic_menu_gallery);
                ibEmote.setBackgroundResource(R.drawable.button_menu_default_orange);
            }
        }
        else
        {
            ibEmote.setBackgroundResource(R.drawable.button_menu);
            // Resolves the drawable named emote_ plus the id, such as emote_12, by name at run
            // time.
            ibEmote.setImageBitmap(BitmapFactory.decodeResource(
                    activity.getResources(),
                    activity.getResources().getIdentifier("emote_" + emote, "drawable", activity.getPackageName()),
                    decodeOptions));
        }

        final int emote2 = emote;
        // Listeners are set on every bind because a recycled button still holds the previous
        // emote's handlers.
        ibEmote.setOnClickListener(v -> selectEmote(emote2, v));
        ibEmote.setOnLongClickListener(v -> showEmoteOptions(emote2, v));
        return convertView;
    }

    public Integer[] order = new Integer[87];

    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    public void resetOrder()
    {
        // Fills in ids 1 to 87, then sorts them so favorites lead and each group stays in id
        // order.
        order = new Integer[87];

        for (int i = 0; i < order.length; i++)
            order[i] = i + 1;

        Arrays.sort(order, 0, order.length, this::compareFavorites);
    }
}
