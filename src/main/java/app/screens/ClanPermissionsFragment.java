/*
 * Edits the clan's settings: public or private, minimum level, maximum members, and the ranks
 * allowed to start and to join. onViewCreated fills both rank spinners and disables every control.
 * onResume registers the fragment with pendingEvents and requests the clan's own info, and
 * onGameStateUpdate copies the received values into the controls and enables them. Save parses the
 * text fields, sends updateClanSettings and leaves the screen. onPause unregisters the listener,
 * and the other GameListener callbacks do nothing.
 */
package app.screens;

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

import ui.adapter.ClanRoleAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.model.AccountApi;
import app.model.GameListener;
import app.model.GameScreen;
import app.model.PurchaseRecord;

import app.game.Avatar;
import app.game.EjectType;
import app.game.Halo;
import app.game.Hat;
import app.game.MatchStats;
import app.game.ParticleType;
import app.game.Pet;
import app.game.PlayerRecord;
import app.game.Rank;
import app.game.Theme;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.BaseGameFragment;
import software.torrozo.nebulous.application.NavigationAction;

public class ClanPermissionsFragment extends BaseGameFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, AdapterView.OnItemClickListener, GameListener
{
	
	RadioGroup permissionsGroup;
	Button cancelButton, saveButton, editUsersButton;
	TextView statusText;
	Spinner startRankSpinner, joinRankSpinner;
	EditText minLevelEdit, maxMembersEdit;
	
	/**
	 * These hold the last values received in onGameStateUpdate; on save they are kept whenever the
	 * matching text field can't be parsed.
	 */
	int minLevel = -1;
	int maxMembers = 1000;
		
  @Override
  public void onGameStateUpdate(String lobbyName, byte[] gameSettings, String leaderName, String hostName,
          byte[] aesKey, Theme[] theme, int region, int maxMembers, long botBitSet, Rank joinPermissionLevel, long lobbyOwner,
          int canJoin, boolean isPublic, Rank startPermissionLevel, int gameAliasBitSet, String gamePassword, int playerLimit,
          int scoreLimit, String gameRules, byte[] publicKey, Date lastHosted, Rank minimumLevel, int minLevel)
  {
		// Events can arrive after the fragment is detached, and the views below must not be
		// touched then.
		if (activity == null)
			return;

		this.minLevel = minLevel;
		this.maxMembers = maxMembers;

		permissionsGroup.check(isPublic ? R.id.rbPublic : R.id.rbPrivate);
		minLevelEdit.setText(String.valueOf(minLevel));
		maxMembersEdit.setText(String.valueOf(maxMembers));

    // rankToId's result is used as the spinner position, and save turns the selected position back
    // into a rank with idToRank, so the two conversions and the order of the spinner list must
    // agree.
    startRankSpinner.setSelection(AccountApi.ClanRanks.rankToId(startPermissionLevel));
		joinRankSpinner.setSelection(AccountApi.ClanRanks.rankToId(joinPermissionLevel));
		

		statusText.setText(getString(R.string.SET_PERMISSIONS));

		// The controls stay disabled until real settings arrive, so the defaults can't be saved
		// over the clan's actual values.
		minLevelEdit.setEnabled(true);
		maxMembersEdit.setEnabled(true);
		permissionsGroup.setEnabled(true);
		startRankSpinner.setEnabled(true);
		joinRankSpinner.setEnabled(true);
		saveButton.setEnabled(true);		
		editUsersButton.setEnabled(true);
  }  	
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
	}

	@Override
	public void onClick(View view)
	{
		if (view == cancelButton)
			activity.onBackPressed();
		
		if (view == saveButton)
		{
			// Empty or non-numeric text throws NumberFormatException, which is ignored. For
			// example, "abc" in the level field leaves minLevel at the value from the last update.
			try { minLevel = Integer.parseInt(minLevelEdit.getText().toString()); } catch (Exception ignore) {}
			try { maxMembers = Integer.parseInt(maxMembersEdit.getText().toString()); } catch (Exception ignore) {} 
			
			// Public is sent only when the public radio button is checked; any other state sends
			// private.
			activity.account.updateClanSettings(permissionsGroup.getCheckedRadioButtonId() == R.id.rbPublic,
																minLevel,
																maxMembers,
																AccountApi.ClanRanks.idToRank(startRankSpinner.getSelectedItemPosition()),
																AccountApi.ClanRanks.idToRank(joinRankSpinner.getSelectedItemPosition()));
			
			// The screen closes as soon as the request is sent, without waiting for a server
			// reply.
			activity.onBackPressed();
		}
		if (view == editUsersButton)
			activity.changeState(GameScreen.MEMBER_PERMISSIONS, NavigationAction.ADD);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_clan_permissions, container, false);
		
		permissionsGroup = (RadioGroup) view.findViewById(R.id.rgType);
		cancelButton = (Button) view.findViewById(R.id.bCancel);
		statusText = (TextView) view.findViewById(R.id.tvStatus);
		startRankSpinner = (Spinner) view.findViewById(R.id.sStartCW);
		joinRankSpinner = (Spinner) view.findViewById(R.id.sJoinCW);
		minLevelEdit = (EditText) view.findViewById(R.id.etMinLevel);
		maxMembersEdit = (EditText) view.findViewById(R.id.etMaxMembers);
		saveButton = (Button) view.findViewById(R.id.bSave);
		editUsersButton = (Button) view.findViewById(R.id.bEditUsers);
		
		return view;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// This pairs with addListener in onResume, so events reach this fragment only while it is
		// resumed.
		activity.pendingEvents.removeListener(this);
	}
	
	@Override
	public void onResume()
	{			
		super.onResume();
		activity.pendingEvents.addListener(this);
    // The settings are re-requested on every resume, so the form reflects the current clan state
    // each time the screen comes back.
    activity.account.requestOwnClanInfo();			
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		cancelButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		editUsersButton.setOnClickListener(this);		
		
		// Both spinners share one list of six rank ids in this fixed order, and a selected
		// position indexes into it.
		List<Integer> modes = new ArrayList<Integer>();
    modes.add(AccountApi.ClanRanks.rankToId(Rank.INITIATE));
    modes.add(AccountApi.ClanRanks.rankToId(Rank.MEMBER));
    modes.add(AccountApi.ClanRanks.rankToId(Rank.ELDER));
    modes.add(AccountApi.ClanRanks.rankToId(Rank.ADMIN));
    modes.add(AccountApi.ClanRanks.rankToId(Rank.DIAMOND));
    modes.add(AccountApi.ClanRanks.rankToId(Rank.LEADER));
      
		startRankSpinner.setAdapter(new ClanRoleAdapter(activity, modes));
		joinRankSpinner.setAdapter(new ClanRoleAdapter(activity, modes));
		
		// Everything starts locked and is unlocked by onGameStateUpdate once the settings are
		// known.
		minLevelEdit.setEnabled(false);
		maxMembersEdit.setEnabled(false);
		permissionsGroup.setEnabled(false);
		startRankSpinner.setEnabled(false);
		joinRankSpinner.setEnabled(false);
		saveButton.setEnabled(false);
		editUsersButton.setEnabled(false);
	}
	
	@Override
	public void onUpdate() { }

  @Override
  public void onTextMessage(String message, boolean isTeamAttachment, String fromPlayer)
  {         
  }

  @Override
  public void onDataReceived(String team, byte[] dataVerified, Rank minLevel, int maxPlayers)
  {  
  }

  @Override
  public void onSettingsUpdate(MatchStats matchStats, PlayerRecord pRecord, Set<Avatar> avatars, String host, String coHosts,
          byte[] packedTeamString, int maxPlayers, long targetTeamScore, int gameAliasBitSet, long gameRndSeed,
          boolean canJoin, Set<EjectType> disabledBlobTypes, boolean isTDM, Set<Integer> teamIds, Map<Byte, Pet> petData,
          Set<Hat> hats, Set<ParticleType> particleEffects, Set<Halo> halos, Set<Integer> teamPlasma,
          boolean maintainSize, Set<Integer> teamCores, int matchTimeMins, boolean isLocked) 
  {    
  }

  @Override
  public void onReset() 
  {    
  }

  @Override
  public void onFlagChanged(String playerName, boolean hasFlag)
  {     
  }

  @Override
  public void onIntChanged(String playerName, int galleonCompletions) 
  {    
  }

  @Override
  public void onBooleanChanged(boolean pauseMatch) 
  {   
  }

  @Override
  public void onPurchases(List<PurchaseRecord> records)
  {   
  }  
}
