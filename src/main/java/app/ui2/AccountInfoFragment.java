/*
 * Shows either the signed-in account and its plasma balance or the player's clan and its clan
 * plasma, in three shared text views, chosen by a TargetKind. A subclass must call bindViews while
 * it creates its view, because onViewCreated uses those views at once. onViewCreated wires the
 * plasma row and the name, then shows the account view. refreshOnUiThread posts a task carrying
 * the target kind onto the activity's UI thread, so callers on other threads never touch the views
 * directly.
 */
package app.ui2;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Locale;

import software.torrozo.nebulous.R;
import app.util.GameUtils;

/**
 * Abstract, so a subclass supplies the layout and calls bindViews from its own onCreateView.
 */
public abstract class AccountInfoFragment extends ThemedFragment {
    // View lookups (assigned by bindViews)
    public TextView tvAccountName, tvPlasma, tvSignedInAs;
    public LinearLayout llPlasma;

    // -----------------------------------------------------------------------
    // ThemedFragment lifecycle
    // -----------------------------------------------------------------------

    /**
     * Expects {@code bindViews(view)} to have been called when the subclass created its view.
     * This method wires the click listeners of the plasma row and the account name and performs the initial display update.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.llPlasma.setOnClickListener(new ScreenSwitchClickListener(this, 0));
        this.tvAccountName.setOnClickListener(new ScreenSwitchClickListener(this, 1));
        // The first display is always the account view; the clan view appears only when a caller
        // passes another kind.
        updateAccountView(TargetKind.ACCOUNT);
    }

    // -----------------------------------------------------------------------
    // Public API
    // -----------------------------------------------------------------------

    public void refreshOnUiThread(TargetKind targetKind) {
        // A detached fragment has no activity to post to, so the refresh is dropped.
        if (this.activity == null) return;
        this.activity.runOnUiThread(new MainThreadTask(this, 17, targetKind));
    }

    // -----------------------------------------------------------------------
    // Helper methods
    // -----------------------------------------------------------------------
    public final void updateAccountView(TargetKind targetKind) {
        // Every TargetKind other than ACCOUNT takes the clan branch below.
        if (targetKind == TargetKind.ACCOUNT) {
            this.tvSignedInAs.setText(R.string.Signed_in_as_);
            this.tvSignedInAs.setTextColor(t.e.b(this.activity, R.color.text_white));
            // A null login ticket means not signed in, so the styled name is skipped.
            this.tvAccountName.setText(this.activity.gameState.loginTicket != null ? this.activity.gameState.getStyledAccountName() : getString(R.string.Not_signed_in_));
            this.tvAccountName.setTextColor(t.e.b(this.activity, R.color.text_white));
            // Long.MIN_VALUE marks a balance that is not known yet, so it shows as "---";
            // otherwise it is grouped for the locale, e.g. 1234567 shows as "1,234,567" in an
            // English locale.
            this.tvPlasma.setText(this.activity.gameState.loginTicket != null && this.activity.plasma.get() != Long.MIN_VALUE ? NumberFormat.getNumberInstance(Locale.getDefault()).format(this.activity.plasma.get()) : "---");
            this.tvPlasma.setTextColor(t.e.b(this.activity, R.color.text_white));
            return;
        }
        this.tvSignedInAs.setText(R.string.Clan);
        this.tvSignedInAs.setTextColor(t.e.b(this.activity, R.color.Gold));
        if (this.activity.gameState.clanName == null) {
            this.tvAccountName.setText(getString(R.string.Not_in_a_clan_));
            this.tvAccountName.setTextColor(t.e.b(this.activity, R.color.Gold));
        } else {
            // This branch sets no text color, so the name keeps the color the view last had.
            this.tvAccountName.setText(GameUtils.createColoredName(this.activity.gameState.clanName, this.activity.gameState.clanColors, false, false));
        }
        // Uses clan plasma, with the same Long.MIN_VALUE and "---" rule as the account balance.
        this.tvPlasma.setText(this.activity.gameState.clanName != null && this.activity.clanPlasma.get() != Long.MIN_VALUE ? NumberFormat.getNumberInstance(Locale.getDefault()).format(this.activity.clanPlasma.get()) : "---");
        this.tvPlasma.setTextColor(t.e.b(this.activity, R.color.Gold));
    }

    /**
     * Must run before onViewCreated, which sets listeners on these views.
     */
    public final void bindViews(View view) {
        this.tvAccountName = view.findViewById(R.id.tvAccountName);
        this.tvPlasma = view.findViewById(R.id.tvPlasma);
        this.tvSignedInAs = view.findViewById(R.id.tvSignedInAs);
        this.llPlasma = view.findViewById(R.id.llPlasma);
    }
}
