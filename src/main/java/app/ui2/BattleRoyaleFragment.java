/*
 * Shows the battle royale screen: the prize, a count of registrants out of 16, the player's
 * registration status, and buttons to register, unregister or enter a match. While resumed it is
 * in the game's player listeners and runs a one-second repeating ReconnectTask. Both the listener
 * and the timer are dropped again on pause. updateViews maps the status held in registrationStatus
 * to text, colour and button state, and onClick sends the matching state change to the game.
 */
package app.ui2;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Timer;

import app.game.Effect;
import app.network.ReconnectTask;
import app.res.PermissionCompat;
import app.ui.ItemAdapter;
import events.RefreshListener;
import software.torrozo.nebulous.R;

public class BattleRoyaleFragment extends AccountInfoFragment implements View.OnClickListener, RefreshListener
{
	public ListView matchList;
	public TextView statusView;
	public TextView prizeView;
	public TextView registrantCountView;
	public RelativeLayout loadingLayout;
	public Button doneButton;
	public Button actionButton;
	public Button enterMatchButton;
	
	public ItemAdapter matchAdapter;
	/**
	 * Guards refreshTimer, so starting and stopping the timer cannot interleave between threads.
	 */
	public final Object timerLock = new Object();
	public Timer refreshTimer;
	
	public int registrantCount = 0;
	/**
	 * A negative prize means it is not known yet and is shown as "---".
	 */
	public int prizeAmount = -1;
	public Effect registrationStatus = Effect.LOADING;
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_battle_royale, container, false);
		this.bindViews(rootView);
		
		this.matchList = rootView.findViewById(R.id.lvMatches);
		this.statusView = rootView.findViewById(R.id.tvStatus);
		this.prizeView = rootView.findViewById(R.id.tvPrize);
		this.registrantCountView = rootView.findViewById(R.id.tvCount);
		this.loadingLayout = rootView.findViewById(R.id.bgLoading);
		this.doneButton = rootView.findViewById(R.id.bDone);
		this.actionButton = rootView.findViewById(R.id.bAction);
		this.enterMatchButton = rootView.findViewById(R.id.bEnterMyMatch);
		
		return rootView;
	}
	@Override
	public final void onPause()
	{
		super.onPause();
		
		activity.game.playerListeners.remove(this);
		
		stopRefreshTimer();
	}
	@Override
	public final void onResume()
	{
		super.onResume();
		updateViews();
		activity.game.playerListeners.add(this);
		
		synchronized (timerLock)
		{
			// Any timer left from an earlier resume is cancelled first, so only one ReconnectTask
			// runs at a time.
			this.stopRefreshTimer();

			refreshTimer = new Timer();
			// The first run comes one second after resume, then one every second until
			// stopRefreshTimer cancels it.
			refreshTimer.scheduleAtFixedRate(new ReconnectTask(1, this), 1000, 1000);
		}
	}
	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		this.doneButton.setOnClickListener(this);
		this.actionButton.setOnClickListener(this);
		this.enterMatchButton.setOnClickListener(this);
		
		this.matchAdapter = new ItemAdapter(this.activity, 1);
		this.matchList.setAdapter(matchAdapter);
	}
	public final void stopRefreshTimer()
	{
		synchronized (this.timerLock)
		{
			// Cancelling and clearing the field makes repeated calls harmless: a second call finds
			// null and does nothing.
			if (this.refreshTimer != null)
			{
				this.refreshTimer.cancel();
				this.refreshTimer = null;
			}
		}
	}
	public final void updateViews()
	{
		this.prizeView.setText(this.prizeAmount < 0 ? "---" : this.getString(R.string.The_winner_will_receive_x_plasma_, NumberFormat.getNumberInstance().format(prizeAmount)));
		// The registrant total is fixed at 16 here and formatted in the default locale, e.g.
		// "Registrants 1,234/16" when grouping applies.
		this.registrantCountView.setText(this.getString(R.string.Registrants) + " " + NumberFormat.getNumberInstance(Locale.getDefault()).format(registrantCount) + "/16");
		
		// status codes: 0 loading, 1 not registered, 2 registered, 3 competing
		Resources resources = this.getResources();
		byte statusCode = this.registrationStatus.code;
		this.statusView.setText(statusCode == 0 ? resources.getString(R.string.Loading___)
				: statusCode == 1 ? resources.getString(R.string.Not_Registered)
				: statusCode == 2 ? resources.getString(R.string.Registered)
				: statusCode == 3 ? resources.getString(R.string.Competing)
				: "NULL");
		
		// Register and unregister are only possible from codes 1 and 2; loading (0), competing (3)
		// and any unknown code leave the action button disabled.
		switch (this.registrationStatus.code)
		{
			case 2:
				this.statusView.setTextColor(PermissionCompat.getColorCompat(this.activity, R.color.LimeGreen));
				this.actionButton.setText(this.getString(R.string.Unregister));
				this.actionButton.setEnabled(true);
				break;
				
			case 3:
				this.statusView.setTextColor(PermissionCompat.getColorCompat(this.activity, R.color.Yellow));
				this.actionButton.setText(this.getString(R.string.Register));
				this.actionButton.setEnabled(false);
				break;
				
			case 1:
				this.statusView.setTextColor(PermissionCompat.getColorCompat(this.activity, R.color.Red));
				this.actionButton.setText(this.getString(R.string.Register));
				this.actionButton.setEnabled(true);
				break;
				
			default:
				this.statusView.setTextColor(PermissionCompat.getColorCompat(this.activity, R.color.text_white));
				this.actionButton.setText(this.getString(R.string.Register));
				this.actionButton.setEnabled(false);
				break;
		}
		
		// Entering a match is allowed only while the status is COMPETING.
		this.enterMatchButton.setEnabled(this.registrationStatus == Effect.COMPETING);
		// The account section is refreshed after the battle royale views on every update.
		this.refreshOnUiThread(TargetKind.ACCOUNT);
	}
	@Override
	public final void onClick(View v)
	{
		if (v == this.doneButton)
			this.activity.onBackPressed();
		else
			if (v == this.enterMatchButton)
				this.activity.game.sendState(Effect.ENTER_MATCH);
			else
				if (v == this.actionButton)
				{
					// Codes 1 and 2 map to REGISTER and UNREGISTER; other codes send nothing,
					// which matches the button being disabled for them.
					switch (registrationStatus.code)
					{
						case 1: 	this.activity.game.sendState(Effect.REGISTER); break;
						case 2: 	this.activity.game.sendState(Effect.UNREGISTER); break;
					}
				}
	}
}
