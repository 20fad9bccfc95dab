/*
 * Lets the player pick, frame and save a custom image for one of five cosmetic slots: two blob
 * skins, two pets and a particle. An image comes from the system picker, from a profile image
 * load, or from the bitmap already stored for the slot, and setPreviewBitmap keeps it in
 * pendingBitmap. The zoom bar, the held arrow buttons and reset change zoomScale, offsetX and
 * offsetY; applyTransform clamps these against the view and records them as
 * normalizedX/normalizedY, which saveCustomSkin then uses to cut the same square from the source
 * image. A background loop started in onResume and stopped in onPause repeats arrow movement while
 * a button is held. Account callbacks report review status and plan cost, which drive the status
 * labels, the purchase overlay and whether the second blob and second pet buttons are usable.
 */
package software.torrozo.nebulous.application;

import androidx.core.content.ContextCompat;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.InputStream;
import java.text.NumberFormat;
import java.util.Locale;

import app.game.Pet;
import app.game.PlayMode;
import app.game.TimeUtil;
import app.model.BitmapCallback;
import app.model.AccountApi;
import app.model.CosmeticType;
import app.model.GameScreen;
import app.model.ReviewStatus;
import app.model.WebpBitmap;
import app.dialog.DialogHelper;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.views.GameView;

public class CustomSkinFragment extends BaseGameFragment implements View.OnClickListener, BitmapCallback, AccountApi.CustomSkinCallback, View.OnTouchListener, AccountApi.ResultCallback, CompoundButton.OnCheckedChangeListener {
    public static final String CLASS_NAME = CustomSkinFragment.class.getName();

    ImageButton buttonLeft, buttonRight, buttonUp, buttonDown, buttonReset;
    Button buttonBlob, buttonBlob2, buttonPet1, buttonPet2, buttonParticles;
    SeekBar zoomBar;

    ImageView skinImage;
    Button buttonSave, buttonCancel, buttonFile, buttonFacebook, buttonGoogle;
    Button buttonAccountUploads, buttonClanUploads;
    CheckBox enabledCheckBox;
    View disabledBackground;
    RelativeLayout enableLayout;
    TextView priceText, loadingText;
    Button buttonCancelEnable, buttonEnable;
    /**
     * Slot being edited. It chooses which settings flag the checkbox writes, which stored image is
     * previewed, which slot ID is queried and the output size in saveCustomSkin.
     */
    private CosmeticType currentSkin = CosmeticType.SKIN_1;

    TextView statusText, visibleText, notVisibleText;
    /**
     * Last status reported by onCustomSkinStatus, or UNUSED once a new image has been picked;
     * updateUploadStatus renders it.
     */
    ReviewStatus reviewStatus = ReviewStatus.UNUSED;

    LinearLayout orientableLayout;

    /**
     * Image currently in the preview. Null means no image, so applyTransform resets the view and
     * saveCustomSkin returns without saving.
     */
    Bitmap pendingBitmap = null;

    /**
     * The two pending flags only select the sign-in hint shown by showUploadError and are cleared
     * when the load finishes either way.
     */
    private boolean facebookPending = false;
    private boolean googlePending = false;
    /**
     * True only after a newly picked image, so saving then zeroes the slot ID for that slot;
     * selecting a slot resets it to false.
     */
    private boolean clearSlotOnSave = false;
    /**
     * Static so the slot survives this fragment being rebuilt; it is set before leaving for the
     * picker or upload screen and read by onViewCreated to reselect the same slot.
     */
    public static CosmeticType pendingSkin = CosmeticType.SKIN_1;
    private boolean petUnlocked = false;
    private boolean clanUnlocked = false;

    /**
     * Set from the zoom bar as 1 + progress * 3 / 100, so progress 0 gives 1.0 and progress 50
     * gives 2.5.
     */
    float zoomScale = 1.0f;
    /**
     * Ratio of the image's long side to its short side, at least 1; a 400x200 image gives 2.
     */
    float imageScale = 1.0f;

    /**
     * Pan offsets in unzoomed view pixels; applyTransform multiplies them by zoomScale for the
     * translation and clamps them so the image always covers the square.
     */
    float offsetX = 0, offsetY = 0;

    /**
     * The scroll fields are written by the UI thread in onTouch and onPause and read by the loop
     * in runScrollLoop; holdUntil is the millisecond time after which a held arrow starts
     * repeating, or -1 when nothing is held.
     */
    Thread scrollThread = null;
    private boolean scrollStopped = false;
    long holdUntil = -1;
    boolean scrollingUp = false;
    boolean scrollingDown = false;
    boolean scrollingLeft = false;
    boolean scrollingRight = false;
    /**
     * Offset as a fraction of the allowed pan range, from -1 to 1. saveCustomSkin uses these
     * instead of pixel offsets, so the saved crop matches the preview whatever size the view has.
     */
    private float normalizedX = 0;
    private float normalizedY = 0;

    /**
     * With no image, all translation and scale are cleared so the placeholder shows plainly.
     */
    private void applyTransform() {
        if (pendingBitmap == null) {
            skinImage.setTranslationX(0);
            skinImage.setTranslationY(0);
            skinImage.setScaleX(1);
            skinImage.setScaleY(1);
            return;
        }

        // Scaling by imageScale as well as zoom makes the image's short side span the view.
        skinImage.setScaleX(zoomScale * imageScale);
        skinImage.setScaleY(zoomScale * imageScale);

        // Only the image's long axis grows by imageScale. For a 300x300 view and a 400x200 image
        // (imageScale 2), skinWidth becomes 600 and skinHeight stays 300.
        int miniDimen = Math.min(skinImage.getWidth(), skinImage.getHeight());
        int skinWidth = skinImage.getWidth();
        int skinHeight = skinImage.getHeight();
        if (pendingBitmap.getWidth() > pendingBitmap.getHeight())
            skinWidth = (int) (skinWidth * imageScale);
        else
            skinHeight = (int) (skinHeight * imageScale);

        // Half the slack between the scaled image and the square, in unzoomed units. In the
        // example at zoom 1 this gives X 150 and Y 0; at zoom 2 it gives X (1200-300)/4 = 225 and
        // Y (600-300)/4 = 75.
        float maxPositiveX = Math.max(0, (skinWidth * zoomScale - miniDimen) / (zoomScale * 2));
        float maxPositiveY = Math.max(0, (skinHeight * zoomScale - miniDimen) / (zoomScale * 2));

        if (offsetX > maxPositiveX)
            offsetX = maxPositiveX;
        if (offsetX < -maxPositiveX)
            offsetX = -maxPositiveX;

        if (offsetY > maxPositiveY)
            offsetY = maxPositiveY;
        if (offsetY < -maxPositiveY)
            offsetY = -maxPositiveY;

        // A zero range means no slack on that axis; normalizing to 0 avoids dividing by zero.
        if (maxPositiveX == 0)
            normalizedX = 0;
        else
            normalizedX = offsetX / maxPositiveX;
        if (maxPositiveY == 0)
            normalizedY = 0;
        else
            normalizedY = offsetY / maxPositiveY;

        // Offsets are stored unzoomed, so they are multiplied back by zoomScale here; the same
        // offset then stays proportionate when the zoom changes.
        skinImage.setTranslationX(offsetX * zoomScale);
        skinImage.setTranslationY(offsetY * zoomScale);
    }

    private void launchImagePicker() {
        // Records the slot in the static field so onViewCreated reselects it if this fragment is
        // rebuilt before the result arrives.
        pendingSkin = currentSkin;
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("image/*");
        try {
            // Request code 0 is the only one onActivityResult handles.
            startActivityForResult(i, 0);
            // Set only when an activity was found to start; otherwise the catch shows an alert
            // instead.
            activity.customizingAvatar = true;
        } catch (ActivityNotFoundException ex) {
            DialogHelper.showAlert(activity, getString(R.string.ERROR), getString(R.string.No_file_browser_installed_), getString(R.string.OK));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the slot buttons get click listeners here; the other listeners are attached in
        // onViewCreated.
        View v = inflater.inflate(R.layout.fragment_customize_skin, container, false);

        skinImage = v.findViewById(R.id.ivCustomSkin);
        buttonSave = v.findViewById(R.id.bSave);
        buttonCancel = v.findViewById(R.id.bCancel);
        enabledCheckBox = v.findViewById(R.id.cbEnabled);
        buttonFile = v.findViewById(R.id.bFile);
        buttonFacebook = v.findViewById(R.id.bFB);
        buttonGoogle = v.findViewById(R.id.bGoogle);
        buttonAccountUploads = v.findViewById(R.id.bAccountUploads);
        buttonClanUploads = v.findViewById(R.id.bClanUploads);
        statusText = v.findViewById(R.id.tvUploadStatus);
        visibleText = v.findViewById(R.id.tvUploadVisible);
        notVisibleText = v.findViewById(R.id.tvUploadNotVisible);
        orientableLayout = v.findViewById(R.id.llOrientable);
        disabledBackground = v.findViewById(R.id.bgDisabled);
        enableLayout = v.findViewById(R.id.rlEnableCustomSkin);
        priceText = v.findViewById(R.id.tvCustomSkinPrice);
        loadingText = v.findViewById(R.id.tvLoading);
        buttonCancelEnable = v.findViewById(R.id.bCancel2);
        buttonEnable = v.findViewById(R.id.bEnableCustomSkin);

        buttonLeft = v.findViewById(R.id.ibLeft);
        buttonRight = v.findViewById(R.id.ibRight);
        buttonUp = v.findViewById(R.id.ibUp);
        buttonDown = v.findViewById(R.id.ibDown);
        buttonReset = v.findViewById(R.id.ibReset);

        zoomBar = v.findViewById(R.id.sbZoom);

        buttonBlob = v.findViewById(R.id.bBlob);
        buttonBlob.setOnClickListener(this);
        buttonBlob2 = v.findViewById(R.id.bBlob2);
        buttonBlob2.setOnClickListener(this);
        // Appends " 2" to the second blob button's label so it reads differently from the first.
        buttonBlob2.setText(buttonBlob2.getText() + " 2");
        buttonPet1 = v.findViewById(R.id.bPet1);
        buttonPet1.setOnClickListener(this);
        buttonPet2 = v.findViewById(R.id.bPet2);
        buttonPet2.setOnClickListener(this);
        buttonParticles = v.findViewById(R.id.bParticles);
        buttonParticles.setOnClickListener(this);

        // Sets the layout orientation for the current configuration. applyTransform then runs with
        // pendingBitmap still null and resets the image view.
        Configuration config = getResources().getConfiguration();
        onConfigurationChanged(config);
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is set before the interrupt, so the loop sees it as soon as its sleep is cut
        // short. The thread is the one created by onResume.
        scrollStopped = true;
        scrollThread.interrupt();
    }

    /**
     * Every 20 ms, once a held arrow has passed holdUntil, each active direction moves 2 units,
     * about 100 units a second. applyTransform is posted to the UI thread because it touches views
     * and also clamps the offsets.
     */
    private void runScrollLoop() {
        while (!scrollStopped) {
            long timeNow = TimeUtil.nanosToMillis(System.nanoTime());

            if (holdUntil != -1 && timeNow >= holdUntil) {
                if (scrollingUp)
                    offsetY += 2;
                if (scrollingDown)
                    offsetY -= 2;
                if (scrollingRight)
                    offsetX -= 2;
                if (scrollingLeft)
                    offsetX += 2;

                if (activity != null)
                    activity.runOnUiThread(() -> applyTransform());
            }

            // An interrupt only ends the sleep early; the loop exits on the next check of
            // scrollStopped.
            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) {
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is checked, so a denial, or an empty result from a cancelled
        // request, stops here.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
            return;

        // The picker opens only when the storage permission is among the answered permissions,
        // which answers the request made from the file button.
        for (int i = 0; i < permissions.length; i++) {
            if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])) {
                launchImagePicker();
                return;
            }
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // The arrow buttons use touch listeners instead of click listeners so that press and
        // release can be seen separately for hold-to-repeat.
        buttonSave.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);
        buttonFile.setOnClickListener(this);
        buttonFacebook.setOnClickListener(this);
        buttonGoogle.setOnClickListener(this);
        buttonAccountUploads.setOnClickListener(this);
        buttonClanUploads.setOnClickListener(this);
        buttonCancelEnable.setOnClickListener(this);
        buttonEnable.setOnClickListener(this);
        enabledCheckBox.setOnCheckedChangeListener(this);

        buttonUp.setOnTouchListener(this);
        buttonDown.setOnTouchListener(this);
        buttonLeft.setOnTouchListener(this);
        buttonRight.setOnTouchListener(this);
        buttonReset.setOnClickListener(this);
        zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 to 100 maps to zoom 1.0 to 4.0; for example, progress 20 gives 1.6.
                zoomScale = 1 + progress * 3 / 100.0f;
                applyTransform();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The overlay and loading text stay up until onCustomSkinStatus reports a plan cost; a
        // cost of -1 leaves them showing.
        disabledBackground.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.VISIBLE);
        enableLayout.setVisibility(View.GONE);
        // Restores the slot last edited, or SKIN_1 by default, and starts the status request for
        // it.
        selectSkin(pendingSkin);
    }

    private void resetTransform() {
        // Setting progress to 0 fires onProgressChanged only if the progress changed, so
        // applyTransform is called below in every case after the offsets are zeroed.
        zoomBar.setProgress(0);
        offsetX = 0;
        offsetY = 0;
        applyTransform();
    }

    private void saveCustomSkin() {
        if (pendingBitmap == null)
            return;

        // The output is a square with the image's short side; miniDimen is the side of the source
        // square visible at this zoom.
        float minDimension = Math.min(pendingBitmap.getWidth(), pendingBitmap.getHeight());
        float miniDimen = minDimension / zoomScale;

        //Matrix SCALING
        float translateX = normalizedX / 2 * (pendingBitmap.getWidth() - miniDimen);
        float translateY = normalizedY / 2 * (pendingBitmap.getHeight() - miniDimen);
        Matrix matrix = new Matrix();
        matrix.reset();
        // Centres a miniDimen square and then offsets it. In the example, x becomes -200 + 50 +
        // 150 = 0, so after the scale by 2 the output shows source x 0 to 100, the left edge;
        // normalizedX 0 gives -150 and the centre strip from 150 to 250.
        matrix.postTranslate(-pendingBitmap.getWidth() / 2f + miniDimen / 2f + translateX, -pendingBitmap.getHeight() / 2f + miniDimen / 2f + translateY);
        matrix.postScale(zoomScale, zoomScale);

        int finalDimen = Math.min(pendingBitmap.getWidth(), pendingBitmap.getHeight());
        Bitmap finalBitmap = Bitmap.createBitmap(finalDimen, finalDimen, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBitmap);
        canvas.drawBitmap(pendingBitmap, matrix, null);

        // Each slot is resized to its own square size (256 for skins, 128 for pets, 64 for the
        // particle), saved through settings and placed in the matching static GameView field.
        switch (currentSkin) {
            case SKIN_1:
            case SKIN_2: {
                Bitmap skinBitmap = Bitmap.createScaledBitmap(finalBitmap, 256, 256, true);
                activity.settings.saveSkinImage(skinBitmap, activity, currentSkin.getSkinNumber());
                if (currentSkin.getSkinNumber() == 1) {
                    GameView.primarySkin = skinBitmap;
                    // After a new pick, the slot ID that getSkinSlot returns for this slot is
                    // zeroed, so the next status request for it uses 0.
                    if (clearSlotOnSave)
                        activity.settings.blobConfig.customSkinID = 0;
                } else {
                    GameView.secondarySkin = skinBitmap;
                    if (clearSlotOnSave)
                        activity.settings.blobConfig.customSkinID2 = 0;
                }
                break;
            }
            case PET_1:
            case PET_2: {
                Bitmap petBitmap = Bitmap.createScaledBitmap(finalBitmap, 128, 128, true);
                activity.settings.savePetImage(petBitmap, activity, currentSkin.getPetNumber());
                if (currentSkin.getPetNumber() == 1) {
                    GameView.petImage1 = petBitmap;
                    if (clearSlotOnSave)
                        activity.settings.blobConfig.customPet1ID = 0;
                } else {
                    GameView.petImage2 = petBitmap;
                    if (clearSlotOnSave)
                        activity.settings.blobConfig.customPet2ID = 0;
                }
                break;
            }
            case PARTICLE: {
                Bitmap petBitmap = Bitmap.createScaledBitmap(finalBitmap, 64, 64, true);
                activity.settings.saveParticleImage(petBitmap, activity);
                GameView.particleImage = petBitmap;
                if (clearSlotOnSave)
                    activity.settings.blobConfig.customParticleID = 0;
                break;
            }
        }
    }

    private void setPreviewBitmap(Bitmap bitmap, boolean showLabels) {
        // Null shows the placeholder drawable and resets zoom and pan, and through applyTransform
        // the view's scale and translation.
        if (bitmap == null) {
            pendingBitmap = null;
            imageScale = 1;
            skinImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.x));
            resetTransform();
        } else {
            pendingBitmap = Bitmap.createBitmap(bitmap);
            // A non-null image keeps the current zoom and pan; applyTransform clamps them to the
            // new image's aspect.
            imageScale = (float) Math.max(pendingBitmap.getWidth(), pendingBitmap.getHeight()) / (float) Math.min(pendingBitmap.getWidth(), pendingBitmap.getHeight());
            skinImage.setImageBitmap(pendingBitmap);
            applyTransform();
        }
        // True marks a newly chosen image: saving will clear the slot ID, and the status shows
        // Empty until a new status arrives.
        if (showLabels) {
            clearSlotOnSave = true;
            reviewStatus = ReviewStatus.UNUSED;
            updateUploadStatus();
        }
    }

    private void selectSkin(CosmeticType skin) {
        currentSkin = skin;
        // Selecting a slot shows its stored image, so saving should not clear its slot ID until a
        // new image is picked.
        clearSlotOnSave = false;
        buttonBlob.setBackgroundResource(R.drawable.menu_background_unselected);
        buttonBlob2.setBackgroundResource(R.drawable.menu_background_unselected);
        buttonPet1.setBackgroundResource(R.drawable.menu_background_unselected);
        buttonPet2.setBackgroundResource(R.drawable.menu_background_unselected);
        buttonParticles.setBackgroundResource(R.drawable.menu_background_unselected);

        // The listener is removed while the stored flag is loaded so that setChecked does not
        // write back into the settings through onCheckedChanged.
        enabledCheckBox.setOnCheckedChangeListener(null);
        switch (currentSkin) {
            case SKIN_1:
                buttonBlob.setBackgroundResource(R.drawable.menu_background_selected);
                // Passing false leaves clearSlotOnSave unset and the review status as it is,
                // because this is the stored image, not a new pick.
                setPreviewBitmap(GameView.primarySkin, false);
                enabledCheckBox.setChecked(activity.settings.blobConfig.useCustomSkin);
                break;
            case SKIN_2:
                buttonBlob2.setBackgroundResource(R.drawable.menu_background_selected);
                setPreviewBitmap(GameView.secondarySkin, false);
                enabledCheckBox.setChecked(activity.settings.blobConfig.useCustomSkin2);
                break;
            case PARTICLE:
                buttonParticles.setBackgroundResource(R.drawable.menu_background_selected);
                setPreviewBitmap(GameView.particleImage, false);
                enabledCheckBox.setChecked(activity.settings.blobConfig.useCustomParticle);
                break;
            case PET_1:
                buttonPet1.setBackgroundResource(R.drawable.menu_background_selected);
                setPreviewBitmap(GameView.petImage1, false);
                enabledCheckBox.setChecked(activity.settings.blobConfig.useCustomPet1);
                break;
            case PET_2:
                buttonPet2.setBackgroundResource(R.drawable.menu_background_selected);
                setPreviewBitmap(GameView.petImage2, false);
                enabledCheckBox.setChecked(activity.settings.blobConfig.useCustomPet2);
                break;
        }
        enabledCheckBox.setOnCheckedChangeListener(this);

        buttonAccountUploads.setEnabled(true);
        // Clan uploads need a clan name in settings; account uploads are always available.
        buttonClanUploads.setEnabled(activity.settings.clanName != null);

        statusText.setText(getString(R.string.Loading___));
        statusText.setTextColor(getResources().getColor(R.color.text_white));
        visibleText.setVisibility(View.INVISIBLE);
        notVisibleText.setVisibility(View.INVISIBLE);
        // The reply arrives in onCustomSkinStatus, which sets the review status and the plan cost.
        activity.account.requestCustomSkinStatus(getSkinSlot(), this);
    }

    private void updateUploadStatus() {
        // APPROVED is the only status that shows the visible label; every other status shows the
        // not-visible label.
        switch (reviewStatus) {
            case UNUSED:
                statusText.setText(R.string.Empty);
                statusText.setTextColor(getResources().getColor(R.color.text_white));
                skinImage.invalidate();
                notVisibleText.setVisibility(View.VISIBLE);
                visibleText.setVisibility(View.INVISIBLE);
                break;
            case IN_REVIEW:
                statusText.setText(R.string.In_Review);
                statusText.setTextColor(getResources().getColor(R.color.Yellow));
                skinImage.invalidate();
                notVisibleText.setVisibility(View.VISIBLE);
                visibleText.setVisibility(View.INVISIBLE);
                break;
            case REFUNDED:
                statusText.setText(R.string.Refunded);
                statusText.setTextColor(getResources().getColor(R.color.Orange));
                skinImage.invalidate();
                notVisibleText.setVisibility(View.VISIBLE);
                visibleText.setVisibility(View.INVISIBLE);
                break;
            case REJECTED:
                statusText.setText(R.string.Rejected);
                statusText.setTextColor(getResources().getColor(R.color.Red));
                skinImage.invalidate();
                notVisibleText.setVisibility(View.VISIBLE);
                visibleText.setVisibility(View.INVISIBLE);
                break;
            case APPROVED:
                statusText.setText(R.string.Approved);
                statusText.setTextColor(getResources().getColor(R.color.LightGreen));
                skinImage.invalidate();
                notVisibleText.setVisibility(View.INVISIBLE);
                visibleText.setVisibility(View.VISIBLE);
                break;
        }

        // Refreshes the second pet and second blob buttons from the unlock flags in the latest
        // status.
        setButtonState(buttonPet2, petUnlocked);
        setButtonState(buttonBlob2, clanUnlocked);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 comes from launchImagePicker; a cancelled picker returns anything other
        // than RESULT_OK and is ignored.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK)
            try {
                Uri selectedImage = data.getData();
                InputStream is;
                is = activity.getContentResolver().openInputStream(selectedImage);
                BitmapFactory.Options o = new BitmapFactory.Options();
                // The image is decoded at full size, with no density scaling, as ARGB_8888, so
                // framing and cropping work on the real pixels.
                o.inSampleSize = 1;
                o.inScaled = false;
                o.inPreferredConfig = Bitmap.Config.ARGB_8888;
                o.inMutable = false;
                // If the stream cannot be decoded, decodeStream returns null and the placeholder
                // is shown, still marked as a new pick.
                setPreviewBitmap(BitmapFactory.decodeStream(is, null, o), true);
                activity.appState.logImageSource("file");
                // Checking the box goes through onCheckedChanged and turns on the custom flag for
                // the current slot.
                enabledCheckBox.setChecked(true);
            } catch (Exception typ) {
                DialogHelper.showAlert(activity, getString(R.string.ERROR), typ.getMessage(), getString(R.string.OK));
            }
    }

    /**
     * Gives the stored ID for the current slot, which is sent with the status request; 0 is
     * returned if no case matches.
     */
    private int getSkinSlot() {
        switch (currentSkin) {
            case SKIN_1:
                return activity.settings.blobConfig.customSkinID;
            case SKIN_2:
                return activity.settings.blobConfig.customSkinID2;
            case PARTICLE:
                return activity.settings.blobConfig.customParticleID;
            case PET_1:
                return activity.settings.blobConfig.customPet1ID;
            case PET_2:
                return activity.settings.blobConfig.customPet2ID;
        }

        return 0;
    }

    /**
     * -1 until a status arrives, 0 once the feature is enabled or bought, otherwise the price
     * shown in the purchase panel.
     */
    private int customSkinCost = -1;

    @Override
    public void onCustomSkinStatus(int skinSlot, ReviewStatus status, int planCost, boolean petUnlocked, boolean clanUnlocked) {
        if (activity == null)
            return;

        customSkinCost = planCost;

        // -1 returns before any status or unlock update, leaving the loading overlay in place.
        if (planCost == -1)
            return;
        else if (planCost == 0) {
            disabledBackground.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);
            enableLayout.setVisibility(View.GONE);
            buttonCancelEnable.setVisibility(View.GONE);
        } else {
            loadingText.setVisibility(View.GONE);
            enableLayout.setVisibility(View.VISIBLE);
            buttonCancelEnable.setVisibility(View.VISIBLE);
            // The price is formatted with the default locale's grouping; for example, 1500 shows
            // as 1,500 in an English locale.
            priceText.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(planCost));
        }

        // Without the pet unlock, pet slot 2 is set to NONE in settings, and a PET_2 selection
        // moves to PET_1, which sends another status request.
        if (!petUnlocked) {
            activity.settings.setPet(Pet.NONE, 2);
            if (currentSkin == CosmeticType.PET_2) {
                selectSkin(CosmeticType.PET_1);
            }
        }

        // The unlock flags are stored only after the possible reselect, and updateUploadStatus
        // then applies them to the slot buttons.
        this.petUnlocked = petUnlocked;
        this.clanUnlocked = clanUnlocked;
        this.reviewStatus = status;
        updateUploadStatus();
    }

    @Override
    public void onError(String bMsg) {
        if (activity == null)
            return;
        // Posted to the UI thread because the handler changes views.
        activity.runOnUiThread(() -> showUploadError(bMsg));
    }

    private void showUploadError(String bMsg) {
        if (activity == null)
            return;
        // Re-enables everything the Facebook and Google buttons disabled; the second slots follow
        // their unlock flags.
        buttonFacebook.setEnabled(true);
        buttonGoogle.setEnabled(true);
        buttonFile.setEnabled(true);
        setButtonState(buttonBlob, true);
        setButtonState(buttonBlob2, clanUnlocked);
        setButtonState(buttonPet1, true);
        setButtonState(buttonPet2, petUnlocked);

        buttonAccountUploads.setEnabled(true);
        buttonClanUploads.setEnabled(activity.settings.clanName != null);
        // The loading placeholder is replaced with the empty placeholder, again marked as a new
        // pick.
        setPreviewBitmap(null, true);

        // The sign-in hint comes from the pending flag; with neither flag set, the message is two
        // blank lines followed by bMsg.
        String errorMsg = "";
        if (facebookPending)
            errorMsg = getString(R.string.You_must_be_signed_in_to_Facebook_);
        if (googlePending)
            errorMsg = getString(R.string.You_must_be_signed_in_to_Google_);
        errorMsg += "\n\n";
        errorMsg += bMsg;
        DialogHelper.showAlert(activity, getString(R.string.ERROR), errorMsg, getString(R.string.OK));
        facebookPending = false;
        googlePending = false;
    }

    @Override
    public void onBitmap(Bitmap loaded) {
        if (activity == null)
            return;

        // Posted to the UI thread because the handler changes views.
        activity.runOnUiThread(() -> onImageUploaded(loaded));
    }

    private void onImageUploaded(Bitmap loaded) {
        if (activity == null)
            return;

        buttonFacebook.setEnabled(true);
        buttonGoogle.setEnabled(true);
        buttonFile.setEnabled(true);
        setButtonState(buttonBlob, true);
        setButtonState(buttonBlob2, clanUnlocked);
        setButtonState(buttonPet1, true);
        setButtonState(buttonPet2, petUnlocked);

        buttonAccountUploads.setEnabled(true);
        buttonClanUploads.setEnabled(activity.settings.clanName != null);

        // A null result keeps the gallery placeholder that was set when the load began.
        if (loaded != null)
            setPreviewBitmap(loaded, true);
        facebookPending = false;
        googlePending = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A press moves one unit right away and arms the repeat 175 ms later; the moved
                // offset shows on release or on the first repeat, since applyTransform is not
                // called here.
                holdUntil = TimeUtil.nanosToMillis(System.nanoTime()) + 175;
                if (v == buttonUp) {
                    ++offsetY;
                    scrollingUp = true;
                }
                if (v == buttonDown) {
                    --offsetY;
                    scrollingDown = true;
                }
                if (v == buttonLeft) {
                    ++offsetX;
                    scrollingLeft = true;
                }
                if (v == buttonRight) {
                    --offsetX;
                    scrollingRight = true;
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Releasing any arrow clears holdUntil, which stops repetition for every direction
                // still flagged, not only the released one.
                holdUntil = -1;
                if (v == buttonUp)
                    scrollingUp = false;
                if (v == buttonDown)
                    scrollingDown = false;
                if (v == buttonLeft)
                    scrollingLeft = false;
                if (v == buttonRight)
                    scrollingRight = false;
                applyTransform();
                return true;
            }
            default:
                return false;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == buttonSave) {
            // Saves the current crop before leaving; without an image nothing is saved.
            saveCustomSkin();
            activity.onBackPressed();
        } else if (v == buttonReset)
            resetTransform();
        else if (v == buttonCancel || v == buttonCancelEnable)
            activity.onBackPressed();
        else if (v == buttonFile) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                launchImagePicker();
            } else {
                // While a permission request is outstanding the file button stays disabled;
                // onResume enables it again.
                if (activity.askPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.Nebulous_needs_Storage_permissions_to_choose_an_image_file_)))
                    buttonFile.setEnabled(false);
            }
        } else if (v == buttonFacebook) {
            // Disables every image source and slot switch until onBitmap or onError re-enables
            // them; the gallery icon serves as a loading preview.
            facebookPending = true;
            buttonFacebook.setEnabled(false);
            buttonGoogle.setEnabled(false);
            buttonFile.setEnabled(false);
            setButtonState(buttonBlob, false);
            setButtonState(buttonBlob2, false);
            setButtonState(buttonPet1, false);
            setButtonState(buttonPet2, false);
            buttonAccountUploads.setEnabled(false);
            buttonClanUploads.setEnabled(false);
            setPreviewBitmap(BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_menu_gallery), true);
            activity.account.loadProfileImage(this);
            activity.appState.logImageSource("profile_facebook");
        } else if (v == buttonGoogle) {
            googlePending = true;
            buttonFacebook.setEnabled(false);
            buttonGoogle.setEnabled(false);
            buttonFile.setEnabled(false);
            setButtonState(buttonBlob, false);
            setButtonState(buttonBlob2, false);
            setButtonState(buttonPet1, false);
            setButtonState(buttonPet2, false);
            buttonAccountUploads.setEnabled(false);
            buttonClanUploads.setEnabled(false);
            setPreviewBitmap(BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_menu_gallery), true);
            activity.account.loadImageFromUrl(this);
            activity.appState.logImageSource("profile_google");
        } else if (v == buttonAccountUploads) {
            // Saves the current crop first, then sets the static fields that SkinUploadFragment
            // reads, before changing screen.
            saveCustomSkin();
            SkinUploadFragment.targetMode = SkinUploadFragment.TargetMode.LOCAL;
            SkinUploadFragment.section = AccountHeaderFragment.HeaderMode.ACCOUNT;
            // Recorded so that onViewCreated reselects this slot on return.
            pendingSkin = currentSkin;
            switch (currentSkin) {
                case SKIN_1:
                case SKIN_2:
                    SkinUploadFragment.skinType = WebpBitmap.ItemType.ACCOUNT;
                    SkinUploadFragment.skinNumber = currentSkin.getSkinNumber();
                    break;
                case PARTICLE:
                    SkinUploadFragment.skinType = WebpBitmap.ItemType.PARTICLE;
                    break;
                case PET_1:
                case PET_2:
                    SkinUploadFragment.skinType = WebpBitmap.ItemType.PET;
                    SkinUploadFragment.petNumber = currentSkin.getPetNumber();
                    break;
            }
            activity.changeState(GameScreen.MANAGING_CUSTOM_SKINS, NavigationAction.ADD);
        } else if (v == buttonClanUploads) {
            saveCustomSkin();
            SkinUploadFragment.targetMode = SkinUploadFragment.TargetMode.LOCAL;
            SkinUploadFragment.section = AccountHeaderFragment.HeaderMode.CLAN;
            pendingSkin = currentSkin;
            switch (currentSkin) {
                case SKIN_1:
                case SKIN_2:
                    SkinUploadFragment.skinType = WebpBitmap.ItemType.CLAN;
                    SkinUploadFragment.skinNumber = currentSkin.getSkinNumber();
                    break;
                case PARTICLE:
                    SkinUploadFragment.skinType = WebpBitmap.ItemType.CLAN_PARTICLE;
                    break;
                case PET_1:
                case PET_2:
                    SkinUploadFragment.skinType = WebpBitmap.ItemType.CLAN_PET;
                    SkinUploadFragment.petNumber = currentSkin.getPetNumber();
                    break;
            }
            activity.changeState(GameScreen.MANAGING_CUSTOM_SKINS, NavigationAction.ADD);
        } else if (v == buttonBlob)
            selectSkin(CosmeticType.SKIN_1);
        else if (v == buttonBlob2)
            selectSkin(CosmeticType.SKIN_2);
        else if (v == buttonPet1)
            selectSkin(CosmeticType.PET_1);
        else if (v == buttonPet2)
            selectSkin(CosmeticType.PET_2);
        else if (v == buttonParticles)
            selectSkin(CosmeticType.PARTICLE);
        else if (v == buttonEnable) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            // A cost of 0 or less never needs funds; otherwise the value of activity.lastSentTime
            // must reach the cost.
            boolean enoughPlasma = activity.lastSentTime.get() >= customSkinCost || customSkinCost <= 0;
            // The title is chosen in order: not signed in, then enough funds, then not enough.
            builder.setTitle(getString(activity.settings.loginTicket == null ? R.string.Not_signed_in_ : enoughPlasma ? R.string.Confirm_Purchase : R.string.Not_enough_plasma_));
            builder.setMessage(getString(R.string.custom_skin_description) + "\n" + getString(R.string.Cost_) + " " + NumberFormat.getNumberInstance(Locale.getDefault()).format(customSkinCost) + " " + getString(R.string.Plasma));
            // Signed in gives a purchase or get-plasma button; signed out gives a sign-in button
            // except in SINGLE play mode, which shows only Cancel.
            if (activity.settings.loginTicket != null) {
                if (enoughPlasma)
                    builder.setPositiveButton(getString(R.string.PURCHASE), (dialog, which) -> onPurchaseClicked(dialog, which));
                else
                    builder.setPositiveButton(getString(R.string.GET_PLASMA), (dialog, which) -> onGetPlasmaClicked(dialog, which));
            } else if (activity.gameClient.getPlayMode() != PlayMode.SINGLE)
                builder.setPositiveButton(getString(R.string.SIGN_IN), (dialog, which) -> onSignInClicked(dialog, which));
            builder.setNegativeButton(getString(R.string.CANCEL), null);
            builder.show();
        }
    }

    private void onPurchaseClicked(DialogInterface dialog, int which) {
        if (activity == null)
            return;
        // Buys the "SKIN_MAP" item at the known cost; the outcome arrives in onResult.
        activity.account.makeCoinPurchase("SKIN_MAP", 0, customSkinCost, this);
    }

    private void onGetPlasmaClicked(DialogInterface dialog, int which) {
        if (activity == null)
            return;
        activity.changeState(GameScreen.BUY_COINS_MENU, NavigationAction.ADD);
    }

    private void onSignInClicked(DialogInterface dialog, int which) {
        if (activity == null)
            return;
        activity.changeState(GameScreen.ACCOUNT_MENU, NavigationAction.ADD);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Writes the flag of whichever slot is current; PET_2 stays false unless the pet unlock
        // was reported.
        switch (currentSkin) {
            case SKIN_1:
                activity.settings.blobConfig.useCustomSkin = isChecked;
                break;
            case SKIN_2:
                activity.settings.blobConfig.useCustomSkin2 = isChecked;
                break;
            case PARTICLE:
                activity.settings.blobConfig.useCustomParticle = isChecked;
                break;
            case PET_1:
                activity.settings.blobConfig.useCustomPet1 = isChecked;
                break;
            case PET_2:
                activity.settings.blobConfig.useCustomPet2 = isChecked && petUnlocked;
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape puts the panels side by side, portrait stacks them.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientableLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            orientableLayout.setOrientation(LinearLayout.VERTICAL);
        }
        // Re-clamps the pan, since the limits depend on the image view's current size.
        applyTransform();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores controls that may have been left disabled by a pending load or permission
        // request; the second slots follow the last known unlock flags.
        buttonFile.setEnabled(true);
        buttonFacebook.setEnabled(true);
        buttonGoogle.setEnabled(true);
        setButtonState(buttonBlob, true);
        setButtonState(buttonBlob2, clanUnlocked);
        setButtonState(buttonPet1, true);
        setButtonState(buttonPet2, petUnlocked);
        setButtonState(buttonParticles, true);

        buttonAccountUploads.setEnabled(true);
        buttonClanUploads.setEnabled(activity.settings.clanName != null);
        applyTransform();

        scrollStopped = false;
        // A new scroll thread is started on each resume, matching the stop in onPause.
        scrollThread = new Thread(() -> runScrollLoop());
        scrollThread.start();

        // Without a login ticket, the purchase panel and loading text are hidden and the sign-in
        // dialog is shown instead.
        if (activity.settings.loginTicket == null) {
            enableLayout.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);
            activity.showSignInDialog();
        }
    }

    @Override
    public void onResult(boolean isSuccess, String attribute, int transactionID) {
        // A failed purchase changes nothing; success hides the overlay.
        if (isSuccess) {
            // A cost of 0 makes a later Enable dialog treat the feature as already paid.
            if (attribute.equals("SKIN_MAP"))
                customSkinCost = 0;
            disabledBackground.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);
            enableLayout.setVisibility(View.GONE);
            buttonCancelEnable.setVisibility(View.GONE);
        }
    }
}
