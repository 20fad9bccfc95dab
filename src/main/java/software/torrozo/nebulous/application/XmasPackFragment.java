/*
 * Runs the screen that sells the "pack_xmas" item through the same chain of calls. onResume
 * disables buying and, with a login ticket, calls requestPacks. onMembersLoaded either stops with
 * an already-purchased notice or queries the store SKU. onProductsLoaded then shows the price and
 * enables the button. A buy tap passes activity.lastSeenVersion straight to purchaseItem without
 * asking for an id; a stored id other than -1 and the user's own id only changes the info text to
 * a red warning.
 */
package software.torrozo.nebulous.application;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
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

public class XmasPackFragment extends BaseGameFragment implements View.OnClickListener, AccountApi.HistoryListener, AccountApi.PacksCallback {

    public static final String TAG = XmasPackFragment.class.getName();
    /**
     * Assigned only in onCreateView, which must run before onViewCreated and onResume use them.
     */
    private TextView titleTop, titleBottom, priceText, infoText, plasmaText;
    ImageButton closeButton;
    Button buyButton;

    public XmasPackFragment() {
    }

    /**
     * Only an entry whose sku is "pack_xmas" enables buying and shows its price. If none matches,
     * the loading text stays; a null list shows the error string.
     */
    @Override
    public void onProductsLoaded(List<Product> products) {
        if (activity == null)
            return;

        if (products != null) {
            for (Product product : products) {
                if (product.sku.equals("pack_xmas")) {
                    buyButton.setEnabled(true);
                    priceText.setText(product.price);
                }
            }
        } else
            priceText.setText(getString(R.string.ERROR));
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by reference. A buy tap never prompts; it uses whatever id the
        // activity currently holds.
        if (v == closeButton)
            activity.onBackPressed();
        else if (v == buyButton)
            activity.connectivityWatcher.purchaseItem("pack_xmas", activity.lastSeenVersion);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_buy_xmas_pack, container,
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
        // Reset on every resume, so the button only comes back on after a fresh matching product
        // reply.
        buyButton.setEnabled(false);
        priceText.setText(getString(R.string.Loading___));

        // With no login ticket, pack loading is skipped. The user either goes to the account menu
        // or backs out of this screen.
        if (activity.settings.loginTicket == null){
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(getString(R.string.Not_signed_in_));
            builder.setPositiveButton(getString(R.string.SIGN_IN), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface arg0, final int arg1) {
                    // Reads activity at click time and does nothing if it is null by then.
                    MainActivity act = XmasPackFragment.this.activity;
                    if (act == null)
                        return;
                    act.changeState(GameScreen.ACCOUNT_MENU, NavigationAction.ADD);
                }
            });

            builder.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int id) {
                    MainActivity act = XmasPackFragment.this.activity;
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

        SpannableString spanString = new SpannableString(titleTop.getText().toString());
        for (int i = 0; i < spanString.length(); i++) {
            // Colours alternate by index: even characters get (255,50,41) and odd ones get
            // (0,255,0). A 4-character title is coloured red, green, red, green.
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(i % 2 == 0 ? Color.rgb(255, 50, 41) : Color.rgb(0, 255, 0));//alternate red and green
            spanString.setSpan(foregroundColorSpan, i, i + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        titleTop.setText(spanString);

        spanString = new SpannableString(titleBottom.getText().toString());
        for (int i = 0; i < spanString.length(); i++) {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(i % 2 == 0 ? Color.rgb(255, 50, 41) : Color.rgb(0, 255, 0));//alternate red and green
            spanString.setSpan(foregroundColorSpan, i, i + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        titleBottom.setText(spanString);

        titleTop.setTypeface(DisplayUtils.getTypeface(Theme.christmas, activity));
        titleBottom.setTypeface(DisplayUtils.getTypeface(Theme.christmas, activity));

        // Any stored id other than -1 and the user's own id shows the warning text in Red.
        // Otherwise the normal pack text is shown in Lime.
        if (activity.lastSeenVersion != -1 && activity.lastSeenVersion != activity.account.getAccountId()) {
            infoText.setText(getString(R.string.gift_purchase_warning));
            infoText.setTextColor(getResources().getColor(R.color.Red));
        }
        else {
            infoText.setText(getString(R.string.pack_info));
            infoText.setTextColor(getResources().getColor(R.color.Lime));
        }

        // Fixed amount of 5000, grouped for the device locale.
        plasmaText.setText("+" + NumberFormat.getNumberInstance(Locale.getDefault()).format(5000));
    }

    /**
     * Reply to requestPacks. Unlike the Vday reply, the account value is not checked, and the
     * holidays list is always iterated.
     */
    @Override
    public void onMembersLoaded(int account, List<Holiday> holidays) {
        if (activity == null)
            return;
        for (Holiday holiday : holidays) {
            if (holiday == Holiday.XMAS) {
                DialogHelper.showDialog(activity, getString(R.string.Information), getString(R.string.already_purchased), getString(R.string.OK));
                // Returning here skips the SKU query, so the button stays disabled and the price
                // keeps its loading text.
                return;
            }
        }

        // Reached only when XMAS is absent. The store reply arrives in onProductsLoaded.
        List<String> requestIds = new ArrayList<>();
        requestIds.add("pack_xmas");
        activity.connectivityWatcher.querySkuDetails(requestIds, this);
    }



}
