/*
 * Runs the shop screen and keeps its purchase state in step with two sources: the local store
 * client, queried through queryPurchases, and the server's "GetMyPurchases" reply. While resumed,
 * the fragment is registered as a PlayerStatsListener; it is removed again in onPause. The server
 * list reaches onPurchasesChanged, which merges it into purchaseItems by order id, marks those
 * records as fromServer, and calls refreshOnUiThread. refreshOnUiThread consumes server-reported
 * purchases, lists signed purchases the server has not reported, and sets the remove-ads and buy
 * buttons from the flags purchasesRequested, inventoryReady and purchasesUnavailable. Toggling the
 * VIP checkbox sends "UpdateSettings", and the reply arrives through onMusicChanged.
 */
package app.ui2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import app.account.AccountSettings;
import androidx.activity.UiRunnable;
import app.dialog.DialogHelper;
import app.game.ElementType;
import app.game.GuildRank;
import app.game.SessionStats;
import app.res.PermissionCompat;
import app.ui.DialogActionListener;
import app.ui.ItemAdapter;
import billing.PurchaseQuery;
import billing.StoreClient;
import billingquery.QueryOptions;
import callbacks.PurchasesCallback;
import playservices.PlayServicesChecker;
import settings.AccountApi;
import settings.ApiParams;
import settings.ApiResponseHandler;
import settings.BillingManager;
import settings.PlayerStatsListener;
import settings.PurchaseRecord;
import settings.SettingsUpdateHandler;
import settings.ToggleListener;
import sorting.Comparators;

import software.torrozo.nebulous.R;

public class ShopFragment extends BaseFragment implements View.OnClickListener, PlayerStatsListener, ToggleListener, CompoundButton.OnCheckedChangeListener
{
    public static final int DEFAULT_PAGE = 0;

    public TextView statusText;
    public Button okButton;
    public Button buyCoinsButton;
    public Button buyPlasmaBoostButton;
    public Button buyMassBoostButton;
    public Button buyXpBoostButton;
    public Button buyAutoclickButton;
    public Button buyPackButton;
    public Button removeAdsButton;
    public Button purchaseHistoryButton;
    public ListView inactivePurchasesList;
    public CheckBox vipCheckBox;
    /**
     * Set true in onCheckedChanged and cleared in onMusicChanged, so the confirmation dialog
     * appears only after a change the user made and not after other VIP updates.
     */
    public boolean awaitingSettingChange = false;

    public ImageView saleIapIcon;
    public ImageView saleIapIcon2;
    public ImageView adsRemovedLeftIcon;
    public ImageView adsRemovedRightIcon;

    /**
     * Merged purchase list with at most one entry per non-null orderId, enforced by findOrAddItem.
     */
    public final ArrayList<PurchaseRecord> purchaseItems = new ArrayList<>();
    public ItemAdapter purchasesAdapter;
    /**
     * False from each new "GetMyPurchases" request until onPurchasesChanged handles the reply;
     * while it is false, the buy buttons stay disabled.
     */
    public boolean purchasesRequested = false;
    public boolean inventoryReady = false;
    public boolean purchasesUnavailable = false;
    public LinearLayout optionsLayout;

    public RelativeLayout removeAdsLayout;
    public RelativeLayout buyCoinsLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.fragment_shop_front, container, false);

        findAndBindViews(layout);

        inactivePurchasesList = layout.findViewById(R.id.lvInactivePurchases);
        statusText = layout.findViewById(R.id.tvStatus);
        okButton = layout.findViewById(R.id.bOk);
        purchaseHistoryButton = layout.findViewById(R.id.bPurchaseHistory);
        buyCoinsButton = layout.findViewById(R.id.bBuyCoins);
        buyPlasmaBoostButton = layout.findViewById(R.id.bBuyPlasmaBoost);
        buyMassBoostButton = layout.findViewById(R.id.bBuyMassBoost);
        buyPackButton = layout.findViewById(R.id.bBuyPack);
        buyXpBoostButton = layout.findViewById(R.id.bBuyXPBoost);
        buyAutoclickButton = layout.findViewById(R.id.bBuyAutoclick);
        removeAdsButton = layout.findViewById(R.id.bBuyRemoveAds);
        optionsLayout = layout.findViewById(R.id.llOrientable);
        removeAdsLayout = layout.findViewById(R.id.rlRemoveAds);
        buyCoinsLayout = layout.findViewById(R.id.rlBuyCoins);

        saleIapIcon = layout.findViewById(R.id.ivSaleIAP);
        saleIapIcon2 = layout.findViewById(R.id.ivSaleIAP2);

        adsRemovedLeftIcon = layout.findViewById(R.id.ivAdsRemovedL);
        adsRemovedRightIcon = layout.findViewById(R.id.ivAdsRemovedR);

        vipCheckBox = layout.findViewById(R.id.cbVIPEnabled);

        // Starts disabled; only refreshOnUiThread enables it, once purchase state is known.
        removeAdsButton.setEnabled(false);
        removeAdsButton.setBackgroundResource(R.drawable.button_menu);
        SpannableString s3 = new SpannableString(getString(R.string.Remove_Ads) + "\n" + getString(R.string.May_Reduce_Lag));
        // indexOf finds the first newline, so everything from there to the end, which is the
        // second line, is drawn at half size.
        s3.setSpan(new RelativeSizeSpan(0.5f), s3.toString().indexOf("\n"), s3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        removeAdsButton.setText(s3);

        return layout;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        viewReady = true;

        // Landscape lays the options out side by side, and any other orientation stacks them.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            optionsLayout.setOrientation(LinearLayout.HORIZONTAL);
        else
            optionsLayout.setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        viewReady = true;

        // Pairs with addObserver in onResume, so no stats callbacks reach the fragment while it is
        // paused.
        activity.observers.removeObserver((PlayerStatsListener)this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        viewReady = true;

        // Hidden until onPurchasesChanged receives a non-empty server list.
        vipCheckBox.setVisibility(View.GONE);

        // Both sale icons show only when activeBoosts contains 2 and the current time is still
        // before boostExpiry.
        int saleVis = (activity.activeBoosts.contains((byte) 2) && (new Date().before(activity.boostExpiry)) ? View.VISIBLE : View.GONE);
        saleIapIcon.setVisibility(saleVis);
        saleIapIcon2.setVisibility(saleVis);

        inactivePurchasesList.setVisibility(View.GONE);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            optionsLayout.setOrientation(LinearLayout.HORIZONTAL);
        else
            optionsLayout.setOrientation(LinearLayout.VERTICAL);

        activity.observers.addObserver((PlayerStatsListener)this);
        // Refreshes right after registering, so the screen reflects the current sign-in state
        // before any callback arrives.
        refreshOnUiThread(TargetKind.ACCOUNT);

        queryPurchases();
        if (activity.gameState.account != null)
        {
            statusText.setText(R.string.Loading___);

            // Resetting the flag before the request keeps the buy buttons disabled until the
            // server reply is merged.
            purchasesRequested = false;
            activity.networkClient.request("GetMyPurchases", null, 1, new ApiResponseHandler(activity.networkClient, 9));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        okButton.setOnClickListener(this);
        purchaseHistoryButton.setOnClickListener(this);
        buyCoinsButton.setOnClickListener(this);
        buyPlasmaBoostButton.setOnClickListener(this);
        buyMassBoostButton.setOnClickListener(this);
        buyPackButton.setOnClickListener(this);
        buyXpBoostButton.setOnClickListener(this);
        buyAutoclickButton.setOnClickListener(this);
        removeAdsButton.setOnClickListener(this);

        // refreshOnUiThread uses this adapter, so it must not run before this point.
        purchasesAdapter = new ItemAdapter(activity, 13, 0);
        inactivePurchasesList.setAdapter(purchasesAdapter);

        vipCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // The OK button works even when signed out; every other button sends request 12 instead
        // while there is no account.
        if (v == okButton)
            activity.onBackPressed();
        else if (activity.gameState.account == null)
            activity.sendRequest((byte) 12, (byte)0);
        else if (v == purchaseHistoryButton)
            activity.sendRequest((byte) 29, (byte)0);
        else if (v == removeAdsButton)
        {
            // Disabled at once so repeated taps cannot open several dialogs.
            removeAdsButton.setEnabled(false);
            // A non-null pendingPurchase switches the dialog to a confirmation that shows the
            // display name and account id it will be applied to.
            boolean needsToBeAppliedToAccount = activity.billingManager.pendingPurchase != null;
            if (needsToBeAppliedToAccount)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.Are_You_Sure_))
                        .setMessage(TextUtils.concat(getString(R.string.Apply_To_Account) + ": " + getString(R.string.Remove_Ads) + "\n", activity.gameState.getDisplayName(), "\n" + activity.networkClient.getAccountId()))

                        .setPositiveButton(getString(R.string.OK), new PurchaseDialogListener(this, 0))
                        .setNegativeButton(getString(R.string.CANCEL), new PurchaseDialogListener(this, 1))
                        .setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            // onCancel fires for back-button or outside-tap dismissal, not for the
                            // OK or CANCEL buttons, so this path alone must re-enable the button.
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                //Let user make another attempt
                                removeAdsButton.setEnabled(true);
                            }
                        });
                builder.show();
            }
            else
            {
                // Prefilled from sessionState.giftEnabled and locked when that is already true;
                // the box is handed to the OK listener with code 24.
                final CheckBox giftBox = new CheckBox(activity);
                giftBox.setText(getString(R.string.gift_to_friend));
                giftBox.setChecked(activity.sessionState.giftEnabled);
                if (activity.sessionState.giftEnabled)
                    giftBox.setEnabled(false);

                AlertDialog.Builder purchaseDialogBuilder = new AlertDialog.Builder(activity)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.Remove_Ads))
                        .setPositiveButton(getString(R.string.OK), new DialogActionListener(this, 24, giftBox))
                        .setNegativeButton(getString(R.string.CANCEL), new PurchaseDialogListener(this, 2));

                // A vertical container holds the checkbox as the dialog's custom view.
                LinearLayout linearLayout = new LinearLayout(activity);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.addView(giftBox);

                purchaseDialogBuilder.setView(linearLayout);

                AlertDialog alert = purchaseDialogBuilder.create();
                alert.show();
            }
        }
        else if (v == buyCoinsButton)
            activity.sendRequest((byte) 27, (byte)0);
        else if (v == buyPlasmaBoostButton)
            activity.sendRequest((byte) 76, (byte)0);
        else if (v == buyMassBoostButton)
            activity.sendRequest((byte) 66, (byte)0);
        else if (v == buyPackButton)
            activity.sendRequest((byte) 71, (byte)0);
        else if (v == buyXpBoostButton)
            activity.sendRequest((byte) 28, (byte)0);
        else if (v == buyAutoclickButton)
            activity.sendRequest((byte) 57, (byte)0);
    }

    @Override
    public void refreshOnUiThread(TargetKind updateEvent)
    {
        // The incoming kind is ignored; the base refresh always receives ACCOUNT.
        super.refreshOnUiThread(TargetKind.ACCOUNT);

        // The list is cleared on every call and rebuilt from purchaseItems below.
        purchasesAdapter.clear();
        purchasesAdapter.notifyDataSetChanged();

        // When signed out, only the status text changes; button states keep whatever they had.
        if (activity.gameState.account == null)
        {
            statusText.setText(getString(R.string.Not_signed_in_));
            return;
        }

        // Precedence: unavailable wins, then CONNECTED once both flags are set, else Loading.
        if (purchasesUnavailable)
            statusText.setText(getString(R.string.Purchases_Unavailable_));
        else if (purchasesRequested && inventoryReady)
            statusText.setText(getString(R.string.CONNECTED));
        else
            statusText.setText(getString(R.string.Loading___));

        //First pass, consume purchases reported by the server
        for (PurchaseRecord r : purchaseItems)
            if (r.fromServer && r.signature != null)
                activity.billingManager.consumePurchase(r.signature, r.type);

        //Second pass, display purchases the server has not reported
        Collections.sort(purchaseItems, new Comparators(11));
        ArrayList<PurchaseRecord> inactivePurchases = new ArrayList<>();
        for (PurchaseRecord r : purchaseItems)
        {
            // Records with a signature that the server has not reported are listed, except those
            // whose type contains "remove_ads"; for example, an unreported "coins" record is
            // shown, but an unreported "remove_ads" one is not.
            if (r.signature != null && !r.fromServer && !r.type.contains("remove_ads"))
                inactivePurchases.add(r);
        }

        // The list is made visible only here and hidden only in onResume, so it stays visible
        // across refreshes even if it later empties.
        if (!inactivePurchases.isEmpty())
        {
            inactivePurchasesList.setVisibility(View.VISIBLE);
            purchasesAdapter.addAll(inactivePurchases);
            purchasesAdapter.notifyDataSetChanged();
        }

        try
        {
            int resultCode = PlayServicesChecker.instance.availability(activity);
            String removeAdsPrice = "";
            // Example: with purchasesRequested true, giftEnabled false and a non-null
            // pendingPurchase, needsToBeAppliedToAccount is true and the green "Apply To Account"
            // branch is taken. With pendingPurchase null and resultCode 0, adsRemovedConfirmed is
            // true instead.
            boolean needsToBeAppliedToAccount = (purchasesRequested && !activity.sessionState.giftEnabled && activity.billingManager.pendingPurchase != null);
            boolean adsRemovedConfirmed = (resultCode == 0 && purchasesRequested && activity.billingManager.pendingPurchase == null);

            // giftEnabled takes priority: the button is dimmed to half opacity and both side icons
            // are shown.
            if (activity.sessionState.giftEnabled)
            {
                removeAdsPrice = getString(R.string.Remove_Ads) + "\n" + getString(R.string.May_Reduce_Lag);
                SpannableString s3 = new SpannableString(removeAdsPrice);
                s3.setSpan(new RelativeSizeSpan(0.5f), s3.toString().indexOf("\n"), s3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                removeAdsButton.setAlpha(0.5f);
                removeAdsButton.setText(s3);
                removeAdsButton.setEnabled(adsRemovedConfirmed);
                removeAdsButton.setBackgroundResource(R.drawable.button_menu);
                adsRemovedLeftIcon.setVisibility(View.VISIBLE);
                adsRemovedRightIcon.setVisibility(View.VISIBLE);
            }
            else if (needsToBeAppliedToAccount)
            {
                removeAdsButton.setAlpha(1.0f);
                removeAdsButton.setText(getString(R.string.Apply_To_Account));
                removeAdsButton.setEnabled(true);
                removeAdsButton.setBackgroundResource(R.drawable.button_menu_green);
                adsRemovedLeftIcon.setVisibility(View.GONE);
                adsRemovedRightIcon.setVisibility(View.GONE);
            }
            else
            {
                removeAdsPrice = getString(R.string.Remove_Ads) + "\n" + getString(R.string.May_Reduce_Lag);
                SpannableString s3 = new SpannableString(removeAdsPrice);
                s3.setSpan(new RelativeSizeSpan(0.5f), s3.toString().indexOf("\n"), s3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                removeAdsButton.setAlpha(1.0f);
                removeAdsButton.setText(s3);
                removeAdsButton.setEnabled(adsRemovedConfirmed);
                removeAdsButton.setBackgroundResource(R.drawable.button_menu);
                adsRemovedLeftIcon.setVisibility(View.GONE);
                adsRemovedRightIcon.setVisibility(View.GONE);
            }

            // Only these three buy buttons are gated here; the mass, XP and autoclick buttons are
            // not changed by this method.
            buyCoinsButton.setEnabled(resultCode == 0 && purchasesRequested);
            buyPlasmaBoostButton.setEnabled(resultCode == 0 && purchasesRequested);
            buyPackButton.setEnabled(resultCode == 0 && purchasesRequested);

            removeAdsLayout.setVisibility(View.VISIBLE);
            buyCoinsLayout.setVisibility(View.VISIBLE);
        }
        catch (Exception e)
        {
            // Any exception in the block above hides both purchase rows instead of leaving them
            // half-updated.
            removeAdsLayout.setVisibility(View.GONE);
            buyCoinsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMusicChanged(boolean isVIP)
    {
        if (activity == null)
            return;

        // The listener is detached while the state is set in code; otherwise onCheckedChanged
        // would fire and send another UpdateSettings.
        vipCheckBox.setOnCheckedChangeListener(null);
        vipCheckBox.setChecked(isVIP);
        vipCheckBox.setOnCheckedChangeListener(this);

        vipCheckBox.setEnabled(true);
        vipCheckBox.setTextColor(PermissionCompat.getColorCompat(activity, (isVIP ? R.color.LimeGreen : R.color.text_white)));

        if (awaitingSettingChange)
        {
            activity.game.refreshAlerts(activity.gameState.account);
            awaitingSettingChange = false;
            DialogHelper.showDialog(activity, getString(R.string.Information), getString(R.string.setting_changed), getString(R.string.OK), null);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Stays disabled until onMusicChanged re-enables it when the reply arrives.
        vipCheckBox.setEnabled(false);

        awaitingSettingChange = true;
        AccountApi api = activity.networkClient;
        // The base parameters from ApiParams are extended with the new VIPEnabled value.
        HashMap params = ApiParams.baseParams(api);
        params.put("VIPEnabled", isChecked);
        api.request("UpdateSettings", params, 1, new SettingsUpdateHandler(this, 1));
    }

    /**
     * A linear search by orderId; an item whose orderId is null never matches, so each such item
     * is appended as a new entry.
     */
    public final PurchaseRecord findOrAddItem(PurchaseRecord item)
    {
        for (PurchaseRecord r : purchaseItems)
            if (r.orderId != null && r.orderId.equals(item.orderId))
                return r;

        purchaseItems.add(item);
        return item;
    }

    @Override
    public void onPurchasesChanged(ArrayList purchases, boolean hasActiveVIP)
    {
        if (activity == null)
            return;

        // The checkbox is shown only when the server reports at least one purchase.
        vipCheckBox.setVisibility(purchases.size() > 0 ? View.VISIBLE : View.GONE);
        onMusicChanged(hasActiveVIP);

        for (PurchaseRecord otherp : (ArrayList<PurchaseRecord>) purchases)
        {
            // A matched local record takes the server's ids and activation time but keeps its own
            // signature and type; an unmatched incoming record is appended and only gains
            // fromServer.
            PurchaseRecord r = findOrAddItem(otherp);
            r.orderId = otherp.orderId;
            r.targetAccountId = otherp.targetAccountId;
            r.sourceAccountId = otherp.sourceAccountId;
            r.fromServer = true;
            r.activatedAt = otherp.activatedAt;
        }

        purchasesUnavailable = false;
        // The reply is now merged, so the refresh below can enable the buy buttons.
        purchasesRequested = true;

        refreshOnUiThread(TargetKind.ACCOUNT);
    }

    @Override
    public void onDisconnected()
    {

    }

    @Override
    public void onReset()
    {

    }

    @Override
    public void onAccountDetails(int level, int coins, int previousRankings, int recordRankings, int recordKills, int recordMass, int top24Male, long registrationTime, long lastSignInTime, String email, String guild, String name, String country, Date birthday, GuildRank leaderRank, GuildRank officerRank, GuildRank memberRank, boolean vipEnabled, boolean hasVIP, byte[] subscribedGuilds, byte[] ownedSkins, byte[] purchases, ElementType[] myElements)
    {

    }

    @Override
    public void onStatsLoaded(SessionStats sessionStats, AccountSettings accountSettings, Set clanNames, String requestName, String rank, byte[] elements, boolean hasMap, Set blockedPlayers, boolean muted, HashSet friends, HashMap mapSkins, Set ignoredClans, Set ignoredPlayers, Set ignoredServers, HashSet pendingRequests, boolean full, HashSet ignoredRegions, boolean blocked)
    {

    }

    @Override
    public void onCoinsChanged(int newCoins)
    {

    }

    @Override
    public void onSoundChanged(boolean soundOn)
    {

    }

    @Override
    public void onVibrationChanged(boolean enabled)
    {

    }

    @Override
    public void onNotificationsChanged(boolean notificationsOn)
    {

    }

    @Override
    public void onAutoPlayChanged(boolean autoplayOn)
    {

    }

    @Override
    public void onNameChanged(String name)
    {

    }

    @Override
    public void onConnectionChanged(boolean isConnected)
    {
        if (activity == null)
            return;

        // After a connection change, both the store inventory and the server list are fetched
        // again, and the buttons stay disabled until the reply.
        queryPurchases();
        purchasesRequested = false;
        activity.networkClient.request("GetMyPurchases", null, 1, new ApiResponseHandler(activity.networkClient, 9));
    }

    @Override
    public void onChatReceived(String room, String from, boolean emote)
    {
        if (activity == null)
            return;

        // Code 29 and this fragment are handed to UiRunnable on the UI thread.
        activity.runOnUiThread(new UiRunnable(29, this));
    }

    @Override
    public void onStatusUpdate(int code, String message)
    {
        if (activity == null)
            return;

        // Unlike onConnectionChanged, this asks only the server and leaves the store inventory as
        // it is.
        purchasesRequested = false;
        activity.networkClient.request("GetMyPurchases", null, 1, new ApiResponseHandler(activity.networkClient, 9));
    }

    public final void queryPurchases()
    {
        // Cleared before querying; if the client is not ready or the call throws, no query is made
        // and the flag stays false.
        inventoryReady = false;
        BillingManager manager = activity.billingManager;
        InventoryListener listener = new InventoryListener(12, this);
        try
        {
            if (manager.billingClient.isReady())
            {
                StoreClient client = manager.billingClient;
                QueryOptions options = new QueryOptions();
                // Restricts the store query to the "inapp" product type; the result goes to an
                // InventoryListener built with code 12 and this fragment.
                options.productType = "inapp";
                client.queryPurchases(new PurchaseQuery(options), new PurchasesCallback(manager, 17, listener));
            }
        }
        catch (Exception e)
        {
            // a failed query leaves the inventory marked as not ready
        }
    }
}
