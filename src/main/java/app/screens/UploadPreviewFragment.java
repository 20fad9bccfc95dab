/*
 * Prepares a custom account, clan, pet or particle image for upload. onCreateView reads the price,
 * index, type and slot numbers from the arguments. updateUploadButton picks the source bitmap from
 * GameView and passes it to prepareSkinImage, which crops it to a centred square and scales it to
 * the type's size. Unless transparency is allowed, it makes every pixel opaque, then
 * binary-searches the WebP quality for the best encoding within the type's byte limit. The encoded
 * string is kept in encodedSkin. Upload asks for confirmation and sends the skin, and
 * applySkinResult stores the returned id in blobConfig.
 */
package app.screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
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

import logging.Logger;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.logging.Level;

import app.model.GameScreen;
import app.model.ReviewStatus;
import app.model.WebpBitmap;

import app.tasks2.AchievementText;
import app.dialog.DialogHelper;
import app.util.DisplayUtils;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.BaseGameFragment;
import software.torrozo.nebulous.application.MainActivity;
import software.torrozo.nebulous.application.NavigationAction;
import software.torrozo.nebulous.views.GameView;

public class UploadPreviewFragment extends BaseGameFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
  public final static String TAG = UploadPreviewFragment.class.getName();
  
  ImageView previewImage, oldSkinImage;
  LinearLayout oldSkinLayout;
  Button uploadButton;
  ImageButton helpButton;
  Button cancelButton;
  CheckBox transparencyCheck, communityCheck;
  TextView compressionQualityText;
  
  /**
   * Stays null until an encoding fits the limit; an upload click is ignored while it is null.
   */
  private String encodedSkin = null;
  private WebpBitmap.ItemType skinType = WebpBitmap.ItemType.ACCOUNT;
  private int skinNumber = 1;
  private int petNumber = 1;
  /**
   * The upload index, price and slot numbers all come from the fragment arguments in onCreateView.
   */
  private int skinIndex = -1;
  private long price = -1;

  private void updateUploadButton()
  {
    // The button is enabled only when preparation succeeds. A slot number of 1 picks the first
    // image, and any other value picks the second.
    switch (skinType)
    {
      case ACCOUNT:
      case CLAN:
        uploadButton.setEnabled(prepareSkinImage(skinNumber == 1 ? GameView.primarySkin : GameView.secondarySkin));
        break;
      case PET:
      case CLAN_PET:
        uploadButton.setEnabled(prepareSkinImage(petNumber == 1 ? GameView.petImage1 : GameView.petImage2));
        break;
      case PARTICLE:
      case CLAN_PARTICLE:
        uploadButton.setEnabled(prepareSkinImage(GameView.particleImage));
        break;
    }
  }
  
  private boolean prepareSkinImage(Bitmap skinBitmap)
  {
    // The side length in pixels: 128 for account and clan skins, 64 for pets and 32 for particles.
    int requiredBitmapSize = 0;
    
    switch (skinType)
    {
      case ACCOUNT:
      case CLAN:
        requiredBitmapSize = 128;
        break;
      case PARTICLE:
      case CLAN_PARTICLE:
        requiredBitmapSize = 32;
        break;
      case PET:
      case CLAN_PET:
        requiredBitmapSize = 64;
        break;
    }
    
    // With no source image, a placeholder is shown and false keeps the upload button disabled.
    if (skinBitmap == null)
    {
      previewImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.x));      
      return false;
    }
    
    // The check compares against the exact required size. For example, a 300x200 image is cropped
    // to 200x200 at offset (50, 0) and then scaled to 128x128 for an account skin.
    boolean isSquare = skinBitmap.getWidth() == requiredBitmapSize && skinBitmap.getHeight() == requiredBitmapSize;
      
    if (!isSquare)
    {
      int minDimension = Math.min(skinBitmap.getWidth(), skinBitmap.getHeight());
      
      Bitmap croppedBitmap = Bitmap.createBitmap(skinBitmap,
       (int) ((skinBitmap.getWidth() - minDimension) / 2.0f),
       (int) ((skinBitmap.getHeight() - minDimension) / 2.0f),
       minDimension, minDimension);
      
      skinBitmap = Bitmap.createScaledBitmap(croppedBitmap, requiredBitmapSize, requiredBitmapSize, true);      
    }
    
    // While the box is unchecked, every pixel is made opaque. The box is enabled only if the image
    // had non-opaque pixels, so it can't be turned on for an image that is already fully opaque.
    if (!transparencyCheck.isChecked())
    {
      final int imageSize = requiredBitmapSize * requiredBitmapSize;
      final int[] rawPixels = new int[imageSize];
      skinBitmap.getPixels(rawPixels, 0, requiredBitmapSize, 0, 0, requiredBitmapSize, requiredBitmapSize);

      boolean hasTransparency = false;
      
      for (int i = 0; i < imageSize; i++)
      {
        // Alpha is the top byte of an ARGB int; ORing with 0xff000000 sets it to 255 and keeps the
        // colour bytes.
        final int alpha = (rawPixels[i] >> 24) & 0xff;
        
        if (alpha != 255)
        {
          rawPixels[i] |= 0xff000000;
          hasTransparency = true;
        }
      }      
      
      // The image is rebuilt only if a pixel was actually changed.
      if (hasTransparency)
        skinBitmap = Bitmap.createBitmap(rawPixels, requiredBitmapSize, requiredBitmapSize, Bitmap.Config.ARGB_8888);
      
      transparencyCheck.setEnabled(hasTransparency);
    }

    int[] encodedSize = new int[1];
    String lastSuccessEncoded = null;
    int requiredSize = 0;
    int prevQuality = -1;
    
    // The byte limit comes from WebpBitmap and depends on the type, matching the size groups
    // above.
    switch (skinType)
    {
      case ACCOUNT:
      case CLAN:
        requiredSize = WebpBitmap.maxBytes;
        break;
      case PARTICLE:
      case CLAN_PARTICLE:
        requiredSize = WebpBitmap.smallBytes;
        break;
      case PET:
      case CLAN_PET:
        requiredSize = WebpBitmap.mediumBytes;
        break;
    }
    
    // The search covers qualities 0 to 100 inclusive.
    int lowIndex = 0;
    int highIndex = 100;
    
    // binary search for the highest quality whose encoding fits the size limit
    while (true)
    {
      int newIndex = (lowIndex + highIndex) / 2;
      if (newIndex < 0)
        newIndex = 0;
      if (newIndex > 100)
        newIndex = 100;

      // The search ends when the midpoint repeats the last quality tried, because the range can't
      // shrink any further.
      if (newIndex == prevQuality)
        break;

            
      String encoded = WebpBitmap.encodeWebp(skinBitmap, Bitmap.CompressFormat.WEBP, newIndex, encodedSize);
      
      Logger.log(Level.INFO, "Encoded " + encodedSize[0] + " bytes @ " + newIndex + " quality");
            
      // Too big lowers the upper bound; a fit is recorded and raises the lower bound; an exact fit
      // ends the search. For example, 50 fits, so low becomes 51 and the next try is 75. If even 0
      // is too big, high becomes -1, the midpoint (0 + -1) / 2 truncates to 0, that repeats, the
      // loop stops, and lastSuccessEncoded stays null.
      if (encodedSize[0] > requiredSize) //too big
      {
        highIndex = newIndex - 1;
        Logger.log(Level.INFO, "Encoding not acceptable");
      }
      else //acceptable
      {
        Logger.log(Level.INFO, "Encoding acceptable");
        // The label always shows the last accepted quality, not the last one tried.
        compressionQualityText.setText(getString(R.string.Compression_Quality_) + " " + newIndex + "%" );
        lastSuccessEncoded = encoded;
        if (encodedSize[0] < requiredSize) //too small
          lowIndex = newIndex + 1;
        else //just right
          break;
      }

      if (prevQuality == newIndex)
        break;
      // Remembering this quality lets the next iteration detect a repeated midpoint.
      prevQuality = newIndex;
    }
    
    // No quality met the limit, so the user is told and the upload button stays disabled.
    if (lastSuccessEncoded == null)
    {
      DialogHelper.showMessage(activity, getString(R.string.ERROR), getString(R.string.upload_size_failure), getString(R.string.OK));
      return false;
    }
    
    encodedSkin = lastSuccessEncoded;

    // The preview is decoded from the encoded string, so it shows the compressed image that will
    // be uploaded.
    Bitmap finalBitmap = WebpBitmap.decodeBase64(lastSuccessEncoded);
    previewImage.setImageBitmap(finalBitmap);
    return true;
  }
  
  private void applySkinResult(ReviewStatus status, String message, int index)
  {
    // An index of 0 stores nothing. Otherwise the id goes into the blobConfig slot chosen by type
    // and slot number.
    if (index != 0)
    {
      switch (skinType)
      {
        case ACCOUNT:
        case CLAN:
          if (skinNumber == 1)
            activity.settings.blobConfig.customSkinID = index;
          else
            activity.settings.blobConfig.customSkinID2 = index;
          break;
        case PARTICLE:
          activity.settings.blobConfig.customParticleID = index;
          break;
        case PET:
        case CLAN_PET:
          if (petNumber == 1)
            activity.settings.blobConfig.customPet1ID = index;
          else
            activity.settings.blobConfig.customPet2ID = index;
          break;
      }
    }
    
    // A message shows the status and closes the screen; a null message leaves the user on this
    // screen.
    if (message != null)
    {
      DialogHelper.showMessage(activity, getString(R.string.Status), message, getString(R.string.OK));
      activity.onBackPressed();
    }
  }
  
  private void onPurchaseConfirmed(DialogInterface dialog, int button)
  {
    MainActivity activity = this.activity;

    if (activity == null)
      return;

    // Sends the type, the index from the arguments, the encoded image and the community flag; the
    // result comes back through applySkinResult.
    activity.account.uploadSkin(skinType,
     skinIndex,
     encodedSkin,
     communityCheck.isChecked(),
     (ReviewStatus status, String message, int index) -> applySkinResult(status, message, index));    
  }
  
  private void onGetPlasmaConfirmed(DialogInterface dialog, int button)
  {
    MainActivity activity = this.activity;

    if (activity == null)
      return;

    activity.changeState(GameScreen.BUY_COINS_MENU, NavigationAction.ADD);
  }
  
  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
    // Toggling transparency re-runs the whole preparation, including the quality search. Checking
    // community explains selling terms.
    if (buttonView == transparencyCheck)
      updateUploadButton();
    else if (buttonView == communityCheck && buttonView.isChecked())
      DialogHelper.showMessage(activity, getString(R.string.Information), getString(R.string.community_skin_information_for_seller), getString(R.string.OK));
  }  

  @Override
  public void onClick(View view)
  {
    if (view == uploadButton)
    {
      if (encodedSkin == null)
        return;
      
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setIcon(android.R.drawable.ic_dialog_alert);
      
      // The value of activity.lastSentTime is compared with price; clan uploads and non-positive
      // prices always pass. For example, a price of 500 against 300 on a non-clan type shows "not
      // enough" and offers GET_PLASMA instead of purchasing.
      boolean canAfford = activity.lastSentTime.get() >= price || skinType.isClan() || price <= 0;
      
      builder.setTitle(canAfford ? getString(R.string.Confirm_Purchase) : getString(R.string.Not_enough_plasma_));
      builder.setMessage(getString(R.string.Are_you_sure_you_want_to_upload_this_skin_) + "\n" + getString(R.string.Cost_) + " " + NumberFormat.getNumberInstance(Locale.getDefault()).format(price) + " " + (skinType.isClan() ? (getString(R.string.Clan) + " " + getString(R.string.Plasma)) : getString(R.string.Plasma)));
      
      // Only the thumbnail is guarded; if decoding or scaling fails, the error is logged and the
      // dialog still opens without the image.
      try
      {
        ImageView viewToShow = new ImageView(activity);
        // 100dp is converted to pixels so the thumbnail has the same physical size on any screen
        // density.
        int sizeInPx = (int) AchievementText.dpToPx(100.0f, activity);
        viewToShow.setImageDrawable(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(WebpBitmap.decodeBase64(encodedSkin), sizeInPx, sizeInPx, true)));
        builder.setView(viewToShow);
      }
      catch (Exception ex)
      {
        Logger.log(Level.SEVERE, ex.getMessage(), ex);
      }
      
      if (canAfford)
        builder.setPositiveButton(getString(R.string.PURCHASE), (dialog, id) -> onPurchaseConfirmed(dialog, id));
      else
        builder.setPositiveButton(getString(R.string.GET_PLASMA), (dialog, id) -> onGetPlasmaConfirmed(dialog, id));

      // A null listener makes cancel simply close the dialog.
      builder.setNegativeButton(getString(R.string.CANCEL), null);
      builder.show();      
    }
    else if (view == helpButton)
      DialogHelper.showMessage(activity, getString(R.string.Information), getString(R.string.upload_details), getText(R.string.OK));
    else if (view == cancelButton)
      activity.onBackPressed();
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_upload_preview, container, false);
    previewImage = (ImageView) view.findViewById(R.id.ivCustomSkin);
    oldSkinImage = (ImageView) view.findViewById(R.id.ivCustomSkinOld);
    oldSkinLayout = (LinearLayout) view.findViewById(R.id.llCustomSkinOld);
    uploadButton = (Button) view.findViewById(R.id.bUpload);
    helpButton = (ImageButton) view.findViewById(R.id.ibHelp);
    cancelButton = (Button) view.findViewById(R.id.bCancel);
    transparencyCheck = (CheckBox) view.findViewById(R.id.cbTransparency);
    communityCheck = (CheckBox) view.findViewById(R.id.cbCommunity);
    compressionQualityText = (TextView) view.findViewById(R.id.tvCompressionQuality);
    // The arguments must hold every key read here. "TYPE" is an ordinal into ItemType.values(), so
    // an out-of-range value throws.
    Bundle bundle = getArguments();
    price = bundle.getLong("price");
    skinIndex = bundle.getInt("index");
    skinType = WebpBitmap.ItemType.values()[bundle.getInt("TYPE")];
    skinNumber = bundle.getInt("skinNumber");
    petNumber = bundle.getInt("petNumber");
    
    // The current avatar is shown under a black filter with alpha 175 for comparison; without one,
    // the whole old-skin section is hidden.
    Bitmap avatarBitmap = activity.avatarBitmap;
    
    if (avatarBitmap != null)
    {
      oldSkinImage.setImageDrawable(new BitmapDrawable(getResources(), avatarBitmap));
      oldSkinImage.setColorFilter(Color.argb(175, 0, 0, 0));
    } 
    else 
    {
      oldSkinImage.setVisibility(View.GONE);
      oldSkinLayout.setVisibility(View.GONE);        
    }
    
    communityCheck.setText(DisplayUtils.getColoredText(getString(R.string.Community), DisplayUtils.colorPalette, false));
    
    return view;
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    uploadButton.setOnClickListener(this);
    helpButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);
    transparencyCheck.setOnCheckedChangeListener(this);
    communityCheck.setOnCheckedChangeListener(this);
    // The first preparation runs only after the views exist and the listeners are attached.
    updateUploadButton();
  }
}
