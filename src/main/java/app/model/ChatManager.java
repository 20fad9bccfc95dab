/*
 * Keeps the chat channels keyed by id, creating one on first message or when an online listing
 * names it, and tracks highlight and friend-request alerts. Plain messages carry the channel
 * title, named ones the local alias from the activity settings, and listings refresh titles and
 * request states. Most methods lock on the manager, so nested calls such as getOrCreateChannel
 * into findChannel re-enter the same monitor.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import app.game.ServerListing;

import software.torrozo.nebulous.application.MainActivity;

public class ChatManager {
    private MainActivity activity;
    private List<ChatChannel> channels = new ArrayList<>();

    public ChatManager(MainActivity activity) {
        this.activity = activity;
    }

    public synchronized void addMessage(int channelId, String message) {
        ChatChannel channel = getOrCreateChannel(channelId);
        channel.addMessage(message);
    }

    public synchronized void addNamedMessage(int channelId, String message) {
        ChatChannel channel = getOrCreateChannel(channelId);
        // Relies on activity still being attached, as updateChannels does too; detach() clears it.
        channel.addMessageFrom(activity.settings.getAliasText(), message);
    }

    public synchronized void markHighlighted(int channelId) {
        for (ChatChannel channel : channels) {
            if (channelId == channel.channelId) {
                channel.highlighted = true;
                break;
            }
        }
    }

    public void detach() {
        activity = null;
    }

    public synchronized ChatChannel findChannel(int channelId) {
        for (ChatChannel channel : channels) {
            if (channelId == channel.channelId)
                return channel;
        }

        return null;
    }

    public synchronized ChatChannel getOrCreateChannel(int channelId) {
        ChatChannel channel = findChannel(channelId);
        if (channel == null) {
            // New channels get a placeholder title built from the id, e.g. 42 becomes "[42]",
            // until updateChannels supplies a name.
            channel = new ChatChannel(channelId, "[" + channelId + "]");
            channels.add(channel);
        }
        return channel;
    }

    /**
     * Returns on the first channel with a counted alert; with both flags false the result is
     * always false.
     */
    public boolean hasAlerts(boolean includeHighlights, boolean includeRequested) {
        for (ChatChannel channel : channels) {
            if ((includeHighlights && channel.highlighted) || (includeRequested && (channel.requestState == ServerListing.FriendStatus.REQUESTED)))
                return true;
        }

        return false;
    }

    public synchronized void updateChannels(ArrayList<ServerListing> onlineList) {
        for (ServerListing ss : onlineList) {
            ChatChannel channel = getOrCreateChannel(ss.serverId);
            channel.setTitle(ss.getName(activity.settings.getFriendlyNames()));
            channel.requestState = ss.friendStatus;
        }
    }

    public synchronized void removeChannel(int channelId) {
        // An id of -1 removes every channel holding a pending friend request rather than a single
        // channel.
        if (channelId == -1) {
            //remove ALL invites
            List<ChatChannel> toRemove = new ArrayList<>();
            for (ChatChannel channel : channels) {
                if (channel.requestState == ServerListing.FriendStatus.REQUESTED)
                    toRemove.add(channel);
            }

            channels.removeAll(toRemove);
        } else {
            ChatChannel channel = findChannel(channelId);
            // For an unknown id findChannel gives null, and removing null from the list leaves it
            // unchanged.
            channels.remove(channel);
        }
    }

    public synchronized void clearChannels() {
        channels.clear();
    }
}
