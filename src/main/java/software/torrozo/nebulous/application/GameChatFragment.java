package software.torrozo.nebulous.application;

import app.game.Stance;
import app.ui2.ChatFragment;
import app.ui2.GameChatClickHandler;
import app.ui2.ThemedFragment;
import app.util.DisplayUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.UUID;

import software.torrozo.nebulous.R;

/**
 * The fragment is in game.listeners from resetChatView until onLeaveChat.
 */
public class GameChatFragment extends ChatFragment {
    public final static int DEFAULT_TAB = 0;

    public ImageButton helpButton, closeButton, optionsButton;
    public Button allButton, gameButton, clanButton, groupButton, pmButton, createButton;
    public Button[] tabButtons;
    public ImageView gameVoiceIcon, clanVoiceIcon, groupVoiceIcon, pmVoiceIcon;

    public LinearLayout stateButtonsLayout;
    public LinearLayout helpButtonsLayout;

    public LinearLayout groupLayout;

    public boolean initialized;

    public GameChatFragment() {
        this.initialized = true;
    }

    @Override
    public final byte getVoiceChannelState() {

        // Channels 2, 3 and 4 map to the same state value; any other channel, including 0 and 1,
        // gives 0.
        switch (chatAdapter.channel) {
            case 3:
                return 3;
            case 4:
                return 4;
            case 2:
                return 2;
        }
        return 0;
    }

    @Override
    public final void onLeaveChat() {
        super.onLeaveChat();
        // This undoes the registration made in resetChatView. A reset without a later leave leaves
        // the fragment registered.
        this.activity.game.listeners.remove(this);
    }

    @Override
    public final void resetChatView() {
        super.resetChatView();
        // It registers before updateChatMode so the view reflects the current game state.
        this.activity.game.listeners.add(this);
        updateChatMode();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_chat, container, false);
        bindViews(view);

        this.paused = true;

        activity.gameState.stance = Stance.LOW;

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

        // The order matters only for resetting backgrounds; create, join and leave are not tabs,
        // so their backgrounds are left alone.
        tabButtons = new Button[]{allButton, gameButton, clanButton, groupButton, pmButton};

        createButton = (Button) view.findViewById(R.id.bCreate);
        Button joinButton = (Button) view.findViewById(R.id.bJoin);
        Button leaveButton = (Button) view.findViewById(R.id.bLeave);

        groupLayout = (LinearLayout) view.findViewById(R.id.llGroup);
        // llGroup is null-checked here and stays hidden until updateChatMode shows it for channel
        // 4.
        if (groupLayout != null)
            groupLayout.setVisibility(View.GONE);

        // Each button gets a distinct action code from 0 to 10; help uses 1.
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
    public final void updateChatMode() {
        super.updateChatMode();

        this.groupLayout.setVisibility(chatAdapter.channel == 4 ? View.VISIBLE : View.GONE);

        // A groupId of -1 offers CREATE; any other value offers COPY_ID.
        createButton.setText(getString(activity.game.groupId == -1 ? R.string.CREATE : R.string.COPY_ID));

        // All tabs are reset first so only the current channel's tab is highlighted. An unmatched
        // channel leaves none selected.
        for (Button b : tabButtons)
            b.setBackgroundResource(R.drawable.menu_background_unselected);

        switch (chatAdapter.channel) {
            case 0:
                allButton.setBackgroundResource(R.drawable.menu_background_selected);
                break;
            case 2:
                clanButton.setBackgroundResource(R.drawable.menu_background_selected);
                break;
            case 3:
                pmButton.setBackgroundResource(R.drawable.menu_background_selected);
                break;
            case 4:
                groupButton.setBackgroundResource(R.drawable.menu_background_selected);
                break;
            case 1:
                gameButton.setBackgroundResource(R.drawable.menu_background_selected);
                break;
        }

        // The clan, PM and group tabs need both a profile and a nonzero accountId, and are enabled
        // or disabled together.
        if (activity.gameState.profile != null && activity.game.accountId != 0) {
            ThemedFragment.setButtonEnabled(clanButton, true);
            ThemedFragment.setButtonEnabled(pmButton, true);
            ThemedFragment.setButtonEnabled(groupButton, true);
        } else {
            ThemedFragment.setButtonEnabled(clanButton, false);
            ThemedFragment.setButtonEnabled(pmButton, false);
            ThemedFragment.setButtonEnabled(groupButton, false);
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

        UUID voiceId = DisplayUtils.APP_UUID;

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
