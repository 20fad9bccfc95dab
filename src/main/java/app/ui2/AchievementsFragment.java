/*
 * Shows the viewed account's or clan's achievement progress, an achievement list and six trophy
 * slots, three arena and three team arena, each an icon and a count. With connectionMode 0 the
 * stats come from local game state as soon as the screen resumes; otherwise onResume sends network
 * requests and the data arrives through the listener callbacks. Every path that changes the data
 * ends in refreshViews, which rebuilds all on-screen state from the achievements, playerStats,
 * statusMap and trophyCounts fields. The fragment registers as an observer in onResume and
 * unregisters in onPause, so callbacks reach it only while it is resumed.
 */
package app.ui2;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.account.AccountSettings;
import app.dialog.StatsHelper;
import app.game.ElementType;
import app.game.GuildRank;
import app.game.ItemType;
import app.game.SessionStats;
import app.ui.AchievementAdapter;
import settings.AccountDataListener;
import settings.GridPoint;
import settings.PlayerStatsListener;
import software.torrozo.nebulous.R;

public class AchievementsFragment extends ThemedFragment implements View.OnClickListener, PlayerStatsListener, AccountDataListener {

	/**
	 * Its members set drives both the progress line and the adapter's unlocked entries. It is
	 * replaced whole by onResume (offline), onStatsLoaded and onDisconnected, and can become null,
	 * which refreshViews handles by hiding the progress line.
	 */
	public SessionStats achievements = new SessionStats();
	/**
	 * Both maps are handed to the adapter on each refresh; a non-empty playerStats also shows the
	 * percent column header.
	 */
	public Map playerStats = new HashMap();
	public Map statusMap = new HashMap();
	/**
	 * Holds GridPoint entries where x picks the trophy slot and y is the count shown in it.
	 */
	public Set trophyCounts = new HashSet();
	
	public Button doneButton;
	public TextView arenaTrophyText1, arenaTrophyText2, arenaTrophyText3;
	public TextView teamArenaTrophyText1, teamArenaTrophyText2, teamArenaTrophyText3;
	public TextView statusText, progressText, percentHeader;
	public ImageView arenaTrophyIcon1, arenaTrophyIcon2, arenaTrophyIcon3;
	public ImageView teamArenaTrophyIcon1, teamArenaTrophyIcon2, teamArenaTrophyIcon3;
	public ListView achievementList;
	public ImageButton trophyInfoButton;
	public AchievementAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_achievements, container, false);
		doneButton = (Button) view.findViewById(R.id.bDone);
		achievementList = (ListView) view.findViewById(R.id.lvAchievements);
		statusText = (TextView) view.findViewById(R.id.tvStatus);
		progressText = (TextView) view.findViewById(R.id.tvAchievementProgress);
		percentHeader = (TextView) view.findViewById(R.id.tvAchievementPercentHeader);
		arenaTrophyText1 = (TextView) view.findViewById(R.id.tvArenaTrophy1);
		arenaTrophyText2 = (TextView) view.findViewById(R.id.tvArenaTrophy2);
		arenaTrophyText3 = (TextView) view.findViewById(R.id.tvArenaTrophy3);
		teamArenaTrophyText1 = (TextView) view.findViewById(R.id.tvTeamArenaTrophy1);
		teamArenaTrophyText2 = (TextView) view.findViewById(R.id.tvTeamArenaTrophy2);
		teamArenaTrophyText3 = (TextView) view.findViewById(R.id.tvTeamArenaTrophy3);
		arenaTrophyIcon1 = (ImageView) view.findViewById(R.id.ivArenaTrophy1);
		arenaTrophyIcon2 = (ImageView) view.findViewById(R.id.ivArenaTrophy2);
		arenaTrophyIcon3 = (ImageView) view.findViewById(R.id.ivArenaTrophy3);
		teamArenaTrophyIcon1 = (ImageView) view.findViewById(R.id.ivTeamArenaTrophy1);
		teamArenaTrophyIcon2 = (ImageView) view.findViewById(R.id.ivTeamArenaTrophy2);
		teamArenaTrophyIcon3 = (ImageView) view.findViewById(R.id.ivTeamArenaTrophy3);		
		trophyInfoButton = (ImageButton) view.findViewById(R.id.ibTrophyInfo);
		return view;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		doneButton.setOnClickListener(this);
		trophyInfoButton.setOnClickListener(this);
		
		// Offline play lists only the purchasable item types, online play all of them;
		// refreshViews computes its progress total from the same two sets, so the list and the
		// total stay in step.
		adapter = new AchievementAdapter(mainActivity, new HashSet<Integer>(), mainActivity.game.connectionMode == 0 ? ItemType.PURCHASABLE_TYPES : ItemType.ALL_TYPES);		
		achievementList.setAdapter(adapter);

		// A black filter at alpha 220 of 255 darkens each icon so it looks locked until
		// refreshViews finds a positive count for it.
		arenaTrophyIcon1.setColorFilter(Color.argb(220, 0, 0, 0));
		arenaTrophyIcon2.setColorFilter(Color.argb(220, 0, 0, 0));
		arenaTrophyIcon3.setColorFilter(Color.argb(220, 0, 0, 0));
		teamArenaTrophyIcon1.setColorFilter(Color.argb(220, 0, 0, 0));
		teamArenaTrophyIcon2.setColorFilter(Color.argb(220, 0, 0, 0));
		teamArenaTrophyIcon3.setColorFilter(Color.argb(220, 0, 0, 0));
		
		arenaTrophyText1.setText("0");
		arenaTrophyText2.setText("0");
		arenaTrophyText3.setText("0");
		teamArenaTrophyText1.setText("0");
		teamArenaTrophyText2.setText("0");
		teamArenaTrophyText3.setText("0");
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Shown while data loads; refreshViews hides it again at its end.
		statusText.setVisibility(View.VISIBLE);
		
		// Offline stats are read at once from the local stats map under the null key; online stats
		// arrive later through onStatsLoaded.
		if (mainActivity.game.connectionMode == 0) {
			achievements = (SessionStats) mainActivity.gameState.statsMap.get(null);
			refreshViews();
		}
		
		mainActivity.observers.register(this);

		if (mainActivity.game.connectionMode != 0) {
			// Type 1 asks for one account's player and achievement stats by its ID; any other type
			// asks for clan stats by clan name and passes true and -1 to the achievement request.
			if (mainActivity.statsTargetType == 1) {
				mainActivity.networkClient.getPlayerStats(null, mainActivity.statsAccountId, this);	
				mainActivity.networkClient.getAchievementStats(false, mainActivity.statsAccountId, this);
			}
			else {
				mainActivity.networkClient.getClanStats(null, mainActivity.statsClanName.toString(), this);
				mainActivity.networkClient.getAchievementStats(true, -1, this);				
			}

		}

	}

	@Override
	public void onPause() {
		super.onPause();
		mainActivity.observers.unregister(this);
	}

	@Override
	public void onReset() {

	}

	@Override
	public void onAccountDetails(int accountStatus, int progression, int plasma, int coins, int kudos, int ftpPoints, int ftpLevel, long nextLevelXp, long skillRating, String accountId, String clanName, String clanTag, String title,
			Date birthday, GuildRank guildRank, GuildRank privilegeLevel, GuildRank chatStatus, boolean mapEditor, boolean hasRealAvatar, byte[] skinIds, byte[] playerIcon, byte[] clanIcon, ElementType[] bestElement) {
	}

	@Override
	public void onNameChanged(String newName) {
	}

	@Override
	public void onCoinsChanged(int newCoins) {
	}

	@Override
	public void onConnectionChanged(boolean connected) {
	}

	@Override
	public void onDisconnected() {
		// A fresh empty SessionStats, rather than null, keeps the progress line visible and shows
		// no achievements unlocked.
		achievements = new SessionStats();
		refreshViews();
	}

	@Override
	public void onChatReceived(String accountId, String message, boolean isGlobal) {
	}

	@Override
	public void onStatsLoaded(SessionStats achievements, AccountSettings accountSettings, Set purchasedSkins, String accountId, String title, byte[] clanIcon, boolean premium, Set usedSkins, boolean voted,
			HashSet playerSkinIds, HashMap playerNotes, Set ignoredIds, Set removedAds, Set boostTypes, HashSet grantedItems, boolean gameAccelerator, HashSet completedBattlePasses,
			boolean battlePass) {

		// The parameter shadows the field, hence the explicit this.
		this.achievements = achievements;
		refreshViews();
	}

	/**
	 * Rebuilds every view from the fields, so it can be called again at any time with the same
	 * result.
	 */
	public void refreshViews() {
		// Callbacks can arrive after the fragment has left its activity; returning here keeps them
		// from touching views or resources.
		if (mainActivity == null)
			return;

		if (this.achievements == null)
			progressText.setVisibility(View.GONE);
		else {
			progressText.setVisibility(View.VISIBLE);
			
			if (playerStats != null && playerStats.size() > 0)
				percentHeader.setVisibility(View.VISIBLE);
			else
				percentHeader.setVisibility(View.GONE);
			
			int max, count;
			if (mainActivity.game.connectionMode == 0) {
				max = ItemType.PURCHASABLE_TYPES.size();
				// Offline, the sizes of the two offline sets are taken off the unlocked count. For
				// example, 40 members, 3 excluded and 2 hidden give 35.
				count = achievements.members.size() - ItemType.OFFLINE_EXCLUDED.size() - ItemType.OFFLINE_HIDDEN.size();
			}
			else {
				max = ItemType.ALL_TYPES.size();
				count = achievements.members.size();
			}
			
			// Integer division truncates the percentage: 35 of 120 gives 3500 / 120 = 29, shown as
			// "Progress: 35 / 120 (29%)".
			progressText.setText(String.format("%s: %d / %d (%d%%)", getString(R.string.Progress), count, max, count * 100 / max));
		}

		// A null achievements field gives the adapter an empty set, so nothing shows as unlocked.
		adapter.unlocked = this.achievements == null ? new HashSet<Integer>() : this.achievements.members;
		adapter.notifyDataSetChanged();
		adapter.stats = this.playerStats;
		adapter.statuses = this.statusMap;
		adapter.notifyDataSetChanged();
		adapter.notifyDataSetChanged();

		// Every slot is first reset to dimmed and "0", so a slot with no positive count in
		// trophyCounts never keeps a value from an earlier refresh.
		arenaTrophyIcon1.setColorFilter(Color.argb(220, 0, 0, 0));
		arenaTrophyIcon2.setColorFilter(Color.argb(220, 0, 0, 0));
		arenaTrophyIcon3.setColorFilter(Color.argb(220, 0, 0, 0));
		teamArenaTrophyIcon1.setColorFilter(Color.argb(220, 0, 0, 0));
		teamArenaTrophyIcon2.setColorFilter(Color.argb(220, 0, 0, 0));
		teamArenaTrophyIcon3.setColorFilter(Color.argb(220, 0, 0, 0));
		
		arenaTrophyText1.setText("0");
		arenaTrophyText2.setText("0");
		arenaTrophyText3.setText("0");
		teamArenaTrophyText1.setText("0");
		teamArenaTrophyText2.setText("0");
		teamArenaTrophyText3.setText("0");
		
		for (GridPoint p : (Set<GridPoint>) trophyCounts) {
			// Entries with a count of zero or less leave their slot dimmed.
			if (p.y <= 0)
				continue;
			// The value returned for p.x selects slots 0 to 2 for arena and 3 to 5 for team arena;
			// any other value is ignored. If two entries land on the same slot, the one iterated
			// last wins, and HashSet order is unspecified.
			switch (androidx.fragment.app.j1_2.f(p.x)) {
			case 0:
				arenaTrophyIcon1.clearColorFilter();
				arenaTrophyText1.setText("" + p.y);
				break;
			case 1:
				arenaTrophyIcon2.clearColorFilter();
				arenaTrophyText2.setText("" + p.y);
				break;
			case 2:
				arenaTrophyIcon3.clearColorFilter();
				arenaTrophyText3.setText("" + p.y);
				break;
			case 3:
				teamArenaTrophyIcon1.clearColorFilter();
				teamArenaTrophyText1.setText("" + p.y);
				break;
			case 4:
				teamArenaTrophyIcon2.clearColorFilter();
				teamArenaTrophyText2.setText("" + p.y);
				break;
			case 5:
				teamArenaTrophyIcon3.clearColorFilter();
				teamArenaTrophyText3.setText("" + p.y);
				break;
			default:
				break;
			}
		}

		statusText.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// The two checks are independent, but a click comes from a single view, so at most one of
		// them runs.
		if (v == doneButton)
			mainActivity.onBackPressed();
		if (v == trophyInfoButton)
			StatsHelper.showDialog(mainActivity, getString(R.string.Information), getString(R.string.trophy_info), getString(R.string.OK), null);
	}

	@Override
	public void onErrorResult(int errorCode, String alternate) {
		
	}

	@Override
	public void onPurchasesChanged(ArrayList purchasedSKU, boolean useForRemoveAds) {
		
	}

}
