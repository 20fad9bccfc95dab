package software.torrozo.nebulous.jobs;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import android.widget.ListView;
import android.widget.TextView;
import app.model.GameScreen;
import org.junit.After;
import org.junit.Test;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public class ShopJobsTest extends SignedInScreens {

    @After
    public void storeOffersNothing() {
        BillingClient.standInProducts.clear();
    }

    @Test
    public void shopFrontAndUnpaidBuy() throws Exception {
        // the store offers a product, which nobody pays for here
        BillingClient.standInProducts.add(new SkuDetails("{\"productId\":\"plasma_10_000\",\"type\":\"inapp\",\"price\":\"$9.99\"}"));
        MainActivity a = signIn("kate@example.com");
        show(a, GameScreen.SHOP_FRONT);
        await("account's purchases", () -> shown(a).contains(a.getString(R.string.CONNECTED)));
        click(a, R.id.llPlasma);
        await("plasma screen", () -> a.currentScreen == GameScreen.BUY_COINS_MENU);
        row(a, R.id.lvPlasmaButtons, "$9.99").findViewById(R.id.bPlasma).performClick();
        pause();
        // the store's buy flow ran and ended cancelled: nothing owned, nothing redeemed
        assertTrue(a.connectivityWatcher.isPurchaseInProgress());
        assertTrue(BillingClient.standInOwned.isEmpty());
        show(a, GameScreen.SHOP_FRONT);
        await("plasma", () -> "0".contentEquals(((TextView) a.findViewById(R.id.tvPlasma)).getText()));
        show(a, GameScreen.PURCHASE_HISTORY);
        await("history", () -> ((ListView) a.findViewById(R.id.lvList)).getAdapter() != null);
        pause();
        assertEquals(0, ((ListView) a.findViewById(R.id.lvList)).getAdapter().getCount());
    }

    @Test
    public void coinPurchaseAndHistory() throws Exception {
        MainActivity a = signIn("liam@example.com");
        buyPlasma(a, "liam-1");
        long held = a.lastSentTime.get();
        show(a, GameScreen.SHOP_FRONT);
        click(a, R.id.bBuyXPBoost);
        await("prices", () -> a.findViewById(R.id.bDoubleXP1hr).isEnabled());
        assertEquals("40", ((TextView) a.findViewById(R.id.tvDoubleXP1hrPrice)).getText().toString());
        click(a, R.id.bDoubleXP1hr);
        answer(null, DialogInterface.BUTTON_POSITIVE);
        String left = String.format("%,d", held - 40);
        await("plasma spent", () -> left.contentEquals(((TextView) a.findViewById(R.id.tvPlasma)).getText()));
        show(a, GameScreen.BUY_XP_BOOST_MENU);
        await("boost on", () -> shown(a).contains("2x " + a.getString(R.string.XP_Boost)));

        show(a, GameScreen.PURCHASE_HISTORY);
        row(a, R.id.lvList, "plasma_10_000");
        row(a, R.id.lvList, "liam-1");
        row(a, R.id.lvListCoins, "-40 " + a.getString(R.string.Plasma));
    }

    @Test
    public void seasonalPackUnpaid() throws Exception {
        BillingClient.standInProducts.add(new SkuDetails("{\"productId\":\"pack_halloween\",\"type\":\"inapp\",\"price\":\"$4.99\"}"));
        MainActivity a = signIn("mia@example.com");
        show(a, GameScreen.SHOP_FRONT);
        click(a, R.id.bBuyPack);
        click(a, R.id.bHalloween);
        // the account's own packs (none), then the store's price
        await("pack price", () -> "$4.99".contentEquals(((TextView) a.findViewById(R.id.tvPrice)).getText()));
        click(a, R.id.bBuy);
        assertTrue(a.connectivityWatcher.isPurchaseInProgress());
        // the store's buy flow ended cancelled: the pack is still not the account's, and is offered again
        a.onBackPressed();
        click(a, R.id.bHalloween);
        await("pack offered again", () -> "$4.99".contentEquals(((TextView) a.findViewById(R.id.tvPrice)).getText()));
    }

    @Test
    public void setNameCharged() throws Exception {
        MainActivity a = signIn("noah@example.com");
        buyPlasma(a, "noah-1");
        long held = a.lastSentTime.get();
        await("name price", () -> "1,000 Plasma".contentEquals(((TextView) a.findViewById(R.id.tvSetNamePrice)).getText()));
        click(a, R.id.bSetName);
        answer("Captain", DialogInterface.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.SET_NAME) + " Captain\n" + a.getString(R.string.Cost_) + " 1,000 Plasma", shownDialog());
        answer(null, DialogInterface.BUTTON_POSITIVE);
        await("name shown", () -> shown(a).contains("Captain\n"));
        // back on the account screen: the name, and the plasma less its price
        show(a, GameScreen.SHOP_FRONT);
        show(a, GameScreen.ACCOUNT_MENU);
        String left = String.format("%,d", held - 1000);
        await("name and plasma", () -> shown(a).contains("Captain\n") && shown(a).contains(left));
    }
}
