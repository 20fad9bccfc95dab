/*
 * Lists purchase records with item type, order id and activation date. Records marked fromServer
 * show a check mark. The others show an Activate button that redeems the purchase through
 * activity.account, using the record's token, package name and sku.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Locale;

import app.model.PurchaseRecord;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public class PurchaseAdapter2 extends ArrayAdapter<PurchaseRecord>
{
    private final MainActivity activity;

    public PurchaseAdapter2(MainActivity a)
    {
        super(a, R.layout.item_purchase);
        activity = a;
    }

    private void activate(final PurchaseRecord pr, View v)
    {
        // Passes the record's own fields to redeemPurchase; targetAccountId goes through
        // unchanged, including -1.
        activity.account.redeemPurchase(pr.type, pr.token, pr.packageName, pr.sku, pr.targetAccountId);
    }

    private void buy(final PurchaseRecord pr, View v)
    {
        // Starts a purchase through connectivityWatcher for the same type and target account.
        activity.connectivityWatcher.purchaseItem(pr.type, pr.targetAccountId);
    }

    @Override
    public View getView(int i, View view, ViewGroup parent)
    {
        if (view == null)
        {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_purchase, parent, false);
        }

        final PurchaseRecord pr = this.getItem(i);

        final TextView tvName = view.findViewById(R.id.tvName);
        final TextView tvStatus = view.findViewById(R.id.tvStatus);
        final TextView tvDate = view.findViewById(R.id.tvDate);
        final Button bActivate = view.findViewById(R.id.bActivate);
        final Button bBuy = view.findViewById(R.id.bBuy);
        final ImageView ivCheck = view.findViewById(R.id.ivCheck);

        String itemType = pr.type;
        // targetAccountId -1 shows only the type; any other value is appended, so type X with
        // target 42 reads "X -> 42".
        tvName.setText(pr.targetAccountId == -1 ? itemType : itemType + " -> " + pr.targetAccountId);
        tvStatus.setText(pr.orderId);
        // Uses a short date and a medium time in the device locale. The date is set only when
        // activatedDate is present; otherwise the date text is cleared.
        if (pr.activatedDate != null)
            tvDate.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, Locale.getDefault()).format(pr.activatedDate));
        else
            tvDate.setText("");

        // fromServer chooses between a check mark and an Activate button; the buy button stays
        // hidden for every record.
        if (pr.fromServer)
        {
            bBuy.setVisibility(View.GONE);
            bActivate.setVisibility(View.GONE);
            ivCheck.setVisibility(View.VISIBLE);
        }
        else
        {
            bBuy.setVisibility(View.GONE);
            bActivate.setVisibility(View.VISIBLE);
            ivCheck.setVisibility(View.GONE);
        }

        // Listeners are set on every bind so that a recycled row acts on its current record.
        bActivate.setOnClickListener(view1 -> activate(pr, view1));
        bBuy.setOnClickListener(view12 -> buy(pr, view12));

        return view;
    }
}
