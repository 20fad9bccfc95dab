/*
 * Lets the player recolor a name or label letter by letter. S0 loads the text, per-letter colors,
 * fonts and animation for the kind chosen by the static colorType, I0 finds the views, and
 * refreshViews redraws the preview and every control state from those fields. The player taps
 * letters on the preview to select them, then picks a byte color from the picker or from a
 * 256-entry palette grid, and applyColorToSelection writes that color into each selected letter.
 * The buttons share ColorPanelClickListener instances that are told apart by an integer code, and
 * O0 requests one-off purchases while the loading text is shown.
 */
package app.ui2;

import software.torrozo.nebuluous_engine.clanwars.ClanWarMode;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.slider.LightnessSlider;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import androidx.fragment.app.j1_2;
import app.core.DeviceAdapter;
import app.enums.LevelFormatter;
import app.game.ElementType;
import app.util.GameUtils;
import settings.PlayerSettings;
import software.torrozo.nebulous.R;

public class ColorNameFragment extends BaseFragment {

    /**
     * This field is static, so it is shared by every instance and must be set before the views are
     * created. The switches read it through j1_2.f, while several visibility checks in
     * refreshViews compare the raw value.
     */
    public static int colorType = 1;
    /**
     * These fields are the source for the kinds where j1_2.f(colorType) is 2 or 5. S0 takes
     * defaultName and copies both arrays, so edits made in the fragment leave these fields
     * unchanged.
     */
    public static String defaultName = "";
    public static byte[] defaultColors = new byte[]{};
    public static ElementType[] defaultStyles = new ElementType[]{};
    public static int savedSaveIndex = -1;
    public static int savedLoadIndex = -1;
    /**
     * While this is false, refreshViews shows the disabled overlay and the enable layout, and it
     * disables the save, load, level, reset, font, animation and invert buttons.
     */
    public boolean enabled = false;
    public String text = "";
    public byte[] colors = new byte[]{};
    /**
     * A value of -1 means no price is known yet. The price then shows as --- and the enable button
     * stays disabled.
     */
    public int price = -1;
    /**
     * True shows the color picker and false shows the palette grid.
     */
    public boolean squaresMode = true;
    public ElementType[] styles = new ElementType[]{};
    public byte animation = 0;
    public DeviceAdapter paletteAdapter;
    /**
     * Index i matches character i of text. S0 replaces the mask with an all-false one whenever its
     * length differs from the text.
     */
    public boolean[] selection; // per-letter selection mask

    public ColorPickerView colorPicker;
    public LightnessSlider lightnessSlider;
    public GridView paletteGrid;
    public LinearLayout colorPickerLayout;
    public RelativeLayout fontLayout;
    public RelativeLayout animationLayout;
    public RelativeLayout enableLayout;
    public TextView loadingText;
    public View disabledOverlay;
    public Button fontButton;
    public Button animationButton;
    public Button invertButton;
    public TextView titleText;
    public TextView instructionsText;
    public TextView nameText;
    public TextView priceText;
    public Spinner fontSpinner;
    public Spinner animationSpinner;
    public Button enableButton;
    public Button doneButton;
    public Button resetButton;
    public Button saveButton;
    public Button loadButton;
    public Spinner saveSpinner;
    public Spinner loadSpinner;
    public Button modeButton;
    public Button levelButton;

    /**
     * Maps j1_2.f(colorType) to a settings key. Values 3 and 4 share the player-name key, and any
     * value outside 0 to 5 returns null, so callers must handle null.
     */
    public static String getColorSettingKey()
    {
        switch (j1_2.f(colorType))
        {
            case 0:
                return "COLOR_ACCOUNT_NAME";
            case 1:
                return "COLOR_CLAN_NAME";
            case 2:
                return "COLOR_PROFILE";
            case 3:
            case 4:
                return "COLOR_PLAYER_NAME";
            case 5:
                return "COLOR_CLAN_DESCRIPTION";
        }

        return null;
    }

    /**
     * An alpha of 100 out of 255 is about 39 percent opaque, so the letter colors stay visible
     * under the selection highlight.
     */
    public static final int HIGHLIGHT_COLOR = Color.argb(100, 100, 149, 237); // CornflowerBlue

    /**
     * Updates the title, the styled name preview with the selected letters
     * highlighted, and the state of all controls.
     */
    public final void refreshViews() {
        // The argument is chosen by j1_2.f(colorType): 1 and 5 give CLAN, 0, 2, 3 and 4 give
        // ACCOUNT, and any other value passes null.
        refreshOnUiThread(j1_2.f(colorType) != 1 ? (j1_2.f(colorType) != 5 ? (j1_2.f(colorType) != 0 && j1_2.f(colorType) != 2 && j1_2.f(colorType) != 3 && j1_2.f(colorType) != 4 ? null : ClanWarMode.ACCOUNT) : ClanWarMode.CLAN) : ClanWarMode.CLAN);

        switch (j1_2.f(colorType))
        {
            case 0:
                titleText.setText(A0(R.string.ACCOUNT) + " " + A0(R.string.NAME_COLOR));
                break;
            case 1:
                titleText.setText(A0(R.string.CLAN_NAME_COLOR));
                break;
            case 2:
                titleText.setText(A0(R.string.PROFILE_COLOR));
                break;
            case 3:
                titleText.setText(A0(R.string.NAME_COLOR));
                break;
            case 4:
                titleText.setText(A0(R.string.LEVEL_COLOR));
                break;
            case 5:
                titleText.setText(A0(R.string.CLAN_DESCRIPTION_COLOR));
                break;
        }

        // Build styled text with selection highlight overlay
        CharSequence styledText;
        // For kind 5 the preview passes ElementType.NONE instead of the styles array. Every other
        // kind uses the per-letter styles.
        if (colorType == 5)
        {
            styledText = new SpannableString(GameUtils.createTypefaceSpannable(text, colors, ElementType.NONE, activity));
        }
        else
        {
            styledText = new SpannableString(GameUtils.applyPerCharStyles(text, colors, styles, activity, false));
        }

        // Overlay selection highlight on top of styled text
        for (int i = 0; i < styledText.length() && i < selection.length; i++)
        {
            // Each selected letter gets its own one-character background span. The loop stops at
            // the shorter of the text and the mask, so if the mask is shorter than the text the
            // remaining letters are not highlighted.
            if (selection[i])
            {
                ((SpannableString) styledText).setSpan(new android.text.style.BackgroundColorSpan(HIGHLIGHT_COLOR), i, i + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }

        nameText.setText(styledText);
        // The level button appears only for colorType 4 and 5, and its label names the other kind:
        // NAME_COLOR on 5 and LEVEL_COLOR otherwise. The instructions switch on the same test.
        levelButton.setVisibility(colorType == 4 || colorType == 5 ? View.VISIBLE : View.GONE);
        levelButton.setText(colorType == 5 ? A0(R.string.NAME_COLOR) : A0(R.string.LEVEL_COLOR));
        instructionsText.setText(colorType == 5 ? R.string.level_color_instructions : R.string.name_color_instructions);

        // The price uses the default locale's number grouping, so 1500 shows as 1,500 under an
        // English locale. Any negative price shows ---.
        priceText.setText(price >= 0 ? NumberFormat.getNumberInstance(Locale.getDefault()).format(price) : "---");
        enableButton.setEnabled(price >= 0);
        disabledOverlay.setVisibility(enabled ? View.GONE : View.VISIBLE);
        enableLayout.setVisibility(enabled ? View.GONE : View.VISIBLE);

        saveButton.setEnabled(enabled);
        loadButton.setEnabled(enabled);
        levelButton.setEnabled(enabled);
        resetButton.setEnabled(enabled);
        // The font controls appear for colorType 3, 4 and 6. The font button turns green when any
        // letter's style is not NONE, and the animation button turns green for any nonzero
        // animation.
        fontLayout.setVisibility(colorType == 4 || colorType == 3 || colorType == 6 ? View.VISIBLE : View.GONE);
        boolean hasNonNormalFont = false;
        for (ElementType s : styles) if (s != ElementType.NONE) { hasNonNormalFont = true; break; }
        fontButton.setBackgroundResource(hasNonNormalFont ? R.drawable.button_menu_green : R.drawable.button_menu);
        fontButton.setEnabled(enabled);
        animationLayout.setVisibility(colorType == 4 ? View.VISIBLE : View.GONE);
        animationButton.setBackgroundResource(animation != 0 ? R.drawable.button_menu_green : R.drawable.button_menu);
        animationButton.setEnabled(enabled);
        invertButton.setEnabled(enabled);

        // Show either the color picker or the palette grid
        colorPickerLayout.setVisibility(squaresMode ? View.VISIBLE : View.GONE);
        // squaresMode picks one of the two color sources. The mode button shows SQUARES while the
        // picker is visible and CIRCLE while the grid is visible.
        paletteGrid.setVisibility(squaresMode ? View.GONE : View.VISIBLE);
        modeButton.setText(A0(squaresMode ? R.string.SQUARES : R.string.CIRCLE));
    }

    /**
     * Apply the selected color to all selected letters.
     */
    public final void applyColorToSelection(byte color)
    {
        // Writes the color only at indexes that are both selected and inside colors. For example,
        // selection {true,false,true} on a three-letter name sets colors[0] and colors[2]. For
        // kinds 0, 3 and 4, S0 takes colors straight from playerSettings, so in those cases this
        // writes into the settings array itself.
        for (int i = 0; i < selection.length; i++)
        {
            if (selection[i] && i < colors.length)
            {
                colors[i] = color;
            }
        }

        // Redraws at once so the preview shows the new colors.
        refreshViews();
    }

    @Override
    public final View I0(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.fragment_color_name, viewGroup, false);

        // bindViews runs before these lookups. refreshViews, which S0 calls, dereferences every
        // field found here, so a layout that lacks one of these ids fails there.
        bindViews(rootView);

        titleText = (TextView) rootView.findViewById(R.id.tvTitle);
        instructionsText = (TextView) rootView.findViewById(R.id.tvInstructions);
        nameText = (TextView) rootView.findViewById(R.id.tvName);
        priceText = (TextView) rootView.findViewById(R.id.tvPrice);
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
        loadingText = (TextView) rootView.findViewById(R.id.tvLoading);
        disabledOverlay = rootView.findViewById(R.id.bgDisabled);

        // Color picker views
        colorPicker = (ColorPickerView) rootView.findViewById(R.id.vColorPicker);
        lightnessSlider = (LightnessSlider) rootView.findViewById(R.id.svLightness);
        paletteGrid = (GridView) rootView.findViewById(R.id.gvPalette);
        colorPickerLayout = (LinearLayout) rootView.findViewById(R.id.llColorPicker);

        // Font & animation controls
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
    public final void O0() {
        U = true;
        // The loading text appears before GetOneoffPurchases is requested, and the result goes to
        // a ClientListener wrapped in a ResultCallback with code 20.
        loadingText.setVisibility(View.VISIBLE);
        this.activity.accountApi.request("GetOneoffPurchases", null, 1, new ResultCallback(20, new ClientListener(this)));
    }

    @Override
    public final void S0(View view, Bundle bundle) {
        // The fields are loaded before any listener is attached, so the first refreshViews draws
        // the loaded state.
        super.S0(view, bundle);

        // Kinds 0, 3 and 4 use the settings color arrays directly, while kinds 1, 2 and 5 work on
        // copies. Styles are filled with NONE, except kind 3, which repeats playerFont for each
        // letter, and kind 3 is the only kind that reads a saved animation.
        switch (j1_2.f(colorType)) {
            case 0:
                this.text = this.activity.playerSettings.getStyledAccountName().toString();
                this.colors = this.activity.playerSettings.accountNameColors;
                this.styles = new ElementType[this.text.length()];
                Arrays.fill(this.styles, ElementType.NONE);
                this.animation = 0;
                break;
            case 1:
                this.text = this.activity.playerSettings.clanName;
                this.colors = Arrays.copyOf(this.activity.playerSettings.clanNameColors, this.activity.playerSettings.clanNameColors.length);
                this.styles = new ElementType[this.text.length()];
                Arrays.fill(this.styles, ElementType.NONE);
                this.animation = 0;
                break;
            case 2:
            case 5:
                this.text = defaultName;
                this.colors = Arrays.copyOf(defaultColors, defaultColors.length);
                this.styles = Arrays.copyOf(defaultStyles, defaultStyles.length);
                this.animation = 0;
                break;
            case 3:
                this.text = this.activity.playerSettings.playerAlias;
                this.colors = this.activity.playerSettings.aliasColors;
                this.styles = new ElementType[this.text.length()];
                Arrays.fill(this.styles, this.activity.playerSettings.playerFont);
                this.animation = this.activity.playerSettings.playerAnimation;
                break;
            case 4:
                // The level is formatted by LevelFormatter, so the sizes of the styles array and
                // of the mask follow the formatted text's length.
                this.text = "" + LevelFormatter.format(this.activity.game.localPlayer.level);
                this.colors = this.activity.playerSettings.levelColors;
                this.styles = new ElementType[this.text.length()];
                Arrays.fill(this.styles, ElementType.NONE);
                this.animation = 0;
                break;
        }

        // A null settings value becomes empty text, so the mask is sized from an empty string
        // instead.
        if (this.text == null) this.text = "";

        // Initialize letter selection mask
        if (selection == null || selection.length != this.text.length())
        {
            // An existing mask is kept when its length matches, so a view rebuild over text of the
            // same length keeps the chosen letters.
            selection = new boolean[this.text.length()];
        }

        refreshViews();

        // Each button gets a ColorPanelClickListener with its own code, from 0 for the font button
        // to 9 for the enable button, and code 1 goes to the mode button below. The shared
        // listener relies on the code alone to tell the buttons apart.
        fontButton.setOnClickListener(new ColorPanelClickListener(this, 0));

        animationButton.setOnClickListener(new ColorPanelClickListener(this, 2));

        invertButton.setOnClickListener(new ColorPanelClickListener(this, 3));

        levelButton.setOnClickListener(new ColorPanelClickListener(this, 4));

        // Save/Load/Done/Reset buttons
        saveButton.setOnClickListener(new ColorPanelClickListener(this, 5));
        loadButton.setOnClickListener(new ColorPanelClickListener(this, 6));
        doneButton.setOnClickListener(new ColorPanelClickListener(this, 7));
        resetButton.setOnClickListener(new ColorPanelClickListener(this, 8));
        enableButton.setOnClickListener(new ColorPanelClickListener(this, 9));

        // Touches on the preview go to TouchListener with code 0.
        nameText.setOnTouchListener(new TouchListener(0, this));

        this.colorPicker.u.add(new IndexedOwner(this, 1));

        this.colorPicker.t.add(new IndexedCallback(this, 1));

        // One palette entry for each of the 256 byte colors
        ArrayList<Byte> palette = new ArrayList<>();
        // Each entry is built as low | middle<<2 | high<<5, so low fills bits 0-1, middle fills
        // bits 2-4 and high fills bits 5-7. That gives 4*8*8 = 256 distinct values; for example
        // low 3, middle 7 and high 7 give 255.
        for (int lowBits = 3; lowBits >= 0; lowBits--) {
            for (int middleBits = 7; middleBits >= 0; middleBits--) {
                for (int highBits = 7; highBits >= 0; highBits--) {
                    palette.add((byte) (middleBits << 2 | lowBits | highBits << 5));
                }
            }
        }
        // After the reverse the list runs 0, 32, 64 up to 224, then 4, 36 and so on. The high bits
        // change fastest and the low bits change slowest.
        Collections.reverse(palette);

        // Colors are added in palette order, so grid position n holds the nth palette byte.
        this.paletteAdapter = new DeviceAdapter(this.activity);
        for (Byte paletteColor : palette)
        {
            this.paletteAdapter.add(paletteColor);
        }
        this.paletteGrid.setAdapter(this.paletteAdapter);
        // Clicks on the grid are routed through ItemClickRouter with code 3.
        this.paletteGrid.setOnItemClickListener(new ItemClickRouter(this, 3));

        // Mode toggle
        this.modeButton.setOnClickListener(new ColorPanelClickListener(this, 1));

        this.lightnessSlider.setEnabled(true);
    }

    public final ArrayAdapter buildColorSpinnerAdapter()
    {
        // Position 0 is the CANCEL entry and position i+1 shows preset i, so a selected position
        // has to be lowered by one before indexing the presets. namePresets, nameColorPresets and
        // nameFonts each need at least 15 entries.
        ArrayAdapter arrayAdapter = new ArrayAdapter(this.activity, R.layout.spectate_spinner_item);
        arrayAdapter.add(A0(R.string.CANCEL));
        for (int i = 0; i < 15; i++)
        {
            PlayerSettings playerSettings = this.activity.playerSettings;
            arrayAdapter.add(GameUtils.createTypefaceSpannable(playerSettings.namePresets[i], playerSettings.nameColorPresets[i], playerSettings.nameFonts[i], this.activity));
        }

        return arrayAdapter;
    }

}
