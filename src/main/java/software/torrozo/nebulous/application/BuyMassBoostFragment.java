/*
 * Lets the player buy a +20 or +40 mass boost for one hour, 24 hours or permanently, and switch an
 * owned boost on or off. Each onResume disables the six purchase buttons, then asks the account
 * API for prices and for the active effects. onItemListLoaded fills the costs map and enables each
 * button whose price arrived, while applyCurrentBoost shows any current boost and the enable
 * checkbox. A button click opens showPurchaseDialog, which reads costs, so an item can only be
 * bought once its price has loaded. Toggling the checkbox sends the setting and waits for
 * onMassBoostSetting, and awaitingSettingChange links that request to its reply.
 */
package software.torrozo.nebulous.application;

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

import app.model.GameScreen;
import app.model.AccountApi;

import software.torrozo.nebulous.R;

import app.game.RecordEntry;
import app.game.Mode;
import app.util.DisplayUtils;
import app.dialog.DialogHelper;

/**
 * Implements both account callbacks itself, so the same instance is passed as the listener for the
 * price list and for setting changes.
 */
public class BuyMassBoostFragment extends AccountHeaderFragment implements View.OnClickListener, AccountApi.CoinPurchasesCallback, CompoundButton.OnCheckedChangeListener,
        AccountApi.SettingsCallback
{
    public static final String TAG = BuyMassBoostFragment.class.getName();

    private Button okButton;
    private Button boost20OneHourButton;
    private Button boost20OneDayButton;
    private Button boost20PermButton;
    private Button boost40OneHourButton;
    private Button boost40OneDayButton;
    private Button boost40PermButton;

    private CheckBox enabledCheckBox;
    private TextView cost20OneHourText;
    private TextView cost20OneDayText;
    private TextView cost20PermText;
    private TextView cost40OneHourText;
    private TextView cost40OneDayText;
    private TextView cost40PermText;
    private TextView statusText;
    private TextView currentBoostText;
    /**
     * Set when this screen changes the mass boost setting, so only that reply refreshes the
     * account and shows the confirmation alert; cleared once the reply arrives.
     */
    private boolean awaitingSettingChange = false;
    /**
     * Maps item name to price. onItemListLoaded fills it for every entry it receives, including
     * names with no button here, and showPurchaseDialog reads it.
     */
    private Map<String, Integer> costs = new HashMap<>();

    /**
     * Builds the confirmation dialog for one item key. The key must be one of the six MASS_ names
     * and already be in costs, because the lookup is unboxed to int.
     */
    private void showPurchaseDialog(final String key)
    {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setIcon(android.R.drawable.ic_dialog_alert);

        int cost = costs.get(key);
        // Affordable when activity.lastSentTime.get() is at least the cost, or when the cost is
        // zero or below. For example, cost 500 against 300 gives false, which switches the title
        // and positive button to the get-plasma path.
        boolean canAfford = activity.lastSentTime.get() >= cost || cost <= 0;

        builder.setTitle(canAfford ? getString(R.string.Confirm_Purchase) : getString(R.string.Not_enough_plasma_));

        // At most one branch matches. The message reuses the locale-formatted price text already
        // on screen rather than the raw cost, so it reads exactly as the label did.
        if (key.equals("MASS_20_1HR"))
            builder.setMessage("20 " + getString(R.string.Mass_Boost) + " 1 " + getString(R.string.Hour) + "\n" + getString(R.string.Cost_) + " "
                    + cost20OneHourText.getText() + " " + getString(R.string.Plasma));
        if (key.equals("MASS_20_24HR"))
            builder.setMessage("20 " + getString(R.string.Mass_Boost) + " 24 " + getString(R.string.Hours) + "\n" + getString(R.string.Cost_) + " "
                    + cost20OneDayText.getText() + " " + getString(R.string.Plasma));
        if (key.equals("MASS_20_PERM"))
            builder.setMessage("20 " + getString(R.string.Mass_Boost) + " " + getString(R.string.Permanent) + "\n" + getString(R.string.Cost_) + " "
                    + cost20PermText.getText() + " " + getString(R.string.Plasma));

        if (key.equals("MASS_40_1HR"))
            builder.setMessage("40 " + getString(R.string.Mass_Boost) + " 1 " + getString(R.string.Hour) + "\n" + getString(R.string.Cost_) + " "
                    + cost40OneHourText.getText() + " " + getString(R.string.Plasma));
        if (key.equals("MASS_40_24HR"))
            builder.setMessage("40 " + getString(R.string.Mass_Boost) + " 24 " + getString(R.string.Hours) + "\n" + getString(R.string.Cost_) + " "
                    + cost40OneDayText.getText() + " " + getString(R.string.Plasma));
        if (key.equals("MASS_40_PERM"))
            builder.setMessage("40 " + getString(R.string.Mass_Boost) + " " + getString(R.string.Permanent) + "\n" + getString(R.string.Cost_) + " "
                    + cost40PermText.getText() + " " + getString(R.string.Plasma));

        // Affordable items get a button that purchases the key directly; otherwise the positive
        // button navigates to GameScreen.BUY_COINS_MENU instead.
        if (canAfford)
            builder.setPositiveButton(getString(R.string.PURCHASE), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // The activity is read again when the button is pressed, and the click is
                    // dropped if it is null by then.
                    MainActivity activity = BuyMassBoostFragment.this.activity;
                    if (activity == null)
                        return;
                    activity.purchaseItem(key, 0, -1, null);
                }
            });
        else
            builder.setPositiveButton(getString(R.string.GET_PLASMA), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    MainActivity activity = BuyMassBoostFragment.this.activity;
                    if (activity == null)
                        return;
                    activity.changeState(GameScreen.BUY_COINS_MENU, NavigationAction.ADD);
                }
            });

        builder.setNegativeButton(getString(R.string.CANCEL), null);

        builder.show();
    }

    /**
     * Callback target for getActiveEffects. Of its arguments, only massBoostPercent,
     * massBoostCountdownSec and massBoostEnabled affect the screen. With a percent of 0 or below
     * nothing is touched, so the boost line keeps the hidden state set in onResume.
     */
    private void applyCurrentBoost(int preCWBoostPercent, int postCWBoostPercent, int xpBoostPercent, int massDecayQuartered, Mode modeTag,
                                   int leaderioDifferenceNeeded, boolean requirePartyMode, int massBoostPercent, int massBoostCountdownSec, boolean notificationOnDeath,
                                   boolean massBoostEnabled)
    {
        if (activity == null)
            return;

        if (massBoostPercent > 0)
        {

            // The end time is now plus the countdown, so 3600 seconds gives one hour from now,
            // shown in short date and time form for the default locale. A countdown of -1 marks a
            // permanent boost, and the computed time is then unused.
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            c.add(Calendar.SECOND, massBoostCountdownSec);

            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());

            String currentBoostStr = "+" + massBoostPercent + " " + getString(R.string.Mass_Boost);
            if (massBoostCountdownSec != -1)
                currentBoostStr += " " + getString(R.string.until) + " " + df.format(c.getTime());
            else
                currentBoostStr += " " + getString(R.string.Permanent);

            currentBoostText.setText(currentBoostStr);
            currentBoostText.setVisibility(View.VISIBLE);

            // +20 shows green, +40 pink, and any other percent white.
            switch (massBoostPercent)
            {
                case 20:
                    currentBoostText.setTextColor(DisplayUtils.COLOR_GREEN);
                    break;

                case 40:
                    currentBoostText.setTextColor(DisplayUtils.COLOR_PINK);
                    break;

                default:
                    currentBoostText.setTextColor(getResources().getColor(R.color.text_white));
                    break;
            }

            // The listener is removed while the stored state is applied, so setting the checkbox
            // here does not run onCheckedChanged and send the same value back through
            // updateMassBoostSetting.
            enabledCheckBox.setOnCheckedChangeListener(null);
            enabledCheckBox.setChecked(massBoostEnabled);
            enabledCheckBox.setOnCheckedChangeListener(BuyMassBoostFragment.this);
            enabledCheckBox.setVisibility(View.VISIBLE);
            // Lime green marks an enabled boost and white a disabled one; onMassBoostSetting
            // applies the same rule.
            enabledCheckBox.setTextColor(getResources().getColor(massBoostEnabled ? R.color.LimeGreen : R.color.text_white));
        }
    }

    @Override
    public void onItemListLoaded(List<RecordEntry> listEntries)
    {
        if (activity == null)
            return;

        for (RecordEntry entry : listEntries)
        {
            // Every entry is stored first. A matching label then gets the price with the default
            // locale's grouping (12000 shows as 12,000 in English) and its button is enabled.
            // Buttons whose key never arrives stay disabled from onResume.
            costs.put(entry.name, entry.score);
            if (entry.name.equals("MASS_20_1HR"))
            {
                cost20OneHourText.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(entry.score));
                boost20OneHourButton.setEnabled(true);
            }
            if (entry.name.equals("MASS_20_24HR"))
            {
                cost20OneDayText.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(entry.score));
                boost20OneDayButton.setEnabled(true);
            }
            if (entry.name.equals("MASS_20_PERM"))
            {
                cost20PermText.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(entry.score));
                boost20PermButton.setEnabled(true);
            }
            if (entry.name.equals("MASS_40_1HR"))
            {
                cost40OneHourText.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(entry.score));
                boost40OneHourButton.setEnabled(true);
            }
            if (entry.name.equals("MASS_40_24HR"))
            {
                cost40OneDayText.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(entry.score));
                boost40OneDayButton.setEnabled(true);
            }
            if (entry.name.equals("MASS_40_PERM"))
            {
                cost40PermText.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(entry.score));
                boost40PermButton.setEnabled(true);
            }
        }
        // Marked connected once the list is processed, even if it held none of the six keys.
        statusText.setText(getString(R.string.CONNECTED));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        enabledCheckBox.setEnabled(false);
        awaitingSettingChange = true;
        activity.account.updateMassBoostSetting(isChecked, this);
    }

    @Override
    public void onClick(View view)
    {
        if (view == okButton)
            activity.onBackPressed();
        else if (view == boost20OneHourButton)
            showPurchaseDialog("MASS_20_1HR");
        else if (view == boost20OneDayButton)
            showPurchaseDialog("MASS_20_24HR");
        else if (view == boost20PermButton)
            showPurchaseDialog("MASS_20_PERM");
        else if (view == boost40OneHourButton)
            showPurchaseDialog("MASS_40_1HR");
        else if (view == boost40OneDayButton)
            showPurchaseDialog("MASS_40_24HR");
        else if (view == boost40PermButton)
            showPurchaseDialog("MASS_40_PERM");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_buy_mass_boost, container, false);

        super.bindViews(view);

        okButton = (Button) view.findViewById(R.id.bOk);

        boost20OneHourButton = (Button) view.findViewById(R.id.b20_1);
        boost20OneDayButton = (Button) view.findViewById(R.id.b20_24);
        boost20PermButton = (Button) view.findViewById(R.id.b20_Perm);

        boost40OneHourButton = (Button) view.findViewById(R.id.b40_1);
        boost40OneDayButton = (Button) view.findViewById(R.id.b40_24);
        boost40PermButton = (Button) view.findViewById(R.id.b40_Perm);

        enabledCheckBox = (CheckBox) view.findViewById(R.id.cbEnabled);

        cost20OneHourText = (TextView) view.findViewById(R.id.tv20_1);
        cost20OneDayText = (TextView) view.findViewById(R.id.tv20_24);
        cost20PermText = (TextView) view.findViewById(R.id.tv20_Perm);
        cost40OneHourText = (TextView) view.findViewById(R.id.tv40_1);
        cost40OneDayText = (TextView) view.findViewById(R.id.tv40_24);
        cost40PermText = (TextView) view.findViewById(R.id.tv40_Perm);
        statusText = (TextView) view.findViewById(R.id.tvStatus);

        currentBoostText = (TextView) view.findViewById(R.id.tvCurrentBoost);

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Purchase buttons stay disabled until onItemListLoaded enables those with a price, and
        // the boost line stays hidden unless applyCurrentBoost finds an active boost.
        boost20OneHourButton.setEnabled(false);
        boost20OneDayButton.setEnabled(false);
        boost20PermButton.setEnabled(false);
        boost40OneHourButton.setEnabled(false);
        boost40OneDayButton.setEnabled(false);
        boost40PermButton.setEnabled(false);
        statusText.setText(getString(R.string.Connecting___));
        currentBoostText.setVisibility(View.INVISIBLE);

        // Both requests are issued together. Their replies arrive through onItemListLoaded and the
        // lambda below, and neither handler depends on the other having run.
        activity.account.requestPurchasePrices(false, this);

        // Forwards every active-effect value unchanged to applyCurrentBoost.
        activity.account.getActiveEffects((preCWBoostPercent, postCWBoostPercent, xpBoostPercent, massDecayQuartered, modeTag, leaderioDifferenceNeeded,
                                           requirePartyMode, massBoostPercent, massBoostCountdownSec, notificationOnDeath, massBoostEnabled) -> BuyMassBoostFragment.this.applyCurrentBoost(preCWBoostPercent, postCWBoostPercent, xpBoostPercent, massDecayQuartered, modeTag, leaderioDifferenceNeeded, requirePartyMode, massBoostPercent, massBoostCountdownSec, notificationOnDeath, massBoostEnabled));

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        okButton.setOnClickListener(this);

        boost20OneHourButton.setOnClickListener(this);
        boost20OneDayButton.setOnClickListener(this);
        boost20PermButton.setOnClickListener(this);

        boost40OneHourButton.setOnClickListener(this);
        boost40OneDayButton.setOnClickListener(this);
        boost40PermButton.setOnClickListener(this);

        boost20OneHourButton.setText("20 " + getString(R.string.Mass_Boost) + " 1 " + getString(R.string.Hour));
        boost20OneDayButton.setText("20 " + getString(R.string.Mass_Boost) + " 24 " + getString(R.string.Hours));
        boost20PermButton.setText("20 " + getString(R.string.Mass_Boost) + " " + getString(R.string.Permanent));

        boost40OneHourButton.setText("40 " + getString(R.string.Mass_Boost) + " 1 " + getString(R.string.Hour));
        boost40OneDayButton.setText("40 " + getString(R.string.Mass_Boost) + " 24 " + getString(R.string.Hours));
        boost40PermButton.setText("40 " + getString(R.string.Mass_Boost) + " " + getString(R.string.Permanent));

        // The checkbox starts hidden and unchecked. The listener is attached after setChecked, so
        // this initial state sends nothing.
        enabledCheckBox.setVisibility(View.GONE);
        enabledCheckBox.setChecked(false);
        enabledCheckBox.setOnCheckedChangeListener(this);

    }

    /**
     * Reply to updateMassBoostSetting. It re-enables the checkbox and colours it from the returned
     * value.
     */
    @Override
    public void onMassBoostSetting(boolean enabled)
    {
        if (activity == null)
            return;

        enabledCheckBox.setChecked(enabled);
        enabledCheckBox.setEnabled(true);
        enabledCheckBox.setTextColor(getResources().getColor(enabled ? R.color.LimeGreen : R.color.text_white));
        // Only a change made from this screen refreshes the account with the stored login ticket
        // and shows the confirmation; the flag is then cleared so later replies stay silent.
        if (awaitingSettingChange)
        {
            activity.gameClient.refreshAccount(activity.settings.loginTicket);
            awaitingSettingChange = false;
            DialogHelper.showAlert(activity, getString(R.string.Information), getString(R.string.setting_changed), getString(R.string.OK));
        }
    }

    /**
     * Required by AccountApi.SettingsCallback, but these settings have nothing to show on this
     * screen.
     */
    @Override
    public void onClickSetting(boolean enabled)
    {
    }

    @Override
    public void onXpBoostSetting(boolean enabled)
    {
    }

    @Override
    public void onMailSetting(boolean enabled)
    {
    }

}
