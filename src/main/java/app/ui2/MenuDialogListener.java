/*
 * Handles buttons of dialogs opened by GameMenuFragment, with each instance choosing its action by
 * mode. Every branch first checks that the fragment still has an activity. Depending on mode, it
 * confirms an action, opens another screen, asks for an account ID, reopens the slot spinner for
 * loading or saving, or turns edit mode off.
 */
package app.ui2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import app.dialog.StatsHelper;
import app.ui.DialogActionListener;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class MenuDialogListener implements DialogInterface.OnClickListener {
    public final GameMenuFragment owner;
    public final int mode;

    public MenuDialogListener(GameMenuFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                if (owner.activity != null)
                    owner.performConfirmedAction();
                return;
            case 1: {
                MainActivity activity = owner.activity;
                if (activity != null) {
                    // The static caller is set before switching to screen 53, so it already holds
                    // 3 when that screen is shown.
                    PickerFragment.caller = 3;
                    activity.showScreen((byte) 53, (byte) 0);
                }
                return;
            }
            case 2:
                if (owner.activity != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
                    builder.setTitle(owner.getString(R.string.Specify_Account_ID));
                    EditText input = new EditText(owner.activity);
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                    builder.setView(input);
                    // The typed number is handed to DialogActionListener with code 16, and
                    // showWithInput displays the dialog together with the number field.
                    builder.setPositiveButton(owner.getString(R.string.OK), new DialogActionListener(owner, 16, input));
                    builder.setNegativeButton(owner.getString(R.string.CANCEL), null);
                    StatsHelper.showWithInput(builder, input);
                }
                return;
            case 3: {
                MainActivity activity = owner.activity;
                if (activity != null) {
                    SelectionFragment.caller = 4;
                    activity.showScreen((byte) 44, (byte) 0);
                }
                return;
            }
            case 4:
                if (owner.activity != null) {
                    // The spinner's listener is removed while its adapter and selection are
                    // replaced, then set again with SlotSelectionListener mode 0 for loading.
                    // performClick opens the list right away so a slot can be picked.
                    ArrayAdapter adapter = owner.buildSlotAdapter();
                    owner.slotSpinner.setPrompt(owner.getString(R.string.LOAD));
                    owner.slotSpinner.setOnItemSelectedListener(null);
                    owner.slotSpinner.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    owner.slotSpinner.setSelection(0, false);
                    owner.slotSpinner.performClick();
                    owner.slotSpinner.setOnItemSelectedListener(new SlotSelectionListener(owner, 0));
                }
                return;
            case 5:
                if (owner.activity != null) {
                    ArrayAdapter adapter = owner.buildSlotAdapter();
                    // Same steps as the load branch, but with the SAVE prompt and
                    // SlotSelectionListener mode 1.
                    owner.slotSpinner.setPrompt(owner.getString(R.string.SAVE));
                    owner.slotSpinner.setOnItemSelectedListener(null);
                    owner.slotSpinner.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    owner.slotSpinner.setSelection(0, false);
                    owner.slotSpinner.performClick();
                    owner.slotSpinner.setOnItemSelectedListener(new SlotSelectionListener(owner, 1));
                }
                return;
            default: {
                MainActivity activity = owner.activity;
                if (activity != null) {
                    // Any other mode leaves edit mode and redraws the menu's views.
                    activity.gameState.editMode = false;
                    owner.refreshViews();
                }
            }
        }
    }
}
