/*
 * Shows the private chat with one friend. onViewCreated looks up that friend's chat from the
 * "friendID" argument, wires the controls and creates the list adapter. onResume rebuilds the
 * adapter from the stored history and registers for incoming messages; onPause unregisters and
 * cancels any pending send timer. Incoming messages pass through onChatMessage, which filters them
 * and posts each accepted one to the UI thread. Sending records the text, disables the send button
 * and schedules a one-second task under timerLock. onCreateView must find the views before
 * onViewCreated, and onViewCreated must create the adapter before onResume uses it.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;

import app.game.ChatMessageListener;
import app.network.ReconnectTask;
import app.widget.ListScrollListener;
import settings.MenuItem;
import settings.NetworkClient;
import software.torrozo.nebulous.R;

public class FriendChatFragment extends ThemedFragment implements View.OnClickListener, ChatMessageListener {

	public static final int DEFAULT_MESSAGE_LIMIT;

	static {
		DEFAULT_MESSAGE_LIMIT = 0;
	}

	/**
	 * ui resources that may or may not exist
	 */

	public TextView nameView;
	public ListView messageList;
	public Button doneButton;
	public ImageButton sendButton;
	public ImageButton scrollToBottomButton;
	public EditText messageInput;

	/**
	 * Guards every read and write of sendTimer in sendMessage and cancelSendTimer, so cancelling
	 * the old timer and installing a new one happen as one step.
	 */
	public final Object timerLock = new Object();

	/**
	 * Created in onViewCreated and filled in onResume; appendMessage keeps it at no more than 100
	 * rows.
	 */
	public ArrayAdapter messageAdapter;
	/**
	 * Non-null only while a task scheduled by sendMessage is pending; cancelSendTimer resets it to
	 * null.
	 */
	public Timer sendTimer;
	/**
	 * Chat entry fetched in onViewCreated: its items hold the message history as CharSequences and
	 * its id is the friend's account id used for sending and filtering.
	 */
	public MenuItem friend;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_friend_chat, container, false);
		nameView = (TextView) view.findViewById(R.id.tvChatName);
		messageList = (ListView) view.findViewById(R.id.lvChat);
		doneButton = (Button) view.findViewById(R.id.bDone);
		sendButton = (ImageButton) view.findViewById(R.id.ibSend);
		messageInput = (EditText) view.findViewById(R.id.etMessageToSend);
		scrollToBottomButton = (ImageButton) view.findViewById(R.id.ibScrollToBottom);

		return view;
	}

	@Override
	public final void onPause() {
		// mark the lifecycle callback as handled
		U = true;

		// Unregistering stops onChatMessage from posting updates while the fragment is paused;
		// messages that arrive meanwhile are picked up from friend.items on the next onResume.
		activity.chatListeners.remove(this);
		// Cancels the delayed task from sendMessage so it does not run while paused.
		cancelSendTimer();
	}

	@Override
	public final void onResume() {
		// mark the lifecycle callback as handled
		U = true;

		/**
		 * repopulate message adapter before adding listener
		 */

		messageAdapter.clear();
		// Rebuilds from the stored history rather than keeping old rows, so messages that arrived
		// while paused show up and nothing is listed twice.
		for (CharSequence cs : (ArrayList<CharSequence>) friend.items) {
			messageAdapter.add(cs);
		}
		messageAdapter.notifyDataSetChanged();

		// Registering only after the rebuild means a message arriving now is appended on top of
		// the history instead of being wiped by clear().
		activity.chatListeners.add(this);
		// sendMessage leaves the button disabled, so each resume starts with it enabled again.
		sendButton.setEnabled(true);
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		// The friend id comes from the fragment arguments under the key "friendID".
		friend = activity.chatManager.getFriendChat(Y0().getInt("friendID"));
		friend.visible = false;

		doneButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		// Keyboard actions on the input field go to EditorActionListener with mode 1.
		messageInput.setOnEditorActionListener(new EditorActionListener(this, 1));

		nameView.setText(friend.label + " " + A0(R.string.CHAT));

		messageAdapter = new ArrayAdapter<>(activity, R.layout.item_friend_chat_message);
		messageList.setAdapter(messageAdapter);

		// Only the scroll-to-bottom button is null-checked. It and the list's scroll listener are
		// set up only when the layout has that button, and the button starts hidden.
		if (scrollToBottomButton != null) {
			scrollToBottomButton.setOnClickListener(this);
			scrollToBottomButton.setVisibility(View.GONE);

			messageList.setOnScrollListener(new ListScrollListener(2, this));
		}

	}

	/**
	 * 
	 * @param message
	 * @param senderID
	 * @param recipientID
	 * @return true if the message belongs to this chat
	 */

	@Override
	public final boolean onChatMessage(final String message, final int senderID, final int recipientID) {
		if (activity == null)
			return false;

		NetworkClient nc = activity.networkClient;
		// && binds tighter than ||, so this reads as (to me and from this friend) or (from me).
		// With my id 7 and friend id 3: sender 3 to recipient 7 is true, sender 7 to any recipient
		// is true, and sender 3 to recipient 9 is false.
		boolean result = recipientID == nc.getAccountId() && senderID == friend.id || senderID == nc.getAccountId();
		if (result) {
			// The adapter and list are only touched from the UI thread, so the update is posted
			// through runOnUiThread as ActionRunnable2 with mode 1.
			activity.runOnUiThread(new ActionRunnable2(this, senderID, message, 1));
		}

		return result;

	}

	public final void appendMessage(final CharSequence text) {
		// Caps the list at 100 rows by dropping the oldest first: at 100 rows, row 0 is removed
		// (99) and the new one added (100).
		if (messageAdapter.getCount() >= 100)
			messageAdapter.remove(messageAdapter.getItem(0));

		messageAdapter.add(text);
		messageAdapter.notifyDataSetChanged();
		// Jumps to the last row so the newest message is visible.
		messageList.setSelection(messageAdapter.getCount() - 1);
	}

	public final void sendMessage() {
		if (activity == null)
			return;

		// Empty input is not sent, but the field is still cleared and the one-second cooldown
		// still starts.
		if (messageInput.getText().length() > 0) {
			String text = messageInput.getText().toString();
			activity.game.sendPrivateMessage(friend.id, text);
			activity.chatManager.addSentMessage(friend.id, text);
		}
		messageInput.setText("");
		sendButton.setEnabled(false);

		// The previous timer is cancelled before a new one is made, so at most one ReconnectTask
		// (mode 3) is pending; it runs 1000 ms later.
		synchronized (timerLock) {
			cancelSendTimer();
			sendTimer = new Timer();
			sendTimer.schedule(new ReconnectTask(3, this), 1000);
		}
	}

	public final void cancelSendTimer() {
		synchronized (timerLock) {
			if (sendTimer != null) {
				sendTimer.cancel();
				sendTimer = null;
			}
		}
	}

	/**
	 * click listener for all clicks
	 */

	@Override
	public final void onClick(View v) {
		if (v == doneButton) {
			activity.onBackPressed();
		} else if (v == sendButton) {
			sendMessage();
		} else if (v == scrollToBottomButton) {
			// Refreshes the list and jumps to the last row.
			messageAdapter.notifyDataSetChanged();
			messageList.setSelection(messageAdapter.getCount() - 1);
		}
	}

}
