/*
 * Screen for buying timed or permanent autoclick and ultraclick effects with plasma, and for
 * toggling the click setting. startLoading disables the six purchase buttons and asks the network
 * client for prices. Those prices come back through onList, which fills the labels, stores each
 * price in the prices map by key and re-enables the matching button. A purchase click opens
 * showPurchaseDialog, which reads the price back from that map, so the dialog depends on onList
 * having run first. Toggling the checkbox posts an UpdateSettings request and sets settingPending;
 * onSoundChanged then syncs the checkbox to the reported state and, while settingPending is set,
 * shows a confirmation.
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

import app.dialog.StatsHelper;
import app.dispatch.TaskDispatcher;
import app.game.AutoclickPrice;
import app.res.PermissionCompat;
import app.ui.DialogActionListener;
import settings.AccountApi;
import settings.ListCallback;
import settings.SettingsUpdateHandler;
import settings.ToggleListener;
import settings.ViewHelpers;
import software.torrozo.nebulous.R;

public class AutoclickFragment extends BaseFragment implements View.OnClickListener, ListCallback, ToggleListener, CompoundButton.OnCheckedChangeListener
{
    public CheckBox enabledCheckBox;
    public Button okButton;
    public TextView statusText;
    public TextView currentClickText;
    public Button auto1Button;
    public Button auto24Button;
    public Button autoPermButton;
    public TextView auto1PriceText;
    public TextView auto24PriceText;
    public TextView autoPermPriceText;
    public Button ultra1Button;
    public Button ultra24Button;
    public Button ultraPermButton;
    public TextView ultra1PriceText;
    public TextView ultra24PriceText;
    public TextView ultraPermPriceText;

    /**
     * Price per purchase key as last reported by onList. showPurchaseDialog requires its key to be
     * present here. A negative permanent price marks that permanent effect as already owned.
     */
    public final HashMap<String, Integer> prices = new HashMap<>();
    /**
     * Set when the checkbox posts a settings change and cleared by the next onSoundChanged, so the
     * follow-up and confirmation dialog happen once per change.
     */
    public boolean settingPending = false;

    /**
     * True when the last AUTO_PERM price was negative; the permanent button then shows its cancel
     * label and clicks open the AUTO_PERM_REFUND dialog. ultraPermActive works the same way for
     * ULTRA_PERM.
     */
    public boolean autoPermActive = false;
    public boolean ultraPermActive = false;

    @Override
    public void onSoundChanged(boolean newState)
    {
        // Returns early while no activity is attached, since the steps below use it for colors,
        // strings and the game connection.
        if (activity == null)
            return;

        // The listener is removed while the checked state is set, so syncing to the reported state
        // doesn't fire onCheckedChanged and post another UpdateSettings request.
        enabledCheckBox.setOnCheckedChangeListener(null);
        enabledCheckBox.setChecked(newState);
        enabledCheckBox.setOnCheckedChangeListener(this);
        // Re-enables the checkbox that onCheckedChanged disabled while its request was in flight;
        // lime green text marks the on state.
        enabledCheckBox.setEnabled(true);
        enabledCheckBox.setTextColor(PermissionCompat.getColorCompat(activity, newState ? R.color.LimeGreen : R.color.text_white));

        // Only a change this fragment requested gets the follow-up: the login ticket is passed to
        // game.sendChatMessage and the user is told the setting changed.
        if (settingPending)
        {
            activity.game.sendChatMessage(activity.gameState.loginTicket);
            settingPending = false;
            StatsHelper.showDialog(activity, getString(R.string.Information), getString(R.string.setting_changed), getString(R.string.OK), null);
        }
    }

    @Override
    public void onList(ArrayList list)
    {
        if (activity == null)
            return;

        // The unchecked cast assumes every element is an AutoclickPrice; any other element throws
        // ClassCastException.
        for (AutoclickPrice cp : (ArrayList<AutoclickPrice>) list)
        {
            // Every key is stored, including keys with no label below, so showPurchaseDialog can
            // find refund keys too.
            prices.put(cp.key, cp.price);
            if (cp.key.equals("AUTO_1HR"))
            {
                // Prices are shown with locale grouping; for example, 12500 becomes "12,500" under
                // an English locale.
                auto1PriceText.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(cp.price));
                auto1Button.setEnabled(true);
            }
            if (cp.key.equals("AUTO_24HR"))
            {
                auto24PriceText.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(cp.price));
                auto24Button.setEnabled(true);
            }
            if (cp.key.equals("AUTO_PERM"))
            {
                autoPermPriceText.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(cp.price));
                autoPermButton.setEnabled(true);
                // A negative permanent price means the effect is owned: the button becomes a
                // cancel button and the flag routes the next click to the refund key. The negative
                // number is still shown as the label text.
                if (cp.price < 0)
                {
                    autoPermActive = true;
                    autoPermButton.setText(getString(R.string.CANCEL) + " " + getString(R.string.Autoclick_Permanent));
                }
                else
                {
                    autoPermActive = false;
                    autoPermButton.setText(getString(R.string.Autoclick_Permanent));
                }
            }
            if (cp.key.equals("ULTRA_1HR"))
            {
                ultra1PriceText.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(cp.price));
                ultra1Button.setEnabled(true);
            }
            if (cp.key.equals("ULTRA_24HR"))
            {
                ultra24PriceText.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(cp.price));
                ultra24Button.setEnabled(true);
            }
            if (cp.key.equals("ULTRA_PERM"))
            {
                ultraPermPriceText.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(cp.price));
                ultraPermButton.setEnabled(true);
                if (cp.price < 0)
                {
                    ultraPermActive = true;
                    ultraPermButton.setText(getString(R.string.CANCEL) + " " + getString(R.string.Ultraclick_Permanent));
                }
                else
                {
                    ultraPermActive = false;
                    ultraPermButton.setText(getString(R.string.Ultraclick_Permanent));
                }
            }
        }
        // Status becomes connected once the whole list is processed, even if some keys were
        // missing and their buttons stay disabled.
        statusText.setText(getString(R.string.CONNECTED));
    }

    @Override
    public void onAutoPlayChanged(boolean newState)
    {
    }

    @Override
    public void onMusicChanged(boolean newState)
    {
    }

    @Override
    public void onVibrationChanged(boolean newState)
    {
    }

    @Override
    public void onNotificationsChanged(boolean newState)
    {
    }

    @Override
    public void onClick(View v)
    {
        // Each purchase button maps to a fixed key. The two permanent buttons pick the purchase or
        // refund key from the flags set in onList.
        if (v == okButton)
            activity.onBackPressed();
        else if (v == auto1Button)
            showPurchaseDialog("AUTO_1HR");
        else if (v == auto24Button)
            showPurchaseDialog("AUTO_24HR");
        else if (v == autoPermButton)
        {
            if (autoPermActive)
                showPurchaseDialog("AUTO_PERM_REFUND");
            else
                showPurchaseDialog("AUTO_PERM");
        }
        else if (v == ultra1Button)
            showPurchaseDialog("ULTRA_1HR");
        else if (v == ultra24Button)
            showPurchaseDialog("ULTRA_24HR");
        else if (v == ultraPermButton)
        {
            if (ultraPermActive)
                showPurchaseDialog("ULTRA_PERM_REFUND");
            else
                showPurchaseDialog("ULTRA_PERM");
        }
    }

    /**
     * Builds a confirmation dialog for one purchase key, using the price from the prices map and
     * the text already shown in the matching label.
     */
    public final void showPurchaseDialog(String key)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        Integer i = prices.get(key);
        // Throws NullPointerException if this key's price has not arrived through onList; that
        // includes the refund keys.
        Objects.requireNonNull(i);
        // A price of zero or below always counts as affordable. With 300 plasma, a price of 500
        // gets the not-enough title, while -500 does not.
        boolean enoughPlasma = (activity.plasma.get() >= i || i <= 0);
        builder.setTitle(enoughPlasma ? getString(R.string.Confirm_Purchase) : getString(R.string.Not_enough_plasma_));

        // The message reuses the formatted label text rather than the map value. Both refund
        // messages show their permanent price label.
        if (key.equals("AUTO_1HR"))
            builder.setMessage(getString(R.string.Autoclick_1_Hour) + "\n" + getString(R.string.Cost_) + " " + auto1PriceText.getText() + " " + getString(R.string.Plasma));

        if (key.equals("AUTO_24HR"))
            builder.setMessage(getString(R.string.Autoclick_24_Hours) + "\n" + getString(R.string.Cost_) + " " + auto24PriceText.getText() + " " + getString(R.string.Plasma));

        if (key.equals("AUTO_PERM"))
            builder.setMessage(getString(R.string.Autoclick_Permanent) + "\n" + getString(R.string.Cost_) + " " + autoPermPriceText.getText() + " " + getString(R.string.Plasma));

        if (key.equals("AUTO_PERM_REFUND"))
            builder.setMessage(getString(R.string.CANCEL) + " " + getString(R.string.Autoclick_Permanent) + "\n" + getString(R.string.Cost_) + " " + autoPermPriceText.getText() + " " + getString(R.string.Plasma));

        if (key.equals("ULTRA_1HR"))
            builder.setMessage(getString(R.string.Ultraclick_1_Hour) + "\n" + getString(R.string.Cost_) + " " + ultra1PriceText.getText() + " " + getString(R.string.Plasma));

        if (key.equals("ULTRA_24HR"))
            builder.setMessage(getString(R.string.Ultraclick_24_Hours) + "\n" + getString(R.string.Cost_) + " " + ultra24PriceText.getText() + " " + getString(R.string.Plasma));

        if (key.equals("ULTRA_PERM"))
            builder.setMessage(getString(R.string.Ultraclick_Permanent) + "\n" + getString(R.string.Cost_) + " " + ultraPermPriceText.getText() + " " + getString(R.string.Plasma));

        if (key.equals("ULTRA_PERM_REFUND"))
            builder.setMessage(getString(R.string.CANCEL) + " " + getString(R.string.Ultraclick_Permanent) + "\n" + getString(R.string.Cost_) + " " + ultraPermPriceText.getText() + " " + getString(R.string.Plasma));

        // When affordable, PURCHASE hands the key to a DialogActionListener; otherwise the
        // positive button becomes GET_PLASMA with a different listener. CANCEL only dismisses the
        // dialog.
        if (enoughPlasma)
            builder.setPositiveButton(getString(R.string.PURCHASE), new DialogActionListener(this, 9, key));
        else
            builder.setPositiveButton(getString(R.string.GET_PLASMA), new com.facebook.login.g_2(6, this));
        builder.setNegativeButton(getString(R.string.CANCEL), null);
        builder.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Every view field is looked up here and stays null until inflation. startLoading,
        // onViewCreated and the callbacks use these fields without checks.
        View v = inflater.inflate(R.layout.fragment_buy_autoclick, container, false);
        bindViews(v);
        okButton = (Button) v.findViewById(R.id.bOk);
        auto1Button = (Button) v.findViewById(R.id.bAuto1);
        auto24Button = (Button) v.findViewById(R.id.bAuto24);
        autoPermButton = (Button) v.findViewById(R.id.bAutoPerm);
        ultra1Button = (Button) v.findViewById(R.id.bUltra1);
        ultra24Button = (Button) v.findViewById(R.id.bUltra24);
        ultraPermButton = (Button) v.findViewById(R.id.bUltraPerm);
        enabledCheckBox = (CheckBox) v.findViewById(R.id.cbEnabled);
        auto1PriceText = (TextView) v.findViewById(R.id.tvAuto1Price);
        auto24PriceText = (TextView) v.findViewById(R.id.tvAuto24Price);
        autoPermPriceText = (TextView) v.findViewById(R.id.tvAutoPermPrice);
        ultra1PriceText = (TextView) v.findViewById(R.id.tvUltra1Price);
        ultra24PriceText = (TextView) v.findViewById(R.id.tvUltra24Price);
        ultraPermPriceText = (TextView) v.findViewById(R.id.tvUltraPermPrice);
        statusText = (TextView) v.findViewById(R.id.tvStatus);
        currentClickText = (TextView) v.findViewById(R.id.tvCurrentClick);
        return v;
    }

    @Override
    public void startLoading()
    {
        // The buttons stay disabled until onList re-enables each one whose key arrives, so no
        // click reaches showPurchaseDialog before its price exists.
        isLoading = true;
        auto1Button.setEnabled(false);
        auto24Button.setEnabled(false);
        autoPermButton.setEnabled(false);
        ultra1Button.setEnabled(false);
        ultra24Button.setEnabled(false);
        ultraPermButton.setEnabled(false);
        statusText.setText(getString(R.string.Connecting___));
        currentClickText.setVisibility(View.INVISIBLE);

        // Prices return to onList through this fragment as the ListCallback. Active effects are
        // requested separately through a TaskDispatcher bound to this fragment.
        activity.networkClient.getPurchasePrices(false, this);
        activity.networkClient.getActiveEffects(new TaskDispatcher(19, this));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        okButton.setOnClickListener(this);
        auto1Button.setOnClickListener(this);
        auto24Button.setOnClickListener(this);
        autoPermButton.setOnClickListener(this);
        ultra1Button.setOnClickListener(this);
        ultra24Button.setOnClickListener(this);
        ultraPermButton.setOnClickListener(this);

        // The checkbox is hidden and unchecked before its listener is attached, so these calls
        // post no settings request.
        enabledCheckBox.setVisibility(View.GONE);
        enabledCheckBox.setChecked(false);
        enabledCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // The checkbox stays disabled until onSoundChanged re-enables it, so a second toggle can't
        // be posted while one is pending. The request body is the map from ViewHelpers.newHashMap
        // plus the clickEnabled flag.
        enabledCheckBox.setEnabled(false);
        settingPending = true;
        AccountApi networkClient = activity.networkClient;
        HashMap params = ViewHelpers.newHashMap(networkClient);
        params.put("clickEnabled", isChecked);
        networkClient.postRequest("UpdateSettings", params, 1, new SettingsUpdateHandler(this, 2));
    }
}
