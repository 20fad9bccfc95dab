/*
 * Sells the pack_xmas item to the player or, as a gift, to activity.giftRecipientId. startPurchase
 * asks the user to sign in or requests gift info with this fragment as the callback.
 * onEntriesReceived then either reports an existing purchase or queries the SKU, and
 * onSkuListLoaded shows the price and re-enables buying. The buy button passes the recipient id
 * and the SKU to billingManager.purchaseGift.
 */
package app.ui2;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import app.dialog.DialogHelper;
import app.game.ElementType;
import app.game.Team;
import app.res.PermissionCompat;
import app.util.GameUtils;
import settings.EntriesListener;
import settings.SkuListListener;
import settings.StringPair;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public class BuyXmasPackFragment extends ThemedFragment implements View.OnClickListener, SkuListListener, EntriesListener
{
    public static final int DEFAULT_INDEX = 0;
    public ImageButton closeButton;
    public TextView titleView1;
    public TextView titleView2;
    public TextView priceView;
    public TextView infoView;
    public TextView plasmaView;
    public Button buyButton;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view fields bound here are used by every later method, so onViewCreated and the
        // callbacks assume onCreateView has already run.
        View layout = inflater.inflate(R.layout.fragment_buy_xmas_pack, container, false);
        titleView1 = layout.findViewById(R.id.tvTitle1);
        titleView2 = layout.findViewById(R.id.tvTitle2);
        priceView = layout.findViewById(R.id.tvPrice);
        infoView = layout.findViewById(R.id.tvInfo);
        plasmaView = layout.findViewById(R.id.tvPlasma);
        buyButton = layout.findViewById(R.id.bBuy);
        closeButton = layout.findViewById(R.id.ibClose);
        return layout;
    }

    @Override
    public final void startPurchase()
    {
        purchasePending = true;
        // Only onSkuListLoaded re-enables the button, so after an already-purchased answer or a
        // missing SKU it stays disabled.
        buyButton.setEnabled(false);
        priceView.setText(getStringRes(R.string.Loading___));
        MainActivity activity = this.activity;
        // Without an account only the sign-in dialog is shown and no gift info is requested; its
        // two BackDialogListener instances differ only by the 0 and 1 argument.
        if (activity.gameState.account == null)
        {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.activity);

            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.setTitle(getStringRes(R.string.Not_signed_in_));
            alertDialog.setPositiveButton(getStringRes(R.string.SIGN_IN), new BackDialogListener(this, 0));
            alertDialog.setNegativeButton(getStringRes(R.string.CANCEL), new BackDialogListener(this, 1));
            alertDialog.show();
        }
        else
            activity.networkClient.requestGiftInfo(activity.giftRecipientId, this);
    }

    @Override
    public final void onSkuListLoaded(ArrayList<StringPair> broadcastMessage)
    {
        // The callback may arrive while activity is null; returning here skips every UI update and
        // leaves the loading text in place.
        if (activity == null)
            return;
        // A null list shows ERROR. Each pack_xmas entry enables buying and shows its second value
        // as the price, so with duplicates the last one wins, and with no match the loading text
        // stays.
        if (broadcastMessage != null)
        {
            for (StringPair sp : broadcastMessage)
                if (sp.first.equals("pack_xmas"))
                {
                    buyButton.setEnabled(true);
                    priceView.setText(sp.second);
                }
        }
        else
            priceView.setText(getStringRes(R.string.ERROR));
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        closeButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        // Color the title letters alternately red and green
        SpannableString spanString = new SpannableString(titleView1.getText().toString());
        // Even indices get red and odd ones green, one span per character, so a four-letter title
        // reads red, green, red, green.
        for (int i = 0, l = spanString.length(); i < l; i++)
        {
            ForegroundColorSpan foregroundSpan;
            if (i % 2 == 0)
                foregroundSpan = new ForegroundColorSpan(Color.rgb(255, 50, 41));
            else
                foregroundSpan = new ForegroundColorSpan(Color.rgb(0, 255, 0));
            spanString.setSpan(foregroundSpan, i, i + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        titleView1.setText(spanString);
        // The second title gets the same alternation, starting again at red on its first
        // character.
        spanString = new SpannableString(titleView2.getText().toString());
        for (int i = 0, l = spanString.length(); i < l; i++)
        {
            ForegroundColorSpan foregroundSpan;
            if (i % 2 == 0)
                foregroundSpan = new ForegroundColorSpan(Color.rgb(255, 50, 41));
            else
                foregroundSpan = new ForegroundColorSpan(Color.rgb(0, 255, 0));
            spanString.setSpan(foregroundSpan, i, i + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        titleView2.setText(spanString);
        titleView1.setTypeface(GameUtils.getTypeface(ElementType.VOID, activity));
        titleView2.setTypeface(GameUtils.getTypeface(ElementType.VOID, activity));
        // A giftRecipientId of -1 or the player's own id takes the lime pack_info branch; any
        // other id shows the red gift warning.
        MainActivity mainActivity = activity;
        // Warn when the pack is bought for another player
        if (mainActivity.giftRecipientId != -1 && mainActivity.giftRecipientId != mainActivity.networkClient.getPlayerId())
        {
            infoView.setText(getStringRes(R.string.gift_purchase_warning));
            infoView.setTextColor(PermissionCompat.getColorCompat(activity, R.color.Red));
        }
        else
        {
            infoView.setText(getStringRes(R.string.pack_info));
            infoView.setTextColor(PermissionCompat.getColorCompat(activity, R.color.Lime));
        }
        // Uses the default locale's digit grouping, so this reads +5,000 in US English and +5.000
        // in German.
        plasmaView.setText("+" + NumberFormat.getNumberInstance(Locale.getDefault()).format(5000L));
    }

    @Override
    public final void onEntriesReceived(int index, ArrayList<Team> Team)
    {
        if (activity == null)
            return;
        // Any TEAM_B entry shows the already_purchased dialog and returns before the SKU query, so
        // the price and the buy button are never updated.
        for (Team t : Team)
            if (t == app.game.Team.TEAM_B)
            {
                DialogHelper.showDialog(activity, getStringRes(R.string.Information), getStringRes(R.string.already_purchased),
                        getStringRes(R.string.OK), null);
                return;
            }
        ArrayList<String> list = new ArrayList<>();
        list.add("pack_xmas");
        activity.billingManager.querySkuDetails(list, this);
    }

    @Override
    public final void onClick(View view)
    {
        // Buy goes straight to purchaseGift with the current giftRecipientId rather than through
        // startPurchase.
        if (view == closeButton)
            activity.onBackPressed();
        else if (view == buyButton)
        {
            MainActivity mainActivity = activity;
            mainActivity.billingManager.purchaseGift(mainActivity.giftRecipientId, "pack_xmas");
        }
    }
}
