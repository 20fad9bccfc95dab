/*
 * Lets the player choose a custom colour for their blob or their profile background, picked by the
 * static colorTarget, which is read when the view is built and in every handler. On resume it asks
 * the account which one-off items are owned. If the item for this target is not owned, it fetches
 * prices and shows a purchase button; if it is owned, it unlocks the picker. Picks from the colour
 * wheel and from the palette grid both go through onColorSelected, which converts the colour for
 * the target and updates the preview circles. refresh() rebuilds all visible state from unlocked,
 * cost, squareShape and the enable flags, and runs after every change.
 */
package software.torrozo.nebulous.application;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.slider.LightnessSlider;

import app.model.GameScreen;
import app.model.ProfileImageType;
import app.util.DisplayUtils;

import app.game.RecordEntry;
import app.game.TimeUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.views.CircleView;

import ui.adapter.PaletteAdapter;

public class ColorCustomizeFragment extends AccountHeaderFragment
{
    public static final String TAG = ColorCustomizeFragment.class.getName();

    /**
     * Static, so the chosen target outlives any one fragment instance; onCreateView uses it for
     * the title and each handler branches on it.
     */
    public static ProfileImageType colorTarget = ProfileImageType.BLOB;
    /**
     * The converted colour shown in the preview; for BLOB it is also written, encoded, into the
     * blob settings as soon as it is picked.
     */
    public static int selectedColor = Color.WHITE;
    /**
     * Custom-colour switch for the profile background, set by the checkbox and sent to the account
     * only when Done is pressed.
     */
    public static boolean profileBackgroundEnabled = true;

    private TextView titleText, priceText, loadingText;
    private Button doneButton, enableButton, modeButton;
    private CheckBox enabledCheckBox;
    private RelativeLayout enableLayout;
    private View disabledOverlay;
    private CircleView backgroundCircle, foregroundCircle;
    private ImageView noneImage;
    private ColorPickerView colorPicker;
    private LightnessSlider lightnessSlider;
    private LinearLayout colorPickerLayout;
    private GridView paletteGrid;
    private PaletteAdapter paletteAdapter;

    /**
     * Set from the purchase query or a successful purchase; it gates the picker, the slider and
     * palette taps, and it decides between the buy button and the checkbox.
     */
    boolean unlocked = false;
    /**
     * -1 means the price has not arrived yet: refresh then shows "---" and disables the enable
     * button.
     */
    private int cost = -1;
    /**
     * true shows the colour wheel layout, false shows the palette grid.
     */
    private boolean squareShape = true;


    /**
     * Done handler: the profile colour and its flag are pushed to the account here, while the blob
     * colour was already stored in settings by onColorSelected, so BLOB needs no work.
     */
    private void onPlasmaLayoutClicked(View view)
    {
        switch (colorTarget)
        {
            case BLOB:
                break;
            case PROFILE_BACKGROUND:
                activity.account.setPlayerProfileBackgroundColor(ColorCustomizeFragment.profileBackgroundEnabled, selectedColor);
                break;
        }

        activity.onBackPressed();
    }


    /**
     * Registered both as the selected and the changed listener, so the preview follows the picker
     * while it is dragged; checking the box fires onEnabledChanged when the box state changes,
     * which turns the custom colour on and refreshes.
     */
    private void onColorSelected(int color)
    {
        final MainActivity activity = this.activity;
        if (activity == null)
            return;

        switch (ColorCustomizeFragment.colorTarget)
        {
            case BLOB:
                selectedColor = TimeUtil.toBlobColor(color);
                activity.settings.blobConfig.blobColor = TimeUtil.encodeColor(selectedColor);
                break;
            case PROFILE_BACKGROUND:
                selectedColor = TimeUtil.toProfileBackgroundColor(color);
                break;
        }

        foregroundCircle.setColor(selectedColor);
        backgroundCircle.setColor(TimeUtil.getBorderColor(selectedColor));
        enabledCheckBox.setChecked(true);
    }

    /**
     * The blob flag lives in the activity settings, while the profile flag lives in the static
     * field.
     */
    private boolean isCustomEnabled()
    {
        switch (colorTarget)
        {
            case BLOB:
                return activity.settings.blobConfig.blobColorEnabled;
            case PROFILE_BACKGROUND:
                return profileBackgroundEnabled;
        }

        return false;
    }

    /**
     * Item name used both to find this target's price record and to match the purchase callback.
     */
    private String getPreferenceKey()
    {
        switch (colorTarget)
        {
            case BLOB:
                return "BLOB_COLOR";
            case PROFILE_BACKGROUND:
                return "COLOR_PROFILE";
        }

        return null;
    }

    /**
     * The matching record's score is the price; if no record matches, cost stays -1 and the
     * loading text stays visible.
     */
    private void applyStoredValues(List<RecordEntry> stored)
    {
        if (activity == null)
            return;

        for (RecordEntry entry : stored)
        {
            if (entry.name.equals(getPreferenceKey()))
            {
                cost = entry.score;
                loadingText.setVisibility(View.GONE);
                refresh();
            }
        }
    }

    /**
     * Only the flag for the current target is used; the other ownership flags are ignored. If the
     * item is not owned, loading stays visible until the price request answers.
     */
    private void applyPurchaseState(boolean boost2x5m, boolean boost2x1h, boolean colorBlob, boolean hatInvisibility1h, boolean colorProfile, boolean plasmaMassKill)
    {
        if (activity == null)
            return;

        switch (colorTarget)
        {
            case BLOB:
                unlocked = colorBlob;
                break;
            case PROFILE_BACKGROUND:
                unlocked = colorProfile;
                break;
        }

        if (!unlocked)
            activity.account.requestPurchasePrices(false, (List<RecordEntry> stored) -> applyStoredValues(stored));
        else
        {
            loadingText.setVisibility(View.GONE);
            refresh();
        }
    }

    /**
     * The returned title must equal this target's key before the item counts as unlocked; the view
     * refreshes whatever the outcome.
     */
    private void onPurchased(boolean success, String errorTitle, int errorId)
    {
        if (activity == null)
            return;

        if (success && errorTitle.equals(getPreferenceKey()))
            this.unlocked = true;

        refresh();
    }

    /**
     * PURCHASE button handler, which buys this target's item at the price loaded earlier.
     */
    private void onPurchaseConfirmed(DialogInterface dialog, int id)
    {
        final MainActivity activity = this.activity;
        if (activity == null)
            return;

        activity.purchaseItem(getPreferenceKey(), 0, cost, (boolean success, String title, int errorMessage) -> onPurchased(success, title, errorMessage));
    }

    /**
     * Shown instead of PURCHASE when the balance is too low; it opens the coin shop screen.
     */
    private void onGetPlasmaClicked(DialogInterface dialog, int id)
    {
        final MainActivity activity = this.activity;
        if (activity == null)
            return;

        activity.changeState(GameScreen.BUY_COINS_MENU, NavigationAction.ADD);
    }

    private void onEnableClicked(View view)
    {
        // The balance is compared with the price, and a price of zero or less always counts as
        // affordable; for example, a balance of 500 against a cost of 750 gives the "Not enough
        // plasma" title and a GET_PLASMA button.
        boolean canBuy = ((activity.lastSentTime.get() >= cost) || (cost <= 0));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(getString(canBuy ? R.string.Confirm_Purchase : R.string.Not_enough_plasma_));

        String message = "";
        switch (colorTarget)
        {
            case BLOB:
                message = getString(R.string.Enable_Custom_Blob_Color);
                break;
            case PROFILE_BACKGROUND:
                message = getString(R.string.Enable_Colors);
                break;
        }

        // The cost is formatted for the default locale, for example 1500 becomes "1,500" in an
        // English locale.
        builder.setMessage(message + "\n" + getString(R.string.Cost_) + " " + NumberFormat.getNumberInstance(Locale.getDefault()).format(cost) + " " + getString(R.string.Plasma));

        if (canBuy)
            builder.setPositiveButton(getString(R.string.PURCHASE), this::onPurchaseConfirmed);
        else
            builder.setPositiveButton(getString(R.string.GET_PLASMA), this::onGetPlasmaClicked);

        // With a null listener, Cancel only dismisses the dialog.
        builder.setNegativeButton(getString(R.string.CANCEL), null);
        builder.show();
    }

    /**
     * Writes the checkbox state to the target's flag; for BLOB this goes straight into settings.
     */
    private void onEnabledChanged(CompoundButton buttonView, boolean isChecked)
    {
        switch (colorTarget)
        {
            case BLOB:
                activity.settings.blobConfig.blobColorEnabled = isChecked;
                break;
            case PROFILE_BACKGROUND:
                profileBackgroundEnabled = isChecked;
                break;
        }

        refresh();
    }

    /**
     * Switches between the colour wheel and the palette grid.
     */
    private void onModeToggled(View view)
    {
        squareShape = !squareShape;
        refresh();
    }

    /**
     * The grid is not disabled while locked, so taps are dropped here; each item is an RGB332
     * byte, decoded and then handled like a wheel pick.
     */
    private void onPaletteItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (!unlocked || activity == null) return;
        onColorSelected(DisplayUtils.decodeRgb332((byte) paletteAdapter.getItem(position)));
    }

    /**
     * Safe to call repeatedly because it only reads state; it does not change any.
     */
    public void refresh()
    {
        super.updateHeaderMode(HeaderMode.ACCOUNT);

        priceText.setText(cost >= 0 ? NumberFormat.getNumberInstance(Locale.getDefault()).format(cost) : "---");

        enableButton.setEnabled(cost >= 0);
        switch (colorTarget)
        {
            case BLOB:
                enableButton.setText(getString(R.string.Enable_Custom_Blob_Color));
                break;
            case PROFILE_BACKGROUND:
                enableButton.setText(getString(R.string.Enable_Colors));
                break;
        }

        colorPicker.setEnabled(unlocked);
        lightnessSlider.setEnabled(unlocked);
        disabledOverlay.setVisibility(unlocked ? View.GONE : View.VISIBLE);
        enableLayout.setVisibility(unlocked ? View.GONE : View.VISIBLE);
        enabledCheckBox.setVisibility(unlocked ? View.VISIBLE : View.GONE);
        // If this changes the box, onEnabledChanged writes back the same value and refreshes once
        // more, which then changes nothing, so the calls stop.
        enabledCheckBox.setChecked(isCustomEnabled());

        colorPickerLayout.setVisibility(squareShape ? View.VISIBLE : View.GONE);
        paletteGrid.setVisibility(!squareShape ? View.VISIBLE : View.GONE);
        modeButton.setText(getString(squareShape ? R.string.SQUARES : R.string.CIRCLE));

        // The preview circles appear only when the item is owned and the custom colour is switched
        // on; otherwise the "none" image is shown.
        if (unlocked && isCustomEnabled())
        {
            noneImage.setVisibility(View.GONE);

            foregroundCircle.setColor(selectedColor);
            foregroundCircle.setVisibility(View.VISIBLE);

            backgroundCircle.setColor(TimeUtil.getBorderColor(selectedColor));
            backgroundCircle.setVisibility(View.VISIBLE);
        }
        else
        {
            noneImage.setVisibility(View.VISIBLE);

            foregroundCircle.setVisibility(View.GONE);
            backgroundCircle.setVisibility(View.GONE);
        }
    }

    /**
     * Only finds views and sets the title; listeners and the palette are set up in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_color_blob, container, false);
        super.bindViews(view);

        titleText = view.findViewById(R.id.tvTitle);
        priceText = view.findViewById(R.id.tvPrice);
        doneButton = view.findViewById(R.id.bDone);
        enableLayout = view.findViewById(R.id.rlEnable);
        enableButton = view.findViewById(R.id.bEnable);
        loadingText = view.findViewById(R.id.tvLoading);
        disabledOverlay = view.findViewById(R.id.bgDisabled);
        backgroundCircle = view.findViewById(R.id.vBG);
        foregroundCircle = view.findViewById(R.id.vFG);
        noneImage = view.findViewById(R.id.ivNone);
        colorPicker = view.findViewById(R.id.vColorPicker);
        lightnessSlider = view.findViewById(R.id.svLightness);
        colorPickerLayout = view.findViewById(R.id.llColorPicker);
        paletteGrid = view.findViewById(R.id.gvPalette);
        enabledCheckBox = view.findViewById(R.id.cbEnabled);
        modeButton = view.findViewById(R.id.bMode);

        switch (colorTarget)
        {
            case BLOB:
                titleText.setText(getString(R.string.BLOB_COLOR));
                break;
            case PROFILE_BACKGROUND:
                titleText.setText(getString(R.string.PROFILE_MENU_BACKGROUND_COLOR));
                break;
        }

        return view;
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        loadingText.setVisibility(View.VISIBLE);
        // The loading text stays until applyPurchaseState or applyStoredValues hides it.
        activity.account.requestOneoffPurchases(this::applyPurchaseState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        doneButton.setOnClickListener(this::onPlasmaLayoutClicked);
        enableButton.setOnClickListener(this::onEnableClicked);
        enabledCheckBox.setOnCheckedChangeListener(this::onEnabledChanged);
        colorPicker.addOnColorSelectedListener(this::onColorSelected);
        colorPicker.addOnColorChangedListener(this::onColorSelected);
        modeButton.setOnClickListener(this::onModeToggled);

        // Every 8-bit palette colour: 3 bits red, 3 bits green, 2 bits blue
        List<Byte> paletteColors = new ArrayList<>();

        // The counters are signed bytes, so decrementing past 0 gives -1 and ends each loop; the
        // 4x8x8 loops give 256 entries, for example r=7, g=7, b=3 packs to 0xE0|0x1C|0x03 = 0xFF.
        for(byte b = 0x03; b >= 0; --b )
            for(byte g = 0x07; g >= 0; --g )
                for(byte r = 0x07; r >= 0; --r )
                    paletteColors.add((byte) (b | (g<<2) | (r<<5)));

        // Generation runs from 0xFF down to 0x00, so reversing puts 0x00 first with red changing
        // fastest, then green, then blue.
        Collections.reverse(paletteColors);

        paletteAdapter = new PaletteAdapter(activity);
        for(byte b : paletteColors)
            paletteAdapter.add(b);

        paletteGrid.setAdapter(paletteAdapter);
        paletteGrid.setOnItemClickListener(this::onPaletteItemClick);

        // Draws the initial state, with cost "---" and locked, before the purchase query answers.
        refresh();
    }
}
