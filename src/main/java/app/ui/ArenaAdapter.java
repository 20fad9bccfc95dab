/*
 * List adapter that draws one row per ArenaInfo in the activity's arena list. getView reuses or
 * inflates a row and shows the arena's colored name, play mode and spectator count. It decides
 * which buttons show by comparing the arena id with currentId and checking statusFilter. Callers
 * set both fields before the list redraws. The name color of position 0 follows statusFilter, and
 * each row's buttons get listeners built from this adapter and, for spectate, the row's arena.
 */
package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Objects;

import app.arena.ArenaInfo;
import app.common.ClickListenerFactory;
import app.game.Effect;
import app.dialog.DialogHelper;
import app.res.PermissionCompat;
import app.util.GameUtils;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class ArenaAdapter extends ArrayAdapter<ArenaInfo> {

    public final MainActivity activity;
    /**
     * Picks the first row's name color, and with ARENA_FORMING lets the current arena's remove
     * button appear.
     */
    public Effect statusFilter;

    /**
     * Arena id compared with each row: the matching row hides spectate and may show remove.
     */
    public int currentId;

    public ArenaAdapter(MainActivity activity) {
        super(activity, R.layout.item_arena);
        this.activity = activity;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        View row;
        final MainActivity activity = this.activity;
        if (view == null) {
            row = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_arena, viewGroup, false);
        } else {
            row = view;
        }
        ArenaInfo arenaInfo = (ArenaInfo) getItem(position);
        // A null item throws here, before any view is filled.
        Objects.requireNonNull(arenaInfo);
        TextView nameText = row.findViewById(R.id.tvName);
        TextView infoText = row.findViewById(R.id.tvInfo);
        TextView spectatorText = row.findViewById(R.id.tvSpectatorCount);
        ImageButton spectateButton = row.findViewById(R.id.ibSpectate);
        ImageButton removeButton = row.findViewById(R.id.ibRemove);
        nameText.setText(GameUtils.createColoredSpannable(arenaInfo.name, false, arenaInfo.colors));
        // Example: currentId 7 with ARENA_FORMING gives the row with id 7 a remove button and no
        // spectate button, while the row with id 8 shows spectate only.
        spectateButton.setVisibility(arenaInfo.id == this.currentId ? View.GONE : View.VISIBLE);
        removeButton.setVisibility((arenaInfo.id == this.currentId && this.statusFilter == Effect.ARENA_FORMING) ? View.VISIBLE : View.GONE);
        // Only the first row is colored. Other rows, and any status outside these four, get the
        // layout's default color.
        if (nameText.getTag() == null) {
            // The row's original colors are kept in the tag on first sight, so a recycled view
            // tinted at position 0 is reset to them before any new tint.
            nameText.setTag(nameText.getTextColors());
        }
        nameText.setTextColor((ColorStateList) nameText.getTag());
        if (position == 0) {
            if (this.statusFilter == Effect.ARENA_FORMING) {
                nameText.setTextColor(PermissionCompat.getColorCompat(activity, R.color.Yellow));
            } else if (this.statusFilter == Effect.ARENA_SEARCHING) {
                nameText.setTextColor(PermissionCompat.getColorCompat(activity, R.color.Orange));
            } else if (this.statusFilter == Effect.ARENA_IN_PROGRESS) {
                nameText.setTextColor(PermissionCompat.getColorCompat(activity, R.color.Red));
            } else if (this.statusFilter == Effect.ARENA_DONE) {
                nameText.setTextColor(PermissionCompat.getColorCompat(activity, R.color.Blue));
            }
        }
        String playModeName = GameUtils.getPlayModeName(arenaInfo.mode, activity.getResources());
        // Mayhem arenas pass the mode name plus a newline to DialogHelper.withResource with the
        // MAYHEM string; other arenas show the mode name alone.
        infoText.setText(arenaInfo.mayhem ? DialogHelper.withResource(activity, R.string.MAYHEM, DialogHelper.concat(playModeName, "\n")) : playModeName);
        spectatorText.setText(arenaInfo.spectatorCount + "");
        // Listeners are rebuilt on every bind, so a recycled row never keeps the listener of a
        // previous arena.
        spectateButton.setOnClickListener(new ActionClickListener2(this, 14, arenaInfo));
        // ClickListenerFactory kind 6 receives only the adapter, not the row's arena.
        removeButton.setOnClickListener(new ClickListenerFactory(6, this));
        return row;
    }
}
