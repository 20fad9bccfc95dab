/*
 * Handles the buttons of a daily quest screen: kind 0 goes back, kind 1 opens a dialog for the
 * reset price, and any other kind opens one for the randomize price. Each dialog checks the plasma
 * balance first, then sets its positive button to a DqDialogClickListener whose kind chooses
 * between buying and getting more plasma.
 */
package app.ui2;

import android.app.AlertDialog;
import android.view.View;

import software.torrozo.nebulous.R;

public final class PurchaseClickListener2 implements View.OnClickListener
{
	public final int kind;
	public final DailyQuestFragment owner;

	@Override
	public final void onClick(View v)
	{
		switch (kind)
		{
			case 0:
				this.owner.activity.onBackPressed();
				break;
			case 1:
				int i2;
				AlertDialog.Builder builder2 = new AlertDialog.Builder(this.owner.activity);
				builder2.setIcon(android.R.drawable.ic_dialog_alert);
				// The purchase is allowed when the balance covers the price or the price is zero
				// or less; for example, a balance of 40 with resetPrice 50 gives i2 = 0, so the
				// title says there is not enough plasma and the button uses kind 3.
				if ((this.owner.activity.plasmaBalance.get() >= this.owner.resetPrice) || (this.owner.resetPrice <= 0))
					i2 = 1;
				else
					i2 = 0;
				builder2.setTitle(this.owner.getString(i2 != 0 ? R.string.Confirm_Purchase : R.string.Not_enough_plasma_));
				builder2.setMessage(this.owner.getString(R.string.Reset) + "\n" + this.owner.getString(R.string.Cost_) + " " + this.owner.resetPrice + " " + this.owner.getString(R.string.Plasma));
				if (i2 != 0)
					builder2.setPositiveButton(this.owner.getString(R.string.PURCHASE), new DqDialogClickListener(this.owner,2));
				else
					builder2.setPositiveButton(this.owner.getString(R.string.GET_PLASMA), new DqDialogClickListener(this.owner,3));
				builder2.setNegativeButton(this.owner.getString(R.string.CANCEL), null);
				builder2.show();
				break;
			default:
				int i1;
				AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.activity);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				// The same rule applies to randomize, with listener kinds 0 and 1 in place of 2
				// and 3.
				if ((this.owner.activity.plasmaBalance.get() >= this.owner.randomizePrice) || (this.owner.randomizePrice <= 0))
					i1 = 1;
				else
					i1 = 0;
				builder.setTitle(this.owner.getString(i1 != 0 ? R.string.Confirm_Purchase : R.string.Not_enough_plasma_));
				builder.setMessage(this.owner.getString(R.string.Randomize) + "\n" + this.owner.getString(R.string.Cost_) + " " + this.owner.randomizePrice + " " + this.owner.getString(R.string.Plasma));
				if (i1 != 0)
					builder.setPositiveButton(this.owner.getString(R.string.PURCHASE), new DqDialogClickListener(this.owner,0));
				else
					builder.setPositiveButton(this.owner.getString(R.string.GET_PLASMA), new DqDialogClickListener(this.owner,1));
				builder.setNegativeButton(this.owner.getString(R.string.CANCEL), null);
				builder.show();
				break;
		}
	}

	public PurchaseClickListener2(DailyQuestFragment paramCashFragment, int paramInt) { this.kind = paramInt; this.owner = paramCashFragment; }
}
