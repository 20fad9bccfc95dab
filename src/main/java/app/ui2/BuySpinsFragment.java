/*
 * Sells spin bundles of 1, 10 and 50 through the billing manager. I0 binds the views, S0 attaches
 * this fragment as their click listener and O0 starts the price query, and both S0 and O0 need the
 * fields that I0 assigns. When onSkuListLoaded gets the prices, it relabels each known button with
 * its name and price and enables it. Clicking a button then calls billingManager.purchase(-1, sku)
 * for that bundle.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import settings.SkuListListener;
import settings.StringPair;
import software.torrozo.nebulous.R;

public class BuySpinsFragment extends ThemedFragment implements View.OnClickListener, SkuListListener
{
    public Button doneButton;
    public Button spin1Button;
    public Button spin10Button;
    public Button spin50Button;
    public TextView statusText;

    @Override
    public final View I0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_buy_spins, container, false);

        doneButton = view.findViewById(R.id.bDone);
        spin1Button = view.findViewById(R.id.bSpin1);
        spin10Button = view.findViewById(R.id.bSpin10);
        spin50Button = view.findViewById(R.id.bSpin50);
        statusText = view.findViewById(R.id.tvStatus);

        return view;
    }

    @Override
    public final void O0()
    {
        U = true;

        statusText.setVisibility(View.VISIBLE);
        // The buttons stay disabled until their own price comes back in onSkuListLoaded.
        spin1Button.setEnabled(false);
        spin10Button.setEnabled(false);
        spin50Button.setEnabled(false);

        // These SKU strings must match the ones in onClick and onSkuListLoaded, or the button is
        // never enabled or buys a different item.
        final ArrayList<String> skuList = new ArrayList<>();
        skuList.add("spin_1");
        skuList.add("spin_10");
        skuList.add("spin_50");
        activity.billingManager.querySkuPrices(skuList, this);
    }

    @Override
    public void onClick(View v)
    {
        // The click is matched by reference against the stored buttons, and any other view does
        // nothing.
        if (v == doneButton)
            activity.onBackPressed();
        else if (v == spin1Button)
            activity.billingManager.purchase(-1, "spin_1");
        else if (v == spin10Button)
            activity.billingManager.purchase(-1, "spin_10");
        else if (v == spin50Button)
            activity.billingManager.purchase(-1, "spin_50");
    }

    @Override
    public final void S0(View view, Bundle savedInstanceState)
    {
        doneButton.setOnClickListener(this);
        spin1Button.setOnClickListener(this);
        spin10Button.setOnClickListener(this);
        spin50Button.setOnClickListener(this);
    }

    @Override
    public final void onSkuListLoaded(ArrayList skuList)
    {
        if (activity == null)
            return;

        if (skuList != null)
        {
            // The price goes on a second line under the bundle name. For example, ("spin_10",
            // price) produces the Bundle_of_Spins text, then a newline, then the price. An id that
            // is not returned keeps its button disabled with the layout's own text.
            for (StringPair pair : (ArrayList<StringPair>) skuList)
            {
                if (pair.first.equals("spin_1"))
                {
                    spin1Button.setText(A0(R.string.One_Spin) + "\n" + pair.second);
                    spin1Button.setEnabled(true);
                }
                if (pair.first.equals("spin_10"))
                {
                    spin10Button.setText(A0(R.string.Bundle_of_Spins) + "\n" + pair.second);
                    spin10Button.setEnabled(true);
                }
                if (pair.first.equals("spin_50"))
                {
                    spin50Button.setText(A0(R.string.Plethora_of_Spins) + "\n" + pair.second);
                    spin50Button.setEnabled(true);
                }
            }

            // A list that is not null but is empty hides the status while leaving all three
            // buttons disabled.
            statusText.setVisibility(View.INVISIBLE);
        }
        else
        {
            // A null list is treated as a failed query: the error text is shown and the buttons
            // stay disabled.
            statusText.setText(A0(R.string.ERROR));
            statusText.setVisibility(View.VISIBLE);
        }
    }
}
