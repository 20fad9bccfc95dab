/*
 * Offers three seasonal skin packs for in-app purchase, either for the player's own account or as
 * a gift. On each resume the pack buttons are disabled and the billing manager is asked for
 * details of three SKU ids; onSkuListLoaded enables each button whose SKU comes back and shows its
 * price. A button click maps the pack to a Team value and goes through confirmPurchase. That
 * method buys at once unless the gift box is ticked, in which case a dialog first asks for the
 * receiving account's ID.
 */
package app.ui2;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.game.Team;
import app.ui.DialogClickListener;
import settings.SkuListListener;
import settings.StringPair;
import settings.ViewHelpers;
import software.torrozo.nebulous.R;

public class BuyPackFragment extends AccountInfoFragment implements View.OnClickListener, SkuListListener {
	
	public Button doneButton, halloweenButton, xmasButton, valentinesButton;
	public CheckBox giftCheckBox;
	public TextView statusText, halloweenPriceText, xmasPriceText, valentinesPriceText;
	public final static int PACK_TYPE_NONE = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_buy_pack, container, false);
		// bindViews from the parent class fills its inherited views before this class looks up its
		// own.
		bindViews(view);
		
		doneButton = (Button) view.findViewById(R.id.bDone);
		giftCheckBox = (CheckBox) view.findViewById(R.id.cbGiftToFriend);
		halloweenButton = (Button) view.findViewById(R.id.bHalloween);
		xmasButton = (Button) view.findViewById(R.id.bXMas);
		valentinesButton = (Button) view.findViewById(R.id.bVDay);
		statusText = (TextView) view.findViewById(R.id.tvStatus);
		halloweenPriceText = (TextView) view.findViewById(R.id.tvPriceHalloween);
		xmasPriceText = (TextView) view.findViewById(R.id.tvPriceXMas);
		valentinesPriceText = (TextView) view.findViewById(R.id.tvPriceVDay);
		
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		doneButton.setOnClickListener(this);	
		halloweenButton.setOnClickListener(this);
		xmasButton.setOnClickListener(this);
		valentinesButton.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		statusText.setVisibility(View.VISIBLE);
		// Buttons stay disabled until prices arrive, so a pack can't be bought before its SKU is
		// confirmed.
		halloweenButton.setEnabled(false);
		xmasButton.setEnabled(false);
		valentinesButton.setEnabled(false);
		
		// These ids must match the strings compared in onSkuListLoaded, or the matching button
		// never becomes enabled.
		ArrayList<String> LIST = new ArrayList<>();
		LIST.add("pack_halloween");
		LIST.add("pack_xmas");
		LIST.add("pack_vday");
		mainActivity.billingManager.querySkuDetails(LIST, this);
	}

	@Override
	public void onSkuListLoaded(ArrayList skuDetailsList) {
		// The SKU query can answer after the fragment has left its activity; this skips the view
		// updates then.
		if (mainActivity == null)
			return;
		
		if (skuDetailsList != null) {
			// Each StringPair holds a SKU id in first and the price text in second. A requested
			// SKU missing from the list leaves its button disabled and its price empty.
			for (StringPair skuDetails : (ArrayList<StringPair>) skuDetailsList) { 
				if (skuDetails.first.equals("pack_halloween")) {
					halloweenButton.setText(getString(R.string.HALLOWEEN) + " " + getString(R.string.SKIN_PACK));
					halloweenPriceText.setText(skuDetails.second);
					halloweenButton.setEnabled(true);
				}
				if (skuDetails.first.equals("pack_xmas")) {
					xmasButton.setText(getString(R.string.CHRISTMAS) + " " + getString(R.string.SKIN_PACK));
					xmasPriceText.setText(skuDetails.second);
					xmasButton.setEnabled(true);
				}		
				if (skuDetails.first.equals("pack_vday")) {
					valentinesButton.setText(getString(R.string.VALENTINES_DAY) + " " + getString(R.string.SKIN_PACK));
					valentinesPriceText.setText(skuDetails.second);
					valentinesButton.setEnabled(true);
				}			
			}
			// INVISIBLE rather than GONE keeps the status text's layout space.
			statusText.setVisibility(View.INVISIBLE);
		}
		else {
			// A null list means the query failed; all three buttons stay disabled.
			statusText.setText(getString(R.string.ERROR));
			statusText.setVisibility(View.VISIBLE);
		}
	}

	public void confirmPurchase(final Team team) {
		// For gifts, nothing is bought here. The OK button hands the team and the numeric input to
		// DialogClickListener with mode 7, and Cancel just closes the dialog.
		if (giftCheckBox.isChecked()) {
			AlertDialog.Builder alert = new AlertDialog.Builder(mainActivity);
			alert.setTitle(mainActivity.getString(R.string.Specify_Account_ID));
			final EditText input = new EditText(mainActivity);
			// Restricts the keyboard to digits, since the field takes a numeric account ID.
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			final TextView warningText = new TextView(mainActivity);
			StringBuilder sb = new StringBuilder();
			ViewHelpers.appendResourceName(mainActivity, R.string.Warning, sb, "... ");
			sb.append(mainActivity.getString(R.string.gift_purchase_warning));
			warningText.setText(sb.toString());
			
			alert.setPositiveButton(mainActivity.getString(R.string.OK), new DialogClickListener(this, team, input, 7));
			
			alert.setNegativeButton(mainActivity.getString(R.string.CANCEL), null);

			LinearLayout ll = new LinearLayout(mainActivity);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.addView(input);
			ll.addView(warningText);
			alert.setView(ll);
			
			alert.create().show();
			
			// Returning keeps the gift path from also buying the pack directly below.
			return;
		}
		
		// Without a gift, the pack is bought at once with -1 as the second argument and no
		// confirmation dialog.
		mainActivity.buyPack(team, -1);
	}

	@Override
	public void onClick(View v) {
		if (v == doneButton) {
			mainActivity.onBackPressed();
			return;
		}
		
		// Pack to Team mapping: Halloween is TEAM_A, Christmas TEAM_B and Valentine's Day TEAM_C.
		if (v == halloweenButton) {
			confirmPurchase(Team.TEAM_A);
			return;
		}
		
		if (v == xmasButton) {
			confirmPurchase(Team.TEAM_B);
			return;
		}
		
		if (v == valentinesButton) {
			confirmPurchase(Team.TEAM_C);
			return;
		}
		
	}

}
