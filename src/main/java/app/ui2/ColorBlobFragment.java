/*
 * Screen for picking a custom color for one of three targets chosen by the static colorTarget: the
 * blob (0), the profile menu background (1) or the clan background (2). onCreateView binds the
 * views and sets the title for the target. onViewCreated wires the listeners and fills a 256-entry
 * palette grid. updateViews redraws everything from price, blobEnabled, squaresMode and the stored
 * enabled setting, while setSelectedColor turns a palette index into a color and previews it on
 * two circles.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.slider.LightnessSlider;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.core.DeviceAdapter;
import app.game.TimeUtil;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.views.menus.CircleView;

public class ColorBlobFragment extends BaseFragment {
    /**
     * Static, so it can be set before the fragment is created; values other than 0, 1 and 2 leave
     * the title unset and make getColorKey return null.
     */
    public static byte colorTarget = 0;

    public CircleView foregroundCircle;
    public CircleView backgroundCircle;
    public ImageView noneImage;
    public ColorPickerView colorPicker;
    public LightnessSlider lightnessSlider;

    /**
     * A negative value means the price is not yet known: updateViews then shows "---" and disables
     * the enable button.
     */
    public int price = -1;
    public boolean blobEnabled = false;
    public boolean squaresMode = true;

    public LinearLayout colorPickerLayout;
    public GridView paletteGrid;

    /**
     * Starts at -1; setSelectedColor overwrites it with the converted palette color, and
     * updateViews paints the circles from it.
     */
    public static int selectedColor = -1;
    /**
     * The enabled setting read for targets 1 and 2; target 0 reads blobConfig.visible instead.
     */
    public static boolean defaultEnabled = true;

    public DeviceAdapter paletteAdapter;
    public TextView priceText;
    public Button modeButton;
    public CheckBox enabledCheckBox;
    public Button doneButton;
    public RelativeLayout enableLayout;
    public Button enableButton;
    public TextView loadingText;
    public View disabledOverlay;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_color_blob, container, false);
        initBaseViews(rootView);

        TextView titleText = rootView.findViewById(R.id.tvTitle);

        priceText = rootView.findViewById(R.id.tvPrice);

        doneButton = rootView.findViewById(R.id.bDone);

        enableLayout = rootView.findViewById(R.id.rlEnable);

        enableButton = rootView.findViewById(R.id.bEnable);

        loadingText = rootView.findViewById(R.id.tvLoading);

        disabledOverlay = rootView.findViewById(R.id.bgDisabled);

        backgroundCircle = rootView.findViewById(R.id.vBG);

        foregroundCircle = rootView.findViewById(R.id.vFG);

        noneImage = rootView.findViewById(R.id.ivNone);

        colorPicker = rootView.findViewById(R.id.vColorPicker);

        lightnessSlider = rootView.findViewById(R.id.svLightness);

        colorPickerLayout = rootView.findViewById(R.id.llColorPicker);

        paletteGrid = rootView.findViewById(R.id.gvPalette);

        enabledCheckBox = rootView.findViewById(R.id.cbEnabled);

        modeButton = rootView.findViewById(R.id.bMode);

        switch (colorTarget) {
            case 0:
                titleText.setText(A0(R.string.BLOB_COLOR));
                break;
            case 1:
                titleText.setText(A0(R.string.PROFILE_MENU_BACKGROUND_COLOR));
                break;
            case 2:
                titleText.setText(A0(R.string.CLAN_BACKGROUND_COLOR));
        }

        return rootView;
    }

    @Override
    public final void O0() {
        // Shows the loading label before the one-off purchase request goes out.
        U = true;

        loadingText.setVisibility(View.VISIBLE);

        // The reply is handled by a TourneyDataListener wrapping this fragment, inside a
        // RequestCallback tagged 20.
        activity.networkClient.sendRequest("GetOneoffPurchases", null, 1, new RequestCallback(20, new TourneyDataListener(this)));
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        doneButton.setOnClickListener(new Motion(this, 0));

        enableButton.setOnClickListener(new Motion(this, 1));

        enabledCheckBox.setOnCheckedChangeListener(new CheckedListener(1, this));

        // Both color picker listener lists get a callback tagged 0 that is bound to this fragment.
        colorPicker.u.add(new IndexedOwner(this, 0));
        colorPicker.t.add(new IndexedCallback(this, 0));

        modeButton.setOnClickListener(new Motion(this, 2));

        // Builds every byte value exactly once: high fills bits 0-1, mid fills bits 2-4 and low
        // fills bits 5-7, giving 4 × 8 × 8 = 256 entries. For example, high 0, mid 1 and low 7
        // give 4 | 224 = 228, which the byte cast stores as -28.
        List<Byte> colors = new ArrayList<>();
        for (int high = 3; high >= 0; --high)
            for (int mid = 7; mid >= 0; --mid)
                for (int low = 7; low >= 0; --low)
                    colors.add((byte) (((mid << 2) | high) | (low << 5)));

        // The loops add values in descending order, so reversing makes low the fastest-changing
        // part: index 0 is 0, index 1 is low 1 = 32, and index 8 is mid 1 = 4.
        Collections.reverse(colors);

        paletteAdapter = new DeviceAdapter(activity);

        for (Byte b : colors)
            paletteAdapter.add(b);

        paletteGrid.setAdapter(paletteAdapter);
        paletteGrid.setOnItemClickListener(new ClanWarClickListener(this, 1));

        updateViews();
    }

    /**
     * Converts the index for the current target; blob colors also update blobConfig.tagId from the
     * color's code. Any other target leaves selectedColor unchanged but still repaints the
     * circles.
     */
    public final void setSelectedColor(int paletteIndex) {
        if (activity == null)
            return;
        switch (colorTarget) {
            case 0:
                selectedColor = TimeUtil.toBlobColor(paletteIndex);
                activity.gameState.blobConfig.tagId = TimeUtil.toColorCode(selectedColor);
                break;
            case 1:
            case 2:
                selectedColor = TimeUtil.toBackgroundColor(paletteIndex);
        }

        // The back circle gets a shade derived from the chosen color, so the preview shows the
        // color against its shade.
        foregroundCircle.fillPaint.setColor(selectedColor);
        foregroundCircle.postInvalidate();
        backgroundCircle.fillPaint.setColor(TimeUtil.toShadeColor(selectedColor));
        backgroundCircle.postInvalidate();
        // Marks the color as in use; if the box was unchecked, setChecked fires the
        // CheckedListener registered in onViewCreated.
        enabledCheckBox.setChecked(true);
    }

    public final void updateViews() {
        // The clan target refreshes with Big.CLAN and the other targets with Big.ACCOUNT.
        refreshOnUiThread(colorTarget == 2 ? Big.CLAN : Big.ACCOUNT);

        // Formats with the default locale's grouping, so 1500 shows as 1,500 in a US locale.
        priceText.setText(price >= 0 ? NumberFormat.getNumberInstance(Locale.getDefault()).format((long) price) : "---");
        enableButton.setEnabled(price >= 0);
        enableButton.setText(colorTarget == 0 ? A0(R.string.Enable_Custom_Blob_Color) : A0(R.string.Enable_Colors));

        // Until the color is enabled, the picker is inert, an overlay and the enable layout cover
        // it, and the checkbox is hidden.
        colorPicker.setEnabled(blobEnabled);
        lightnessSlider.setEnabled(blobEnabled);
        disabledOverlay.setVisibility(blobEnabled ? View.GONE : View.VISIBLE);
        enableLayout.setVisibility(blobEnabled ? View.GONE : View.VISIBLE);
        enabledCheckBox.setVisibility(blobEnabled ? View.VISIBLE : View.GONE);

        boolean override = false;
        // Needs an attached activity, since target 0 reads activity.gameState.
        switch (colorTarget) {
            case 0:
                override = activity.gameState.blobConfig.visible;
                break;
            case 1:
            case 2:
                override = defaultEnabled;
                break;
        }
        enabledCheckBox.setChecked(override);
        // When squaresMode is true, the color picker is shown, the palette grid is hidden and the
        // button reads SQUARES.
        colorPickerLayout.setVisibility(squaresMode ? View.VISIBLE : View.GONE);
        paletteGrid.setVisibility(squaresMode ? View.GONE : View.VISIBLE);

        modeButton.setText(squaresMode ? A0(R.string.SQUARES) : A0(R.string.CIRCLE));

        // the checked listener may have changed the setting, so read it again
        if (blobEnabled && (colorTarget == 0 ? activity.gameState.blobConfig.visible : (colorTarget == 1 || colorTarget == 2) && defaultEnabled)) {
            noneImage.setVisibility(View.GONE);
            foregroundCircle.fillPaint.setColor(selectedColor);
            foregroundCircle.postInvalidate();
            foregroundCircle.setVisibility(View.VISIBLE);
            backgroundCircle.fillPaint.setColor(TimeUtil.toShadeColor(selectedColor));
            backgroundCircle.postInvalidate();
            backgroundCircle.setVisibility(View.VISIBLE);
        } else {
            noneImage.setVisibility(View.VISIBLE);
            foregroundCircle.setVisibility(View.GONE);
            backgroundCircle.setVisibility(View.GONE);
        }
    }

    /**
     * Maps colorTarget to its setting key; any other value gives null.
     */
    public static String getColorKey() {
        switch (colorTarget) {
            case 0:
                return "BLOB_COLOR";
            case 1:
                return "COLOR_PROFILE";
            case 2:
                return "COLOR_CLAN_BG";
        }

        return null;
    }
}
