/*
 * Shows a form for creating an arena team and runs the purchase through AccountApi. onViewCreated
 * fills the team-size spinner and wires the buttons and mayhem checkbox. onResume disables Create,
 * asks the account for the cost of the selected size, stores it in creationCost and enables Create
 * once the value from activity.lastSentTime covers it. onClick validates the name, then opens a
 * confirm dialog that either calls createTeam or opens the coin-buying screen, depending on that
 * same comparison.
 */
package software.torrozo.nebulous.application;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import software.torrozo.nebuluous_engine.team_arenas.TeamArenaSize;
import app.game.TimeUtil;
import app.model.AccountApi;
import app.model.GameScreen;
import app.dialog.DialogHelper;
import app.util.DisplayUtils;

import software.torrozo.nebulous.R;

public class CreateTeamFragment extends AccountHeaderFragment implements View.OnClickListener
{
    public static final String TAG = CreateTeamFragment.class.getName();

    EditText nameInput;
    Spinner teamSizeSpinner;
    Button createButton;
    Button cancelButton;
    TextView costText;
    CheckBox mayhemCheckBox;
    /**
     * Zero until the cost reply arrives in onResume; a cost of zero or below counts as affordable
     * in onClick.
     */
    public int creationCost = 0;

    private boolean validateName(String name)
    {
        // Clearing first means a name corrected after a failed attempt does not keep the old error
        // marker.
        nameInput.setError(null);
        // On a rejected name both a toast and an inline error are shown, and the false return
        // makes onClick stop before building any dialog.
        if (!TimeUtil.isValidName(name))
        {
            Toast.makeText(activity, getString(R.string.Name_Invalid_), Toast.LENGTH_SHORT).show();
            nameInput.setError(getString(R.string.Name_Invalid_));
            return false;
        }

        return true;
    }

    /**
     * The spinner position indexes TeamArenaSize.CONSTANTS. Any exception, such as position -1 with
     * nothing selected, falls back to TWO_V_TWO.
     */
    TeamArenaSize getSelectedTeamSize()
    {
        TeamArenaSize teamSizeSelect = TeamArenaSize.TWO_V_TWO;

        try
        {
            teamSizeSelect = TeamArenaSize.CONSTANTS[teamSizeSpinner.getSelectedItemPosition()];
        }
        catch (Exception ex)
        {
            // Ignored
        }
        return teamSizeSelect;
    }

    @Override
    public void onClick(View view)
    {
        if (view == createButton)
        {
            if (!validateName(nameInput.getText().toString()))
                return;

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            // Affordable when the value from activity.lastSentTime is at least the cost, or when
            // the cost is zero or below; for example 50 against a cost of 100 gives the not-enough
            // title and a GET_PLASMA button instead of PURCHASE.
            boolean purchaseOn = activity.lastSentTime.get() >= creationCost || creationCost <= 0;
            builder.setTitle(purchaseOn ? getString(R.string.Confirm_Purchase) : getString(R.string.Not_enough_plasma_));
            // The size is read from the spinner again here, so the summary matches what createTeam
            // will receive.
            String message = getString(R.string.CREATE_TEAM) +
                    "\n" + getString(R.string.Name_) + " " + nameInput.getText() +
                    "\n" + getString(R.string.Team_Size) + ": " + DisplayUtils.getTeamSizeName(getSelectedTeamSize(), getResources()) +
                    "\n" + getString(R.string.Cost_) + " " + creationCost + " " + getString(R.string.Plasma);
            builder.setMessage(message);

            if (purchaseOn)
                builder.setPositiveButton(getString(R.string.PURCHASE), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Dialog buttons can be pressed after the fragment has lost its activity,
                        // so the handler does nothing in that case.
                        if (activity == null)
                            return;

                        // The mayhem flag is read from settings, which the checkbox listener keeps
                        // in step with the checkbox.
                        activity.account.createTeam(nameInput.getText().toString(), getSelectedTeamSize(), activity.settings.mayhem, new AccountApi.BooleanCallback()
                        {
                            @Override
                            public void onBoolean(boolean result)
                            {
                                // A false result leaves the screen open with no message; only
                                // success shows a dialog and closes this screen.
                                if (result)
                                {
                                    DialogHelper.show(activity, getString(R.string.Purchase_Successful_), getString(R.string.Team_Created_), getString(R.string.OK));
                                    activity.onBackPressed();
                                }
                            }
                        });
                    }
                });
            else
                builder.setPositiveButton(getString(R.string.GET_PLASMA), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (activity == null)
                            return;

                        activity.changeState(GameScreen.BUY_COINS_MENU, NavigationAction.ADD);
                    }
                });

            // A null listener means Cancel only dismisses the dialog.
            builder.setNegativeButton(getString(R.string.CANCEL), null);
            builder.show();
        }

        if (view == cancelButton)
            activity.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View dialogView = inflater.inflate(R.layout.fragment_create_team, container, false);
        super.bindViews(dialogView);

        nameInput = dialogView.findViewById(R.id.etName);
        teamSizeSpinner = dialogView.findViewById(R.id.sTeamSize);
        createButton = dialogView.findViewById(R.id.bCreate);
        cancelButton = dialogView.findViewById(R.id.bCancel);
        costText = dialogView.findViewById(R.id.tvCreationCost);
        mayhemCheckBox = dialogView.findViewById(R.id.cbMayhem);
        return dialogView;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Stops this fragment being one of the game client's arena listeners while it is paused.
        activity.gameClient.arenaListeners.remove(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Create stays disabled and the cost shows dashes until the account reply arrives, so a
        // click cannot act on a cost from before this request.
        createButton.setEnabled(false);
        costText.setText("---");
        // The cost is fetched only for the size selected at resume time; on first show that is
        // index 0, the 2v2 entry.
        activity.account.getArenaTeamPurchaseInfo(getSelectedTeamSize(), new AccountApi.ArenaStatusListener2()
        {
            @Override
            public void onEnemyResult(TeamArenaSize teamSize, int cost)
            {
                if (activity == null)
                    return;

                creationCost = cost;
                updateHeaderMode(AccountHeaderFragment.HeaderMode.ACCOUNT);
                // onClick repeats this test when the dialog is built, since the value can change
                // between enabling and clicking.
                createButton.setEnabled(activity.lastSentTime.get() >= cost);
                costText.setText(cost + "");
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The list order must match TeamArenaSize.CONSTANTS: index 0 is 2v2 and index 1 is 3v3.
        List<String> list = new ArrayList<>();
        list.add(getString(R.string._2v2));
        list.add(getString(R.string._3v3));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item, list);
        teamSizeSpinner.setAdapter(dataAdapter);
        // Starting at 0 keeps getSelectedTeamSize on 2v2 until the user picks another size.
        teamSizeSpinner.setSelection(0);
        createButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // The checkbox starts from the stored setting, and each toggle writes back to it at once,
        // so the choice stays in settings even if no team is bought.
        mayhemCheckBox.setChecked(activity.settings.mayhem);
        mayhemCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (activity == null)
                    return;

                activity.settings.mayhem = isChecked;
            }
        });
    }
}
