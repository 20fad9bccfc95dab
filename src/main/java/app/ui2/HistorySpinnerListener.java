/*
 * Reloads the arena history each time a spinner selection changes; type 0 also stores the chosen
 * season first.
 */
package app.ui2;

import android.view.View;
import android.widget.AdapterView;

public final class HistorySpinnerListener implements AdapterView.OnItemSelectedListener {
	public final int type;
	public final ArenaHistoryFragment parent;

	public HistorySpinnerListener(ArenaHistoryFragment parent, int type) {
		this.type = type;
		this.parent = parent;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		switch (type) {
			case 0:
				// The season comes from the row id, not from pos, so it equals whatever id the
				// spinner's adapter reports for that row.
				this.parent.season = (int) id;
				this.parent.loadHistory();
				break;
			case 1:
				this.parent.loadHistory();
				break;
			default:
				this.parent.loadHistory();
				break;
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}
}
