/*
 * Shows the player's daily quest with its XP reward and completion state, and offers a paid reset
 * once the quest is complete or a paid randomize while it is not. onResume copies the quest held
 * by the current BattleEngine session into currentQuest and currentComplete, registers the
 * fragment as the activity's account listener and calls GetDailyQuestDetails. setQuestState stores
 * a reported quest in requestedQuest and requestedComplete, along with coins and prices.
 * refreshOnUiThread shows the quest only while both copies agree, and enables buttons only after
 * setQuestState has run; onPause puts the default listener back.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialog.StatsHelper;
import app.events.RefreshListener;
import app.game.BattleEngine;
import app.game.Effect;
import app.game.Preset;
import app.res.PermissionCompat;
import settings.AccountApi;
import settings.AccountListener;
import settings.QuestResponseHandler;
import settings.ViewHelpers;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public class DailyQuestFragment extends AccountInfoFragment implements AccountListener, RefreshListener
{
    public static final int UNUSED_INT = 0;
    public Button doneButton;
    public Button resetButton;
    public Button randomizeButton;
    public TextView refreshPriceText;
    public TextView randomizePriceText;
    public TextView descriptionText;
    public TextView statusText;

    public RelativeLayout resetLayout;
    public RelativeLayout randomizeLayout;

    public Preset currentQuest = Preset.EMPTY;
    public Preset requestedQuest = Preset.EMPTY;
    public boolean currentComplete = false;
    public boolean requestedComplete = false;
    public boolean waitingOnFundamentals = true;
    public boolean questLoaded = false;

    public int assignableDraftCount = 0;
    public long coins = 0;
    public int resetCost = 0;
    public int randomizeCost = 0;
    public boolean inMatch = false;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_daily_quest, container, false);
        bindViews(view);
        doneButton = view.findViewById(R.id.bDone);
        resetButton = view.findViewById(R.id.bReset);
        randomizeButton = view.findViewById(R.id.bRandomize);
        resetLayout = view.findViewById(R.id.rlReset);
        randomizeLayout = view.findViewById(R.id.rlRandomize);
        refreshPriceText = view.findViewById(R.id.tvRefreshPrice);
        randomizePriceText = view.findViewById(R.id.tvRandomizePrice);
        descriptionText = view.findViewById(R.id.tvDQDescription);
        statusText = view.findViewById(R.id.tvDQStatus);

        return view;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Restoring MainActivity.DEFAULT stops account callbacks from reaching this fragment while
        // it is paused; onResume registers it again.
        activity.accountListener = MainActivity.DEFAULT;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        showLoading();

        // Buttons stay disabled during a match even when the player can afford them.
        inMatch = activity.game.connectionState == Effect.IN_MATCH;
        BattleEngine currentSession = activity.game.currentSession;
        currentQuest = currentSession.currentBuffState;
        currentComplete = currentSession.questComplete;
        // Resetting both flags makes a resumed fragment wait for fresh quest details instead of
        // reusing values from an earlier visit.
        waitingOnFundamentals = true;
        questLoaded = false;

        activity.accountListener = this;
        AccountApi accountApi = activity.networkClient;
        String loginTicket = activity.gameState.loginTicket;
        accountApi.callApi("GetDailyQuestDetails", null, 1, new QuestResponseHandler(accountApi, this, 0));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        doneButton.setOnClickListener(new PurchaseClickListener2(this, 0));
        resetButton.setOnClickListener(new PurchaseClickListener2(this, 1));
        randomizeButton.setOnClickListener(new PurchaseClickListener2(this, 2));
    }

    @Override
    public void onRefresh()
    {
        if (activity == null)
            return;
        activity.runOnUiThread(new androidx.activity.b_2(21, this));
    }

    @Override
    public void refreshOnUiThread(TargetKind reason)
    {
        // The base refresh always runs with ACCOUNT, whatever reason was passed in.
        super.refreshOnUiThread(TargetKind.ACCOUNT);

        // Until the session's quest matches the reported one, the screen stays in its loading
        // state; for example, a local copy cleared to Preset.EMPTY, set against a real reported
        // quest, keeps showing Loading.
        if (!currentQuest.equals(requestedQuest) || currentComplete != requestedComplete)
        {
            showLoading();
            return;
        }

        descriptionText.setText(StatsHelper.describeGameType(currentQuest, getResources()));
        // Produces two lines, for example the XP label followed by 50, then COMPLETE or INCOMPLETE
        // on the next line.
        statusText.setText(A0(R.string.XP_) + " " + currentQuest.points + "\n" + (currentComplete ? A0(R.string.COMPLETE) : A0(R.string.INCOMPLETE)));
        statusText.setTextColor(PermissionCompat.getColorCompat(activity, currentComplete ? R.color.DarkGreen : R.color.Cyan));

        // Description and status can appear before setQuestState arrives, but prices and buttons
        // need its coins and costs.
        if (waitingOnFundamentals)
            return;

        if (currentComplete)
        {
            // The reset row appears only when the quest is complete and assignableDraftCount is
            // above zero.
            resetLayout.setVisibility(assignableDraftCount > 0 ? View.VISIBLE : View.GONE);
            randomizeLayout.setVisibility(View.GONE);
            // The comparison is strict: with 100 coins and a reset cost of 100, the button stays
            // disabled.
            resetButton.setEnabled(!inMatch && coins > resetCost);

            ViewHelpers.appendIntToText(new StringBuilder(""), resetCost, refreshPriceText);
        }
        else
        {
            resetLayout.setVisibility(View.GONE);
            randomizeLayout.setVisibility(View.VISIBLE);
            randomizeButton.setEnabled(!inMatch && coins > randomizeCost);

            ViewHelpers.appendIntToText(new StringBuilder(""), randomizeCost, randomizePriceText);
        }
    }

    public void showLoading()
    {
        resetLayout.setVisibility(View.GONE);
        randomizeLayout.setVisibility(View.GONE);
        randomizeButton.setEnabled(false);
        resetButton.setEnabled(false);
        descriptionText.setText(A0(R.string.Loading___));
        statusText.setText("");
    }

    /**
     * Stores a reported quest and the prices that go with it; once the fragment is detached from
     * its activity, it returns without doing anything.
     */
    public void setQuestState(Preset quest, boolean completed, int assignableDraftCount, long coins, int resetCost, int randomizeCost)
    {
        if (activity == null)
            return;

        waitingOnFundamentals = false;
        this.assignableDraftCount = assignableDraftCount;
        this.coins = coins;
        this.resetCost = resetCost;
        this.randomizeCost = randomizeCost;
        requestedQuest = quest;
        requestedComplete = completed;

        // When a quest was already loaded and the report carries a different quest or completion
        // flag, the local copy is cleared to Preset.EMPTY so refreshes keep showing Loading, and
        // activity.game.sendChatMessage is called with the login ticket before returning without a
        // redraw.
        if (questLoaded && (!quest.equals(currentQuest) || requestedComplete != currentComplete))
        {
            currentQuest = Preset.EMPTY;
            currentComplete = false;
            showLoading();
            activity.game.sendChatMessage(activity.gameState.loginTicket);
            return;
        }

        refreshOnUiThread(TargetKind.ACCOUNT);
    }
}
