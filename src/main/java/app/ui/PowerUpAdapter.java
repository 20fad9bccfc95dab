/*
 * Lists the available power-up types, each with an icon and a checkbox, and tracks which ones are
 * enabled in an array indexed by each type's code. POWER_UP_TYPES and ICON_IDS are parallel arrays
 * read by list position. The row count comes from POWER_UP_TYPES rather than from stored items.
 * Checking a box updates one slot, and a long press leaves only that type enabled.
 */
package app.ui;

import app.game.Zone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class PowerUpAdapter extends ArrayAdapter<Void> {
    public final static Zone[] POWER_UP_TYPES = {Zone.ZONE_0, Zone.ZONE_1, Zone.ZONE_2, Zone.ZONE_3, Zone.ZONE_4, Zone.ZONE_5, Zone.ZONE_6, Zone.ZONE_7, Zone.ZONE_8, Zone.ZONE_9, Zone.ZONE_10, Zone.ZONE_11, Zone.ZONE_12, Zone.ZONE_13, Zone.ZONE_14, Zone.ZONE_15, Zone.ZONE_18, Zone.ZONE_19, Zone.ZONE_20, Zone.ZONE_21, Zone.ZONE_22};
    /**
     * Must match POWER_UP_TYPES in length and order, because getView indexes both arrays by the
     * same position.
     */
    public final static int[] ICON_IDS = {R.drawable.freeze_pu, R.drawable.poison_pu, R.drawable.bomb_pu, R.drawable.shock_pu, R.drawable.speed_pu, R.drawable.shield_pu, R.drawable.recombine_pu, R.drawable.heal_pu, R.drawable.attractor_pu, R.drawable.hook_pu, R.drawable.paint_pu, R.drawable.question_mark, R.drawable.tp_pu, R.drawable.refresh, R.drawable.push_pu, R.drawable.pu_phase, R.drawable.magnet_pu, R.drawable.pu_shroom, R.drawable.pu_clone, R.drawable.pu_radiation, R.drawable.pu_minimap};
    public final MainActivity activity;
    // indexed by power-up code, not by list position
    public boolean[] enabled = new boolean[23];

    public PowerUpAdapter(MainActivity activity) {
        super(activity, R.layout.item_mayhem_pu);
        this.activity = activity;
        // Every power-up starts enabled.
        Arrays.fill(enabled, true);
    }

    @Override
    public int getCount() {
        // The item type is Void and no items are added, so the row count comes from the type
        // array.
        return POWER_UP_TYPES.length;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View v, @NonNull ViewGroup parent) {
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.item_mayhem_pu, parent, false);
        }

        final Zone puType = POWER_UP_TYPES[position];
        ImageView ivType = v.findViewById(R.id.ivType);
        CheckBox cbEnabled = v.findViewById(R.id.cbEnabled);
        ivType.setImageResource(ICON_IDS[position]);
        // Clears the recycled view's old listener before setChecked, so the old listener cannot
        // write this row's state into the slot of the power-up the view showed before.
        cbEnabled.setOnCheckedChangeListener(null);
        cbEnabled.setChecked(enabled[puType.code]);
        cbEnabled.setOnCheckedChangeListener((buttonView, isChecked) -> enabled[puType.code] = isChecked);
        // A long press turns every power-up off, turns this one back on, and redraws all rows so
        // their checkboxes match; returning true consumes the press.
        cbEnabled.setOnLongClickListener(checkBox -> {
            for (int i = 0; i < enabled.length; i++)
                enabled[i] = false;

            enabled[puType.code] = true;
            PowerUpAdapter.this.notifyDataSetChanged();
            return true;
        });
        return v;
    }
}
