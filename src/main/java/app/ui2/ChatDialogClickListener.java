/*
 * Handles a chat dialog's button, with the action fixed at construction by mode rather than by the
 * which argument, which is ignored. Mode 0 leaves the group chat, turns group voice off if it is
 * on the group channel, and closes the screen. Modes 1, 2 and any other value set the chat text
 * size to 9, 12 or 16 dp and redraw the chat. Each branch does nothing when the fragment has no
 * activity.
 */
package app.ui2;

import android.content.DialogInterface;

import app.model.AudioPipeline;
import app.voice.ChannelType;
import app.voice.ListeningState;
import software.torrozo.nebulous.application.GameChatFragment;
import software.torrozo.nebulous.application.MainActivity;

public final class ChatDialogClickListener implements DialogInterface.OnClickListener
{
    public final int mode;
    public final GameChatFragment fragment;

    public ChatDialogClickListener(GameChatFragment fragment, int mode)
    {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        switch(mode)
        {
            // Mode 0 leaves the group chat.
            case 0:
            {
                MainActivity activity = fragment.activity;
                if (activity != null)
                {
                    activity.gameClient.leaveGroupChat();
                    AudioPipeline transitionHelper = fragment.activity.dataStore;
                    // Voice is switched off only when it is on the group channel. Otherwise the
                    // chat just closes.
                    if (transitionHelper.getProfile() == ChannelType.GROUP)
                        transitionHelper.setState(ListeningState.OFF, ChannelType.GROUP);
                    // The screen closes only after the leave call and the voice change, so the
                    // group state is already updated when it goes.
                    fragment.activity.onBackPressed();
                }
                break;
            }
            case 1:
                if (fragment.activity != null)
                {
                    // The size is written to settings before refreshChat so that the redraw picks
                    // up the new value.
                    fragment.activity.settings.chatTextSizeDP = 9.0f;
                    fragment.refreshChat();
                }
                break;
            case 2:
                if (fragment.activity != null)
                {
                    fragment.activity.settings.chatTextSizeDP = 12.0f;
                    fragment.refreshChat();
                }
                break;
            // Default covers mode 3 and any value outside 0 to 2, so an unexpected mode still gets
            // the largest size.
            default:
                if (fragment.activity != null)
                {
                    fragment.activity.settings.chatTextSizeDP = 16.0f;
                    fragment.refreshChat();
                }
                break;
        }
    }
}
