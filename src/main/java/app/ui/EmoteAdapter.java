package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.Arrays;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

/**
 * A {@link BaseAdapter} that shows a page of up to 30 of the 90 emote image buttons.
 * <p>
 * Favorite emotes are marked and sorted first; the custom emotes 80 and 88 show
 * the account's uploaded images when set.
 */
public final class EmoteAdapter extends BaseAdapter
{
    /** Reference to the hosting activity. */
    public final MainActivity activity;

    /** Offset to add to the list position to determine the emote id. */
    public int offset;

    /** An array containing all 90 emote IDs (1‑based). */
    public Integer[] emotes = new Integer[90];

    /**
     * Constructs an {@code EmoteAdapter} for the given activity and sorts emotes.
     *
     * @param activity the hosting {@link MainActivity}
     */
    public EmoteAdapter(MainActivity activity)
    {
        this.activity = activity;
        rebuildOrder();
    }

    /** Rebuilds the emote ordering list based on favorites. */
    public final void rebuildOrder()
    {
        emotes = new Integer[90];
        for (int i = 0; i < emotes.length; i++)
            emotes[i] = i + 1;
        // The ids are filled as 1..90 and then sorted by the emote rules of SortComparator, which
        // put favorites first.
        Arrays.sort(emotes, 0, emotes.length, new SortComparator(this, 0));
    }

    /** Toggles an emote between favorite and non-favorite, then rebuilds the view. */
    public final void toggleFavorite(int emoteId)
    {
        if (activity.gameState.favoriteEmotes.contains(emoteId))
            activity.gameState.favoriteEmotes.remove(emoteId);
        else
            activity.gameState.favoriteEmotes.add(emoteId);
        // The order is rebuilt before notifying the list, so the redraw sees the new positions.
        rebuildOrder();
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // Each page shows at most 30 emotes. Offset 60 gives 30, offset 75 gives 15 and offset 90
        // gives 0.
        return Math.min(90 - offset, 30);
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
        final MainActivity a = activity;
        // View reuse
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_selectable_emote, parent, false);
        }
        int emote = -1;
        try
        {
            // An index beyond the array falls back to emote 1.
            emote = emotes[offset + position];
        }
        catch (Exception e)
        {
            e.getMessage();
            emote = 1;
        }
        // Get convertView layout views
        ImageButton button = convertView.findViewById(R.id.ibEmote);
        ImageView iv2 = convertView.findViewById(R.id.ivFav);
        iv2.setVisibility(a.gameState.favoriteEmotes.contains(emote) ? View.VISIBLE : View.GONE);
        final int customEmoteID = a.gameState.customEmoteID, customEmoteID2 = a.gameState.customEmoteID2;
        // Emote 80 shows the account's custom image only when customEmoteID is nonzero. Otherwise
        // it uses the bundled image.
        if (emote == 80 && customEmoteID != 0)
        {
            // load may return null. A placeholder icon with an orange background is then shown,
            // and the listener receives the bitmap later.
            Bitmap b = a.skinBitmapLoader.load(customEmoteID, new BitmapLoadListener(this, button, 0));
            if (b != null)
            {
                button.setImageBitmap(b);
                button.setBackgroundResource(R.drawable.button_menu_green);
            }
            else
            {
                button.setImageResource(android.R.drawable.ic_menu_gallery);
                button.setBackgroundResource(R.drawable.button_menu_default_orange);
            }
        }
        else
        //noinspection IfCanBeSwitch
        if (emote == 88 && customEmoteID2 != 0)
        {
            Bitmap b = a.skinBitmapLoader.load(customEmoteID2, new BitmapLoadListener(this, button, 1));
            if (b != null)
            {
                button.setImageBitmap(b);
                button.setBackgroundResource(R.drawable.button_menu_green);
            }
            else
            {
                button.setImageResource(android.R.drawable.ic_menu_gallery);
                button.setBackgroundResource(R.drawable.button_menu_default_orange);
            }
        }
        else
        {
            button.setBackgroundResource(R.drawable.button_menu);
            // The emote ids are 1-based, while the resource table is 0-based.
            button.setImageBitmap(BitmapFactory.decodeResource(a.getResources(), z6.d_2.V[emote - 1], MainActivity.bitmapOptions));
        }
        // Set convertView layout views content
        button.setOnClickListener(new SwitchClickListener(this, emote, 0));
        button.setOnLongClickListener(new LongPressListener(this, emote, 0));
        return convertView;
    }
}
