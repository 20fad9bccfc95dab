/*
 * Sells the "pack_halloween" product. onResume disables the buy button and shows a loading price.
 * If there is no login ticket, it asks the user to sign in; otherwise it requests packs, passing
 * this fragment as the callback. onMembersLoaded checks the returned holiday list: if Halloween is
 * already in it, it shows a message and stops; if not, it queries the store for the SKU's details.
 * onProductsLoaded enables buying and shows the price, and the buy button starts the purchase with
 * lastSeenVersion.
 */
package app.screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.game.Holiday;
import app.game.Theme;

import app.model.AccountApi;
import app.model.GameScreen;
import app.model.Product;

import app.dialog.DialogHelper;
import app.util.DisplayUtils;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.BaseGameFragment;
import software.torrozo.nebulous.application.MainActivity;
import software.torrozo.nebulous.application.NavigationAction;

public class HalloweenPackFragment extends BaseGameFragment implements View.OnClickListener, AccountApi.HistoryListener, AccountApi.PacksCallback
{
  public final static String TAG = HalloweenPackFragment.class.getName();
  
  private TextView title1Text;
  private TextView title2Text;
  private TextView priceText;
  private TextView infoText;
  private TextView plasmaText;
  ImageButton closeButton;
  Button buyButton;
  
  /**
   * Positive button of the sign-in dialog: it opens the account menu on top of this screen.
   */
  private void onSignInConfirmed(DialogInterface dialog, int button)
  {
    MainActivity activity = this.activity;

    if (activity == null)
      return;

    activity.changeState(GameScreen.ACCOUNT_MENU, NavigationAction.ADD);
  }

  /**
   * Negative button of the sign-in dialog: it leaves this screen, since buying needs a signed-in
   * account.
   */
  private void onSignInCancelled(DialogInterface dialog, int button)
  {
    MainActivity activity = this.activity;

    if (activity == null)
      return;

    activity.onBackPressed();
  }

  @Override
  public void onProductsLoaded(List<Product> products)
  {
    if (activity == null)
      return;
    
    // A null list means the lookup failed and shows an error; a list with no matching SKU leaves
    // the loading text and the disabled buy button unchanged.
    if (products != null)
    {
      for (Product x : products)
      {
        if (x.sku.equals("pack_halloween"))
        {
          buyButton.setEnabled(true);
          priceText.setText(x.price);
        }
      }
    }
    else
      priceText.setText(getString(R.string.ERROR));
  }

  
  @Override
  public void onClick(View view)
  {
    if (view == closeButton)
      activity.onBackPressed();
    else if (view == buyButton)
      activity.connectivityWatcher.purchaseItem("pack_halloween", activity.lastSeenVersion);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_buy_halloween_pack, container, false);
    title1Text = (TextView) view.findViewById(R.id.tvTitle1);
    title2Text = (TextView) view.findViewById(R.id.tvTitle2);
    priceText = (TextView) view.findViewById(R.id.tvPrice);
    infoText = (TextView) view.findViewById(R.id.tvInfo);
    plasmaText = (TextView) view.findViewById(R.id.tvPlasma);
    buyButton = (Button) view.findViewById(R.id.bBuy);
    closeButton = (ImageButton) view.findViewById(R.id.ibClose);
    return view;
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    // This is reset on every resume, so a price or enabled button from an earlier visit is never
    // shown before a fresh lookup.
    buyButton.setEnabled(false);
    priceText.setText(getString(R.string.Loading___));    
    
    MainActivity activity = this.activity;
    
    // Without a login ticket no pack request is sent, so the buy button stays disabled.
    if (activity.settings.loginTicket == null)
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
      builder.setIcon(android.R.drawable.ic_dialog_alert);
      builder.setTitle(getString(R.string.Not_signed_in_));
      builder.setPositiveButton(getString(R.string.SIGN_IN), (dialog, id) -> onSignInConfirmed(dialog, id));
      builder.setNegativeButton(getString(R.string.CANCEL), (dialog, id) -> onSignInCancelled(dialog, id));
      builder.show();
    }
    else
      activity.account.requestPacks(activity.lastSeenVersion, this);
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    closeButton.setOnClickListener(this);
    buyButton.setOnClickListener(this);
    title1Text.setTypeface(DisplayUtils.getTypeface(Theme.xlines, activity));
    title2Text.setTypeface(DisplayUtils.getTypeface(Theme.xlines, activity));
    
    // A lastSeenVersion of -1, or one equal to the user's own account id, shows the normal info in
    // lime. Any other value, such as 42 while the account id is 7, shows the gift warning in red.
    if (activity.lastSeenVersion != -1 && activity.lastSeenVersion != activity.account.getAccountId())
    {
      infoText.setText(getString(R.string.gift_purchase_warning));
      infoText.setTextColor(getResources().getColor(R.color.Red));
    }
    else
    {
      infoText.setText(getString(R.string.pack_info));
      infoText.setTextColor(getResources().getColor(R.color.Lime));
    }
    
    // The amount is formatted with the default locale, so 5000 is shown as "+5,000" in an English
    // locale.
    long plasma = 5000;
    plasmaText.setText("+" + NumberFormat.getNumberInstance(Locale.getDefault()).format(plasma));
  }

  @Override
  public void onMembersLoaded(int clanRoleId, List<Holiday> packs)
  {
    if (activity == null)
      return;

    // If the pack is already owned, returning here skips the price query, so the buy button stays
    // disabled.
    for (Holiday x : packs)
    {
      if (x == Holiday.HALLOWEEN)
      {
       DialogHelper.showMessage(activity, getString(R.string.Information), getString(R.string.already_purchased), getString(R.string.OK));
       return;
      }
    }

    List<String> skus = new ArrayList<String>();
    skus.add("pack_halloween");
    
    activity.connectivityWatcher.querySkuDetails(skus, this);
  }
}
