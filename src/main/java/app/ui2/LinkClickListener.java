/*
 * Handles a link or button on the information screen, with the action chosen by the index given at
 * construction. Indexes 1, 2 and 3 open the FAQ, EULA and privacy policy pages with a VIEW intent.
 * Index 0 goes back through the activity. Every other index shows the game rules in an alert
 * dialog.
 */
package app.ui2;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.logging.Level;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class LinkClickListener implements View.OnClickListener {
    public final int which;
    public final InformationFragment owner;

    @Override
    public final void onClick(View v) {
        var type = this.which;
        var owner = this.owner;
        MainActivity activity;
        switch (type) {
            case 1:
                try {
                    owner.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(InformationFragment.getFaqUrl())));
                } catch (ActivityNotFoundException e) {
                    Level level = Level.SEVERE;
                    e.getMessage();
                }
                return;
            case 2:
                try {
                    owner.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.gamestudio.example/Home/EULA")));
                } catch (ActivityNotFoundException e) {
                    Level level = Level.SEVERE;
                    e.getMessage();
                }
                return;
            case 3:
                try {
                    owner.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.gamestudio.example/Home/PrivacyPolicy")));
                } catch (ActivityNotFoundException e) {
                    Level level = Level.SEVERE;
                    e.getMessage();
                }
                return;
            case 0:
                activity = owner.activity;

                // The activity is null when the fragment is detached; the click is then ignored.
                if (activity != null)
                    activity.onBackPressed();
                return;
            default:
                // This covers every index other than 0 to 3. The OK button has a null listener, so
                // pressing it only dismisses the dialog.
                new AlertDialog.Builder(owner.activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(owner.getString(R.string.Rules)).setMessage(owner.getString(R.string.Nebulous_Rules)).setPositiveButton(owner.getString(R.string.OK), null).show();
                return;
        }
    }

    /**
     * The index is the second argument but is stored in which.
     */
    public LinkClickListener(InformationFragment informationFragment, int value) {
        this.which = value;
        this.owner = informationFragment;
    }
}
