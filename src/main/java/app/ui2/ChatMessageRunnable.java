/*
 * Builds one chat row from a received message and appends it to the chat history kept in
 * ChatFragment's static adapter and four parallel static lists. run drops the message when the
 * fragment has no activity or the sender is blocked. It defers the message to the fragment's
 * pending queue while draining with the view scrolled up. Otherwise it trims history, composes the
 * text, id tag and sender name with colour spans, and adds the row with its flags. It scrolls to
 * the new row only if the reader was already at the end.
 */
package app.ui2;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import app.game.ElementType;
import app.game.GuildRank;
import app.game.TimeUtil;
import app.game.Stance;
import app.util.GameUtils;
import settings.PendingMessage;

import software.torrozo.nebulous.R;

public final class ChatMessageRunnable implements Runnable {

    public final ChatFragment chat;
    public final int userId;
    public final int messageType;
    public final String message;
    public final ElementType textFormat;
    public final byte[] messageData;
    public final GuildRank senderType;
    public final Stance chatType;
    public final String senderName;
    public final boolean isHighlighted;

    public ChatMessageRunnable(ChatFragment chat, int userId, int messageType, String message, ElementType textFormat,
                        byte[] messageData, GuildRank senderType, Stance chatType, String senderName, boolean isHighlighted) {
        this.chat = chat;
        this.userId = userId;
        this.messageType = messageType;
        this.message = message;
        this.textFormat = textFormat;
        this.messageData = messageData;
        this.senderType = senderType;
        this.chatType = chatType;
        this.senderName = senderName;
        this.isHighlighted = isHighlighted;
    }

    @Override
    public final void run() {
        int userId = this.userId;
        int messageType = this.messageType;
        String message = this.message;
        ElementType textFormat = this.textFormat;
        byte[] messageData = this.messageData;
        GuildRank senderType = this.senderType;
        Stance chatType = this.chatType;
        String senderName = this.senderName;
        boolean isHighlighted = this.isHighlighted;

        ChatFragment fragment = chat;
        if (fragment.activity == null)
            return;
        if (fragment.activity.gameState.blockedAccountIds.contains(userId))
            return;
        // While the fragment is draining and the user is not at the bottom, the message is stored
        // as a PendingMessage of kind 2 instead of becoming a row, and nothing else in run happens
        // for it.
        if (fragment.draining && !fragment.isScrolledToBottom()) {
            fragment.enqueueMessage(new PendingMessage(2, messageType, userId, -1, message, textFormat, messageData,
                                 senderType, chatType, senderName, false, isHighlighted, false));
            return;
        }
        // Only senders with GuildRank.invalid have their name passed through
        // TimeUtil.sanitize.
        if (senderType == GuildRank.invalid)
            senderName = TimeUtil.sanitize(senderName);
        CharSequence msg = GameUtils.createTypefaceSpannable(message, messageData, textFormat, fragment.activity);
        SpannableString spn = new SpannableString(msg);
        
        // keep at most 60 lines in the chat history
        while (ChatFragment.chatAdapter.getCount() >= 60) {
            ChatFragment.nameList.remove(0);
            ChatFragment.accountIdList.remove(0);
            ChatFragment.tagList.remove(0);
            ChatFragment.modeList.remove(0);
            ChatFragment.chatAdapter.removeFirst();
        }
        
        ChatFragment.nameList.add(spn);
        ChatFragment.accountIdList.add(userId);
        ChatFragment.tagList.add(senderName);
        ChatFragment.modeList.add(chatType);
        
        int displayTextColor = ContextCompat.getColor(fragment.activity, R.color.text_white);
        
        // Only MID chat recolours the trailing text by the sender's rank; every other mode keeps
        // text_white.
        if (chatType == Stance.MID)
            displayTextColor = GameUtils.getStarColor(senderType);

        boolean isMention = fragment.activity.game.recentIds.contains(userId);
        boolean isFriend = fragment.activity.friendIds.contains(userId);
        boolean isFavorite = fragment.activity.favoriteIds.contains(userId);
        // A userId of -1 turns on bold and, below, leaves the id tag empty.
        boolean isBold = userId == -1;
        
        String tag = "";
        // userId 42 gives the tag "[42]", or "[❤42]" when 42 is among the favorites.
        if (userId != -1) {
            if (isFavorite) {
                tag = "[\u2764";
            } else {
                tag = "[";
            }
            tag = tag + userId + "]";
        }
        
        msg = TextUtils.concat(spn, tag, ": ", senderName);
        SpannableString line = new SpannableString(msg);

        // If spn reads "hi" and the tag is "[42]" with sender "Bob", line is "hi[42]: Bob", and
        // this span colours offsets 2 to 11, everything after spn.
        line.setSpan(new ForegroundColorSpan(displayTextColor), spn.length(), line.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        
        // The id tag gets a player colour over offsets message.length() to message.length() +
        // tag.length(); with message "hi" and tag "[42]" that is 2 to 6.
        if (tag.length() > 0) {
            int idColor = GameUtils.getPlayerColor(displayTextColor, false, false, false, false);
            line.setSpan(new ForegroundColorSpan(idColor), message.length(), tag.length() + message.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        
        // Measured before the add: the number of rows below the last visible one, so 0 or 1 means
        // the reader is at or next to the end.
        int bottomLine = ChatFragment.chatAdapter.getCount() - fragment.chatList.getLastVisiblePosition() - 1;
        
        // The byte passed to add is null for MID messages from an invalid rank, 2 for other MID
        // messages and 1 for every other mode.
        if (chatType == Stance.MID) {
            if (senderType == GuildRank.invalid)
                ChatFragment.chatAdapter.add(line, null, isMention, isFriend, isHighlighted, isBold, false);
            else
                ChatFragment.chatAdapter.add(line, (byte) 2, isMention, isFriend, isHighlighted, isBold, false);
        } else {
            ChatFragment.chatAdapter.add(line, (byte) 1, isMention, isFriend, isHighlighted, isBold, false);
        }

        if (fragment.isScrolledToBottom() && bottomLine <= 1)
            fragment.chatList.setSelection(ChatFragment.chatAdapter.getCount() - 1);
    }
}
