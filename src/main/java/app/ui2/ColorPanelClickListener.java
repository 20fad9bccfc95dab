/*
 * Handles clicks on the buttons of a colored-name editor, with caseIndex choosing the action. Some
 * cases fill a spinner with a fresh adapter and open its dropdown programmatically. Others toggle
 * square mode, invert the character selection, switch between two color types, submit the result,
 * reset colors, or show a purchase dialog. The cases share the editor's instance state (text,
 * colors, styles, selection, animation) and the static ColorNameFragment.colorType. Every change
 * ends with refreshViews so the preview matches the state.
 */
package app.ui2;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import androidx.fragment.app.j1_2;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;
import app.enums.LevelFormatter;
import app.game.ElementType;
import app.game.TimeUtil;
import app.ui.ItemAdapter;
import settings.AccountApi;
import settings.ApiParams;
import settings.PlayerSettings;
import settings.SignInAndClanCallback;

public final class ColorPanelClickListener implements View.OnClickListener {
    /**
     * Fixed at construction; each click button gets its own instance with a different value.
     */
    public final int caseIndex;
    public final ColorNameFragment owner;

    @Override
    public final void onClick(View view) {
        ElementType noneStyle = ElementType.NONE;
        int caseIndex = this.caseIndex;
        // Only case 4 uses this, as the value colorType takes when it is not currently 5.
        int nextColorType = 5;
        // Loop counter shared by case 3 and case 7. Each starts at 0 because a click runs exactly
        // one case.
        int index = 0;
        ColorNameFragment colorNameFragment = this.owner;
        switch (caseIndex) {
            case 0:
                {
                    int defaultValue = ColorNameFragment.DEFAULT_VALUE;
                    ItemAdapter itemAdapter = new ItemAdapter(10, colorNameFragment.activity);
                    Spinner spinner = colorNameFragment.fontSpinner;
                    // The listener is detached so that swapping the adapter and resetting the
                    // selection does not fire a selection callback. It is reattached only after
                    // the dropdown is opened.
                    spinner.setOnItemSelectedListener(null);
                    spinner.setAdapter(itemAdapter);
                    itemAdapter.notifyDataSetChanged();
                    // Passing false for animate selects position 0 without animation, leaving the
                    // list on its placeholder first entry.
                    spinner.setSelection(0, false);
                    spinner.performClick();
                    // Tag 0 marks the font spinner; the animation, save and load spinners below
                    // use tags 1, 2 and 3.
                    spinner.setOnItemSelectedListener(new SpinnerSelectionListener2(colorNameFragment, 0));
                    return;
                }
            case 1:
                // Only the flag flips; refreshViews redraws with the new mode.
                colorNameFragment.squaresMode = !colorNameFragment.squaresMode;
                colorNameFragment.refreshViews();
                return;
            case 2:
                {
                    int defaultValue = ColorNameFragment.DEFAULT_VALUE;
                    ItemAdapter itemAdapter2 = new ItemAdapter(0, colorNameFragment.activity);
                    Spinner spinner2 = colorNameFragment.animationSpinner;
                    spinner2.setOnItemSelectedListener(null);
                    spinner2.setAdapter(itemAdapter2);
                    itemAdapter2.notifyDataSetChanged();
                    spinner2.setSelection(0, false);
                    spinner2.performClick();
                    spinner2.setOnItemSelectedListener(new SpinnerSelectionListener2(colorNameFragment, 1));
                    return;
                }
            case 3:
                // toggle every selected character
                while (true) {
                    boolean[] selection = colorNameFragment.selection;
                    if (index >= selection.length) {
                        break;
                    }
                    // XOR with true flips each flag, so selected characters become unselected and
                    // the rest become selected; an empty array leaves nothing to do.
                    selection[index] ^= true;
                    index++;
                }
                colorNameFragment.refreshViews();
                return;
            case 4:
                {
                    int defaultValue = ColorNameFragment.DEFAULT_VALUE;
                    // The color type alternates: 5 becomes 4, and any other value becomes 5.
                    if (ColorNameFragment.colorType == 5) {
                        nextColorType = 4;
                    }
                    ColorNameFragment.colorType = nextColorType;
                    int typeIndex = j1_2.f(nextColorType);
                    // Result 4 loads the formatted level and the level colors, and result 3 loads
                    // the player alias and its colors. Any other result keeps the current text and
                    // colors.
                    if (typeIndex != 3) {
                        if (typeIndex == 4) {
                            colorNameFragment.text = "" + LevelFormatter.format(colorNameFragment.activity.game.matchConnection.level);
                            colorNameFragment.colors = colorNameFragment.activity.gameState.levelColors;
                        }
                    } else {
                        PlayerSettings gameState = colorNameFragment.activity.gameState;
                        colorNameFragment.text = gameState.playerAlias;
                        colorNameFragment.colors = gameState.playerAliasColors;
                    }
                    // The alias can be unset, and the length is taken on the next line, so null is
                    // replaced with an empty string.
                    if (colorNameFragment.text == null) {
                        colorNameFragment.text = "";
                    }
                    // Resizes the selection to one flag per character with nothing selected, since
                    // the text may have changed.
                    colorNameFragment.selection = new boolean[colorNameFragment.text.length()];
                    colorNameFragment.refreshViews();
                    return;
                }
            case 5:
                {
                    Spinner spinner3 = colorNameFragment.saveSpinner;
                    spinner3.setOnItemSelectedListener(null);
                    // The save and load spinners are built from the same adapter source and differ
                    // only in their listener tags, 2 and 3.
                    ArrayAdapter saveAdapter = colorNameFragment.buildColorSpinnerAdapter();
                    spinner3.setAdapter(saveAdapter);
                    saveAdapter.notifyDataSetChanged();
                    spinner3.setSelection(0, false);
                    spinner3.performClick();
                    spinner3.setOnItemSelectedListener(new SpinnerSelectionListener2(colorNameFragment, 2));
                    return;
                }
            case 6:
                {
                    Spinner spinner4 = colorNameFragment.loadSpinner;
                    spinner4.setOnItemSelectedListener(null);
                    ArrayAdapter loadAdapter = colorNameFragment.buildColorSpinnerAdapter();
                    spinner4.setAdapter(loadAdapter);
                    loadAdapter.notifyDataSetChanged();
                    spinner4.setSelection(0, false);
                    spinner4.performClick();
                    spinner4.setOnItemSelectedListener(new SpinnerSelectionListener2(colorNameFragment, 3));
                    return;
                }
            case 7:
                {
                    int defaultValue = ColorNameFragment.DEFAULT_VALUE;
                    // Submits according to the mapped type. Result 0 posts SetName, 1 posts
                    // SetClanColors, 2 updates the player profile, 3 and 4 store the alias font
                    // and animation locally, and 5 posts SetClanDescriptionColors. Any other
                    // result submits nothing.
                    int typeIndex = j1_2.f(ColorNameFragment.colorType);
                    if (typeIndex != 0) {
                        if (typeIndex != 1) {
                            if (typeIndex != 2) {
                                if (typeIndex != 3 && typeIndex != 4) {
                                    if (typeIndex == 5) {
                                        AccountApi networkClient = colorNameFragment.activity.networkClient;
                                        byte[] colors = colorNameFragment.colors;
                                        ElementType[] styles = colorNameFragment.styles;
                                        int start = ColorNameFragment.savedSaveIndex;
                                        int end = ColorNameFragment.savedLoadIndex;
                                        HashMap map = ApiParams.create(networkClient);
                                        // The colors are sent as Arrays.toString text, for example
                                        // "[3, -1, 7]".
                                        map.put("colors", Arrays.toString(colors));
                                        // The static save and load indexes are sent as the start
                                        // and end values.
                                        map.put("start", start);
                                        map.put("end", end);
                                        int length = styles.length;
                                        byte[] fonts = new byte[length];
                                        // Builds a parallel byte array holding each style's id, in
                                        // the same order as the styles.
                                        for (; index < length; index++) {
                                            fonts[index] = styles[index].id;
                                        }
                                        map.put("fonts", Arrays.toString(fonts));
                                        networkClient.postRequest("SetClanDescriptionColors", map, 1, null);
                                    }
                                } else {
                                    MainActivity mainActivity = colorNameFragment.activity;
                                    PlayerSettings gameState2 = mainActivity.gameState;
                                    ElementType[] styles = colorNameFragment.styles;
                                    // Only the first style is kept as the alias font, and an empty
                                    // styles array falls back to NONE.
                                    gameState2.playerAliasFont = styles.length > 0 ? styles[0] : noneStyle;
                                    gameState2.playerAliasAnimation = colorNameFragment.animation;
                                    // Writes the updated settings through a preferences editor
                                    // taken from the activity's private preferences.
                                    gameState2.savePreferences(mainActivity.getPreferences(0).edit());
                                }
                            } else {
                                colorNameFragment.activity.networkClient.setPlayerProfileColors(colorNameFragment.colors, colorNameFragment.styles, ColorNameFragment.savedSaveIndex, ColorNameFragment.savedLoadIndex);
                            }
                        } else {
                            AccountApi networkClient = colorNameFragment.activity.networkClient;
                            byte[] colors = colorNameFragment.colors;
                            HashMap map = ApiParams.create(networkClient);
                            map.put("ClanColors", Arrays.toString(colors));
                            // This is the only request here that is given a callback: a
                            // SignInAndClanCallback with tag 6.
                            networkClient.postRequest("SetClanColors", map, 1, new SignInAndClanCallback(networkClient, 6));
                        }
                    } else {
                        AccountApi networkClient = colorNameFragment.activity.networkClient;
                        byte[] colors = colorNameFragment.colors;
                        // The color text is sent as a name parameter labelled "Colors".
                        networkClient.postRequest("SetName", AccountApi.nameParams(Arrays.toString(colors), "Colors"), 1, null);
                    }
                    // Runs after every branch, including the one that submits nothing, so this
                    // button always leaves the screen.
                    colorNameFragment.activity.onBackPressed();
                    return;
                }
            case 8:
                {
                    int defaultValue = ColorNameFragment.DEFAULT_VALUE;
                    // typeIndex 3 also clears styles and animation; 4 fills with the first
                    // TimeUtil.emptyBytes entry; 2 and 5 copy the static defaults; 1 uses the
                    // default star color; any other value fills with -1.
                    int typeIndex = j1_2.f(ColorNameFragment.colorType);
                    if (typeIndex != 1) {
                        if (typeIndex != 2) {
                            if (typeIndex == 3) {
                                // Type 3 also resets styles and animation before clearing the
                                // selection, then returns early.
                                Arrays.fill(colorNameFragment.colors, (byte) -1);
                                Arrays.fill(colorNameFragment.styles, noneStyle);
                                colorNameFragment.animation = 0;
                                Arrays.fill(colorNameFragment.selection, false);
                                colorNameFragment.refreshViews();
                                return;
                            }
                            if (typeIndex == 4) {
                                Arrays.fill(colorNameFragment.colors, TimeUtil.emptyBytes[0]);
                                Arrays.fill(colorNameFragment.selection, false);
                                colorNameFragment.refreshViews();
                                return;
                            }
                            if (typeIndex != 5) {
                                Arrays.fill(colorNameFragment.colors, (byte) -1);
                                Arrays.fill(colorNameFragment.selection, false);
                                colorNameFragment.refreshViews();
                                return;
                            }
                        }
                        byte[] defaultColors = ColorNameFragment.defaultColors;
                        // copyOf gives the editor its own arrays, so later edits do not change the
                        // static defaults.
                        colorNameFragment.colors = Arrays.copyOf(defaultColors, defaultColors.length);
                        ElementType[] defaultStyles = ColorNameFragment.defaultStyles;
                        colorNameFragment.styles = Arrays.copyOf(defaultStyles, defaultStyles.length);
                    } else {
                        Arrays.fill(colorNameFragment.colors, PlayerSettings.defaultStarColor);
                    }
                    // The selection is cleared on every reset path, since the flags no longer
                    // match what was being edited.
                    Arrays.fill(colorNameFragment.selection, false);
                    colorNameFragment.refreshViews();
                    return;
                }
            default:
                {
                    int defaultValue = ColorNameFragment.DEFAULT_VALUE;
                    int colorType = ColorNameFragment.colorType;
                    boolean canPurchase;
                    // clan color types skip the plasma balance check
                    if (colorType != 2 && colorType != 6) {
                        long balance = colorNameFragment.activity.plasmaBalance.get();
                        int price = colorNameFragment.price;
                        // The purchase is blocked only when the price is positive and above the
                        // balance. For example, a balance of 50 and a price of 100 gives false,
                        // while a price of 0 gives true for any balance.
                        canPurchase = !(balance < price && price > 0);
                    } else {
                        canPurchase = true;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(colorNameFragment.activity);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setTitle(colorNameFragment.getString(canPurchase ? R.string.Confirm_Purchase : R.string.Not_enough_plasma_));
                    StringBuilder message = new StringBuilder().append(colorNameFragment.getString(R.string.Enable_Colors)).append("\n")
                            .append(colorNameFragment.getString(R.string.Cost_)).append(" ")
                            .append(NumberFormat.getNumberInstance(Locale.getDefault()).format(colorNameFragment.price)).append(" ");
                    int currentType = ColorNameFragment.colorType;
                    // Types 2 and 6 are labelled as clan plasma, matching the types that skipped
                    // the balance check above.
                    builder.setMessage(message.append(currentType == 2 || currentType == 6
                            ? colorNameFragment.getString(R.string.Clan) + " " + colorNameFragment.getString(R.string.Plasma)
                            : colorNameFragment.getString(R.string.Plasma)).toString());
                    if (canPurchase) {
                        // Both paths use DialogClickListener2, with tag 0 for purchase and tag 1
                        // for getting plasma.
                        builder.setPositiveButton(colorNameFragment.getString(R.string.PURCHASE), new DialogClickListener2(colorNameFragment, 0));
                    } else {
                        builder.setPositiveButton(colorNameFragment.getString(R.string.GET_PLASMA), new DialogClickListener2(colorNameFragment, 1));
                    }
                    builder.setNegativeButton(colorNameFragment.getString(R.string.CANCEL), null);
                    builder.show();
                    return;
                }
        }
    }

    public ColorPanelClickListener(ColorNameFragment colorNameFragment, int caseIndex) {
        this.caseIndex = caseIndex;
        this.owner = colorNameFragment;
    }
}
