/*
 * Shows the XP boost shop: nine buy buttons for 2x, 3x and 4x boosts lasting 1 hour, 24 hours or
 * permanently, each with its price, plus the active boost and an on/off checkbox for it. Each
 * onResume disables the buttons and asks the account API for prices and active effects.
 * onItemListLoaded fills the prices map and labels and enables only the products returned, while
 * applyBoostState shows any active boost. A buy click opens a confirm dialog that either purchases
 * through the activity or sends the player to the coin shop. Toggling the checkbox sends the
 * setting to the account API and waits for onClickSetting.
 */
package software.torrozo.nebulous.application;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.model.AccountApi;
import app.model.GameScreen;

import app.game.Mode;
import app.game.RecordEntry;

import app.dialog.DialogHelper;

import software.torrozo.nebulous.R;

public class XpBoostFragment extends AccountHeaderFragment implements View.OnClickListener, AccountApi.CoinPurchasesCallback, CompoundButton.OnCheckedChangeListener, AccountApi.SettingsCallback
{
    public static final String TAG = XpBoostFragment.class.getName();

    private Button okButton, doubleXp1hrButton, doubleXp24hrButton, doubleXpPermButton, tripleXp1hrButton, tripleXp24hrButton,
            tripleXpPermButton, quadXp1hrButton, quadXp24hrButton, quadXpPermButton;
    private CheckBox enabledCheckBox;
    private TextView statusText, currentBoostText, doubleXp1hrPrice, doubleXp24hrPrice, doubleXpPermPrice, tripleXp1hrPrice, tripleXp24hrPrice,
            tripleXpPermPrice, quadXp1hrPrice, quadXp24hrPrice, quadXpPermPrice;
    /**
     * Set by a user toggle and cleared in onClickSetting, so only a reply to a user toggle
     * triggers the account refresh and the notice.
     */
    private boolean pendingChange = false;

    /**
     * Maps product key to price from the last onItemListLoaded. A buy button is only enabled after
     * its key has been stored here, and showPurchaseDialog reads the price from it.
     */
    private Map<String, Integer> prices = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_buy_xp_boost, container, false);
        // Hands the same inflated layout to the base class's bindViews before this class binds its
        // own views.
        super.bindViews(view);

        okButton = (Button) view.findViewById(R.id.bOk);
        doubleXp1hrButton = (Button) view.findViewById(R.id.bDoubleXP1hr);
        doubleXp24hrButton = (Button) view.findViewById(R.id.bDoubleXP24hr);
        doubleXpPermButton = (Button) view.findViewById(R.id.bDoubleXPPerm);
        tripleXp1hrButton = (Button) view.findViewById(R.id.bTripleXP1hr);
        tripleXp24hrButton = (Button) view.findViewById(R.id.bTripleXP24hr);
        tripleXpPermButton = (Button) view.findViewById(R.id.bTripleXPPerm);
        quadXp1hrButton = (Button) view.findViewById(R.id.bQuadXP1hr);
        quadXp24hrButton = (Button) view.findViewById(R.id.bQuadXP24hr);
        quadXpPermButton = (Button) view.findViewById(R.id.bQuadXPPerm);

        doubleXp1hrPrice = (TextView) view.findViewById(R.id.tvDoubleXP1hrPrice);
        doubleXp24hrPrice = (TextView) view.findViewById(R.id.tvDoubleXP24hrPrice);
        doubleXpPermPrice = (TextView) view.findViewById(R.id.tvDoubleXPPermPrice);
        tripleXp1hrPrice = (TextView) view.findViewById(R.id.tvTripleXP1hrPrice);
        tripleXp24hrPrice = (TextView) view.findViewById(R.id.tvTripleXP24hrPrice);
        tripleXpPermPrice = (TextView) view.findViewById(R.id.tvTripleXPPermPrice);
        quadXp1hrPrice = (TextView) view.findViewById(R.id.tvQuadXP1hrPrice);
        quadXp24hrPrice = (TextView) view.findViewById(R.id.tvQuadXP24hrPrice);
        quadXpPermPrice = (TextView) view.findViewById(R.id.tvQuadXPPermPrice);

        statusText = (TextView) view.findViewById(R.id.tvStatus);
        currentBoostText = (TextView) view.findViewById(R.id.tvCurrentXPBoost);
        enabledCheckBox = (CheckBox) view.findViewById(R.id.cbEnabled);

        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        okButton.setOnClickListener(this);
        doubleXp1hrButton.setOnClickListener(this);
        doubleXp24hrButton.setOnClickListener(this);
        doubleXpPermButton.setOnClickListener(this);
        tripleXp1hrButton.setOnClickListener(this);
        tripleXp24hrButton.setOnClickListener(this);
        tripleXpPermButton.setOnClickListener(this);
        quadXp1hrButton.setOnClickListener(this);
        quadXp24hrButton.setOnClickListener(this);
        quadXpPermButton.setOnClickListener(this);

        // Hidden until applyBoostState finds an active boost. The listener is attached after
        // setChecked, so the initial false does not send a setting.
        enabledCheckBox.setVisibility(View.GONE);
        enabledCheckBox.setChecked(false);
        enabledCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Every buy button stays disabled until its price arrives, so no purchase dialog opens for
        // a product with no known price.
        doubleXp1hrButton.setEnabled(false);
        doubleXp24hrButton.setEnabled(false);
        doubleXpPermButton.setEnabled(false);
        tripleXp1hrButton.setEnabled(false);
        tripleXp24hrButton.setEnabled(false);
        tripleXpPermButton.setEnabled(false);
        quadXp1hrButton.setEnabled(false);
        quadXp24hrButton.setEnabled(false);
        quadXpPermButton.setEnabled(false);
        statusText.setText(getString(R.string.Connecting___));
        currentBoostText.setVisibility(View.INVISIBLE);

        // Prices come back through onItemListLoaded.
        activity.account.requestPurchasePrices(false, this);

        // Active effects come back through applyBoostState, which ignores all parameters except
        // bMass, xpTimeLeft and fallingStars.
        activity.account.getActiveEffects(this::applyBoostState);
    }

    /**
     * bMass is the multiplier and xpTimeLeft the remaining seconds, with -1 meaning permanent. A
     * multiplier of 1 or less leaves the text and checkbox untouched. For example, bMass 3 with
     * xpTimeLeft 7200 shows "3x" plus the boost label and a date two hours from now, in red.
     */
    private void applyBoostState(int bMass, int xpTimeLeft, int massVortex, int specialHatBmp, Mode mode, int archetype, boolean rareUnlocked, int archetypeCount, int shellCount, boolean fallingStars, boolean compoundEyes)
    {
        if (activity == null)
            return;

        if (bMass > 1)
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // Expiry is now plus the remaining seconds. It is computed even for permanent boosts
            // but only shown otherwise.
            calendar.add(Calendar.SECOND, xpTimeLeft);
            DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
            String s = bMass + "x " + getString(R.string.XP_Boost);
            if (xpTimeLeft != -1)
                s += " " + getString(R.string.until) + " " + dateFormat.format(calendar.getTime());
            else
                s += " " + getString(R.string.Permanent);
            this.currentBoostText.setText(s);
            this.currentBoostText.setVisibility(View.VISIBLE);
            // 2x shows yellow, 3x red, 4x light purple, and any other multiplier lime.
            switch (bMass)
            {
                case 2:
                    this.currentBoostText.setTextColor(getResources().getColor(R.color.Yellow));
                    break;
                case 3:
                    this.currentBoostText.setTextColor(getResources().getColor(R.color.Red));
                    break;
                case 4:
                    this.currentBoostText.setTextColor(0xFFC6A1FF);
                    break;
                default:
                    this.currentBoostText.setTextColor(getResources().getColor(R.color.Lime));
                    break;
            }
            // The listener is removed while syncing to the account's value, so the change is not
            // taken as a user toggle.
            this.enabledCheckBox.setOnCheckedChangeListener(null);
            this.enabledCheckBox.setChecked(fallingStars);
            this.enabledCheckBox.setOnCheckedChangeListener(this);
            this.enabledCheckBox.setVisibility(View.VISIBLE);
            // Green text when enabled, white when not.
            this.enabledCheckBox.setTextColor(getResources().getColor(fallingStars ? R.color.LimeGreen : R.color.text_white));
        }
    }

    @Override
    public void onItemListLoaded(List<RecordEntry> list)
    {
        if (activity == null)
            return;

        // Every entry is stored in prices, even names with no button. Matched names get a
        // locale-formatted label, e.g. 12000 shows as 12,000 in an English locale, and their
        // button is enabled.
        for (RecordEntry re : list)
        {
            prices.put(re.name, re.score);
            if (re.name.equals("XP_2X_1HR"))
            {
                doubleXp1hrPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(re.score));
                doubleXp1hrButton.setEnabled(true);
            }
            if (re.name.equals("XP_2X_24HR"))
            {
                doubleXp24hrPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(re.score));
                doubleXp24hrButton.setEnabled(true);
            }
            if (re.name.equals("XP_2X_PERM"))
            {
                doubleXpPermPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(re.score));
                doubleXpPermButton.setEnabled(true);
            }
            if (re.name.equals("XP_3X_1HR"))
            {
                tripleXp1hrPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(re.score));
                tripleXp1hrButton.setEnabled(true);
            }
            if (re.name.equals("XP_3X_24HR"))
            {
                tripleXp24hrPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(re.score));
                tripleXp24hrButton.setEnabled(true);
            }
            if (re.name.equals("XP_3X_PERM"))
            {
                tripleXpPermPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(re.score));
                tripleXpPermButton.setEnabled(true);
            }
            if (re.name.equals("XP_4X_1HR"))
            {
                quadXp1hrPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(re.score));
                quadXp1hrButton.setEnabled(true);
            }
            if (re.name.equals("XP_4X_24HR"))
            {
                quadXp24hrPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(re.score));
                quadXp24hrButton.setEnabled(true);
            }
            if (re.name.equals("XP_4X_PERM"))
            {
                quadXpPermPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(re.score));
                quadXpPermButton.setEnabled(true);
            }
        }

        // Set after the loop, even when the list is empty and no button was enabled.
        statusText.setText(getString(R.string.CONNECTED));
    }

    @Override
    public void onClick(View v)
    {
        // The ifs are independent, and each view matches at most one of them.
        if (v == okButton)
            activity.onBackPressed();

        if (v == doubleXp1hrButton)
            showPurchaseDialog("XP_2X_1HR");
        if (v == doubleXp24hrButton)
            showPurchaseDialog("XP_2X_24HR");
        if (v == doubleXpPermButton)
            showPurchaseDialog("XP_2X_PERM");
        if (v == tripleXp1hrButton)
            showPurchaseDialog("XP_3X_1HR");
        if (v == tripleXp24hrButton)
            showPurchaseDialog("XP_3X_24HR");
        if (v == tripleXpPermButton)
            showPurchaseDialog("XP_3X_PERM");
        if (v == quadXp1hrButton)
            showPurchaseDialog("XP_4X_1HR");
        if (v == quadXp24hrButton)
            showPurchaseDialog("XP_4X_24HR");
        if (v == quadXpPermButton)
            showPurchaseDialog("XP_4X_PERM");
    }

    private void showPurchaseDialog(final String boostKey)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(android.R.drawable.ic_dialog_alert);

        // There is enough when the price is at most activity.lastSentTime.get(), or when the price
        // is zero or negative. For example, price 500 against a value of 300 is not enough, so the
        // dialog gets the not-enough title and a button to the coin shop instead of Purchase.
        boolean hasEnough = prices.get(boostKey) <= activity.lastSentTime.get() || prices.get(boostKey) <= 0;

        builder.setTitle(getString(hasEnough ? R.string.Confirm_Purchase : R.string.Not_enough_plasma_));

        // Each message gives tier, duration and the price text already shown on screen, so it
        // matches that formatting.
        if (boostKey.equals("XP_2X_1HR"))
            builder.setMessage(getString(R.string.Double) + " " + getString(R.string.XP) + " 1 " + getString(R.string.Hour) + "\n" + getString(R.string.Cost_) + " " + doubleXp1hrPrice.getText() + " " + getString(R.string.Plasma));
        if (boostKey.equals("XP_2X_24HR"))
            builder.setMessage(getString(R.string.Double) + " " + getString(R.string.XP) + " 24 " + getString(R.string.Hours) + "\n" + getString(R.string.Cost_) + " " + doubleXp24hrPrice.getText() + " " + getString(R.string.Plasma));
        if (boostKey.equals("XP_2X_PERM"))
            builder.setMessage(getString(R.string.Double) + " " + getString(R.string.XP) + " " + getString(R.string.Permanent) + "\n" + getString(R.string.Cost_) + " " + doubleXpPermPrice.getText() + " " + getString(R.string.Plasma));

        if (boostKey.equals("XP_3X_1HR"))
            builder.setMessage(getString(R.string.Triple) + " " + getString(R.string.XP) + " 1 " + getString(R.string.Hour) + "\n" + getString(R.string.Cost_) + " " + tripleXp1hrPrice.getText() + " " + getString(R.string.Plasma));
        if (boostKey.equals("XP_3X_24HR"))
            builder.setMessage(getString(R.string.Triple) + " " + getString(R.string.XP) + " 24 " + getString(R.string.Hours) + "\n" + getString(R.string.Cost_) + " " + tripleXp24hrPrice.getText() + " " + getString(R.string.Plasma));
        if (boostKey.equals("XP_3X_PERM"))
            builder.setMessage(getString(R.string.Triple) + " " + getString(R.string.XP) + " " + getString(R.string.Permanent) + "\n" + getString(R.string.Cost_) + " " + tripleXpPermPrice.getText() + " " + getString(R.string.Plasma));

        if (boostKey.equals("XP_4X_1HR"))
            builder.setMessage(getString(R.string.Quad) + " " + getString(R.string.XP) + " 1 " + getString(R.string.Hour) + "\n" + getString(R.string.Cost_) + " " + quadXp1hrPrice.getText() + " " + getString(R.string.Plasma));
        if (boostKey.equals("XP_4X_24HR"))
            builder.setMessage(getString(R.string.Quad) + " " + getString(R.string.XP) + " 24 " + getString(R.string.Hours) + "\n" + getString(R.string.Cost_) + " " + quadXp24hrPrice.getText() + " " + getString(R.string.Plasma));
        if (boostKey.equals("XP_4X_PERM"))
            builder.setMessage(getString(R.string.Quad) + " " + getString(R.string.XP) + " " + getString(R.string.Permanent) + "\n" + getString(R.string.Cost_) + " " + quadXpPermPrice.getText() + " " + getString(R.string.Plasma));

        if (hasEnough)
            builder.setPositiveButton(getString(R.string.PURCHASE), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // The dialog can outlive the fragment's attachment, so the activity is re-read
                    // and checked when the button is pressed.
                    MainActivity activity = XpBoostFragment.this.activity;
                    if (activity == null)
                        return;

                    // Only the product key varies between purchases; the other arguments are
                    // fixed.
                    activity.purchaseItem(boostKey, 0, -1, null);
                }
            });
        else
            builder.setPositiveButton(getString(R.string.GET_PLASMA), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    MainActivity activity = XpBoostFragment.this.activity;
                    if (activity == null)
                        return;

                    // Opens the coin shop on top of this screen instead of buying.
                    activity.changeState(GameScreen.BUY_COINS_MENU, NavigationAction.ADD);
                }
            });
        // Cancel only dismisses the dialog.
        builder.setNegativeButton(getString(R.string.CANCEL), null);

        builder.show();
    }

    /**
     * Mirrors the reply in the checkbox, re-enables it after onCheckedChanged disabled it, and
     * colors the text to match.
     */
    @Override
    public void onClickSetting(boolean enabled)
    {
        if (activity == null)
            return;

        this.enabledCheckBox.setChecked(enabled);
        this.enabledCheckBox.setEnabled(true);
        this.enabledCheckBox.setTextColor(getResources().getColor(enabled ? R.color.LimeGreen : R.color.text_white));

        // Only after a user toggle: reloads the account with the stored login ticket and tells the
        // player the setting changed.
        if (pendingChange)
        {
            activity.gameClient.refreshAccount(activity.settings.loginTicket);
            pendingChange = false;
            DialogHelper.showDialog(activity, getString(R.string.Information), getString(R.string.setting_changed), getString(R.string.OK));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Locked until the reply arrives, so the user cannot toggle again while an update is in
        // flight.
        this.enabledCheckBox.setEnabled(false);
        pendingChange = true;
        activity.account.updateXpBoostSetting(isChecked, this);
    }

    /**
     * These setting callbacks are not used by this screen.
     */
    @Override
    public void onMailSetting(boolean s)
    {
    }

    @Override
    public void onXpBoostSetting(boolean s)
    {
    }

    @Override
    public void onMassBoostSetting(boolean s)
    {
    }
}
