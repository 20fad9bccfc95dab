/*
 * Handles item selection for two spinners on the game menu screen, with caseIndex choosing the
 * behaviour. Case 0 loads a saved blob configuration from the activity's preferences into the
 * shared game state, reloads the five skin bitmaps held in GameView's static fields, and then
 * refreshes the menu's skin views. Any other caseIndex opens a text dialog for renaming the chosen
 * configuration slot. In both cases list position 0 and positions above 15 do nothing, so
 * positions 1 to 15 map to slots 0 to 14.
 */
package app.ui2;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;
import software.torrozo.nebulous.views.GameView;
import app.dialog.DialogHelper;
import app.ui.DialogClickListener3;
import settings.PlayerSettings;

public final class BlobSelectListener implements AdapterView.OnItemSelectedListener {
    /**
     * Set once by the constructor: 0 selects the load branch, and any other value selects the
     * rename branch.
     */
    public final int caseIndex;
    public final GameMenuFragment owner;

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        int index = this.caseIndex;
        GameMenuFragment gameMenuFragment = this.owner;
        switch (index) {
            case 0:
                {
                    MainActivity mainActivity = gameMenuFragment.activity;
                    // The activity can be null, for example when the fragment is detached, and
                    // then the selection is ignored.
                    if (mainActivity != null && position != 0 && position <= 15) {
                        SharedPreferences preferences = mainActivity.getPreferences(0);
                        // The key is built from the zero-based slot, so picking position 3 reads
                        // "blobConfig[2]".
                        String key = "blobConfig[" + (position - 1) + "]";
                        PlayerSettings gameState = mainActivity.gameState;
                        gameState.blobConfig = PlayerSettings.loadBlobConfig(preferences, key);
                        // Each of the five loads gets its own BitmapCallback tag from 0 to 4, and
                        // whatever load returns is stored in the static field straight away.
                        GameView.starBitmap = mainActivity.skinBitmapLoader.load(mainActivity.gameState.blobConfig.starSkin, new BitmapCallback(this, 0));
                        GameView.shipBitmap = mainActivity.skinBitmapLoader.load(mainActivity.gameState.blobConfig.shipSkin, new BitmapCallback(this, 1));
                        GameView.planetBitmap = mainActivity.skinBitmapLoader.load(mainActivity.gameState.blobConfig.planetSkin, new BitmapCallback(this, 2));
                        GameView.blackHoleBitmap = mainActivity.skinBitmapLoader.load(mainActivity.gameState.blobConfig.blackHoleSkin, new BitmapCallback(this, 3));
                        GameView.asteroidBitmap = mainActivity.skinBitmapLoader.load(mainActivity.gameState.blobConfig.asteroidSkin, new BitmapCallback(this, 4));
                        int defaultValue = GameMenuFragment.DEFAULT_VALUE;
                        // Runs only after all five bitmap fields are reassigned, so the refreshed
                        // views see the new configuration.
                        gameMenuFragment.refreshSkinViews();
                    }
                    return;
                }
            default:
                if (gameMenuFragment.activity != null && position != 0 && position <= 15) {
                    int configIndex = position - 1;
                    int defaultValue = GameMenuFragment.DEFAULT_VALUE;
                    AlertDialog.Builder builder = new AlertDialog.Builder(gameMenuFragment.activity);
                    builder.setTitle(gameMenuFragment.getString(R.string.Name_));
                    EditText editText = new EditText(gameMenuFragment.activity);
                    // Input type 1 is the plain text class in Android's InputType.
                    editText.setInputType(1);
                    editText.setText(gameMenuFragment.blobConfigs[configIndex].name);
                    // Selecting the whole current name means typing replaces it rather than
                    // appending to it.
                    editText.setSelection(0, editText.getText().toString().length());
                    builder.setView(editText);
                    // The OK listener is given the EditText and the slot index so it can read the
                    // entered name when pressed; Cancel has no listener and simply closes the
                    // dialog.
                    builder.setPositiveButton(gameMenuFragment.getString(R.string.OK), new DialogClickListener3(gameMenuFragment, editText, configIndex, 2));
                    builder.setNegativeButton(gameMenuFragment.getString(R.string.CANCEL), null);
                    DialogHelper.showDialogWithInput(builder, editText);
                }
                return;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
    }

    public BlobSelectListener(GameMenuFragment gameMenuFragment, int caseIndex) {
        this.caseIndex = caseIndex;
        this.owner = gameMenuFragment;
    }
}
