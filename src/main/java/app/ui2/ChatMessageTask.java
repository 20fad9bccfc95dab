/*
 * Runs on a ChatFragment to add one chat line to the static lists that back its adapter, or to
 * queue the line when the chat is draining and the user has scrolled away from the bottom. Nothing
 * happens if the fragment has no activity or the sender's id is in the ignored set. The line is
 * one spannable made of the styled message text, an optional "[id]" tag, ": " and the sanitized
 * sender name. Old rows are trimmed before the new row is added. The view then scrolls to the new
 * row only when it was already at, or one row from, the bottom.
 */
package app.ui2;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import app.game.ElementType;
import app.game.GuildRank;
import app.game.TimeUtil;
import app.game.Stance;
import app.res.PermissionCompat;
import app.util.GameUtils;
import settings.PendingMessage;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class ChatMessageTask implements Runnable {
    public final ElementType sender;
    public final String text;
    public final byte[] data;
    public final String senderName;
    public final int playerId;
    public final int type;
    public final boolean mention;
    public final boolean highlighted;
    public final boolean whisper;
    public final ChatFragment chat;

    @Override
    public final void run() {
        final int playerId = this.playerId;
        final int type = this.type;
        final String text = this.text;
        final ElementType sender = this.sender;
        final byte[] data = this.data;
        final String senderName = this.senderName;
        final boolean highlighted = this.highlighted;
        final boolean whisper = this.whisper;
        final boolean mention = this.mention;
        final ChatFragment chat = this.chat;
        final MainActivity activity = chat.activity;
        if (activity == null || activity.gameState.ignoredPlayerIds.contains(playerId)) {
            return;
        }
        // While draining with the user scrolled up, the line is saved as a PendingMessage with the
        // invalid guild rank and LOW stance, and is not drawn yet.
        if (chat.draining && !chat.isScrolledToBottom()) {
            chat.enqueueMessage(new PendingMessage(1, type, playerId, -1, text, sender, data, GuildRank.invalid, Stance.LOW, senderName, highlighted, whisper,
                    mention));
        } else {
            var cleanName = TimeUtil.sanitize(senderName);
            SpannableString origin = new SpannableString(GameUtils.createTypefaceSpannable(text, data, sender, chat.activity));
            // keep at most 60 lines in the chat history
            while (ChatFragment.chatAdapter.getCount() >= 60) {
                ChatFragment.nameList.remove(0);
                ChatFragment.accountIdList.remove(0);
                ChatFragment.tagList.remove(0);
                ChatFragment.modeList.remove(0);
                ChatFragment.chatAdapter.refresh();
            }
            ChatFragment.nameList.add(origin);
            ChatFragment.accountIdList.add(playerId);
            ChatFragment.tagList.add(cleanName);
            ChatFragment.modeList.add(Stance.LOW);
            var textColors = PermissionCompat.getColorCompat(chat.activity, R.color.text_white);
            boolean friend = activity.game.friendIds.contains(playerId);
            boolean enemy = activity.enemyPlayerIds.contains(playerId);
            boolean isLuckyDuck = activity.heartPlayerIds.contains(playerId);
            // A player id of -1 marks a server line, which gets no id tag.
            boolean server = playerId == -1;
            String id = "";
            if (playerId != -1) {
                // Example: player 42 gives "[42]", or "[❤42]" when that player is in the heart
                // set.
                id = isLuckyDuck ? "[❤" : "[";
                id += playerId + "]";
            }
            final SpannableString space = new SpannableString(TextUtils.concat(origin, id, ": ", cleanName));
            // White covers everything after the message text: the tag, the ": " separator and the
            // name.
            space.setSpan(new ForegroundColorSpan(textColors),
                    origin.length(), space.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            if (id.length() > 0) {
                // A second span recolors only the tag, using a color chosen from the friend, enemy
                // and heart flags.
                int pinfo = GameUtils.getPlayerColor(textColors, friend, enemy, isLuckyDuck, false);
                space.setSpan(
                        new ForegroundColorSpan(pinfo),
                        text.length(), text.length() + id.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            // This is measured before the add. Example: with 30 rows and row 29 the last one
            // visible, the result is 0.
            int currentHeight = ChatFragment.chatAdapter.getCount() - chat.chatList.getLastVisiblePosition() - 1; // rows below the last visible one
            ChatFragment.chatAdapter.add(space, (byte) 1, friend, enemy, whisper, server, mention);
            // Auto-scroll is skipped when the user has scrolled up, so reading older lines is not
            // interrupted.
            if (chat.isScrolledToBottom() && currentHeight <= 1) {
                chat.chatList.setSelection(ChatFragment.chatAdapter.getCount() - 1);
            }
        }
    }

    public ChatMessageTask(ChatFragment chatFragment, int playerId, int type, String str, ElementType element, byte[] bArr, String senderName, boolean highlighted, boolean whisper, boolean mention) {
        this.chat = chatFragment;
        this.playerId = playerId;
        this.type = type;
        this.text = str;
        this.sender = element;
        this.data = bArr;
        this.senderName = senderName;
        this.highlighted = highlighted;
        this.whisper = whisper;
        this.mention = mention;
    }
}
