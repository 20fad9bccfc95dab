/*
 * Handles dialog button presses on the tourney screen, with caseIndex choosing the action. Each
 * case reads the fragment's activity and does nothing if it is null. Cases 0, 2, 3 and the default
 * send a two-byte request to the activity, and cases 1 and 4 start a game. Cases 3 and the default
 * send the same request (27, 0).
 */
package app.ui2;

import android.content.DialogInterface;

import software.torrozo.nebulous.application.MainActivity;

public final class DialogButtonListener2 implements DialogInterface.OnClickListener {
    public final int caseIndex;
    public final TourneyFragment owner;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int index = this.caseIndex;
        ThemedFragment fragment = this.owner;

        switch (index) {
            case 0:
                {
                    int defaultState = TourneyFragment.DEFAULT_STATE;
                    MainActivity mainActivity = fragment.activity;
                    if (mainActivity != null) {
                        // The static select mode is set before the request is sent, so it is
                        // already in place when the response is handled.
                        FriendSelectFragment.selectMode = 2;
                        mainActivity.sendRequest((byte) 53, (byte) 0);
                    }
                    return;
                }
            case 1:
                {
                    int defaultState = TourneyFragment.DEFAULT_STATE;
                    MainActivity mainActivity2 = fragment.activity;
                    if (mainActivity2 != null) {
                        boolean mayhem = mainActivity2.gameState.mayhem;
                        // The game is started with mode byte 1 and the current mayhem setting,
                        // with the third argument fixed to true.
                        mainActivity2.game.startGame((byte) 1, mayhem, true, -1);
                    }
                    return;
                }
            case 2:
                {
                    int defaultState = TourneyFragment.DEFAULT_STATE;
                    MainActivity mainActivity3 = fragment.activity;
                    if (mainActivity3 != null) {
                        // As in case 0, the static mode is stored before request 44 is sent.
                        ClanmateSelectFragment.mode = 3;
                        mainActivity3.sendRequest((byte) 44, (byte) 0);
                    }
                    return;
                }
            case 3:
                {
                    int defaultState = TourneyFragment.DEFAULT_STATE;
                    MainActivity mainActivity4 = fragment.activity;
                    if (mainActivity4 != null) {
                        mainActivity4.sendRequest((byte) 27, (byte) 0);
                    }
                    return;
                }
            case 4:
                {
                    int defaultState = TourneyFragment.DEFAULT_STATE;
                    MainActivity mainActivity5 = fragment.activity;
                    if (mainActivity5 != null) {
                        boolean mayhem2 = mainActivity5.gameState.mayhem;
                        boolean extraFlag = mainActivity5.extraFlag;
                        // Differs from case 1 only in the third argument, which comes from the
                        // activity's extraFlag instead of being fixed to true.
                        mainActivity5.game.startGame((byte) 1, mayhem2, extraFlag, -1);
                    }
                    return;
                }
            default:
                {
                    int defaultState = TourneyFragment.DEFAULT_STATE;
                    MainActivity mainActivity6 = fragment.activity;
                    if (mainActivity6 != null) {
                        mainActivity6.sendRequest((byte) 27, (byte) 0);
                    }
                    return;
                }
        }
    }

    public DialogButtonListener2(TourneyFragment fragment, int caseIndex) {
        this.caseIndex = caseIndex;
        this.owner = fragment;
    }
}
