/*
 * Offers the Halloween pack for purchase, either for the signed-in player or as a gift to
 * activity.purchaseRecipientId. On each resume the buy button is disabled and the price shows a
 * loading text. Signed-out users get a sign-in prompt. Otherwise the pack status is fetched and
 * arrives in onEntriesReceived. If not already owned, the "pack_halloween" SKU is queried, and
 * onSkuListLoaded fills in the price and enables buying. The buy button launches the purchase for
 * the same recipient.
 */
package app.ui2;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import app.dialog.DialogHelper;
import app.game.ColorStyle;
import app.game.Team;
import app.res.PermissionCompat;
import app.util.ColorFormatter;
import settings.EntriesListener;
import settings.SkuListListener;
import settings.StringPair;
import software.torrozo.nebulous.R;

public class HalloweenPackFragment extends ThemedFragment implements View.OnClickListener, SkuListListener, EntriesListener {

	public static final int DEFAULT_PACK_ID;

	static {
		DEFAULT_PACK_ID = 0;
	}

	public TextView title1View;
	public TextView title2View;
	public TextView priceView;
	public TextView infoView;
	public TextView plasmaView;
	public Button buyButton;
	public ImageButton closeButton;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_buy_halloween_pack, container, false);
		title1View = (TextView) view.findViewById(R.id.tvTitle1);
		title2View = (TextView) view.findViewById(R.id.tvTitle2);
		priceView = (TextView) view.findViewById(R.id.tvPrice);
		infoView = (TextView) view.findViewById(R.id.tvInfo);
		plasmaView = (TextView) view.findViewById(R.id.tvPlasma);
		buyButton = (Button) view.findViewById(R.id.bBuy);
		closeButton = (ImageButton) view.findViewById(R.id.ibClose);
		return view;
	}

	@Override
	public final void onResume() {
		// mark the lifecycle callback as handled
		U = true;

		// The button stays disabled until onSkuListLoaded finds the "pack_halloween" SKU, so a
		// failed or non-matching lookup never allows a purchase.
		buyButton.setEnabled(false);
		priceView.setText(A0(R.string.Loading___));

		// A null login ticket means not signed in: the prompt is shown instead of querying packs,
		// and the price keeps its loading text.
		if (activity.gameState.loginTicket == null) {
			AlertDialog.Builder adb = new AlertDialog.Builder(activity);
			adb.setIcon(android.R.drawable.ic_dialog_alert);
			adb.setTitle(A0(R.string.Not_signed_in_));
			adb.setPositiveButton(A0(R.string.SIGN_IN), new BuyDialogClickListener(this, 0));
			adb.setNegativeButton(A0(R.string.CANCEL), new BuyDialogClickListener(this, 1));
			adb.show();
		} else {
			// Queries packs for the purchase recipient, who may be another player; the result
			// comes back to onEntriesReceived.
			activity.networkClient.getPacks(activity.purchaseRecipientId, this);
		}
	}

	@Override
	public final void onSkuListLoaded(ArrayList list) {
		// Results arriving after the fragment lost its activity are ignored.
		if (activity == null)
			return;

		// A null list shows ERROR. A list without "pack_halloween" leaves the loading text and the
		// disabled button unchanged.
		if (list != null) {
			for (StringPair p : (ArrayList<StringPair>) list) {
				// Each pair is (SKU id, display price); only the matching SKU updates the view.
				if (p.first.equals("pack_halloween")) {
					buyButton.setEnabled(true);
					priceView.setText(p.second);
				}
			}
		} else {
			priceView.setText(A0(R.string.ERROR));
		}
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		closeButton.setOnClickListener(this);
		buyButton.setOnClickListener(this);

		title1View.setTypeface(ColorFormatter.getTypeface(ColorStyle.GUARD, activity));
		title2View.setTypeface(ColorFormatter.getTypeface(ColorStyle.GUARD, activity));

		// -1 or the player's own account id means buying for oneself, shown as lime pack info; any
		// other id is a gift and shows the red warning.
		if (activity.purchaseRecipientId == -1 || activity.purchaseRecipientId == activity.networkClient.getAccountId()) {
			infoView.setText(A0(R.string.pack_info));
			infoView.setTextColor(PermissionCompat.getColorCompat(activity, R.color.Lime));
		} else {
			infoView.setText(A0(R.string.gift_purchase_warning));
			infoView.setTextColor(PermissionCompat.getColorCompat(activity, R.color.Red));
		}

		// Formats with the device locale's grouping, e.g. "+5,000" in US English or "+5.000" in
		// German.
		plasmaView.setText("+" + NumberFormat.getNumberInstance(Locale.getDefault()).format(5000));
	}

	@Override
	public final void onEntriesReceived(int type, ArrayList list) {
		if (activity == null)
			return;

		// Any TEAM_A entry ends here with the already-purchased dialog; no SKU query follows, so
		// the buy button stays disabled. The type argument is not used.
		for (Team t : (ArrayList<Team>) list) {
			if (t == Team.TEAM_A) {
				DialogHelper.showDialog(activity, A0(R.string.Information), A0(R.string.already_purchased), A0(R.string.OK), null);
				return;
			}
		}

		ArrayList<String> SKUs = new ArrayList<>();
		SKUs.add("pack_halloween");

		// The SKU details come back to onSkuListLoaded on this fragment.
		activity.billingManager.querySkuDetails(SKUs, this);
	}

	/**
	 * click listener for all clicks
	 */

	@Override
	public final void onClick(View v) {
		if (v == closeButton) {
			activity.onBackPressed();
		} else if (v == buyButton) {
			// Uses the same recipient id that getPacks was queried with.
			activity.billingManager.launchPurchase(activity.purchaseRecipientId, "pack_halloween");
		}
	}

}
