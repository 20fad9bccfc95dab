/*
 * Shows the arena entry screen, where the player picks a mode, a mayhem option, an opponent rating
 * limit and practice play, then pays or enters. Each time the screen resumes, or a mode or mayhem
 * choice changes, refreshDisplay asks the account service for the token cost. The answer arrives
 * in onTokenStatus and goes to onArenaCostReady on the UI thread, which sets wager and
 * practiceMode and then redraws the price, description and Enter button through updateHeaderMode.
 * The Enter button sends a lobby action to the game client, behind a purchase dialog unless
 * practice is ticked. onPlayerUpdate then leaves the screen once the player's state shows the join
 * took effect.
 */
package software.torrozo.nebulous.application;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.model.AccountApi;
import app.model.GameScreen;

import app.game.TimeUtil;

import arena.GameMode;
import arena.JoinResult;
import arena.Match;
import arena.MatchListener;
import arena.PlayerInfo;
import arena.PlayerState;
import arena.Tristate;
import software.torrozo.nebuluous_engine.arenas.ArenaMode;

import software.torrozo.nebulous.R;

public class ArenaSetupFragment extends AccountHeaderFragment implements View.OnClickListener, AccountApi.EntryStatusListener, MatchListener {
    public static final String TAG = ArenaSetupFragment.class.getName();

    Spinner modeSpinner, mayhemSpinner;
    Button cancelButton, enterButton;
    CheckBox practiceCheck;
    TextView priceText, descriptionText, ratingLimitText;
    SeekBar ratingLimitBar;

    /**
     * Set by the first player update that leaves the screen, so later updates cannot navigate a
     * second time.
     */
    boolean joined = false;

    /**
     * Token price per player from the last cost answer, or 0 while practice is ticked. It stays -1
     * until the first answer arrives.
     */
    private int wager = -1;
    private boolean practiceMode = false;

    /**
     * Practice play is free, so any practice flag from the account service overrides the wager.
     */
    private int getCost() {
        return practiceMode ? 0 : wager;
    }

    /**
     * Picks the format string that updateHeaderMode fills in with the total pot. Only the two 1v1
     * variants get their own wording.
     */
    private String getDescription() {
        if (activity.settings.arenaMode == GameMode.ONE_V_ONE_U)
            return getString(R.string.ArenaDescriptionUltra);

        if (activity.settings.arenaMode == GameMode.ONE_V_ONE_P)
            return getString(R.string.ArenaDescriptionPure);

        return getString(R.string.ArenaDescription);
    }

    /**
     * Puts the screen into a loading state and disables Enter and practice until onTokenStatus
     * reports the cost for the current mode. This stops the player from entering at a stale price.
     */
    private void refreshDisplay() {
        priceText.setText("---");
        descriptionText.setText(getString(R.string.Loading___));
        enterButton.setEnabled(false);
        practiceCheck.setEnabled(false);
        activity.account.getArenaTokenStatus(
                activity.settings.loginTicket,
                activity.settings.arenaMode,
                this);
    }

    /**
     * The activity may be gone by the time the cost arrives, for example after the fragment
     * detaches.
     */
    private void onArenaCostReady(int cost, boolean practice) {
        if (activity == null)
            return;

        // A ticked practice box forces a zero wager even when the service quotes a price.
        wager = practiceCheck.isChecked() ? 0 : cost;
        practiceMode = practice;

        // Re-enabled here because refreshDisplay and onPracticeToggled disable the box while a
        // cost request is in flight.
        practiceCheck.setEnabled(true);
        updateHeaderMode(HeaderMode.ACCOUNT);
    }

    /**
     * Ticking only zeroes the wager locally. Unticking has to fetch the real price again, because
     * the wager was overwritten with 0.
     */
    private void onPracticeToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            wager = 0;
            updateHeaderMode(HeaderMode.ACCOUNT);
        }
        else {
            practiceCheck.setEnabled(false);
            refreshDisplay();
        }
    }

    /**
     * Called by the account service, possibly off the UI thread, so the view work is posted to the
     * UI thread.
     */
    @Override
    public void onTokenStatus(GameMode gameMode, int cost, boolean practiceMode) {
        if (activity == null)
            return;

        ArenaSetupFragment fragment = this;
        activity.runOnUiThread(() -> {
            fragment.onArenaCostReady(cost, practiceMode);
        });
    }

    /**
     * Fills the price, the description and the Enter button from the current wager. Enter is
     * enabled only when activity.lastSentTime covers the cost.
     */
    @Override
    public void updateHeaderMode(HeaderMode mode) {
        super.updateHeaderMode(mode);

        priceText.setText(getCost() + "");
        try {
            // The pot is wager times the mode's player count. For example, a wager of 10 in a mode
            // with 2 players puts "20" into the format string.
            descriptionText.setText(String.format(getDescription(), wager * Match.maxPlayersOf(activity.settings.arenaMode) + ""));
        }
        catch (Exception ee) {
            // If formatting fails, the generic description is shown without the pot filled in.
            descriptionText.setText(getString(R.string.ArenaDescription));
        }
        enterButton.setEnabled(activity.lastSentTime.get() >= getCost());
    }

    /**
     * Reacts to the game client's arena listener. Whichever matching state comes first decides
     * where the player goes.
     */
    @Override
    public void onPlayerUpdate(int pos, PlayerState playerState, JoinResult result) {
        if (activity == null)
            return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity == null)
                    return;
                // Searching or validating means the lobby took the entry, so the screen closes.
                // Competing means a match has already begun, so the game menu opens instead.
                if ((playerState == PlayerState.SEARCHING || playerState == PlayerState.VALIDATING) && !joined) {
                    activity.onBackPressed();
                    joined = true;
                }
                else if (playerState == PlayerState.COMPETEING && !joined) {
                    activity.changeState(GameScreen.GAME_MENU, NavigationAction.ADD);
                    joined = true;
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == enterButton) {
            // activity.retryCount is given the full pot, wager times max players, before the lobby
            // action goes out.
            activity.retryCount = wager * Match.maxPlayersOf(activity.settings.arenaMode);
            // Practice entries skip the purchase dialog and send the lobby action with the
            // practice flag set.
            if (practiceCheck.isChecked())
                activity.gameClient.sendLobbyAction(ArenaMode.fromOrdinal((byte) activity.settings.arenaMode.ordinal()), true, activity.settings.arenaMayhemMode, activity.settings.arenaRatingLimit);
            else {
                // A cost of zero or less always counts as affordable, whatever
                // activity.lastSentTime holds.
                final boolean canAfford = activity.lastSentTime.get() >= getCost() || getCost() <= 0;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(getString(canAfford ?
                        R.string.Confirm_Purchase :R.string.Not_enough_plasma_ ));
                builder.setMessage(getString(R.string.Enter_the_Arena) + "\n" +
                        getString(R.string.Cost_) + " " + getCost() + " " +
                        getString(R.string.Plasma));

                if (canAfford) {
                    // Only a confirmed purchase sends the non-practice lobby action. The spend is
                    // logged only for a positive wager, under a key built from the mode and mayhem
                    // setting.
                    builder.setPositiveButton(getString(R.string.PURCHASE),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (activity == null)
                                        return;
                                    activity.gameClient.sendLobbyAction(ArenaMode.fromOrdinal((byte) activity.settings.arenaMode.ordinal()), false, activity.settings.arenaMayhemMode, activity.settings.arenaRatingLimit);
                                    if (wager > 0)
                                        activity.appState.logSpend("ARENA_TOKEN_" + activity.settings.arenaMode + "_" + activity.settings.arenaMayhemMode, wager);
                                }
                            });
                }
                else {
                    // When the player can't afford entry, the positive button sends them to the
                    // coin purchase screen instead.
                    builder.setPositiveButton(getString(R.string.GET_PLASMA),
                            new DialogInterface.OnClickListener() {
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
        }

        if (v == cancelButton)
            activity.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_arena_setup, container, false);

        super.bindViews(v);
        modeSpinner = v.findViewById(R.id.sArenaMode);
        mayhemSpinner = v.findViewById(R.id.sMayhemMode);
        cancelButton = v.findViewById(R.id.bCancel);
        enterButton = v.findViewById(R.id.bEnter);
        practiceCheck = v.findViewById(R.id.cbPractice);
        priceText = v.findViewById(R.id.tvArenaPrice);
        descriptionText = v.findViewById(R.id.tvDescription);
        ratingLimitText = v.findViewById(R.id.tvRatingLimit);
        ratingLimitBar = v.findViewById(R.id.sbRatingLimit);

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        activity.gameClient.arenaListeners.remove(this);
    }

    @Override
    public void onResume() {
        // Registers for player updates and asks for the cost again, so the screen shows the
        // current price for the stored mode.
        super.onResume();
        practiceCheck.setEnabled(true);
        activity.gameClient.arenaListeners.add(this);
        refreshDisplay();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        practiceCheck.setEnabled(true);
        enterButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // The list order must match the GameMode byte values from 1 upward, because selection
        // converts between them by an offset of one.
        List<String> modeStrings = new ArrayList<>();
        modeStrings.add(getString(R.string.FFA));
        modeStrings.add(getString(R.string._1v1));
        modeStrings.add(getString(R.string._1v1_Ultra));
        modeStrings.add(getString(R.string._1v1_Pure));

        modeSpinner.setAdapter(new ArrayAdapter<String>(
                activity,
                R.layout.spinner_item,
                modeStrings));
        // Position is the ordinal minus 1. For example, a stored mode with ordinal 3 selects the
        // third entry, at position 2.
        modeSpinner.setSelection(activity.settings.arenaMode.ordinal() - 1);
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // Spinner positions 0 to 3 map to GameMode bytes 1 to 4. Changing the mode
                // triggers a new cost request.
                activity.settings.arenaMode = GameMode.fromByte((byte) (arg2 + 1));
                refreshDisplay();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                //Don't care
            }
        });

        // The order must match the Tristate byte values, since the spinner position is passed
        // straight to Tristate.fromByte.
        List<String> mayhemStrings = new ArrayList<>();
        mayhemStrings.add(getString(R.string.No));
        mayhemStrings.add(getString(R.string.Yes));
        mayhemStrings.add(getString(R.string.Both));

        mayhemSpinner.setAdapter(new ArrayAdapter<String>(
                activity,
                R.layout.spinner_item,
                mayhemStrings));
        mayhemSpinner.setSelection(activity.settings.arenaMayhemMode.ordinal());
        mayhemSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                activity.settings.arenaMayhemMode = Tristate.fromByte((byte) arg2);
                refreshDisplay();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                //Don't care
            }
        });

        // Unticked before the listener is attached, so this reset does not trigger a cost refresh.
        practiceCheck.setChecked(false);
        ArenaSetupFragment fragment = this;
        practiceCheck.setOnCheckedChangeListener((b, checked) -> fragment.onPracticeToggled(b, checked));

        // Limits above 2000 are shown as the infinity sign instead of a number.
        String ratingLimitString = getString(R.string.Opponent_Rating_Limit_) +
                " +/-" + (activity.settings.arenaRatingLimit <= 2000 ? activity.settings.arenaRatingLimit : "\u221E");

        ratingLimitText.setText(ratingLimitString);
        // The slider counts steps of 50 above 100. For example, a limit of 600 gives progress
        // (600-100)/50 = 10.
        ratingLimitBar.setProgress((activity.settings.arenaRatingLimit - 100) / 50);
        ratingLimitBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This is the inverse of the mapping above: progress 10 gives 100 + 10*50 = 600
                // before normalizeRating is applied.
                activity.settings.arenaRatingLimit = TimeUtil.normalizeRating(100 + progress * 50);
                String ratingLimitString = getString(R.string.Opponent_Rating_Limit_) +
                        " +/-" + (activity.settings.arenaRatingLimit <= 2000 ? activity.settings.arenaRatingLimit : "\u221E");

                ratingLimitText.setText(ratingLimitString);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //Don't care
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //Don't care
            }
        });
    }

    /**
     * Match roster updates need no action on this screen.
     */
    @Override
    public void onMatchUpdate(List<PlayerInfo> playerInfo, int beginCountdown, PlayerState state, boolean server1v1) {
    }

}
