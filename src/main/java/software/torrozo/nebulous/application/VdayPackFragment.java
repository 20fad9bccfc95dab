/*
 * Runs the screen that sells the "pack_vday" item. It keeps the buy button disabled until a store
 * price arrives, lets the user pick which account id the purchase uses, and then starts the
 * purchase. onCreateView binds the views, onViewCreated wires the buttons and colours the titles,
 * and onResume starts a chain of calls: with a login ticket it calls requestPacks, whose reply in
 * onMembersLoaded queries the store SKU, whose reply in onProductsLoaded shows the price and
 * enables buying. activity.lastSeenVersion is state shared with the host activity; -1 or the
 * user's own account id makes a buy tap ask for an id, and any other value goes straight to
 * purchaseItem.
 */
package software.torrozo.nebulous.application;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class VdayPackFragment extends BaseGameFragment implements View.OnClickListener, AccountApi.HistoryListener, AccountApi.PacksCallback {

    public static final String TAG = VdayPackFragment.class.getName();
    /**
     * Assigned only in onCreateView, so onViewCreated and onResume depend on that method having
     * run first.
     */
    private TextView titleTop, titleBottom, priceText, infoText, plasmaText;
    /**
     * Both buttons are compared by reference in onClick to tell which one was tapped.
     */
    ImageButton closeButton;
    Button buyButton;

    public VdayPackFragment() {
    }

    /**
     * Handles OK in the account-id dialog. It stores the typed number in activity.lastSeenVersion,
     * storing -1 for empty text, then buys with that value. If parsing throws, for example for
     * 9999999999, which is beyond int range, nothing is assigned and no purchase starts; the
     * exception message is shown in an error dialog instead.
     */
    private void onQuantityEntered(final EditText edittext, DialogInterface dialog, int which) {
        if (activity == null)
            return;
        try {
            String strQuantity = edittext.getText().toString();
            if (strQuantity.length() > 0)
                activity.lastSeenVersion = Integer.parseInt(strQuantity);
            else
                activity.lastSeenVersion = -1;
            activity.connectivityWatcher.purchaseItem("pack_vday", activity.lastSeenVersion);
        } catch (Exception e) {
            DialogHelper.showDialog(activity, activity.getString(R.string.ERROR), e.getMessage(), activity.getString(R.string.OK));
        }
    }

    /**
     * Reply to querySkuDetails. Only an entry whose sku is "pack_vday" enables the button and
     * replaces the loading text with its price. If no entry matches, the button stays disabled
     * from onResume and the loading text remains. A null list shows the error string.
     */
    @Override
    public void onProductsLoaded(List<Product> products) {
        if (activity == null)
            return;

        if (products != null) {
            for (Product product : products) {
                if (product.sku.equals("pack_vday")) {
                    buyButton.setEnabled(true);
                    priceText.setText(product.price);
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
            // With -1 (nothing chosen) or the user's own id, a tap opens the id prompt. Once a
            // different id has been stored, later taps buy for it directly without asking.
            if (activity.lastSeenVersion == -1 || activity.lastSeenVersion == activity.account.getAccountId()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.Specify_Account_ID));

                final EditText edittext = new EditText(activity);
                // Number-only input restricts the keys to digits, but a long entry can still
                // overflow int in onQuantityEntered.
                edittext.setInputType(InputType.TYPE_CLASS_NUMBER);

                final TextView textview = new TextView(activity);
                textview.setText(activity.getString(R.string.Information) + "... " + activity.getString(R.string.shared_pack_purch_description));

                builder.setPositiveButton(activity.getString(R.string.OK), (dialog, which) -> onQuantityEntered(edittext, dialog, which));

                builder.setNegativeButton(activity.getString(R.string.CANCEL), null);
                // The builder takes one custom view, so the input field and the explanation are
                // stacked in a vertical layout.
                LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.addView(edittext);
                layout.addView(textview);
                builder.setView(layout);
                builder.create().show();
            } else
                activity.connectivityWatcher.purchaseItem("pack_vday", activity.lastSeenVersion);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_buy_vday_pack, container,
                false);

        titleTop = (TextView) view.findViewById(R.id.tvTitle1);
        titleBottom = (TextView) view.findViewById(R.id.tvTitle2);
        priceText = (TextView) view.findViewById(R.id.tvPrice);
        infoText = (TextView) view.findViewById(R.id.tvInfo);
        plasmaText = (TextView) view.findViewById(R.id.tvPlasma);
        buyButton = (Button) view.findViewById(R.id.bBuy);
        closeButton = (ImageButton) view.findViewById(R.id.ibClose);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume resets the button and price, so no price from an earlier visit is shown
        // while the new lookup runs.
        buyButton.setEnabled(false);
        priceText.setText(getString(R.string.Loading___));

        // Without a login ticket no pack request is made. The dialog either opens the account menu
        // or leaves this screen.
        if (activity.settings.loginTicket == null){
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(getString(R.string.Not_signed_in_));
            builder.setPositiveButton(getString(R.string.SIGN_IN), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface arg0, final int arg1) {
                    // activity is read when the button is pressed, not when the dialog is built,
                    // and a null value makes the tap do nothing.
                    MainActivity act = VdayPackFragment.this.activity;
                    if (act == null)
                        return;
                    act.changeState(GameScreen.ACCOUNT_MENU, NavigationAction.ADD);
                }
            });

            builder.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int id) {
                    MainActivity act = VdayPackFragment.this.activity;
                    if (act == null)
                        return;
                    act.onBackPressed();
                }
            });

            builder.show();
        }
        else
            activity.account.requestPacks(activity.lastSeenVersion, this);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        closeButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);

        // Gives each character of the title its own colour span. An empty title skips the loop, so
        // the division by length never runs with zero.
        SpannableString spanString = new SpannableString(titleTop.getText().toString());
        for (int i = 0; i < spanString.length(); i++) {
            // Green rises from 0 toward 128 across the text, and blue is 1.5 times the truncated
            // green. For a 4-character title, i=0 gives (255,0,0) and i=2 gives green 64 and blue
            // 96, so (255,64,96).
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.rgb(255, (int) (128.0f * i / spanString.length()), (int) ((int) (128.0f * i / spanString.length()) * 1.5f)));//go from red to pink
            spanString.setSpan(foregroundColorSpan, i, i + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        titleTop.setText(spanString);

        spanString = new SpannableString(titleBottom.getText().toString());
        for (int i = 0; i < spanString.length(); i++) {
            // The same formula run backwards, using length - i. For 4 characters, i=0 gives
            // (255,128,192) and i=3 gives (255,32,48).
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.rgb(255, (int) (128.0f * (spanString.length() - i) / spanString.length()), (int) ((int) (128.0f * (spanString.length() - i) / spanString.length()) * 1.5f)));//go from pink to red
            spanString.setSpan(foregroundColorSpan, i, i + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        titleBottom.setText(spanString);

        titleTop.setTypeface(DisplayUtils.getTypeface(Theme.gettheme, activity));
        titleBottom.setTypeface(DisplayUtils.getTypeface(Theme.gettheme, activity));

        // A stored id other than -1 and the user's own id switches to the shared-pack text. Both
        // branches use the same Lime colour.
        if (activity.lastSeenVersion != -1 && activity.lastSeenVersion != activity.account.getAccountId()) {
            infoText.setText(getString(R.string.shared_pack_info));
            infoText.setTextColor(getResources().getColor(R.color.Lime));
        }
        else {
            infoText.setText(getString(R.string.pack_info));
            infoText.setTextColor(getResources().getColor(R.color.Lime));
        }

        // The amount is fixed at 5000, grouped for the device locale, for example "+5,000" in US
        // English.
        plasmaText.setText("+" + NumberFormat.getNumberInstance(Locale.getDefault()).format(5000));
    }

    /**
     * Reply to requestPacks. When account is not -1, each VDAY entry in holidays shows an
     * already-purchased dialog, but the method still goes on to query the SKU. The price therefore
     * still loads and buying can still be enabled. When account is -1 the holidays list is not
     * read.
     */
    @Override
    public void onMembersLoaded(int account, List<Holiday> holidays) {
        if (activity == null)
            return;
        if (account != -1) {
            for (Holiday holiday : holidays) {
                if (holiday == Holiday.VDAY) {
                    DialogHelper.showDialog(activity, getString(R.string.Information), getString(R.string.already_purchased), getString(R.string.OK));
                }
            }
        }

        // A single-item request for this pack; the answer comes back through onProductsLoaded.
        List<String> requestIds = new ArrayList<>();
        requestIds.add("pack_vday");
        activity.connectivityWatcher.querySkuDetails(requestIds, this);
    }



}
