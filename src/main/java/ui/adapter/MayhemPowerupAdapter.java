/*
 * Shows the mayhem power-ups as rows of an icon and a checkbox, and records each choice in the
 * public powerupEnabled array. Two parallel arrays fix row order and icons. Checkbox state is kept
 * by power-up ordinal rather than by row position. A long press on any checkbox flips every
 * power-up at once.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import java.util.Arrays;

import app.game.PowerUpCarrier.PowerUp;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public class MayhemPowerupAdapter extends ArrayAdapter {

    private final MainActivity context;
    /**
     * Row order; POWERUP_ICONS must hold each row's icon at the same index, 21 entries in both.
     */
    private static final PowerUp[] POWERUPS = {PowerUp.FREEZE, PowerUp.POISON, PowerUp.BOMB, PowerUp.SHOCK, PowerUp.SPEED, PowerUp.SHIELD, PowerUp.RECOMBINE, PowerUp.HEAL, PowerUp.ATTRACTOR, PowerUp.HOOK, PowerUp.BLIND, PowerUp.RNG, PowerUp.TP, PowerUp.SWAP, PowerUp.PUSH, PowerUp.PHASE, PowerUp.MAGNET, PowerUp.SHROOM, PowerUp.CLONE, PowerUp.RADIATION, PowerUp.MINIMAP};
    private static final int[] POWERUP_ICONS = {R.drawable.freeze_pu, R.drawable.poison_pu, R.drawable.bomb_pu, R.drawable.shock_pu, R.drawable.speed_pu, R.drawable.shield_pu, R.drawable.recombine_pu, R.drawable.heal_pu, R.drawable.attractor_pu, R.drawable.hook_pu, R.drawable.paint_pu, R.drawable.question_mark, R.drawable.tp_pu, R.drawable.refresh, R.drawable.push_pu,
            R.drawable.pu_phase, R.drawable.magnet_pu, R.drawable.pu_shroom, R.drawable.pu_clone, R.drawable.pu_radiation, R.drawable.pu_minimap};
    /**
     * Indexed by PowerUp ordinal, one slot shorter than the enum's value count; every flag starts
     * enabled.
     */
    public boolean[] powerupEnabled = new boolean[PowerUp.VALUES.length - 1];

    public MayhemPowerupAdapter(MainActivity context) {
        super(context, R.layout.item_mayhem_pu);
        this.context = context;
        Arrays.fill(powerupEnabled, true);
    }

    private void setPowerupEnabled(PowerUp powerUp, CompoundButton buttonView, boolean isChecked) {
        powerupEnabled[powerUp.ordinal()] = isChecked;
    }

    /**
     * Every flag becomes the opposite of the pressed power-up's flag, so long-pressing an enabled
     * one disables all and a disabled one enables all. Returning true marks the long press as
     * handled.
     */
    private boolean toggleAllPowerups(PowerUp powerUp, View v) {
        Arrays.fill(powerupEnabled, !powerupEnabled[powerUp.ordinal()]);
        notifyDataSetChanged();
        return true;
    }

    @Override
    public int getCount() {
        // The count comes from the fixed table, not from the adapter's own list, which stays
        // empty.
        return POWERUPS.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_mayhem_pu, parent, false);
        }

        PowerUp pu = POWERUPS[position];

        ImageView ivType = (ImageView) convertView.findViewById(R.id.ivType);
        CheckBox cbEnabled = (CheckBox) convertView.findViewById(R.id.cbEnabled);

        ivType.setImageResource(POWERUP_ICONS[position]);

        // Detaching the old listener first stops setChecked from writing into the slot of the
        // power-up the recycled row showed before.
        cbEnabled.setOnCheckedChangeListener(null);
        cbEnabled.setChecked(powerupEnabled[pu.ordinal()]);
        cbEnabled.setOnCheckedChangeListener(((buttonView, isChecked) -> setPowerupEnabled(pu, buttonView, isChecked)));
        cbEnabled.setOnLongClickListener((v) -> toggleAllPowerups(pu, v));

        return convertView;
    }

}
