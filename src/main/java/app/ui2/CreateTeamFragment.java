/*
 * Screen for creating an arena team: the player enters a name, picks a 2v2 or 3v3 size, sets a
 * mayhem toggle and confirms a purchase. O0 disables the create button, shows placeholder cost
 * text and sends a purchase-info request for the selected size with a CreateCost callback that
 * holds this fragment. Pressing create checks the name and opens a confirmation dialog. Its
 * positive button either purchases or leads to getting plasma, depending on whether the stored
 * cost can be paid.
 */
package app.ui2;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import app.game.TimeUtil;
import app.util.GameUtils;
import arena.TeamArenaSize;
import handlers.ResponseHandler;
import settings.AccountApi;
import software.torrozo.nebulous.R;

public class CreateTeamFragment extends AccountInfoFragment implements View.OnClickListener
{
    public static final int ZERO_VALUE = 0;


    /**
     * Creation cost in plasma; it starts at 0, and any cost of 0 or less counts as affordable in
     * the confirm dialog.
     */
    public int cost = 0;

    public EditText nameInput;
    public Spinner teamSizeSpinner;
    public Button createButton;
    public Button cancelButton;
    public TextView costText;
    public CheckBox mayhemCheckBox;


    @Override
    public final View I0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_create_team, container, false);
        bindViews(rootView);
        nameInput = rootView.findViewById(R.id.etName);
        teamSizeSpinner = rootView.findViewById(R.id.sTeamSize);
        createButton = rootView.findViewById(R.id.bCreate);
        cancelButton = rootView.findViewById(R.id.bCancel);
        costText = rootView.findViewById(R.id.tvCreationCost);
        mayhemCheckBox = rootView.findViewById(R.id.cbMayhem);
        return rootView;
    }

    @Override
    public final void O0()
    {
        U = true;
        // This method only disables the button and blanks the cost; it never re-enables the button
        // itself.
        createButton.setEnabled(false);
        costText.setText("---");
        AccountApi api = activity.networkClient;
        TeamArenaSize sizeEnum;
        try
        {
            // The spinner position indexes TeamArenaSize.VALUES; a failing lookup, such as
            // position -1 when nothing is selected, falls back to DEFAULT.
            sizeEnum = TeamArenaSize.VALUES[teamSizeSpinner.getSelectedItemPosition()];
        }
        catch (Exception e)
        {
            sizeEnum = TeamArenaSize.DEFAULT;
        }
        CreateCost costCallback = new CreateCost(this);
        // The selected size is handed to ResponseHandler together with the CreateCost callback for
        // this fragment.
        api.sendRequest("GetArenaTeamPurchaseInfo", null, 1, new ResponseHandler(api, costCallback, sizeEnum, 8));
    }

    @Override
    public final void S0(View view, Bundle savedInstanceState)
    {
        super.S0(view, savedInstanceState);

        ArrayList<String> sizeNames = new ArrayList<>();
        // The item order here must match TeamArenaSize.VALUES, because the selected position is
        // used directly as an index into that array.
        sizeNames.add(A0(R.string._2v2));
        sizeNames.add(A0(R.string._3v3));

        ArrayAdapter adapter = new ArrayAdapter(activity, R.layout.spinner_item, sizeNames);
        teamSizeSpinner.setAdapter(adapter);
        teamSizeSpinner.setSelection(0);

        createButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // The checkbox starts from the mayhem flag in game state, and its changes go to
        // ToggleCheckListener with code 3.
        mayhemCheckBox.setChecked(activity.gameState.mayhemEnabled);
        mayhemCheckBox.setOnCheckedChangeListener(new ToggleCheckListener(3, this));
    }

    @Override
    public final void onClick(View v)
    {
        if (v == createButton)
        {

            String teamName = nameInput.getText().toString();
            boolean error = false;
            nameInput.setError(null);
            // The error is cleared first, so a name that was invalid before and is valid now loses
            // its error mark.
            if (!TimeUtil.isValid(teamName))
            {
                error = true;
                activity.showMessage(0, A0(R.string.Name_Invalid_));
                nameInput.setError(A0(R.string.Name_Invalid_));
            }
            if (!error)
            {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);

                // E.g. with 500 plasma a cost of 300 is affordable and 800 is not, while a cost of
                // 0 or less always is.
                boolean canAfford = activity.plasma.get() >= cost || cost <= 0;
                alertDialogBuilder.setTitle(canAfford ? A0(R.string.Confirm_Purchase) : A0(R.string.Not_enough_plasma_));

                String msg = A0(R.string.CREATE_TEAM);

                msg += "\n" + A0(R.string.Name_) + " " + nameInput.getText();
                msg += "\n" + A0(R.string.Team_Size) + ": ";

                TeamArenaSize sizeEnum;
                try
                {
                    sizeEnum = TeamArenaSize.VALUES[teamSizeSpinner.getSelectedItemPosition()];
                }
                catch (Exception e)
                {
                    sizeEnum = TeamArenaSize.DEFAULT;
                }

                msg += GameUtils.getTeamSizeName(sizeEnum, x0());
                msg += "\n" + A0(R.string.Cost_) + " " + this.cost + " " + A0(R.string.Plasma);

                alertDialogBuilder.setMessage(msg);

                // The listener gets code 0 when the cost is affordable and 1 otherwise, and both
                // codes receive this fragment.
                if (canAfford)
                    alertDialogBuilder.setPositiveButton(A0(R.string.PURCHASE), new CreateTeamClickListener(this, 0));
                else
                    alertDialogBuilder.setPositiveButton(A0(R.string.GET_PLASMA), new CreateTeamClickListener(this, 1));


                alertDialogBuilder.setNegativeButton(A0(R.string.CANCEL), null);

                alertDialogBuilder.show();

            }
        }
        // Cancel leaves the screen through the activity's back handling.
        if (v == cancelButton)
            activity.onBackPressed();
    }
}
