/*
 * Receives four kinds of list results for a LobbyBrowserFragment. Each callback replaces the full
 * contents of one of its adapters, refreshes that adapter and hides the loading text, and does
 * nothing once the fragment has no activity. The friend and indexed results also store their
 * totals and ask the game to query the listed players.
 */
package app.ui2;

import android.view.View;

import java.util.ArrayList;

import app.game.Record;
import app.game.RequestState;
import settings.IndexedListCallback;
import settings.IndexedListSink;
import settings.ResultListener;
import settings.SkinListCallback;
import software.torrozo.nebulous.R;

public final class FriendListCallback implements IndexedListSink, SkinListCallback, ResultListener, IndexedListCallback {
	
	public final LobbyBrowserFragment owner;
	
	@Override
	public void onSkinsLoaded(ArrayList list) {
		// Result for the clan member list.
		if (owner.mainActivity != null) {
			owner.clanMemberAdapter.clear();
			owner.clanMemberAdapter.addAll(list);
			owner.clanMemberAdapter.notifyDataSetChanged();
			owner.loadingText.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onResult(ArrayList sceneList) {
		// Result for the clan join list.
		if (owner.mainActivity != null) {
			owner.clanJoinAdapter.clear();
			owner.clanJoinAdapter.addAll(sceneList);
			owner.clanJoinAdapter.notifyDataSetChanged();
			owner.loadingText.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onIndexedResult2(ArrayList list, int total) {
		if (owner.mainActivity != null) {
			// For example, a total of 37 shows the label "Friends", a line break, then "37/2000".
			owner.friendTotal = total;
			owner.friendCountText.setText(owner.getString(R.string.Friends) + "\n" + owner.friendTotal + "/2000");

			owner.friendAdapter.clear();
			owner.friendAdapter.addAll(list);
			owner.friendAdapter.notifyDataSetChanged();
			
			// Only MUTUAL friends are passed to queryPlayers; the query is skipped when there are
			// none.
			ArrayList<Record> mutualFriends = new ArrayList<>();
			for (Record d : (ArrayList<Record>) list)
				if (d.requestState == RequestState.MUTUAL)
					mutualFriends.add(d);
			if (mutualFriends.size() > 0)
				owner.mainActivity.game.queryPlayers(mutualFriends);
			owner.loadingText.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onIndexedResult(ArrayList list, int total) {
		if (owner.mainActivity != null) {
			owner.lobbyTotal = total;
			owner.clanAdapter.clear();
			owner.clanAdapter.addAll(list);
			owner.clanAdapter.notifyDataSetChanged();
			// Every listed entry is queried, but only when the list is non-empty.
			if (list.size() > 0)
			owner.mainActivity.game.queryPlayers(list);			
			owner.loadingText.setVisibility(View.GONE);
		}
	}

	public FriendListCallback(LobbyBrowserFragment owner) {
		this.owner = owner;
	}

}
