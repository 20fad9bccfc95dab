/*
 * Offers three plasma boost products (2 hours, 1 day, 7 days) and shows any boost the account
 * already has. Each time the screen resumes, the buy buttons are disabled and the status text is
 * shown. The screen then asks connectivityWatcher for product details, with itself as the
 * listener, and asks the account for its active effects. onProductsLoaded fills in prices and
 * enables each button whose product came back. The active-effects callback goes to
 * applyBoostStatus, which shows the current boost line. A buy button click starts a purchase of
 * its product id through connectivityWatcher.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.game.Mode;
import app.model.AccountApi;
import app.model.Product;

import app.util.DisplayUtils;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.AccountHeaderFragment;

public class BuyPlasmaBoostFragment extends AccountHeaderFragment implements View.OnClickListener, AccountApi.HistoryListener
{
    public static final String className = BuyPlasmaBoostFragment.class.getName();
    private Button okButton;
    private Button boost2hButton;
    private Button boost1dButton;
    private Button boost7dButton;
    private TextView price2hText;
    private TextView price1dText;
    private TextView price7dText;
    private TextView statusText;
    private TextView currentBoostText;

    // level is the boost multiplier, plasmaBoost the remaining seconds (-1 when permanent)
    private void applyBoostStatus(int health, int plasma, int level, int plasmaBoost, Mode goal, int timerBonus, boolean isPrestige, int glass, int dna, boolean hasCheckpoint, boolean hasBoostedGlass)
    {
        // The effects callback may arrive after the fragment has been detached; with no activity,
        // the view update is skipped.
        if (activity == null)
            return;

        // Only a multiplier above 1 is shown; otherwise the boost line stays invisible, as
        // onResume left it.
        if (level > 1)
        {
            // The end time is now plus plasmaBoost seconds: level 2 with 3600 gives "x2 Plasma
            // Boost until" followed by the time one hour from now, in the short date and time
            // style of the default locale.
            Calendar endCal = Calendar.getInstance();
            endCal.setTime(new Date());
            endCal.add(Calendar.SECOND, plasmaBoost);
            java.text.DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());

            String boostText = "x" + level + " " + getString(R.string.Plasma_Boost);
            // A value of -1 marks a permanent boost, so it gets the Permanent label in place of an
            // end time.
            if (plasmaBoost != -1)
                boostText += " " + getString(R.string.until) + " " + df.format(endCal.getTime());
            else
                boostText += " " + getString(R.string.Permanent);

            currentBoostText.setText(boostText);
            currentBoostText.setVisibility(View.VISIBLE);

            // A x3 boost is drawn in magenta, and any other level above 1 in white.
            if (level != 3)
                currentBoostText.setTextColor(getResources().getColor(R.color.text_white));
            else
                currentBoostText.setTextColor(DisplayUtils.COLOR_MAGENTA);
        }
    }

    @Override
    public void onProductsLoaded(List<Product> products)
    {
        // The product callback may arrive after the fragment has been detached.
        if (activity == null)
            return;

        if (products != null)
        {
            // Products are matched by sku; a sku that is not returned leaves its price blank and
            // its button disabled from onResume.
            for (Product product : products)
            {
                if (product.sku.equals("plasma_boost_2h"))
                {
                    price2hText.setText(product.price);
                    boost2hButton.setEnabled(true);
                }
                if (product.sku.equals("plasma_boost_1d"))
                {
                    price1dText.setText(product.price);
                    boost1dButton.setEnabled(true);
                }
                if (product.sku.equals("plasma_boost_7d"))
                {
                    price7dText.setText(product.price);
                    boost7dButton.setEnabled(true);
                }
            }
            // Any non-null list hides the status text, even an empty one; a null list shows the
            // error text instead.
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
        if (v == okButton)
        {
            activity.onBackPressed();
        }
        else if (v == boost2hButton)
        {
            // Each button buys its own sku; the fixed -1 second argument is the same for all three
            // products.
            activity.connectivityWatcher.purchaseItem("plasma_boost_2h", -1);
        }
        else if (v == boost1dButton)
        {
            activity.connectivityWatcher.purchaseItem("plasma_boost_1d", -1);
        }
        else if (v == boost7dButton)
        {
            activity.connectivityWatcher.purchaseItem("plasma_boost_7d", -1);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_buy_plasma_boost, container, false);
        // The inflated view goes to the base class's bindViews before this class looks up its own
        // views.
        super.bindViews(view);

        okButton = (Button) view.findViewById(R.id.bOk);
        boost2hButton = (Button) view.findViewById(R.id.bBoost2h);
        boost1dButton = (Button) view.findViewById(R.id.bBoost1d);
        boost7dButton = (Button) view.findViewById(R.id.bBoost7d);
        price2hText = (TextView) view.findViewById(R.id.tvPrice2h);
        price1dText = (TextView) view.findViewById(R.id.tvPrice1d);
        price7dText = (TextView) view.findViewById(R.id.tvPrice7d);
        statusText = (TextView) view.findViewById(R.id.tvStatus);
        currentBoostText = (TextView) view.findViewById(R.id.tvCurrentBoost);

        return view;

    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Runs on every resume, so the buttons stay disabled until fresh product details arrive
        // and the boost line is hidden until the effects callback confirms one.
        boost2hButton.setEnabled(false);
        boost1dButton.setEnabled(false);
        boost7dButton.setEnabled(false);
        statusText.setVisibility(View.VISIBLE);
        currentBoostText.setVisibility(View.INVISIBLE);

        List<String> productIds = new ArrayList<>();
        productIds.add("plasma_boost_2h");
        productIds.add("plasma_boost_1d");
        productIds.add("plasma_boost_7d");
        // This fragment is the listener, so the reply lands in onProductsLoaded.
        activity.connectivityWatcher.querySkuDetails(productIds, this);
        // Every effect field is passed through unchanged; only level and plasmaBoost affect what
        // is shown.
        activity.account.getActiveEffects((health, plasma, level, plasmaBoost, goal, timerBonus, isPrestige, glass, dna, hasCheckpoint, hasBoostedGlass) ->
        {
            applyBoostStatus(health, plasma, level, plasmaBoost, goal, timerBonus, isPrestige, glass, dna, hasCheckpoint, hasBoostedGlass);
        });

    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        okButton.setOnClickListener(this);
        boost2hButton.setOnClickListener(this);
        boost1dButton.setOnClickListener(this);
        boost7dButton.setOnClickListener(this);

    }
}
