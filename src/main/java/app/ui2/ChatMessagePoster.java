/*
 * Adds one incoming chat message to the chat screen's static message lists, on whatever thread
 * runs it. Messages from ignored players are dropped. A message on the local account's channel
 * also moves its sender to the front of a recent-sender list. The message is then either queued as
 * a PendingMessage, when the chat is draining and not at the bottom, or built into a colored
 * spannable line and appended to the adapter. The name, account id, tag and mode lists gain or
 * lose one entry for each adapter row, so index i of every list refers to the same message.
 */
package app.ui2;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;

import app.game.TimeUtil;
import app.util.GameUtils;
import settings.PendingMessage;
import software.torrozo.nebulous.application.MainActivity;
import app.util.SpanUtil;

public final class ChatMessagePoster implements Runnable
{
    public final ChatFragment chat;
    public final int playerId;
    public final int channel;
    public final int messageId;
    public final String sender;
    public final byte[] messageBytes;
    public final String rawMessage;
    public final boolean highlighted;

    public ChatMessagePoster(ChatFragment chat, int playerId, int channel, int messageId, String sender, byte[] messageBytes, String rawMessage, boolean highlighted)
    {
        this.chat = chat;
        this.playerId = playerId;
        this.channel = channel;
        this.messageId = messageId;
        this.sender = sender;
        this.messageBytes = messageBytes;
        this.rawMessage = rawMessage;
        this.highlighted = highlighted;
    }

    @Override
    public void run()
    {
        int playerId = this.playerId;
        int channel = this.channel;
        int messageId = this.messageId;
        String sender = this.sender;
        byte[] messageBytes = this.messageBytes;
        String rawMessage = this.rawMessage;
        boolean highlighted = this.highlighted;
        int groupColor = ChatFragment.groupTextColor;
        ChatFragment chat = this.chat;

        MainActivity activity = chat.activity;
        // Nothing happens when the fragment is detached (activity null) or when the sender's id is
        // in the ignore set.
        if (activity != null && !activity.gameState.ignoredIds.contains(playerId))
        {
            // Only messages whose channel equals the local account id update the recent-sender
            // list.
            if (channel == activity.networkClient.getAccountId())
            {
                // Move the sender to the front of the recent list, keeping at most five entries
                ArrayList<Integer> recentIds = ChatFragment.slotNumbers;
                // Removing an Integer object rather than an int index deletes the existing entry
                // for this id, so a repeat sender moves instead of appearing twice; e.g. [7, 3, 9]
                // with sender 3 becomes [3, 7, 9].
                recentIds.remove(Integer.valueOf(playerId));
                recentIds.add(0, playerId);

                while (recentIds.size() > 5)
                    recentIds.remove(recentIds.size() - 1);
            }

            // While the chat is draining and scrolled away from the bottom, the message is stored
            // for later instead of being appended now.
            if (chat.draining && !chat.isAtBottom())
                chat.enqueueMessage(new PendingMessage(3, messageId, playerId, channel, sender, app.game.ElementType.NONE, messageBytes, app.game.GuildRank.invalid, app.game.Stance.LOW, rawMessage, false, highlighted, false));
            else
            {
                SpannableString messageSpan = new SpannableString(GameUtils.createTypefaceSpannable(sender, messageBytes, app.game.ElementType.NONE, activity));
                String text = TimeUtil.emptyBytes(rawMessage);
                // Each pass drops the oldest row from the adapter and from every parallel list
                // together; with 60 rows, one is removed so the new message brings the count back
                // to 60.
                while (ChatFragment.chatAdapter.getCount() >= 60)
                {
                    ChatFragment.nameList.remove(0);
                    ChatFragment.accountIdList.remove(0);
                    ChatFragment.tagList.remove(0);
                    ChatFragment.modeList.remove(0);
                    ChatFragment.chatAdapter.removeFirst();
                }

                ChatFragment.tagList.add(text);
                ChatFragment.modeList.add(app.game.Stance.TOP);

                boolean inGroup = activity.game.groupCount.contains(playerId);
                boolean isFriend = activity.friendIds.contains(playerId);
                boolean isFavorite = activity.favoriteIds.contains(playerId);
                boolean system = playerId == -1;

                // recepient stays empty for system messages (playerId -1) on the own channel, so
                // they get no bracket and no player-colored span.
                String recepient = "";
                // For another channel the bracket shows the channel number, and the name list
                // receives the local display name instead of the sender span.
                if (channel != activity.networkClient.getAccountId())
                {
                    recepient = SpanUtil.format("[->", channel, "]");
                    ChatFragment.accountIdList.add(Integer.valueOf(playerId));
                    ChatFragment.nameList.add(activity.gameState.getDisplayName());
                }
                else if (playerId != -1)
                {
                    // Own-channel player messages show the sender's id in brackets, with a heart
                    // character first when that id is a favorite; e.g. favorite 42 gives a heart
                    // and 42 inside the brackets.
                    recepient = (isFavorite ? "[\u2764" : "[") + playerId + "]";
                    ChatFragment.accountIdList.add(Integer.valueOf(playerId));
                    ChatFragment.nameList.add(messageSpan);
                }
                else
                {
                    ChatFragment.accountIdList.add(Integer.valueOf(playerId));
                    ChatFragment.nameList.add(messageSpan);
                }

                SpannableString finalMessage = new SpannableString(TextUtils.concat(messageSpan, recepient, ": ", text));
                // This span colors everything after the sender part, meaning the bracket, the
                // separator and the text.
                finalMessage.setSpan(new ForegroundColorSpan(-4153089), messageSpan.length(), finalMessage.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                if (recepient.length() > 0)
                {
                    // The bracket gets a second span whose color depends on the group, friend,
                    // favorite and system flags; its range starts at the sender's length and spans
                    // the bracket's length.
                    int playerColor = GameUtils.getPlayerColor(-4153089, inGroup, isFriend, isFavorite, system);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(playerColor);
                    finalMessage.setSpan(foregroundColorSpan, sender.length(), recepient.length() + sender.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }

                // Measured before the append: 0 or 1 means the last visible row was at or next to
                // the end of the list.
                int previousDistance = ChatFragment.chatAdapter.getCount() - chat.chatList.getLastVisiblePosition() - 1;
                ChatFragment.chatAdapter.addMessage(finalMessage, (byte) 3, inGroup, isFriend, highlighted, system, false);

                // Scrolls to the new last row only when the list is at the bottom and was at most
                // one row from the end before the message was added.
                if (chat.isAtBottom() && previousDistance <= 1)
                    chat.chatList.setSelection(ChatFragment.chatAdapter.getCount() - 1);
            }
        }
    }
}
