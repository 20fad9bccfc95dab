/*
 * Shows a one-to-one chat with the channel named by the "friendID" argument, keeping at most 100
 * lines in a list adapter. While resumed, the fragment sits in activity.listeners as a Matcher,
 * and matches decides whether an incoming chat line belongs here and posts it to the UI thread.
 * Sending passes the text to gameClient.sendFriendChat and activity.audio.addMessage, then
 * disables the send button for one second using a Timer guarded by lock. onResume rebuilds the
 * list from friend.messages, so onViewCreated must first have set friend and messageAdapter.
 */
package software.torrozo.nebulous.application;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import app.game.Matcher;
import app.model.ChatChannel;

import software.torrozo.nebulous.R;

public class ChatFragment extends BaseGameFragment implements View.OnClickListener, Matcher {
    public static final String TAG = ChatFragment.class.getName();

    TextView chatName;
    ListView chatList;
    Button doneButton;
    ImageButton sendButton;
    EditText messageInput;
    ArrayAdapter<CharSequence> messageAdapter;
    ImageButton scrollToBottomButton;

    private ChatChannel friend;
    private Timer cooldownTimer;
    /**
     * Java monitors are reentrant, so startSendCooldown can call cancelSendCooldown while already
     * holding this lock.
     */
    private final Object lock = new Object();

    private void scrollToLatest() {
        messageAdapter.notifyDataSetChanged();
        chatList.setSelection(messageAdapter.getCount() - 1);
    }

    private void appendMessage(CharSequence message) {
        // Drops the oldest line first so the count never passes 100: at 100 lines, removing index
        // 0 leaves 99 and the add brings it back to 100.
        if (messageAdapter.getCount() >= 100)
            messageAdapter.remove(messageAdapter.getItem(0));
        messageAdapter.add(message);
        scrollToLatest();
    }

    private void sendMessage() {
        if (activity == null)
            return;
        if (messageInput.getText().length() > 0) {
            final String messageToSend = messageInput.getText().toString();
            activity.gameClient.sendFriendChat(friend.channelId, messageToSend);
            activity.audio.addMessage(friend.channelId, messageToSend);
        }
        // Runs even for empty input, so pressing send with nothing typed still starts the
        // cooldown.
        messageInput.setText("");
        sendButton.setEnabled(false);
        startSendCooldown();
    }

    // Re-enables the send button one second after a message was sent.
    private void startSendCooldown() {
        synchronized (lock) {
            // Cancelling the previous Timer leaves at most one pending re-enable and stops that
            // timer's thread.
            cancelSendCooldown();
            cooldownTimer = new Timer();
            cooldownTimer.schedule(new TimerTask() {
                private void enableSendButton() {
                    if (activity == null)
                        return;
                    sendButton.setEnabled(true);
                }

                @Override
                public void run() {
                    // run executes on the Timer's own thread, so the button change is posted to
                    // the UI thread, with activity checked on both sides.
                    if (activity == null)
                        return;
                    activity.runOnUiThread(this::enableSendButton);
                }
            }, 1000);
        }
    }

    private void cancelSendCooldown() {
        synchronized (lock) {
            if (cooldownTimer != null) {
                cooldownTimer.cancel();
                cooldownTimer = null;
            }
        }
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            sendMessage();
            return true;
        }
        return false;
    }

    @Override
    public boolean matches(final int senderID, final int chatID, final String chatString) {
        if (activity == null)
            return false;
        // Accepts a line sent by the friend to this account, or any line sent by this account. For
        // example, with account 7 and friend 42: sender 42 with chat 7 matches, sender 7 matches
        // whatever the chatID, and sender 42 with chat 9 does not. The true result is returned at
        // once, while the append happens later on the UI thread.
        if ((chatID == activity.account.getAccountId() && senderID == friend.channelId) || senderID == activity.account.getAccountId()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity == null)
                        return;
                    if (senderID == friend.channelId)
                        appendMessage(TextUtils.concat(friend.title, ": ", chatString));
                    else
                        appendMessage(TextUtils.concat(activity.settings.getAliasText(), ": ", chatString));
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == doneButton) {
            activity.onBackPressed();
        } else if (v == sendButton) {
            sendMessage();
        } else if (v == scrollToBottomButton) {
            scrollToLatest();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend_chat, container, false);

        chatName = view.findViewById(R.id.tvChatName);
        chatList = view.findViewById(R.id.lvChat);
        doneButton = view.findViewById(R.id.bDone);
        sendButton = view.findViewById(R.id.ibSend);
        messageInput = view.findViewById(R.id.etMessageToSend);
        scrollToBottomButton = view.findViewById(R.id.ibScrollToBottom);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        activity.listeners.remove(this);
        // Stops the pending re-enable; onResume starts a fresh full second if the button was left
        // disabled.
        cancelSendCooldown();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replaces whatever the list showed with friend.messages; this refill does not apply the
        // 100-line cap that appendMessage keeps.
        messageAdapter.clear();
        for (CharSequence message : friend.messages)
            messageAdapter.add(message);
        messageAdapter.notifyDataSetChanged();
        activity.listeners.add(this);
        if (!sendButton.isEnabled())
            startSendCooldown();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle inArgs = getArguments();
        // The fragment must be created with arguments; a missing "friendID" key reads as 0.
        int friendID = inArgs.getInt("friendID");
        friend = activity.audio.getOrCreateChannel(friendID);
        // Opening the chat clears the channel's highlighted flag.
        friend.highlighted = false;

        doneButton.setOnClickListener(this);

        sendButton.setOnClickListener(this);

        messageInput.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));

        chatName.setText(friend.title + " " + getString(R.string.CHAT));

        messageAdapter = new ArrayAdapter<>(activity, R.layout.item_friend_chat_message);
        chatList.setAdapter(messageAdapter);

        // The scroll-to-bottom button is optional in the layout, so its listener and scroll
        // tracking are attached only when it exists.
        if (scrollToBottomButton != null) {
            scrollToBottomButton.setOnClickListener(this);
            scrollToBottomButton.setVisibility(View.GONE);
            chatList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // The bottom is reached when the last visible row is the last item: first 10
                    // plus 5 visible against 15 items hides the button, while against 20 items it
                    // shows it.
                    boolean atBottom = firstVisibleItem + visibleItemCount >= totalItemCount;
                    scrollToBottomButton.setVisibility(atBottom ? View.GONE : View.VISIBLE);
                }
            });
        }
    }
}
