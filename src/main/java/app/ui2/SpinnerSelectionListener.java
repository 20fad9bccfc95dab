/*
 * Selection listener for ClanWarSetupFragment's spinners that writes the choice into the
 * activity's game state. Mode 0 handles the war mode spinner and then rebuilds the size spinner to
 * match; other modes handle the size spinner. Positions 0 to 3 map to the FIRST through FOURTH
 * values, and any other position leaves the state unchanged. owner.activity is read with no null
 * check, so the fragment is expected to be attached.
 */
package app.ui2;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import software.torrozo.nebuluous_engine.clanwars.ClanWarMode;
import clanwar.CWSize;
import software.torrozo.nebulous.R;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final int mode;
    public final ClanWarSetupFragment owner;

    public SpinnerSelectionListener(ClanWarSetupFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        switch (this.mode) {
            case 0: {
                switch (position) {
                    case 0:
                        owner.activity.gameState.clanWarMode = ClanWarMode.FIRST;
                        break;
                    case 1:
                        owner.activity.gameState.clanWarMode = ClanWarMode.SECOND;
                        break;
                    case 2:
                        owner.activity.gameState.clanWarMode = ClanWarMode.THIRD;
                        break;
                    case 3:
                        owner.activity.gameState.clanWarMode = ClanWarMode.FOURTH;
                        break;
                }
                // Read before the adapter is replaced so the previous choice can be kept.
                int selectedPosition = owner.sizeSpinner.getSelectedItemPosition();
                String[] sizes = owner.getResources().getStringArray(R.array.clan_war_sizes);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(owner.activity, R.layout.spinner_item);
                ClanWarMode clanWarMode = owner.activity.gameState.clanWarMode;
                // These modes offer only the first three sizes
                int sizeCount = 3;
                // Any mode other than the three LIMITED values offers all four sizes, so
                // R.array.clan_war_sizes needs at least four entries.
                if (clanWarMode != ClanWarMode.LIMITED_SECOND && clanWarMode != ClanWarMode.LIMITED_FIRST && clanWarMode != ClanWarMode.LIMITED_THIRD) {
                    sizeCount = 4;
                }
                for (int i = 0; i < sizeCount; i++) {
                    adapter.add(sizes[i]);
                }
                owner.sizeSpinner.setAdapter(adapter);
                // The old position is clamped to the new list; a previous position of 3 with only
                // three sizes becomes 2.
                owner.sizeSpinner.setSelection(Math.min(selectedPosition, sizeCount - 1));
                return;
            }
            default:
                switch (position) {
                    case 0:
                        owner.activity.gameState.clanWarSize = CWSize.FIRST;
                        break;
                    case 1:
                        owner.activity.gameState.clanWarSize = CWSize.SECOND;
                        break;
                    case 2:
                        owner.activity.gameState.clanWarSize = CWSize.THIRD;
                        break;
                    case 3:
                        owner.activity.gameState.clanWarSize = CWSize.FOURTH;
                        break;
                }
        }
    }

    /**
     * Nothing happens when the selection clears, so the last mode and size stay in game state.
     */
    @Override
    public final void onNothingSelected(AdapterView adapterView) {
    }
}
