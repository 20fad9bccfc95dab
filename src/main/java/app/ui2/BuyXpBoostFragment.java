/*
 * Shows a screen of XP boost offers at four multipliers (2x to 5x) and three durations, each with
 * a buy button and a price label. On every resume the twelve buy buttons are disabled and new
 * prices and active effects are requested. onList then fills the prices map and the labels, and
 * enables only those buttons whose offer id came back. A click maps its button to an offer id, and
 * showPurchaseDialog checks the stored price against the plasma balance to offer either the
 * purchase or a plasma action. The checkbox sends an UpdateSettings request, and settingPending
 * ties that request to the later onAutoPlayChanged reply.
 */
package app.ui2;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import app.dispatch.TaskDispatcher;
import app.game.AutoclickPrice;
import app.res.PermissionCompat;
import app.ui.DialogActionListener;
import settings.ViewHelpers;
import settings.AccountApi;
import settings.ApiParams;
import settings.ListCallback;
import settings.SettingsUpdateHandler;
import settings.ToggleListener;
import software.torrozo.nebulous.R;
import com.facebook.login.g_2;

/**
 * Serves as its own listener for every role it implements: button clicks, the price list, checkbox
 * changes and settings toggles. Only onAutoPlayChanged among the toggle callbacks does any work.
 */
public class BuyXpBoostFragment extends AccountInfoFragment implements View.OnClickListener, ListCallback, CompoundButton.OnCheckedChangeListener, ToggleListener
{
    public Button closeButton;
    public Button doubleXp1hrButton;
    public Button doubleXp24hrButton;
    public Button doubleXpPermButton;
    public Button tripleXp1hrButton;
    public Button tripleXp24hrButton;
    public Button tripleXpPermButton;
    public Button quadXp1hrButton;
    public Button quadXp24hrButton;
    public Button quadXpPermButton;
    public Button quinXp1hrButton;
    public Button quinXp24hrButton;
    public Button quinXpPermButton;
    public TextView doubleXp1hrPrice;
    public TextView doubleXp24hrPrice;
    public TextView doubleXpPermPrice;
    public TextView tripleXp1hrPrice;
    public TextView tripleXp24hrPrice;
    public TextView tripleXpPermPrice;
    public TextView quadXp1hrPrice;
    public TextView quadXp24hrPrice;
    public TextView quadXpPermPrice;
    public TextView quinXp1hrPrice;
    public TextView quinXp24hrPrice;
    public TextView quinXpPermPrice;
    public TextView statusText;
    public TextView currentXpBoostText;
    public CheckBox enabledCheckBox;

    /**
     * Maps offer ids such as "XP_2X_1HR" to their plasma price, as filled by onList. Entries are
     * never removed, so a price from an earlier resume stays until a later reply overwrites it.
     */
    public final HashMap<String, Integer> prices = new HashMap<>();

    /**
     * Set when this screen sends its own settings change and cleared when onAutoPlayChanged
     * handles the reply. Other toggle notifications only refresh the checkbox and show no dialog.
     */
    public boolean settingPending = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_buy_xp_boost, container, false);

        doBindViews(v);

        // Every view field is looked up here, because onViewCreated and onResume run after this
        // method and use them without null checks.
        closeButton = v.findViewById(R.id.bOk);
        doubleXp1hrButton = v.findViewById(R.id.bDoubleXP1hr);
        doubleXp24hrButton = v.findViewById(R.id.bDoubleXP24hr);
        doubleXpPermButton = v.findViewById(R.id.bDoubleXPPerm);
        tripleXp1hrButton = v.findViewById(R.id.bTripleXP1hr);
        tripleXp24hrButton = v.findViewById(R.id.bTripleXP24hr);
        tripleXpPermButton = v.findViewById(R.id.bTripleXPPerm);
        quadXp1hrButton = v.findViewById(R.id.bQuadXP1hr);
        quadXp24hrButton = v.findViewById(R.id.bQuadXP24hr);
        quadXpPermButton = v.findViewById(R.id.bQuadXPPerm);
        quinXp1hrButton = v.findViewById(R.id.bQuinXP1hr);
        quinXp24hrButton = v.findViewById(R.id.bQuinXP24hr);
        quinXpPermButton = v.findViewById(R.id.bQuinXPPerm);
        doubleXp1hrPrice = v.findViewById(R.id.tvDoubleXP1hrPrice);
        doubleXp24hrPrice = v.findViewById(R.id.tvDoubleXP24hrPrice);
        doubleXpPermPrice = v.findViewById(R.id.tvDoubleXPPermPrice);
        tripleXp1hrPrice = v.findViewById(R.id.tvTripleXP1hrPrice);
        tripleXp24hrPrice = v.findViewById(R.id.tvTripleXP24hrPrice);
        tripleXpPermPrice = v.findViewById(R.id.tvTripleXPPermPrice);
        quadXp1hrPrice = v.findViewById(R.id.tvQuadXP1hrPrice);
        quadXp24hrPrice = v.findViewById(R.id.tvQuadXP24hrPrice);
        quadXpPermPrice = v.findViewById(R.id.tvQuadXPPermPrice);
        quinXp1hrPrice = v.findViewById(R.id.tvQuinXP1hrPrice);
        quinXp24hrPrice = v.findViewById(R.id.tvQuinXP24hrPrice);
        quinXpPermPrice = v.findViewById(R.id.tvQuinXPPermPrice);
        statusText = v.findViewById(R.id.tvStatus);
        currentXpBoostText = v.findViewById(R.id.tvCurrentXPBoost);
        enabledCheckBox = v.findViewById(R.id.cbEnabled);

        return v;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Each buy button stays disabled until onList reports a price for its id, so an offer
        // missing from the reply can never be clicked. The same happens when returning to the
        // screen, even if prices still holds older values.
        doubleXp1hrButton.setEnabled(false);
        doubleXp24hrButton.setEnabled(false);
        doubleXpPermButton.setEnabled(false);
        tripleXp1hrButton.setEnabled(false);
        tripleXp24hrButton.setEnabled(false);
        tripleXpPermButton.setEnabled(false);
        quadXp1hrButton.setEnabled(false);
        quadXp24hrButton.setEnabled(false);
        quadXpPermButton.setEnabled(false);
        quinXp1hrButton.setEnabled(false);
        quinXp24hrButton.setEnabled(false);
        quinXpPermButton.setEnabled(false);

        // This status text is replaced with CONNECTED once onList has processed the price reply.
        statusText.setText(getString(R.string.Connecting___));
        currentXpBoostText.setVisibility(View.INVISIBLE);

        // Passes this fragment as the callback, so the price list arrives through onList.
        activity.networkClient.getPurchasePrices(false, this);
        // Active effects are requested separately, with this fragment handed to the dispatcher.
        // That reply does not go through onList.
        activity.networkClient.getActiveEffects(new TaskDispatcher(23, this));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // All thirteen buttons share one listener, and onClick tells them apart by object
        // identity.
        closeButton.setOnClickListener(this);
        doubleXp1hrButton.setOnClickListener(this);
        doubleXp24hrButton.setOnClickListener(this);
        doubleXpPermButton.setOnClickListener(this);
        tripleXp1hrButton.setOnClickListener(this);
        tripleXp24hrButton.setOnClickListener(this);
        tripleXpPermButton.setOnClickListener(this);
        quadXp1hrButton.setOnClickListener(this);
        quadXp24hrButton.setOnClickListener(this);
        quadXpPermButton.setOnClickListener(this);
        quinXp1hrButton.setOnClickListener(this);
        quinXp24hrButton.setOnClickListener(this);
        quinXpPermButton.setOnClickListener(this);

        // The checkbox is unchecked before its listener is attached, so this initial state change
        // does not reach onCheckedChanged or send a settings request.
        enabledCheckBox.setVisibility(View.GONE);
        enabledCheckBox.setChecked(false);
        enabledCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onList(ArrayList list)
    {
        // The price reply arrives asynchronously and may come after the fragment has been
        // detached. Returning here avoids touching the views and calling getString, which throws
        // when the fragment has no host.
        if (activity == null)
            return;

        // Unchecked cast: any element that is not an AutoclickPrice throws ClassCastException
        // during iteration.
        for (AutoclickPrice ap : (ArrayList<AutoclickPrice>) list)
        {
            // Every id is stored, even ids with no button on this screen. If an id appears twice,
            // the later price wins.
            prices.put(ap.id, ap.price);

            // The checks are independent ifs rather than else-ifs, but each id matches at most one
            // of them, and an unknown id changes no view. The label uses the default locale's
            // grouping, so 12500 appears as "12,500" in US English and as "12.500" in German.
            // showPurchaseDialog later reuses this formatted text.
            if (ap.id.equals("XP_2X_1HR"))
            {
                doubleXp1hrPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(ap.price));
                doubleXp1hrButton.setEnabled(true);
            }

            if (ap.id.equals("XP_2X_24HR"))
            {
                doubleXp24hrPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(ap.price));
                doubleXp24hrButton.setEnabled(true);
            }

            if (ap.id.equals("XP_2X_PERM"))
            {
                doubleXpPermPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(ap.price));
                doubleXpPermButton.setEnabled(true);
            }

            if (ap.id.equals("XP_3X_1HR"))
            {
                tripleXp1hrPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(ap.price));
                tripleXp1hrButton.setEnabled(true);
            }

            if (ap.id.equals("XP_3X_24HR"))
            {
                tripleXp24hrPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(ap.price));
                tripleXp24hrButton.setEnabled(true);
            }

            if (ap.id.equals("XP_3X_PERM"))
            {
                tripleXpPermPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(ap.price));
                tripleXpPermButton.setEnabled(true);
            }

            if (ap.id.equals("XP_4X_1HR"))
            {
                quadXp1hrPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(ap.price));
                quadXp1hrButton.setEnabled(true);
            }

            if (ap.id.equals("XP_4X_24HR"))
            {
                quadXp24hrPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(ap.price));
                quadXp24hrButton.setEnabled(true);
            }

            if (ap.id.equals("XP_4X_PERM"))
            {
                quadXpPermPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(ap.price));
                quadXpPermButton.setEnabled(true);
            }

            if (ap.id.equals("XP_5X_1HR"))
            {
                quinXp1hrPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(ap.price));
                quinXp1hrButton.setEnabled(true);
            }

            if (ap.id.equals("XP_5X_24HR"))
            {
                quinXp24hrPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(ap.price));
                quinXp24hrButton.setEnabled(true);
            }

            if (ap.id.equals("XP_5X_PERM"))
            {
                quinXpPermPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(ap.price));
                quinXpPermButton.setEnabled(true);
            }
        }

        // Set after the loop even when the list is empty, in which case all buy buttons stay
        // disabled.
        statusText.setText(getString(R.string.CONNECTED));
    }

    /**
     * Builds and shows the dialog for one offer id. The id must already be in prices, or
     * requireNonNull throws NullPointerException before any dialog appears.
     */
    public void showPurchaseDialog(String acId)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(android.R.drawable.ic_dialog_alert);

        Integer price = prices.get(acId);
        Objects.requireNonNull(price);

        // Only a positive price above the balance blocks the purchase. For example, plasma 500 and
        // price 1000 give 500 < 1000 and 1000 > 0, so the purchase is not affordable. Plasma 1000
        // and price 1000 is affordable, and a price of 0 is always affordable.
        boolean canAfford = !((activity.plasma.get() < price) && (price > 0));

        builder.setTitle(getString(canAfford ? R.string.Confirm_Purchase : R.string.Not_enough_plasma_));
        // Each message holds the multiplier word, XP and the duration on one line, then the cost
        // on a second line. The cost is copied from the matching price label, so it matches the
        // number the user saw. An id that matches none of these checks leaves the dialog without a
        // message.
        if (acId.equals("XP_2X_1HR"))
            builder.setMessage(getString(R.string.Double) + " " + getString(R.string.XP) + " 1 " + getString(R.string.Hour) + "\n" + getString(R.string.Cost_) + " " + doubleXp1hrPrice.getText() + " " + getString(R.string.Plasma));
        if (acId.equals("XP_2X_24HR"))
            builder.setMessage(getString(R.string.Double) + " " + getString(R.string.XP) + " 24 " + getString(R.string.Hours) + "\n" + getString(R.string.Cost_) + " " + doubleXp24hrPrice.getText() + " " + getString(R.string.Plasma));
        if (acId.equals("XP_2X_PERM"))
            builder.setMessage(getString(R.string.Double) + " " + getString(R.string.XP) + " " + getString(R.string.Permanent) + "\n" + getString(R.string.Cost_) + " " + doubleXpPermPrice.getText() + " " + getString(R.string.Plasma));
        if (acId.equals("XP_3X_1HR"))
            builder.setMessage(getString(R.string.Triple) + " " + getString(R.string.XP) + " 1 " + getString(R.string.Hour) + "\n" + getString(R.string.Cost_) + " " + tripleXp1hrPrice.getText() + " " + getString(R.string.Plasma));
        if (acId.equals("XP_3X_24HR"))
            builder.setMessage(getString(R.string.Triple) + " " + getString(R.string.XP) + " 24 " + getString(R.string.Hours) + "\n" + getString(R.string.Cost_) + " " + tripleXp24hrPrice.getText() + " " + getString(R.string.Plasma));
        if (acId.equals("XP_3X_PERM"))
            builder.setMessage(getString(R.string.Triple) + " " + getString(R.string.XP) + " " + getString(R.string.Permanent) + "\n" + getString(R.string.Cost_) + " " + tripleXpPermPrice.getText() + " " + getString(R.string.Plasma));
        if (acId.equals("XP_4X_1HR"))
            builder.setMessage(getString(R.string.Quad) + " " + getString(R.string.XP) + " 1 " + getString(R.string.Hour) + "\n" + getString(R.string.Cost_) + " " + quadXp1hrPrice.getText() + " " + getString(R.string.Plasma));
        if (acId.equals("XP_4X_24HR"))
            builder.setMessage(getString(R.string.Quad) + " " + getString(R.string.XP) + " 24 " + getString(R.string.Hours) + "\n" + getString(R.string.Cost_) + " " + quadXp24hrPrice.getText() + " " + getString(R.string.Plasma));
        if (acId.equals("XP_4X_PERM"))
            builder.setMessage(getString(R.string.Quad) + " " + getString(R.string.XP) + " " + getString(R.string.Permanent) + "\n" + getString(R.string.Cost_) + " " + quadXpPermPrice.getText() + " " + getString(R.string.Plasma));
        if (acId.equals("XP_5X_1HR"))
            builder.setMessage(getString(R.string.Quin) + " " + getString(R.string.XP) + " 1 " + getString(R.string.Hour) + "\n" + getString(R.string.Cost_) + " " + quinXp1hrPrice.getText() + " " + getString(R.string.Plasma));
        if (acId.equals("XP_5X_24HR"))
            builder.setMessage(getString(R.string.Quin) + " " + getString(R.string.XP) + " 24 " + getString(R.string.Hours) + "\n" + getString(R.string.Cost_) + " " + quinXp24hrPrice.getText() + " " + getString(R.string.Plasma));
        if (acId.equals("XP_5X_PERM"))
            builder.setMessage(getString(R.string.Quin) + " " + getString(R.string.XP) + " " + getString(R.string.Permanent) + "\n" + getString(R.string.Cost_) + " " + quinXpPermPrice.getText() + " " + getString(R.string.Plasma));

        // Only the affordable case passes acId to its listener. When the user cannot afford the
        // offer, the positive button is labelled GET_PLASMA and its listener does not receive the
        // offer id.
        if (canAfford)
            builder.setPositiveButton(getString(R.string.PURCHASE), new DialogActionListener(BuyXpBoostFragment.this, 13, acId));
        else
            builder.setPositiveButton(getString(R.string.GET_PLASMA), new g_2(8, BuyXpBoostFragment.this));

        // A null listener means Cancel just dismisses the dialog.
        builder.setNegativeButton(getString(R.string.CANCEL), null);
        builder.show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // onAutoPlayChanged re-enables the checkbox when the settings reply arrives.
        enabledCheckBox.setEnabled(false); //disable until settings update complete
        settingPending = true;
        AccountApi api = activity.networkClient;
        // The request body is the common base parameters from ApiParams plus the new boolean under
        // xpBoostEnabled.
        HashMap map = ApiParams.createBase(api);
        map.put("xpBoostEnabled", isChecked);
        // The reply is handled by a SettingsUpdateHandler that holds this fragment.
        // settingPending, set just above, is already true by the time that reply can reach
        // onAutoPlayChanged.
        api.request("UpdateSettings", map, 1, new SettingsUpdateHandler(this, 3));
    }

    @Override
    public void onClick(View v)
    {
        // Views other than these thirteen buttons fall through every branch and are ignored.
        if (v == closeButton)
            activity.onBackPressed();
        else if (v == doubleXp1hrButton)
            showPurchaseDialog("XP_2X_1HR");
        else if (v == doubleXp24hrButton)
            showPurchaseDialog("XP_2X_24HR");
        else if (v == doubleXpPermButton)
            showPurchaseDialog("XP_2X_PERM");
        else if (v == tripleXp1hrButton)
            showPurchaseDialog("XP_3X_1HR");
        else if (v == tripleXp24hrButton)
            showPurchaseDialog("XP_3X_24HR");
        else if (v == tripleXpPermButton)
            showPurchaseDialog("XP_3X_PERM");
        else if (v == quadXp1hrButton)
            showPurchaseDialog("XP_4X_1HR");
        else if (v == quadXp24hrButton)
            showPurchaseDialog("XP_4X_24HR");
        else if (v == quadXpPermButton)
            showPurchaseDialog("XP_4X_PERM");
        else if (v == quinXp1hrButton)
            showPurchaseDialog("XP_5X_1HR");
        else if (v == quinXp24hrButton)
            showPurchaseDialog("XP_5X_24HR");
        else if (v == quinXpPermButton)
            showPurchaseDialog("XP_5X_PERM");
    }

    /**
     * Mirrors the reported state in the checkbox and re-enables it. The extra steps run only when
     * this screen's own change is pending.
     */
    @Override
    public void onAutoPlayChanged(boolean isEnabled)
    {
        if (activity == null)
            return;

        enabledCheckBox.setChecked(isEnabled);
        enabledCheckBox.setEnabled(true);
        // The label turns LimeGreen while the boost is enabled and text_white otherwise.
        enabledCheckBox.setTextColor(PermissionCompat.getColorCompat(activity, isEnabled ? R.color.LimeGreen : R.color.text_white));

        // Notifications that do not follow a change made here stop at this point, so no dialog
        // appears for them.
        if (!settingPending)
            return;

        activity.game.refreshAlerts(activity.gameState.accountSettings);
        // The flag is cleared before the dialog is shown, so a later notification does not show
        // the dialog again.
        settingPending = false;

        ViewHelpers.showDialog(activity, getString(R.string.Information), getString(R.string.setting_changed), getString(R.string.OK), null);
    }

    /**
     * This callback and the three below are required by ToggleListener but do nothing, since this
     * screen has no sound, music, vibration or notification controls.
     */
    @Override
    public void onSoundChanged(boolean isEnabled)
    {

    }

    @Override
    public void onMusicChanged(boolean isEnabled)
    {

    }

    @Override
    public void onVibrationChanged(boolean isEnabled)
    {

    }

    @Override
    public void onNotificationsChanged(boolean isEnabled)
    {

    }
}
