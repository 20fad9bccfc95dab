/*
 * Lists the clan's allies and enemies and lets members add new ones by numeric clan ID. onResume
 * shows the loading overlay and requests the relations, and the reply arrives in onChatLoaded,
 * which replaces both lists and hides the overlay. The adapters it fills are created in
 * onViewCreated, which runs before onResume. Each add made through the dialog is followed by the
 * same request so the lists reload.
 */
package software.torrozo.nebulous.application;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import app.model.AccountApi;
import app.dialog.DialogHelper;

import java.util.List;

import software.torrozo.nebulous.R;

import ui.adapter.AllyAdapter;
import ui.adapter.EnemyAdapter;

public class ClanRelationsFragment extends AccountHeaderFragment implements View.OnClickListener, AccountApi.ChatListener {

    public static final String CLASS_TAG = ClanRelationsFragment.class.getName();

    private Button closeButton;

    private View loadingView;

    private ListView allianceList;
    private ListView enemyList;

    private AllyAdapter allianceAdapter;
    private EnemyAdapter enemyAdapter;

    private Button newAllianceButton;
    private Button newEnemyButton;

    /**
     * Builds a dialog with a number-only text field. On OK it adds the entered ID as an ally or an
     * enemy and then reloads the relations.
     */
    private void showClanIdDialog(final boolean ally) {
        final AlertDialog.Builder purchaseDialog = new AlertDialog.Builder(activity);
        purchaseDialog.setTitle(getString(R.string.Specify_Clan_ID));
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        purchaseDialog.setView(input);
        purchaseDialog.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (activity == null)
                    return;

                // Empty or unparsable input makes parseInt throw, and any exception from the add
                // calls is caught too. The loading overlay only appears if the add call returns
                // normally.
                try {
                    if (ally)
                        activity.account.addClanAlly(Integer.parseInt(input.getText().toString()));
                    else
                        activity.account.addClanEnemy(Integer.parseInt(input.getText().toString()));

                    loadingView.setVisibility(View.VISIBLE);
                    activity.account.requestClanRelations(activity.settings.clanName, ClanRelationsFragment.this);
                } catch (Exception ex) {
                    DialogHelper.showMessage(activity, getString(R.string.ERROR), ex.getLocalizedMessage(), getString(R.string.OK));
                }
            }
        });

        purchaseDialog.setNegativeButton(getString(R.string.CANCEL), null);

        final AlertDialog alert = purchaseDialog.create();

        // The window stays unfocusable while it is shown and takes the activity's system UI
        // visibility flags. Afterwards it is made focusable again so the number field can get
        // keyboard input.
        alert.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        alert.show();

        //noinspection deprecation
        alert.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Clears and refills both adapters, so a reload replaces entries instead of adding to them.
     * The chat argument is not used here.
     */
    @Override
    public void onChatLoaded(String chat, List<CharSequence> allies, List<CharSequence> enemies) {
        allianceAdapter.clear();
        allianceAdapter.addAll(allies);
        allianceAdapter.notifyDataSetChanged();

        enemyAdapter.clear();
        enemyAdapter.addAll(enemies);
        enemyAdapter.notifyDataSetChanged();

        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            activity.onBackPressed();
        } else if (v == newAllianceButton) {
            showClanIdDialog(true);
        } else if (v == newEnemyButton) {
            showClanIdDialog(false);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        final View view = inflater.inflate(R.layout.fragment_clan_relations, container, false);

        super.bindViews(view);

        closeButton = view.findViewById(R.id.bOk);
        newAllianceButton = view.findViewById(R.id.bNewAlliance);
        newEnemyButton = view.findViewById(R.id.bNewEnemy);
        loadingView = view.findViewById(R.id.bgLoading);
        allianceList = view.findViewById(R.id.lvAlliances);
        enemyList = view.findViewById(R.id.lvEnemies);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        closeButton.setOnClickListener(this);
        newAllianceButton.setOnClickListener(this);
        newEnemyButton.setOnClickListener(this);

        allianceAdapter = new AllyAdapter(activity);
        enemyAdapter = new EnemyAdapter(activity);

        allianceList.setAdapter(allianceAdapter);
        enemyList.setAdapter(enemyAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The overlay stays visible until onChatLoaded hides it.
        loadingView.setVisibility(View.VISIBLE);

        updateHeaderMode(HeaderMode.CLAN);

        activity.account.requestClanRelations(activity.settings.clanName, this);
    }
}
