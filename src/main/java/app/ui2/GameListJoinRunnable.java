/*
 * Runs on the lobby screen to replace the lobby list with entries built from five parallel lists
 * that share one index. If delaySeconds is positive, it then posts a server message with a
 * rounded-up countdown through onRoomOpened.
 */
package app.ui2;

import java.util.ArrayList;
import java.util.List;

import software.torrozo.nebulous.R;
import app.game.ElementType;
import app.game.GuildRank;
import app.game.Record;
import app.game.Stance;
import app.text.StringHelper;
import app.util.GameUtils;

public final class GameListJoinRunnable implements Runnable {
    public final LobbyFragment owner;
    /**
     * Every list must be at least as long as names, because entry i is read from each at the same
     * index.
     */
    public final List names;
    public final List payloads;
    public final List colors;
    public final List ids;
    public final List flags;
    public final float delaySeconds;

    @Override
    public final void run() {
        int index = LobbyFragment.LOBBY_TAB;
        LobbyFragment owner = this.owner;
        // Nothing is changed if the fragment has lost its activity.
        if (owner.activity == null) {
            return;
        }
        owner.lobbyAdapter.clear();
        for (int i = 0; i < this.names.size(); i++) {
            Record record = new Record();
            // Combines name i, payload i and color i into a styled text using the activity.
            record.text = GameUtils.createTypefaceSpannable((String) this.names.get(i), (byte[]) this.payloads.get(i), (ElementType) this.colors.get(i), owner.activity);
            record.count = (Integer) this.ids.get(i);
            record.flag = (Boolean) this.flags.get(i);
            owner.lobbyAdapter.add(record);
        }
        owner.lobbyAdapter.notifyDataSetChanged();
        float delay = this.delaySeconds;
        if (delay > 0.0f) {
            // The delay is rounded up, so 2.3 seconds is shown as 3. The message is posted as from
            // SERVER, with an empty byte payload, an invalid rank and MID stance.
            owner.onRoomOpened(0, -1, owner.getString(R.string.SERVER), ElementType.NONE, new byte[0], GuildRank.invalid, Stance.MID, StringHelper.buildMessage(new StringBuilder().append(owner.getString(R.string.Joining_game_in_)), (int) Math.ceil(delay), "..."), false);
        }
    }

    public GameListJoinRunnable(LobbyFragment lobbyFragment, ArrayList names, ArrayList payloads, ArrayList colors, ArrayList ids, ArrayList flags, float delaySeconds) {
        this.owner = lobbyFragment;
        this.names = names;
        this.payloads = payloads;
        this.colors = colors;
        this.ids = ids;
        this.flags = flags;
        this.delaySeconds = delaySeconds;
    }
}
