/*
 * Holds one chat channel's title, highlight flag, friend request state and a bounded history whose
 * lines are prefixed with a speaker name.
 */
package app.model;

import android.text.TextUtils;

import app.game.ServerListing;

import java.util.ArrayList;
import java.util.List;

public class ChatChannel {
    public final int channelId;
    public boolean highlighted = false;
    public ServerListing.FriendStatus requestState = ServerListing.FriendStatus.NONE;
    public List<CharSequence> messages = new ArrayList<>();
    public CharSequence title;

    public ChatChannel(int channelId, CharSequence channelTitle) {
        this.channelId = channelId;
        this.title = channelTitle;
    }

    public void addMessage(String message) {
        // The title in effect now is baked into the line, so a later setTitle leaves older lines
        // unchanged.
        messages.add(TextUtils.concat(title, ": ", message));
        // Trimming happens after the add: reaching 100 entries drops the oldest, so at most 99
        // messages remain.
        if (messages.size() >= 100)
            messages.remove(0);
    }

    public void addMessageFrom(CharSequence sender, String message) {
        messages.add(TextUtils.concat(sender, ": ", message));
        if (messages.size() >= 100)
            messages.remove(0);
    }

    public void setTitle(CharSequence newTitle) {
        this.title = newTitle;
    }
}
