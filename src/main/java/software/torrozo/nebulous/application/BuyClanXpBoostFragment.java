/*
 * Shows the clan XP boost shop and the clan's active boost. The shop has nine products: a 2x, 3x
 * or 4x multiplier for one day, seven days or permanently. Each resume disables every purchase
 * button and sends two account requests. The price list returns through onItemListLoaded, which
 * fills in prices and enables only the buttons whose product code appears. The active boost
 * returns through applyXpBoost. A product button click maps to a product code, and
 * showPurchaseConfirm builds a dialog quoting the displayed price; only its positive button calls
 * activity.purchaseItem.
 */
package software.torrozo.nebulous.application;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.model.AccountApi;
import app.game.Mode;
import app.game.RecordEntry;

import software.torrozo.nebulous.R;

/**
 * Implementing CoinPurchasesCallback lets onResume pass this instance straight to
 * requestPurchasePrices. The same instance is also the click listener for all ten buttons.
 */
public class BuyClanXpBoostFragment extends AccountHeaderFragment implements View.OnClickListener, AccountApi.CoinPurchasesCallback {
    public static final String TAG = BuyClanXpBoostFragment.class.getName();

    private TextView statusView;
    private TextView currentBoostView;
    private Button okButton;
    private Button doubleXp1dButton;
    private Button doubleXp7dButton;
    private Button doubleXpPermButton;
    private Button tripleXp1dButton;
    private Button tripleXp7dButton;
    private Button tripleXpPermButton;
    private Button quadXp1dButton;
    private Button quadXp7dButton;
    private Button quadXpPermButton;
    /**
     * onItemListLoaded writes the formatted price into these labels, and showPurchaseConfirm reads
     * the label text back, so a dialog quotes whatever a label currently shows.
     */
    private TextView doubleXp1dPrice;
    private TextView doubleXp7dPrice;
    private TextView doubleXpPermPrice;
    private TextView tripleXp1dPrice;
    private TextView tripleXp7dPrice;
    private TextView tripleXpPermPrice;
    private TextView quadXp1dPrice;
    private TextView quadXp7dPrice;
    private TextView quadXpPermPrice;

    /**
     * Target of the getActiveClanEffects callback. Only multiplier and totalDuration are read
     * here. For a multiplier of 1 or less the boost label keeps the INVISIBLE state set in
     * onResume, and only the header is refreshed.
     */
    private void applyXpBoost(int multiplier, int totalDuration, int remaining, int boostLevel, Mode mode, int challengeLevel, boolean reconnect, int challengePosition, int challengeTimeout, boolean privateGame, boolean locked) {
        // Returns early when activity is null, so a reply that arrives then changes nothing.
        if (activity == null)
            return;
        if (multiplier > 1) {
            // The end time is now plus totalDuration seconds; for example 86400 gives the same
            // clock time tomorrow. For -1 the computed string exists but is not shown.
            Calendar timeout = Calendar.getInstance();
            timeout.setTime(new Date());
            timeout.add(Calendar.SECOND, totalDuration);
            // Short date plus short time, formatted for the device locale.
            String xpBoostEnds = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault()).format(timeout.getTime());
            String extra = multiplier + "x " + getString(R.string.XP_Boost);
            // A duration of -1 marks a permanent boost
            if (totalDuration != -1) {
                extra += " " + getString(R.string.until) + " " + xpBoostEnds;
            } else {
                extra += " " + getString(R.string.Permanent);
            }
            currentBoostView.setText(extra);
            currentBoostView.setVisibility(View.VISIBLE);
            // Colour by multiplier: 2 is cyan, 3 is hot pink, 4 is medium purple, and any other
            // value above 1 is lime.
            switch (multiplier) {
                case 2:
                    currentBoostView.setTextColor(getResources().getColor(R.color.Cyan));
                    break;
                case 3:
                    currentBoostView.setTextColor(getResources().getColor(R.color.HotPink));
                    break;
                case 4:
                    currentBoostView.setTextColor(getResources().getColor(R.color.MediumPurple));
                    break;
                default:
                    currentBoostView.setTextColor(getResources().getColor(R.color.Lime));
            }
        }
        // Runs for every multiplier once activity is set, so the header is in clan mode after each
        // effects reply.
        updateHeaderMode(HeaderMode.CLAN);
    }

    /**
     * Each entry's name is compared with the nine product codes, and its score is the price. Names
     * that match no code are ignored. A product absent from the list keeps the disabled button
     * from onResume and an unchanged price label. The price is grouped for the device locale; for
     * example 12500 shows as 12,500 in an English locale.
     */
    @Override
    public void onItemListLoaded(List<RecordEntry> itemList) {
        if (activity == null)
            return;

        for (RecordEntry recordEntry : itemList) {
            if (recordEntry.name.equals("XP_2X_1D")) {
                doubleXp1dPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(recordEntry.score));
                doubleXp1dButton.setEnabled(true);
            }
            if (recordEntry.name.equals("XP_2X_7D")) {
                doubleXp7dPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(recordEntry.score));
                doubleXp7dButton.setEnabled(true);
            }
            if (recordEntry.name.equals("XP_2X_PERM_CLAN")) {
                doubleXpPermPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(recordEntry.score));
                doubleXpPermButton.setEnabled(true);
            }
            if (recordEntry.name.equals("XP_3X_1D")) {
                tripleXp1dPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(recordEntry.score));
                tripleXp1dButton.setEnabled(true);
            }
            if (recordEntry.name.equals("XP_3X_7D")) {
                tripleXp7dPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(recordEntry.score));
                tripleXp7dButton.setEnabled(true);
            }
            if (recordEntry.name.equals("XP_3X_PERM_CLAN")) {
                tripleXpPermPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(recordEntry.score));
                tripleXpPermButton.setEnabled(true);
            }
            if (recordEntry.name.equals("XP_4X_1D")) {
                quadXp1dPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(recordEntry.score));
                quadXp1dButton.setEnabled(true);
            }
            if (recordEntry.name.equals("XP_4X_7D")) {
                quadXp7dPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(recordEntry.score));
                quadXp7dButton.setEnabled(true);
            }
            if (recordEntry.name.equals("XP_4X_PERM_CLAN")) {
                quadXpPermPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(recordEntry.score));
                quadXpPermButton.setEnabled(true);
            }
        }
        // The status reads connected once the list has been walked, even when no product matched.
        statusView.setText(getString(R.string.CONNECTED));
    }

    /**
     * The message joins the multiplier word, the term (1 or 7 days, or permanent), the matching
     * price label's current text, and the clan and plasma labels. A code that matches none of the
     * nine leaves the dialog without a message. productCode is final because the purchase listener
     * captures it.
     */
    private void showPurchaseConfirm(final String productCode) {
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setIcon(android.R.drawable.ic_dialog_alert);
        adb.setTitle(getString(R.string.Confirm_Purchase));

        if (productCode.equals("XP_2X_1D")) {
            adb.setMessage(getString(R.string.Double) + " " + getString(R.string.XP) + " 1 " + getString(R.string.Days) + "\n" + getString(R.string.Cost_) + " " + doubleXp1dPrice.getText() + " " + getString(R.string.Clan) + " " + getString(R.string.Plasma));
        }

        if (productCode.equals("XP_2X_7D")) {
            adb.setMessage(getString(R.string.Double) + " " + getString(R.string.XP) + " 7 " + getString(R.string.Days) + "\n" + getString(R.string.Cost_) + " " + doubleXp7dPrice.getText() + " " + getString(R.string.Clan) + " " + getString(R.string.Plasma));
        }

        if (productCode.equals("XP_2X_PERM_CLAN")) {
            adb.setMessage(getString(R.string.Double) + " " + getString(R.string.XP) + " " + getString(R.string.Permanent) + "\n" + getString(R.string.Cost_) + " " + doubleXpPermPrice.getText() + " " + getString(R.string.Clan) + " " + getString(R.string.Plasma));
        }

        if (productCode.equals("XP_3X_1D")) {
            adb.setMessage(getString(R.string.Triple) + " " + getString(R.string.XP) + " 1 " + getString(R.string.Days) + "\n" + getString(R.string.Cost_) + " " + tripleXp1dPrice.getText() + " " + getString(R.string.Clan) + " " + getString(R.string.Plasma));
        }

        if (productCode.equals("XP_3X_7D")) {
            adb.setMessage(getString(R.string.Triple) + " " + getString(R.string.XP) + " 7 " + getString(R.string.Days) + "\n" + getString(R.string.Cost_) + " " + tripleXp7dPrice.getText() + " " + getString(R.string.Clan) + " " + getString(R.string.Plasma));
        }

        if (productCode.equals("XP_3X_PERM_CLAN")) {
            adb.setMessage(getString(R.string.Triple) + " " + getString(R.string.XP) + " " + getString(R.string.Permanent) + "\n" + getString(R.string.Cost_) + " " + tripleXpPermPrice.getText() + " " + getString(R.string.Clan) + " " + getString(R.string.Plasma));
        }

        if (productCode.equals("XP_4X_1D")) {
            adb.setMessage(getString(R.string.Quad) + " " + getString(R.string.XP) + " 1 " + getString(R.string.Days) + "\n" + getString(R.string.Cost_) + " " + quadXp1dPrice.getText() + " " + getString(R.string.Clan) + " " + getString(R.string.Plasma));
        }

        if (productCode.equals("XP_4X_7D")) {
            adb.setMessage(getString(R.string.Quad) + " " + getString(R.string.XP) + " 7 " + getString(R.string.Days) + "\n" + getString(R.string.Cost_) + " " + quadXp7dPrice.getText() + " " + getString(R.string.Clan) + " " + getString(R.string.Plasma));
        }

        if (productCode.equals("XP_4X_PERM_CLAN")) {
            adb.setMessage(getString(R.string.Quad) + " " + getString(R.string.XP) + " " + getString(R.string.Permanent) + "\n" + getString(R.string.Cost_) + " " + quadXpPermPrice.getText() + " " + getString(R.string.Clan) + " " + getString(R.string.Plasma));
        }

        adb.setPositiveButton(getString(R.string.PURCHASE), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (activity == null)
                    return;
                // purchaseItem gets the product code plus the fixed arguments 0, -1 and null.
                // Nothing in this class refreshes the boost label after a purchase; the label is
                // rebuilt on the next onResume.
                activity.purchaseItem(productCode, 0, -1, null);
            }
        });

        // No listener is set, so Cancel only dismisses the dialog.
        adb.setNegativeButton(getString(R.string.CANCEL), null);
        adb.show();
    }

    /**
     * Matches the clicked view by identity against the bound buttons. OK leaves through the
     * activity's back handling, and each product button opens the confirmation for its own code.
     * Any other view does nothing.
     */
    @Override
    public void onClick(View view) {
        if (view == okButton) {
            activity.onBackPressed();
        } else if (view == doubleXp1dButton) {
            showPurchaseConfirm("XP_2X_1D");
        } else if (view == doubleXp7dButton) {
            showPurchaseConfirm("XP_2X_7D");
        } else if (view == doubleXpPermButton) {
            showPurchaseConfirm("XP_2X_PERM_CLAN");
        } else if (view == tripleXp1dButton) {
            showPurchaseConfirm("XP_3X_1D");
        } else if (view == tripleXp7dButton) {
            showPurchaseConfirm("XP_3X_7D");
        } else if (view == tripleXpPermButton) {
            showPurchaseConfirm("XP_3X_PERM_CLAN");
        } else if (view == quadXp1dButton) {
            showPurchaseConfirm("XP_4X_1D");
        } else if (view == quadXp7dButton) {
            showPurchaseConfirm("XP_4X_7D");
        } else if (view == quadXpPermButton) {
            showPurchaseConfirm("XP_4X_PERM_CLAN");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment's container attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_buy_clan_xp_boost, container, false);

        // The superclass binds its header views from the same layout before this class looks up
        // its own views.
        super.bindViews(view);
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
        doubleXp1dPrice = (TextView) view.findViewById(R.id.tvDoubleXP1dPrice);
        doubleXp7dPrice = (TextView) view.findViewById(R.id.tvDoubleXP7dPrice);
        doubleXpPermPrice = (TextView) view.findViewById(R.id.tvDoubleXPPermPrice);
        tripleXp1dPrice = (TextView) view.findViewById(R.id.tvTripleXP1dPrice);
        tripleXp7dPrice = (TextView) view.findViewById(R.id.tvTripleXP7dPrice);
        tripleXpPermPrice = (TextView) view.findViewById(R.id.tvTripleXPPermPrice);
        quadXp1dPrice = (TextView) view.findViewById(R.id.tvQuadXP1dPrice);
        quadXp7dPrice = (TextView) view.findViewById(R.id.tvQuadXP7dPrice);
        quadXpPermPrice = (TextView) view.findViewById(R.id.tvQuadXPPermPrice);
        statusView = (TextView) view.findViewById(R.id.tvStatus);
        currentBoostView = (TextView) view.findViewById(R.id.tvCurrentXPBoost);
        return view;
    }

    /**
     * Resets the screen on every resume so old prices and an old boost are not presented as
     * current. Buttons stay disabled until the new price list names their product.
     */
    @Override
    public void onResume() {
        super.onResume();
        doubleXp1dButton.setEnabled(false);
        doubleXp7dButton.setEnabled(false);
        doubleXpPermButton.setEnabled(false);
        tripleXp1dButton.setEnabled(false);
        tripleXp7dButton.setEnabled(false);
        tripleXpPermButton.setEnabled(false);
        quadXp1dButton.setEnabled(false);
        quadXp7dButton.setEnabled(false);
        quadXpPermButton.setEnabled(false);
        statusView.setText(getString(R.string.Loading___));
        currentBoostView.setVisibility(View.INVISIBLE);
        updateHeaderMode(HeaderMode.CLAN);
        // Replies come back through onItemListLoaded, since this fragment is the callback, and
        // through applyXpBoost for the active effects.
        activity.account.requestPurchasePrices(false, this);
        // The lambda forwards all eleven values to applyXpBoost unchanged.
        activity.account.getActiveClanEffects((multiplier, totalDuration, remaining, boostLevel, mode, challengeLevel, reconnect, challengePosition, challengeTimeout, privateGame, locked) -> applyXpBoost(multiplier, totalDuration, remaining, boostLevel, mode, challengeLevel, reconnect, challengePosition, challengeTimeout, privateGame, locked));
    }

    /**
     * Listeners are attached here because the fields were already bound in onCreateView. Price
     * labels and the status and boost views take no clicks.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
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
    }
}
