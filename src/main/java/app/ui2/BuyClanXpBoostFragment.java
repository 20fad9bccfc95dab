/*
 * Shows the clan XP boost shop: four multipliers (2x to 5x), each sold for 1 day, 7 days or
 * permanently, with prices loaded from the server. onCreateView binds the twelve button and
 * price-label pairs, and onViewCreated makes this fragment their single click listener. O0
 * disables every purchase button, shows a loading status, requests the price list (returned
 * through onList) and separately requests the clan's active effects. onList writes each known
 * offer's formatted cost into its label and enables that offer's button. A click routes the offer
 * ID to showPurchaseConfirm, which builds the confirmation dialog from the displayed label text.
 */
package app.ui2;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import app.dispatch.TaskDispatcher;
import app.game.AutoclickPrice;
import settings.AccountApi;
import settings.ListCallback;
import settings.RequestCallback;
import software.torrozo.nebulous.R;
import app.ui.DialogActionListener;

public class BuyClanXpBoostFragment extends AccountInfoFragment implements View.OnClickListener, ListCallback {

    public static final int UNSET_ID = 0;

    /**
     * Twelve purchase buttons, one per multiplier and duration, plus okButton, which leaves the
     * screen; each purchase button matches one offer ID string used in onList, showPurchaseConfirm
     * and onClick.
     */
    public Button okButton, doubleXp1dButton, doubleXp7dButton, doubleXpPermButton, tripleXp1dButton, tripleXp7dButton, tripleXpPermButton,
            quadXp1dButton, quadXp7dButton, quadXpPermButton, quinXp1dButton, quinXp7dButton, quinXpPermButton;
    /**
     * Each price label pairs with the button of the same name; showPurchaseConfirm reads its shown
     * text back, so these labels are the only place the loaded price is kept.
     */
    public TextView doubleXp1dPrice, doubleXp7dPrice, doubleXpPermPrice, tripleXp1dPrice, tripleXp7dPrice, tripleXpPermPrice, quadXp1dPrice,
            quadXp7dPrice, quadXpPermPrice, quinXp1dPrice, quinXp7dPrice, quinXpPermPrice, statusText, currentXpBoostText;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy_clan_xp_boost, container, false);
        injectMeIntoScreen(view);

        // findViewById returns null for an ID the layout lacks, and the casts pass null through,
        // so a missing view only fails later in onViewCreated or O0 when a method is called on it.
        okButton = (Button) view.findViewById(R.id.bOk);

        doubleXp1dButton = (Button) view.findViewById(R.id.bDoubleXP1d);
        doubleXp7dButton = (Button) view.findViewById(R.id.bDoubleXP7d);
        doubleXpPermButton = (Button) view.findViewById(R.id.bDoubleXPPerm);
        tripleXp1dButton = (Button) view.findViewById(R.id.bTripleXP1d);
        tripleXp7dButton = (Button) view.findViewById(R.id.bTripleXP7d);
        tripleXpPermButton = (Button) view.findViewById(R.id.bTripleXPPerm);
        quadXp1dButton = (Button) view.findViewById(R.id.bQuadXP1d);
        quadXp7dButton = (Button) view.findViewById(R.id.bQuadXP7d);
        quadXpPermButton = (Button) view.findViewById(R.id.bQuadXPPerm);
        quinXp1dButton = (Button) view.findViewById(R.id.bQuinXP1d);
        quinXp7dButton = (Button) view.findViewById(R.id.bQuinXP7d);
        quinXpPermButton = (Button) view.findViewById(R.id.bQuinXPPerm);

        doubleXp1dPrice = (TextView) view.findViewById(R.id.tvDoubleXP1dPrice);
        doubleXp7dPrice = (TextView) view.findViewById(R.id.tvDoubleXP7dPrice);
        doubleXpPermPrice = (TextView) view.findViewById(R.id.tvDoubleXPPermPrice);
        tripleXp1dPrice = (TextView) view.findViewById(R.id.tvTripleXP1dPrice);
        tripleXp7dPrice = (TextView) view.findViewById(R.id.tvTripleXP7dPrice);
        tripleXpPermPrice = (TextView) view.findViewById(R.id.tvTripleXPPermPrice);
        quadXp1dPrice = (TextView) view.findViewById(R.id.tvQuadXP1dPrice);
        quadXp7dPrice = (TextView) view.findViewById(R.id.tvQuadXP7dPrice);
        quadXpPermPrice = (TextView) view.findViewById(R.id.tvQuadXPPermPrice);
        quinXp1dPrice = (TextView) view.findViewById(R.id.tvQuinXP1dPrice);
        quinXp7dPrice = (TextView) view.findViewById(R.id.tvQuinXP7dPrice);
        quinXpPermPrice = (TextView) view.findViewById(R.id.tvQuinXPPermPrice);

        statusText = (TextView) view.findViewById(R.id.tvStatus);
        currentXpBoostText = (TextView) view.findViewById(R.id.tvCurrentXPBoost);
        return view;
    }

    @Override
    public final void O0() {
        U = true;
        // Every purchase button starts disabled on each reload, so nothing can be bought until
        // onList has supplied that offer's price; any offer absent from the server list stays
        // disabled.
        doubleXp1dButton.setEnabled(false);
        doubleXp7dButton.setEnabled(false);
        doubleXpPermButton.setEnabled(false);
        tripleXp1dButton.setEnabled(false);
        tripleXp7dButton.setEnabled(false);
        tripleXpPermButton.setEnabled(false);
        quadXp1dButton.setEnabled(false);
        quadXp7dButton.setEnabled(false);
        quadXpPermButton.setEnabled(false);
        quinXp1dButton.setEnabled(false);
        quinXp7dButton.setEnabled(false);
        quinXpPermButton.setEnabled(false);

        // Stays as the loading text until onList replaces it after the price list arrives.
        statusText.setText(getString(R.string.Loading___));
        currentXpBoostText.setVisibility(View.INVISIBLE);
        refreshOnUiThread(TargetKind.CLAN);
        // Passing this as the ListCallback means the price list is delivered to onList below.
        activity.accountApi.getPurchasePrices(false, this);
        AccountApi api = activity.accountApi;
        // The active-effects request is a separate round trip whose result goes through the
        // dispatcher built with this fragment, not through onList, so the two responses may come
        // back in either order.
        TaskDispatcher dispatcher = new TaskDispatcher(20, this);
        api.sendRequest("GetActiveClanEffects", null, 1, new RequestCallback(api, dispatcher, 0));
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All thirteen buttons share this listener; onClick tells them apart by comparing the View
        // reference with each stored field.
        okButton.setOnClickListener(this);

        doubleXp1dButton.setOnClickListener(this);
        doubleXp7dButton.setOnClickListener(this);
        doubleXpPermButton.setOnClickListener(this);
        tripleXp1dButton.setOnClickListener(this);
        tripleXp7dButton.setOnClickListener(this);
        tripleXpPermButton.setOnClickListener(this);
        quadXp1dButton.setOnClickListener(this);
        quadXp7dButton.setOnClickListener(this);
        quadXpPermButton.setOnClickListener(this);
        quinXp1dButton.setOnClickListener(this);
        quinXp7dButton.setOnClickListener(this);
        quinXpPermButton.setOnClickListener(this);
    }

    @Override
    public final void onList(ArrayList data) {
        // The response can arrive after the fragment has lost its activity; returning early skips
        // touching views and calling getString then.
        if (activity == null) return;
        // The list is cast unchecked, so an element that is not an AutoclickPrice throws
        // ClassCastException here; each element is tested against all twelve IDs, unknown IDs are
        // ignored, and a repeated ID overwrites the earlier price.
        for (AutoclickPrice price : (ArrayList<AutoclickPrice>) data) {
            if (price.id.equals("XP_2X_1D")) {
                // Costs use the device locale's grouping, e.g. a cost of 12500 shows as "12,500"
                // in an English locale and "12.500" in a German one.
                doubleXp1dPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(price.cost));
                doubleXp1dButton.setEnabled(true);
            }

            if (price.id.equals("XP_2X_7D")) {
                doubleXp7dPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(price.cost));
                doubleXp7dButton.setEnabled(true);
            }

            if (price.id.equals("XP_2X_PERM_CLAN")) {
                doubleXpPermPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(price.cost));
                doubleXpPermButton.setEnabled(true);
            }

            if (price.id.equals("XP_3X_1D")) {
                tripleXp1dPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(price.cost));
                tripleXp1dButton.setEnabled(true);
            }

            if (price.id.equals("XP_3X_7D")) {
                tripleXp7dPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(price.cost));
                tripleXp7dButton.setEnabled(true);
            }

            if (price.id.equals("XP_3X_PERM_CLAN")) {
                tripleXpPermPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(price.cost));
                tripleXpPermButton.setEnabled(true);
            }

            if (price.id.equals("XP_4X_1D")) {
                quadXp1dPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(price.cost));
                quadXp1dButton.setEnabled(true);
            }

            if (price.id.equals("XP_4X_7D")) {
                quadXp7dPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(price.cost));
                quadXp7dButton.setEnabled(true);
            }

            if (price.id.equals("XP_4X_PERM_CLAN")) {
                quadXpPermPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(price.cost));
                quadXpPermButton.setEnabled(true);
            }

            if (price.id.equals("XP_5X_1D")) {
                quinXp1dPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(price.cost));
                quinXp1dButton.setEnabled(true);
            }

            if (price.id.equals("XP_5X_7D")) {
                quinXp7dPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(price.cost));
                quinXp7dButton.setEnabled(true);
            }

            if (price.id.equals("XP_5X_PERM_CLAN")) {
                quinXpPermPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(price.cost));
                quinXpPermButton.setEnabled(true);
            }
        }

        // Set once the loop ends whatever matched, so an empty list still shows the connected
        // status with every button left disabled.
        statusText.setText(getString(R.string.CONNECTED));
    }

    /**
     * Builds the confirmation for one offer ID. The message is "<multiplier> XP <duration>"
     * followed on the next line by the cost taken from that offer's price label and the localized
     * clan and plasma words. The dialog is shown whether or not the ID matched one of the twelve
     * message branches, and Cancel has a null listener, so it only dismisses.
     */
    public final void showPurchaseConfirm(String xpBoostID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(getString(R.string.Confirm_Purchase));
        // For "XP_2X_7D" with a label showing "12,500", the message reads in English roughly
        // "Double XP 7 Days" then "Cost 12,500 Clan Plasma".
        if (xpBoostID.equals("XP_2X_1D")) builder.setMessage(getString(R.string.Double) + " " + getString(R.string.XP) + " 1 " + getString(R.string.Days) + "\n" + getString(R.string.Cost_) + " " + doubleXp1dPrice.getText() + " " + getString(R.string.Clan) + " " + getString(R.string.Plasma));
        if (xpBoostID.equals("XP_2X_7D")) builder.setMessage(getString(R.string.Double) + " " + getString(R.string.XP) + " 7 " + getString(R.string.Days) + "\n" + getString(R.string.Cost_) + " " + doubleXp7dPrice.getText() + " " + getString(R.string.Clan) + " " + getString(R.string.Plasma));
        if (xpBoostID.equals("XP_2X_PERM_CLAN")) builder.setMessage(getString(R.string.Double) + " " + getString(R.string.XP) + " " + getString(R.string.Permanent) + "\n" + getString(R.string.Cost_) + " " + doubleXpPermPrice.getText() + " " + getString(R.string.Clan) + " " + getString(R.string.Plasma));
        if (xpBoostID.equals("XP_3X_1D")) builder.setMessage(getString(R.string.Triple) + " " + getString(R.string.XP) + " 1 " + getString(R.string.Days) + "\n" + getString(R.string.Cost_) + " " + tripleXp1dPrice.getText() + " " + getString(R.string.Clan) + " " + getString(R.string.Plasma));
        if (xpBoostID.equals("XP_3X_7D"))builder.setMessage(getString(R.string.Triple) + " " + getString(R.string.XP) + " 7 " + getString(R.string.Days) + "\n" + getString(R.string.Cost_) + " " + tripleXp7dPrice.getText() + " " + getString(R.string.Clan) + " " + getString(R.string.Plasma));
        if (xpBoostID.equals("XP_3X_PERM_CLAN")) builder.setMessage(getString(R.string.Triple) + " " + getString(R.string.XP) + " " + getString(R.string.Permanent) + "\n" + getString(R.string.Cost_) + " " + tripleXpPermPrice.getText() + " " + getString(R.string.Clan) + " " + getString(R.string.Plasma));
        if (xpBoostID.equals("XP_4X_1D")) builder.setMessage(getString(R.string.Quad) + " " + getString(R.string.XP) + " 1 " + getString(R.string.Days) + "\n" + getString(R.string.Cost_) + " " + quadXp1dPrice.getText() + " " + getString(R.string.Clan) + " " + getString(R.string.Plasma));
        if (xpBoostID.equals("XP_4X_7D")) builder.setMessage(getString(R.string.Quad) + " " + getString(R.string.XP) + " 7 " + getString(R.string.Days) + "\n" + getString(R.string.Cost_) + " " + quadXp7dPrice.getText() + " " + getString(R.string.Clan) + " " + getString(R.string.Plasma));
        if (xpBoostID.equals("XP_4X_PERM_CLAN")) builder.setMessage(getString(R.string.Quad) + " " + getString(R.string.XP) + " " + getString(R.string.Permanent) + "\n" + getString(R.string.Cost_) + " " + quadXpPermPrice.getText() + " " + getString(R.string.Clan) + " " + getString(R.string.Plasma));
        if (xpBoostID.equals("XP_5X_1D")) builder.setMessage(getString(R.string.Quin) + " " + getString(R.string.XP) + " 1 " + getString(R.string.Days) + "\n" + getString(R.string.Cost_) + " " + quinXp1dPrice.getText() + " " + getString(R.string.Clan) + " " + getString(R.string.Plasma));
        if (xpBoostID.equals("XP_5X_7D")) builder.setMessage(getString(R.string.Quin) + " " + getString(R.string.XP) + " 7 " + getString(R.string.Days) + "\n" + getString(R.string.Cost_) + " " + quinXp7dPrice.getText() + " " + getString(R.string.Clan) + " " + getString(R.string.Plasma));
        if (xpBoostID.equals("XP_5X_PERM_CLAN")) builder.setMessage(getString(R.string.Quin) + " " + getString(R.string.XP) + " " + getString(R.string.Permanent) + "\n" + getString(R.string.Cost_) + " " + quinXpPermPrice.getText() + " " + getString(R.string.Clan) + " " + getString(R.string.Plasma));
        // PURCHASE passes this fragment, the code 10 and the offer ID to DialogActionListener; the
        // purchase itself is not sent from this class.
        builder.setPositiveButton(getString(R.string.PURCHASE), new DialogActionListener(this, 10, xpBoostID));
        builder.setNegativeButton(getString(R.string.CANCEL), null);
        builder.show();
    }

    @Override
    public final void onClick(View v) {
        // okButton leaves the screen, every other button maps to its fixed offer ID, and a view
        // matching none of them does nothing.
        if (v == okButton) activity.onBackPressed();
        else if (v == doubleXp1dButton) showPurchaseConfirm("XP_2X_1D");
        else if (v == doubleXp7dButton) showPurchaseConfirm("XP_2X_7D");
        else if (v == doubleXpPermButton) showPurchaseConfirm("XP_2X_PERM_CLAN");
        else if (v == tripleXp1dButton) showPurchaseConfirm("XP_3X_1D");
        else if (v == tripleXp7dButton) showPurchaseConfirm("XP_3X_7D");
        else if (v == tripleXpPermButton) showPurchaseConfirm("XP_3X_PERM_CLAN");
        else if (v == quadXp1dButton) showPurchaseConfirm("XP_4X_1D");
        else if (v == quadXp7dButton) showPurchaseConfirm("XP_4X_7D");
        else if (v == quadXpPermButton) showPurchaseConfirm("XP_4X_PERM_CLAN");
        else if (v == quinXp1dButton) showPurchaseConfirm("XP_5X_1D");
        else if (v == quinXp7dButton) showPurchaseConfirm("XP_5X_7D");
        else if (v == quinXpPermButton) showPurchaseConfirm("XP_5X_PERM_CLAN");
    }
}
