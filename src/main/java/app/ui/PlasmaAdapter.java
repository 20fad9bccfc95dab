/*
 * Adapter that lists the fixed plasma tiers as buttons with a price label. The constructor loads
 * PLASMA_TIERS. getView shows each tier's amount times multiplier, formatted for the default
 * locale, and uses the tier's label as the price. A tier with no label is shown disabled. The
 * highlighted flag and the activity's active promotions choose the button color, and each click
 * goes to ActionClickListener2 kind 11 with the tier.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Objects;

import app.res.PermissionCompat;
import settings.NamedCode;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class PlasmaAdapter extends ArrayAdapter<NamedCode>{

	   public final MainActivity activity;
	    public final CheckBox checkBox;
	    /**
	     * Scales every tier amount for display; the product is taken in long, so large amounts
	     * times the multiplier don't overflow int.
	     */
	    public int multiplier = 1;
	    public boolean highlighted = false;

	    /**
	     * Amounts in descending order; getView shows each label as the price text and treats a
	     * null label as unavailable.
	     */
	    public static final NamedCode[] PLASMA_TIERS = new NamedCode[] {
	            new NamedCode(1_000_000, "plasma_tier_7"),
	            new NamedCode(500_000, "plasma_tier_6"),
	            new NamedCode(100_000, "plasma_tier_5"),
	            new NamedCode(50_000, "plasma_tier_4"),
	            new NamedCode(10_000, "plasma_tier_3"),
	            new NamedCode(5_000, "plasma_tier_2"),
	            new NamedCode(2_000, "plasma_tier_1")
	    };

	    public PlasmaAdapter(MainActivity activity, CheckBox checkBox) {
	        super(activity, R.layout.item_plasma_button);
	        this.activity = activity;
	        this.checkBox = checkBox;
	        addAll(PLASMA_TIERS);
	    }

	    @Override
	    public View getView(int position, View row, ViewGroup parent) {
	        MainActivity activity = this.activity;
	        if (row == null) {
	            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            row = inflater.inflate(R.layout.item_plasma_button, parent, false);
	        }

	        NamedCode plasma = getItem(position);
	        Objects.requireNonNull(plasma);

	        TextView text = row.findViewById(R.id.tvPrice);
	        Button button = row.findViewById(R.id.bPlasma);

	        String price = plasma.label;

	        if (price != null) {
	            // Example: code 50,000 with multiplier 2 gives 100000, shown as "100,000 Plasma"
	            // in an English locale.
	            long plasmaValue = (long) plasma.code * multiplier;
	            NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());
	            String plasmaValueStr = nf.format(plasmaValue);
	            button.setText(plasmaValueStr + " " + activity.getString(R.string.Plasma));
				text.setText(price);
				button.setEnabled(true);
	        } else {
	            // A null label shows "---" and disables the button.
	            text.setText("---");
	            button.setEnabled(false);
	        }

            // HotPink needs both highlighted and active promotion 2; the else branch resets the
            // color so a recycled row does not keep it.
            if (highlighted && activity.activePromotions.contains((byte) 2)) {
                button.setTextColor(PermissionCompat.getColorCompat(activity, R.color.HotPink));
            }else{
                button.setTextColor(PermissionCompat.getColorCompat(activity, R.color.text_white));
            }
	        button.setOnClickListener(new ActionClickListener2(this, 11, plasma));
	        return row;
	    }
}
