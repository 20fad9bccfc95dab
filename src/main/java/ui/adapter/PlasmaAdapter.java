/*
 * Shows a fixed set of plasma packs as buy buttons and starts their purchase. Prices arrive
 * through updatePrices, which copies each matching product price into the pack's description.
 * getView enables a button only once that description is set, and labels it with the pack amount
 * times the current multiplier. A click goes to buyPlasma: with the gift box unchecked it buys
 * with -1 as the recipient; otherwise it first asks for a numeric account id, which sendPlasma
 * passes on. getView, buyPlasma and setGiftMode synchronize on the adapter, so the multiplier and
 * the gift flag are read consistently while a row is built.
 */
package ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import app.model.Product;
import app.model.Tag;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

import app.game.PurchaseSource;
import app.dialog.DialogHelper;

public class PlasmaAdapter extends ArrayAdapter<Tag> {
	/**
	 * Each Tag pairs a plasma amount (rank) with its store SKU (name). The array is static, so the
	 * same Tag objects, and the prices updatePrices writes into them, are shared by every adapter
	 * instance.
	 */
	private static final Tag[] plasmaOptions = {new Tag(500000, "plasma_500_000"),
			new Tag(200000, "plasma_200_000"),
			new Tag(60000, "plasma_60_000"),
			new Tag(25000, "plasma_25_000"),
			new Tag(10000, "plasma_10_000"),
			new Tag(3000, "plasma_3_000"),
			new Tag(1000, "plasma_1_000")};
	private final MainActivity activity;
	public CheckBox giftCheckBox;

	private int multiplier = 1;
	private boolean giftEnabled = false;

	public PlasmaAdapter(MainActivity activity, CheckBox giftCheckBox) {
		super(activity, R.layout.item_plasma_button);
		this.activity = activity;
		this.giftCheckBox = giftCheckBox;
		this.addAll(plasmaOptions);
	}

	private synchronized void buyPlasma(final String sku) {
		if (giftCheckBox.isChecked()) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			dialog.setTitle(activity.getString(R.string.Specify_Account_ID));
			final EditText inputCount = new EditText(activity);
			inputCount.setInputType(InputType.TYPE_CLASS_NUMBER);
			TextView warning = new TextView(activity);
			warning.setText(activity.getString(R.string.Warning) + "... " + activity.getString(R.string.gift_purchase_warning));

			dialog.setPositiveButton(activity.getString(R.string.OK), (dialog1, which1) -> {
				sendPlasma(sku, inputCount, dialog1, which1);
			});
			dialog.setNegativeButton(activity.getString(R.string.CANCEL), null);
			LinearLayout layout = new LinearLayout(activity);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.addView(inputCount);
			layout.addView(warning);
			dialog.setView(layout);

			dialog.create().show();

		} else
			activity.connectivityWatcher.purchaseItem(sku, -1);
	}

	private void sendPlasma(String sku, EditText inputCount, DialogInterface dialog1, int which1) {
		try {
			// If the entry is empty or not a number, parseInt throws. That exception, or any
			// failure from purchaseItem, is shown as an error dialog with the exception message,
			// and nothing is bought.
			activity.connectivityWatcher.purchaseItem(sku, Integer.parseInt(inputCount.getText().toString()));
		} catch (Exception e) {
			DialogHelper.showError(activity, activity.getString(R.string.ERROR), e.getMessage(), activity.getString(R.string.OK));
		}
	}

	private void onBuyClicked(Tag item, View view) {
		buyPlasma(item.name);
	}

	/**
	 * Compares every product with every pack by SKU. A product whose SKU matches no pack is
	 * ignored, and one notifyDataSetChanged after the loops redraws the rows.
	 */
	public void updatePrices(List<Product> products) {
		for (Product p : products) {
			for (int i = 0; i < getCount(); i++) {
				Tag item = getItem(i);
				if (item.name.equals(p.sku)) {
					item.description = p.price;
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Only stores the values and asks for no redraw, so rows show the new multiplier and colour on
	 * their next getView.
	 */
	public synchronized void setGiftMode(boolean on, int multiplier) {
		this.giftEnabled = on;
		this.multiplier = multiplier;
	}

	@Override
	public synchronized View getView(int position, View convertView, ViewGroup parent) {
		View outView = convertView;
		if (outView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			outView = inflater.inflate(R.layout.item_plasma_button, parent, false);
		}

		final Tag item = getItem(position);

		TextView tvPrice = outView.findViewById(R.id.tvPrice);
		Button bPlasma = outView.findViewById(R.id.bPlasma);

		String price = item.description;

		if (price != null) {
			// With multiplier 2, the 60000 pack reads "120,000 Plasma" in an English locale; the
			// multiplier changes only the label, and the SKU bought stays the same.
			bPlasma.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(item.rank * multiplier) + " " + activity.getString(R.string.Plasma));
			tvPrice.setText(price);
			bPlasma.setEnabled(true);
		} else {
			tvPrice.setText("---");
			bPlasma.setEnabled(false);
		}

		if (giftEnabled && activity.playerList.contains(PurchaseSource.IAP))
			bPlasma.setTextColor(activity.getResources().getColor(R.color.HotPink));
		else
			bPlasma.setTextColor(activity.getResources().getColor(R.color.text_white));

		bPlasma.setOnClickListener((view) -> onBuyClicked(item, view));

		return outView;
	}

}
