/*
 * Drives the mail composer: recipient, subject and message fields, a box to mail the whole clan
 * with a rank filter, and a send flow priced in plasma. S0 fills the rank spinner, wires the
 * listeners, restores drafts kept on the activity and calls setMode. setMode disables send and
 * asks the server for the mail cost through a ServerMessageHandler. N0 either saves the three
 * fields back to the activity or, when saveDrafts is false, clears them along with the recipient
 * id. Send, reset and the friend or clan pickers open dialogs or send requests whose listeners
 * hold this fragment.
 */
package app.ui2;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import app.core.MultiTypeArrayAdapter;
import app.dialog.StatsHelper;
import app.game.GuildRank;
import app.network.ServerMessageHandler;
import app.util.GameUtils;
import settings.AccountApi;
import software.torrozo.nebulous.R;

public class WriteMailFragment extends AccountInfoFragment implements View.OnClickListener
{
    public static final int DEFAULT_MODE = 0;

    /**
     * Starts at -1. While it is 0 or below, the send dialog offers purchase whatever the balance.
     */
    public int plasmaCost = -1;
    /**
     * When false, N0 discards the draft and the recipient id instead of saving them.
     */
    public boolean saveDrafts = true;
    /**
     * Spinner entries: -1 first, then one status code for each guild rank from initiate to
     * diamond.
     */
    public ArrayList choices;

    public TextView statusView;
    public TextView priceView;
    public Button sendButton;
    public Button resetButton;
    public Button cancelButton;
    public EditText toField;
    public EditText subjectField;
    public EditText messageField;
    public Button selectFriendButton;
    public Button selectClanButton;
    public CheckBox allClanCheck;
    public Spinner rankSpinner;

    @Override
    public final View I0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_write_mail, container, false);

        // Sets up the parent class's account info views before this screen's own views.
        defineAccountInfoView(rootView);

        statusView = rootView.findViewById(R.id.tvStatus);
        priceView = rootView.findViewById(R.id.tvPrice);
        toField = rootView.findViewById(R.id.etTo);
        subjectField = rootView.findViewById(R.id.etSubject);
        messageField = rootView.findViewById(R.id.etMessage);
        sendButton = rootView.findViewById(R.id.bSend);
        resetButton = rootView.findViewById(R.id.bReset);
        cancelButton = rootView.findViewById(R.id.bCancel);
        selectFriendButton = rootView.findViewById(R.id.bSelectFriend);
        selectClanButton = rootView.findViewById(R.id.bSelectClan);
        allClanCheck = rootView.findViewById(R.id.cbAllClan);
        rankSpinner = rootView.findViewById(R.id.sClanRank);

        return rootView;
    }

    @Override
    public final void N0()
    {
        super.N0();

        // Saved text is what S0 writes back into the fields on the next visit. mailRecipientId is
        // left untouched in this branch.
        if (saveDrafts)
        {
            activity.mailTo = toField.getText().toString();
            activity.mailSubject = subjectField.getText().toString();
            activity.mailMessage = messageField.getText().toString();
        }
        else
        {
            activity.mailRecipientId = -1;
            activity.mailTo = null;
            activity.mailSubject = null;
            activity.mailMessage = null;
        }
    }

    @Override
    public final void S0(View view, Bundle savedInstanceState)
    {
        super.S0(view, savedInstanceState);

        // The list is rebuilt on each S0 call, so ranks are not added twice to the same list.
        choices = new ArrayList<>();
        choices.add(-1);
        choices.add(AccountApi.statusCodes.c(GuildRank.initiate));
        choices.add(AccountApi.statusCodes.c(GuildRank.member));
        choices.add(AccountApi.statusCodes.c(GuildRank.elder));
        choices.add(AccountApi.statusCodes.c(GuildRank.admin));
        choices.add(AccountApi.statusCodes.c(GuildRank.diamond));

        MultiTypeArrayAdapter adapter = new MultiTypeArrayAdapter(activity, choices);
        rankSpinner.setAdapter(adapter);
        // Hidden until the all-clan box is checked; setMode shows or hides it.
        rankSpinner.setVisibility(View.GONE);

        sendButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        selectFriendButton.setOnClickListener(this);
        selectClanButton.setOnClickListener(this);
        allClanCheck.setOnCheckedChangeListener(new ToggleCheckListener(11, this));

        // Drafts are restored before the CharLimitWatchers are attached, so the restored text does
        // not trigger them.
        if (activity.mailTo != null)
            toField.setText(activity.mailTo);

        if (activity.mailSubject != null)
            subjectField.setText(activity.mailSubject);

        if (activity.mailMessage != null)
            messageField.setText(activity.mailMessage);

        messageField.addTextChangedListener(new CharLimitWatcher(this, 0));
        toField.addTextChangedListener(new CharLimitWatcher(this, 1));

        // Sets the initial control state and sends the first cost request.
        setMode(TargetKind.ACCOUNT);
    }

    @Override
    public final void onClick(View view)
    {
        if (view == sendButton)
        {
            // A stored recipient id is used as is. The To field is parsed only when that id is -1
            // and the clan box is unchecked. For example, "1234" becomes 1234, while a name or
            // empty text shows the invalid-id error and stops here.
            int id = activity.mailRecipientId;
            if (!allClanCheck.isChecked() && id == -1)
            {
                try
                {
                    id = Integer.parseInt(toField.getText().toString());
                }
                catch (Exception e)
                {
                    StatsHelper.showDialog(activity, A0(R.string.ERROR), A0(R.string.Invalid_Account_ID_), A0(R.string.OK), null);
                    return;
                }
            }

            AlertDialog.Builder d = new AlertDialog.Builder(activity);
            d.setIcon(android.R.drawable.ic_dialog_alert);
            // Purchase is offered when the balance covers plasmaCost, when mailing the clan, or
            // when the cost is 0 or below, which includes the starting -1. With balance 40, cost
            // 50 and the box unchecked, the dialog shows the not-enough title and a get-plasma
            // button.
            boolean confirmPurchase = activity.plasma.get() >= plasmaCost || allClanCheck.isChecked() || plasmaCost <= 0;
            d.setTitle(confirmPurchase ? A0(R.string.Confirm_Purchase) : A0(R.string.Not_enough_plasma_));

            StringBuilder msg = new StringBuilder(A0(R.string.WRITE_MAIL));
            if (allClanCheck.isChecked())
                msg.append(" ").append(A0(R.string.CLAN));
            msg.append("\n");
            // The cost line reuses priceView's text, which setMode sets to "---" until a cost
            // arrives.
            msg.append(A0(R.string.Cost_)).append(" ").append(priceView.getText().toString()).append(" ");
            Resources res = x0();
            msg.append((allClanCheck.isChecked() ? res.getString(R.string.Clan) + " " : "") +
                    res.getString(R.string.Plasma));

            d.setMessage(msg.toString());
            // The purchase listener receives the id resolved above, which may still be -1 for clan
            // mail.
            if (confirmPurchase)
                d.setPositiveButton(A0(R.string.PURCHASE), new ConfirmActionClickListener(this, id, 2));
            else
                d.setPositiveButton(A0(R.string.GET_PLASMA), new ConfirmClearClickListener(this, 0));

            d.setNegativeButton(A0(R.string.CANCEL), null);
            d.show();
        }
        else if (view == cancelButton)
            activity.onBackPressed();
        else if (view == resetButton)
        {
            // Reset must be confirmed first. Its listener gets selector 1, while the get-plasma
            // path above uses 0.
            new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(A0(R.string.Are_You_Sure_))
                    .setMessage(A0(R.string.RESET))
                    .setPositiveButton(A0(R.string.OK),
                            new ConfirmClearClickListener(this, 1))
                    .setNegativeButton(A0(R.string.CANCEL), null)
                    .show();
        }
        else if (view == selectFriendButton)
        {
            // The static selection mode is set before request 53 is sent, because it is not passed
            // along with the request.
            SelectFriendRequest.selectMode = 1;
            activity.sendRequest((byte) 53, (byte) 0);
        }
        else if (view == selectClanButton)
        {
            // Same pattern for the clan picker: the static mode is set before request 44 goes out.
            SelectClanRequest.mode = 2;
            activity.sendRequest((byte) 44, (byte) 0);
        }
    }

    /**
     * Recomputes every control from the clan box and from whether the player has a clan name. It
     * then disables send and shows "---" until the cost request made with this mode is answered.
     */
    public final void setMode(TargetKind mode)
    {
        statusView.setText(A0(R.string.Loading___));

        // Clan controls need a clan name. With the box checked, the friend and clan pickers and
        // typing a recipient are all disabled, and the To field shows the formatted clan name.
        selectClanButton.setEnabled(!allClanCheck.isChecked() && activity.gameState.clanName != null);
        selectFriendButton.setEnabled(!allClanCheck.isChecked());
        allClanCheck.setEnabled(activity.gameState.clanName != null);
        toField.setEnabled(!allClanCheck.isChecked());
        if (allClanCheck.isChecked())
            toField.setText(GameUtils.formatClanName(activity.gameState.clanName, activity.gameState.clanColors, false, false));
        sendButton.setEnabled(false);
        priceView.setText("---");

        rankSpinner.setVisibility(allClanCheck.isChecked() ? View.VISIBLE : View.GONE);
        selectFriendButton.setVisibility(allClanCheck.isChecked() ? View.GONE : View.VISIBLE);
        selectClanButton.setVisibility(allClanCheck.isChecked() ? View.GONE : View.VISIBLE);

        // Each call sends a new cost request, and send stays disabled until that request's handler
        // responds.
        activity.networkClient.requestMailCost(true, new ServerMessageHandler(this, 14, mode));
    }
}
