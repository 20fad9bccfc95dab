/*
 * Shows a tournament screen with registration status, entry price, prize pools, registrant count,
 * current round and a paged list of matches. On resume it redraws, adds itself to the game
 * client's tourney listeners, asks the account for solo and team prices and minimum registrant
 * counts, and starts a one-second timer that re-requests the current match page; on pause it
 * removes the listener and stops the timer. Server callbacks are posted to the UI thread into
 * applyStatus or applyTourneyData, which store fields and call updateView, the one method that
 * maps state onto widgets. The two checkboxes write activity.settings.mayhem and
 * activity.hasUpdate, which then choose the price, minimum and parameters of every list request
 * and tourney action.
 */
package software.torrozo.nebulous.application;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ui.adapter.SpectateGameAdapter;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import app.model.AccountApi;
import app.model.GameScreen;

import software.torrozo.nebuluous_engine.tourneys.TourneyAction;
import software.torrozo.nebuluous_engine.tourneys.TourneyGoerStatus;
import listing.GameListing;
import tourney.TourneyListener;

import app.dialog.DialogHelper;
import app.util.DisplayUtils;

import software.torrozo.nebulous.R;

import app.game.MathUtil;

public class TourneyFragment extends AccountHeaderFragment implements View.OnClickListener, TourneyListener, CompoundButton.OnCheckedChangeListener {

    public static final String TAG = TourneyFragment.class.getName();

    ListView matchList;
    TextView statusText, prizePoolText, priceText, registrantsText, roundText, descriptionText;
    CheckBox mayhemCheckBox, teamsCheckBox;
    LinearLayout priceLayout;
    RelativeLayout loadingLayout;
    Button doneButton, prizesCurrentButton, prizesNextButton, actionButton, enterMatchButton;

    ImageButton prevPageButton, nextPageButton;

    SpectateGameAdapter matchAdapter;

    /**
     * INVALID until the first server status arrives, so updateView falls into its default branch
     * and keeps the action button disabled.
     */
    TourneyGoerStatus tourneyState = TourneyGoerStatus.INVALID;
    /**
     * A value of -1 means not yet received: roundNumber -1 shows the generic title,
     * startsInSeconds -1 hides the countdown, and a negative price disables Register and shows
     * "---". The minimums start at 0, so any registrant count is drawn green until the account
     * reply arrives.
     */
    int roundNumber = -1, startsInSeconds = -1, soloPrice = -1, soloMinRegistrants = 0, teamPrice = -1, teamMinRegistrants = 0;
    /**
     * Replaced wholesale by the lists from each onTourneyList, not copied, so they hold whatever
     * list object the client passed.
     */
    public List<Integer> currentPrizes = new ArrayList<>(), nextPrizes = new ArrayList<>();
    int registrantCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tourney, container, false);
        super.bindViews(view);

        matchList = (ListView) view.findViewById(R.id.lvMatches);
        statusText = (TextView) view.findViewById(R.id.tvStatus);
        prizePoolText = (TextView) view.findViewById(R.id.tvPrizePool);
        priceText = (TextView) view.findViewById(R.id.tvPrice);
        registrantsText = (TextView) view.findViewById(R.id.tvCount);
        roundText = (TextView) view.findViewById(R.id.tvRound);
        descriptionText = (TextView) view.findViewById(R.id.tvDescription);
        mayhemCheckBox = (CheckBox) view.findViewById(R.id.cbMayhem);
        teamsCheckBox = (CheckBox) view.findViewById(R.id.cbTeams);
        priceLayout = (LinearLayout) view.findViewById(R.id.llPrice);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.bgLoading);

        doneButton = (Button) view.findViewById(R.id.bDone);
        prizesCurrentButton = (Button) view.findViewById(R.id.bPrizesCurrent);
        prizesNextButton = (Button) view.findViewById(R.id.bPrizesNext);
        actionButton = (Button) view.findViewById(R.id.bAction);
        enterMatchButton = (Button) view.findViewById(R.id.bEnterMyMatch);

        prevPageButton = (ImageButton) view.findViewById(R.id.ibPrev);
        nextPageButton = (ImageButton) view.findViewById(R.id.ibNext);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Checked states are restored before the listeners are attached below, so this initial
        // setChecked does not trigger onCheckedChanged and its extra match request.
        mayhemCheckBox.setChecked(activity.settings.mayhem);
        teamsCheckBox.setChecked(activity.hasUpdate);

        doneButton.setOnClickListener(this);
        prizesNextButton.setOnClickListener(this);
        prizesCurrentButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        enterMatchButton.setOnClickListener(this);
        prevPageButton.setOnClickListener(this);
        nextPageButton.setOnClickListener(this);
        mayhemCheckBox.setOnCheckedChangeListener(this);
        teamsCheckBox.setOnCheckedChangeListener(this);

        // The adapter needs the activity, which is only available once the view exists, so it is
        // built here rather than in onCreateView.
        matchAdapter = new SpectateGameAdapter(activity);
        matchList.setAdapter(matchAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the listener and stopping the timer here pairs with onResume, so no callbacks
        // or refresh requests reach a fragment that is off screen.
        activity.gameClient.tourneyListeners.remove(this);
        stopRefreshTimer();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws first from whatever fields are already held, so the screen is consistent before
        // any network reply arrives.
        updateView();

        activity.gameClient.tourneyListeners.add(this);

        activity.account.requestTourneyInfo(activity.settings.loginTicket, new AccountApi.ArenaStatusListener() {
            @Override
            public void onQuad(int soloPrice, int soloMinRegistrants, int teamPrice, int teamMinRegistrants) {
                // The answer can come after the user has left the screen and it has detached.
                if (activity == null)
                    return;
                // The parameters shadow the fields, so the explicit TourneyFragment.this is needed
                // to store them.
                TourneyFragment.this.soloPrice = soloPrice;
                TourneyFragment.this.soloMinRegistrants = soloMinRegistrants;
                TourneyFragment.this.teamPrice = teamPrice;
                TourneyFragment.this.teamMinRegistrants = teamMinRegistrants;
                updateView();
            }
        });
        startRefreshTimer();
    }

    /**
     * Follows the same flag as getPrice, so the description, price and registrant colour always
     * describe the same mode.
     */
    private int getMinRegistrants() {
        return activity.hasUpdate ? teamMinRegistrants : soloMinRegistrants;
    }

    private void updateView() {
        // The description resource is expected to hold a format slot for the minimum registrant
        // count; if formatting throws, the unformatted string is shown instead.
        try {
            descriptionText.setText(String.format(getString(activity.hasUpdate ? R.string.TeamTourneyDescription : R.string.TourneyDescription), getMinRegistrants()));
        } catch (Exception e) {
            descriptionText.setText(getString(!activity.hasUpdate ? R.string.TourneyDescription : R.string.TeamTourneyDescription));
        }

        // The status label is recomputed on every call, so any state change only needs to set
        // tourneyState and call updateView.
        statusText.setText(DisplayUtils.getRegistrationStatusName(tourneyState, getResources()));

        switch (tourneyState) {
            case UNREGISTERED:
                statusText.setTextColor(getResources().getColor(R.color.Red));
                priceLayout.setVisibility(View.VISIBLE);
                actionButton.setText(getString(R.string.Register));
                // Register is enabled only once a price is known (not -1) and
                // activity.lastSentTime is at least that price; with price 500 and lastSentTime
                // 499 it stays disabled.
                actionButton.setEnabled(activity.lastSentTime.get() >= getPrice() && getPrice() >= 0);
                mayhemCheckBox.setEnabled(true);
                teamsCheckBox.setEnabled(true);
                break;
            case REGISTERED:
            case STARTING:
                statusText.setTextColor(getResources().getColor(R.color.LimeGreen));
                priceLayout.setVisibility(View.GONE);
                actionButton.setText(getString(R.string.Unregister));
                actionButton.setEnabled(true);
                mayhemCheckBox.setEnabled(false);
                teamsCheckBox.setEnabled(false);
                break;
            case COMPETING:
                statusText.setTextColor(getResources().getColor(R.color.Yellow));
                priceLayout.setVisibility(View.GONE);
                actionButton.setText(getString(R.string.Register));
                actionButton.setEnabled(false);
                mayhemCheckBox.setEnabled(false);
                teamsCheckBox.setEnabled(false);
                break;
            case FORMING:
                statusText.setTextColor(getResources().getColor(R.color.Orange));
                priceLayout.setVisibility(View.GONE);
                actionButton.setText(getString(R.string.Unregister));
                actionButton.setEnabled(true);
                mayhemCheckBox.setEnabled(false);
                teamsCheckBox.setEnabled(false);
                break;
            default:
                statusText.setTextColor(getResources().getColor(R.color.text_white));
                priceLayout.setVisibility(View.GONE);
                actionButton.setText(getString(R.string.Register));
                actionButton.setEnabled(false);
                mayhemCheckBox.setEnabled(true);
                teamsCheckBox.setEnabled(true);
                break;
        }

        // Only a player in the COMPETING state has a match to join.
        enterMatchButton.setEnabled(tourneyState == TourneyGoerStatus.COMPETING);

        // Kept in step here as well as in requestMatches, since a redraw can follow a page change.
        prevPageButton.setEnabled(pageIndex > 0);

        // The pool shown on screen is the sum of the next prizes; the current prizes are only
        // summed when their dialog is opened.
        int estimatedPrizePool = 0;
        for (int prize : nextPrizes)
            estimatedPrizePool += prize;
        prizePoolText.setText(getString(R.string.Prize_Pool) + " " + NumberFormat.getNumberInstance(Locale.getDefault()).format(estimatedPrizePool) + " " + getString(R.string.Plasma));

        // The price text follows the solo price to decide whether prices have arrived, but
        // displays the price of the selected mode.
        priceText.setText(soloPrice >= 0 ? NumberFormat.getNumberInstance(Locale.getDefault()).format(getPrice()) : "---");

        // With startsInSeconds 30 the text reads the start prefix, 30 and the seconds word on a
        // first line, then the registrant count; at -1 only the count line is shown.
        String str = startsInSeconds >= 0 ? getString(R.string.Starts_In) + " " + startsInSeconds + "  " + getString(R.string.Seconds) + "\n" : "";
        str += getString(R.string.Registrants) + " " + NumberFormat.getNumberInstance(Locale.getDefault()).format(registrantCount);
        registrantsText.setText(str);
        // Red while the count is below the mode's minimum, e.g. 7 registrants against a minimum of
        // 8, otherwise lime green.
        registrantsText.setTextColor(getResources().getColor(registrantCount < getMinRegistrants() ? R.color.Red : R.color.LimeGreen));

        // round 1 is the finals; round n has 2^n participants
        if (roundNumber != -1) {
            switch (roundNumber) {
                case 1:
                    roundText.setText(getString(R.string.Finals));
                    break;
                case 2:
                    roundText.setText(getString(R.string.Semi_Finals));
                    break;
                case 3:
                    roundText.setText(getString(R.string.Quarter_Finals));
                    break;
                default:
                    // For round 4 this shows the round-of label followed by 16, matching the 2^n
                    // rule above.
                    roundText.setText(getString(R.string.Round_Of) + " " + (int) MathUtil.safePow(2f, roundNumber));
                    break;
            }
        } else
            roundText.setText(getString(R.string.Tournament));

        // Called at the end of every redraw so the header stays in account mode whatever path
        // triggered the update.
        super.updateHeaderMode(AccountHeaderFragment.HeaderMode.ACCOUNT);
    }

    private int getPrice() {
        return activity.hasUpdate ? teamPrice : soloPrice;
    }

    /**
     * Runs on the UI thread only, via onTourneyStatus, because it touches views directly.
     */
    private void applyStatus(final boolean isMayhem, final boolean isTeams, final TourneyGoerStatus status, final int startsIn) {

        if (activity == null)
            return;

        // Changing a checkbox fires onCheckedChanged, which writes the flag back and re-requests
        // the match list, so the box is only touched when the server's mode differs from the local
        // one.
        if (isMayhem != activity.settings.mayhem)
            mayhemCheckBox.setChecked(isMayhem);

        if (isTeams != activity.hasUpdate)
            teamsCheckBox.setChecked(isTeams);

        tourneyState = status;
        startsInSeconds = startsIn;

        updateView();
    }

    /**
     * Called by the game client off the UI thread; the early return drops updates after detach,
     * and the status is applied on the UI thread.
     */
    @Override
    public void onTourneyStatus(final TourneyGoerStatus status, final int startsIn, final boolean isMayhem, final boolean isTeams) {
        if (activity == null)
            return;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                applyStatus(isMayhem, isTeams, status, startsIn);
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (activity == null)
            return;

        // Changing mayhem re-requests the list without a redraw, since nothing drawn depends on
        // it; changing teams redraws first because price, minimum and description depend on
        // activity.hasUpdate.
        if (button == mayhemCheckBox) {
            activity.settings.mayhem = isChecked;
            requestMatches(false);
        }
        if (button == teamsCheckBox) {
            activity.hasUpdate = isChecked;
            updateView();
            requestMatches(false);
        }
    }

    @Override
    public void onClick(View v) {

        // Each button is matched by identity since this fragment is the single click listener for
        // all of them.
        if (v == doneButton)
            activity.onBackPressed();
        else if (v == prizesNextButton) {
            // Both prize buttons open the same dialog layout: the summed pool as title and the
            // per-place breakdown as message.
            String title = buildPrizePoolText(nextPrizes);
            String message = buildPlacesText(nextPrizes);
            DialogHelper.showMessage(activity, title, message, getString(R.string.OK));
        } else if (v == prizesCurrentButton) {
            String title = buildPrizePoolText(currentPrizes);
            String message = buildPlacesText(currentPrizes);
            DialogHelper.showMessage(activity, title, message, getString(R.string.OK));
        } else if (v == enterMatchButton)
            activity.gameClient.sendTourneyAction(TourneyAction.JOIN_MY_MATCH, activity.settings.mayhem, activity.hasUpdate, -1);
        else if (v == actionButton) {
            // Any other state, including COMPETING and INVALID, is ignored here; updateView
            // already disables the button for them.
            switch (tourneyState) {
                case UNREGISTERED:

                    // In team mode registration branches into picking a friend, registering as a
                    // free agent, or picking a clan member; solo mode only offers purchase.
                    if (activity.hasUpdate) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        // Unlike the button's enabled check, a price of 0 or below counts as
                        // affordable here regardless of activity.lastSentTime.
                        boolean canAfford = activity.lastSentTime.get() >= getPrice() || getPrice() <= 0;
                        builder.setTitle(getString(canAfford ? R.string.Confirm_Purchase : R.string.Not_enough_plasma_));
                        builder.setMessage(getString(R.string.Register) + "\n" + getString(R.string.Cost_) + " " + getPrice() + " " + getString(R.string.Plasma));
                        if (canAfford) {
                            // Selecting a partner is handed to another screen by setting its
                            // static mode before navigating, so the registration itself is not
                            // sent from here.
                            builder.setPositiveButton(getString(R.string.Select_Friend), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (activity == null)
                                        return;
                                    FriendSelectFragment.mode = FriendSelectFragment.SelectMode.TEAM_TOURNEY;
                                    activity.changeState(GameScreen.SELECTING_FRIEND, NavigationAction.ADD);
                                }
                            });
                            builder.setNeutralButton(getString(R.string.Free_Agent), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (activity == null)
                                        return;
                                    // A free agent registers directly with the teams flag forced
                                    // to true, and the purchase is logged with the current price.
                                    activity.gameClient.sendTourneyAction(TourneyAction.REGISTER, activity.settings.mayhem, true, -1);
                                    activity.appState.logPurchase("TOURNAMENT_REGISTRATION", getPrice());
                                }
                            });
                            builder.setNegativeButton(getString(R.string.Select_Clan_Member), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (activity == null)
                                        return;
                                    ClanmateSelectFragment.action = ClanmateSelectFragment.ClanmateAction.TEAM_TOURNEY;
                                    activity.changeState(GameScreen.SELECTING_CLANMATE, NavigationAction.ADD);
                                }
                            });
                        } else {
                            // When the price cannot be met, the only way forward offered is the
                            // buy screen.
                            builder.setPositiveButton(getString(R.string.GET_PLASMA), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (activity == null)
                                        return;
                                    activity.changeState(GameScreen.BUY_COINS_MENU, NavigationAction.ADD);
                                }
                            });
                            builder.setNegativeButton(getString(R.string.CANCEL), null);
                        }

                        builder.show();
                    } else {

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        boolean canAfford = activity.lastSentTime.get() >= getPrice() || getPrice() <= 0;
                        builder.setTitle(getString(canAfford ? R.string.Confirm_Purchase : R.string.Not_enough_plasma_));
                        builder.setMessage(getString(R.string.Register) + "\n" + getString(R.string.Cost_) + " " + getPrice() + " " + getString(R.string.Plasma));
                        if (canAfford) {
                            builder.setPositiveButton(getString(R.string.PURCHASE), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (activity == null)
                                        return;
                                    // Registration is sent with the current mayhem and team flags;
                                    // the resulting status comes back later through
                                    // onTourneyStatus rather than being set here.
                                    activity.gameClient.sendTourneyAction(TourneyAction.REGISTER, activity.settings.mayhem, activity.hasUpdate, -1);
                                    activity.appState.logPurchase("TOURNAMENT_REGISTRATION", getPrice());
                                }
                            });
                        } else {
                            builder.setPositiveButton(getString(R.string.GET_PLASMA), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (activity == null)
                                        return;
                                    activity.changeState(GameScreen.BUY_COINS_MENU, NavigationAction.ADD);
                                }
                            });
                        }
                        builder.setNegativeButton(getString(R.string.CANCEL), null);

                        builder.show();
                    }

                    break;
                case FORMING:
                case REGISTERED:
                case STARTING:
                    // FORMING, REGISTERED and STARTING all show Unregister in updateView, so the
                    // same action is sent for each.
                    activity.gameClient.sendTourneyAction(TourneyAction.UNREGISTER, activity.settings.mayhem, activity.hasUpdate, -1);
                    break;
            }
        } else if (v == prevPageButton) {
            // The page index never goes below 0, but a request is still sent so the overlay
            // appears and the list reloads.
            if (pageIndex > 0)
                --pageIndex;
            requestMatches(false);
        } else if (v == nextPageButton) {
            // No upper bound is kept; a page past the end is simply requested.
            ++pageIndex;
            requestMatches(false);
        }
    }

    /**
     * Both the page buttons, the checkboxes and the refresh timer route through here, so the
     * request always uses the current page and mode flags.
     */
    private void requestMatches(boolean isRefresh) {
        prevPageButton.setEnabled(pageIndex > 0);

        // Timer refreshes keep the current list and skip the overlay to avoid flicker. User-driven
        // requests restart the client's idle timer and show the overlay until applyTourneyData hides it.
        if (!isRefresh) {
            activity.gameClient.resetMatchTimer();
            loadingLayout.setVisibility(View.VISIBLE);
        }
        // Pages are 10 matches long, so pageIndex 2 asks for offset 20 and count 10.
        activity.gameClient.requestTourneyList(pageIndex * 10, 10, activity.settings.mayhem, activity.hasUpdate);
    }

    /**
     * Arrives off the UI thread like onTourneyStatus; the prize argument named prizes becomes
     * nextPrizes in applyTourneyData.
     */
    @Override
    public void onTourneyList(final List<GameListing> games, final TourneyGoerStatus status, final List<Integer> prizes, final int roundNumber, final List<Integer> currentPrizes, final int registrantCount, final int startsIn) {

        if (activity == null)
            return;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                applyTourneyData(games, status, startsIn, roundNumber, registrantCount, currentPrizes, prizes);
            }
        });

    }

    /**
     * Replaces the match list and every tourney field from one server reply, then redraws; this is
     * the only place the loading overlay is hidden.
     */
    private void applyTourneyData(List games, TourneyGoerStatus status, int startsIn, int roundNumber, int registrantCount, List currentPrizes, List nextPrizes) {

        if (activity == null)
            return;

        // Clearing before adding means each reply fully replaces the page rather than appending to
        // it.
        matchAdapter.clear();
        matchAdapter.addAll(games);
        matchAdapter.notifyDataSetChanged();
        loadingLayout.setVisibility(View.GONE);

        tourneyState = status;
        startsInSeconds = startsIn;
        this.roundNumber = roundNumber;
        this.registrantCount = registrantCount;
        // These become the lists read by the prize buttons and the pool sum in updateView.
        this.currentPrizes = currentPrizes;
        this.nextPrizes = nextPrizes;
        updateView();
    }

    /**
     * Sums a raw list by casting each element to Integer; an empty list gives 0.
     */
    private int sumPrizes(List prizes) {
        int sum = 0;
        for (Object o : prizes)
            sum += ((Integer) o);
        return sum;
    }

    // in team tourneys each prize is split between the two teammates
    private String formatPlacePrize(List prizes, int index) {
        // Integer division drops any odd unit: a prize of 1001 shows as 500 + 500.
        if (activity.hasUpdate)
            return NumberFormat.getNumberInstance(Locale.getDefault()).format(((Integer) prizes.get(index)) / 2) + " + " +
                    NumberFormat.getNumberInstance(Locale.getDefault()).format(((Integer) prizes.get(index)) / 2);
        else
            return NumberFormat.getNumberInstance(Locale.getDefault()).format(((Integer) prizes.get(index)));
    }

    /**
     * Builds up to eight numbered places grouped as finals (1 and 2), semi-finals (3 and 4) and
     * quarter-finals (5 to 8); entries past the eighth are not shown.
     */
    private String buildPlacesText(List prizes) {
        String str = "";
        // An empty prize list yields only the error string, and none of the later checks add
        // anything.
        if (prizes.size() > 0)
            str += getString(R.string.Finals) + "\n1. " + formatPlacePrize(prizes, 0) + " " + getString(R.string.Plasma);
        else
            str += getString(R.string.ERROR);

        if (prizes.size() > 1)
            str += "\n2. " + formatPlacePrize(prizes, 1) + " " + getString(R.string.Plasma);

        // A blank line before each new round heading separates the groups in the dialog text.
        if (prizes.size() > 2)
            str += "\n\n" + getString(R.string.Semi_Finals) + "\n3. " + formatPlacePrize(prizes, 2) + " " + getString(R.string.Plasma);
        if (prizes.size() > 3)
            str += "\n4. " + formatPlacePrize(prizes, 3) + " " + getString(R.string.Plasma);

        if (prizes.size() > 4)
            str += "\n\n" + getString(R.string.Quarter_Finals) + "\n5. " + formatPlacePrize(prizes, 4) + " " + getString(R.string.Plasma);
        if (prizes.size() > 5)
            str += "\n6. " + formatPlacePrize(prizes, 5) + " " + getString(R.string.Plasma);
        if (prizes.size() > 6)
            str += "\n7. " + formatPlacePrize(prizes, 6) + " " + getString(R.string.Plasma);
        if (prizes.size() > 7)
            str += "\n8. " + formatPlacePrize(prizes, 7) + " " + getString(R.string.Plasma);
        return str;
    }

    /**
     * Uses the same label and number formatting as the pool line in updateView, but over whichever
     * list is passed.
     */
    private String buildPrizePoolText(List prizes) {
        return getString(R.string.Prize_Pool) + " " + NumberFormat.getNumberInstance(Locale.getDefault()).format(sumPrizes(prizes)) + " " + getString(R.string.Plasma);
    }

    /**
     * Guards refreshTimer, since it can be started and stopped from lifecycle calls while the
     * timer thread runs.
     */
    private final Object timerLock = new Object();
    private Timer refreshTimer;
    private int pageIndex = 0;
    /**
     * Schedules a refresh every second after an initial one-second delay; the timer thread only
     * posts work, and the request runs on the UI thread.
     */
    private void startRefreshTimer() {

        synchronized (timerLock) {
            // Cancelling any existing timer first keeps at most one refresh timer alive across
            // repeated resumes.
            stopRefreshTimer();

            refreshTimer = new Timer();
            refreshTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (activity == null)
                        return;

                    // The Timer runs on its own thread, so requestMatches, which touches views, is
                    // posted to the UI thread.
                    activity.runOnUiThread(() -> tick());
                }

                private void tick() {
                    if (activity == null)
                        return;

                    // Passing true keeps the loading overlay hidden and the client's match timer
                    // untouched for these periodic reloads.
                    requestMatches(true);
                }

            }, 1000, 1000);
        }
    }

    /**
     * Safe to call when no timer exists; nulling the field lets startRefreshTimer create a fresh
     * one, since a cancelled Timer cannot be rescheduled.
     */
    private void stopRefreshTimer() {
        synchronized (timerLock) {
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
        }
    }

}
