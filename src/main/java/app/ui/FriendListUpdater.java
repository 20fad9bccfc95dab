/*
 * Receives a full friend list, replaces the adapter's contents with it and refreshes the view. It
 * then passes only the MUTUAL records on to the game's friend list.
 */
package app.ui;

import app.game.RequestState;
import app.game.Record;

import java.util.ArrayList;

import settings.IndexedListSink;

public final class FriendListUpdater implements IndexedListSink {
    public final int kind;
    public final FriendListAdapter adapter;

    public FriendListUpdater(FriendListAdapter adapter2, int kind2) {
        this.kind = kind2;
        this.adapter = adapter2;
    }

    @Override // settings.IndexedListSink
    public final void onIndexedResult2(ArrayList<Record> records, int kind2) {
        adapter.clear();
        adapter.addAll(records);
        adapter.notifyDataSetChanged();
        ArrayList<Record> filtered = new ArrayList();
        for (Record rec : records) {
            if (rec.state == RequestState.MUTUAL) {
                filtered.add(rec);
            }
        }
        // An empty result leaves the game's friend list as it was. Any non-empty result replaces
        // it, even when no record is mutual.
        if (records.size() > 0) {
            adapter.activity.game.setFriendList(filtered);
        }
    }
}
