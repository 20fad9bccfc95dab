/*
 * Runs a shared chat panel for a game client. Server callbacks deliver lobby, game, clan, group
 * and private messages; each is moved onto the UI thread, buffered while the fragment is hidden,
 * and otherwise styled into colored spans and appended to one static ChatAdapter capped at 60
 * rows. Four static lists run parallel to the adapter rows, so a tapped row can be mapped back to
 * its sender, text and scope for the block, report, copy, profile, reply and clan-mute options in
 * a pop-up spinner. Outgoing text is routed by a leading "/id " reply prefix or by the current
 * chat mode, and the send button is disabled for one second after each send. Subclasses supply the
 * voice channel through getCurrentChannel, and bindViews must run before onViewCreated wires the
 * listeners.
 */
package software.torrozo.nebulous.application;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import app.model.GameScreen;
import app.model.PostData;
import app.model.ReportReason;

import app.game.ChatScope;
import app.game.GameClient;
import app.game.PlayMode;
import app.game.Rank;
import app.game.ServerListener;
import app.game.Theme;
import app.game.TimeUtil;

import chat.ChatMessageInfo;
import chat.ChatRecipient;
import chat.ChatSender;
import app.util.DisplayUtils;
import app.voice.ChannelType;
import logging.Logger;
import ui.adapter.ChatAdapter;

import software.torrozo.nebulous.R;
import listeners.SpinnerEventsListener;
import software.torrozo.nebulous.widgets.CloseableSpinner;

/**
 * Abstract base whose chat state is shared by every subclass instance. The adapter, recent PM
 * list, reply index and row lists are static, so they outlive a single view, and they are created
 * only by the first onViewCreated that finds chatAdapter null.
 */
public abstract class ChatFragment2 extends BaseGameFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ServerListener, AdapterView.OnItemSelectedListener {
    public static ChatAdapter chatAdapter;
    /**
     * Account ids of players who sent this account a private message, most recent first.
     * appendPrivateMessage keeps the list at five or fewer, and the chat mode button cycles
     * through it.
     */
    public static List<Integer> recentPmIds = new ArrayList<>(5);
    /**
     * Position in recentPmIds that PM_REPLY mode sends to; updateChatModeUi falls back to PUBLIC
     * when this index is past the end of the list.
     */
    public static int replyIndex = 0;
    /**
     * Row data kept in step with chatAdapter: each append adds one entry to each list and each
     * trim removes the first entry from each, so index i in all four describes the same row.
     * messageNames holds the filtered message text, which the report and copy options use.
     */
    private static List<CharSequence> messageTexts;
    private static List<Integer> messageAccountIds;
    private static List<String> messageNames;
    private static List<ChatScope> messageModes;
    /**
     * Color of group chat lines and of the mode button in GROUP mode.
     */
    public final static int groupColor = Color.rgb(0xFF, 0x00, 0xFF);

    public ImageButton voiceChatButton;
    public ImageButton scrollToBottomButton;

    protected ListView chatList;
    public ImageButton sendButton;
    public EditText messageInput;
    protected Button chatModeButton;
    private CloseableSpinner chatOptionsSpinner;
    /**
     * Pending one-second re-enable of the send button; it is replaced or cancelled only while
     * holding timerLock.
     */
    private Timer sendCooldownTimer;
    private CheckBox baubleCheckBox;
    private final Object timerLock = new Object();
    /**
     * Messages received while hidden with buffering on. queueMessage caps the queue at 60, and
     * flushPendingMessages replays it.
     */
    private Queue<PostData> pendingMessages = new LinkedList<>();
    /**
     * Sender, account id and text of the last tapped chat row, read by the spinner option
     * handlers; an account id of -1 means the sender has no signed-in account.
     */
    private CharSequence selectedName = null;
    private int selectedAccountId = -1;
    private String selectedText = null;
    /**
     * Counts onItemSelected calls since the spinner was reset; the first call comes from the
     * programmatic reset to position 0 and is ignored.
     */
    private int spinnerSelectionCount = 0;
    /**
     * When true, every server callback drops incoming messages while the in-game chat setting is
     * off.
     */
    protected boolean hideWhenHidden = true;
    /**
     * When true, the append methods queue messages instead of drawing them while the fragment is
     * not visible.
     */
    public boolean bufferWhenHidden = true;

    /**
     * Renders a game-room chat line, and the order of the checks matters. Blocked senders are
     * dropped before queuing, so they are never replayed. Queuing happens before any list or
     * adapter change, so a buffered message leaves the rows untouched until flushPendingMessages
     * calls back through onMapUpdate. tempBauble travels only with the queued copy.
     */
    private void appendPlayerMessage(int accountId, int iPlayerId, String playerName, Theme font, byte[] textBytes, String computedText, boolean tempBauble) {
        if (activity == null)
            return;

        //Ignore protection
        if (activity.settings.blockedAIDs.contains(accountId))
            return;

        if (bufferWhenHidden && !isVisible()) {
            queueMessage(new PostData(PostData.RoomType.GAME, iPlayerId, accountId, -1, playerName, font, textBytes, Rank.INVALID, ChatScope.PUBLIC, computedText, tempBauble));
            return;
        }

        // The message body is filtered through TimeUtil.filterText, while the sender name is
        // styled separately from the raw bytes and theme.
        String trimmedName = TimeUtil.filterText(computedText);
        SpannableString messageText = new SpannableString(DisplayUtils.getFontStyledText(playerName, textBytes, font, activity));

        // Makes room before adding: with 60 rows the oldest row is removed from all four lists and
        // the adapter together, keeping them index-aligned, so the panel holds at most 60 rows
        // after the add.
        while (chatAdapter.getCount() >= 60) {
            messageTexts.remove(0);
            messageAccountIds.remove(0);
            messageNames.remove(0);
            messageModes.remove(0);
            chatAdapter.removeOldestMessage();
        }
        messageTexts.add(messageText);
        messageAccountIds.add(accountId);
        messageNames.add(trimmedName);
        messageModes.add(ChatScope.PUBLIC);

        int fontColor = activity.getResources().getColor(R.color.text_white);

        boolean ignored = activity.gameClient.ignoredIds.contains(accountId);
        boolean selected = activity.selectedIds2.contains(accountId);
        boolean favored = activity.friendIds.contains(accountId);

        // Id tag shown after the name: account 42 from a friend gives "[❤42]", from anyone else
        // "[42]"; a sender with id -1 gets no tag.
        String idString = "";

        if (accountId != -1) {
            idString += "[";
            if (favored)
                idString += "❤";
            idString += accountId + "]";
        }

        // The line reads name + tag + ": " + text. The first span colors everything after the
        // styled name. The second span recolors only the tag, using offsets from
        // playerName.length(), which assumes the styled name is as long as playerName. With name
        // "Bob" and tag "[❤42]", the tag span covers characters 3 to 8.
        SpannableString lobbyMessage = new SpannableString(TextUtils.concat(messageText, idString, ": ", trimmedName));
        lobbyMessage.setSpan(new ForegroundColorSpan(fontColor), messageText.length(), lobbyMessage.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        if (idString.length() > 0) {
            int tintedColor = DisplayUtils.getTintedColor(fontColor, ignored, selected, favored);
            lobbyMessage.setSpan(new ForegroundColorSpan(tintedColor), playerName.length(), playerName.length() + idString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        // Measured before adding. The list counts as at the bottom when at most one row lies past
        // the last visible one: 30 rows with row 28 visible gives 30 - 28 - 1 = 1, so after the
        // add the view jumps to the new last row. A user scrolled further up keeps their position.
        boolean isAtBottom = chatAdapter.getCount() - chatList.getLastVisiblePosition() - 1 <= 1;
        chatAdapter.addMessage(lobbyMessage, ChatAdapter.ChatChannel.GAME, ignored, selected);

        if (isVisible() && isAtBottom)
            chatList.setSelection(chatAdapter.getCount() - 1);
    }

    /**
     * Renders a group-chat line or a local notice; this class passes rank 0 for its own SERVER
     * notices from sendMessage, onListUpdate and onKick. With rank 0, the chat system icon is
     * raised when the chat button is showing and this fragment is hidden, even when the sender is
     * blocked.
     */
    private void appendGroupMessage(int clanRank, int accountId, String playerName, byte[] textBytes, String computedText) {
        if (activity == null)
            return;

        if (clanRank == 0 && activity.chatButton.getVisibility() == View.VISIBLE && !isVisible())
            activity.chatSystemIcon.setVisibility(View.VISIBLE);

        //Ignore protection
        if (activity.settings.blockedAIDs.contains(accountId))
            return;

        if (bufferWhenHidden && !isVisible()) {
            queueMessage(new PostData(PostData.RoomType.GROUP, clanRank, accountId, -1, playerName, Theme.DEFAULT, textBytes, Rank.INVALID, ChatScope.PUBLIC, computedText, false));
            return;
        }

        String trimmedName = TimeUtil.filterText(computedText);
        SpannableString messageText = new SpannableString(DisplayUtils.getFontStyledText(playerName, textBytes, Theme.DEFAULT, activity));

        while (chatAdapter.getCount() >= 60) {
            messageTexts.remove(0);
            messageAccountIds.remove(0);
            messageNames.remove(0);
            messageModes.remove(0);
            chatAdapter.removeOldestMessage();
        }
        messageTexts.add(messageText);
        messageAccountIds.add(accountId);
        messageNames.add(trimmedName);
        messageModes.add(ChatScope.PUBLIC);
        // Rank 0 lines use the clan role color for Rank.INVALID; any other rank value uses
        // groupColor.
        int fontColor = (clanRank == 0) ? DisplayUtils.getClanRoleColor(Rank.INVALID) : groupColor;


        boolean ignored = activity.gameClient.ignoredIds.contains(accountId);
        boolean selected = activity.selectedIds2.contains(accountId);
        boolean favored = activity.friendIds.contains(accountId);

        String idString = "";

        if (accountId != -1) {
            idString += "[";
            if (favored)
                idString += "❤";
            idString += accountId + "]";
        }

        SpannableString lobbyMessage = new SpannableString(TextUtils.concat(messageText, idString, ": ", trimmedName));
        lobbyMessage.setSpan(new ForegroundColorSpan(fontColor), messageText.length(), lobbyMessage.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        if (idString.length() > 0) {
            int tintedColor = DisplayUtils.getTintedColor(fontColor, ignored, selected, favored);

            lobbyMessage.setSpan(new ForegroundColorSpan(tintedColor), playerName.length(), playerName.length() + idString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        boolean isAtBottom = chatAdapter.getCount() - chatList.getLastVisiblePosition() - 1 <= 1;
        chatAdapter.addMessage(lobbyMessage, ChatAdapter.ChatChannel.GROUP, ignored, selected);

        if (isVisible() && isAtBottom)
            chatList.setSelection(chatAdapter.getCount() - 1);
    }

    /**
     * Confirmation callback for blocking; it acts on the row chosen in onItemClick, so
     * selectedName must already be set.
     */
    private void blockSelectedPlayer(DialogInterface _dia, int _btn) {
        if (activity == null)
            return;

        activity.settings.blockUser(selectedAccountId, selectedName.toString(), activity, true);
    }

    /**
     * Reports the selected sender with ReportReason.CHAT, passing the selected row's text and name
     * and 0L for the numeric argument.
     */
    private void reportSelectedPlayer(DialogInterface _dia, int _btn) {
        if (activity == null)
            return;

        activity.account.reportPlayer(selectedAccountId, ReportReason.CHAT, 0L, selectedText, selectedName.toString());
    }

    /**
     * The three clan-mute dialog buttons pass a duration to mutePlayer: -1 to unmute, and 5 or 60
     * to match the 5min and 1hr labels.
     */
    private void unmutePlayerInClan(DialogInterface _dia, int _btn) {
        if (activity == null)
            return;

        activity.gameClient.mutePlayer(selectedAccountId, -1);
    }

    private void mutePlayer5Min(DialogInterface _dia, int _btn) {
        if (activity == null)
            return;

        activity.gameClient.mutePlayer(selectedAccountId, 5);
    }

    private void mutePlayer1Hour(DialogInterface _dia, int _btn) {
        if (activity == null)
            return;

        activity.gameClient.mutePlayer(selectedAccountId, 60);
    }

    /**
     * Renders a private message sent to or from this account. Incoming messages move the sender to
     * the front of recentPmIds before the buffering check, so the reply list stays current even
     * while the fragment is hidden.
     */
    private void appendPrivateMessage(int fromAID, int toAID, int iRoomId, String playerName, byte[] textBytes, String computedText) {
        if (activity == null)
            return;

        //Ignored player protection
        if (activity.settings.blockedAIDs.contains(fromAID))
            return;

        if (toAID == activity.account.getAccountId()) {
            // The Integer cast selects remove(Object); without it the id would be taken as a list
            // index. A message from 3 turns [7, 3, 9] into [3, 7, 9], and a sixth distinct sender
            // pushes the oldest id off the end.
            recentPmIds.remove((Integer) fromAID);
            recentPmIds.add(0, fromAID);

            while (recentPmIds.size() > 5) {
                recentPmIds.remove(recentPmIds.size() - 1);
            }
        }

        if (bufferWhenHidden && !isVisible()) {
            queueMessage(new PostData(PostData.RoomType.PRIV, iRoomId, fromAID, toAID, playerName, Theme.DEFAULT, textBytes, Rank.INVALID, ChatScope.PUBLIC, computedText, false));
            return;
        }

        SpannableString messageText = new SpannableString(DisplayUtils.getFontStyledText(playerName, textBytes, Theme.DEFAULT, activity));
        String trimmedName = TimeUtil.filterText(computedText);

        while (chatAdapter.getCount() >= 60) {
            messageTexts.remove(0);
            messageAccountIds.remove(0);
            messageNames.remove(0);
            messageModes.remove(0);
            chatAdapter.removeOldestMessage();
        }
        // Names and modes are added here, and text and account id inside each branch below, so
        // every path still adds exactly one entry per list.
        messageNames.add(trimmedName);
        messageModes.add(ChatScope.PM_REPLY);

        boolean ignored = activity.gameClient.ignoredIds.contains(fromAID);
        boolean selected = activity.selectedIds2.contains(fromAID);
        boolean favored = activity.friendIds.contains(fromAID);

        String suffixString = "";

        // Copy of this account's own outgoing message: the tag is "[->toAID]", and the stored row
        // text is this account's alias text rather than the styled name of the line.
        if (toAID != activity.account.getAccountId()) {
            suffixString = "[->" + toAID + "]";
            messageTexts.add(activity.settings.getAliasText());
            messageAccountIds.add(fromAID);
        } else if (fromAID != -1) {
            suffixString += "[";
            if (favored)
                suffixString += "❤";
            suffixString += fromAID + "]";
            messageTexts.add(messageText);
            messageAccountIds.add(fromAID);
        } else {
            messageTexts.add(messageText);
            messageAccountIds.add(fromAID);
        }

        SpannableString lobbyMessage = new SpannableString(TextUtils.concat(messageText, suffixString, ": ", trimmedName));
        // Private lines use the fixed color 0xFFC0A0FF, the same color the mode button uses in
        // PM_REPLY mode.
        lobbyMessage.setSpan(new ForegroundColorSpan(0xFFC0A0FF), messageText.length(), lobbyMessage.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        if (suffixString.length() > 0) {
            int bubbleColor = DisplayUtils.getTintedColor(0xFFC0A0FF, ignored, selected, favored);
            lobbyMessage.setSpan(new ForegroundColorSpan(bubbleColor), playerName.length(), playerName.length() + suffixString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        boolean isAtBottom = chatAdapter.getCount() - chatList.getLastVisiblePosition() - 1 <= 1;
        chatAdapter.addMessage(lobbyMessage, ChatAdapter.ChatChannel.PM, ignored, selected);

        if (isVisible() && isAtBottom)
            chatList.setSelection(chatAdapter.getCount() - 1);
    }

    /**
     * Renders lobby and clan lines, plus local notices sent through onPlayerState with
     * Rank.INVALID. Only Rank.INVALID text is filtered; text with any other rank is shown and
     * stored as received.
     */
    private void appendPublicMessage(int accountId, int iPlayerId, String senderName, Theme font, byte[] textBytes, Rank rank, ChatScope mode, String computedText) {
        if (activity == null)
            return;

        //Ignore protection
        if (activity.settings.blockedAIDs.contains(accountId))
            return;

        if (bufferWhenHidden && !isVisible()) {
            queueMessage(new PostData(PostData.RoomType.PUB, iPlayerId, accountId, -1, senderName, font, textBytes, rank, mode, computedText, false));
            return;
        }

        if (rank == Rank.INVALID)
            computedText = TimeUtil.filterText(computedText);

        SpannableString messageText = new SpannableString(DisplayUtils.getFontStyledText(senderName, textBytes, font, activity));

        while (chatAdapter.getCount() >= 60) {
            messageTexts.remove(0);
            messageAccountIds.remove(0);
            messageNames.remove(0);
            messageModes.remove(0);
            chatAdapter.removeOldestMessage();
        }
        messageTexts.add(messageText);
        messageAccountIds.add(accountId);
        messageNames.add(computedText);
        messageModes.add(mode);

        // Clan lines are colored by the sender's clan role; every other scope is white.
        int fontColor = mode == ChatScope.CLAN ? DisplayUtils.getClanRoleColor(rank) : activity.getResources().getColor(R.color.text_white);

        boolean ignored = activity.gameClient.ignoredIds.contains(accountId);
        boolean selected = activity.selectedIds2.contains(accountId);
        boolean favored = activity.friendIds.contains(accountId);

        String idString = "";

        if (accountId != -1) {
            idString += "[";
            if (favored)
                idString += "❤";
            idString += accountId + "]";
        }

        SpannableString lobbyMessage = new SpannableString(TextUtils.concat(messageText, idString, ": ", computedText));
        lobbyMessage.setSpan(new ForegroundColorSpan(fontColor), messageText.length(), lobbyMessage.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        if (idString.length() > 0) {
            // Here the tag tint is computed with the ignored, selected and favored flags all
            // false.
            int tintedColor = DisplayUtils.getTintedColor(fontColor, false, false, false);
            lobbyMessage.setSpan(new ForegroundColorSpan(tintedColor), senderName.length(), senderName.length() + idString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        boolean isAtBottom = chatAdapter.getCount() - chatList.getLastVisiblePosition() - 1 <= 1;
        // CLAN lines with Rank.INVALID, such as the connected notice, are added with a null
        // channel. Ranked clan lines go to CLAN, and every other scope goes to GAME.
        if (mode == ChatScope.CLAN) {
            if (rank == Rank.INVALID)
                chatAdapter.addMessage(lobbyMessage, null, ignored, selected);
            else
                chatAdapter.addMessage(lobbyMessage, ChatAdapter.ChatChannel.CLAN, ignored, selected);
        } else
            chatAdapter.addMessage(lobbyMessage, ChatAdapter.ChatChannel.GAME, ignored, selected);

        if (isVisible() && isAtBottom)
            chatList.setSelection(chatAdapter.getCount() - 1);
    }

    /**
     * Sends when the keyboard's Send action fires; other actions return false and are not
     * consumed.
     */
    private boolean onMessageEditorAction(TextView _v, int actionId, KeyEvent _e) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            sendMessage();
            return true;
        }

        return false;
    }

    /**
     * Parses the typed account id and posts "!voice mute <id>" to the given channel; a non-numeric
     * or empty field is logged and nothing is sent.
     */
    private void muteVoiceById(EditText idText, ChannelType channelType2, DialogInterface _dia, int _btn) {
        if (activity == null)
            return;

        try {
            final int accountId = Integer.parseInt(idText.getText().toString());
            sendToChannel(channelType2, "!voice mute " + accountId);
        } catch (final Exception e) {
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Same as muteVoiceById, with the unmute command.
     */
    private void unmuteVoiceById(EditText idText, ChannelType channelType2, DialogInterface _dia, int _btn) {
        if (activity == null)
            return;

        try {
            final int accountId = Integer.parseInt(idText.getText().toString());
            sendToChannel(channelType2, "!voice unmute " + accountId);
        } catch (final Exception e) {
            Logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Posts a bare "!voice" command to the channel.
     */
    private void showVoiceHistory(ChannelType channelType2, DialogInterface _dia, int _btn) {
        if (activity == null)
            return;

        sendToChannel(channelType2, "!voice");
    }

    /**
     * Long-click handler for the voice button. On the PM channel it returns false, so the long
     * click is not consumed and no dialog appears. Other channels get a numeric field with Mute,
     * Unmute and History buttons bound to that channel.
     */
    private boolean showVoiceMenu(View _v) {
        final ChannelType channelType2 = getCurrentChannel();
        if (channelType2 == ChannelType.PM)
            return false;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.Specify_Account_ID));

        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setView(input);

        builder.setNegativeButton(getString(R.string.Mute), (dia, btn) -> muteVoiceById(input, channelType2, dia, btn));
        builder.setNeutralButton(getString(R.string.Unmute), (dia, btn) -> unmuteVoiceById(input, channelType2, dia, btn));
        builder.setPositiveButton(getString(R.string.HISTORY), (dia, btn) -> showVoiceHistory(channelType2, dia, btn));

        final AlertDialog alert = builder.create();
        // The window is made non-focusable before show, so it copies the activity's system UI
        // visibility before it can take focus; focus is then allowed again so the number field can
        // take input.
        alert.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alert.show();
        alert.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());

        alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        return true;
    }

    /**
     * A long press on the mode button resets it straight to PUBLIC.
     */
    private boolean onChatModeLongClick(View _v) {
        activity.settings.chatMode = ChatScope.PUBLIC;
        updateChatModeUi();
        return true;
    }


    /**
     * Shared by connect and reconnect. It shows all channels, re-enables mode switching, and posts
     * a local timestamped CONNECTED notice as a CLAN line with Rank.INVALID, which
     * appendPublicMessage adds with a null channel.
     */
    private void showConnectedMessage() {
        chatAdapter.setFilter(ChatAdapter.ChatChannel.ALL);
        refreshChat();
        chatModeButton.setEnabled(true);

        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, Locale.getDefault());
        onPlayerState(0, -1, getString(R.string.SERVER), Theme.DEFAULT, new byte[0], Rank.INVALID, ChatScope.CLAN, getString(R.string.CONNECTED) + " " + df.format(new Date()));
    }

    /**
     * Returns the id in a leading "/<digits> " reply prefix, or -1. "/123 hi" gives 123. "/123"
     * and "/abc" give -1 because no space follows the digits. "/ hi" parses an empty string and
     * "/99999999999 x" overflows int; both throw and give -1.
     */
    private int parseReplyTargetId(String message) {
        //if starts with "/"
        if (message.length() == 0 || message.charAt(0) != '/')
            return -1;

        int charIndex = 1;
        while (charIndex < message.length()) {
            char thisChar = message.charAt(charIndex);
            if (Character.isDigit(thisChar))
                charIndex++;
            else
                break;
        }

        //Check if not followed by a space
        if (message.length() == charIndex || message.charAt(charIndex) != ' ')
            return -1;

        try {
            return Integer.parseInt(message.substring(1, charIndex));
        } catch (final Exception e) {
            return -1;
        }
    }

    /**
     * Sends the input text by reply prefix or by chat mode. Every path except the invalid-name
     * return ends by clearing the field, scrolling to the end and disabling send for a second.
     * That includes the not-signed-in and empty-text paths.
     */
    private void sendMessage() {
        String message = messageInput.getText().toString();

        // Without a login ticket, sending is allowed only in single-player arena or clan war, or
        // for a "!kick " command.
        if (activity.settings.loginTicket == null && !activity.isArenaSinglePlayer() && !activity.isClanWarSinglePlayer() && !message.startsWith("!kick ")) {
            Toast.makeText(activity, getString(R.string.Not_signed_in_), Toast.LENGTH_SHORT).show();
        } else {

            if (message.length() > 0) {

                int replyAID = parseReplyTargetId(message);

                if (replyAID != -1) {
                    // Skips to the first space and then one character past it. For "/42 hello"
                    // that gives index 4, sending "hello" to 42. For "/42 " nothing follows the
                    // space, so nothing is sent.
                    int startOfMessage = 0;

                    while (startOfMessage < message.length()) {
                        char thisChar = message.charAt(startOfMessage);
                        if (thisChar != ' ')
                            startOfMessage++;
                        else
                            break;
                    }

                    startOfMessage++;

                    if (startOfMessage < message.length())
                        activity.gameClient.sendPrivateChat(replyAID, message.substring(startOfMessage));
                } else {

                    switch (activity.settings.chatMode) {
                        case PM_REPLY:
                            int aid;
                            try {
                                // In PM_REPLY mode updateChatModeUi puts the target id on the mode
                                // button, so it is parsed back here; if parsing fails, the id
                                // comes from recentPmIds at replyIndex.
                                aid = Integer.parseInt(chatModeButton.getText().toString());
                            } catch (Exception e) {
                                aid = recentPmIds.get(replyIndex);
                            }
                            activity.gameClient.sendPrivateChat(aid, message);
                            break;
                        case PUBLIC:
                            String playerName = TimeUtil.cleanName(activity.settings.playerAlias);
                            if (!TimeUtil.isValidName(playerName)) {
                                Toast.makeText(activity, getString(R.string.Name_Invalid_) + " (" + playerName + ")", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // Outside the connected, joining and joined game states the message
                            // goes to lobby chat. In a game it goes as game chat with the alias,
                            // font and colors, plus the bauble flag from the checkbox.
                            if (activity.gameClient.getConnectionState() != GameClient.ConnectionState.CONNECTED_GAME
                                    && activity.gameClient.getConnectionState() != GameClient.ConnectionState.JOINING_GAME
                                    && activity.gameClient.getConnectionState() != GameClient.ConnectionState.JOINED_GAME) //In lobby
                                activity.gameClient.sendPublicChat(message);
                            else {
                                activity.gameClient.sendGameChat(message, playerName, this.activity.settings.playerAliasFont, activity.settings.getPlayerAliasColors(), activity.settings.chatMode == ChatScope.PUBLIC && baubleCheckBox != null && baubleCheckBox.isChecked());
                            }
                            break;
                        case CLAN:
                            // Clan and group sends are refused with a local SERVER notice when
                            // there is no clan name or the group id is -1.
                            if (activity.settings.clanName == null) {
                                onPlayerState(0, -1, getString(R.string.SERVER), Theme.DEFAULT, new byte[0], Rank.INVALID, ChatScope.CLAN, getString(R.string.Not_in_a_clan_));
                            } else
                                activity.gameClient.sendClanChat(message);
                            break;
                        case GROUP:
                            if (activity.gameClient.groupId == -1)
                                onServerInfo(0, -1, getString(R.string.SERVER), new byte[0], getString(R.string.Not_in_a_group_));
                            else
                                activity.gameClient.sendGroupChat(message);
                            break;
                    }
                }
            }
        }

        messageInput.setText("");
        chatList.setSelection(chatAdapter.getCount() - 1);

        sendButton.setEnabled(false);

        scheduleSendEnable();
    }

    /**
     * Routes raw command text by voice channel type; game chat is sent with the cleaned alias and
     * no bauble. A channel type without a case, such as PM, sends nothing.
     */
    private void sendToChannel(ChannelType channelType, String message) {
        switch (channelType) {
            case LOBBY:
                activity.gameClient.sendPublicChat(message);
                break;
            case GAME:
                activity.gameClient.sendGameChat(message, TimeUtil.cleanName(activity.settings.playerAlias), activity.settings.playerAliasFont, activity.settings.getPlayerAliasColors(), false);
                break;
            case CLAN:
                activity.gameClient.sendClanChat(message);
                break;
            case GROUP:
                activity.gameClient.sendGroupChat(message);
                break;
        }
    }

    /**
     * Each call cancels any pending timer and starts a new one, so repeated sends keep pushing the
     * re-enable to one second after the latest send. The task runs on the Timer thread and hops to
     * the UI thread before touching the button.
     */
    private void scheduleSendEnable() {
        //Send cooldown!
        synchronized (timerLock) {
            cancelSendEnable();
            sendCooldownTimer = new Timer();
            TimerTask task = new TimerTask() {
                private void enableSendButton() {
                    if (activity == null)
                        return;

                    sendButton.setEnabled(true);
                }

                @Override
                public void run() {
                    if (activity == null)
                        return;

                    activity.runOnUiThread(() -> enableSendButton());
                }

            };

            sendCooldownTimer.schedule(task, 1000);
        }
    }

    /**
     * Cancels the pending re-enable. onPause calls it so no task fires while paused, and onResume
     * reschedules if the button is still disabled.
     */
    private void cancelSendEnable() {
        synchronized (timerLock) {
            if (sendCooldownTimer != null) {
                sendCooldownTimer.cancel();
                sendCooldownTimer = null;
            }
        }
    }

    private void refreshOnConnect() {
        if (activity == null)
            return;

        showConnectedMessage();
    }

    private void refreshOnReconnect() {
        if (activity == null)
            return;

        showConnectedMessage();
    }

    /**
     * Each of the four listener callbacks drops the message when hideWhenHidden is set and in-game
     * chat is disabled, and otherwise posts the matching append method to the UI thread, where the
     * views and shared lists are changed.
     */
    @Override
    public void onRoomInfo(int accountId, int fromAID, int toAID, String playerName, byte[] textBytes, String computedText) {
        if (activity == null) //maybe not connected to Nebulous activity
            return;

        if (hideWhenHidden && !activity.settings.inGameChatEnabled)
            return;

        // The argument order changes here: this callback's first parameter becomes
        // appendPrivateMessage's room id.
        activity.runOnUiThread(() -> appendPrivateMessage(fromAID, toAID, accountId, playerName, textBytes, computedText));
    }

    @Override
    public void onPlayerState(int iPlayerId, int accountId, String senderName, Theme font, byte[] textBytes, Rank rank, ChatScope mode, String computedText) {
        if (activity == null)
            return;

        if (hideWhenHidden && !activity.settings.inGameChatEnabled)
            return;

        activity.runOnUiThread(() -> appendPublicMessage(accountId, iPlayerId, senderName, font, textBytes, rank, mode, computedText));
    }

    @Override
    public void onMapUpdate(int iPlayerId, String playerName, Theme font, byte[] textBytes, String computedText, int accountId, boolean tempBauble) {
        if (activity == null)
            return;

        if (hideWhenHidden && !activity.settings.inGameChatEnabled)
            return;

        // onMapUpdate carries game-room chat; tempBauble is passed through so a buffered copy can
        // keep it.
        activity.runOnUiThread(() -> appendPlayerMessage(accountId, iPlayerId, playerName, font, textBytes, computedText, tempBauble));
    }

    @Override
    public void onServerInfo(int rank, int accountId, String senderName, byte[] calculatedText, String info) {
        if (activity == null)
            return;

        if (hideWhenHidden && !activity.settings.inGameChatEnabled)
            return;

        // onServerInfo carries group chat and local notices; its rank becomes appendGroupMessage's
        // clanRank.
        activity.runOnUiThread(() -> appendGroupMessage(rank, accountId, senderName, calculatedText, info));
    }

    /**
     * Looks up the chat views by id. It must run before onViewCreated, which dereferences
     * sendButton, messageInput, chatList, chatOptionsSpinner and chatModeButton. voiceChatButton,
     * scrollToBottomButton and baubleCheckBox are null-checked where their listeners or visibility
     * are set.
     */
    public void bindViews(View _view) {
        chatList = (ListView) _view.findViewById(R.id.lvChat);
        sendButton = (ImageButton) _view.findViewById(R.id.ibSend);
        messageInput = (EditText) _view.findViewById(R.id.etMessageToSend);
        chatModeButton = (Button) _view.findViewById(R.id.bChatMode);
        chatOptionsSpinner = (CloseableSpinner) _view.findViewById(R.id.sChatOptions);
        voiceChatButton = (ImageButton) _view.findViewById(R.id.ibVoiceChat);
        scrollToBottomButton = (ImageButton) _view.findViewById(R.id.ibScrollToBottom);
        baubleCheckBox = (CheckBox) _view.findViewById(R.id.cbBauble);
    }

    /**
     * Redraws all rows and jumps to the newest one.
     */
    public void refreshChat() {
        chatAdapter.notifyDataSetChanged();
        chatList.setSelection(chatAdapter.getCount() - 1);
    }

    /**
     * Both connect callbacks post showConnectedMessage to the UI thread through the refresh
     * helpers.
     */
    public void onConnectedUi() {
        if (activity == null) //maybe not connected to main activity
            return;

        activity.runOnUiThread(() -> refreshOnConnect());
    }

    public void onReconnectedUi() {
        if (activity == null) //maybe not connected to main activity
            return;

        activity.runOnUiThread(() -> refreshOnReconnect());
    }

    /**
     * Turns buffering off first, so each replayed message renders instead of being queued again,
     * then drains the queue oldest first. Each case hands the stored fields back to the listener
     * callback for its room type; that callback re-checks the chat settings and posts the append
     * to the UI thread.
     */
    public void flushPendingMessages() {
        bufferWhenHidden = false;

        while (pendingMessages.size() > 0) {
            PostData data = pendingMessages.poll();

            switch (data.type) {
                case PUB:
                    this.onPlayerState(data.width, data.height, data.title, data.owner, data.data, data.format, data.encoder, data.name);
                    break;
                case PRIV:
                    this.onRoomInfo(data.width, data.height, data.frameCount, data.title, data.data, data.name);
                    break;
                case GAME:
                    this.onMapUpdate(data.width, data.title, data.owner, data.data, data.name, data.height, data.isPublic);
                    break;
                case GROUP:
                    this.onServerInfo(data.width, data.height, data.title, data.data, data.name);
                    break;
            }
        }
    }

    /**
     * Bounded buffer: at 60 entries the oldest is dropped before adding, so at most 60 messages
     * wait.
     */
    protected void queueMessage(PostData message) {
        if (pendingMessages.size() >= 60)
            pendingMessages.poll();

        pendingMessages.add(message);
    }

    /**
     * Handles group chat results on the UI thread. Each handled outcome posts a SERVER notice, a
     * successful create or join switches the mode to GROUP, and the mode button is refreshed for
     * every type, including unhandled ones.
     */
    @Override
    public void onListUpdate(final ChatMessageInfo _chatMessageType, final int id, List<ChatRecipient> list) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (_chatMessageType) {
                        case CREATE_FAILED_FULL:
                            onServerInfo(0, -1, getString(R.string.SERVER), new byte[0], getString(R.string.Failed) + ": " + getString(R.string.Full));
                            break;
                        case CREATE_SUCCESS:
                            onServerInfo(0, -1, getString(R.string.SERVER), new byte[0], getString(R.string.group_chat_create));
                            onServerInfo(0, -1, getString(R.string.SERVER), new byte[0], id + "");
                            // On create, the new group id is also placed on the clipboard under
                            // the GROUP label.
                            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText(getString(R.string.GROUP), id + "");
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(activity, getString(R.string.Copied_to_clipboard_), Toast.LENGTH_SHORT).show();
                            activity.settings.chatMode = ChatScope.GROUP;
                            break;
                        case JOIN_FAILED_FULL:
                            onServerInfo(0, -1, getString(R.string.SERVER), new byte[0], getString(R.string.Failed_to_join) + ": " + getString(R.string.Full));
                            break;
                        case JOIN_FAILED_NOT_FOUND:
                            onServerInfo(0, -1, getString(R.string.SERVER), new byte[0], getString(R.string.Failed_to_join) + ": " + getString(R.string.Not_found_));
                            break;
                        case JOIN_SUCCESS:
                            // Member list with one "name[id]" per line: the header text followed
                            // by "\nAnn[5]\nBo[9]"; a null list leaves just the header.
                            StringBuilder sb = new StringBuilder(getString(R.string.People) + ":");

                            if (list != null)
                                for (ChatRecipient recipient : list) {
                                    sb.append("\n");
                                    sb.append(recipient.name);
                                    sb.append("[");
                                    sb.append(recipient.id);
                                    sb.append("]");
                                }

                            onServerInfo(0, -1, getString(R.string.SERVER), new byte[0], getString(R.string.Joined_group) + ": " + id);
                            onServerInfo(0, -1, getString(R.string.SERVER), new byte[0], sb.toString());
                            activity.settings.chatMode = ChatScope.GROUP;
                            break;
                        case LEAVE_SUCCESS:
                            onServerInfo(0, -1, getString(R.string.SERVER), new byte[0], getString(R.string.Left_the_group));
                            break;
                        default:
                            break;
                    }
                    updateChatModeUi();
                }
            });
        }
    }

    /**
     * Reports group members joining or leaving as SERVER notices and ignores other flags;
     * onServerInfo moves the rendering to the UI thread.
     */
    @Override
    public void onKick(ChatSender _chatRankFlag, String _playerName, int _accountId) {
        switch (_chatRankFlag) {
            case JOINED:
                onServerInfo(0, -1, getString(R.string.SERVER), new byte[0], getString(R.string.new_person_joined) + " " + getString(R.string.GROUP) + ": " + _playerName + "[" + _accountId + "]");
                break;
            case LEFT:
                onServerInfo(0, -1, getString(R.string.SERVER), new byte[0], getString(R.string.person_left) + " " + getString(R.string.GROUP) + ": " + _playerName + "[" + _accountId + "]");
                break;
            default:
                break;
        }
    }

    /**
     * Voice channel the subclass is showing; it drives the voice menu, the voice toggle and the
     * voice icon.
     */
    protected abstract ChannelType getCurrentChannel();

    @Override
    public void onClick(View _v) {

        if (_v == sendButton) {
            sendMessage();
        } else if (_v == chatModeButton) {
            // Mode button: in PM_REPLY mode each press steps to the next recent PM sender. After
            // the last sender, the index resets and the mode advances by ChatScope ordinal,
            // wrapping to the first value; while the PM filter is active the mode does not
            // advance. updateChatModeUi then skips modes that are not available.
            if (activity.settings.chatMode == ChatScope.PM_REPLY && replyIndex < recentPmIds.size() - 1)
                replyIndex++;
            else {
                replyIndex = 0;

                if (chatAdapter.getChannelFilter() != ChatAdapter.ChatChannel.PM) {
                    int nextMode = activity.settings.chatMode.ordinal() + 1;
                    if (nextMode >= ChatScope.VALUES.length)
                        nextMode = 0;
                    activity.settings.chatMode = ChatScope.VALUES[nextMode];
                }
            }
            updateChatModeUi();
        } else if (_v == voiceChatButton) {
            activity.toggleVoiceChat(getCurrentChannel());
        } else if (_v == scrollToBottomButton) {
            chatList.setSelection(chatAdapter.getCount() - 1);
        }
    }

    /**
     * Maps the tapped list position to a row index with indexOfDisplayed, stores that row's data
     * and opens the options spinner at the row. Option positions 0 to 7 must stay in step with the
     * cases in onItemSelected; Mute (7) is added only for clan lines when this account's role is
     * LEADER or DIAMOND. Any exception, such as an index out of range, clears the stored
     * selection.
     */
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int pos, long arg3) {
        try {
            int idx = chatAdapter.indexOfDisplayed(pos);

            selectedName = messageTexts.get(idx);
            selectedAccountId = messageAccountIds.get(idx);
            selectedText = messageNames.get(idx);
            ChatScope mode = messageModes.get(idx);

            boolean blocked = activity.settings.blockedAIDs.contains(selectedAccountId);

            List<String> list = new ArrayList<>();
            list.add(getString(R.string.CANCEL));
            list.add(blocked ? getString(R.string.UNBLOCK) : getString(R.string.BLOCK));
            list.add(getString(R.string.REPORT));
            list.add(getString(R.string.Copy_Message));
            list.add(getString(R.string.Copy_ID));
            list.add(getString(R.string.View_Profile));
            list.add(getString(R.string.Send_Message));

            if (mode == ChatScope.CLAN && (activity.settings.clanRole == Rank.LEADER || activity.settings.clanRole == Rank.DIAMOND)) {
                list.add(getString(R.string.Mute));
            }

            chatOptionsSpinner.setSpinnerEventsListener(new SpinnerEventsListener() {
                @Override
                public void onSpinnerClosed() {
                    chatOptionsSpinner.setVisibility(View.GONE);
                }

                @Override
                public void onSpinnerOpened() {
                }
            });

            ArrayAdapter<String> adapter2 = new ArrayAdapter<>(activity, R.layout.chat_spinner_item, list);
            chatOptionsSpinner.setAdapter(adapter2);
            // The counter is reset before setSelection(0), so the callback from this programmatic
            // selection is swallowed and only a real user choice acts.
            spinnerSelectionCount = 0;
            chatOptionsSpinner.setSelection(0);
            chatOptionsSpinner.setPrompt(selectedName);
            chatOptionsSpinner.setX(view.getX());
            chatOptionsSpinner.setY(view.getY());
            chatOptionsSpinner.setVisibility(View.VISIBLE);
            // Opens the dropdown at once; when it closes, the events listener hides the spinner
            // again.
            chatOptionsSpinner.performClick();
        } catch (Exception e) {
            selectedName = "";
            selectedAccountId = -1;
            selectedText = "";
        }
    }

    /**
     * Acts on the user's pick, whose positions match the list built in onItemClick: 0 cancel, 1
     * block or unblock, 2 report, 3 copy text, 4 copy id, 5 profile, 6 reply, 7 clan mute.
     * Blocking, reporting and muting go through a dialog. Options 4 to 6 need a sender id other
     * than -1, and 6 and 7 also need this account to have a login ticket.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        if (parent == chatOptionsSpinner) {
            if (spinnerSelectionCount == 0) {
                spinnerSelectionCount++;
                return;
            }

            switch (pos) {
                case 0:
                    break;
                case 1:
                    if (activity.settings.blockedAIDs.contains(selectedAccountId)) {
                        activity.settings.unblockUser(selectedAccountId, activity);
                    } else {
                        new AlertDialog.Builder(activity)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(getString(R.string.Are_You_Sure_))
                                .setMessage(getString(R.string.BLOCK) + ": " + selectedName)
                                .setPositiveButton(getString(R.string.Yes), (dia, btn) -> blockSelectedPlayer(dia, btn))
                                .setNegativeButton(getString(R.string.No), null).show();
                    }

                    break;
                case 2:
                    new AlertDialog.Builder(activity)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getString(R.string.Are_You_Sure_))
                            .setMessage(getString(R.string.REPORT) + " " + selectedName + ": " + selectedText)
                            .setPositiveButton(getString(R.string.OK), (dia, btn) -> reportSelectedPlayer(dia, btn))
                            .setNegativeButton(getString(R.string.CANCEL), null).show();
                    break;
                case 3:
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(getString(R.string.Copy_Message), selectedText + "");
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(activity, getString(R.string.Copied_to_clipboard_), Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    if (selectedAccountId == -1) {
                        Toast.makeText(activity, getString(R.string.This_player_is_not_signed_in), Toast.LENGTH_SHORT).show();
                        break;
                    }

                    clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clip = ClipData.newPlainText(getString(R.string.Account_ID), selectedAccountId + "");
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(activity, getString(R.string.Copied_to_clipboard_), Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    if (selectedAccountId == -1) {
                        Toast.makeText(activity, getString(R.string.This_player_is_not_signed_in), Toast.LENGTH_SHORT).show();
                        break;
                    }

                    activity.viewedAccountId = selectedAccountId;
                    activity.errorMessage = null;
                    activity.changeState(GameScreen.PLAYER_MENU, NavigationAction.ADD);
                    break;
                case 6:
                    if (activity.settings.loginTicket == null) {
                        Toast.makeText(activity, getString(R.string.Not_signed_in_), Toast.LENGTH_SHORT).show();
                        break;
                    }

                    if (selectedAccountId == -1) {
                        Toast.makeText(activity, getString(R.string.This_player_is_not_signed_in), Toast.LENGTH_SHORT).show();
                        break;
                    }

                    messageInput.requestFocus();
                    // Prefills the reply prefix, such as "/42 ", which parseReplyTargetId
                    // recognizes on send, and places the cursor after it.
                    messageInput.setText("/" + selectedAccountId + " ");
                    messageInput.setSelection(messageInput.getText().length());
                    InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (mgr != null)
                        mgr.showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT);

                    break;
                case 7:
                    if (activity.settings.loginTicket == null) {
                        Toast.makeText(activity, getString(R.string.Not_signed_in_), Toast.LENGTH_SHORT).show();
                        break;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setTitle(getString(R.string.Mute));
                    builder.setMessage(getString(R.string.Clan) + " " + getString(R.string.Mute));
                    builder.setPositiveButton(getString(R.string.Unmute), (dia, btn) -> unmutePlayerInClan(dia, btn));
                    builder.setNeutralButton(getString(R.string.Mute) + " 5min", (dia, btn) -> mutePlayer5Min(dia, btn));
                    builder.setNegativeButton(getString(R.string.Mute) + " 1hr", (dia, btn) -> mutePlayer1Hour(dia, btn));
                    builder.show();
                    break;
            }

            // Hides the spinner and counts the selection, so later picks are no longer treated as
            // the reset.
            chatOptionsSpinner.setVisibility(View.GONE);
            spinnerSelectionCount++;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> _arg0) {
        chatOptionsSpinner.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelSendEnable();
    }

    /**
     * On resume, the spinner is hidden and reset to position 0 when needed, all channels are
     * shown, and buffered messages are replayed before the list is refreshed. The send cooldown
     * restarts if a pause left the button disabled.
     */
    @Override
    public void onResume() {
        super.onResume();

        chatOptionsSpinner.setVisibility(View.GONE);
        if (chatOptionsSpinner.getSelectedItemPosition() != 0) {
            spinnerSelectionCount = 0;
            chatOptionsSpinner.setSelection(0);
        }

        chatAdapter.setFilter(ChatAdapter.ChatChannel.ALL);
        chatModeButton.setEnabled(true);
        flushPendingMessages();
        refreshChat();
        updateChatModeUi();

        if (!sendButton.isEnabled())
            scheduleSendEnable();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sendButton.setOnClickListener(this);

        // The shared adapter and the four row lists are created only when chatAdapter is still
        // null; later instances reuse them, so chat history survives recreating the view.
        if (chatAdapter == null) {
            chatAdapter = new ChatAdapter(activity, R.layout.item_chat_message);

            messageTexts = new LinkedList<>();
            messageAccountIds = new LinkedList<>();
            messageNames = new LinkedList<>();
            messageModes = new LinkedList<>();
        }

        messageInput.setOnEditorActionListener((tv, aid, ev) -> onMessageEditorAction(tv, aid, ev));

        chatList.setAdapter(chatAdapter);
        chatList.setOnItemClickListener(this);

        if (voiceChatButton != null)
            voiceChatButton.setOnClickListener(this);

        if (voiceChatButton != null)
            voiceChatButton.setOnLongClickListener(this::showVoiceMenu);

        if (scrollToBottomButton != null) {
            scrollToBottomButton.setOnClickListener(this);
            scrollToBottomButton.setVisibility(View.GONE);

            chatList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView _chatList, int _scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
                    // Shows the scroll-to-bottom button whenever the last row is outside the
                    // visible range: first row 10 with 8 visible rows out of 20 gives 18 < 20, so
                    // the button appears.
                    scrollToBottomButton.setVisibility(first + visibleCount >= totalCount ? View.GONE : View.VISIBLE);
                }
            });
        }

        chatOptionsSpinner.setOnItemSelectedListener(this);
        chatModeButton.setOnClickListener(this);
        chatModeButton.setOnLongClickListener(this::onChatModeLongClick);
        // Starts counting fresh so the first spinner callback is treated as the reset.
        spinnerSelectionCount = 0;
    }

    /**
     * Downgrades the mode when its target is missing, in a fixed cascade. CLAN without a clan name
     * or in single play becomes GROUP, GROUP with group id -1 becomes PM_REPLY, and PM_REPLY with
     * no sender at replyIndex becomes PUBLIC. CLAN and GROUP are kept when the adapter is filtered
     * to that channel. CLAN with no clan, no group and no recent PMs ends as PUBLIC.
     */
    public void updateChatModeUi() {
        //Verify that the currently selected mode is available
        if (activity.settings.chatMode == ChatScope.CLAN && (activity.settings.clanName == null || activity.gameClient.getPlayMode() == PlayMode.SINGLE) && chatAdapter.getChannelFilter() != ChatAdapter.ChatChannel.CLAN)
            activity.settings.chatMode = ChatScope.GROUP;

        if (activity.settings.chatMode == ChatScope.GROUP && activity.gameClient.groupId == -1 && chatAdapter.getChannelFilter() != ChatAdapter.ChatChannel.GROUP)
            activity.settings.chatMode = ChatScope.PM_REPLY;

        if (activity.settings.chatMode == ChatScope.PM_REPLY && replyIndex >= recentPmIds.size())
            activity.settings.chatMode = ChatScope.PUBLIC;

        String buttonText = "";

        switch (activity.settings.chatMode) {
            case PUBLIC:
                buttonText = getString(R.string.Public);
                if (baubleCheckBox != null)
                    baubleCheckBox.setVisibility(View.VISIBLE);
                chatModeButton.setTextColor(getResources().getColor(R.color.text_white));
                break;
            case CLAN:
                buttonText = getString(R.string.Clan);
                if (baubleCheckBox != null)
                    baubleCheckBox.setVisibility(View.GONE);
                chatModeButton.setTextColor(getResources().getColor(R.color.Gold));
                break;
            case GROUP:
                buttonText = getString(R.string.Group);
                if (baubleCheckBox != null)
                    baubleCheckBox.setVisibility(View.GONE);
                chatModeButton.setTextColor(groupColor);
                break;
            case PM_REPLY:
                // PM_REPLY shows the target account id as the button text, which sendMessage
                // parses back; the bauble box appears only in PUBLIC mode.
                buttonText = recentPmIds.get(replyIndex) + "";
                if (baubleCheckBox != null)
                    baubleCheckBox.setVisibility(View.GONE);
                chatModeButton.setTextColor(0xFFC0A0FF);
                break;
        }

        chatModeButton.setText(buttonText);
    }

    /**
     * Sets the voice button icon from the data store's state for the current channel.
     */
    protected void updateVoiceIcon() {
        ChannelType channelType2 = getCurrentChannel();

        voiceChatButton.setImageResource(DisplayUtils.getVoiceChatIcon(activity.dataStore.stateFor(channelType2)));
    }

    /**
     * Hides the soft keyboard using the input field's window token, and does nothing when the
     * input method service is unavailable.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null)
            return;

        imm.hideSoftInputFromWindow(messageInput.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
