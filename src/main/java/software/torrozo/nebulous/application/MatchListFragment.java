/*
 * Shows the battle royale match list along with the player's registration status, the prize and
 * the registrant count, and lets the player register, unregister or join their match. While
 * resumed it is a battle royale listener of the game client, asks for the list and status once,
 * and a timer asks for the status again every second. The client callbacks are posted to the UI
 * thread, where they store status, prize and count and redraw through updateView. onPause removes
 * the listener and stops the timer.
 */
package software.torrozo.nebulous.application;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import battle.BattleAction;
import battle.BattleEntry;
import royale.BattleRoyaleListener;
import software.torrozo.nebuluous_engine.tourneys.TourneyGoerStatus;
import app.util.DisplayUtils;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import software.torrozo.nebulous.R;

import ui.adapter.GameListAdapter;

public class MatchListFragment extends AccountHeaderFragment implements View.OnClickListener, BattleRoyaleListener
{
    public static final String TAG = MatchListFragment.class.getName();

    ListView matchList;
    TextView prizeText, countText, statusText;
    RelativeLayout loadingLayout;
    Button doneButton, actionButton, enterMyMatchButton;
    GameListAdapter matchAdapter;

    /**
     * Guards creating and cancelling refreshTimer.
     */
    private final Object lock = new Object();
    private Timer refreshTimer;

    int registrantCount = 0, prizeAmount = -1;
    TourneyGoerStatus status = TourneyGoerStatus.INVALID;

    /**
     * With false it asks for the full list and shows the loading overlay; with true, as the timer
     * uses it, it asks only for the status. Both cases request the status.
     */
    private void setLoading(boolean isLoading)
    {
        if (!isLoading)
        {
            activity.gameClient.requestBattleRoyaleList();
            loadingLayout.setVisibility(View.VISIBLE);
        }

        activity.gameClient.requestBattleStatus();
    }

    /**
     * Cancels any earlier timer first, so repeated resumes never leave two timers polling.
     */
    private void startRefreshTimer()
    {
        synchronized (lock)
        {
            stopRefreshTimer();

            // Polls the battle status once a second on the UI thread
            refreshTimer = new Timer();
            // The first run comes after 1000 ms and then every 1000 ms; run() is on the Timer
            // thread, so the work is posted to the UI thread.
            refreshTimer.scheduleAtFixedRate(new TimerTask()
            {
                @Override
                public void run()
                {
                    if (activity == null)
                        return;

                    activity.runOnUiThread(() -> refreshLoading());
                }

                private void refreshLoading()
                {
                    // Checked again because the activity can be gone between posting and running.
                    if (activity == null)
                        return;

                    setLoading(true);
                }
            }, 1000, 1000);
        }
    }

    private void stopRefreshTimer()
    {
        synchronized (lock)
        {
            if (refreshTimer != null)
            {
                refreshTimer.cancel();
                refreshTimer = null;
            }
        }
    }

    /**
     * A negative prize shows "---"; the count is shown out of a fixed 16, for example 5
     * registrants becomes "Registrants 5/16".
     */
    private void updateView()
    {
        prizeText.setText(prizeAmount < 0 ? "---" : getString(R.string.The_winner_will_receive_x_plasma_, NumberFormat.getNumberInstance().format(prizeAmount)));
        countText.setText(getString(R.string.Registrants) + " " + NumberFormat.getNumberInstance(Locale.getDefault()).format(registrantCount) + "/16");

        statusText.setText(DisplayUtils.getLoginStatusName(status, getResources()));
        switch (status)
        {
            case UNREGISTERED:
                statusText.setTextColor(getResources().getColor(R.color.Red));
                actionButton.setText(getString(R.string.Register));
                actionButton.setEnabled(true);
                break;
            case REGISTERED:
                statusText.setTextColor(getResources().getColor(R.color.LimeGreen));
                actionButton.setText(getString(R.string.Unregister));
                actionButton.setEnabled(true);
                break;
            // During a match the action button is disabled and only "enter my match" is enabled.
            case COMPETING:
                statusText.setTextColor(getResources().getColor(R.color.Yellow));
                actionButton.setText(getString(R.string.Register));
                actionButton.setEnabled(false);
                break;
            default:
                statusText.setTextColor(getResources().getColor(R.color.text_white));
                actionButton.setText(getString(R.string.Register));
                actionButton.setEnabled(false);
                break;
        }

        enterMyMatchButton.setEnabled(status == TourneyGoerStatus.COMPETING);

        updateHeaderMode(HeaderMode.ACCOUNT);
    }

    /**
     * Takes prizeAmount before registrantCount, the reverse of onBattleRoyaleList's order, which
     * passes them to match; it replaces the adapter contents and hides the loading overlay.
     */
    private void applyMatches(List<BattleEntry> list, TourneyGoerStatus status, int prizeAmount, int registrantCount)
    {
        if (activity == null)
            return;

        matchAdapter.clear();
        matchAdapter.addAll(list);
        matchAdapter.notifyDataSetChanged();

        loadingLayout.setVisibility(View.GONE);

        this.status = status;
        this.prizeAmount = prizeAmount;
        this.registrantCount = registrantCount;
        updateView();
    }

    /**
     * A status-only update that leaves the list and the prize as they were.
     */
    private void applyStatus(TourneyGoerStatus status, int registrantCount)
    {
        if (activity == null)
            return;

        this.status = status;
        this.registrantCount = registrantCount;
        updateView();
    }

    @Override
    public void onBattleRoyaleStatus(TourneyGoerStatus status, int registrantCount)
    {
        if (activity == null)
            return;

        // View updates must run on the UI thread, so the update is posted there.
        activity.runOnUiThread(() -> applyStatus(status, registrantCount));
    }

    @Override
    public void onBattleRoyaleList(List<BattleEntry> list, TourneyGoerStatus status, int registrantCount, int prizeAmount)
    {
        if (activity == null)
            return;

        activity.runOnUiThread(() -> applyMatches(list, status, prizeAmount, registrantCount));
    }


    @Override
    public void onClick(View view)
    {
        if (view == doneButton)
        {
            activity.onBackPressed();
        }
        else if (view == enterMyMatchButton)
        {
            activity.gameClient.sendBattleRoyaleAction(BattleAction.JOIN_MY_MATCH);
        }
        else if (view == actionButton)
        {
            // Other statuses send nothing, which matches updateView disabling the button for them.
            switch (status)
            {
                case UNREGISTERED:
                    activity.gameClient.sendBattleRoyaleAction(BattleAction.REGISTER);
                    break;
                case REGISTERED:
                    activity.gameClient.sendBattleRoyaleAction(BattleAction.UNREGISTER);
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_battle_royale, container, false);
            super.bindViews(view);

            matchList = view.findViewById(R.id.lvMatches);
            statusText = view.findViewById(R.id.tvStatus);
            prizeText = view.findViewById(R.id.tvPrize);
            countText = view.findViewById(R.id.tvCount);
            loadingLayout = view.findViewById(R.id.bgLoading);
            doneButton = view.findViewById(R.id.bDone);
            actionButton = view.findViewById(R.id.bAction);
            enterMyMatchButton = view.findViewById(R.id.bEnterMyMatch);

        return view;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // The listener is removed so that callbacks stop while paused; the timer is stopped too.
        activity.gameClient.battleRoyaleListeners.remove(this);
        stopRefreshTimer();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Draws placeholders, such as "---" for the prize, before any reply arrives.
        updateView();
        activity.gameClient.battleRoyaleListeners.add(this);
        setLoading(false);
        startRefreshTimer();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

            doneButton.setOnClickListener(this);
            actionButton.setOnClickListener(this);
            enterMyMatchButton.setOnClickListener(this);

            // The adapter is created here, so applyMatches depends on onViewCreated having already
            // run.
            matchAdapter = new GameListAdapter(activity);
            matchList.setAdapter(matchAdapter);
    }

}
