/*
 * Lets the player report the account in activity.viewedAccountId by choosing a reason from radio
 * buttons and adding a message. Pressing Report sends the reason, the message, a skin id for skin
 * reports and the activity's last error text through the account, then goes back. Cancel only goes
 * back.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import app.model.ReportReason;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.BaseGameFragment;

import app.game.GameLoop;
import game.Player;

public class ReportFragment extends BaseGameFragment implements OnClickListener
{
    public final static String TAG = ReportFragment.class.getName();
    RadioGroup reasonGroup;
    EditText messageInput;
    Button reportButton, cancelButton;
    
    /**
     * Maps the checked radio button to a reason; with nothing checked (id -1) or an unknown id it
     * falls back to OTHER.
     */
    private ReportReason selectedReason()
    {
        switch (reasonGroup.getCheckedRadioButtonId())
        {
            case R.id.rbOther:
                return ReportReason.OTHER;
            case R.id.rbgHarassment:
                return ReportReason.HARASSMENT;
            case R.id.rbInappropriateSkin:
                return ReportReason.INAPPROPRIATE_SKIN;
            case R.id.rbSpam:
                return ReportReason.SPAM;
            case R.id.rbThreats:
                return ReportReason.THREATS;
            default:
                return ReportReason.OTHER;
        }
    }
    
    /**
     * Returns the skin id that the active player with this account id wears. With no game or no
     * match it returns 0.
     */
    private int getPlayerIndex(int id)
    {
        GameLoop gl = activity.gameClient.getCurrentGame();
        if (gl != null)
        {
            for (final Player p : gl.players)
                if (p.playing && p.accountId == id)
                    return p.getCurrentSkinId();
        }
        return 0;
    }
    
    @Override
    public void onClick(View view)
    {
        if (view == reportButton)
        {
            ReportReason selectedReason = selectedReason();
            String message = messageInput.getText().toString();
            // Only an inappropriate-skin report carries the reported player's current skin id,
            // widened to long; other reasons send 0, and so does a player not found in the current
            // game.
            long encodedSkin = selectedReason == ReportReason.INAPPROPRIATE_SKIN ? getPlayerIndex(activity.viewedAccountId) : 0;

            // A missing error message is sent as an empty string rather than null.
            String serverMsg = activity.errorMessage != null ? activity.errorMessage.toString() : "";
            activity.account.reportPlayer(activity.viewedAccountId, selectedReason, encodedSkin, message, serverMsg);
            activity.onBackPressed();
            return;
        }
        
        if (view == cancelButton)
            activity.onBackPressed();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_report, container, false);
        reasonGroup = (RadioGroup) view.findViewById(R.id.rgType);
        messageInput = (EditText) view.findViewById(R.id.etMessage);
        reportButton = (Button) view.findViewById(R.id.bReport);
        cancelButton = (Button) view.findViewById(R.id.bCancel);
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        reportButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }
}
