/*
 * Shop screen fragment that merges two views of the player's purchases and routes its buttons to
 * the buy screens. Unconsumed store purchases come in through loadPurchases, server-side records
 * through onPurchases, and both land in one list deduplicated by order id. updateHeaderMode
 * redraws everything from that list and three flags: status text, local consumption of purchases
 * the server already holds, the list of inactive purchases, and the remove-ads button state. Order
 * matters: onViewCreated must create the adapter before the first updateHeaderMode, and onResume
 * registers with pendingEvents before requesting server purchases so the reply arrives here. Of
 * the GameListener callbacks, only onPurchases, onTextMessage, onIntChanged and onBooleanChanged
 * do anything.
 */
package software.torrozo.nebulous.application;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.common.ConnectionResult;

import app.game.Avatar;
import app.game.EjectType;
import app.game.Halo;
import app.game.Hat;
import app.game.MatchStats;
import app.game.ParticleType;
import app.game.PlayerRecord;
import app.game.Pet;
import app.game.PurchaseSource;
import app.game.Rank;
import app.game.Theme;
import app.model.BillingManager;
import app.model.GameListener;
import app.model.GameScreen;
import app.model.PurchaseRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import logging.Logger;

import software.torrozo.nebulous.R;

import ui.adapter.PurchaseAdapter2;

public class ShopFragment extends AccountHeaderFragment implements View.OnClickListener, GameListener {

  public static final String TAG = ShopFragment.class.getName();

  private ListView inactivePurchasesList;

  private TextView statusText;

  private Button closeButton, buyCoinsButton, buyPlasmaBoostButton, buyMassBoostButton, buyXpBoostButton, buyAutoclickButton,
                 removeAdsButton, purchaseHistoryButton, buyPackButton;
  private ImageView saleImage, saleImage2, adsRemovedLeftImage, adsRemovedRightImage;

  private PurchaseAdapter2 purchaseAdapter;

  private RelativeLayout removeAdsLayout, buyCoinsLayout;
  private LinearLayout orientableLayout;

  /**
   * accountConnected is set only by onPurchases and cleared by refreshPurchases. purchasesLoaded
   * is set when the local query returns a non-null list. purchasesUnavailable is set by
   * markPurchasesUnavailable and cleared by onPurchases.
   */
  private boolean accountConnected = false, purchasesLoaded = false, purchasesUnavailable = false;
  /**
   * Merged list of local and server records; getOrAddPurchase adds entries and nothing here
   * removes them.
   */
  private final List<PurchaseRecord> purchases = new ArrayList<>();

  // Returns the stored record with the same order id, or stores and returns the given one.
  private PurchaseRecord getOrAddPurchase(PurchaseRecord pr) {
    // A record whose orderId is null matches nothing, so each such incoming record is appended
    // again rather than merged.
    for (PurchaseRecord pr2 : purchases)
      if (pr2.orderId != null && pr2.orderId.equals(pr.orderId))
        return pr2;
    purchases.add(pr);
    return pr;
  }

  /**
   * If the watcher returns null, purchasesLoaded stays false and no redraw happens, so the status
   * cannot reach CONNECTED.
   */
  private void loadPurchases() {
    // Reset first so a failed reload does not leave an earlier success standing.
    purchasesLoaded = false;
    List<Purchase> newPurchases = activity.connectivityWatcher.getUnconsumedPurchases();
    if (newPurchases != null) {
      for (Purchase p : newPurchases)
        getOrAddPurchase(new PurchaseRecord(p));
      purchasesLoaded = true;
      // Redraw so the freshly merged local records appear at once, without waiting for the server
      // reply.
      updateHeaderMode(HeaderMode.ACCOUNT);
    }
  }

  /**
   * The server answer comes back through onPurchases, which sets accountConnected again. Until
   * then the status reads Loading.
   */
  private void refreshPurchases() {
    accountConnected = false;
    activity.account.requestPurchases();
  }

  /**
   * Any value other than landscape, including portrait and undefined, stacks the layout
   * vertically.
   */
  private void applyOrientation(int orientation) {
    if (orientation == Configuration.ORIENTATION_LANDSCAPE)
      orientableLayout.setOrientation(LinearLayout.HORIZONTAL);
    else
      orientableLayout.setOrientation(LinearLayout.VERTICAL);
  }

  private void sortPurchases() {
    Collections.sort(purchases, (PurchaseRecord pr1, PurchaseRecord pr2) -> compare(pr1, pr2));
  }

  /**
   * Records without an activatedDate sort first, ordered by sku among themselves. Activated
   * records follow, earliest activation first. Example: unactivated sku "b", activated record,
   * unactivated sku "a" sorts to "a", "b", then the activated one.
   */
  private static int compare(PurchaseRecord pr1, PurchaseRecord pr2) {
    if (pr1.activatedDate == null && pr2.activatedDate == null)
      return pr1.sku.compareTo(pr2.sku);
    if (pr1.activatedDate == null)
      return -1;
    if (pr2.activatedDate == null)
      return 1;
    return pr1.activatedDate.compareTo(pr2.activatedDate);
  }

  /**
   * Redeems the pending store purchase onto the signed-in account, passing its sku, token, raw
   * JSON, signature and the target account id extracted by BillingManager. onClick shows the
   * dialog that leads here only after hasPendingPurchase returned true.
   */
  private void applyPurchase(DialogInterface dialog, int which) {
    if (activity == null)
      return;

    statusText.setText(getString(R.string.Loading___));
    Purchase purchase = activity.connectivityWatcher.getPendingPurchase();

    activity.account.redeemPurchase(purchase.getSku(), purchase.getPurchaseToken(), purchase.getOriginalJson(), purchase.getSignature(), BillingManager.extractTargetAccountId(purchase));
  }

  /**
   * Cancel paths re-enable the button that onClick disabled before opening its dialog.
   */
  private void enableRemoveAdsButton(DialogInterface dialog, int which) {
    removeAdsButton.setEnabled(true);
  }

  private void enableRemoveAdsButtonOnCancel(DialogInterface dialog) {
    removeAdsButton.setEnabled(true);
  }

  /**
   * Parses the typed id with Integer.valueOf. Empty or out-of-range text throws
   * NumberFormatException, which is logged, and no purchase starts. Example: "12345" starts
   * purchaseItem("remove_ads", 12345).
   */
  private void giftRemoveAds(EditText targetAccountId, DialogInterface dialog, int id) {
    if (activity == null)
      return;

    try {
      activity.connectivityWatcher.purchaseItem("remove_ads", Integer.valueOf(targetAccountId.getText().toString()));
    } catch (Exception e) {
      Logger.logException(Level.SEVERE, e.getMessage(), e);
    }
  }

  /**
   * With the gift box ticked, asks for a target account id. Otherwise it buys remove-ads for the
   * player's own account, signalled by the target -1.
   */
  private void showGiftDialog(CheckBox checkBox, DialogInterface dialog, int which) {
    if (activity == null)
      return;

    if (checkBox.isChecked()) {
      AlertDialog.Builder alert = new AlertDialog.Builder(activity);
      alert.setTitle(getString(R.string.Specify_Account_ID));

      final EditText targetAccountId = new EditText(activity);
      targetAccountId.setInputType(InputType.TYPE_CLASS_NUMBER);

      TextView warning = new TextView(activity);
      warning.setText(activity.getString(R.string.Warning) + "... " + activity.getString(R.string.gift_purchase_warning));

      LinearLayout layout = new LinearLayout(activity);
      layout.setOrientation(LinearLayout.VERTICAL);
      layout.addView(targetAccountId);
      layout.addView(warning);

      alert.setView(layout);

      alert.setPositiveButton(getString(R.string.OK), (DialogInterface dialog1, int id) -> giftRemoveAds(targetAccountId, dialog1, id));

      // A null listener just dismisses the dialog. The remove-ads button stays disabled until the
      // next updateHeaderMode.
      alert.setNegativeButton(getString(R.string.CANCEL), null);

      AlertDialog ad = alert.create();
      // The dialog is shown unfocusable, given the activity's system UI visibility flags, and only
      // then made focusable, so showing it does not reset the activity's bar visibility while the
      // number field can still take input.
      ad.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
      ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
      ad.show();

      int uiFlags = activity.getWindow().getDecorView().getSystemUiVisibility();
      ad.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
      ad.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    } else
      activity.connectivityWatcher.purchaseItem("remove_ads", -1);
  }

  private void enableRemoveAdsButtonOnNegative(DialogInterface dialog, int which) {
    removeAdsButton.setEnabled(true);
  }

  /**
   * Only takes effect before any server reply. Once onPurchases has set accountConnected, later
   * messages leave the status alone.
   */
  private void markPurchasesUnavailable() {
    if (activity == null)
      return;

    if (!accountConnected) {
      purchasesUnavailable = true;
      updateHeaderMode(HeaderMode.ACCOUNT);
    }
  }

  /**
   * Every message is logged at SEVERE and treated as a sign that server purchases cannot be
   * fetched. The work is posted to the UI thread because updateHeaderMode changes views.
   */
  @Override
  public void onTextMessage(String msg, boolean isTeam, String sender) {
    Logger.log(Level.SEVERE, msg);
    if (activity == null)
      return;
    activity.runOnUiThread(() -> markPurchasesUnavailable());
  }

  @Override
  public void updateHeaderMode(HeaderMode headerMode) {
    super.updateHeaderMode(headerMode);

    purchaseAdapter.clear();
    purchaseAdapter.notifyDataSetChanged();

    // Without a login ticket it stops after the status text. The inactive list stays empty and the
    // remove-ads button keeps its last state.
    if (activity.settings.loginTicket == null) {
      statusText.setText(getString(R.string.Not_signed_in_));
      return;
    }
    // Unavailable outranks everything. CONNECTED needs both the server reply and a successful
    // local load.
    if (purchasesUnavailable)
      statusText.setText(getString(R.string.Purchases_Unavailable_));
    else if (accountConnected && purchasesLoaded)
      statusText.setText(getString(R.string.CONNECTED));
    else
      statusText.setText(getString(R.string.Loading___));

    // Any record that has a token and is confirmed by the server is consumed locally, on every
    // redraw.
    for (PurchaseRecord p : purchases) {
      if (p.fromServer && !p.hasNoToken()) {
        // already known to the server, so consume it locally
        activity.connectivityWatcher.consumeItem(p.token, p.sku);
      }
    }

    // Sorting before filtering makes the adapter show inactive records in compare order.
    sortPurchases();

    List<PurchaseRecord> inactivePurchases = new ArrayList<>();
    // Inactive means it still has a token, the server has not confirmed it, and it is not a
    // remove-ads sku.
    purchases.stream().filter(p -> !p.hasNoToken() && !p.fromServer && !BillingManager.isRemoveAdsSku(p.sku)).forEach(inactivePurchases::add);
    // The list is only ever shown here; onResume is what hides it again.
    if (!inactivePurchases.isEmpty()) {
      inactivePurchasesList.setVisibility(View.VISIBLE);
      purchaseAdapter.addAll(inactivePurchases);
      purchaseAdapter.notifyDataSetChanged();
    }

    // Any exception from the Play services check or the ad controller hides both purchase layouts
    // instead of showing half-configured buttons.
    try {
      int status = com.google.android.gms.common.GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(activity);
      boolean hasGMS = (status == ConnectionResult.SUCCESS);

      boolean isAdFree = activity.adController.isAdFree();

      // Example: connected, not ad-free, with a pending purchase gives a green "Apply To Account"
      // button. Being ad-free or having nothing pending falls through to the other branches.
      boolean applicableRemoveAds = accountConnected && !isAdFree && activity.connectivityWatcher.hasPendingPurchase();

      // A pending purchase blocks a new one, so it must be applied first.
      boolean canRemoveAds = hasGMS && accountConnected && !activity.connectivityWatcher.hasPendingPurchase();

      if (applicableRemoveAds) {
        removeAdsButton.setAlpha(1.0f);
        removeAdsButton.setText(getString(R.string.Apply_To_Account));
        removeAdsButton.setEnabled(true);
        removeAdsButton.setBackgroundResource(R.drawable.button_menu_green);
        adsRemovedLeftImage.setVisibility(View.GONE);
        adsRemovedRightImage.setVisibility(View.GONE);
      } else if (isAdFree) {
        SpannableString ss1 = new SpannableString(getString(R.string.Remove_Ads) + "\n" + getString(R.string.May_Reduce_Lag));
        // The span runs from the newline to the end, so only the second line is drawn at half
        // size. For "Remove Ads\nMay Reduce Lag" it covers index 10 onward.
        ss1.setSpan(new RelativeSizeSpan(.5f), ss1.toString().indexOf("\n"), ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        removeAdsButton.setAlpha(0.5f);
        removeAdsButton.setText(ss1);
        removeAdsButton.setEnabled(true);
        removeAdsButton.setBackgroundResource(R.drawable.button_menu);
        adsRemovedLeftImage.setVisibility(View.VISIBLE);
        adsRemovedRightImage.setVisibility(View.VISIBLE);
      } else {
        SpannableString ss1 = new SpannableString(getString(R.string.Remove_Ads) + "\n" + getString(R.string.May_Reduce_Lag));
        ss1.setSpan(new RelativeSizeSpan(.5f), ss1.toString().indexOf("\n"), ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        removeAdsButton.setAlpha(1.0f);
        removeAdsButton.setText(ss1);
        // Here enabling depends on canRemoveAds, so a signed-out player, a missing Play services
        // install or a pending purchase leaves it disabled.
        removeAdsButton.setEnabled(canRemoveAds);
        removeAdsButton.setBackgroundResource(R.drawable.button_menu);
        adsRemovedLeftImage.setVisibility(View.GONE);
        adsRemovedRightImage.setVisibility(View.GONE);
      }

      // Only these two buy buttons depend on Play services; the others stay enabled.
      buyCoinsButton.setEnabled(hasGMS);
      buyPlasmaBoostButton.setEnabled(hasGMS);

      removeAdsLayout.setVisibility(View.VISIBLE);
      buyCoinsLayout.setVisibility(View.VISIBLE);
    } catch (Exception e) {
      Logger.logException(Level.SEVERE, e.getMessage(), e);

      removeAdsLayout.setVisibility(View.GONE);
      buyCoinsLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Key and value are ignored; any change re-requests server purchases.
   */
  @Override
  public void onIntChanged(String key, int value) {
    if (activity == null)
      return;

    refreshPurchases();
  }

  /**
   * The parameter is ignored. Local purchases are reloaded before the server request.
   */
  @Override
  public void onBooleanChanged(boolean isDarkTheme) {
    if (activity == null)
      return;

    loadPurchases();
    refreshPurchases();
  }

  /**
   * Close, history and remove-ads are handled before the login check, so they work while signed
   * out. Every other button sends a signed-out player to the account menu instead.
   */
  @Override
  public void onClick(View v) {
    if (v == closeButton) {
      activity.onBackPressed();
      return;
    }

    if (v == purchaseHistoryButton) {
      activity.changeState(GameScreen.PURCHASE_HISTORY, NavigationAction.ADD);
      return;
    }

    if (v == removeAdsButton) {
      // Disabled at once so a second tap cannot open a second dialog. The cancel and negative
      // listeners re-enable it.
      removeAdsButton.setEnabled(false);

      // With a purchase already pending, the only offer is to apply it to the current alias and
      // account id.
      if (activity.connectivityWatcher.hasPendingPurchase()) {
        new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Are_You_Sure_))
            .setMessage(TextUtils.concat(getString(R.string.Apply_To_Account) + ": " + getString(R.string.Remove_Ads) + "\n",
                activity.settings.getAliasText(), "\n" + activity.account.getAccountId()))
            .setPositiveButton(getString(R.string.OK), (DialogInterface di, int i) -> applyPurchase(di, i))
            .setNegativeButton(getString(R.string.CANCEL), (DialogInterface di, int i) -> enableRemoveAdsButton(di, i))
            .setOnCancelListener((DialogInterface di) -> enableRemoveAdsButtonOnCancel(di)).show();
        return;
      }

      CheckBox checkBox = new CheckBox(activity);
      checkBox.setText(getString(R.string.gift_to_friend));
      // Ad-free players get the gift box ticked and locked, so OK always leads to the account-id
      // dialog.
      checkBox.setChecked(activity.adController.isAdFree());
      if (activity.adController.isAdFree())
        checkBox.setEnabled(false);

      AlertDialog.Builder alert = new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.Remove_Ads))
          .setPositiveButton(getString(R.string.OK), (DialogInterface dialog1, int id) -> showGiftDialog(checkBox, dialog1, id))
          .setNegativeButton(getString(R.string.CANCEL), (DialogInterface dialog1, int id) -> enableRemoveAdsButtonOnNegative(dialog1, id));

      LinearLayout layout = new LinearLayout(activity);
      layout.setOrientation(LinearLayout.VERTICAL);
      layout.addView(checkBox);

      alert.setView(layout);
      alert.create().show();

      return;
    }

    if (activity.settings.loginTicket == null) {
      activity.changeState(GameScreen.ACCOUNT_MENU, NavigationAction.ADD);
      return;
    }

    if (v == buyCoinsButton)
      activity.changeState(GameScreen.BUY_COINS_MENU, NavigationAction.ADD);
    else if (v == buyPlasmaBoostButton)
      activity.changeState(GameScreen.BUY_PLASMA_BOOST_MENU, NavigationAction.ADD);
    else if (v == buyMassBoostButton)
      activity.changeState(GameScreen.BUY_MASS_BOOST_MENU, NavigationAction.ADD);
    else if (v == buyPackButton)
      activity.changeState(GameScreen.BUY_PACK, NavigationAction.ADD);
    else if (v == buyXpBoostButton)
      activity.changeState(GameScreen.BUY_XP_BOOST_MENU, NavigationAction.ADD);
    else if (v == buyAutoclickButton)
      activity.changeState(GameScreen.BUY_AUTOCLICK, NavigationAction.ADD);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    applyOrientation(newConfig.orientation);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The remove-ads button starts disabled with its two-line label until updateHeaderMode decides
    // its real state.
    View rootView = inflater.inflate(R.layout.fragment_shop_front, container, false);

    super.bindViews(rootView);

    inactivePurchasesList = rootView.findViewById(R.id.lvInactivePurchases);
    statusText = rootView.findViewById(R.id.tvStatus);
    closeButton = rootView.findViewById(R.id.bOk);
    purchaseHistoryButton = rootView.findViewById(R.id.bPurchaseHistory);
    buyCoinsButton = rootView.findViewById(R.id.bBuyCoins);
    buyPlasmaBoostButton = rootView.findViewById(R.id.bBuyPlasmaBoost);
    buyMassBoostButton = rootView.findViewById(R.id.bBuyMassBoost);
    buyPackButton = rootView.findViewById(R.id.bBuyPack);
    buyXpBoostButton = rootView.findViewById(R.id.bBuyXPBoost);
    buyAutoclickButton = rootView.findViewById(R.id.bBuyAutoclick);
    removeAdsButton = rootView.findViewById(R.id.bBuyRemoveAds);
    orientableLayout = rootView.findViewById(R.id.llOrientable);
    removeAdsLayout = rootView.findViewById(R.id.rlRemoveAds);
    buyCoinsLayout = rootView.findViewById(R.id.rlBuyCoins);
    saleImage = rootView.findViewById(R.id.ivSaleIAP);
    saleImage2 = rootView.findViewById(R.id.ivSaleIAP2);
    adsRemovedLeftImage = rootView.findViewById(R.id.ivAdsRemovedL);
    adsRemovedRightImage = rootView.findViewById(R.id.ivAdsRemovedR);

    removeAdsButton.setEnabled(false);
    removeAdsButton.setBackgroundResource(R.drawable.button_menu);
    SpannableString ss1 = new SpannableString(getString(R.string.Remove_Ads) + "\n" + getString(R.string.May_Reduce_Lag));
    ss1.setSpan(new RelativeSizeSpan(.5f), ss1.toString().indexOf("\n"), ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    removeAdsButton.setText(ss1);

    return rootView;
  }

  /**
   * Paired with addListener in onResume, so no callbacks reach this fragment while it is paused.
   */
  @Override
  public void onPause() {
    super.onPause();

    activity.pendingEvents.removeListener(this);
  }

  @Override
  public void onResume() {
    super.onResume();

    // Both sale images show only when playerList contains IAP and the current time is before
    // activity.lastUpdate.
    boolean seasonalOffer = activity.playerList.contains(PurchaseSource.IAP) && new Date().before(activity.lastUpdate);

    saleImage.setVisibility(seasonalOffer ? View.VISIBLE : View.GONE);
    saleImage2.setVisibility(seasonalOffer ? View.VISIBLE : View.GONE);

    // Hidden until updateHeaderMode finds inactive records.
    inactivePurchasesList.setVisibility(View.GONE);

    applyOrientation(getResources().getConfiguration().orientation);
    // Registered before refreshPurchases so the onPurchases reply reaches this fragment.
    activity.pendingEvents.addListener(this);

    // Shown until loadPurchases or the server reply triggers a redraw. If the local query returns
    // null, it stays until onPurchases or onTextMessage arrives.
    statusText.setText(getString(R.string.Connecting___));
    loadPurchases();
    refreshPurchases();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    closeButton.setOnClickListener(this);
    purchaseHistoryButton.setOnClickListener(this);
    buyCoinsButton.setOnClickListener(this);
    buyPlasmaBoostButton.setOnClickListener(this);
    buyMassBoostButton.setOnClickListener(this);
    buyPackButton.setOnClickListener(this);
    buyXpBoostButton.setOnClickListener(this);
    buyAutoclickButton.setOnClickListener(this);
    removeAdsButton.setOnClickListener(this);

    // The adapter must exist before the updateHeaderMode call below, which clears it first thing.
    purchaseAdapter = new PurchaseAdapter2(activity);
    inactivePurchasesList.setAdapter(purchaseAdapter);

    updateHeaderMode(HeaderMode.ACCOUNT);
  }

  /**
   * Merges server records by order id into the list and marks them fromServer. Example: a local
   * record with a token and order id X, answered by a server record with order id X, gets consumed
   * on the next redraw and drops out of the inactive list.
   */
  @Override
  public void onPurchases(List<PurchaseRecord> purchases) {
    if (activity == null)
      return;

    for (PurchaseRecord pr : purchases) {
      PurchaseRecord pr2 = getOrAddPurchase(pr);
      // Fields are copied onto the stored record, so a matching local record keeps its token while
      // taking the server's dates and target.
      pr2.orderId = pr.orderId;
      pr2.targetAccountId = pr.targetAccountId;
      pr2.fromServer = true;
      pr2.activatedDate = pr.activatedDate;
    }

    purchasesUnavailable = false;
    accountConnected = true;
    updateHeaderMode(HeaderMode.ACCOUNT);
  }

  /**
   * This and the remaining callbacks are deliberately empty; the shop only reacts to purchase and
   * connection events.
   */
  @Override
  public void onUpdate() {

  }

  @Override
  public void onDataReceived(String name, byte[] data, Rank rank, int teamId) {

  }

  @Override
  public void onFlagChanged(String flag, boolean value) {

  }

  @Override
  public void onReset() {

  }

  @Override
  public void onGameStateUpdate(String myNameMinusClan, byte[] cells, String ip, String ClientProvidedKey, byte[] nodeIds, Theme[] botColorsUsed,
      int numAhead, int numAhead2, long playerId, Rank rank, long remainingCells, int splitsLeft, boolean allowBubble, Rank rank2, int teamScoreIn, String teamData,
      int team, int numbots, String played24hr, byte[] bub2ints, Date lastUpdate, Rank rank3, int lastPot) {

  }

  @Override
  public void onSettingsUpdate(MatchStats matchStats, PlayerRecord pr, Set<Avatar> set, String theme, String arenaSelected, byte[] avatarColor,
      int maxPlayersAllowed, long lastPot, int adsOfferType, long nanoTime, boolean compactNametag, Set<EjectType> unlockedEjectTypeSet,
      boolean isFrost, Set<Integer> unlockedChromaTypeSet, Map<Byte, Pet> unlockedPetTypeMap, Set<Hat> unlockedHats, Set<ParticleType> unlockedParticles,
      Set<Halo> unlockedHalos, Set<Integer> unlockedEmojis, boolean isPrivacyModeAvailable, Set<Integer> unlockedSizeablesSet, int leaderboardSkinId,
      boolean isSet) {

  }
}
