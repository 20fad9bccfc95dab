/*
 * Runnable that adds one incoming chat message to ChatFragment's shared static lists and its
 * adapter, or queues it for later. Messages from blocked account ids are dropped. While the chat
 * is draining and not active, the raw fields are wrapped in a PendingMessage and queued. Otherwise
 * the sender name is formatted, the message is sanitized, and a colored line is built and added.
 * The view scrolls to the newest line only if the user was already near the bottom.
 */
package app.ui2;

import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import app.game.ElementType;
import app.game.GuildRank;
import app.game.TimeUtil;
import app.game.Stance;
import app.util.GameUtils;
import settings.PendingMessage;
import software.torrozo.nebulous.application.MainActivity;

public final class ChatMessageTask2 implements Runnable
{
    public final ChatFragment chat;
    public final int channel;
    public final int accountId;
    public final String name;
    public final byte[] replacements;
    public final String message;
    public final boolean highlight;

    public ChatMessageTask2(ChatFragment chatFragment, int channel, int accountId, String name, byte[] replacementUnicodes, String message, boolean highlight)
    {
        this.chat = chatFragment;
        this.channel = channel;
        this.accountId = accountId;
        this.name = name;
        this.replacements = replacementUnicodes;
        this.message = message;
        this.highlight = highlight;
    }

    @Override
    public final void run()
    {
        int channel = this.channel;
        int i2 = accountId;
        String str = name;
        byte[] replacements = this.replacements;
        String message = this.message;
        boolean highlight = this.highlight;

        ChatFragment chat = this.chat;

        MainActivity main = chat.activity;
        if (main != null) {
            // Only channel 0 messages light the system icon, and only when the nav layout shows
            // and the chat is not the active screen.
            if (channel == 0 && main.navLayout.getVisibility() == View.VISIBLE && !chat.isActive()) {
                main.chatSystemIcon.setVisibility(View.VISIBLE);
            }
            if (!main.gameState.blockedIds.contains(i2)) {
                // When draining and inactive, the message is queued rather than shown; an active
                // chat always shows it at once.
                if (!chat.draining || chat.isActive()) {
                    String toLowerCase2 = TimeUtil.sanitize(message);
                    SpannableString nameString = new SpannableString(GameUtils.formatName(str, replacements, ElementType.NONE, main));
                    // The four parallel lists and the adapter are trimmed together, oldest first,
                    // so their indexes stay aligned. After the add below, no more than 60 lines
                    // remain.
                    while (ChatFragment.chatAdapter.getCount() >= 60) {
                        ChatFragment.nameList.remove(0);
                        ChatFragment.accountIdList.remove(0);
                        ChatFragment.tagList.remove(0);
                        ChatFragment.modeList.remove(0);
                        ChatFragment.chatAdapter.removeFirst();
                    }
                    ChatFragment.nameList.add(nameString);
                    ChatFragment.accountIdList.add(i2);
                    ChatFragment.tagList.add(toLowerCase2);
                    ChatFragment.modeList.add(Stance.LOW);
                    int col = 0;
                    if (channel == 0) {
                        col = GameUtils.rankColor(GuildRank.invalid);
                    } else {
                        col = ChatFragment.groupTextColor;
                    }
                    boolean isFriend = main.game.recentIds.contains(i2);
                    boolean isIgnored = main.ignoredIds.contains(i2);
                    boolean isAlly = main.allyIds.contains(i2);
                    boolean playerIsSystem = i2 == -1;
                    // For example, ally id 42 gives "[❤42]" and non-ally id 42 gives "[42]". Id -1
                    // marks a system sender, which gets no tag.
                    String tag = "[" + (isAlly ? "\u2764" : "") + i2 + "]";
                    if(i2 == -1)
                        tag = "";

                    SpannableString result = new SpannableString(TextUtils.concat(nameString, tag, ": ", toLowerCase2));
                    // Flag 18 is Spanned.SPAN_INCLUSIVE_INCLUSIVE. Everything after the formatted
                    // name, including the tag and the text, takes the channel color.
                    result.setSpan(new ForegroundColorSpan(col), nameString.length(), result.length(), 18);
                    if (tag.length() > 0) {
                        // The tag color depends on friend, ignored and ally status, and is derived
                        // from the channel color.
                        ForegroundColorSpan tagSpan = new ForegroundColorSpan(GameUtils.tagColor(col, isFriend, isIgnored, isAlly, false));
                        result.setSpan(tagSpan, str.length(), tag.length() + str.length(), 18);
                    }
                    // This is measured before adding. For example, with count 30 and last visible
                    // position 28, the value is 1, so an active chat still auto-scrolls.
                    int messagesBehindBottom = (ChatFragment.chatAdapter.getCount() - chat.chatList.getLastVisiblePosition()) - 1;
                    ChatFragment.chatAdapter.addMessage(result, (byte) 4, isFriend, isIgnored, highlight, playerIsSystem, false);
                    if (!chat.isActive() || messagesBehindBottom > 1) {
                    }
                    else
                    {
                        // This jumps to the message just added.
                        chat.chatList.setSelection(ChatFragment.chatAdapter.getCount() - 1);
                    }
                } else {
                    // Type 4, system element and rank, and Stance.LOW match the values used for a
                    // direct display.
                    chat.enqueueMessage(new PendingMessage(4, channel, i2, -1, str, ElementType.NONE, replacements, GuildRank.invalid, Stance.LOW, message, false, highlight, false));
                }
            }
        }
    }

}
