/*
 * Handles two buttons of ManageCustomSkinsFragment. Mode 0 leaves the screen, and any other mode
 * shows a statistics dialog. The dialog lists the number of sold community skins, taken from
 * owner.unusedCount, and the estimated plasma earned from them. Both numbers are formatted with
 * the default locale's NumberFormat.
 */
package app.ui2;

import android.view.View;

import java.text.NumberFormat;

import app.dialog.StatsHelper;
import settings.ItemCategory;
import software.torrozo.nebulous.R;

public final class StatsClickListener implements View.OnClickListener {
    public final int mode;
    public final ManageCustomSkinsFragment owner;

    public StatsClickListener(final ManageCustomSkinsFragment owner, final int i) {
        mode = i;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        int mode = this.mode;
        final ManageCustomSkinsFragment owner = this.owner;
        final StringBuilder sb;
        NumberFormat instance;
        switch (mode) {
            case 0:
                // There is no null check here, so the owner must still have its activity.
                owner.activity.onBackPressed();
                return;
            default:
                sb = new StringBuilder();
                instance = NumberFormat.getNumberInstance();
                sb.append(owner.A0(R.string.Sold_Community_Skins_) + instance.format(owner.unusedCount) + "\n");

                instance = NumberFormat.getNumberInstance();

                // plasma earned per sold skin
                int i = 0;
                // The rate depends on the skinOwner ordinal and the category. Ordinal 0 pays 100
                // per skin, or 50 for particles, and ordinal 1 pays 1000, or 500 for particles.
                // Any other ordinal leaves i at 0, so the estimate shows 0.
                switch (ManageCustomSkinsFragment.skinOwner.ordinal()) {
                    case 0:
                        i = 100;
                        if (ManageCustomSkinsFragment.skinCategory == ItemCategory.particle) {
                            i = 50;
                        }
                        break;
                    case 1:
                        i = 1000;
                        if (ManageCustomSkinsFragment.skinCategory == ItemCategory.particle) {
                            i = 500;
                        }
                        break;
                }

                // For example, 12 sold particle skins with ordinal 1 give 12 × 500 = 6000, which
                // appears as "6,000" in an English locale.
                sb.append(owner.A0(R.string.Estimated_Earnings_)).append(instance.format(owner.unusedCount * i)).append(" ").append(owner.A0(R.string.Plasma));
                StatsHelper.showDialog(owner.activity, owner.A0(R.string.Community) + " " + owner.A0(R.string.STATISTICS), sb.toString(), owner.C0(R.string.OK), null);
                return;
        }
    }
}
