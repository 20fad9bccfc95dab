package software.torrozo.nebulous.application;

import app.game.ChatScope;
import app.voice.ChannelType;
import app.voice.ListeningState;
import ui.adapter.ChatAdapter;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import software.torrozo.nebulous.R;

/**
 * The in-game chat panel. The fragment is in gameClient.chatListeners from onViewCreated until
 * onDestroyView, so it keeps collecting messages while hidden.
 */
public class GameChatFragment extends ChatFragment2 {
    public final static int DEFAULT_TAB = 0;

    public ImageButton helpButton, closeButton, optionsButton;
    public Button allButton, gameButton, clanButton, groupButton, pmButton, createButton, joinButton, leaveButton;
    public Button[] tabButtons;
    public ImageView gameVoiceIcon, clanVoiceIcon, groupVoiceIcon, pmVoiceIcon;

    public LinearLayout stateButtonsLayout;
    public LinearLayout helpButtonsLayout;

    public LinearLayout groupLayout;

    /**
     * MainActivity.rearrangeViews mirrors the panel: it re-adds messageView and inputLayout to
     * chatDrawer in the order of the chosen hand side and moves chatToggle to the other side.
     */
    public LinearLayout chatDrawer, inputLayout, messageView;
    public View chatToggle;

    public boolean initialized;

    public GameChatFragment() {
        this.initialized = true;
    }

    /**
     * The voice channel follows the tab. The all and game tabs both use the game channel.
     */
    @Override
    public final ChannelType getCurrentChannel() {
        switch (chatAdapter.getChannelFilter()) {
            case PM:
                return ChannelType.PM;
            case GROUP:
                return ChannelType.GROUP;
            case CLAN:
                return ChannelType.CLAN;
        }
        return ChannelType.GAME;
    }

    /**
     * Replays the messages that came in while the panel was hidden.
     */
    public void refreshMessages() {
        flushPendingMessages();
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Everything is read once the panel is open: the list jumps to the newest row.
     */
    public void clearUnread() {
        chatList.setSelection(chatAdapter.getCount() - 1);
        if (scrollToBottomButton != null)
            scrollToBottomButton.setVisibility(View.GONE);
    }

    /**
     * While the activity is paused the panel is not shown, so messages are buffered again until
     * the next refreshMessages.
     */
    public void onActivityPaused() {
        bufferWhenHidden = true;
        hideKeyboard();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.gameClient.chatListeners.add(this);
    }

    @Override
    public void onDestroyView() {
        // This undoes the registration made in onViewCreated.
        if (activity != null)
            activity.gameClient.chatListeners.remove(this);
        super.onDestroyView();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_chat, container, false);
        bindViews(view);

        activity.settings.chatMode = ChatScope.PUBLIC;

        chatDrawer = (LinearLayout) view.findViewById(R.id.llChatDrawer);
        inputLayout = (LinearLayout) view.findViewById(R.id.llChatInput);
        messageView = (LinearLayout) view.findViewById(R.id.llChatMessages);

        this.stateButtonsLayout = (LinearLayout) view.findViewById(R.id.llChatButtonsState);
        this.helpButtonsLayout = (LinearLayout) view.findViewById(R.id.llChatButtonsHelp);

        closeButton = (ImageButton) view.findViewById(R.id.ibClose);
        helpButton = (ImageButton) view.findViewById(R.id.ibHelp);
        allButton = (Button) view.findViewById(R.id.bAll);
        gameButton = (Button) view.findViewById(R.id.bGame);
        clanButton = (Button) view.findViewById(R.id.bClan);
        groupButton = (Button) view.findViewById(R.id.bGroup);
        pmButton = (Button) view.findViewById(R.id.bPM);

        gameVoiceIcon = (ImageView) view.findViewById(R.id.ivGameVoiceChat);
        clanVoiceIcon = (ImageView) view.findViewById(R.id.ivClanVoiceChat);
        groupVoiceIcon = (ImageView) view.findViewById(R.id.ivGroupVoiceChat);
        pmVoiceIcon = (ImageView) view.findViewById(R.id.ivPMVoiceChat);

        optionsButton = (ImageButton) view.findViewById(R.id.ibOptions);
        chatToggle = closeButton;

        // The order matters only for resetting backgrounds; create, join and leave are not tabs,
        // so their backgrounds are left alone.
        tabButtons = new Button[]{allButton, gameButton, clanButton, groupButton, pmButton};

        createButton = (Button) view.findViewById(R.id.bCreate);
        joinButton = (Button) view.findViewById(R.id.bJoin);
        leaveButton = (Button) view.findViewById(R.id.bLeave);

        groupLayout = (LinearLayout) view.findViewById(R.id.llGroup);
        // llGroup is null-checked here and stays hidden until updateChatModeUi shows it for the
        // group tab.
        if (groupLayout != null)
            groupLayout.setVisibility(View.GONE);

        for (View b : new View[]{allButton, gameButton, clanButton, groupButton, pmButton, createButton, joinButton, leaveButton, optionsButton, closeButton})
            b.setOnClickListener(this);
        return view;
    }

    /**
     * Each tab filters the list to its channel and picks the matching scope; only the all and PM
     * tabs leave Send enabled.
     */
    private void selectTab(ChatAdapter.ChatChannel channel, ChatScope scope, boolean sendEnabled) {
        activity.settings.chatMode = scope;
        chatAdapter.setFilter(channel);
        sendButton.setEnabled(sendEnabled);
        updateChatModeUi();
        refreshMessages();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v == allButton)
            selectTab(ChatAdapter.ChatChannel.ALL, ChatScope.PUBLIC, true);
        else if (v == gameButton)
            selectTab(ChatAdapter.ChatChannel.GAME, ChatScope.PUBLIC, false);
        else if (v == clanButton)
            selectTab(ChatAdapter.ChatChannel.CLAN, ChatScope.CLAN, false);
        else if (v == groupButton)
            selectTab(ChatAdapter.ChatChannel.GROUP, ChatScope.GROUP, false);
        else if (v == pmButton) {
            // Switching to this tab also resets replyIndex to 0.
            replyIndex = 0;
            selectTab(ChatAdapter.ChatChannel.PM, ChatScope.PM_REPLY, true);
        } else if (v == createButton) {
            // Without a group a new one is created; in a group the button copies its id.
            if (activity.gameClient.groupId == -1)
                activity.gameClient.createGroupChat();
            else {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.GROUP), activity.gameClient.groupId + ""));
                Toast.makeText(activity, getString(R.string.Copied_to_clipboard_), Toast.LENGTH_SHORT).show();
            }
        } else if (v == joinButton) {
            EditText text = new EditText(activity);
            text.setInputType(InputType.TYPE_CLASS_NUMBER);
            new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.Specify_Group_ID))
                    .setView(text)
                    .setPositiveButton(getString(R.string.OK), (dia, btn) -> {
                        try {
                            activity.gameClient.joinGroupChat(Integer.parseInt(text.getText().toString()));
                        } catch (NumberFormatException e) {
                            Toast.makeText(activity, getString(R.string.Not_found_), Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setNegativeButton(getString(R.string.CANCEL), null).show();
        } else if (v == leaveButton) {
            // Leaving asks for confirmation; No only dismisses the dialog.
            new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.Are_You_Sure_))
                    .setMessage(getString(R.string.LEAVE) + " " + getString(R.string.GROUP))
                    .setPositiveButton(getString(R.string.Yes), (dia, btn) -> activity.gameClient.leaveGroupChat())
                    .setNegativeButton(getString(R.string.No), null).show();
        } else if (v == optionsButton) {
            // The three buttons set the chat text size, small to large.
            new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.CHAT) + " " + getString(R.string.OPTIONS))
                    .setMessage(getString(R.string.Choose_Text_Size))
                    .setPositiveButton("10", (dia, btn) -> setTextSize(10f))
                    .setNeutralButton("12", (dia, btn) -> setTextSize(12f))
                    .setNegativeButton("16", (dia, btn) -> setTextSize(16f)).show();
        } else if (v == closeButton) {
            // The keyboard is hidden before going back so it does not stay open over the game.
            hideKeyboard();
            activity.onBackPressed();
        }
    }

    private void setTextSize(float sizeDP) {
        activity.settings.chatTextSizeDP = sizeDP;
        chatAdapter.notifyDataSetChanged();
    }

    @Override
    public final void updateChatModeUi() {
        super.updateChatModeUi();

        this.groupLayout.setVisibility(chatAdapter.getChannelFilter() == ChatAdapter.ChatChannel.GROUP ? View.VISIBLE : View.GONE);

        // A groupId of -1 offers CREATE; any other value offers COPY_ID.
        createButton.setText(getString(activity.gameClient.groupId == -1 ? R.string.CREATE : R.string.COPY_ID));

        // All tabs are reset first so only the current channel's tab is highlighted. An unmatched
        // channel leaves none selected.
        for (Button b : tabButtons)
            b.setBackgroundResource(R.drawable.menu_background_unselected);

        switch (chatAdapter.getChannelFilter()) {
            case ALL:
                allButton.setBackgroundResource(R.drawable.menu_background_selected);
                break;
            case CLAN:
                clanButton.setBackgroundResource(R.drawable.menu_background_selected);
                break;
            case PM:
                pmButton.setBackgroundResource(R.drawable.menu_background_selected);
                break;
            case GROUP:
                groupButton.setBackgroundResource(R.drawable.menu_background_selected);
                break;
            case GAME:
                gameButton.setBackgroundResource(R.drawable.menu_background_selected);
                break;
        }

        // The clan, PM and group tabs need both a login ticket and a nonzero accountId, and are
        // enabled or disabled together.
        if (activity.settings.loginTicket != null && activity.account.getAccountId() != 0) {
            setButtonState(clanButton, true);
            setButtonState(pmButton, true);
            setButtonState(groupButton, true);
        } else {
            setButtonState(clanButton, false);
            setButtonState(pmButton, false);
            setButtonState(groupButton, false);
        }

        updateVoiceIcon();
    }

    @Override
    public final void updateVoiceIcon() {
        super.updateVoiceIcon();
        ImageView muteView = null;
        byte state = (byte) activity.dataStore.getProfile().ordinal();

        // For any lastState other than 0, 2, 3 or 4, muteView stays null and no tab icon appears.
        switch (state) {
            case 0:
                muteView = gameVoiceIcon;
                break;
            case 3:
                muteView = pmVoiceIcon;
                break;
            case 4:
                muteView = groupVoiceIcon;
                break;
            case 2:
                muteView = clanVoiceIcon;
                break;
        }

        // Every tab icon is hidden first so an icon from a previous state does not linger.
        gameVoiceIcon.setVisibility(View.GONE);
        clanVoiceIcon.setVisibility(View.GONE);
        groupVoiceIcon.setVisibility(View.GONE);
        pmVoiceIcon.setVisibility(View.GONE);

        int resId = R.drawable.ic_vc_off;

        // Mode 1 gives listen and mode 2 gives on; mode 0 and any other value keep off.
        byte mode = (byte) activity.dataStore.stateFor(activity.dataStore.getProfile()).ordinal();
        if (mode != 0) {
            if (mode != 2) {
                if (mode == 1) {
                    resId = R.drawable.ic_vc_listen;
                }
            } else {
                resId = R.drawable.ic_vc_on;
            }
        }

        // A tab icon is shown only when voice is not off.
        if ((muteView != null) && (resId != R.drawable.ic_vc_off)) {
            muteView.setImageResource(resId);
            muteView.setVisibility(View.VISIBLE);
        }

        // The status icon is hidden only for mode 0. Unrecognized modes still show it with
        // ic_vc_off.
        if (mode == 0)
            activity.voiceChatStatusIcon.setVisibility(View.GONE);
        else {
            activity.voiceChatStatusIcon.setImageResource(resId);
            activity.voiceChatStatusIcon.setVisibility(View.VISIBLE);
        }
    }
}
