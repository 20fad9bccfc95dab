/*
 * Shows the player's daily quest and offers a paid reset when it is complete or a paid randomize
 * when it is not. Two copies of the quest are kept: quest and complete are read from the current
 * game world, while lastQuest and lastComplete come from the server's reply in onDailyQuest.
 * updateHeaderMode shows details only while both copies agree, and it shows the purchase controls
 * only after that reply has arrived. A purchase clears the views, sets purchasePending and calls
 * the account API, whose reply comes back through onDailyQuest. If the quest changed, the account
 * is refreshed and onPlayerStateChanged later rereads the world and renders again.
 */
package software.torrozo.nebulous.application;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.game.GameClient;
import app.game.GameWorld;
import app.game.WinCondition;
import app.model.AccountApi;
import app.model.GameModeText;
import app.model.GameScreen;

import app.state.GameState;

import software.torrozo.nebulous.R;

public class DailyQuestFragment extends AccountHeaderFragment implements AccountApi.DailyQuestCallback, GameState
{
    public static final String TAG = DailyQuestFragment.class.getName();

    Button doneButton, resetButton, randomizeButton;
    RelativeLayout resetLayout, randomizeLayout;
    TextView refreshPriceView, randomizePriceView, descriptionView, statusView;

    /**
     * Both fields start as NONE; lastQuest is later set from the server reply and quest from the
     * game world.
     */
    private WinCondition lastQuest;
    private WinCondition quest = lastQuest = WinCondition.NONE;
    /**
     * complete mirrors the world's showNames flag. needsReload stays true until a server reply
     * arrives and hides the purchase controls meanwhile. purchasePending is set by a purchase and
     * cleared only in onResume.
     */
    private boolean complete = false, lastComplete = false, needsReload = true, purchasePending = false;
    private int resetCount = 0;
    /**
     * Balance reported with the quest details; the buttons are enabled only when it is strictly
     * greater than the cost.
     */
    private long plasma2 = 0;
    private int resetCost = 0, randomizeCost = 0;
    /**
     * Set once per resume; while joined to a game, both purchase buttons stay disabled.
     */
    private boolean inGame = false;

    /**
     * Returns the screen to its loading state: both purchase rows hidden, both buttons disabled,
     * and no status text.
     */
    private void clearViews()
    {
        resetLayout.setVisibility(View.GONE);
        randomizeLayout.setVisibility(View.GONE);
        randomizeButton.setEnabled(false);
        resetButton.setEnabled(false);
        descriptionView.setText(getString(R.string.Loading___));
        statusView.setText("");
    }

    @Override
    public void onPlayerStateChanged()
    {
        // Reached through the GameState interface once this fragment is the activity's current
        // state; it rereads quest and completion from the world on the UI thread and then
        // re-renders.
        if(activity == null)
            return;

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(activity == null)
                    return;

                GameWorld world = activity.gameClient.getCurrentGame();

                quest = world.winCondition;
                complete = world.showNames;

                updateHeaderMode(HeaderMode.ACCOUNT);
            }
        });

    }

    @Override
    public void updateHeaderMode(HeaderMode hm)
    {
        super.updateHeaderMode(hm);

        // Only show details once the server's quest matches the local one
        if (!quest.equals(lastQuest) || complete != lastComplete)
            clearViews();
        else
        {
            descriptionView.setText(GameModeText.describeGameMode(quest, getResources()));

            statusView.setText(getString(R.string.XP_) + " " + quest.goal + "\n" + getString(complete ? R.string.COMPLETE : R.string.INCOMPLETE));
            statusView.setTextColor(getResources().getColor(complete ? R.color.DarkGreen : R.color.Cyan));

            // The description and XP status are shown before the server reply, but the purchase
            // rows stay hidden until needsReload is cleared.
            if (needsReload)
                return;

            if (complete)
            {
                // The reset row appears only for a complete quest with resetCount above zero.
                resetLayout.setVisibility(resetCount > 0 ? View.VISIBLE : View.GONE);
                randomizeLayout.setVisibility(View.GONE);
                
                // The balance must exceed the cost: with plasma2 at 100 and resetCost at 100, the
                // button stays disabled.
                resetButton.setEnabled(!inGame && plasma2 > resetCost);
                refreshPriceView.setText("" + resetCost);
            }
            else
            {
                resetLayout.setVisibility(View.GONE);
                randomizeLayout.setVisibility(View.VISIBLE);
                
                randomizeButton.setEnabled(!inGame && plasma2 > randomizeCost);
                randomizePriceView.setText("" + randomizeCost);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_daily_quest, container, false);
        // The account header views are bound first so that the base class can update them.
        super.bindViews(view);

        doneButton = (Button) view.findViewById(R.id.bDone);
        resetButton = (Button) view.findViewById(R.id.bReset);
        randomizeButton = (Button) view.findViewById(R.id.bRandomize);
        resetLayout = (RelativeLayout) view.findViewById(R.id.rlReset);
        randomizeLayout = (RelativeLayout) view.findViewById(R.id.rlRandomize);
        refreshPriceView = (TextView) view.findViewById(R.id.tvRefreshPrice);
        randomizePriceView = (TextView) view.findViewById(R.id.tvRandomizePrice);
        descriptionView = (TextView) view.findViewById(R.id.tvDQDescription);
        statusView = (TextView) view.findViewById(R.id.tvDQStatus);

        return view;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Paired with onResume, so the activity does not call back into this fragment after it
        // pauses. The next screen is resumed before this one pauses and may have set its own.
        if (activity.currentState == this)
            activity.currentState = MainActivity.EMPTY_CALLBACK;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Clearing first keeps a stale quest from showing while fresh data loads.
        clearViews();
        // inGame is true only in the JOINED_GAME connection state.
        inGame = (activity.gameClient.getConnectionState() == GameClient.ConnectionState.JOINED_GAME);
        GameWorld world = activity.gameClient.getCurrentGame();
        quest = world.winCondition;
        complete = world.showNames;
        needsReload = true;
        purchasePending = false;
        // Registered before the request so that player state changes reach this fragment while the
        // reply is pending.
        activity.currentState = this;
        activity.account.requestDailyQuestDetails(activity.settings.loginTicket, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        doneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                activity.onBackPressed();
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                builder.setIcon(android.R.drawable.ic_dialog_alert);

                // Affordability here is tested against activity.lastSentTime, not plasma2, and
                // with >= instead of >: at a cost of 50, a value of 50 passes. A cost of zero or
                // less always passes.
                final boolean affordable = (activity.lastSentTime.get() >= resetCost || resetCost <= 0);
                builder.setTitle(getString(affordable ? R.string.Confirm_Purchase : R.string.Not_enough_plasma_));

                String message = "";
                message += getString(R.string.Reset) + "\n";
                message += getString(R.string.Cost_) + " " + resetCost + " " + getString(R.string.Plasma);

                builder.setMessage(message);

                if (affordable)
                {
                    builder.setPositiveButton(getString(R.string.PURCHASE), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if(activity == null)
                                return;

                            // The views are cleared and both flags are set before the request, so
                            // the reply knows a purchase triggered it and shows no controls until
                            // then.
                            clearViews();
                            purchasePending = true;
                            needsReload = true;

                            activity.account.resetDailyQuests(activity.settings.loginTicket, DailyQuestFragment.this);
                        }
                    });
                }
                else
                {
                    builder.setPositiveButton(getString(R.string.GET_PLASMA), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if(activity == null)
                                return;

                            // Without enough plasma, the positive button opens the coin shop
                            // instead, added on top of the navigation stack.
                            activity.changeState(GameScreen.BUY_COINS_MENU, NavigationAction.ADD);
                        }
                    });
                }

                builder.setNegativeButton(getString(R.string.CANCEL), null);

                builder.show();
            }
        });
        
        randomizeButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                builder.setIcon(android.R.drawable.ic_dialog_alert);

                // Same test as for reset, using randomizeCost.
                final boolean affordable = (activity.lastSentTime.get() >= randomizeCost || randomizeCost <= 0);
                builder.setTitle(getString(affordable ? R.string.Confirm_Purchase : R.string.Not_enough_plasma_));

                String message = "";
                message += getString(R.string.Randomize) + "\n";
                message += getString(R.string.Cost_) + " " + randomizeCost + " " + getString(R.string.Plasma);

                builder.setMessage(message);

                if (affordable)
                {
                    builder.setPositiveButton(getString(R.string.PURCHASE), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if(activity == null)
                                return;

                            // Same sequence as a reset purchase, but the request randomizes the
                            // quest instead.
                            clearViews();
                            purchasePending = true;
                            needsReload = true;

                            activity.account.randomizeDailyQuest(activity.settings.loginTicket, DailyQuestFragment.this);
                        }
                    });
                }
                else
                {
                    builder.setPositiveButton(getString(R.string.GET_PLASMA), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if(activity == null)
                                return;

                            activity.changeState(GameScreen.BUY_COINS_MENU, NavigationAction.ADD);
                        }
                    });
                }

                builder.setNegativeButton(getString(R.string.CANCEL), null);

                builder.show();
            }
        });
    }

    @Override
    public void onDailyQuest(final WinCondition quest, final boolean complete, final int resetCount, final long plasma2, final int resetCost, final int randomizeCost)
    {
        if(activity == null)
            return;

        // Any reply, from the initial request or a purchase, clears needsReload and replaces the
        // cached counts, balance and costs.
        needsReload = false;
        this.resetCount = resetCount;
        this.plasma2 = plasma2;
        this.resetCost = resetCost;
        this.randomizeCost = randomizeCost;
        lastQuest = quest;
        lastComplete = complete;

        // After a purchase the quest changed on the server, so refetch the local state
        if (purchasePending && (!quest.equals(this.quest) || lastComplete != this.complete))
        {
            // The local quest is set to NONE so updateHeaderMode keeps clearing the views while it
            // differs from lastQuest; the account refresh leads to onPlayerStateChanged, which
            // brings the world values back. purchasePending is not cleared here, so later
            // mismatching replies also refresh until the next resume.
            this.quest = WinCondition.NONE;
            this.complete = false;
            clearViews();

            activity.gameClient.refreshAccount(activity.settings.loginTicket);
        }
        else
            updateHeaderMode(HeaderMode.ACCOUNT);
    }
}
