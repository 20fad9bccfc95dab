/*
 * Lets the user recolour text one character at a time, in a scope chosen by the static mode: the
 * player alias, its level number, the account name, the clan name, or profile and clan description
 * text. When the view is created, loadCurrentColors fills in text, one colour byte per character
 * and one style per character, and refreshView then redraws them with the selected characters
 * highlighted. Touches on the name toggle per-character selection. Picker events or a palette tap
 * write one byte into every selected slot. On resume, the account's one-off purchases decide
 * whether editing is unlocked; if it is not, the price for the scope's key is fetched and an
 * enable button offers the purchase. Done commits the result to settings or the account according
 * to mode, then goes back.
 */
package software.torrozo.nebulous.application;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.slider.LightnessSlider;

import app.model.GameScreen;
import app.model.ProfileCategory;
import app.model.SettingsManager;

import app.util.DisplayUtils;

import app.game.TimeUtil;
import app.game.ItemEffect;
import app.game.RecordEntry;
import app.game.Theme;
import app.game.XpCurve;

import logging.Logger;

import software.torrozo.nebulous.R;

import ui.adapter.AnimationAdapter;
import ui.adapter.FontAdapter;
import ui.adapter.PaletteAdapter;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

public class ColorNameFragment extends AccountHeaderFragment {

    public static final String TAG = ColorNameFragment.class.getName();
    /**
     * Semi-transparent background (alpha 100 of 255) drawn behind each selected character in
     * refreshView.
     */
    private static final int HIGHLIGHT_COLOR = Color.argb(100,100,149, 237);

    /**
     * Static, so the scope outlives this fragment instance; onLevelToggled flips it between PLAYER
     * and LEVEL, and most methods switch on it.
     */
    public static ProfileCategory mode = ProfileCategory.ACCOUNT;
    /**
     * Source text, colours and per-character styles for PROFILE_TEXT and CLAN_DESCRIPTION.
     * loadCurrentColors and onResetClicked copy them, so the copies can be edited and a reset
     * restores these originals.
     */
    public static String profileText = "";
    public static byte[] profileColors = new byte[0];
    public static Theme[] profileStyles = new Theme[0];
    /**
     * Passed unchanged to the account in onDoneClicked for the two profile scopes; this fragment
     * never alters them.
     */
    public static int profileFontId = -1;
    public static int profileAnimationId = -1;

    /**
     * Whether the current scope's colour feature is unlocked; while false, each input handler
     * returns early or its button is disabled.
     */
    boolean editable = false;
    /**
     * Price of unlocking the current scope, taken from the server list; -1 means not known yet,
     * which shows "---" and disables the enable button.
     */
    private int cost = -1;
    /**
     * Text being coloured; colors, styles and selection are indexed by its char positions.
     */
    String text = "";
    byte[] colors = new byte[0];
    private Theme[] styles = new Theme[0];
    private boolean showSquares = true;
    private ItemEffect animation = ItemEffect.NONE;
    /**
     * True when at least one character has a non-DEFAULT theme; refreshView uses it to paint the
     * font button green.
     */
    private boolean hasAnyStyle() {
        if (styles.length == 0) return false;
        for (Theme f : styles) if (f != Theme.DEFAULT) return true;
        return false;
    }
    /**
     * One flag per char of text, toggled by touches; refreshView highlights the set flags and
     * applyColorToSelection writes only those slots.
     */
    private boolean[] selection;

    private RelativeLayout enableLayout, fontLayout, animationLayout;
    private Button enableButton, levelButton, saveButton, loadButton, resetButton, doneButton, modeButton, fontButton, invertButton, animationButton;
    private TextView loadingView, titleView, nameView, priceView, instructionsView;
    private Spinner saveSpinner, loadSpinner, fontSpinner, animationSpinner;
    private View disabledBackground;

    private ColorPickerView colorPicker;
    private LightnessSlider lightnessSlider;
    private GridView paletteGrid;
    private LinearLayout pickerLayout;

    private PaletteAdapter paletteAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_color_name, container, false);
        bindViews(rootView);

        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        instructionsView = (TextView) rootView.findViewById(R.id.tvInstructions);
        nameView = (TextView) rootView.findViewById(R.id.tvName);
        priceView = (TextView) rootView.findViewById(R.id.tvPrice);
        doneButton = (Button) rootView.findViewById(R.id.bDone);
        resetButton = (Button) rootView.findViewById(R.id.bReset);
        saveButton = (Button) rootView.findViewById(R.id.bSave);
        loadButton = (Button) rootView.findViewById(R.id.bLoad);
        levelButton = (Button) rootView.findViewById(R.id.bLevel);
        modeButton = (Button) rootView.findViewById(R.id.bMode);
        saveSpinner = (Spinner) rootView.findViewById(R.id.sSave);
        loadSpinner = (Spinner) rootView.findViewById(R.id.sLoad);
        enableLayout = (RelativeLayout) rootView.findViewById(R.id.rlEnable);
        enableButton = (Button) rootView.findViewById(R.id.bEnable);
        loadingView = (TextView) rootView.findViewById(R.id.tvLoading);
        disabledBackground = rootView.findViewById(R.id.bgDisabled);
        colorPicker = (ColorPickerView) rootView.findViewById(R.id.vColorPicker);
        lightnessSlider = (LightnessSlider) rootView.findViewById(R.id.svLightness);
        paletteGrid = (GridView) rootView.findViewById(R.id.gvPalette);
        pickerLayout = (LinearLayout) rootView.findViewById(R.id.llColorPicker);
        fontButton = (Button) rootView.findViewById(R.id.bFont);
        fontSpinner = (Spinner) rootView.findViewById(R.id.sFont);
        fontLayout = (RelativeLayout) rootView.findViewById(R.id.rlFont);
        invertButton = (Button) rootView.findViewById(R.id.bInvertSelection);
        animationButton = (Button) rootView.findViewById(R.id.bAnimation);
        animationSpinner = (Spinner) rootView.findViewById(R.id.sAnimation);
        animationLayout = (RelativeLayout) rootView.findViewById(R.id.rlAnimation);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stays visible until updateEditable or applyServerColor learns whether editing is
        // unlocked or what it costs.
        loadingView.setVisibility(View.VISIBLE);
        // Asynchronous: the callback delivers six ownership flags, and updateEditable keeps only
        // the one that matches the current mode.
        activity.account.requestOneoffPurchases((offlineEnabled, eliteEnabled, levelColorEnabled, colorChecked,
                             profileColorChecked, cdColorChecked) -> updateEditable(
                        offlineEnabled, eliteEnabled, levelColorEnabled,
                        colorChecked, profileColorChecked, cdColorChecked));
    }

    private void updateEditable(boolean offlineEnabled, boolean eliteEnabled, boolean levelColorEnabled, boolean colorChecked,
                                boolean profileColorChecked, boolean cdColorChecked) {
        // Returns early when activity is null, since everything below depends on it.
        if (activity == null) return;

        // PLAYER and LEVEL share one unlock, in line with getColorKey giving both the same key;
        // any mode not listed stays locked.
        switch (mode) {
            case PLAYER:
            case LEVEL:
                editable = offlineEnabled;
                break;
            case ACCOUNT:
                editable = colorChecked;
                break;
            case CLAN:
                editable = eliteEnabled;
                break;
            case PROFILE_TEXT:
                editable = profileColorChecked;
                break;
            case CLAN_DESCRIPTION:
                editable = cdColorChecked;
                break;
            default:
                editable = false;
                break;
        }

        // Locked: prices are fetched so the enable dialog can show the cost, and the loading view
        // stays until a matching record arrives.
        if (!editable) {
            activity.account.requestPurchasePrices(false, records -> applyServerColor(records));
        }
        else {
            loadingView.setVisibility(View.GONE);
            refreshView();
        }
    }

    /**
     * Scans every record for the one named by getColorKey and takes its score as the price. With
     * no match, cost stays -1 and the loading view remains; a null key from an unlisted mode never
     * matches.
     */
    private void applyServerColor(List<RecordEntry> records) {
        for (RecordEntry record : records) {
            if (record.name.equals(getColorKey())) {
                cost = record.score;
                loadingView.setVisibility(View.GONE);
                refreshView();
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before refreshView, which reads the text and selection that loadCurrentColors
        // sets up; a null selection would fail there.
        loadCurrentColors();
        refreshView();

        fontButton.setOnClickListener(v -> onPlasmaLayoutClicked(v));
        animationButton.setOnClickListener(v -> onAccountNameClicked(v));
        invertButton.setOnClickListener(v -> onInvertSelectionClicked(v));
        levelButton.setOnClickListener(v -> onLevelToggled(v));
        saveButton.setOnClickListener(v -> openSaveSpinner(v));
        loadButton.setOnClickListener(v -> openLoadSpinner(v));
        doneButton.setOnClickListener(v -> onDoneClicked(v));
        resetButton.setOnClickListener(v -> onResetClicked(v));
        enableButton.setOnClickListener(v -> onEnableClicked(v));
        nameView.setOnTouchListener((v, event) -> onNameTouched(v, event));
        // Both picker events feed the same path: the int colour is packed into one byte and
        // written to the selected characters.
        colorPicker.addOnColorSelectedListener(color -> onColorPicked(color));
        colorPicker.addOnColorChangedListener(color -> onBrightnessPicked(color));

        // Builds all 256 byte values, once each: bits 0-1 from r (0-3), bits 2-4 from g (0-7),
        // bits 5-7 from b (0-7). For example, r=1, g=2, b=3 gives 1 | 8 | 96 = 105, and r=3, g=7,
        // b=7 gives 255, stored as byte -1.
        List<Byte> allColors = new ArrayList<>();
        for (int r = 3; r >= 0; r--)
            for (int g = 7; g >= 0; g--)
                for (int b = 7; b >= 0; b--)
                    allColors.add((byte) (r | (g << 2) | (b << 5)));
        // The loops counted downward, so reversing gives ascending order with b changing fastest:
        // 0, 32, 64 ... 224, then 4, 36 and so on.
        Collections.reverse(allColors);

        paletteAdapter = new PaletteAdapter(activity);
        for (Byte color : allColors)
            paletteAdapter.add(color);

        paletteGrid.setAdapter(paletteAdapter);
        // The grid is shown in place of the picker while showSquares is false.
        paletteGrid.setOnItemClickListener((adapterView, view1, i, l) -> onPaletteItemClicked(adapterView, view1, i, l));

        modeButton.setOnClickListener(v -> onSquaresToggled(v));
        lightnessSlider.setEnabled(true);
    }

    /**
     * Maps a touch to a character offset through the TextView's Layout and toggles that
     * character's selection. Only ACTION_DOWN is handled and consumed; every other action returns
     * false.
     */
    private boolean onNameTouched(View v, MotionEvent event) {
        if (!editable) return false;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                Layout layout = nameView.getLayout();

                int x = (int) event.getX();
                int y = (int) event.getY();

                if (layout != null) {
                    int line = layout.getLineForVertical(y);
                    int offset = layout.getOffsetForHorizontal(line, x);

                    // Offsets at or past the end, such as a touch to the right of the last
                    // character, are ignored.
                    if (offset < selection.length) {
                        boolean invalidCharacter = false;
                        try {
                            // A code point that takes two chars (a surrogate pair, such as an
                            // emoji) is refused with a toast rather than toggled, because
                            // selection counts chars, not code points.
                            invalidCharacter = Character.charCount(text.codePointAt(offset)) > 1;
                        } catch (Exception ignored) {
                        }

                        if (!invalidCharacter) {
                            selection[offset] = !selection[offset];
                            refreshView();
                        } else
                            Toast.makeText(activity, getString(R.string.Cannot_change_this_character_), Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            } catch (Exception e) {
                Logger.log(Level.SEVERE, e.getMessage(), e);
                return false;
            }
        }

        return false;
    }

    /**
     * encodeRgb332 reduces the picker's int colour to the one-byte form that colors stores.
     */
    private void onColorPicked(int color) {
        if (!editable) return;
        applyColorToSelection(DisplayUtils.encodeRgb332(color));
    }

    private void onBrightnessPicked(int color) {
        if (!editable) return;
        applyColorToSelection(DisplayUtils.encodeRgb332(color));
    }

    private void onPaletteItemClicked(AdapterView<?> adapterView, View view, int i, long l) {
        if (!editable) return;
        Byte color = paletteAdapter.getItem(i);
        applyColorToSelection(color);
    }

    /**
     * Swaps between the colour picker and the 256-swatch palette grid.
     */
    private void onSquaresToggled(View v) {
        showSquares = !showSquares;
        refreshView();
    }

    /**
     * Not gated by editable here; refreshView disables its button while the scope is locked.
     */
    private void onInvertSelectionClicked(View v) {
        for (int i = 0; i < selection.length; i++)
            selection[i] = !selection[i];
        refreshView();
    }

    /**
     * Flips between the alias and its level number, which share one unlock, then reloads the text,
     * colours and a fresh selection for the new scope.
     */
    private void onLevelToggled(View v) {
        mode = mode == ProfileCategory.LEVEL ? ProfileCategory.PLAYER : ProfileCategory.LEVEL;
        resetTextBuffers();
        refreshView();
    }

    /**
     * The listener is removed while the adapter is replaced and the selection reset, so those
     * calls cannot trigger a save. performClick then opens the dropdown, and the listener is
     * attached afterwards.
     */
    private void openSaveSpinner(View v) {
        saveSpinner.setOnItemSelectedListener(null);
        ArrayAdapter<CharSequence> aa = buildSlotAdapter();
        saveSpinner.setAdapter(aa);
        aa.notifyDataSetChanged();
        saveSpinner.setSelection(0, false);
        saveSpinner.performClick();

        saveSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Position 0 is the Cancel entry, so the slot index is position - 1 (0 to 14).
                if (position == 0) return;
                // In LEVEL mode, text holds the level number, so the alias from settings is saved
                // instead. Both modes store the alias colours and level colours from settings, and
                // colors already points into those arrays for these two scopes.
                String toSave = mode == ProfileCategory.LEVEL ? activity.settings.playerAlias : text;
                if (mode == ProfileCategory.PLAYER || mode == ProfileCategory.LEVEL) {
                    // Only the first character's style is stored, because setNamePreset takes a
                    // single Theme.
                    activity.settings.setNamePreset(position - 1, toSave,
                            styles.length > 0 ? styles[0] : Theme.DEFAULT,
                            activity.settings.playerAliasColors, activity.settings.levelColors, animation);
                }
                else activity.settings.setNamePreset(position - 1, toSave,
                        styles.length > 0 ? styles[0] : Theme.DEFAULT, colors, new byte[5], ItemEffect.NONE);
            }

            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    private void openLoadSpinner(View v) {
        loadSpinner.setOnItemSelectedListener(null);
        ArrayAdapter<CharSequence> aa = buildSlotAdapter();
        loadSpinner.setAdapter(aa);
        aa.notifyDataSetChanged();
        loadSpinner.setSelection(0, false);
        loadSpinner.performClick();

        loadSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (position == 0) return;
                // One-element arrays that are read back after loadNamePreset to get the preset's
                // font and effect.
                Theme[] fontArr = new Theme[1];
                ItemEffect[] animArr = new ItemEffect[1];

                switch (mode) {
                    case PLAYER:
                        // PLAYER: the preset's text becomes the alias, its colours land in colors
                        // (the settings alias array), and selection is resized to the new text.
                        text = activity.settings.loadNamePreset(position - 1, colors, fontArr, activity.settings.levelColors, animArr);
                        activity.settings.playerAlias = text;
                        selection = new boolean[text.length()];
                        break;
                    case LEVEL:
                        // LEVEL: the alias, its colours, font and effect go straight to settings,
                        // while the level colours land in colors; text stays the level number.
                        activity.settings.playerAlias = activity.settings.loadNamePreset(position - 1, activity.settings.playerAliasColors, fontArr, colors, animArr);
                        activity.settings.playerAliasFont = fontArr[0];
                        activity.settings.playerAliasAnimation = animArr[0];
                        break;
                    default:
                        // Other scopes take only the colours; text and styles are left unchanged.
                        activity.settings.loadNamePreset(position - 1, colors, null, null, null);
                }

                // Every character gets the preset's single font, because refreshView and
                // onDoneClicked expect one style per char.
                if (mode == ProfileCategory.PLAYER || mode == ProfileCategory.LEVEL) {
                    styles = new Theme[text.length()];
                    Arrays.fill(styles, fontArr[0]);
                    animation = animArr[0];
                }
                refreshView();
            }

            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
    }

    /**
     * Commits per scope, then leaves. PLAYER and LEVEL only need settings saved, since colors is
     * the settings array itself; the font kept is the first character's. ACCOUNT and CLAN send
     * colors to the account, and the profile scopes also send styles and the static font and
     * animation ids.
     */
    private void onDoneClicked(View v) {
        switch (mode) {
            case PLAYER:
                activity.settings.playerAliasFont = styles.length > 0 ? styles[0] : Theme.DEFAULT;
                activity.settings.playerAliasAnimation = animation;
                activity.settings.save(activity.getPreferences(0).edit());
                break;
            case LEVEL:
                activity.settings.save(activity.getPreferences(0).edit());
                break;
            case ACCOUNT:
                activity.account.setColors(colors);
                break;
            case CLAN:
                activity.account.setClanColors(colors);
                break;
            case PROFILE_TEXT:
                activity.account.setPlayerProfileColors(colors, styles, profileFontId, profileAnimationId);
                break;
            case CLAN_DESCRIPTION:
                activity.account.setClanDescriptionColors(colors, styles, profileFontId, profileAnimationId);
                break;
        }
        activity.onBackPressed();
    }

    /**
     * Redraws everything from the current fields; it needs a non-null selection, so it can only
     * run after loadCurrentColors.
     */
    public void refreshView() {
        super.updateHeaderMode(getScope());

        switch (mode) {
            case PLAYER:
                titleView.setText(getString(R.string.NAME_COLOR));
                break;
            case LEVEL:
                titleView.setText(getString(R.string.LEVEL_COLOR));
                break;
            case ACCOUNT:
                titleView.setText(getString(R.string.ACCOUNT) + " " + getString(R.string.NAME_COLOR));
                break;
            case CLAN:
                titleView.setText(getString(R.string.CLAN_NAME_COLOR));
                break;
            case PROFILE_TEXT:
                titleView.setText(getString(R.string.PROFILE_COLOR));
                break;
            case CLAN_DESCRIPTION:
                titleView.setText(getString(R.string.CLAN_DESCRIPTION_COLOR));
                break;
        }

        // LEVEL text is drawn in the default theme, while other scopes use one style per
        // character.
        SpannableString buffer = new SpannableString(
                mode == ProfileCategory.LEVEL
                ? DisplayUtils.getFontStyledText(text, colors, Theme.DEFAULT, activity)
                : DisplayUtils.buildStyledText(text, colors, styles, activity, false));
        // Each selected char gets its own one-char highlight span, stopping at the shorter of the
        // buffer and the selection.
        for (int i = 0; i < buffer.length() && i < selection.length; i++)
            if (selection[i])
                buffer.setSpan(new BackgroundColorSpan(HIGHLIGHT_COLOR), i, i + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        nameView.setText(buffer);

        // The level toggle exists only for PLAYER and LEVEL, and it is labelled with the scope it
        // switches to.
        levelButton.setVisibility(mode == ProfileCategory.PLAYER || mode == ProfileCategory.LEVEL ? View.VISIBLE : View.GONE);
        levelButton.setText(mode == ProfileCategory.LEVEL ? getString(R.string.NAME_COLOR) : getString(R.string.LEVEL_COLOR));

        instructionsView.setText(mode == ProfileCategory.LEVEL ? R.string.level_color_instructions : R.string.name_color_instructions);
        // The price is grouped for the default locale, so 12500 shows as 12,500 in an English
        // locale; -1 shows "---".
        priceView.setText(cost >= 0 ? NumberFormat.getNumberInstance(Locale.getDefault()).format(cost) : "---");
        enableButton.setEnabled(cost >= 0);
        // While locked, a background and the enable panel cover the editor, and the edit buttons
        // are disabled.
        disabledBackground.setVisibility(editable ? View.GONE : View.VISIBLE);
        enableLayout.setVisibility(editable ? View.GONE : View.VISIBLE);
        saveButton.setEnabled(editable);
        loadButton.setEnabled(editable);
        levelButton.setEnabled(editable);
        resetButton.setEnabled(editable);
        // Fonts apply to the alias and both profile scopes; the animation picker applies only to
        // the alias.
        fontLayout.setVisibility(mode == ProfileCategory.PLAYER
                || mode == ProfileCategory.PROFILE_TEXT || mode == ProfileCategory.CLAN_DESCRIPTION
                ? View.VISIBLE : View.GONE);
        fontButton.setBackgroundResource(hasAnyStyle() ? R.drawable.button_menu_green : R.drawable.button_menu);
        fontButton.setEnabled(editable);
        animationLayout.setVisibility(mode == ProfileCategory.PLAYER ? View.VISIBLE : View.GONE);
        animationButton.setBackgroundResource(animation == ItemEffect.NONE ? R.drawable.button_menu : R.drawable.button_menu_green);
        animationButton.setEnabled(editable);
        invertButton.setEnabled(editable);

        // Exactly one of picker and palette is shown; the mode button uses the SQUARES string
        // while the picker is up and CIRCLE while the grid is.
        pickerLayout.setVisibility(showSquares ? View.VISIBLE : View.GONE);
        paletteGrid.setVisibility(showSquares ? View.GONE : View.VISIBLE);
        modeButton.setText(getString(showSquares ? R.string.SQUARES : R.string.CIRCLE));
    }

    /**
     * Writes the scope's default colours into the existing arrays. For PLAYER and LEVEL, colors is
     * the settings array, so settings change in memory at once, and Done is what writes them to
     * preferences. Byte -1 has every bit set, which is 3, 7 and 7 in the palette's r, g and b
     * fields.
     */
    private void onResetClicked(View v) {
        switch (mode) {
            case PLAYER:
                Arrays.fill(colors, (byte) -1);
                Arrays.fill(styles, Theme.DEFAULT);
                animation = ItemEffect.NONE;
                break;
            case LEVEL:
                Arrays.fill(colors, TimeUtil.DEFAULT_LEVEL_COLORS[0]);
                break;
            case ACCOUNT:
                Arrays.fill(colors, (byte) -1);
                break;
            case CLAN:
                Arrays.fill(colors, SettingsManager.defaultClanColor);
                break;
            case PROFILE_TEXT:
            case CLAN_DESCRIPTION:
                // Profile scopes go back to fresh copies of the static originals.
                colors = Arrays.copyOf(profileColors, profileColors.length);
                styles = Arrays.copyOf(profileStyles, profileStyles.length);
                break;
        }
        // The selection length still fits, because text is not reloaded here.
        Arrays.fill(selection, false);
        refreshView();
    }

    /**
     * Purchase callback: editing is unlocked only when the reported key matches this scope's key,
     * and the view is refreshed either way.
     */
    private void onColorPurchased(boolean success, String params, int rc) {
        if (activity == null) return;
        if (success && params.equals(getColorKey()))
            editable = true;
        refreshView();
    }

    private void onEnableClicked(View v) {
        // Clan scopes skip the balance check; otherwise activity.lastSentTime must reach cost, or
        // cost must be zero or less. For example, a cost of 500 against 300 gives the not-enough
        // dialog, whose button opens the buy screen.
        boolean enabled = mode.isClan() || activity.lastSentTime.get() >= cost || cost <= 0;
        AlertDialog.Builder helpBuilder = new AlertDialog.Builder(activity);
        helpBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        helpBuilder.setTitle(getString(enabled ? R.string.Confirm_Purchase : R.string.Not_enough_plasma_));
        // Clan scopes label the cost as clan plasma.
        helpBuilder.setMessage(getString(R.string.Enable_Colors) + "\n" + getString(R.string.Cost_) + " " + NumberFormat.getNumberInstance(Locale.getDefault()).format(cost)
                + " " + (mode.isClan() ? getString(R.string.Clan) + " " + getString(R.string.Plasma) : getString(R.string.Plasma)));
        if (enabled)
            helpBuilder.setPositiveButton(getString(R.string.PURCHASE), this::onPurchaseClicked);
        else
            helpBuilder.setPositiveButton(getString(R.string.GET_PLASMA), this::onGetPlasmaClicked);
        helpBuilder.setNegativeButton(getString(R.string.CANCEL), null);
        helpBuilder.show();
    }

    /**
     * Font picker: uses the same order as the save spinner, with the listener off while the
     * adapter and selection are reset, then the dropdown opened, then the listener attached.
     */
    private void onPlasmaLayoutClicked(View v) {
        ArrayAdapter<Theme> aa = new FontAdapter(activity);
        fontSpinner.setOnItemSelectedListener(null);
        fontSpinner.setAdapter(aa);
        aa.notifyDataSetChanged();
        fontSpinner.setSelection(0, false);
        fontSpinner.performClick();

        fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Position 0 is skipped; position p applies theme id p - 1 to every character, in
                // an array sized to the current text.
                if (position == 0) return;
                styles = new Theme[text.length()];
                Arrays.fill(styles, Theme.fromId((byte) (position - 1)));
                refreshView();
            }

            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
    }

    private void onGetPlasmaClicked(DialogInterface dialog, int which) {
        if (activity == null) return;
        activity.changeState(GameScreen.BUY_COINS_MENU, NavigationAction.ADD);
    }

    private void onPurchaseClicked(DialogInterface dialog, int which) {
        if (activity == null) return;
        // The result comes back through onColorPurchased.
        activity.purchaseItem(getColorKey(), 0, cost, this::onColorPurchased);
    }

    /**
     * Effect picker: position p sets ItemEffect p - 1 for the whole name, and position 0 is
     * ignored.
     */
    private void onAccountNameClicked(View v) {
        ArrayAdapter<ItemEffect> a = new AnimationAdapter(activity);
        animationSpinner.setOnItemSelectedListener(null);
        animationSpinner.setAdapter(a);
        a.notifyDataSetChanged();
        animationSpinner.setSelection(0, false);
        animationSpinner.performClick();

        animationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (position == 0) return;
                animation = ItemEffect.fromByte((byte) (position - 1));
                refreshView();
            }

            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
    }

    /**
     * Sixteen entries: Cancel at position 0, then preset slots 0 to 14, each drawn with its own
     * colours and font, so spinner position p means slot p - 1. The settings preset arrays need at
     * least 15 entries.
     */
    private ArrayAdapter<CharSequence> buildSlotAdapter() {
        ArrayAdapter<CharSequence> aa = new ArrayAdapter<>(activity, R.layout.spectate_spinner_item);
        aa.add(getString(R.string.CANCEL));
        for (int i = 0; i < 15; i++)
            aa.add(DisplayUtils.getFontStyledText(
                    activity.settings.namePresets[i], activity.settings.nameColorPresets[i], activity.settings.namePresetFonts[i], activity));

        return aa;
    }

    /**
     * Purchase key for the scope, used both to find the price and to match purchase results;
     * PLAYER and LEVEL share one key, and an unlisted mode yields null.
     */
    private String getColorKey() {
        switch (mode) {
            case PLAYER:
            case LEVEL:
                return "COLOR_PLAYER_NAME";
            case ACCOUNT:
                return "COLOR_ACCOUNT_NAME";
            case CLAN:
                return "COLOR_CLAN_NAME";
            case PROFILE_TEXT:
                return "COLOR_PROFILE";
            case CLAN_DESCRIPTION:
                return "COLOR_CLAN_DESCRIPTION";
            default:
                return null;
        }
    }

    /**
     * Header scope: the clan modes show the clan header, and the rest show the account one.
     */
    private HeaderMode getScope() {
        switch (mode) {
            case PLAYER:
            case LEVEL:
            case ACCOUNT:
            case PROFILE_TEXT:
                return HeaderMode.ACCOUNT;
            case CLAN:
            case CLAN_DESCRIPTION:
                return HeaderMode.CLAN;
            default:
                return null;
        }
    }

    /**
     * Fills text, colors, styles and animation for the current scope. PLAYER and LEVEL take the
     * settings arrays by reference, so edits go straight into settings, while CLAN and the profile
     * scopes work on copies, so nothing changes until Done.
     */
    private void loadCurrentColors() {
        switch (mode) {
            case PLAYER:
                text = activity.settings.playerAlias;
                colors = activity.settings.playerAliasColors;
                styles = new Theme[text.length()];
                Arrays.fill(styles, activity.settings.playerAliasFont);
                animation = activity.settings.playerAliasAnimation;
                break;
            case LEVEL:
                // The text is the level number worked out from the local player's xp; a level of
                // 42 gives "42", two separately coloured characters.
                text = "" + XpCurve.levelForSlow(activity.gameClient.getLocalPlayer().accountStats.xp);
                colors = activity.settings.levelColors;
                styles = new Theme[text.length()];
                Arrays.fill(styles, Theme.DEFAULT);
                animation = ItemEffect.NONE;
                break;
            case ACCOUNT:
                text = activity.settings.getAliasText().toString();
                colors = activity.settings.getAccountNameColors();
                styles = new Theme[text.length()];
                Arrays.fill(styles, Theme.DEFAULT);
                animation = ItemEffect.NONE;
                break;
            case CLAN:
                text = activity.settings.clanName;
                colors = Arrays.copyOf(activity.settings.clanColors, activity.settings.clanColors.length);
                styles = new Theme[text.length()];
                Arrays.fill(styles, Theme.DEFAULT);
                animation = ItemEffect.NONE;
                break;
            case PROFILE_TEXT:
            case CLAN_DESCRIPTION:
                text = profileText;
                colors = Arrays.copyOf(profileColors, profileColors.length);
                styles = Arrays.copyOf(profileStyles, profileStyles.length);
                animation = ItemEffect.NONE;
                break;
        }
        if (text == null) text = "";
        // An existing selection is kept when its length still matches the text; otherwise a
        // cleared one is allocated.
        if (selection == null || selection.length != text.length()) selection = new boolean[text.length()];
    }

    /**
     * Writes the byte into each selected slot that colors has room for. For the text "Nova" with
     * selection true, false, true, false and byte 105, colors[0] and colors[2] become 105.
     */
    private void applyColorToSelection(byte color) {
        for (int i = 0; i < selection.length; i++)
            if (selection[i] && i < colors.length)
                colors[i] = color;
        refreshView();
    }

    /**
     * Only PLAYER and LEVEL are handled, the two modes that onLevelToggled can produce; unlike
     * loadCurrentColors, it always reallocates the selection and leaves styles as they were.
     */
    private void resetTextBuffers() {
        switch (mode) {
            case PLAYER:
                text = activity.settings.playerAlias;
                colors = activity.settings.playerAliasColors;
                break;
            case LEVEL:
                text = "" + XpCurve.levelForSlow(activity.gameClient.getLocalPlayer().accountStats.xp);
                colors = activity.settings.levelColors;
                break;
        }
        if (text == null) text = "";
        selection = new boolean[text.length()];
    }

}
