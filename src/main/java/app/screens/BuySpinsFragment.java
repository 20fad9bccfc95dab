/*
 * Sells spins in three product sizes (1, 10 and 50). onResume shows the status text, disables the
 * three buttons and asks connectivityWatcher for their product details, with this fragment as the
 * listener. onProductsLoaded labels and enables each button whose product came back. A button
 * click starts a purchase of the matching product id.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.model.AccountApi;
import app.model.Product;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.BaseGameFragment;

public class BuySpinsFragment extends BaseGameFragment implements View.OnClickListener,
        AccountApi.HistoryListener
{
    public static final String className = BuySpinsFragment.class.getName();
    Button doneButton;
    Button spin1Button;
    Button spin10Button;
    Button spin50Button;
    private TextView statusText;

    @Override
    public void onProductsLoaded(List<Product> products)
    {
        // The product callback may arrive after the fragment has been detached.
        if (activity == null)
            return;

        if (products != null)
        {
            // Each button is enabled only if its sku appears in the list; a sku that is absent
            // leaves the button disabled with its layout text.
            for (Product product : products)
            {
                if (product.sku.equals("spin_1"))
                {
                    // The button text becomes the pack label and the price on a second line.
                    spin1Button.setText(getString(R.string.One_Spin) + "\n" + product.price);
                    spin1Button.setEnabled(true);
                }
                if (product.sku.equals("spin_10"))
                {
                    spin10Button.setText(getString(R.string.Bundle_of_Spins) + "\n" + product.price);
                    spin10Button.setEnabled(true);
                }
                if (product.sku.equals("spin_50"))
                {
                    spin50Button.setText(getString(R.string.Plethora_of_Spins) + "\n" + product.price);
                    spin50Button.setEnabled(true);
                }
            }
            // A non-null list, even an empty one, hides the status text; a null list shows the
            // error text.
            statusText.setVisibility(View.INVISIBLE);
        }
        else
        {
            statusText.setText(getString(R.string.ERROR));
            statusText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v == doneButton)
        {
            activity.onBackPressed();
        }
        else if (v == spin1Button)
        {
            // Each button buys its own sku; the fixed -1 second argument is the same for all
            // three.
            activity.connectivityWatcher.purchaseItem("spin_1", -1);
        }
        else if (v == spin10Button)
        {
            activity.connectivityWatcher.purchaseItem("spin_10", -1);
        }
        else if (v == spin50Button)
        {
            activity.connectivityWatcher.purchaseItem("spin_50", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_buy_spins, container, false);

        doneButton = (Button) view.findViewById(R.id.bDone);
        spin1Button = (Button) view.findViewById(R.id.bSpin1);
        spin10Button = (Button) view.findViewById(R.id.bSpin10);
        spin50Button = (Button) view.findViewById(R.id.bSpin50);
        statusText = (TextView) view.findViewById(R.id.tvStatus);

        return view;

    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Reset on every resume so stale prices cannot be clicked before the new product query
        // answers.
        statusText.setVisibility(View.VISIBLE);
        spin1Button.setEnabled(false);
        spin10Button.setEnabled(false);
        spin50Button.setEnabled(false);

        List<String> productIds = new ArrayList<>();
        productIds.add("spin_1");
        productIds.add("spin_10");
        productIds.add("spin_50");
        activity.connectivityWatcher.querySkuDetails(productIds, this);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        doneButton.setOnClickListener(this);
        spin1Button.setOnClickListener(this);
        spin10Button.setOnClickListener(this);
        spin50Button.setOnClickListener(this);
    }
}
