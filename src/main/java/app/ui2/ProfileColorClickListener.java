/*
 * Handles view clicks on a ColorBlobFragment, with the action code fixed at construction. Action 0
 * saves the chosen background color: colorMode 1 posts it as the player's profile color, mode 2 as
 * the clan's, and other modes post nothing; the screen is then closed. Action 1 builds a purchase
 * confirmation dialog that compares the player's plasma with the fragment's price and passes the
 * outcome to DialogClickListener3. Any other action toggles squaresMode and redraws the fragment.
 */
package app.ui2;

import android.app.AlertDialog;
import android.view.View;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

import settings.AccountApi;
import settings.ViewHelpers;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class ProfileColorClickListener implements View.OnClickListener {

    public final int action;
    public final ColorBlobFragment owner;

    public ProfileColorClickListener(ColorBlobFragment fragment, int action) {
        this.action = action;
        this.owner = fragment;
    }

    @Override
    public final void onClick(View view) {
        ColorBlobFragment fragment = this.owner;
        switch (this.action) {
            case 0:
                // colorMode, defaultEnabled and selectedColor are static on ColorBlobFragment, so
                // they are read from the class rather than from this fragment.
                byte mode = ColorBlobFragment.colorMode;
                if (mode != 1) {
                    if (mode == 2) {
                        AccountApi api = fragment.activity.networkClient;
                        boolean enabled = ColorBlobFragment.defaultEnabled;
                        int color = ColorBlobFragment.selectedColor;
                        HashMap<String, Object> params = ViewHelpers.newHashMap(api);
                        params.put("colorEnabled", Boolean.valueOf(enabled));
                        params.put("color", color);
                        // No response callback is passed, so nothing here reacts to the server's
                        // reply.
                        api.postRequest("SetClanProfileBackgroundColor", params, 1, null);
                    }
                } else {
                    AccountApi api2 = fragment.activity.networkClient;
                    boolean enabled = ColorBlobFragment.defaultEnabled;
                    int color = ColorBlobFragment.selectedColor;
                    HashMap<String, Object> params2 = ViewHelpers.newHashMap(api2);
                    params2.put("colorEnabled", Boolean.valueOf(enabled));
                    params2.put("color", color);
                    api2.postRequest("SetPlayerProfileBackgroundColor", params2, 1, null);
                }
                // Runs for every colorMode, including modes that sent no request.
                fragment.activity.onBackPressed();
                break;
            case 1:
                byte currentMode = ColorBlobFragment.colorMode;
                MainActivity activity = fragment.activity;
                // Short of plasma only when the price is positive and above the counter. For
                // example, a counter of 50 with price 100 gives true, while price 0 gives false
                // whatever the balance.
                boolean notEnough = activity.plasmaCounter.get() < ((long) fragment.price) && ((long) fragment.price) > 0;
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                dialog.setIcon(17301543);
                AlertDialog.Builder title = dialog.setTitle(notEnough ? fragment.getString(R.string.Not_enough_plasma_) : fragment.getString(R.string.Confirm_Purchase));
                StringBuilder sb = new StringBuilder();
                // Mode 0 is worded as the custom blob color; every other mode uses the general
                // colors text.
                sb.append(ColorBlobFragment.colorMode != 0 ? fragment.getString(R.string.Enable_Colors) : fragment.getString(R.string.Enable_Custom_Blob_Color));
                sb.append("\n");
                sb.append(fragment.getString(R.string.Cost_));
                sb.append(" ");
                sb.append(NumberFormat.getNumberInstance(Locale.getDefault()).format((long) fragment.price));
                sb.append(" ");
                sb.append(fragment.getString(R.string.Plasma));
                AlertDialog.Builder message = title.setMessage(sb.toString());
                // notEnough picks both the button label and the listener mode: 1 to get plasma, 0
                // to purchase.
                message.setPositiveButton(notEnough ? fragment.getString(R.string.GET_PLASMA) : fragment.getString(R.string.PURCHASE), new DialogClickListener3(fragment, notEnough ? 1 : 0)).setNegativeButton(fragment.getString(R.string.CANCEL), null).show();
                break;
            default:
                // Flips the display flag and rebuilds the views so they show the new state.
                fragment.squaresMode = !fragment.squaresMode;
                fragment.updateViews();
                break;
        }
    }
}
