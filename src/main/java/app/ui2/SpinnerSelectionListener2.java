/*
 * Reacts to spinner choices on the colour-name screen, choosing the action from the kind fixed at
 * construction. In every kind, position 0 does nothing and position p refers to entry p - 1. Kind
 * 0 applies one text style to every character and kind 1 sets the animation. Kind 2 saves the
 * current name as a preset, and any other kind loads a preset into the fragment and the game
 * state. The static ColorNameFragment.colorType decides which colour arrays are saved or filled.
 */
package app.ui2;

import android.view.View;
import android.widget.AdapterView;

import java.util.Arrays;

import androidx.fragment.app.j1_2;
import app.dialog.StatsHelper;
import app.game.ElementType;

public final class SpinnerSelectionListener2 implements AdapterView.OnItemSelectedListener {
    public final int kind;

    public final ColorNameFragment owner;

    public SpinnerSelectionListener2(ColorNameFragment owner,
                             int kind) {
        this.kind = kind;
        this.owner = owner;
    }
	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
        switch (this.kind) {
            case 0:
                if (position != 0) {
                    // A new style array sized to the text is filled with one style; for example,
                    // position 3 gives style code 2 on every character.
                    Arrays.fill(owner.styles = new ElementType[owner.text.length()], ElementType.fromCode((byte) (position - 1)));
                    owner.refreshViews();
                }
                break;
            case 1:
                if (position != 0) {
                    owner.animation = StatsHelper.sanitizeSevenIndex((byte) (position - 1));
                    owner.refreshViews();
                }
                break;
            case 2:
                if (position != 0) {
                    // With colorType 5 the saved name is the player's alias; otherwise it is the
                    // text being edited.
                    String playerAlias = ColorNameFragment.colorType == 5 ? owner.activity.gameState.playerAlias : owner.text;

                    ElementType style = ElementType.NONE;
                    // The preset's style is the first character's style, or NONE when the text is
                    // empty.
                    if (ColorNameFragment.colorType != 4 && ColorNameFragment.colorType != 5)
                        owner.activity.gameState.setNamePreset(position - 1, playerAlias, owner.styles.length > 0 ? owner.styles[0] : style, owner.colors, new byte[5], (byte) 0);
                    else
                        owner.activity.gameState.setNamePreset(position - 1, playerAlias, owner.styles.length > 0 ? owner.styles[0] : style, owner.activity.gameState.playerAliasColors, owner.activity.gameState.levelColors, owner.animation);
                }
                break;
            default:
                if (position != 0) {
                    // These one-element arrays receive the preset's font and animation; the values
                    // are read back below.
                    ElementType[] playerAliasFont = new ElementType[1];
                    byte[] playerAliasAnimation = new byte[1];

                    // The case is chosen by passing colorType through j1_2.f; each case loads the
                    // preset into different colour arrays.
                    switch (j1_2.f(ColorNameFragment.colorType)) {
                        case 3:
                            owner.text = owner.activity.gameState.getNamePreset(position - 1, owner.colors, playerAliasFont, owner.activity.gameState.levelColors, playerAliasAnimation);
                            owner.activity.gameState.playerAlias = owner.text;
                            break;
                        case 4:
                            owner.activity.gameState.playerAlias = owner.activity.gameState.getNamePreset(position - 1, owner.activity.gameState.playerAliasColors, playerAliasFont, owner.colors, playerAliasAnimation);
                            break;
                        default:
                            owner.activity.gameState.getNamePreset(position - 1, owner.colors, null, null, null);
                            break;
                    }

                    // Only colour types 4 and 5 restyle every character with the loaded font and
                    // take the loaded animation.
                    if (ColorNameFragment.colorType == 4 || ColorNameFragment.colorType == 5) {
                        Arrays.fill(owner.styles = new ElementType[owner.text.length()], playerAliasFont[0]);
                        owner.animation = playerAliasAnimation[0];
                    }

                    owner.refreshViews();
                }
                break;
        }
	}
	@Override
	public final void onNothingSelected(AdapterView<?> parent)
	{
	
	}
}
