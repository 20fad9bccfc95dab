/*
 * Runs the plasma store screen. onCreateView builds a PlasmaAdapter around the gift checkbox and
 * binds it to the list. Each onResume works out the sale state, hands it to the adapter, shows or
 * hides the sale banner and queries the seven plasma SKUs. The reply in onProductsLoaded passes
 * the prices to the adapter, and the OK button leaves the screen.
 */
package software.torrozo.nebulous.application;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import ui.adapter.PlasmaAdapter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.model.Product;
import app.model.AccountApi;

import software.torrozo.nebulous.R;

import app.game.PurchaseSource;

/**
 * Lists the plasma SKUs with store prices. The status line shows "Loading" until the prices arrive
 * through onProductsLoaded.
 */
public class BuyPlasmaFragment extends AccountHeaderFragment implements AccountApi.HistoryListener
{
    private ListView plasmaButtonList;
    private CheckBox giftToFriendCheckBox;

    private TextView statusText;
    private TextView saleInfoText;
    private Button okButton;
    private PlasmaAdapter plasmaAdapter;

    public static final String TAG = BuyPlasmaFragment.class.getName();

    @Override
    public void onProductsLoaded(List<Product> products)
    {
        if (activity == null)
            return;

        // A null list is the failure case and shows ERROR with the suffix 1. Otherwise the adapter
        // receives the prices and the status line is removed from the layout.
        if (products != null)
        {
            plasmaAdapter.updatePrices(products);
            statusText.setVisibility(View.GONE);
        }
        else
        {
            statusText.setText(getString(R.string.ERROR) + " 1");
            statusText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_buy_coins, container, false);
        super.bindViews(view);

        okButton = view.findViewById(R.id.bOk);
        statusText = view.findViewById(R.id.tvStatus);
        saleInfoText = view.findViewById(R.id.tvSaleInfo);

        giftToFriendCheckBox = view.findViewById(R.id.cbGiftToFriend);
        plasmaButtonList = view.findViewById(R.id.lvPlasmaButtons);

        // The adapter receives the gift checkbox view itself rather than its current value. It is
        // created before any prices exist, and they arrive later through updatePrices.
        plasmaAdapter = new PlasmaAdapter(activity, giftToFriendCheckBox);

        plasmaButtonList.setAdapter(plasmaAdapter);

        return view;
    }
    @Override
    public void onPause()
    {
        super.onPause();
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // A sale counts as active only while the current time is before lastUpdate, the sale end.
        // Plasma doubles only when the sale is active and also lists IAP among its types.
        boolean saleActive = new Date().before(activity.lastUpdate);
        boolean doublePlasma = saleActive && activity.playerList.contains(PurchaseSource.IAP);
        if(doublePlasma){

            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());

            // The banner shows the sale end in short date and time form for the default locale.
            saleInfoText.setText(getString(R.string.Double_Plasma__) + "\n" + getString(R.string.Ends) + " " + df.format(activity.lastUpdate.getTime()));
            saleInfoText.setVisibility(View.VISIBLE);
        }
        else
            saleInfoText.setVisibility(View.GONE);
        int multiplier = (doublePlasma ? 2 : 1);
        // The adapter gets both values, and saleActive can be true with a multiplier of 1. A
        // running sale whose types lack IAP gives (true, 1), while one that includes IAP gives
        // (true, 2).
        plasmaAdapter.setGiftMode(saleActive, multiplier);
        List<String> skus = new ArrayList<>();
        skus.add("plasma_1_000");
        skus.add("plasma_3_000");
        skus.add("plasma_10_000");
        skus.add("plasma_25_000");
        skus.add("plasma_60_000");
        skus.add("plasma_200_000");
        skus.add("plasma_500_000");
        // The status is reset to Loading on every resume, replacing any earlier error text, until
        // onProductsLoaded answers.
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(getString(R.string.Loading___));
        activity.connectivityWatcher.querySkuDetails(skus, this);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                activity.onBackPressed();
            }
        });
    }

}
