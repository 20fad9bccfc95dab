/*
 * Previews a player's skin image, shrinks it to fit an upload size limit and confirms the paid
 * upload. onCreateView reads price, index, TYPE, skinNumber and petNumber from the arguments and
 * shows any current custom skin dimmed. onViewCreated wires the listeners and calls
 * updateUploadButton, which picks a static GameView bitmap by skin type and passes it to
 * prepareSkinImage. That method crops and scales the image to a square, optionally makes it
 * opaque, and searches WebP quality for the best encoding within a byte limit. The result is
 * stored as Base64 in encodedSkinData, which the upload dialog then hands to
 * SkinUploadClickListener.
 */
package app.ui2;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.text.NumberFormat;
import java.util.Locale;

import app.dialog.StatsHelper;
import app.tasks2.AchievementText;
import app.util.GameUtils;
import settings.BitmapCacheEntry;
import settings.ItemCategory;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.views.GameView;

public class SkinUploadFragment extends ThemedFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    public static final int defaultIndex;

    public Button uploadButton;
    public ImageButton helpButton;
    public Button cancelButton;
    public ImageView previewImage, oldPreviewImage;
    public CheckBox transparencyCheckBox, communityCheckBox;
    public LinearLayout oldPreviewLayout;
    public TextView compressionQualityText;

    /**
     * Base64 WebP image ready for upload; it stays null until prepareSkinImage succeeds, and
     * upload clicks are ignored while it is null.
     */
    public String encodedSkinData = null;
    public ItemCategory skinType = ItemCategory.account;
    /**
     * skinNumber 1 selects the star bitmap and any other value the ship; petNumber 1 selects the
     * planet and any other value the black hole.
     */
    public int skinNumber = 1, petNumber = 1, skinIndex = -1;
    /**
     * Price shown in the confirm dialog; a value of 0 or less lets the purchase proceed regardless
     * of plasma.
     */
    public long price = -1;

    static {
        defaultIndex = 0;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_upload_preview, container, false);
        this.previewImage = rootView.findViewById(R.id.ivCustomSkin);
        this.oldPreviewImage = rootView.findViewById(R.id.ivCustomSkinOld);
        this.oldPreviewLayout = rootView.findViewById(R.id.llCustomSkinOld);
        this.uploadButton = rootView.findViewById(R.id.bUpload);
        this.helpButton = rootView.findViewById(R.id.ibHelp);
        this.cancelButton = rootView.findViewById(R.id.bCancel);
        this.transparencyCheckBox = rootView.findViewById(R.id.cbTransparency);
        this.communityCheckBox = rootView.findViewById(R.id.cbCommunity);
        this.compressionQualityText = rootView.findViewById(R.id.tvCompressionQuality);
        final Bundle bundle = this.getArgs();
        this.price = bundle.getLong("price");
        this.skinIndex = bundle.getInt("index");
        // TYPE indexes ItemCategory.all directly, so a value outside the array throws.
        this.skinType = ItemCategory.all[bundle.getInt("TYPE")];
        this.skinNumber = bundle.getInt("skinNumber");
        this.petNumber = bundle.getInt("petNumber");
        final Bitmap old = this.activity.customSkinBitmap;
        if (old != null) {
            this.oldPreviewImage.setImageDrawable(new BitmapDrawable(this.getRes(), old));
            // Darkens the existing skin with a black tint at alpha 175 of 255.
            this.oldPreviewImage.setColorFilter(Color.argb(175, 0, 0, 0));
        }
        else {
            // The image and its container are both hidden, so no empty frame is left.
            this.oldPreviewImage.setVisibility(View.GONE);
            this.oldPreviewLayout.setVisibility(View.GONE);
        }
        this.communityCheckBox.setText(GameUtils.colorizeText(this.getString(R.string.Community), false, GameUtils.paletteBytes));
        return rootView;
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        this.uploadButton.setOnClickListener(this);
        this.helpButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.transparencyCheckBox.setOnCheckedChangeListener(this);
        this.communityCheckBox.setOnCheckedChangeListener(this);
        // First preparation runs once the listeners are set, so the button starts enabled only if
        // an encoding was produced.
        this.updateUploadButton();
    }

    public final void updateUploadButton() {
        // Codes 2 and 3 choose the same bitmaps; a code outside 0 to 5 leaves the button's state
        // untouched.
        switch (this.skinType.code) {
            case 0:
            case 1:
                this.uploadButton.setEnabled(this.prepareSkinImage((this.skinNumber == 1) ? GameView.starBitmap : GameView.shipBitmap));
                break;
            case 2:
                this.uploadButton.setEnabled(this.prepareSkinImage((this.petNumber == 1) ? GameView.planetBitmap : GameView.blackHoleBitmap));
                break;
            case 3:
                this.uploadButton.setEnabled(this.prepareSkinImage((this.petNumber == 1) ? GameView.planetBitmap : GameView.blackHoleBitmap));
                break;
            case 4:
            case 5:
                this.uploadButton.setEnabled(this.prepareSkinImage(GameView.asteroidBitmap));
                break;
        }
    }

    /**
     * Returns true only when an encoding within the byte limit was produced; on a false return,
     * encodedSkinData keeps its previous value.
     */
    public final boolean prepareSkinImage(Bitmap skinImage) {
        int maxSize = 0;
        switch (this.skinType.code) {
            case 0:
            case 1:
                maxSize = 128;
                break;
            case 2:
            case 3:
                maxSize = 64;
                break;
            case 4:
            case 5:
                maxSize = 32;
                break;
        }
        // A null bitmap shows a placeholder image and disables upload through the false return.
        if (skinImage == null) {
            this.previewImage.setImageBitmap(BitmapFactory.decodeResource(this.getRes(), R.drawable.x));
            return false;
        }

        Bitmap output = skinImage;
        // Center-crops to the shorter side and then scales to maxSize. For example, a 200x150
        // image for code 0 is cropped to 150x150 from x offset 25 and scaled to 128x128.
        if (skinImage.getWidth() != maxSize || skinImage.getHeight() != maxSize) {
            final int readyProduct = Math.min(skinImage.getWidth(), skinImage.getHeight());
            final int xOffset = (int)((skinImage.getWidth() - readyProduct) / 2.0F);
            final int yOffset = (int)((skinImage.getHeight() - readyProduct) / 2.0F);
            skinImage = Bitmap.createBitmap(skinImage, xOffset, yOffset, readyProduct, readyProduct);
            output = Bitmap.createScaledBitmap(skinImage, maxSize, maxSize, true);
        }
        // Unless transparency is allowed, every pixel is forced to full alpha. The checkbox stays
        // enabled only when some pixel was not already opaque.
        if (!this.transparencyCheckBox.isChecked()) {
            boolean changed = false;
            final int[] pixels = new int[maxSize * maxSize];
            output.getPixels(pixels, 0, maxSize, 0, 0, maxSize, maxSize);
            for (int i = 0; i < pixels.length; ++i) {
                // Shifting and masking isolates the top byte, which holds alpha in an Android ARGB
                // int.
                final int alpha = pixels[i] >> 24 & 0xFF;
                if (alpha != 255) {
                    pixels[i] |= 0xFF000000;
                    changed = true;
                }
            }
            if (changed) {
                // A new bitmap is built only when some pixel was altered; otherwise output is kept
                // as it was.
                output = Bitmap.createBitmap(pixels, maxSize, maxSize, Bitmap.Config.ARGB_8888);
            }
            this.transparencyCheckBox.setEnabled(changed);
        }

        String readyProduct2 = null;
        // The quality search spans 0 to 100, and lastTry ends the loop once the midpoint repeats.
        int lBound = 0, rBound = 100;
        int lastTry = -1;
        int maxSize2 = 0;
        // Byte limits for codes 0 to 3 come from BitmapCacheEntry; codes 4 and 5 use 2048.
        switch (this.skinType.code) {
            case 0:
            case 1:
                maxSize2 = BitmapCacheEntry.maxCacheSize;
                break;
            case 2:
            case 3:
                maxSize2 = BitmapCacheEntry.chunkSize;
                break;
            case 4:
            case 5:
                maxSize2 = 2048;
                break;
        }
        // binary search for the highest quality that still fits the size limit
        while (true) {
            // With a limit of 2048, the first try is 50. If that gives 1500 bytes, lBound becomes
            // 51 and the next try is 75. If 75 gives 2600 bytes, rBound becomes 74 and the next
            // try is 62.
            int tryCompression = (lBound + rBound) / 2;
            if (tryCompression < 0) { tryCompression = 0; }
            if (tryCompression > 100) { tryCompression = 100; }
            // When even quality 0 is too large, rBound becomes -1 and (0 + -1) / 2 is again 0, so
            // the loop ends with readyProduct2 still null.
            if (tryCompression == lastTry) {
                break;
            }
            lastTry = tryCompression;
            Bitmap.CompressFormat compressionType = Bitmap.CompressFormat.WEBP;
            // WEBP_LOSSY exists from API 30 (R); earlier releases use the WEBP constant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                compressionType = Bitmap.CompressFormat.WEBP_LOSSY;
            }
            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            output.compress(compressionType, tryCompression, stream);
            final byte[] data = stream.toByteArray();
            // The limit is checked against the raw compressed bytes, not the longer Base64 text.
            int size = data.length;
            String stringData = Base64.encodeToString(data, Base64.DEFAULT);
            // Each later fitting try lies above every earlier fit, so the result kept is the
            // highest quality tried that fits.
            if (size <= maxSize2) {
                readyProduct2 = stringData;
                this.compressionQualityText.setText(this.getString(R.string.Compression_Quality_) + " " + tryCompression + "%");
                // An encoding exactly at the limit ends the search early.
                if (size >= maxSize2) {
                    break;
                }
                lBound = tryCompression + 1;
            }
            else {
                rBound = tryCompression - 1;
            }
        }

        // Null means no tried quality, down to 0, fit within the limit.
        if (readyProduct2 == null) {
            StatsHelper.showDialog(this.activity, this.getString(R.string.ERROR), this.getString(R.string.upload_size_failure), this.getString(R.string.OK), null);
            return false;
        }

        this.encodedSkinData = readyProduct2;
        // The preview is decoded from the encoded data, so it shows the compression loss the
        // upload will carry.
        final byte[] decodedBitmap = Base64.decode(readyProduct2, Base64.DEFAULT);
        final Bitmap previewBitmap = BitmapFactory.decodeByteArray(decodedBitmap, 0, decodedBitmap.length);
        this.previewImage.setImageBitmap(previewBitmap);
        return true;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
        // Toggling transparency reruns the whole preparation, because the opacity step changes the
        // encoded image.
        if (compoundButton == this.transparencyCheckBox) {
            this.updateUploadButton();
        }
        else if (compoundButton == this.communityCheckBox && compoundButton.isChecked()) {
            StatsHelper.showDialog(this.activity, this.getString(R.string.Information), this.getString(R.string.community_skin_information_for_seller), this.getString(R.string.OK), null);
        }
    }

    @Override
    public final void onClick(final View view) {
        if (view == this.uploadButton) {
            // A null encoding means preparation failed, so the click does nothing.
            if (this.encodedSkinData == null) {
                return;
            }
            final AlertDialog.Builder dialog = new AlertDialog.Builder(this.activity);
            dialog.setIcon(17301543);
            final boolean disable;
            disable = this.activity.plasmaCounter.get() < this.price;
            // clan items are paid with clan plasma
            final boolean clanType = this.skinType == ItemCategory.clanSkin || this.skinType == ItemCategory.clanPet || this.skinType == ItemCategory.clanAsteroid;
            // For example, price 500 with 300 plasma gives false for a personal skin, so the
            // dialog offers GET_PLASMA; the same numbers on a clan skin give true.
            boolean canPurchase = !disable || clanType || this.price <= 0L;
            dialog.setTitle(canPurchase ? this.getString(R.string.Confirm_Purchase) : this.getString(R.string.Not_enough_plasma_));
            dialog.setMessage(this.getString(R.string.Are_you_sure_you_want_to_upload_this_skin_) + "\n" + this.getString(R.string.Cost_) + " " + NumberFormat.getNumberInstance(Locale.getDefault()).format(this.price) + " " + (clanType ? (this.getString(R.string.Clan) + " " + this.getString(R.string.Plasma)) : this.getString(R.string.Plasma)));
            // If building the thumbnail fails, the dialog is shown without an image and the
            // exception is otherwise ignored.
            try {
                final ImageView imageView = new ImageView(this.activity);
                // The thumbnail side is 100 dp converted to pixels.
                final int dpToPixels = (int) AchievementText.dpToPx(100.0f, this.activity);
                final byte[] decodedData = Base64.decode(this.encodedSkinData, Base64.DEFAULT);
                final Bitmap scaled = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(decodedData, 0, decodedData.length), dpToPixels, dpToPixels, true);
                imageView.setImageDrawable(new BitmapDrawable(this.getRes(), scaled));
                dialog.setView(imageView);
            } catch (final Exception ex) {
                ex.getMessage();
            }
            if (canPurchase) {
                // Listener action 0 performs the upload; action 1 sends request 27 instead.
                dialog.setPositiveButton(this.getString(R.string.PURCHASE), new SkinUploadClickListener(this, 0));
            } else {
                dialog.setPositiveButton(this.getString(R.string.GET_PLASMA), new SkinUploadClickListener(this, 1));
            }
            dialog.setNegativeButton(this.getString(R.string.CANCEL), null);
            dialog.show();
        }
        else if (view == this.helpButton) {
            StatsHelper.showDialog(this.activity, this.getString(R.string.Information), this.getString(R.string.upload_details), this.getResString(R.string.OK), null);
        }
        else if (view == this.cancelButton) {
            this.activity.onBackPressed();
        }
    }
}
