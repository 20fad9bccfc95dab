/*
 * Receives paged list results for the player list screen and fills the adapter for the tab that is
 * showing. Each of the four callbacks handles one menuMode value (2 friends, 3 clans, 4 friend
 * requests, 5 clan members). A callback drops its result if the fragment has lost its activity or
 * the user has moved to a different tab. Every accepted result replaces the adapter contents,
 * hides the loading text and refreshes the page counter.
 */
package app.ui2;

import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

import app.game.Record;
import app.game.RequestState;
import settings.IndexedListCallback;
import settings.IndexedListSink;
import settings.ResultListener;
import settings.SkinListCallback;
import software.torrozo.nebulous.R;

public final class FriendsListCallback implements IndexedListSink, SkinListCallback, ResultListener, IndexedListCallback  {

    public final PlayerListFragment screen;

    @Override
    public final void onIndexedResult2(ArrayList<Record> result, int friendCount) {
        // Checking menuMode keeps a late reply for the friends tab from overwriting the list of a
        // tab the user has switched to.
        if (this.screen.activity != null && PlayerListFragment.menuMode == 2) {
            this.screen.friendCount = friendCount;
            // Shows the count against a fixed cap of 2000; for example, 37 friends gives "Friends"
            // followed by a newline and "37/2000".
            this.screen.friendCountText.setText(screen.getString(R.string.Friends) + "\n" + this.screen.friendCount + "/2000");
            this.screen.friendAdapter.clear();
            this.screen.friendAdapter.addAll(result);
            this.screen.friendAdapter.notifyDataSetChanged();
            ArrayList<Record> list = new ArrayList<>();
            Iterator<Record> iterator = result.iterator();
            Record r;

            // Only records whose request state is MUTUAL are collected here to be passed on to the
            // game as its friend list.
            while(iterator.hasNext()) {
                r = iterator.next();
                if (r.requestState == RequestState.MUTUAL)
                    list.add(r);
            }

            this.screen.loadingText.setVisibility(View.GONE);
            // An empty filtered list is skipped, so the game keeps whatever friend list it had
            // before.
            if (list.size() > 0)
                this.screen.activity.game.setFriendList(list);

            // pageIndex is zero-based and maxPage is the last page index, so pageIndex 0 with
            // maxPage 4 shows "1/5".
            this.screen.pageCountText.setText("" + (PlayerListFragment.pageIndex + 1) + "/" + (this.screen.maxPage + 1));
        }
    }

    @Override
    public final void onResult(ArrayList<Record> result) {
        if (this.screen.activity != null && PlayerListFragment.menuMode == 5) {
            this.screen.clanMemberAdapter.clear();
            this.screen.clanMemberAdapter.addAll(result);
            this.screen.clanMemberAdapter.notifyDataSetChanged();
            this.screen.loadingText.setVisibility(View.GONE);
            this.screen.pageCountText.setText("" + (PlayerListFragment.pageIndex + 1) + "/" + (this.screen.maxPage + 1));
        }
    }

    @Override
    public final void onSkinsLoaded(ArrayList result) {
        if (this.screen.activity != null && PlayerListFragment.menuMode == 3) {
            this.screen.clanAdapter.clear();
            this.screen.clanAdapter.addAll(result);
            this.screen.clanAdapter.notifyDataSetChanged();
            this.screen.loadingText.setVisibility(View.GONE);
            this.screen.pageCountText.setText(String.valueOf(PlayerListFragment.pageIndex + 1) + "/" + (this.screen.maxPage + 1));
        }
    }

    @Override
    public final void onIndexedResult(ArrayList<Record> result, int playerCount) {
        if (this.screen.activity != null && PlayerListFragment.menuMode == 4) {
            this.screen.playerCount = playerCount;
            this.screen.friendRequestAdapter.clear();
            this.screen.friendRequestAdapter.addAll(result);
            this.screen.friendRequestAdapter.notifyDataSetChanged();
            this.screen.loadingText.setVisibility(View.GONE);
            // Unlike the friends tab, this passes every record in the result to setFriendList
            // without filtering by request state.
            if (result.size() > 0)
                this.screen.activity.game.setFriendList(result);

            this.screen.pageCountText.setText(String.valueOf(PlayerListFragment.pageIndex + 1) + "/" + (this.screen.maxPage + 1));
        }
    }

    public FriendsListCallback(PlayerListFragment client) {
        this.screen = client;
    }
}
