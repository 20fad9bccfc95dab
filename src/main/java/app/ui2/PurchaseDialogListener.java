/*
 * Handles a button in a ShopFragment purchase dialog. Mode 0 shows a loading status and sends the
 * billing manager's pending purchase to the server for verification; any other mode only
 * re-enables the remove ads button.
 */
package app.ui2;

import android.content.DialogInterface;

import com.android.billingclient.api.Purchase;

import settings.BillingManager;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class PurchaseDialogListener implements DialogInterface.OnClickListener {
	
	public final int mode;
	public final ShopFragment fragment;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (mode) {
		case 0: {
			if (fragment.mainActivity != null) {
				fragment.statusText.setText(fragment.getString(R.string.Loading___));
				MainActivity activity = fragment.mainActivity.billingManager.activity;
				// The pending purchase is read through the billing manager's own activity. When it
				// is null nothing is sent, yet the status still reads loading.
				Purchase purchase = activity.billingManager.pendingPurchase;
				if (purchase != null)
					activity.networkClient.verifyPurchase((String) purchase.a().get(0), purchase.b(), purchase.a, purchase.b, BillingManager.getTargetAccountId(purchase), true);
			}
			break;
		}
		case 1:
		default: {
			// Unlike mode 0, this runs without checking for an activity.
			fragment.removeAdsButton.setEnabled(true);
			break;
		}
		}

	}

	public PurchaseDialogListener(ShopFragment fragment, int mode) {
		this.mode = mode;
		this.fragment = fragment;
	}
	
}
