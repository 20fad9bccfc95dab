/*
 * Sells six mass-boost products: 20 or 40 boost, for one hour, 24 hours or permanently. It also
 * shows a checkbox for the massBoostEnabled setting. Each resume disables the buy buttons and
 * requests prices and active effects. onList stores each price and enables the button whose
 * product id it matches. A buy button opens confirmPurchase, which checks the cached price against
 * the player's plasma and offers either the purchase or a GET_PLASMA action. Toggling the checkbox
 * sends UpdateSettings and locks the box. onNotificationsChanged later sets the box from the
 * reported value, and after a user toggle it also refreshes the account and shows a notice.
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

import app.dialog.DialogHelper;
import app.dispatch.TaskDispatcher;
import app.game.AutoclickPrice;
import settings.AccountApi;
import settings.ListCallback;
import settings.SettingsUpdateHandler;
import settings.ToggleListener;
import software.torrozo.nebulous.R;
import app.ui.DialogActionListener;

/**
 * Fragment for purchasing mass boosts and toggling the mass boost setting.
 */
public class MassBoostFragment extends AccountInfoFragment implements View.OnClickListener, ListCallback, CompoundButton.OnCheckedChangeListener, ToggleListener {
    public Button b20_1, b20_24, b20_Perm, b40_1, b40_24, b40_Perm, bOk;
    public CheckBox cbEnabled;
    /**
     * Set true only in onCheckedChanged when the user's toggle sends a request. It tells
     * onNotificationsChanged whether to refresh the account and show the notice.
     */
    public boolean setterTriggeredByNetwork = false;
    public TextView tv20_1, tv20_24, tv20_Perm, tv40_1, tv40_24, tv40_Perm, tvStatus, tvCurrentBoost;
    /**
     * Maps product id to cost and is filled by onList. A buy button is enabled only after its
     * product's price has been put here, which the lookup in confirmPurchase relies on.
     */
    public final HashMap<String, Integer> prices = new HashMap<>();

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_buy_mass_boost, container, false);
        // Binds the inherited account views, which super.onViewCreated uses.
        bindViews(rootView);
        bOk = rootView.findViewById(R.id.bOk);
        b20_1 = rootView.findViewById(R.id.b20_1);
        b20_24 = rootView.findViewById(R.id.b20_24);
        b20_Perm = rootView.findViewById(R.id.b20_Perm);
        b40_1 = rootView.findViewById(R.id.b40_1);
        b40_24 = rootView.findViewById(R.id.b40_24);
        b40_Perm = rootView.findViewById(R.id.b40_Perm);
        cbEnabled = rootView.findViewById(R.id.cbEnabled);
        tv20_1 = rootView.findViewById(R.id.tv20_1);
        tv20_24 = rootView.findViewById(R.id.tv20_24);
        tv20_Perm = rootView.findViewById(R.id.tv20_Perm);
        tv40_1 = rootView.findViewById(R.id.tv40_1);
        tv40_24 = rootView.findViewById(R.id.tv40_24);
        tv40_Perm = rootView.findViewById(R.id.tv40_Perm);
        tvStatus = rootView.findViewById(R.id.tvStatus);
        tvCurrentBoost = rootView.findViewById(R.id.tvCurrentBoost);
        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Buy buttons stay disabled on every resume until onList brings fresh prices.
        this.b20_1.setEnabled(false);
        this.b20_24.setEnabled(false);
        this.b20_Perm.setEnabled(false);
        this.b40_1.setEnabled(false);
        this.b40_24.setEnabled(false);
        this.b40_Perm.setEnabled(false);
        this.tvStatus.setText(getString(R.string.Connecting___));
        this.tvCurrentBoost.setVisibility(View.INVISIBLE);
        // This fragment is the ListCallback, so the price list arrives in onList.
        this.activity.networkClient.getPurchasePrices(false, this);
        this.activity.networkClient.getActiveEffects(new TaskDispatcher(21, this));
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // The superclass wires the plasma row and the account name and shows the account view.
        super.onViewCreated(view, savedInstanceState);
        this.bOk.setOnClickListener(this);
        this.b20_1.setOnClickListener(this);
        this.b20_24.setOnClickListener(this);
        this.b20_Perm.setOnClickListener(this);
        this.b40_1.setOnClickListener(this);
        this.b40_24.setOnClickListener(this);
        this.b40_Perm.setOnClickListener(this);
        this.b20_1.setText("20 " + getString(R.string.Mass_Boost) + " 1 " + getString(R.string.Hour));
        this.b20_24.setText("20 " + getString(R.string.Mass_Boost) + " 24 " + getString(R.string.Hours));
        this.b20_Perm.setText("20 " + getString(R.string.Mass_Boost) + " " + getString(R.string.Permanent));
        this.b40_1.setText("40 " + getString(R.string.Mass_Boost) + " 1 " + getString(R.string.Hour));
        this.b40_24.setText("40 " + getString(R.string.Mass_Boost) + " 24 " + getString(R.string.Hours));
        this.b40_Perm.setText("40 " + getString(R.string.Mass_Boost) + " " + getString(R.string.Permanent));
        // The box starts hidden and unchecked. The listener is added only afterwards, so this
        // reset does not send a settings request.
        this.cbEnabled.setVisibility(View.GONE);
        this.cbEnabled.setChecked(false);
        this.cbEnabled.setOnCheckedChangeListener(this);
    }

    @Override
    public final void onNotificationsChanged(boolean enabled) {
        if (this.activity == null) {
            return;
        }
        CheckBox checkBox = this.cbEnabled;
        // The listener is detached while the reported value is applied, so setChecked does not
        // call onCheckedChanged and send the same setting back.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(enabled);
        checkBox.setOnCheckedChangeListener(this);
        // Re-enabled here because onCheckedChanged disabled the box until this notice came.
        checkBox.setEnabled(true);
        // Green marks the enabled state; white marks disabled.
        checkBox.setTextColor(t.e.b(this.activity, enabled ? R.color.LimeGreen : R.color.text_white));
        // Only a change the user made here refreshes the account and shows the dialog. Clearing
        // the flag stops later notices from repeating it.
        if (this.setterTriggeredByNetwork) {
            this.activity.game.refreshAccount(this.activity.gameState.loginTicket);
            this.setterTriggeredByNetwork = false;
            DialogHelper.showDialog(this.activity, getString(R.string.Information), getString(R.string.setting_changed), getString(R.string.OK), null);
        }
    }

    @Override
    public final void onList(ArrayList<?> list) {
        if (this.activity == null) {
            return;
        }
        // The list is taken to hold AutoclickPrice entries; any other element type would fail the
        // cast here.
        for (AutoclickPrice price : (ArrayList<AutoclickPrice>) list) {
            // Every id is cached, even ones without a button, but only the six known ids fill a
            // label and enable a button.
            this.prices.put(price.productId, price.cost);
            if (price.productId.equals("MASS_20_1HR")) {
                // The label holds the cost grouped for the locale, e.g. 25000 shows as "25,000" in
                // an English locale, and confirmPurchase reuses this text.
                this.tv20_1.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(price.cost));
                this.b20_1.setEnabled(true);
            }
            if (price.productId.equals("MASS_20_24HR")) {
                this.tv20_24.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(price.cost));
                this.b20_24.setEnabled(true);
            }
            if (price.productId.equals("MASS_20_PERM")) {
                this.tv20_Perm.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(price.cost));
                this.b20_Perm.setEnabled(true);
            }
            if (price.productId.equals("MASS_40_1HR")) {
                this.tv40_1.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(price.cost));
                this.b40_1.setEnabled(true);
            }
            if (price.productId.equals("MASS_40_24HR")) {
                this.tv40_24.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(price.cost));
                this.b40_24.setEnabled(true);
            }
            if (price.productId.equals("MASS_40_PERM")) {
                this.tv40_Perm.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(price.cost));
                this.b40_Perm.setEnabled(true);
            }
        }
        // The status changes only after the whole list has been applied.
        this.tvStatus.setText(getString(R.string.CONNECTED));
    }

    public final void confirmPurchase(String productId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // Assumes the button's price was cached by onList before the button was enabled.
        int eq = this.prices.get(productId);
        // With 500 plasma and a cost of 1200 this is false. A cost of zero or less always counts
        // as affordable. An unknown balance, held as Long.MIN_VALUE, is below any positive cost.
        boolean canAfford = this.activity.plasma.get() >= eq || eq <= 0;
        builder.setTitle(canAfford ? getString(R.string.Confirm_Purchase) : getString(R.string.Not_enough_plasma_));
        // Only the branch matching the product id sets the message, and it shows the formatted
        // price from that product's label.
        if (productId.equals("MASS_20_1HR")) {
            builder.setMessage("20 " + getString(R.string.Mass_Boost) + " 1 " + getString(R.string.Hour) + "\n" + getString(R.string.Cost_) + " " + this.tv20_1.getText() + " " + getString(R.string.Plasma));
        }
        if (productId.equals("MASS_20_24HR")) {
            builder.setMessage("20 " + getString(R.string.Mass_Boost) + " 24 " + getString(R.string.Hours) + "\n" + getString(R.string.Cost_) + " " + this.tv20_24.getText() + " " + getString(R.string.Plasma));
        }
        if (productId.equals("MASS_20_PERM")) {
            builder.setMessage("20 " + getString(R.string.Mass_Boost) + " " + getString(R.string.Permanent) + "\n" + getString(R.string.Cost_) + " " + this.tv20_Perm.getText() + " " + getString(R.string.Plasma));
        }
        if (productId.equals("MASS_40_1HR")) {
            builder.setMessage("40 " + getString(R.string.Mass_Boost) + " 1 " + getString(R.string.Hour) + "\n" + getString(R.string.Cost_) + " " + this.tv40_1.getText() + " " + getString(R.string.Plasma));
        }
        if (productId.equals("MASS_40_24HR")) {
            builder.setMessage("40 " + getString(R.string.Mass_Boost) + " 24 " + getString(R.string.Hours) + "\n" + getString(R.string.Cost_) + " " + this.tv40_24.getText() + " " + getString(R.string.Plasma));
        }
        if (productId.equals("MASS_40_PERM")) {
            builder.setMessage("40 " + getString(R.string.Mass_Boost) + " " + getString(R.string.Permanent) + "\n" + getString(R.string.Cost_) + " " + this.tv40_Perm.getText() + " " + getString(R.string.Plasma));
        }
        // Only an affordable product gets the PURCHASE action, which carries the product id.
        // Otherwise the positive button becomes GET_PLASMA.
        if (canAfford) {
            builder.setPositiveButton(getString(R.string.PURCHASE), new DialogActionListener(this, 11, productId));
        } else {
            builder.setPositiveButton(getString(R.string.GET_PLASMA), new com.facebook.login.g_2(7, this));
        }
        // A null listener just dismisses the dialog.
        builder.setNegativeButton(getString(R.string.CANCEL), null);
        builder.show();
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The box is locked until onNotificationsChanged reports the result, so repeated taps
        // cannot send overlapping requests.
        this.cbEnabled.setEnabled(false);
        this.setterTriggeredByNetwork = true;
        AccountApi api = this.activity.networkClient;
        // Sends the new checked state under the massBoostEnabled key.
        api.sendRequest("UpdateSettings", AccountApi.makeBooleanParams(isChecked, "massBoostEnabled"), 1, new SettingsUpdateHandler(this, 4));
    }

    @Override
    public final void onClick(View source) {
        // Each buy button maps to one fixed product id; OK leaves the screen.
        if (source == this.bOk) {
            this.activity.onBackPressed();
        } else if (source == this.b20_1) {
            confirmPurchase("MASS_20_1HR");
        } else if (source == this.b20_24) {
            confirmPurchase("MASS_20_24HR");
        } else if (source == this.b20_Perm) {
            confirmPurchase("MASS_20_PERM");
        } else if (source == this.b40_1) {
            confirmPurchase("MASS_40_1HR");
        } else if (source == this.b40_24) {
            confirmPurchase("MASS_40_24HR");
        } else if (source == this.b40_Perm) {
            confirmPurchase("MASS_40_PERM");
        }
    }

    /**
     * The other ToggleListener callbacks have nothing to update on this screen.
     */
    @Override
    public final void onSoundChanged(boolean enabled) {
    }

    @Override
    public final void onMusicChanged(boolean enabled) {
    }

    @Override
    public final void onVibrationChanged(boolean enabled) {
    }

    @Override
    public final void onAutoPlayChanged(boolean enabled) {
    }
}
