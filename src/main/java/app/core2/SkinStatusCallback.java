/*
 * Serves two roles through its untyped fields. As a JSON handler it reads a skin status response,
 * updates the coin balances on the activity and refreshes the skin fragment's price, pet and
 * status fields. As a result producer it requeues a scheduled event on a bot's group one step
 * later. The owner and state fields are cast differently by each role, so the objects passed in
 * must match the method that is called.
 */
package app.core2;

import app.game.TileState;

import android.view.View;

import com.google.android.gms.internal.ads.y20;

import java.text.NumberFormat;
import java.util.Locale;

import app.ui2.CustomSkinFragment;

import org.json.JSONException;
import org.json.JSONObject;

import settings.ReviewStatus;
import settings.AccountApi;
import settings.JsonResponseHandler;
import settings.SkinPanel;

import software.torrozo.nebulous.application.MainActivity;

import sync.ResultProducer;

import transport.ScheduledEvent;

public final class SkinStatusCallback implements ResultProducer, JsonResponseHandler {

  public final Object owner;
  public final Object state;
  public final int code;

  @Override
  public void handle(String route, JSONObject json) throws JSONException {
    AccountApi client = (AccountApi) owner;
    SkinPanel dialog = (SkinPanel) state;
    y20 statusCodes = AccountApi.statusCodes;
    ReviewStatus reviewStatus = ReviewStatus.fromLabel(json.getString("status"));

    MainActivity activity = client.activity;
    // The balances are set before the fragment check below, so they update even when the fragment
    // is detached.
    activity.coins.set(json.getLong("Coins"));
    activity.clanCoins.set(json.getLong("ClanCoins"));

    // A missing price gives -1, which skips every UI update below, even though the balances above
    // are already set.
    int scale = json.has("skinMapPrice") ? json.getInt("skinMapPrice") : -1;
    boolean hasSecondPet = json.has("purchasedSecondPet") && json.getBoolean("purchasedSecondPet");
    boolean multiskinUnlocked = json.has("unlockedMultiskin") && json.getBoolean("unlockedMultiskin");

    CustomSkinFragment fragment = (CustomSkinFragment) dialog;

    if (fragment.activity == null)
      return;

    fragment.skinMapPrice = scale;

    if (scale != -1) {
      // A price of 0 hides the price and coin views. A positive price shows the coin views and the
      // price in the default locale's format, such as 1500 as "1,500" in a US locale.
      if (scale == 0) {
        fragment.priceTitle.setVisibility(View.GONE);
        fragment.priceDetail.setVisibility(View.GONE);
        fragment.coinIcon.setVisibility(View.GONE);
        fragment.coinLabel.setVisibility(View.GONE);
      } else {
        fragment.priceDetail.setVisibility(View.GONE);
        fragment.coinIcon.setVisibility(View.VISIBLE);
        fragment.coinLabel.setVisibility(View.VISIBLE);
        fragment.priceValue.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(scale));
      }

      // Without a second pet, the pet in slot 2 is cleared, and page 4 falls back to page 3.
      if (!hasSecondPet) {
        fragment.activity.gameState.setPet(TileState.NONE, 2);
        if (fragment.pageState == 4)
          fragment.showPage(3);
      }
      fragment.hasSecondPet = hasSecondPet;
      fragment.multiskinUnlocked = multiskinUnlocked;

      fragment.skinStatus = reviewStatus;

      fragment.updateUi();
    }
  }

  @Override
  public Object produce() {
    Bot bot = (Bot) owner;
    ScheduledEvent task = (ScheduledEvent) state;
    int offset = code;
    // The event goes back into the group at code + 1; code 0 stores it as 1.
    bot.group.add(task, offset + 1);
    return null;
  }

  /**
   * retries is stored as code, which produce adds one to.
   */
  public SkinStatusCallback(AccountApi client, int retries, Object dialog) {
    owner = client;
    state = dialog;
    code = retries;
  }
}
