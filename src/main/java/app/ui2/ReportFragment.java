/*
 * Form for reporting the player whose id and name are held on the activity. The checked radio
 * button picks a ReportReason and the text box supplies free text. For skin reports, the reported
 * player's current skin id is looked up in the running game. The report is then sent through the
 * network client and the screen closes; cancel only closes it.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import app.game.Army;
import app.game.GameWorld;
import settings.ReportReason;

public class ReportFragment extends ThemedFragment implements View.OnClickListener {
    public RadioGroup reportTypeGroup;
    public EditText messageInput;
    public Button reportButton;
    public Button cancelButton;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(software.torrozo.nebulous.R.layout.fragment_report, container, false);

        reportTypeGroup = rootView.findViewById(software.torrozo.nebulous.R.id.rgType);

        messageInput = rootView.findViewById(software.torrozo.nebulous.R.id.etMessage);

        reportButton = rootView.findViewById(software.torrozo.nebulous.R.id.bReport);

        cancelButton = rootView.findViewById(software.torrozo.nebulous.R.id.bCancel);

        return rootView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        reportButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        if (view == reportButton) {
            ReportReason reportReason;
            // Returns -1 when nothing is checked, which falls through to OTHER, as does any button
            // not listed here.
            int checkedRadioButtonId = reportTypeGroup.getCheckedRadioButtonId();

            if (checkedRadioButtonId == software.torrozo.nebulous.R.id.rbSpam){
                reportReason = ReportReason.SPAM;
            }
            else if (checkedRadioButtonId == software.torrozo.nebulous.R.id.rbgHarassment) {
                reportReason = ReportReason.HARASSMENT;
            }
            else if (checkedRadioButtonId == software.torrozo.nebulous.R.id.rbThreats) {
                reportReason = ReportReason.THREATS;
            }
            else if (checkedRadioButtonId == software.torrozo.nebulous.R.id.rbInappropriateSkin) {
                reportReason = ReportReason.INAPPROPRIATE_SKIN;
            }
            else {
                reportReason = ReportReason.OTHER;
            }

            String reason = messageInput.getText().toString();
            // Stays 0 unless a skin report finds the player in the current session.
            long skinId = 0;
            if (reportReason == ReportReason.INAPPROPRIATE_SKIN) {
                GameWorld game = activity.game.currentSession;
                // Uses the first active unit with the reported account id: skinSlot 0 selects
                // skinId, and any other slot selects altSkinId.
                if (game != null)
                    for (Army unit : game.units)
                        if (unit.active && unit.accountId == activity.reportedPlayerId) {
                            skinId = unit.skinSlot == 0 ? unit.skinId : unit.altSkinId;
                            break;
                        }
            }

            CharSequence clanName = activity.reportedName;
            // A missing name is sent as an empty string.
            String clan = clanName == null ? "" : clanName.toString();

            activity.networkClient.report(activity.reportedPlayerId, reportReason, skinId, reason, clan);
            // Closes the screen once the report has been handed to the network client.
            activity.onBackPressed();
        }
        else if (view == cancelButton) {
            activity.onBackPressed();
        }
    }


}
