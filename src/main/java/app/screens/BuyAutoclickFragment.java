/*
 * Lets the player buy Autoclick and Ultraclick time or permanent unlocks with plasma, and switch a
 * click-related setting on or off with a checkbox. onResume disables the six purchase buttons and
 * asks the account API for prices and active effects. onItemListLoaded stores each price, fills
 * its label and re-enables its button, while showCurrentClick shows the current mode and reveals
 * the checkbox. A button press opens a dialog that either passes the item to the activity's
 * purchase call or opens the coin shop. A checkbox change is sent to the server with changePending
 * set, and the reply in onXpBoostSetting re-enables the box and, if a change was pending,
 * refreshes the account and shows a notice.
 */
package app.screens;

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

import app.dialog.DialogHelper;
import app.util.DisplayUtils;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.AccountHeaderFragment;
import software.torrozo.nebulous.application.NavigationAction;

import app.game.Mode;
import app.game.RecordEntry;

/**
 * Acts as its own click, checkbox, price-list and settings callback, so every server reply for
 * this screen lands in the methods below.
 */
public class BuyAutoclickFragment extends AccountHeaderFragment implements View.OnClickListener, AccountApi.CoinPurchasesCallback, AccountApi.SettingsCallback, CompoundButton.OnCheckedChangeListener {

    private Button autoOneHourButton;
    private Button autoOneDayButton;
    private Button autoPermButton;
    private Button ultraOneHourButton;
    private Button ultraOneDayButton;
    private Button ultraPermButton;
    private Button okButton;
    private CheckBox enabledCheckBox;
    private TextView autoOneHourPrice;
    private TextView autoOneDayPrice;
    private TextView autoPermPrice;
    private TextView ultraOneHourPrice;
    private TextView ultraOneDayPrice;
    private TextView ultraPermPrice;
    private TextView statusText;
    private TextView currentClickText;

    /**
     * Set only by a user toggle in onCheckedChanged and cleared when the settings reply arrives,
     * so the account refresh and notice run once per change the user made.
     */
    private boolean changePending = false;
    /**
     * True when the last price list gave AUTO_PERM a negative score. The permanent button then
     * offers cancellation and sends "AUTO_PERM_REFUND" instead of "AUTO_PERM".
     */
    private boolean autoPermActive = false;
    private boolean ultraPermActive = false;

    /**
     * Builds the confirm dialog for one item code. The price comes from the prices map, and the
     * shown cost comes from the matching label text. An item code that matches none of the
     * branches below gets a dialog with a title and buttons but no message.
     */
    private void showPurchaseDialog(final String item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        int price = prices.get(item);
        // The player can afford the item if activity.lastSentTime is at least the price, or if the
        // price is zero or less. For example, price 500 with 300 held gives "Not enough plasma",
        // while price -500 (an active permanent unlock) counts as affordable.
        boolean canAfford = activity.lastSentTime.get() >= price || price <= 0;
        builder.setTitle(canAfford ? getString(R.string.Confirm_Purchase) : getString(R.string.Not_enough_plasma_));
        // The cost text is the locale-formatted label set in onItemListLoaded, not the raw map
        // value. The refund items reuse the permanent item's label.
        if (item.equals("AUTO_1HR"))
            builder.setMessage(getString(R.string.Autoclick_1_Hour) + "\n" + getString(R.string.Cost_) + " " + autoOneHourPrice.getText() + " " + getString(R.string.Plasma));
        if (item.equals("AUTO_24HR"))
            builder.setMessage(getString(R.string.Autoclick_24_Hours) + "\n" + getString(R.string.Cost_) + " " + autoOneDayPrice.getText() + " " + getString(R.string.Plasma));
        if (item.equals("AUTO_PERM"))
            builder.setMessage(getString(R.string.Autoclick_Permanent) + "\n" + getString(R.string.Cost_) + " " + autoPermPrice.getText() + " " + getString(R.string.Plasma));
        if (item.equals("AUTO_PERM_REFUND"))
            builder.setMessage(getString(R.string.CANCEL) + " " + getString(R.string.Autoclick_Permanent) + "\n" + getString(R.string.Cost_) + " " + autoPermPrice.getText() + " " + getString(R.string.Plasma));
        if (item.equals("ULTRA_1HR"))
            builder.setMessage(getString(R.string.Ultraclick_1_Hour) + "\n" + getString(R.string.Cost_) + " " + ultraOneHourPrice.getText() + " " + getString(R.string.Plasma));
        if (item.equals("ULTRA_24HR"))
            builder.setMessage(getString(R.string.Ultraclick_24_Hours) + "\n" + getString(R.string.Cost_) + " " + ultraOneDayPrice.getText() + " " + getString(R.string.Plasma));
        if (item.equals("ULTRA_PERM"))
            builder.setMessage(getString(R.string.Ultraclick_Permanent) + "\n" + getString(R.string.Cost_) + " " + ultraPermPrice.getText() + " " + getString(R.string.Plasma));
        if (item.equals("ULTRA_PERM_REFUND"))
            builder.setMessage(getString(R.string.CANCEL) + " " + getString(R.string.Ultraclick_Permanent) + "\n" + getString(R.string.Cost_) + " " + ultraPermPrice.getText() + " " + getString(R.string.Plasma));

        // Only one positive action is attached. Affordable items go to purchaseItem with the
        // chosen code, and anything else sends the player to the coin purchase screen.
        if (canAfford)
            builder.setPositiveButton(getString(R.string.PURCHASE), (d, w) -> purchaseItem(item, d, w));
        else
            builder.setPositiveButton(getString(R.string.GET_PLASMA), (d, w) -> openBuyCoins(d, w));

        // A null listener means Cancel only dismisses the dialog.
        builder.setNegativeButton(getString(R.string.CANCEL), null);
        builder.show();
    }

    /**
     * Passes the item code to the activity with fixed extra arguments 0, -1 and null. The dialog
     * and button index are ignored, and nothing happens if the fragment no longer has an activity.
     */
    private void purchaseItem(String item, DialogInterface dialog, int which) {
        if (activity == null)
            return;

        activity.purchaseItem(item, 0, -1, null);
    }

    /**
     * Adds the coin purchase screen through the activity's state change. It does nothing when the
     * activity is null.
     */
    private void openBuyCoins(DialogInterface dialog, int which) {
        if (activity == null)
            return;

        activity.changeState(GameScreen.BUY_COINS_MENU, NavigationAction.ADD);
    }

    /**
     * Uses only clickMode, clickDuration and boosted from the active-effects reply. For
     * Mode.NORMAL nothing changes, so the label stays invisible from onResume and the checkbox
     * stays hidden from onViewCreated.
     */
    private void showCurrentClick(int clickBonus, int speedBonus, int xpBonus, int massBonus, Mode clickMode, int clickDuration, boolean boosted, int boostDuration, int boostMode, boolean xpBoosted, boolean xpBoostActive) {
        if (activity == null)
            return;

        if (clickMode != Mode.NORMAL) {

            // The end time is now plus clickDuration seconds, shown as a short date and time in
            // the default locale. For example, 3600 shows a time one hour from now. The value -1
            // means permanent, and then the computed time is not shown.
            DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            c.add(Calendar.SECOND, clickDuration);
            String msg = DisplayUtils.getClickModeName(clickMode, getResources());
            if (clickDuration != -1)
                msg += " " + getString(R.string.until) + " " + formatter.format(c.getTime());
            else
                msg += " " + getString(R.string.Permanent);

            currentClickText.setText(msg);
            currentClickText.setVisibility(View.VISIBLE);

            // Gold for AUTO and red for ULTRA. Any other non-normal mode keeps whatever text color
            // the label already has.
            switch (clickMode) {
                case AUTO:
                    currentClickText.setTextColor(getResources().getColor(R.color.Gold));
                    break;
                case ULTRA:
                    currentClickText.setTextColor(getResources().getColor(R.color.Red));
                    break;
                default:
                    break;
            }

            // The listener is removed before the checkbox is set from server data, so this update
            // does not fire onCheckedChanged and send a setting change back. It is re-attached
            // right after.
            enabledCheckBox.setOnCheckedChangeListener(null);
            enabledCheckBox.setChecked(boosted);
            enabledCheckBox.setOnCheckedChangeListener(this);
            enabledCheckBox.setVisibility(View.VISIBLE);
            enabledCheckBox.setTextColor(getResources().getColor(boosted ? R.color.LimeGreen : R.color.text_white));
        }
    }

    /**
     * Maps item name to the score from the price list. It is filled by onItemListLoaded and never
     * cleared, so a later list only overwrites matching names. showPurchaseDialog unboxes its
     * lookup into an int.
     */
    private Map<String, Integer> prices = new HashMap<>();
    @Override
    public void onItemListLoaded(List<RecordEntry> items) {
        if (activity == null)
            return;

        for (RecordEntry r : items) {

            prices.put(r.name, r.score);

            if (r.name.equals("AUTO_1HR")) {
                autoOneHourPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(r.score));
                autoOneHourButton.setEnabled(true);
            }

            if (r.name.equals("AUTO_24HR")) {
                autoOneDayPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(r.score));
                autoOneDayButton.setEnabled(true);
            }

            if (r.name.equals("AUTO_PERM")) {
                autoPermPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(r.score));
                autoPermButton.setEnabled(true);
                // A negative score marks the permanent unlock as active. The button then reads
                // Cancel plus the item name, and onClick sends the refund code.
                if (r.score < 0) {
                    autoPermActive = true;
                    autoPermButton.setText(getString(R.string.CANCEL) + " " + getString(R.string.Autoclick_Permanent));
                } else {
                    autoPermActive = false;
                    autoPermButton.setText(getString(R.string.Autoclick_Permanent));
                }
            }

            if (r.name.equals("ULTRA_1HR")){
                ultraOneHourPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(r.score));
                ultraOneHourButton.setEnabled(true);
            }

            if (r.name.equals("ULTRA_24HR")) {
                ultraOneDayPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(r.score));
                ultraOneDayButton.setEnabled(true);
            }

            if (r.name.equals("ULTRA_PERM")) {
                ultraPermPrice.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(r.score));
                ultraPermButton.setEnabled(true);
                // Same rule as AUTO_PERM: a negative score turns the button into cancellation and
                // sets ultraPermActive for onClick.
                if (r.score < 0) {
                    ultraPermActive = true;
                    ultraPermButton.setText(getString(R.string.CANCEL) + " " + getString(R.string.Ultraclick_Permanent));
                } else {
                    ultraPermActive = false;
                    ultraPermButton.setText(getString(R.string.Ultraclick_Permanent));
                }
            }
        }

        // Shows Connected once the loop ends, even if the list was empty and every button is still
        // disabled.
        statusText.setText(getString(R.string.CONNECTED));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        enabledCheckBox.setEnabled(false);
        changePending = true;
        activity.account.updateClickSetting(isChecked, this);
    }

    @Override
    public void onClick(View v) {

        // The buttons are matched by object identity against the fields bound in onCreateView.
        if (v == okButton) {
            activity.onBackPressed();
        }
        else if (v == autoOneHourButton) {
            showPurchaseDialog("AUTO_1HR");
        }
        else if (v == autoOneDayButton) {
            showPurchaseDialog("AUTO_24HR");
        }
        else if (v == autoPermButton) {
            // The active flag from the last price list decides whether the permanent button buys
            // or cancels.
            showPurchaseDialog(autoPermActive ? "AUTO_PERM_REFUND" : "AUTO_PERM");
        }
        else if (v == ultraOneHourButton) {
            showPurchaseDialog("ULTRA_1HR");
        }
        else if (v == ultraOneDayButton) {
            showPurchaseDialog("ULTRA_24HR");
        }
        else if (v == ultraPermButton) {
            showPurchaseDialog(ultraPermActive ? "ULTRA_PERM_REFUND" : "ULTRA_PERM");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_buy_autoclick, container, false);
        // Lets the superclass bind its own views from the same inflated root before this class
        // binds its own.
        super.bindViews(rootView);
        okButton = rootView.findViewById(R.id.bOk);
        autoOneHourButton = rootView.findViewById(R.id.bAuto1);
        autoOneDayButton = rootView.findViewById(R.id.bAuto24);
        autoPermButton = rootView.findViewById(R.id.bAutoPerm);
        ultraOneHourButton = rootView.findViewById(R.id.bUltra1);
        ultraOneDayButton = rootView.findViewById(R.id.bUltra24);
        ultraPermButton = rootView.findViewById(R.id.bUltraPerm);
        enabledCheckBox = rootView.findViewById(R.id.cbEnabled);
        autoOneHourPrice = rootView.findViewById(R.id.tvAuto1Price);
        autoOneDayPrice = rootView.findViewById(R.id.tvAuto24Price);
        autoPermPrice = rootView.findViewById(R.id.tvAutoPermPrice);
        ultraOneHourPrice = rootView.findViewById(R.id.tvUltra1Price);
        ultraOneDayPrice = rootView.findViewById(R.id.tvUltra24Price);
        ultraPermPrice = rootView.findViewById(R.id.tvUltraPermPrice);
        statusText = rootView.findViewById(R.id.tvStatus);
        currentClickText = rootView.findViewById(R.id.tvCurrentClick);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        autoOneHourButton.setEnabled(false);
        autoOneDayButton.setEnabled(false);
        autoPermButton.setEnabled(false);
        ultraOneHourButton.setEnabled(false);
        ultraOneDayButton.setEnabled(false);
        ultraPermButton.setEnabled(false);
        statusText.setText(getString(R.string.Connecting___));
        currentClickText.setVisibility(View.INVISIBLE);
        activity.account.requestPurchasePrices(false, this);
        activity.account.getActiveEffects((clickBonus, speedBonus, xpBonus, massBonus, clickMode, clickDuration, boosted, boostDuration, boostMode, xpBoosted, xpBoostActive) -> showCurrentClick(clickBonus, speedBonus, xpBonus, massBonus, clickMode, clickDuration, boosted, boostDuration, boostMode, xpBoosted, xpBoostActive));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        okButton.setOnClickListener(this);
        autoOneHourButton.setOnClickListener(this);
        autoOneDayButton.setOnClickListener(this);
        autoPermButton.setOnClickListener(this);
        ultraOneHourButton.setOnClickListener(this);
        ultraOneDayButton.setOnClickListener(this);
        ultraPermButton.setOnClickListener(this);
        // The checkbox stays hidden until showCurrentClick finds a non-normal mode. The listener
        // is attached after setChecked(false), so this reset sends nothing to the server.
        enabledCheckBox.setVisibility(View.GONE);
        enabledCheckBox.setChecked(false);
        enabledCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClickSetting(boolean autoClick) {
    }

    @Override
    public void onMassBoostSetting(boolean enabled) {
    }

    @Override
    public void onMailSetting(boolean enabled) {
    }

    @Override
    public void onXpBoostSetting(boolean enabled) {
        if (activity == null)
            return;

        enabledCheckBox.setChecked(enabled);
        enabledCheckBox.setEnabled(true);
        enabledCheckBox.setTextColor(getResources().getColor(enabled ? R.color.LimeGreen : R.color.text_white));

        if (changePending) {
            activity.gameClient.refreshAccount(activity.settings.loginTicket);
            changePending = false;
            DialogHelper.showMessage(activity, getString(R.string.Information), getString(R.string.setting_changed), getString(R.string.OK));
        }
    }

}
