/*
 * Builds the in-game chat panel and keeps it in step with the chat adapter's channel filter.
 * onCreateView inflates the layout, finds the tabs, voice icons and group controls, and routes
 * every click to a GameChatClickHandler with an action code. updateChatModeUi highlights the tab
 * matching the filter, shows the group row only for GROUP, sets the create button text and enables
 * the account-only tabs; updateVoiceIcon then picks which voice icons show. onResume registers the
 * fragment as a game-client chat listener, onPause removes it, and onActivityPaused turns
 * buffering back on.
 */
package software.torrozo.nebulous.application;

import app.game.ChatScope;
import app.ui2.GameChatClickHandler;
import app.voice.ChannelType;
import app.voice.ListeningState;
import ui.adapter.ChatAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import software.torrozo.nebulous.R;

/**
 * The in-game chat panel. The fragment is in gameClient.chatListeners from resetChatView until
 * onLeaveChat (onResume until onPause), so it keeps collecting messages while hidden.
 */
public class GameChatFragment extends ChatFragment2 {
    public final static int DEFAULT_TAB = 0;

    public ImageButton helpButton, closeButton, optionsButton;
    public Button allButton, gameButton, clanButton, groupButton, pmButton, createButton;
    /**
     * Filled in onCreateView in the order all, game, clan, group, PM; updateChatModeUi marks each
     * one unselected before highlighting one.
     */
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
        return ChannelType.fromByte(getVoiceChannelState());
    }

    /**
     * Maps the filter's ordinal to a voice channel byte: ordinals 2, 3 and 4 pass through
     * unchanged and every other ordinal gives 0, so ordinal 3 yields 3 while ordinal 1 yields 0.
     */
    public final byte getVoiceChannelState() {

        switch (chatAdapter.getChannelFilter().ordinal()) {
            case 3:
                return 3;
            case 4:
                return 4;
            case 2:
                return 2;
        }
        return 0;
    }

    /**
     * Replays the messages that came in while the panel was hidden.
     */
    public void refreshMessages() {
        // Pending messages are flushed before the adapter is notified, so the single redraw
        // already includes them.
        flushPendingMessages();
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Everything is read once the panel is open: the list jumps to the newest row.
     */
    public void clearUnread() {
        // The newest row sits at getCount() - 1, which is -1 when the adapter is empty.
        chatList.setSelection(chatAdapter.getCount() - 1);
        // scrollToBottomButton can be null, so it is checked before being hidden.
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
    public void onPause() {
        super.onPause();
        // Removing the listener here balances the add that onResume makes through resetChatView.
        onLeaveChat();
    }

    public final void onLeaveChat() {
        this.activity.gameClient.chatListeners.remove(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        resetChatView();
    }

    public final void resetChatView() {
        // It registers before updateChatModeUi so the view reflects the current game state.
        this.activity.gameClient.chatListeners.add(this);
        updateChatModeUi();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_game_chat, container, false);
        bindViews(view);

        this.hideWhenHidden = true;

        // Each newly created view resets the activity's chat mode to PUBLIC.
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
        // The close button also serves as chatToggle, the view that is moved when the panel is
        // mirrored.
        chatToggle = closeButton;

        tabButtons = new Button[]{allButton, gameButton, clanButton, groupButton, pmButton};

        createButton = (Button) view.findViewById(R.id.bCreate);
        // Join and leave stay local: they only need click handlers and are not touched again.
        Button joinButton = (Button) view.findViewById(R.id.bJoin);
        Button leaveButton = (Button) view.findViewById(R.id.bLeave);

        groupLayout = (LinearLayout) view.findViewById(R.id.llGroup);
        // llGroup is null-checked here and stays hidden until updateChatModeUi shows it for the
        // group tab.
        if (groupLayout != null)
            groupLayout.setVisibility(View.GONE);

        // Each handler gets the action code it acts on: 0, 2, 3, 4 and 5 for the tabs, 6 to 8 for
        // create, join and leave, 9 for options, 10 for close and 1 for help.
        allButton.setOnClickListener(new GameChatClickHandler(this, 0));
        gameButton.setOnClickListener(new GameChatClickHandler(this, 2));
        clanButton.setOnClickListener(new GameChatClickHandler(this, 3));
        groupButton.setOnClickListener(new GameChatClickHandler(this, 4));
        pmButton.setOnClickListener(new GameChatClickHandler(this, 5));
        createButton.setOnClickListener(new GameChatClickHandler(this, 6));
        joinButton.setOnClickListener(new GameChatClickHandler(this, 7));
        leaveButton.setOnClickListener(new GameChatClickHandler(this, 8));
        optionsButton.setOnClickListener(new GameChatClickHandler(this, 9));
        closeButton.setOnClickListener(new GameChatClickHandler(this, 10));
        helpButton.setOnClickListener(new GameChatClickHandler(this, 1));
        return view;
    }

    @Override
    public final void updateChatModeUi() {
        super.updateChatModeUi();

        // The group row is visible only while the filter is GROUP.
        this.groupLayout.setVisibility(chatAdapter.getChannelFilter() == ChatAdapter.ChatChannel.GROUP ? View.VISIBLE : View.GONE);

        // A groupId of -1 shows the CREATE text; any other id shows COPY_ID.
        createButton.setText(getString(activity.gameClient.groupId == -1 ? R.string.CREATE : R.string.COPY_ID));

        // All tabs are reset first so that at most one ends up highlighted, and none if the filter
        // matches no case below.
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
        // The profile's ordinal picks the tab icon that may show: 0 game, 2 clan, 3 PM, 4 group; 1
        // or any other value leaves muteView null, so no tab icon appears.
        byte state = (byte) activity.dataStore.getProfile().ordinal();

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

        // All four tab icons are hidden first, so at most one is visible after this call.
        gameVoiceIcon.setVisibility(View.GONE);
        clanVoiceIcon.setVisibility(View.GONE);
        groupVoiceIcon.setVisibility(View.GONE);
        pmVoiceIcon.setVisibility(View.GONE);

        int resId = R.drawable.ic_vc_off;

        // The state's ordinal picks the drawable: 0 keeps ic_vc_off, 1 gives ic_vc_listen, 2 gives
        // ic_vc_on, and any value above 2 falls back to ic_vc_off.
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

        // A tab icon shows only when a tab was picked and the drawable is not off; profile ordinal
        // 2 with state 1 shows the clan icon as ic_vc_listen.
        if ((muteView != null) && (resId != R.drawable.ic_vc_off)) {
            muteView.setImageResource(resId);
            muteView.setVisibility(View.VISIBLE);
        }

        // The activity's status icon depends on the state alone: it hides only for 0, so a state
        // above 2 shows it with the off drawable.
        if (mode == 0)
            activity.voiceChatStatusIcon.setVisibility(View.GONE);
        else {
            activity.voiceChatStatusIcon.setImageResource(resId);
            activity.voiceChatStatusIcon.setVisibility(View.VISIBLE);
        }
    }
}
