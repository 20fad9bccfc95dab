/*
 * Screen for buying the "pack_vday" product, either for the signed-in player or for the account in
 * activity.purchaseAccountId. On resume it disables the buy button and, if a login ticket exists,
 * asks for that account's owned packs. onEntriesReceived warns when the pack is already owned and
 * then queries the store price. onSkuListLoaded shows that price and enables buying. onClick
 * either buys directly for another account or first asks for an account ID.
 */
package app.ui2;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import app.dialog.StatsHelper;
import app.game.ElementType;
import app.game.Team;
import app.ui.DialogActionListener;
import app.util.GameUtils;
import settings.EntriesListener;
import settings.SkuListListener;
import settings.StringPair;
import settings.ViewHelpers;
import software.torrozo.nebulous.R;

public class BuyVdayPackFragment extends ThemedFragment implements View.OnClickListener, SkuListListener, EntriesListener {
    public static final int DEFAULT_MODE = 0;
    public TextView titleText1;
    public TextView titleText2;
    public TextView priceText;
    public TextView infoText;
    public TextView plasmaText;
    public Button buyButton;
    public ImageButton closeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_buy_vday_pack, container, false);

        titleText1 = rootView.findViewById(R.id.tvTitle1);
        titleText2 = rootView.findViewById(R.id.tvTitle2);
        priceText = rootView.findViewById(R.id.tvPrice);
        infoText = rootView.findViewById(R.id.tvInfo);
        plasmaText = rootView.findViewById(R.id.tvPlasma);
        buyButton = rootView.findViewById(R.id.bBuy);
        closeButton = rootView.findViewById(R.id.ibClose);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume. The button stays disabled until onSkuListLoaded finds the
        // product, so it cannot be pressed before a price is known.
        buyButton.setEnabled(false);
        priceText.setText(getString(R.string.Loading___));

        // Without a login ticket, only the sign-in dialog is shown and no owned-packs request is
        // sent, so the price stays at Loading.
        if (activity.gameState.loginTicket == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(getString(R.string.Not_signed_in_));
            builder.setPositiveButton(getString(R.string.SIGN_IN), new DialogButtonListener(this, 0));
            builder.setNegativeButton(getString(R.string.CANCEL), new DialogButtonListener(this, 1));
            builder.show();
            return;
        }

        // This fragment is passed as the listener for the owned-packs reply.
        activity.networkClient.requestOwnedPacks(activity.purchaseAccountId, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        closeButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);

        // Per-character color gradient over both title lines
        SpannableString spannableString1 = new SpannableString(titleText1.getText().toString());
        for (int i = 0; i < spannableString1.length(); i++) {
            // l climbs from 0 toward 128 across the first title. With 4 characters the colors are
            // (255,0,0), (255,32,48), (255,64,96) and (255,96,144). Blue is always 1.5 times
            // green, so it never exceeds 192.
            int l = (int) (128 * (i / (float) spannableString1.length()));
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.rgb(255, l, (int) (1.5f * l)));
            spannableString1.setSpan(foregroundColorSpan, i, i + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        titleText1.setText(spannableString1);

        SpannableString spannableString2 = new SpannableString(titleText2.getText().toString());
        for (int i = 0; i < spannableString2.length(); i++) {
            // The integer product 128*(len-i) is divided as a float, so l falls from 128 down to
            // 128/len, running this line back from pink to red; with 4 characters l is 128, 96,
            // 64, 32.
            int l = (int) (128 * (spannableString2.length() - i) / (float) spannableString2.length());
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.rgb(255, l, (int) (1.5f * l)));
            spannableString2.setSpan(foregroundColorSpan, i, i + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        titleText2.setText(spannableString2);

        titleText1.setTypeface(GameUtils.getTypeface(ElementType.SPIRIT, activity));
        titleText2.setTypeface(GameUtils.getTypeface(ElementType.SPIRIT, activity));

        // Both -1 and the player's own ID mean the pack is for the signed-in player; any other ID
        // gets the shared-pack text. Both branches use the same color.
        if (activity.purchaseAccountId == -1 || activity.purchaseAccountId == activity.networkClient.getAccountId()) {
            infoText.setText(getString(R.string.pack_info));
            infoText.setTextColor(t.e.b(activity, R.color.Lime));
        } else {
            infoText.setText(getString(R.string.shared_pack_info));
            infoText.setTextColor(t.e.b(activity, R.color.Lime));
        }

        // Formatted for the default locale, for example +5,000 in US English.
        plasmaText.setText("+" + NumberFormat.getNumberInstance(Locale.getDefault()).format(5000L));
    }

    @Override
    public void onEntriesReceived(int result, ArrayList<Team> entries) {
        // Callbacks can arrive after the fragment is detached; a null activity means no view is
        // touched.
        if (activity == null)
            return;

        // A result of -1 skips the ownership check. Otherwise each TEAM_C entry shows the
        // already-purchased dialog, once per matching entry.
        if (result != -1) {
            for (Team entry : entries)
                if (entry == Team.TEAM_C) {
                    StatsHelper.showDialog(activity, getString(R.string.Information), getString(R.string.already_purchased), getString(R.string.OK), null);
                }
        }

        // The price query runs in every case, including when the pack is already owned or the
        // result was -1.
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add("pack_vday");
        activity.billingManager.querySkuDetails(skuList, this);
    }

    @Override
    public void onSkuListLoaded(ArrayList<StringPair> skuList) {
        if (activity == null)
            return;

        // A null list shows ERROR. A list without "pack_vday" leaves the text at Loading and the
        // button disabled.
        if (skuList != null) {
            for (StringPair sku : skuList) {
                if (sku.first.equals("pack_vday")) {
                    buyButton.setEnabled(true);
                    priceText.setText(sku.second);
                }
            }
        } else
            priceText.setText(getString(R.string.ERROR));
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton)
            activity.onBackPressed();
        else if (v == buyButton) {
            // Another account's ID is already known, so the purchase starts at once for that
            // account.
            if (activity.purchaseAccountId != -1 && activity.purchaseAccountId != activity.networkClient.getAccountId()) {
                activity.billingManager.purchase(activity.purchaseAccountId, "pack_vday");
                return;
            }

            // For the player's own account, or when no account is set, an account ID is asked for
            // first; when OK is pressed, the typed number goes to DialogActionListener with code
            // 12.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.Specify_Account_ID));
            final EditText input = new EditText(activity);
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            TextView warningText = new TextView(activity);
            StringBuilder msg = new StringBuilder();
            // The message is the Information label followed by "... " and then the shared-pack
            // description.
            ViewHelpers.appendResourceName(activity, R.string.Information, msg, "... ");
            warningText.setText(msg.append(activity.getString(R.string.shared_pack_purch_description)).toString());
            builder.setPositiveButton(activity.getString(R.string.OK), new DialogActionListener(this, 12, input));
            builder.setNegativeButton(activity.getString(R.string.CANCEL), null);
            LinearLayout linearLayout = new LinearLayout(activity);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.addView(input);
            linearLayout.addView(warningText);
            builder.setView(linearLayout);
            builder.create().show();
        }
    }
}
