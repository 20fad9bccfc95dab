/*
 * Edits a clan's permissions: public or private, minimum level, maximum members, and the lowest
 * guild rank allowed to start and to join a clan war. The view starts with every control except
 * Cancel disabled. onResume registers the fragment as a listener and asks for clan info, and
 * onAccountDetails fills the controls and only then enables them, so saving needs data to have
 * arrived first. Save reads the fields back, sends an UpdateClanInfo call and closes the screen.
 * Ranks go through AccountApi.statusCodes: c turns a rank into the integer used as spinner item
 * and position, and b turns a position back into a rank.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import app.account.AccountSettings;
import app.core.MultiTypeArrayAdapter;
import app.game.ElementType;
import app.game.GuildRank;
import app.game.SessionStats;
import settings.AccountApi;
import settings.ApiRequests;
import settings.ApiResponseHandler;
import settings.PlayerStatsListener;
import software.torrozo.nebulous.R;

public class ClanPermissionsFragment extends ThemedFragment implements RadioGroup.OnCheckedChangeListener, Button.OnClickListener, AdapterView.OnItemClickListener, PlayerStatsListener
{
    public RadioGroup typeGroup;
    public Button cancelButton;
    public TextView statusText;
    public Spinner startRoleSpinner;
    public Spinner joinRoleSpinner;
    public EditText minLevelInput;
    public EditText maxMembersInput;
    public Button saveButton;
    public Button editUsersButton;

    /**
     * These hold the last values from the server, and save keeps them when the matching text field
     * does not parse as an int.
     */
    public int minLevel = -1;
    public int maxMembers = 1000;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_clan_permissions, container, false);
        typeGroup = (RadioGroup) v.findViewById(R.id.rgType);
        cancelButton = (Button) v.findViewById(R.id.bCancel);
        statusText = (TextView) v.findViewById(R.id.tvStatus);
        startRoleSpinner = (Spinner) v.findViewById(R.id.sStartCW);
        joinRoleSpinner = (Spinner) v.findViewById(R.id.sJoinCW);
        minLevelInput = (EditText) v.findViewById(R.id.etMinLevel);
        maxMembersInput = (EditText) v.findViewById(R.id.etMaxMembers);
        saveButton = (Button) v.findViewById(R.id.bSave);
        editUsersButton = (Button) v.findViewById(R.id.bEditUsers);

        return v;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        editUsersButton.setOnClickListener(this);

        // The six ranks are listed lowest to highest, and onAccountDetails uses a rank's mapped
        // integer as a spinner position, so this order has to line up with that mapping.
        ArrayList<Integer> roles = new ArrayList<>();
        roles.add((Integer) AccountApi.statusCodes.c(GuildRank.Initiate));
        roles.add((Integer) AccountApi.statusCodes.c(GuildRank.Member));
        roles.add((Integer) AccountApi.statusCodes.c(GuildRank.Elder));
        roles.add((Integer) AccountApi.statusCodes.c(GuildRank.Admin));
        roles.add((Integer) AccountApi.statusCodes.c(GuildRank.Diamond));
        roles.add((Integer) AccountApi.statusCodes.c(GuildRank.Leader));

        // Each spinner gets its own adapter over the same rank list, so their selections stay
        // independent.
        MultiTypeArrayAdapter guildRankAdapter = new MultiTypeArrayAdapter(activity, roles);
        startRoleSpinner.setAdapter(guildRankAdapter);
        joinRoleSpinner.setAdapter(new MultiTypeArrayAdapter(activity, roles));

        // The controls stay disabled until onAccountDetails has filled them, which prevents saving
        // the placeholder defaults.
        minLevelInput.setEnabled(false);
        maxMembersInput.setEnabled(false);
        typeGroup.setEnabled(false);
        startRoleSpinner.setEnabled(false);
        joinRoleSpinner.setEnabled(false);
        saveButton.setEnabled(false);
        editUsersButton.setEnabled(false);
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId)
    {
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
    }

    @Override
    public final void onPause()
    {
        visibleAndInMainActivity = true;
        // Removing the listener here pairs with addListener in onResume, so no clan details are
        // delivered to a paused screen.
        activity.observers.removeListener(this);
    }

    @Override
    public final void onResume()
    {
        visibleAndInMainActivity = true;
        // The listener is registered before the request so that the reply, which comes back
        // through onAccountDetails, is not missed.
        activity.observers.addListener(this);
        activity.networkClient.requestClanInfo();
    }

    @Override
    public final void onAccountDetails(int clanID, int maxMembers, int clanBits, int clanRank, int clanWarPoints, int minLevel, int ranking, long rewardedForFirstCompletionTime, long bannedUntil, String clanName, String clanLeaderName, String clanMotto, String clanWebsite, Date clanDateFounded, GuildRank joinRole, GuildRank startRole, GuildRank deleteRole, boolean publicClan, boolean clanJoinRequestDisabled, byte[] vipPrivileges, byte[] actionsPerformed, byte[] buffStatistics, ElementType[] terrain)
    {
        // A reply that arrives after the fragment has left its activity is dropped.
        if (activity == null)
            return;

        // The values are stored so that save can fall back on them if the user leaves a field
        // unparseable.
        this.minLevel = minLevel;
        this.maxMembers = maxMembers;

        typeGroup.check(publicClan ? R.id.rbPublic : R.id.rbPrivate);
        minLevelInput.setText(String.valueOf(minLevel));
        maxMembersInput.setText(String.valueOf(maxMembers));
        startRoleSpinner.setSelection((Integer) AccountApi.statusCodes.c(startRole));
        joinRoleSpinner.setSelection((Integer) AccountApi.statusCodes.c(joinRole));

        statusText.setText(getString(R.string.SET_PERMISSIONS));

        // The controls are enabled only after every field is set, so the first save always starts
        // from server data.
        minLevelInput.setEnabled(true);
        maxMembersInput.setEnabled(true);
        typeGroup.setEnabled(true);
        startRoleSpinner.setEnabled(true);
        joinRoleSpinner.setEnabled(true);
        saveButton.setEnabled(true);
        editUsersButton.setEnabled(true);
    }

    @Override
    public final void onNameChanged(String change)
    {
    }

    @Override
    public final void onCoinsChanged(int newCoins)
    {
    }

    @Override
    public final void onResponse(int responseCode, String responseMessage)
    {
    }

    @Override
    public final void onChatReceived(String msg, String callTag, boolean audioAllowed)
    {
    }

    @Override
    public final void onPurchasesChanged(ArrayList purchases, boolean firstUpdate)
    {
    }

    @Override
    public final void onStatsLoaded(SessionStats stats, AccountSettings settings, Set ignoredUsers, String tag, String motto, byte[] previousImage, boolean validFlag, Set joinedClans, boolean validUser, HashSet clanMates, HashMap split, Set achievements, Set cells, Set cosmetics, HashSet friends, boolean success, HashSet windows, boolean chatSound)
    {
    }

    @Override
    public final void onReset()
    {
    }

    @Override
    public final void onConnectionChanged(boolean connected)
    {
    }

    @Override
    public final void onDisconnected()
    {
    }

    @Override
    public final void onClick(View v)
    {
        // These are three separate checks, and a given view can match at most one of them.
        if (v == cancelButton)
            activity.onBackPressed();
        if (v == saveButton)
        {
            // On an empty or non-numeric field the previous value stays: typing "abc" over a
            // loaded 5 still sends 5. No range check is applied to either number.
            try
            {
                minLevel = Integer.parseInt(minLevelInput.getText().toString());
            }
            catch (Exception ignore)
            {
            }
            try
            {
                maxMembers = Integer.parseInt(maxMembersInput.getText().toString());
            }
            catch (Exception ignore)
            {
            }

            AccountApi api = activity.networkClient;
            boolean publicClan = typeGroup.getCheckedRadioButtonId() == R.id.rbPublic;
            // Spinner positions are turned back into ranks here, and then into integers again for
            // the request parameters.
            GuildRank startRole = (GuildRank) AccountApi.statusCodes.b(startRoleSpinner.getSelectedItemPosition());
            GuildRank joinRole = (GuildRank) AccountApi.statusCodes.b(joinRoleSpinner.getSelectedItemPosition());
            HashMap<String, Object> params = ApiRequests.newRequestParams(api);
            params.put("Public", publicClan);
            params.put("MinLevel", minLevel);
            params.put("maxMembers", maxMembers);
            params.put("MinRoleToStartClanWar", AccountApi.statusCodes.c(startRole));
            params.put("MinRoleToJoinClanWar", AccountApi.statusCodes.c(joinRole));
            api.callApi("UpdateClanInfo", params, 1, new ApiResponseHandler(api, 3));
            // The screen closes right after the call is issued, without waiting for its response.
            activity.onBackPressed();
        }
        if (v == editUsersButton)
            activity.sendRequest((byte) 42, (byte) 0);
    }
}
