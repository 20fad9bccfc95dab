/*
 * Offers three holiday skin packs bought through the store. onResume disables the pack buttons and
 * queries their SKUs, and onProductsLoaded labels, prices and enables each pack whose SKU came
 * back. A pack button calls purchasePack. That either opens the pack purchase for the player's own
 * account or, when the gift checkbox is ticked, first asks for a numeric account ID to send it to.
 */
package software.torrozo.nebulous.application;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import java.util.List;

import app.model.Product;
import app.model.AccountApi;

import app.dialog.DialogHelper;

import software.torrozo.nebulous.R;

import app.game.Holiday;

public class BuyPackFragment extends AccountHeaderFragment implements View.OnClickListener, AccountApi.HistoryListener
{
    Button doneButton;
    Button halloweenButton;
    Button xmasButton;
    Button vdayButton;

    TextView halloweenPriceText;
    TextView xmasPriceText;
    TextView vdayPriceText;
    TextView statusText;

    CheckBox giftToFriendCheckBox;

    public static final String TAG = BuyPackFragment.class.getName();

    /**
     * With gifting off, the pack purchase opens directly. With gifting on, a dialog collects the
     * recipient's account ID first, and the purchase starts only from its OK button.
     */
    private void purchasePack(final Holiday holiday)
    {
        if (giftToFriendCheckBox.isChecked())
        {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);

            builder.setTitle(activity.getString(R.string.Specify_Account_ID));
            final EditText accountIdInput = new EditText(activity);
            // The number input type only brings up a numeric keyboard; the text is still parsed
            // when OK is pressed.
            accountIdInput.setInputType(InputType.TYPE_CLASS_NUMBER);

            TextView warningText = new TextView(activity);
            warningText.setText(activity.getString(R.string.Warning) + "... " + activity.getString(R.string.gift_purchase_warning));

            builder.setPositiveButton(activity.getString(R.string.OK), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    MainActivity activity = BuyPackFragment.this.activity;
                    if (activity == null)
                        return;

                    // Integer.parseInt throws NumberFormatException on an empty field or a value
                    // above Integer.MAX_VALUE. That, and any exception from openPackMenu, is shown
                    // as an error alert with the exception message instead of starting a purchase.
                    try
                    {
                        activity.openPackMenu(holiday, Integer.parseInt(accountIdInput.getText().toString()));
                    }
                    catch (Exception ex)
                    {
                        DialogHelper.showAlert(BuyPackFragment.this.activity, BuyPackFragment.this.activity.getString(R.string.ERROR), ex.getMessage(), BuyPackFragment.this.activity.getString(R.string.OK));
                    }
                }
            });

            builder.setNegativeButton(activity.getString(R.string.CANCEL), null);
            // The ID input and the warning are stacked vertically as the dialog's custom view.
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);

            layout.addView(accountIdInput);
            layout.addView(warningText);
            builder.setView(layout);

            AlertDialog dialog = builder.create();
            dialog.show();
        }
        else
            activity.openPackMenuAtDefault(holiday);
    }

    @Override
    public void onProductsLoaded(List<Product> iapPrices)
    {
        if (activity == null)
            return;

        if (iapPrices != null)
        {
            for (Product detail : iapPrices)
            {
                // A pack's button text, store price string and enabled state are all set together,
                // only when its SKU is in the list.
                if (detail.sku.equals("pack_halloween"))
                {
                    halloweenButton.setText(getString(R.string.HALLOWEEN) + " " + getString(R.string.SKIN_PACK));
                    halloweenPriceText.setText(detail.price);
                    halloweenButton.setEnabled(true);
                }

                if (detail.sku.equals("pack_xmas"))
                {
                    xmasButton.setText(getString(R.string.CHRISTMAS) + " " + getString(R.string.SKIN_PACK));
                    xmasPriceText.setText(detail.price);
                    xmasButton.setEnabled(true);
                }
                if (detail.sku.equals("pack_vday"))
                {
                    vdayButton.setText((getString(R.string.VALENTINES_DAY) + " " + getString(R.string.SKIN_PACK)));
                    vdayPriceText.setText(detail.price);
                    vdayButton.setEnabled(true);
                }
            }
            statusText.setVisibility(View.INVISIBLE);
        }
        else
        {
            statusText.setText(getString(R.string.ERROR));
            statusText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view)
    {
        // Each pack button maps to its own Holiday value.
        if (view == doneButton)
        {
            activity.onBackPressed();
        }
        else if (view == halloweenButton)
        {
            purchasePack(Holiday.HALLOWEEN);
        }
        else if (view == xmasButton)
        {
            purchasePack(Holiday.XMAS);
        }
        else if (view == vdayButton)
        {
            purchasePack(Holiday.VDAY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_buy_pack, container, false);
        super.bindViews(view);

        doneButton = (Button) view.findViewById(R.id.bDone);
        giftToFriendCheckBox = (CheckBox) view.findViewById(R.id.cbGiftToFriend);

        halloweenButton = (Button) view.findViewById(R.id.bHalloween);
        xmasButton = (Button) view.findViewById(R.id.bXMas);
        vdayButton = (Button) view.findViewById(R.id.bVDay);

        statusText = (TextView) view.findViewById(R.id.tvStatus);
        halloweenPriceText = (TextView) view.findViewById(R.id.tvPriceHalloween);
        xmasPriceText = (TextView) view.findViewById(R.id.tvPriceXMas);
        vdayPriceText = (TextView) view.findViewById(R.id.tvPriceVDay);

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Buttons are disabled on every resume and re-enabled only by onProductsLoaded; the status
        // line stays visible until that reply arrives.
        statusText.setVisibility(View.VISIBLE);

        halloweenButton.setEnabled(false);
        xmasButton.setEnabled(false);
        vdayButton.setEnabled(false);

        // These SKU strings must match the ones onProductsLoaded compares against, or the packs
        // never become enabled.
        List<String> skus = new ArrayList<>();
        skus.add("pack_halloween");
        skus.add("pack_xmas");
        skus.add("pack_vday");

        activity.connectivityWatcher.querySkuDetails(skus, this);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        doneButton.setOnClickListener(this);
        halloweenButton.setOnClickListener(this);
        xmasButton.setOnClickListener(this);
        vdayButton.setOnClickListener(this);

    }

}
