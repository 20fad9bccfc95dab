/*
 * Base chat screen that shows incoming chat lines, sends typed messages in the current chat mode,
 * drives the voice-chat button and opens a per-message options menu. Network callbacks
 * (onRoomOpened, onMatchStarted, onRoomUpdated, onStateUpdate) are dropped or turned into
 * Runnables posted with runOnUiThread, and flushPendingMessages replays queued messages through
 * those same callbacks. The adapter and the four parallel lists are static, so every instance
 * shares one chat history. bindViews must fill the view fields before onViewCreated or onResume
 * use them, and each subclass supplies the voice channel through getVoiceChannelState.
 */
package app.ui2;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Timer;
import java.util.UUID;

import androidx.fragment.app.j1_2;
import app.core2.PlayerListTask;
import app.dispatch.TaskDispatcher;
import app.game.ElementType;
import app.game.Effect;
import app.game.GuildRank;
import app.game.TimeUtil;
import app.game.NetworkListener;
import app.game.ServerConnection;
import app.game.Stance;
import app.network.ReconnectTask;
import app.res.PermissionCompat;
import app.ui.ChatAdapter;
import app.util.GameUtils;
import app.widget.ScrollListener;
import settings.AudioEngine;
import settings.PendingMessage;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;
import software.torrozo.nebulous.widgets.CloseableSpinner;

/**
 * One instance is the click listener for the send, mode, voice and scroll buttons, so onClick
 * tells them apart by comparing view identity.
 */
public abstract class ChatFragment extends ThemedFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, NetworkListener, AdapterView.OnItemSelectedListener {

	/**
	 * Text color of the mode button when the mode code is 2.
	 */
	public static final int groupTextColor = Color.rgb(255, 0, 255);
	/**
	 * Read by index selectedSlot: the mode button steps through these entries, and mode code 3
	 * shows the selected entry as its label.
	 */
	public static final ArrayList<Integer> slotNumbers = new ArrayList<>(5);
	/**
	 * Static, so chat history outlives a single fragment; onViewCreated creates it only while it
	 * is still null.
	 */
	public static ChatAdapter chatAdapter = null;
	public static int selectedSlot = 0;
	/**
	 * nameList, accountIdList, tagList and modeList are parallel to chatAdapter.allMessages:
	 * onItemClick reads all four at the clicked message's index there.
	 */
	public static LinkedList<CharSequence> nameList = null;
	public static LinkedList<Integer> accountIdList = null;
	public static LinkedList<String> tagList = null;
	public static LinkedList<Stance> modeList = null;
	public CloseableSpinner optionsSpinner;
	public ListView chatList;
	public ImageButton sendButton, voiceButton, scrollToBottomButton;
	public EditText messageInput;
	public Button chatModeButton;
	public CheckBox baubleCheckBox;

	public Timer refreshTimer;
	/**
	 * startRefreshTimer and cancelRefreshTimer both hold this lock, so replacing the timer and
	 * cancelling it cannot interleave.
	 */
	public final Object timerLock = new Object();

	/**
	 * Capped at 60 entries by enqueueMessage and emptied by flushPendingMessages.
	 */
	public final LinkedList<PendingMessage> pendingQueue = new LinkedList<>();
	/**
	 * While true, the message callbacks drop their input unless the game state has in-game chat
	 * enabled.
	 */
	public boolean paused = true;
	public boolean draining = true;

	/**
	 * Target of the options menu, set in onItemClick. An account id of -1 makes the ID, profile
	 * and private-message actions report that the player is not signed in.
	 */
	public CharSequence selectedName = null;
	public int selectedAccountId = -1;
	public String selectedTag = null;

	// the first selection event after the options are shown is ignored
	public int spinnerSkipCount = 0;

	@Override
	public void onPause() {
		super.onPause();
		// Stops the pending one-second ReconnectTask so it does not fire while the fragment is
		// paused.
		cancelRefreshTimer();
	}

	@Override
	public void onResume() {
		super.onResume();
		optionsSpinner.setVisibility(View.GONE);
		// Puts the options spinner back on Cancel. The counter is zeroed first so the selection
		// event from setSelection(0) is swallowed by onItemSelected.
		if (optionsSpinner.getSelectedItemPosition() != 0) {
			spinnerSkipCount = 0;
			optionsSpinner.setSelection(0);
		}
		// Filter 0 shows every message again. Queued messages are then replayed through the normal
		// callbacks.
		chatAdapter.setFilter((byte) 0);
		chatModeButton.setEnabled(true);
		flushPendingMessages();
		refreshChat();
		updateChatMode();
		// sendChatMessage disables this button and starts the timer, and onPause cancelled that
		// timer, so a button that is still disabled needs the timer restarted.
		if (!sendButton.isEnabled()) {
			startRefreshTimer();
		}
	}

	/**
	 * Shows a local server line such as "Connected" followed by a short date and a medium time in
	 * the default locale. Zone 0, group -1 and the SERVER alias mark it as a system message.
	 */
	public final void onConnected() {

		chatAdapter.setFilter((byte) 0);
		refreshChat();

		chatModeButton.setEnabled(true);
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM,
				Locale.getDefault());

		onRoomOpened(0, -1, getString(R.string.SERVER), ElementType.NONE, new byte[0], GuildRank.invalid,
				Stance.MID, getString(R.string.CONNECTED) + " " + df.format(new Date()), false);
	}

	public final void enqueueMessage(PendingMessage msg) {
		// With 60 already queued, the oldest entry is polled off before the add, so the 61st
		// message evicts the first.
		if (pendingQueue.size() >= 60) pendingQueue.poll();
		pendingQueue.add(msg);
	}

	@Override
	public final void onRoomOpened(int zone, int groupNumber, String alias,
			ElementType aliasFont, final byte[] aliasColors, GuildRank guildRank, Stance mode,
			final String message, boolean grayText) {
		// Each message callback uses the same guard: no activity, or paused without in-game chat,
		// means the message is dropped, not queued. Otherwise the work runs on the UI thread.
		MainActivity mainActivity = (MainActivity) this.activity;
		if (mainActivity == null || (paused && !mainActivity.gameState.inGameChatEnabled))
			return;
		final int zoneF = zone, groupF = groupNumber;
		final String aliasF = alias;
		final ElementType fontF = aliasFont;
		final GuildRank guildRankF = guildRank;
		final Stance stanceF = mode;
		final boolean grayF = grayText;
		mainActivity.runOnUiThread(new ChatMessageRunnable(this,groupF,zoneF,aliasF,fontF,aliasColors,guildRankF,stanceF,message,grayF));
	}

	@Override
	public final void onJoinAccepted(final Effect connectionState, String alias, int num) {
		// Code 1 reports a join and code 2 a leave, each as a server line "…GROUP: alias[num]".
		// Any other code shows nothing.
		switch (connectionState.code) {
			case 1:
				onRoomUpdated(0, -1, getString(R.string.SERVER), new byte[0], getString(R.string.new_person_joined)
						+ " " + getString(R.string.GROUP) + ": " + alias + "[" + num + "]", false);
				break;
			case 2:
				onRoomUpdated(0, -1, getString(R.string.SERVER), new byte[0], getString(R.string.person_left) + " "
						+ getString(R.string.GROUP) + ": " + alias + "[" + num + "]", false);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		sendButton.setOnClickListener(this);

		// Only the first instance creates the shared adapter and lists. Later instances reuse
		// them, so earlier messages stay visible.
		if (chatAdapter == null) {
			chatAdapter = new ChatAdapter(this.activity);
			nameList = new LinkedList<>();
			accountIdList = new LinkedList<>();
			tagList = new LinkedList<>();
			modeList = new LinkedList<>();
		}

		messageInput.setOnEditorActionListener(new EditorActionListener(this, 0));
		chatList.setAdapter(chatAdapter);
		chatList.setOnItemClickListener(this);
		// The voice button, the scroll button and the checkbox can be absent from a subclass
		// layout, so they are null-checked here.
		if (voiceButton != null) {
			voiceButton.setOnClickListener(this);
		}
		if (voiceButton != null) {
			voiceButton.setOnLongClickListener(new AccountLongClickListener(this, 0));
		}
		// The scroll-to-bottom button starts hidden, and the scroll listener is installed only
		// when the button exists.
		if (scrollToBottomButton != null) {
			scrollToBottomButton.setOnClickListener(this);
			scrollToBottomButton.setVisibility(View.GONE);
			chatList.setOnScrollListener(new ScrollListener(1, this));
		}

		optionsSpinner.setOnItemSelectedListener(this);

		chatModeButton.setOnClickListener(this);
		chatModeButton.setOnLongClickListener(new AccountLongClickListener(this, 1));

		spinnerSkipCount = 0;
	}

	@Override
	public final void onPlayerList(final Effect connectionState, final int versionInProgress,
			final ArrayList<String> names) {
		// Unlike the message callbacks, this is not gated on paused and is only dropped when there
		// is no activity.
		if (activity != null) {
			PlayerListTask task = new PlayerListTask(this, connectionState, versionInProgress, names, 1);
			activity.runOnUiThread(task);
		}
	}

	@Override
	public final void onMatchStarted(int uid, int version, String playerName, final String message,
			ElementType element, boolean isBold, boolean isItalic, boolean isUnderlined,
			final byte[] color) {
		MainActivity mainActivity = (MainActivity) this.activity;
		if (mainActivity == null || (paused && !mainActivity.gameState.inGameChatEnabled))
			return;

		final int uidF = uid, versionF = version;
		final String playerNameF = playerName;
		final ElementType elementF = element;
		final boolean isBoldF = isBold, isItalicF = isItalic, isUnderlinedF = isUnderlined;

		mainActivity.runOnUiThread(new ChatMessageTask(this,versionF,uidF,playerNameF,elementF,color,message,isBoldF,isItalicF,isUnderlinedF));
	}

	@Override
	public final void onRoomUpdated(final int zone, final int groupNumber, final String alias,
			final byte[] playerColorData, final String message, boolean grayText) {
		MainActivity mainActivity = (MainActivity) this.activity;
		if (mainActivity == null || (paused && !mainActivity.gameState.inGameChatEnabled))
			return;
		final boolean grayF = grayText;
		mainActivity.runOnUiThread(new ChatMessageTask2(this,zone,groupNumber,alias, playerColorData, message,grayF));
	}

	@Override
	public final void onStateUpdate(int uid, int prevVersion, int version, String playerName,
			final byte[] color, final String message, boolean isGhost) {
		MainActivity mainActivity = (MainActivity) this.activity;
		if (mainActivity == null || (paused && !mainActivity.gameState.inGameChatEnabled))
			return;

		final int uidF = uid, versionF = version, prevVersionF = prevVersion;
		final String playerNameF = playerName;
		final boolean isGhostF = isGhost;

		mainActivity.runOnUiThread(new ChatMessagePoster(this,prevVersionF,versionF,uidF,playerNameF,color,message,isGhostF));
	}

	/**
	 * Redraws the list and jumps to the newest row.
	 */
	public final void refreshChat() {
		chatAdapter.notifyDataSetChanged();
		chatList.setSelection(chatAdapter.getCount() - 1);
	}

	public final void flushPendingMessages() {
		// Replays in FIFO order, routing each message to the callback for its kind. Replayed
		// messages pass the same activity and paused guard as live ones. For kind 2, tertiaryId
		// becomes the new version.
		draining = false;
		while (pendingQueue.size() > 0) {
			PendingMessage msg = pendingQueue.poll();
			switch (j1_2.f(msg.kind)) {
				case 0:
					onMatchStarted(msg.primaryId, msg.secondaryId, msg.name, msg.text,
							msg.elementType, msg.flagA, msg.flagB, msg.flagC, msg.data);
					break;
				case 1:
					onRoomOpened(msg.primaryId, msg.secondaryId, msg.name, msg.elementType, msg.data,
							msg.guildRank, msg.stance, msg.text, msg.flagB);
					break;
				case 2:
					onStateUpdate(msg.primaryId, msg.secondaryId, msg.tertiaryId, msg.name,
							msg.data, msg.text, msg.flagB);
					break;
				case 3:
					onRoomUpdated(msg.primaryId, msg.secondaryId, msg.name, msg.data, msg.text,
							msg.flagB);
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == sendButton) {
			sendChatMessage();
		} else if (v == chatModeButton) {
			// In mode TOP the button first walks selectedSlot through slotNumbers, for example
			// 0→1→2 with three entries. The next click resets the slot to 0 and advances the mode
			// code by one, wrapping 3 to 0, unless filter 3 is active, which keeps the mode.
			if (activity.gameState.chatMode == Stance.TOP
					&& selectedSlot < slotNumbers.size() - 1) {
				selectedSlot++;
			} else {
				selectedSlot = 0;
				if (chatAdapter.filterType != 3) {
					activity.gameState.chatMode = Stance.VALUES[(activity.gameState.chatMode.code + 1) < 4 ? (activity.gameState.chatMode.code + 1)
							: 0];
				}
			}
			updateChatMode();
		} else if (v == voiceButton) {
			final MainActivity mainActivity = (MainActivity) activity;
			// The existing comment explains the state; the icons in updateVoiceIcon show state 1
			// as listen and state 2 as on.
			final byte channelType = getVoiceChannelState();
			// the engine's state only counts when it is on this fragment's channel
			AudioEngine audioEngine = mainActivity.audioEngine;
			byte voiceState;
			if (audioEngine.activeChannel != channelType) {
				voiceState = 0;
			} else {
				voiceState = audioEngine.state;
			}
			switch (voiceState) {
				case 0:
					// State 0 shows a warning dialog, whose checkbox can suppress it in future,
					// before the account prompt; once suppressed, the prompt opens directly.
					if (!mainActivity.gameState.dontShowVoiceChatWarning) {
						AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle(mainActivity.getString(R.string.Warning))
								.setPositiveButton(mainActivity.getString(R.string.OK),
										new VoiceDialogClickListener(mainActivity, channelType, 1))
								.setNegativeButton(mainActivity.getString(R.string.CANCEL), null);

						LinearLayout layout = new LinearLayout(mainActivity);
						layout.setOrientation(LinearLayout.VERTICAL);
						TextView messageText = new TextView(mainActivity);
						messageText.setTextColor(PermissionCompat.getColorCompat(mainActivity,
                                    R.color.text_white));
						messageText
								.setText(mainActivity.getString(R.string.voice_chat_prompt));
						CheckBox checkbox = new CheckBox(mainActivity);
						checkbox.setText(mainActivity.getString(R.string.Dont_show_again));
						checkbox.setChecked(false);
						checkbox.setOnCheckedChangeListener(new ToggleCheckListener(6, mainActivity));

						layout.addView(messageText);
						layout.addView(checkbox);

						builder.setView(layout);

						AlertDialog alertDialog = builder.create();
						alertDialog.show();
					} else {
						mainActivity.showAccountPrompt(channelType);
					}
					break;
				case 1:
					// Runtime permissions exist from API 23. Below that RECORD_AUDIO is granted at
					// install, so control 2 is sent at once. If the permission is denied, the
					// request is made and control 2 is not sent here.
					if (android.os.Build.VERSION.SDK_INT < 23) {
						mainActivity.game.sendControl((byte) 2, channelType, mainActivity.sessionId);
					} else {
						final int permissionCheck = PermissionCompat.checkPermission(mainActivity,
                                Manifest.permission.RECORD_AUDIO);
						if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
							mainActivity.game.sendControl((byte) 2, channelType, mainActivity.sessionId);
						} else {
							if (mainActivity.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
								mainActivity.showMessage(1, mainActivity.getString(R.string.Allow_permission_to_enable_voice_recording_));
							}
							mainActivity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 54689);
						}
					}
					break;
				case 2:
					// In state 2 a click sends control 0 for this channel.
					mainActivity.game.sendControl((byte) 0, channelType, mainActivity.sessionId);
					break;
			}
		} else if (v == this.scrollToBottomButton) {
			// Jumps to the last row of the adapter.
			chatList.setSelection(chatAdapter.getCount() - 1);
		}
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			ArrayList<String> names = new ArrayList<>();
			// shownMessages is the filtered view, so the row is mapped to its index in
			// allMessages, which also indexes the parallel lists. If the message is not found,
			// indexOf gives -1, get(-1) throws, and the catch clears the selection without opening
			// the menu.
			int selectedNameIndex = chatAdapter.allMessages.indexOf(chatAdapter.shownMessages
					.get(position));
			selectedName = nameList.get(selectedNameIndex);
			selectedAccountId = accountIdList.get(selectedNameIndex);
			selectedTag = tagList.get(selectedNameIndex);
			Stance selectedMode = modeList.get(selectedNameIndex);
			boolean isBlocked = ((MainActivity) activity).gameState.blockedAccountIds
					.contains(selectedAccountId);

			// Item order must match the position cases in onItemSelected: 0 Cancel, 1
			// Block/Unblock, 2 Report, 3 Copy Message, 4 Copy ID, 5 Profile, 6 Send Message, 7
			// Mute.
			names.add(getString(R.string.CANCEL));
			names.add(isBlocked ? getString(R.string.UNBLOCK) : getString(R.string.BLOCK));
			names.add(getString(R.string.REPORT));
			names.add(getString(R.string.Copy_Message));
			names.add(getString(R.string.Copy_ID));
			names.add(getString(R.string.View_Profile));
			names.add(getString(R.string.Send_Message));

			// Mute (position 7) appears only for a message whose mode is MID, and only when this
			// player's clan role is leader or diamond.
			if (selectedMode == Stance.MID
					&& (activity.gameState.clanRole == GuildRank.leader || activity.gameState.clanRole == GuildRank.diamond)) {
				names.add(getString(R.string.Mute));
			}

			optionsSpinner.setSpinnerEventsListener(new TaskDispatcher(24, this));
			ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,
					R.layout.chat_spinner_item, names);

			optionsSpinner.setAdapter(adapter);
			spinnerSkipCount = 0;
			optionsSpinner.setSelection(0);
			optionsSpinner.setPrompt(selectedName);
			// Places the spinner over the tapped row, then opens it straight away with
			// performClick.
			optionsSpinner.setX(view.getX());
			optionsSpinner.setY(view.getY());

			optionsSpinner.setVisibility(View.VISIBLE);
			optionsSpinner.performClick();
		} catch (Exception ignored) {
			selectedName = "";
			selectedAccountId = -1;
			selectedTag = "";
		}
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (parent == optionsSpinner) {
			// The first event is swallowed and the counter is bumped. The counter is bumped again
			// after each handled choice, so later events keep passing. Position 0 matches no case
			// and only hides the spinner.
			if (spinnerSkipCount == 0) {
				spinnerSkipCount++;
				return;
			}

			switch (position) {
				case 1:
					// Unblocking takes effect immediately, but blocking first asks for
					// confirmation; DialogClickListener code 0 handles the Yes.
					if (((MainActivity) activity).gameState.blockedAccountIds
							.contains(selectedAccountId)) {
						((MainActivity) activity).gameState.unblockAccount(selectedAccountId,
								(MainActivity) activity);
					} else {
						new AlertDialog.Builder(activity)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle(getString(R.string.Are_You_Sure_))
								.setMessage(getString(R.string.BLOCK) + ": " + selectedName)
								.setPositiveButton(getString(R.string.Yes),
										new DialogClickListener(this, 0))
								.setNegativeButton(getString(R.string.No), null).show();
					}
					break;
				case 2:
					// Reporting needs a login ticket; without one the sign-in prompt opens.
					if (((MainActivity) activity).gameState.loginTicket == null) {
						((MainActivity) activity).showSignInPrompt();
					} else {
						new AlertDialog.Builder(activity)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle(getString(R.string.Are_You_Sure_))
								.setMessage(getString(R.string.REPORT) + " " + selectedName + ": " + selectedTag)
								.setPositiveButton(getString(R.string.OK),
										new DialogClickListener(this, 1))
								.setNegativeButton(getString(R.string.CANCEL), null).show();
					}
					break;
				case 3:
					// Copies selectedTag as plain text under the Copy_Message label.
					ClipboardManager cm = (ClipboardManager) activity
							.getSystemService(Context.CLIPBOARD_SERVICE);
					cm.setPrimaryClip(ClipData.newPlainText(getString(R.string.Copy_Message),
							selectedTag + ""));
					activity.showMessage(0, getString(R.string.Copied_to_clipboard_));
					break;
				case 4:
					if (selectedAccountId == -1) {
						activity.showMessage(0, getString(R.string.This_player_is_not_signed_in));
						break;
					}

					cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
					cm.setPrimaryClip(ClipData.newPlainText(getString(R.string.Account_ID),
							selectedAccountId + ""));
					activity.showMessage(0, getString(R.string.Copied_to_clipboard_));
					break;
				case 5:
					if (selectedAccountId == -1) {
						activity.showMessage(0, getString(R.string.This_player_is_not_signed_in));
						break;
					}

					// Profile lookup stores the target id on the activity and clears pendingTarget
					// before sending request 20.
					activity.targetAccountId = selectedAccountId;
					activity.pendingTarget = null;
					activity.sendRequest((byte) 20, (byte) 0);
					break;
				case 6:
					if (((MainActivity) activity).gameState.loginTicket == null) {
						activity.showMessage(0, getString(R.string.Not_signed_in_));
						break;
					}

					if (selectedAccountId == -1) {
						activity.showMessage(0, getString(R.string.This_player_is_not_signed_in));
						break;
					}

					this.messageInput.requestFocus();
					// Prefills the input, for example "/1234 ", with the cursor at the end, so the
					// next send goes down the private-message path of sendChatMessage.
					this.messageInput.setText("/" + this.selectedAccountId + " ");
					this.messageInput.setSelection(this.messageInput.getText().length());
					InputMethodManager imm = (InputMethodManager) this.activity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.showSoftInput(this.messageInput, InputMethodManager.SHOW_IMPLICIT);
					}
					break;
				case 7:
					if (((MainActivity) activity).gameState.loginTicket == null) {
						activity.showMessage(0, getString(R.string.Not_signed_in_));
						break;
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(activity);

					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setTitle(getString(R.string.Mute));
					builder.setMessage(getString(R.string.Clan) + " " + getString(R.string.Mute));
					// The three buttons map to DialogClickListener codes 2 (unmute), 3 (5 min) and
					// 4 (1 hr).
					builder.setPositiveButton(getString(R.string.Unmute),
							new DialogClickListener(this, 2));
					builder.setNeutralButton(getString(R.string.Mute) + " 5min", new DialogClickListener(
							this, 3));
					builder.setNegativeButton(getString(R.string.Mute) + " 1hr", new DialogClickListener(
							this, 4));

					builder.show();

					break;
			}

			optionsSpinner.setVisibility(View.GONE);
			spinnerSkipCount++;
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
		// Hides the spinner when nothing is selected.
		optionsSpinner.setVisibility(View.GONE);
	}

	public final void sendChatMessage() {
		final String message = messageInput.getText().toString();

		boolean ok = true;

		// Without a login ticket, sending is allowed only when protocolState is 0 and a client,
		// host, match or spectate connection exists, or when the text starts with "!kick ".
		if (((MainActivity) activity).gameState.loginTicket == null
				&& !(((MainActivity) activity).game.protocolState == 0
						&& (((MainActivity) activity).clientConnection != null || ((MainActivity) activity).hostConnection != null) || ((MainActivity) activity).game.protocolState == 0
						&& (((MainActivity) activity).matchConnection != null || ((MainActivity) activity).spectateConnection != null))
				&& !message.startsWith("!kick ")) {
			ok = false;
			activity.showMessage(0, getString(R.string.Not_signed_in_));
		}

		// "/<accountId> <text>" sends a private message
		int accountID = -1;
		// Example "/1234 hi": digits run from index 1 to 4, index 5 is a space, so accountID is
		// 1234. "/ hi" parses "" and throws, "/1234" has no space, and an id too large for int
		// throws; all of these keep -1 and are sent as normal chat.
		if (ok && message.length() != 0 && message.charAt(0) == '/') {
			int i;
			for (i = 1; i < message.length() && Character.isDigit(message.charAt(i)); i++)
				;

			if (message.length() != i && message.charAt(i) == ' ') {
				try {
					accountID = Integer.parseInt(message.substring(1, i));
				} catch (Exception ignored) {
				}
			}
		}

		if (accountID != -1) {
			// Skips past the first space: for "/1234 hi", i ends at 6 and "hi" is whispered. For
			// "/1234 " i equals the length and nothing is sent.
			int i = 0;
			while (i < message.length() && message.charAt(i) != ' ')
				i++;
			i++;

			if (i < message.length()) {
				activity.game.sendWhisper(accountID, message.substring(i));
			}
		} else if (ok && message.length() > 0) {
			// Mode code 0 validates the normalized alias first; an invalid alias returns early,
			// leaving the input text and the send button as they were.
			switch (((MainActivity) activity).gameState.chatMode.code) {
				case 0: {
					String alias = TimeUtil
							.normalize(((MainActivity) activity).gameState.playerAlias);
					if (!TimeUtil.isValid(alias)) {
						activity.showMessage(0, getString(R.string.Name_Invalid_) + " (" + alias + ")");
						return;
					}
					ServerConnection server = activity.game;
					if (server.connectionState == Effect.PENDING
							|| server.connectionState == Effect.ACTIVE
							|| server.connectionState == Effect.CLOSED) {
						// The public-only flag is true only in mode LOW with the checkbox present
						// and checked. Connection states other than PENDING, ACTIVE and CLOSED use
						// sendNickname.
						boolean publicOnly = (((MainActivity) activity).gameState.chatMode == Stance.LOW
								&& baubleCheckBox != null && baubleCheckBox.isChecked());
						activity.game.sendBinary(message, alias,
								((MainActivity) activity).gameState.playerAliasFont,
								((MainActivity) activity).gameState.getPlayerAliasColors(),
								publicOnly);
					} else {
						activity.game.sendNickname(message);
					}
					break;
				}
				case 1:
					// Without a clan or a group, the user gets a local server line and nothing is
					// sent.
					if (((MainActivity) activity).gameState.clanName == null) {
						onRoomOpened(0, -1, getString(R.string.SERVER), ElementType.NONE, new byte[0],
								GuildRank.invalid, Stance.MID, getString(R.string.Not_in_a_clan_), false);
					} else {
						activity.game.sendShortText(message);
					}
					break;
				case 2:
					if (activity.game.currentVersion == -1) {
						onRoomUpdated(0, -1, getString(R.string.SERVER), new byte[0],
								getString(R.string.Not_in_a_group_), false);
					} else {
						activity.game.sendAlias(message);
					}
					break;
				case 3: {
					int groupID;
					try {
						// The mode button text is normally slotNumbers.get(selectedSlot), set by
						// updateChatMode; if it does not parse, the list entry is read directly.
						groupID = Integer.parseInt(this.chatModeButton.getText().toString());
					} catch (Exception e) {
						groupID = slotNumbers.get(selectedSlot);
					}
					activity.game.sendWhisper(groupID, message);
					break;
				}
			}
		}

		// Every other path ends here, even a rejected send: the input is cleared, the list jumps
		// to the end, and sending is blocked until the timer task runs.
		messageInput.setText("");
		chatList.setSelection(chatAdapter.getCount() - 1);

		sendButton.setEnabled(false);
		startRefreshTimer();
	}

	/**
	 * Sends text without the sign-in and alias checks of sendChatMessage. Mode 3 and any unlisted
	 * value send nothing.
	 */
	public final void sendToMode(byte mode, String text) {
		switch (mode) {
			case 0:
				activity.game.sendBinary(text,
						TimeUtil.normalize(((MainActivity) activity).gameState.playerAlias),
						((MainActivity) activity).gameState.playerAliasFont,
						((MainActivity) activity).gameState.getPlayerAliasColors(), false);
				break;
			case 1:
				activity.game.sendNickname(text);
				break;
			case 2:
				activity.game.sendShortText(text);
				break;
			case 4:
				activity.game.sendAlias(text);
				break;
		}
	}

	public final void startRefreshTimer() {
		synchronized (timerLock) {
			// Any earlier timer is cancelled first, so repeated calls leave only one
			// ReconnectTask, run once after 1000 ms on a new Timer thread.
			cancelRefreshTimer();
			refreshTimer = new Timer();
			refreshTimer.schedule(new ReconnectTask(2, this), 1000);
		}
	}

	public final void cancelRefreshTimer() {
		synchronized (timerLock) {
			// Safe to call repeatedly: a null timer is skipped and the field is cleared after
			// cancel.
			if (refreshTimer != null) {
				refreshTimer.cancel();
				refreshTimer = null;
			}
		}
	}

	public void updateChatMode() {
		// Falls back through the modes in order: MID without a clan, or with protocolState 0,
		// becomes HIGH unless filter 2 is active. HIGH with currentVersion -1 becomes TOP unless
		// filter 4 is active. TOP with selectedSlot past the end of slotNumbers becomes LOW. With
		// no clan, no group and an empty slotNumbers list, MID ends as LOW in one call.
		if (((MainActivity) activity).gameState.chatMode == Stance.MID
				&& (((MainActivity) activity).gameState.clanName == null || ((MainActivity) activity).game.protocolState == 0)
				&& chatAdapter.filterType != 2) {
			((MainActivity) activity).gameState.chatMode = Stance.HIGH;
		}
		if (((MainActivity) activity).gameState.chatMode == Stance.HIGH
				&& ((MainActivity) activity).game.currentVersion == -1
				&& chatAdapter.filterType != 4) {
			((MainActivity) activity).gameState.chatMode = Stance.TOP;
		}

		if (((MainActivity) activity).gameState.chatMode == Stance.TOP
				&& selectedSlot >= slotNumbers.size()) {
			((MainActivity) activity).gameState.chatMode = Stance.LOW;
		}

		String chatModeName = "";
		// Only code 0 shows the checkbox; each code sets its own label and button color.
		switch (((MainActivity) activity).gameState.chatMode.code) {
			case 0:
				chatModeName = getString(R.string.Public);
				if (baubleCheckBox != null)
					baubleCheckBox.setVisibility(View.VISIBLE);
				chatModeButton.setTextColor(PermissionCompat.getColorCompat(activity, R.color.text_white));
				break;
			case 1:
				chatModeName = getString(R.string.Clan);
				if (baubleCheckBox != null)
					baubleCheckBox.setVisibility(View.GONE);
				chatModeButton.setTextColor(PermissionCompat.getColorCompat(activity, R.color.Gold));
				break;
			case 2:
				chatModeName = getString(R.string.Group);
				if (baubleCheckBox != null)
					baubleCheckBox.setVisibility(View.GONE);
				chatModeButton.setTextColor(groupTextColor);
				break;
			case 3:
				chatModeName = "" + slotNumbers.get(selectedSlot);
				if (baubleCheckBox != null)
					baubleCheckBox.setVisibility(View.GONE);
				chatModeButton.setTextColor(0xFFC0A0FF);
				break;
		}

		chatModeButton.setText(chatModeName);
	}

	public void updateVoiceIcon() {
		final byte channelType = getVoiceChannelState();
		AudioEngine audioEngine = ((MainActivity) activity).audioEngine;
		final byte state;
		// Same effective state as in onClick: 1 shows the listen icon, 2 the on icon, anything
		// else the off icon.
		if (audioEngine.activeChannel != channelType) {
			state = 0;
		} else {
			state = audioEngine.state;
		}
		UUID serviceUuid = GameUtils.serviceUuid;
		voiceButton.setImageResource(state == 1 ? R.drawable.ic_vc_listen
				: (state == 2 ? R.drawable.ic_vc_on : R.drawable.ic_vc_off));
	}

	/**
	 * The channel byte compared with audioEngine.activeChannel and passed with each voice control
	 * request.
	 */
	public abstract byte getVoiceChannelState();

	/**
	 * findViewById returns null for ids missing from the inflated layout, which is why the voice,
	 * scroll and checkbox fields are null-checked elsewhere.
	 */
	public final void bindViews(View v) {
		chatList = v.findViewById(R.id.lvChat);
		sendButton = v.findViewById(R.id.ibSend);
		messageInput = v.findViewById(R.id.etMessageToSend);
		chatModeButton = v.findViewById(R.id.bChatMode);
		optionsSpinner = v.findViewById(R.id.sChatOptions);
		voiceButton = v.findViewById(R.id.ibVoiceChat);
		scrollToBottomButton = v.findViewById(R.id.ibScrollToBottom);
		baubleCheckBox = v.findViewById(R.id.cbBauble);
	}
}
