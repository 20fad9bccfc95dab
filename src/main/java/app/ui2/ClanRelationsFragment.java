/*
 * Shows a clan's alliances and enemies in two lists, with buttons to add a clan to either one.
 * onCreateView inflates the layout and looks up the views. onViewCreated then attaches click
 * listeners and gives each list an ItemAdapter, type 2 for alliances and 4 for enemies. O0 shows
 * the loading view and calls the GetClanRelations API for the activity's clanName, with a
 * ResponseCallback bound to this fragment. Both later steps use views found in onCreateView, so
 * they depend on it having run first.
 */
package app.ui2;

import software.torrozo.nebuluous_engine.clanwars.ClanWarMode;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.HashMap;

import app.ui.ItemAdapter;
import callbacks.ResponseCallback;
import app.dialog.DialogHelper;
import network.ClanRelationsListener;
import network.NetworkClient;
import software.torrozo.nebulous.R;

public class ClanRelationsFragment extends AccountInfoFragment implements View.OnClickListener, ClanRelationsListener {

    public View loadingView;

    public ListView alliancesList;
    public ListView enemiesList;

    public ItemAdapter allianceAdapter;
    public ItemAdapter enemyAdapter;

    public Button okButton;
    public Button newAllianceButton;
    public Button newEnemyButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_clan_relations, container, false);

        // Runs the inherited view binding on the same root before this class looks up its own
        // views.
        bindViews(rootView);

        okButton = rootView.findViewById(R.id.bOk);

        newAllianceButton = rootView.findViewById(R.id.bNewAlliance);
        newEnemyButton = rootView.findViewById(R.id.bNewEnemy);

        loadingView = rootView.findViewById(R.id.bgLoading);

        alliancesList = rootView.findViewById(R.id.lvAlliances);
        enemiesList = rootView.findViewById(R.id.lvEnemies);

        return rootView;
    }

    @Override
    public void O0() {
        // O0 needs loadingView, which is set in onCreateView, so calling it before the view exists
        // throws NullPointerException.
        U = true;

        loadingView.setVisibility(View.VISIBLE);
        refreshOnUiThread(ClanWarMode.CLAN);

        NetworkClient client = activity.networkClient;
        String clanName = activity.gameState.clanName;
        HashMap params = new HashMap<>();
        params.put("clanName", clanName);
        // The request body holds a single "clanName" entry. The callback carries code 20 and the
        // same clan name, so the reply can be matched to the clan that was asked for.
        client.callApi("GetClanRelations", params, 1, new ResponseCallback(this, 20, clanName));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        okButton.setOnClickListener(this);
        newAllianceButton.setOnClickListener(this);
        newEnemyButton.setOnClickListener(this);

        // The adapters are built here rather than in onCreateView because they take the activity;
        // each list gets its own adapter type.
        allianceAdapter = new ItemAdapter(2, activity);
        enemyAdapter = new ItemAdapter(4, activity);

        alliancesList.setAdapter(allianceAdapter);
        enemiesList.setAdapter(enemyAdapter);
    }

    /**
     * ally is true for the alliance button and false for the enemy button, and it is passed to the
     * listener that handles the OK click.
     */
    public void showClanIdDialog(final boolean ally) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(A0(R.string.Specify_Clan_ID));
        final EditText input = new EditText(activity);
        // A number input type limits the keyboard to digits, which suits a numeric clan ID.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        alert.setView(input);
        alert.setPositiveButton(A0(R.string.OK), new ClanRelationDialogListener(this, ally, input));
        // A null negative listener makes Cancel simply close the dialog.
        alert.setNegativeButton(A0(R.string.CANCEL), null);
        DialogHelper.showDialogWithInput(alert, input);
    }

    @Override
    public void onClick(View v) {

        // OK goes back through the activity; the other two buttons open the same ID dialog, marked
        // as ally or enemy.
        if (v == okButton)
            activity.onBackPressed();
        else if (v == newAllianceButton)
            showClanIdDialog(true);
        else if (v == newEnemyButton)
            showClanIdDialog(false);
    }
}
