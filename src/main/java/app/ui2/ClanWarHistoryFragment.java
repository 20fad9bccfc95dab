/*
 * Shows a paged clan-war history list filtered by season, server, war mode and war size.
 * onCreateView binds the widgets and fills the season spinner, and onViewCreated attaches the
 * click handlers, the list adapter and the season and clan-id listeners. loadHistory reads the
 * current spinner positions and page number into a GetClanWarHistory request for 100 entries. The
 * buttons change pageIndex and call loadHistory again, so the state it depends on is seasonIndex,
 * pageIndex and the spinner selections.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;

import software.torrozo.nebuluous_engine.clanwars.ClanWarMode;
import clanwar.CWSize;
import app.dispatch.TaskDispatcher;
import app.game.Region;
import app.listener.AccountIdTextWatcher;
import app.listener.ClanModeSelectListener;
import app.ui.HistoryAdapter;
import app.util.GameUtils;
import settings.AccountApi;
import software.torrozo.nebulous.R;

public class ClanWarHistoryFragment extends ThemedFragment implements View.OnClickListener {
	public static final int DEFAULT_INDEX = 0;
	public Button bDone, bRefresh;
	public ImageButton ibNext, ibPrev;
	public ListView lvHistory;
	public TextView tvStatus;
	public Spinner sSeason, sCWMode, sServer, sCWSize;
	public EditText etClanID;

	/**
	 * seasonIndex is a zero-based index into the season list built in onCreateView; pageIndex
	 * counts pages of 100 entries and is held at 0 or above by onClick.
	 */
	public int seasonIndex = DEFAULT_INDEX, pageIndex = 0;

	public HistoryAdapter historyAdapter;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_clanwar_history, container, false);

		bDone = ((Button) v.findViewById(R.id.bDone));
		bRefresh = ((Button) v.findViewById(R.id.bRefresh));
		ibPrev = ((ImageButton) v.findViewById(R.id.ibPrev));
		ibNext = ((ImageButton) v.findViewById(R.id.ibNext));
		lvHistory = ((ListView) v.findViewById(R.id.lvHistory));
		tvStatus = ((TextView) v.findViewById(R.id.tvStatus));
		sSeason = (Spinner) v.findViewById(R.id.sSeason);
		sServer = (Spinner) v.findViewById(R.id.sServer);
		sCWMode = (Spinner) v.findViewById(R.id.sCWMode);
		sCWSize = (Spinner) v.findViewById(R.id.sCWSize);
		etClanID = (EditText) v.findViewById(R.id.etClanID);

		// Builds one entry per month and labels the last one as current. With months = 3 the list
		// is Season 1, Season 2, Current, and both the selection and seasonIndex become 2. With
		// months = 0 the list is empty and seasonIndex ends at -1.
		int months = GameUtils.getMonthsSince2015();
		String[] seasons = new String[months];
		for (int i = 0; i < months; i++)
			if (i == months - 1)
				seasons[i] = x0().getString(R.string.Current);
			else
				seasons[i] = x0().getString(R.string.Season) + " " + (i + 1);
		ArrayAdapter<String> adapterSeasons = new ArrayAdapter<String>(activity, R.layout.season_spinner_item, seasons);
		sSeason.setAdapter(adapterSeasons);
		sSeason.setSelection(adapterSeasons.getCount() - 1);
		seasonIndex = months - 1;
		
		// Server spinner positions must match region ids here and Region.VALUES indices in
		// loadHistory, because both read the same position.
		sServer.setSelection(activity.gameState.region.id);

		return v;
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		bDone.setOnClickListener(this);
		bRefresh.setOnClickListener(this);
		ibNext.setOnClickListener(this);
		ibPrev.setOnClickListener(this);

		historyAdapter = new HistoryAdapter(1, activity);
		lvHistory.setAdapter(historyAdapter);
		sSeason.setOnItemSelectedListener(new ClanModeSelectListener(2, this));
		etClanID.addTextChangedListener(new AccountIdTextWatcher(6, this));
	}

	public final void loadHistory() {
		historyAdapter.clear();
		historyAdapter.notifyDataSetChanged();
		tvStatus.setText(getString(R.string.Loading___));

		// Previous is disabled on the first page, and onClick also clamps the page at 0.
		ibPrev.setEnabled(pageIndex > 0);

		final AccountApi networkClient = activity.networkClient;
		final CharSequence clanName = activity.clanName;
		// Pages are a fixed 100 entries: page 2 gives startIndex 200, so the request asks for
		// entries 200 to 299.
		int startIndex = pageIndex * 100;
		// sServer, sCWMode and sCWSize get no listeners in this class, so a change to them only
		// takes effect at the next Refresh or page step.
		final Region region = Region.VALUES[sServer.getSelectedItemPosition()];
		final ClanWarMode cwMode;
		// Position 0 and any position not listed map to STANDARD.
		switch (sCWMode.getSelectedItemPosition()) {
			case 1:
				cwMode = ClanWarMode.ALTERNATE;
				break;
			case 2:
				cwMode = ClanWarMode.EXTENDED;
				break;
			case 3:
				cwMode = ClanWarMode.SPECIAL;
				break;
			default:
				cwMode = ClanWarMode.STANDARD;
				break;
		}

		final CWSize cwSize;
		// The default label comes first, but it still covers position 0, which maps to ANY, along
		// with any position above 3.
		switch (sCWSize.getSelectedItemPosition()) {
			default:
				cwSize = CWSize.ANY;
				break;
			case 1:
				cwSize = CWSize.SMALL;
				break;
			case 2:
				cwSize = CWSize.MEDIUM;
				break;
			case 3:
				cwSize = CWSize.LARGE;
				break;
		}

		TaskDispatcher callback = new TaskDispatcher(27, this);
		HashMap<String, Object> params = new HashMap<>();
		params.put("clanName", clanName);
		params.put("startIndex", startIndex);
		params.put("count", 100);
		params.put("region", region);
		params.put("cwMode", cwMode);
		params.put("cwSize", cwSize);
		params.put("season", seasonIndex);
		// The list is cleared and the loading text is shown before the call. Filling the list is
		// left to the dispatcher chain passed in; this method does not do it.
		networkClient.call("GetClanWarHistory", params, 1, new TaskDispatcher(1, callback));
	}

	@Override
	public final void onClick(View v) {
		if (v == bDone) {
			activity.onBackPressed();
		}
		if (v == bRefresh) {
			// Refresh goes back to the first page and uses the current filters.
			pageIndex = 0;
			loadHistory();
		}
		if (v == ibNext) {
			pageIndex++;
			loadHistory();
		}
		if (v == ibPrev) {
			pageIndex--;
			if (pageIndex < 0)
				pageIndex = 0;
			loadHistory();
		}
	}
}
