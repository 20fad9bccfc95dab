/*
 * Shows the plasma purchase screen: seven purchase tiers in a list backed by a PlasmaAdapter, a
 * status line and an optional sale banner. onCreateView wires the views and the adapter. onResume
 * works out whether a sale is running, sets the adapter's highlight and multiplier, shows a
 * loading message and asks the billing manager for the seven product ids, with this fragment as
 * the callback. onSkuListLoaded then copies the returned labels onto matching adapter items, or
 * marks every item "..." and shows an error when the list is null. okButton is assigned in
 * onCreateView, so onViewCreated can attach its listener only after that.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import app.ui.PlasmaAdapter;
import listeners.ClickListenerFactory;
import settings.NamedCode;
import settings.SkuListListener;
import settings.StringPair;
import software.torrozo.nebulous.R;

public class BuyCoinsFragment extends BaseFragment implements SkuListListener {
    public static final int DEFAULT_STATE;
    public Button okButton;
    public TextView statusText;
    public TextView saleInfoText;
    public PlasmaAdapter plasmaAdapter;

    static {
        DEFAULT_STATE = 0;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_buy_coins, container, false);
        bindViews(v);
        okButton = v.findViewById(R.id.bOk);
        statusText = v.findViewById(R.id.tvStatus);
        saleInfoText = v.findViewById(R.id.tvSaleInfo);
        CheckBox giftToFriend = v.findViewById(R.id.cbGiftToFriend);
        ListView plasmaButtons = v.findViewById(R.id.lvPlasmaButtons);
        plasmaAdapter = new PlasmaAdapter(activity, giftToFriend);
        plasmaButtons.setAdapter(plasmaAdapter);
        return v;
    }

    @Override
    public final void onResume() {
        U = true;
        Date now = new Date();
        // A sale counts as running only while now is strictly before saleEndDate. That alone
        // drives the adapter highlight, even when activeSales lacks the value 2.
        boolean saleRunning = now.before(activity.saleEndDate);
        boolean doublePlasma = saleRunning && activity.activeSales.contains((byte) 2);
        // Example: the sale ends tomorrow and activeSales holds 2, so the multiplier is 2 and the
        // banner shows. A running sale without 2 still highlights the items but keeps the
        // multiplier at 1.
        int multiplier = doublePlasma ? 2 : 1;
        if (doublePlasma) {
            // Style 3 is DateFormat.SHORT for both date and time, formatted in the device's
            // default locale.
            DateFormat dateFormat = DateFormat.getDateTimeInstance(3, 3, Locale.getDefault());
            String doublePlasmaText = A0(R.string.Double_Plasma__);
            String endsText = A0(R.string.Ends);
            saleInfoText.setText(doublePlasmaText + "\n" + endsText + " " + dateFormat.format(activity.saleEndDate.getTime()));
            saleInfoText.setVisibility(View.VISIBLE);
        } else {
            saleInfoText.setVisibility(View.GONE);
        }

        plasmaAdapter.highlighted = saleRunning;
        plasmaAdapter.multiplier = multiplier;
        // The ids are sent in tier order, but the labels that come back are matched to adapter
        // items by name, not by position.
        ArrayList listItems = new ArrayList();
        listItems.add("plasma_tier_1");
        listItems.add("plasma_tier_2");
        listItems.add("plasma_tier_3");
        listItems.add("plasma_tier_4");
        listItems.add("plasma_tier_5");
        listItems.add("plasma_tier_6");
        listItems.add("plasma_tier_7");
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(A0(R.string.Loading___));
        // The result arrives through onSkuListLoaded, and the loading text stays visible until
        // then.
        activity.billingManager.querySkus(listItems, this);
    }

    @Override
    public final void onSkuListLoaded(ArrayList skuList) {
        // With no activity the callback returns before touching the adapter or any view.
        if (this.activity == null) {
            return;
        }

        PlasmaAdapter adapter = plasmaAdapter;
        if (skuList == null) {
            for (int i = 0; i < adapter.getCount(); ++i) {
                NamedCode itemList = (NamedCode) adapter.getItem(i);
                Objects.requireNonNull(itemList);
                itemList.label = "...";
            }

            adapter.notifyDataSetChanged();
        } else {
            // Each returned pair is checked against every adapter item, so n pairs and m items
            // cost n*m comparisons. Items with no matching name keep their old label, and a later
            // pair with the same name overwrites an earlier one.
            for (StringPair stringPair : (ArrayList<StringPair>) skuList) {
                for (int i = 0; i < adapter.getCount(); ++i) {
                    NamedCode namedCode = (NamedCode) adapter.getItem(i);
                    Objects.requireNonNull(namedCode);
                    String first = stringPair.first;
                    if (namedCode.name.equals(first)) {
                        namedCode.label = stringPair.second;
                    }
                }
            }

            adapter.notifyDataSetChanged();
        }

        // Any non-null list, even an empty one, hides the status line; only null leaves it visible
        // with the error text.
        if (skuList != null) {
            statusText.setVisibility(View.GONE);
        } else {
            statusText.setText(A0(R.string.ERROR) + " 1");
            statusText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        okButton.setOnClickListener(new ClickListenerFactory(8, this));
    }
}
