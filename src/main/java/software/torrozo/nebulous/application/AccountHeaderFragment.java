/*
 * Abstract base fragment that fills a shared header with either the signed-in account or the clan,
 * and sends taps on the header to the buy-coins or account screens. Subclasses must call bindViews
 * with the inflated root before onViewCreated runs, because onViewCreated attaches listeners to
 * those views and fills them in ACCOUNT mode. updateHeaderMode may be called from any thread: it
 * posts the redraw to the UI thread and does nothing when no activity is attached.
 */
package software.torrozo.nebulous.application;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Locale;

import app.model.GameScreen;
import app.util.DisplayUtils;

import software.torrozo.nebulous.R;

public abstract class AccountHeaderFragment extends BaseGameFragment {
    public enum HeaderMode {
        ACCOUNT,
        CLAN
    }

    protected TextView accountName;
    protected TextView plasma;
    protected TextView signedInAs;
    protected LinearLayout plasmaLayout;

    /**
     * ACCOUNT mode paints everything white and shows the alias, or a not-signed-in text; CLAN mode
     * uses gold and the colorized clan name, or a not-in-a-clan text. The counter shows "---"
     * unless signed in (or in a clan) and the value is not Long.MIN_VALUE; otherwise it is grouped
     * for the default locale, e.g. 1234567 becomes "1,234,567" in an English locale.
     */
    private void applyHeaderMode(HeaderMode mode) {
        if (mode == HeaderMode.ACCOUNT) {
            signedInAs.setText(R.string.Signed_in_as_);
            signedInAs.setTextColor(getResources().getColor(R.color.text_white));
            accountName.setText(activity.settings.loginTicket != null ? activity.settings.getAliasText() : getString(R.string.Not_signed_in_));
            accountName.setTextColor(getResources().getColor(R.color.text_white));
            plasma.setText(activity.settings.loginTicket != null && activity.lastSentTime.get() != Long.MIN_VALUE ? "" + NumberFormat.getNumberInstance(Locale.getDefault()).format(activity.lastSentTime.get()) : "---");
            plasma.setTextColor(getResources().getColor(R.color.text_white));
        } else {
            signedInAs.setText(R.string.Clan);
            signedInAs.setTextColor(getResources().getColor(R.color.Gold));
            if (activity.settings.clanName == null) {
                accountName.setText(getString(R.string.Not_in_a_clan_));
                accountName.setTextColor(getResources().getColor(R.color.Gold));
            } else
                accountName.setText(DisplayUtils.colorizeText(activity.settings.clanName, activity.settings.clanColors, false, false));
            plasma.setText(activity.settings.clanName != null && activity.lastReceivedTime.get() != Long.MIN_VALUE ? "" + NumberFormat.getNumberInstance(Locale.getDefault()).format(activity.lastReceivedTime.get()) : "---");
            plasma.setTextColor(getResources().getColor(R.color.Gold));
        }
    }

    /**
     * Checked again here because the posted runnable can run after the fragment has lost its
     * activity.
     */
    private void applyHeaderModeIfAttached(HeaderMode mode) {
        if (activity == null)
            return;
        applyHeaderMode(mode);
    }

    private void onPlasmaLayoutClicked(View v) {
        // Skipping the change when already on that screen keeps ADD from stacking a second copy of
        // it.
        if (activity.currentScreen != GameScreen.BUY_COINS_MENU)
            activity.changeState(GameScreen.BUY_COINS_MENU, NavigationAction.ADD);
    }

    private void onAccountNameClicked(View v) {
        if (activity.currentScreen != GameScreen.ACCOUNT_MENU)
            activity.changeState(GameScreen.ACCOUNT_MENU, NavigationAction.ADD);
    }

    public void updateHeaderMode(HeaderMode mode) {
        if (activity == null)
            return;
        activity.runOnUiThread(() -> applyHeaderModeIfAttached(mode));
    }

    /**
     * Must run before onViewCreated, which dereferences plasmaLayout and accountName without null
     * checks.
     */
    public void bindViews(View root) {
        accountName = root.findViewById(R.id.tvAccountName);
        plasma = root.findViewById(R.id.tvPlasma);
        signedInAs = root.findViewById(R.id.tvSignedInAs);
        plasmaLayout = root.findViewById(R.id.llPlasma);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        plasmaLayout.setOnClickListener(this::onPlasmaLayoutClicked);
        accountName.setOnClickListener(this::onAccountNameClicked);
        applyHeaderMode(HeaderMode.ACCOUNT);
    }
}
