/*
 * Sells three plasma boosts (2 hours, 1 day, 7 days) and can send one as a gift to another
 * account. I0 inflates the layout and stores its views in the public fields, and S0 and O0 then
 * use those fields without null checks, so I0 has to run before either of them. O0 disables the
 * three buy buttons and asks billingManager for their prices, with this fragment as the
 * SkuListListener. onSkuListLoaded writes each price it gets back and enables only that SKU's
 * button. A click goes through onClick to purchaseBoost, which either buys at once or first asks
 * for a recipient account id.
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

import app.dispatch.TaskDispatcher;
import app.ui.DialogClickListener;
import settings.SkuListListener;
import settings.StringPair;
import software.torrozo.nebulous.R;

public class BuyPlasmaBoostFragment extends BaseFragment implements View.OnClickListener, SkuListListener
{
    public Button okButton;
    public Button boost2hButton;
    public Button boost1dButton;
    public Button boost7dButton;
    public TextView price2hText;
    public TextView price1dText;
    public TextView price7dText;
    public TextView statusText;
    public TextView boostStatusText;
    public CheckBox giftToFriendCheck;

    @Override
    public final View I0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_buy_plasma_boost, container, false);

        initView(view);

        // Each id must exist in fragment_buy_plasma_boost. If one is missing, findViewById returns
        // null and the first setEnabled or setText on that field throws.
        okButton = view.findViewById(R.id.bOk);
        boost2hButton = view.findViewById(R.id.bBoost2h);
        boost1dButton = view.findViewById(R.id.bBoost1d);
        boost7dButton = view.findViewById(R.id.bBoost7d);
        price2hText = view.findViewById(R.id.tvPrice2h);
        price1dText = view.findViewById(R.id.tvPrice1d);
        price7dText = view.findViewById(R.id.tvPrice7d);
        statusText = view.findViewById(R.id.tvStatus);
        boostStatusText = view.findViewById(R.id.tvCurrentBoost);
        giftToFriendCheck = view.findViewById(R.id.cbGiftToFriend);

        return view;
    }

    @Override
    public final void O0()
    {
        U = true;

        // The buttons start disabled so nothing can be bought before its price is known. Each one
        // is enabled again on its own in onSkuListLoaded, and only when its SKU is in the returned
        // list.
        boost2hButton.setEnabled(false);
        boost1dButton.setEnabled(false);
        boost7dButton.setEnabled(false);
        statusText.setVisibility(View.VISIBLE);
        boostStatusText.setVisibility(View.INVISIBLE);

        // These three SKU strings are repeated in onClick and onSkuListLoaded and must match
        // exactly. If one differs, that button is never enabled or never buys the intended item.
        final ArrayList<String> skuList = new ArrayList<>();
        skuList.add("plasma_boost_2h");
        skuList.add("plasma_boost_1d");
        skuList.add("plasma_boost_7d");
        activity.billingManager.querySkuPrices(skuList, this);

        activity.networkClient.getActiveEffects(new TaskDispatcher(22, this));
    }

    public static final int DEFAULT_INDEX = 0;
    /**
     * With the gift box unchecked, this calls billingManager.purchase(-1, id) directly. With it
     * checked, nothing is bought here: a dialog holding a numeric field and a warning is shown,
     * and its OK button gives this fragment, the SKU id and the field to DialogClickListener.
     */
    public final synchronized void purchaseBoost(final String id)
    {
        if (giftToFriendCheck.isChecked())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.Specify_Account_ID));
            EditText text = new EditText(activity);
            // Limits the keyboard to digits, but the field can still be empty when OK is pressed.
            text.setInputType(InputType.TYPE_CLASS_NUMBER);
            TextView warning = new TextView(activity);
            warning.setText(activity.getString(R.string.Warning) + "... " + activity.getString(R.string.gift_purchase_warning));
            builder.setPositiveButton(activity.getString(R.string.OK), new DialogClickListener(this, id, text, 8));
            // A null listener means Cancel only closes the dialog, and no purchase is started.
            builder.setNegativeButton(activity.getString(R.string.CANCEL), null);
            // The input field and the warning are stacked vertically in one layout, because the
            // dialog takes a single custom view.
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(text);
            layout.addView(warning);
            builder.setView(layout);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        else
            activity.billingManager.purchase(-1, id);
    }

    @Override
    public void onClick(View v)
    {
        // The clicked view is compared by reference with the stored buttons. Any other view does
        // nothing, and the OK button leaves the screen through onBackPressed.
        if (v == okButton)
            activity.onBackPressed();
        else if (v == boost2hButton)
            purchaseBoost("plasma_boost_2h");
        else if (v == boost1dButton)
            purchaseBoost("plasma_boost_1d");
        else if (v == boost7dButton)
            purchaseBoost("plasma_boost_7d");
    }

    @Override
    public final void S0(View view, Bundle savedInstanceState)
    {
        super.S0(view, savedInstanceState);

        // giftToFriendCheck gets no listener, because its state is only read when a buy button is
        // clicked.
        okButton.setOnClickListener(this);

        boost2hButton.setOnClickListener(this);
        boost1dButton.setOnClickListener(this);
        boost7dButton.setOnClickListener(this);
    }

    @Override
    public final void onSkuListLoaded(ArrayList skuList)
    {
        // If activity is null when the price reply arrives, the reply is ignored and no view is
        // touched.
        if (activity == null)
            return;

        if (skuList != null)
        {
            // This is an unchecked cast, so each element must be a StringPair whose first is the
            // SKU id and whose second is the price text to show. Each pair is checked against all
            // three ids. For example, a reply holding only plasma_boost_1d enables only the 1-day
            // button and leaves the other two disabled.
            for (StringPair pair : (ArrayList<StringPair>) skuList)
            {
                if (pair.first.equals("plasma_boost_2h"))
                {
                    price2hText.setText(pair.second);
                    boost2hButton.setEnabled(true);
                }

                if (pair.first.equals("plasma_boost_1d"))
                {
                    price1dText.setText(pair.second);
                    boost1dButton.setEnabled(true);
                }

                if (pair.first.equals("plasma_boost_7d"))
                {
                    price7dText.setText(pair.second);
                    boost7dButton.setEnabled(true);
                }
            }

            // A list that is not null but is empty still hides the status text, while all three
            // buttons stay disabled.
            statusText.setVisibility(View.INVISIBLE);
        }
        else
        {
            // A null list means the price query failed, so the status shows the error text and
            // every button stays disabled.
            statusText.setText(A0(R.string.ERROR));
            statusText.setVisibility(View.VISIBLE);
        }
    }
}
