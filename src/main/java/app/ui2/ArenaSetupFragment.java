/*
 * Shows the arena entry screen, where the player picks an arena mode, a mayhem mode, practice and
 * an opponent rating limit, then pays to enter. On resume it joins the game's chat listeners and
 * asks the server for the arena token status, and on pause it leaves them. Server arena changes
 * come in through onArenaChanged and are posted to the UI thread. refreshOnUiThread rebuilds the
 * price, description and enter button from selectedPrice and the practice flag. Entering either
 * sends a practice room setting straight away or shows a purchase dialog.
 */
package app.ui2;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import app.core.ArenaChangeRunnable;
import app.game.Effect;
import app.tasks.TaskDispatcher;
import arena.ArenaMode;
import arena.ChatListener;
import arena.GameMode;
import settings.AccountApi;
import settings.PriceScreen;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public class ArenaSetupFragment extends AccountInfoFragment implements View.OnClickListener, PriceScreen, ChatListener
{
	public Spinner arenaModeSpinner;
	public Spinner mayhemModeSpinner;
	public Button cancelButton;
	public Button enterButton;
	public CheckBox practiceCheckBox;
	public TextView arenaPriceView;
	public TextView descriptionView;
	public TextView ratingLimitView;
	public SeekBar ratingLimitSeekBar;
	
	/**
	 * Plain state shared with the spinner, checkbox and seek bar listeners and the status
	 * response; selectedPrice stays -1 until a price is known.
	 */
	public boolean hasRatingLimit = false;
	public boolean isPracticeAllowed = true;
	public boolean isRatingSelectable = true;
	public int selectedPrice = -1;
	public boolean isPracticeChecked = false;
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_arena_setup, container, false);
		this.bindViews(rootView);
		
		this.arenaModeSpinner = rootView.findViewById(R.id.sArenaMode);
		this.mayhemModeSpinner = rootView.findViewById(R.id.sMayhemMode);
		this.cancelButton = rootView.findViewById(R.id.bCancel);
		this.enterButton = rootView.findViewById(R.id.bEnter);
		this.practiceCheckBox = rootView.findViewById(R.id.cbPractice);
		this.arenaPriceView = rootView.findViewById(R.id.tvArenaPrice);
		this.descriptionView = rootView.findViewById(R.id.tvDescription);
		this.ratingLimitView = rootView.findViewById(R.id.tvRatingLimit);
		this.ratingLimitSeekBar = rootView.findViewById(R.id.sbRatingLimit);
		
		return rootView;
	}
	@Override
	public final void onPlayersUpdated(int worldID, ArrayList players, Effect gameMode, boolean realmChat)
	{
	
	}
	@Override
	public final void onArenaChanged(int arenaID, Effect arenaMode, Effect arenaMayhemMode)
	{
		// The callback can arrive after the fragment has lost its activity, so it is dropped then
		// instead of posting to a missing activity.
		if (activity == null)
			return;
		
		// View changes must run on the UI thread, so the work is posted there as an
		// ArenaChangeRunnable instead of touching views from this callback.
		this.activity.runOnUiThread(new ArenaChangeRunnable(this, 29, arenaMode));
	}
	@Override
	public final void onPause()
	{
		super.onPause();
		// Removing the listener on pause pairs with adding it in onResume, so a paused fragment
		// gets no chat callbacks and is never registered twice.
		activity.game.chatListeners.remove(this);
	}
	@Override
	public final void onResume()
	{
		super.onResume();
		practiceCheckBox.setEnabled(true);
		
		activity.game.chatListeners.add(this);
		
		//request arena status
		requestArenaStatus();
	}
	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		practiceCheckBox.setEnabled(true);
		enterButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		final ArrayList<String> strings = new ArrayList<>();
		strings.add(getString(R.string.FFA));
		strings.add(getString(R.string._1v1));
		strings.add(getString(R.string._1v1_Ultra));
		strings.add(getString(R.string._1v1_Pure));
		arenaModeSpinner.setAdapter(new ArrayAdapter<>(this.activity, R.layout.spinner_item, strings));
		// Arena mode codes start at 1 while spinner positions start at 0, so code 1 selects the
		// first entry, FFA; the mayhem spinner below uses its code directly.
		arenaModeSpinner.setSelection(activity.gameState.arenaMode.code - 1);
		arenaModeSpinner.setOnItemSelectedListener(new ColorSpinnerListener(this, 0));
		
		final ArrayList<String> strings2 = new ArrayList<>();
		strings2.add(getString(R.string.No));
		strings2.add(getString(R.string.Yes));
		strings2.add(getString(R.string.Both));
		mayhemModeSpinner.setAdapter(new ArrayAdapter<>(this.activity, R.layout.spinner_item, strings2));
		mayhemModeSpinner.setSelection(activity.gameState.arenaMayhemMode.code);
		mayhemModeSpinner.setOnItemSelectedListener(new ColorSpinnerListener(this, 1));
		
		practiceCheckBox.setChecked(false);
		practiceCheckBox.setOnCheckedChangeListener(new ToggleCheckListener(0, this));
		
		StringBuilder sb = new StringBuilder();
		sb.append(getString(R.string.Opponent_Rating_Limit_));
		sb.append(" +/-");
		// Limits up to 2000 are shown as a number; anything above 2000 is shown as the infinity
		// sign instead, e.g. 2050 reads "+/-∞".
		sb.append(activity.gameState.arenaRatingLimit <= 2000 ? activity.gameState.arenaRatingLimit : "");
		sb.append((activity.gameState.arenaRatingLimit > 2000) ? "\u221e" : "");
		ratingLimitView.setText(sb.toString());
		
		// Each seek bar step is 50 points above a floor of 100, so a stored limit of 600 gives
		// progress (600 - 100) / 50 = 10.
		ratingLimitSeekBar.setProgress((activity.gameState.arenaRatingLimit - 100) / 50);
		ratingLimitSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this, 0));
	}
	@Override
	public final void refreshOnUiThread(TargetKind targetKind)
	{
		// The requested target kind is ignored; the account section is always refreshed before the
		// arena views.
		super.refreshOnUiThread(TargetKind.ACCOUNT);
		
		arenaPriceView.setText("" + (isPracticeChecked ? 0 : selectedPrice));
		// The description shows the price scaled by the mode multiplier; for example, a price of
		// 10 with multiplier 2 reads 20, while the price view shows the raw 10, or 0 in practice.
		String cost = "" + GameMode.multiplierOf(activity.gameState.arenaMode) * this.selectedPrice;
		ArenaMode arenaMode = activity.gameState.arenaMode;
		descriptionView.setText(arenaMode == ArenaMode.ULTRA ? getString(R.string.ArenaDescriptionUltra, cost)
				: arenaMode == ArenaMode.PURE ? getString(R.string.ArenaDescriptionPure, cost)
				: getString(R.string.ArenaDescription, cost));
		// Enter is enabled only when the plasma balance covers the price, and practice makes the
		// price 0, so any non-negative balance qualifies.
		enterButton.setEnabled(activity.plasmaBalance.get() >= (isPracticeChecked ? 0 : selectedPrice));
	}
	public final void requestArenaStatus()
	{
		// Placeholders and disabled controls stop the player from entering with a stale price
		// while the token status request is pending.
		arenaPriceView.setText("---");
		descriptionView.setText(getString(R.string.Loading___));
		enterButton.setEnabled(false);
		practiceCheckBox.setEnabled(false);

		MainActivity activity = this.activity;
		AccountApi networkClient = activity.networkClient;
		// The request carries the current arena mode, so a status reply can be matched to the mode
		// it was asked for.
		networkClient.request("GetArenaTokenStatus", null, 1, new TaskDispatcher(networkClient, this, activity.gameState.arenaMode, 9));
	}
	@Override
	public final void onClick(View v)
	{
		if (v == enterButton)
		{
			// The pending cost is recorded before either branch, so both the practice path and the
			// purchase path leave it set to price times the mode multiplier.
			activity.pendingArenaCost = this.selectedPrice * GameMode.multiplierOf(activity.gameState.arenaMode);
			
			if (practiceCheckBox.isChecked())
				activity.game.sendRoomSetting(activity.gameState.arenaMode, true, activity.gameState.arenaMayhemMode, activity.gameState.arenaRatingLimit);
			else
			{
				boolean canAfford = activity.plasmaBalance.get() >= (isPracticeChecked ? 0: selectedPrice) || (isPracticeChecked ? 0: selectedPrice) <= 0;
				
				AlertDialog.Builder alert = new AlertDialog.Builder(this.activity);
				alert.setIcon(android.R.drawable.ic_dialog_alert);
				// The same dialog serves both cases; only the title and the positive action
				// change, with DialogListener kind 0 buying entry and kind 1 opening a way to get
				// plasma.
				alert.setTitle(getString(canAfford ? R.string.Confirm_Purchase : R.string.Not_enough_plasma_));
				alert.setMessage(getString(R.string.Enter_the_Arena) + "\n" + getString(R.string.Cost_) + " " + (isPracticeChecked ? 0 : selectedPrice) + " " + getString(R.string.Plasma));
				if (canAfford)
					alert.setPositiveButton(getString(R.string.PURCHASE), new DialogListener(this, 0));
				else
					alert.setPositiveButton(getString(R.string.GET_PLASMA), new DialogListener(this, 1));
				alert.setNegativeButton(getString(R.string.CANCEL), null);
				alert.show();
			}
		}
		
		if (v == cancelButton)
			activity.onBackPressed();
	}
}
