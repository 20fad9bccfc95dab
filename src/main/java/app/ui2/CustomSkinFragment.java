/*
 * Hosts an editor for custom skin images in five slots: slots 1 and 2 are saved as 256-pixel
 * skins, slots 3 and 4 as 128-pixel pet skins, and slot 5 as a 64-pixel particle. selectSlot loads
 * a slot's current bitmap, checkbox state and server review status. setCustomBitmap installs a new
 * image, and the arrow buttons, the reset button and the zoom bar move and scale it.
 * updateTransform clamps the offsets and derives normalizedX and normalizedY, which
 * commitSkinBitmap later reads to crop and save the visible square. I0 must run before S0, because
 * S0 wires listeners onto the views that I0 looks up.
 */
package app.ui2;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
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

import androidx.activity.result.ActivityResultLauncher;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.logging.Level;

import app.core2.SkinStatusCallback;
import app.dialog.DialogHelper;
import app.res.PermissionCompat;
import contracts.PickImageContract;
import contracts.RequestPermissionContract;
import settings.ItemCategory;
import settings.NetworkClient;
import settings.PlayerSettings;
import settings.ProfilePictureListener;
import settings.ResponseHandler2;
import settings.ReviewStatus;
import settings.SkinStatusListener;
import settings.ViewHelpers;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.views.GameView;

public class CustomSkinFragment extends ThemedFragment implements View.OnClickListener, ProfilePictureListener, SkinStatusListener, View.OnTouchListener, ResponseHandler2, CompoundButton.OnCheckedChangeListener
{
   /**
    * Static, so it survives this fragment being recreated. pickImage and the upload buttons store
    * the current slot here, and S0 reopens that slot through selectSlot(pendingSlot).
    */
   public static int pendingSlot; 
    
   static { pendingSlot = 1; }
   
   public ImageView skinImageView;
   public Button saveButton;
   public Button cancelButton;
   public Button fileButton;
   public Button fbButton;
   public Button googleButton;
   public Button accountUploadsButton;
   public Button clanUploadsButton;
   public CheckBox enabledCheckBox;
   public TextView uploadStatusView;
   public View disabledOverlay;
   public RelativeLayout enableLayout;
   public TextView priceView;
   public TextView loadingView;
   public Button cancelButton2;
   public Button enableButton;
   public LinearLayout orientableLayout;
   public ImageButton leftButton;
   public ImageButton rightButton;
   public ImageButton upButton;
   public ImageButton downButton;
   public ImageButton resetButton;
   public Button blob1Button;
   public Button blob2Button;
   public Button pet1Button;
   public Button pet2Button;
   public Button particlesButton;
   public TextView uploadVisibleView;
   public TextView uploadHiddenView;
   public SeekBar zoomBar;

   /**
    * Reset to UNUSED whenever a new image is installed with pendingSave set; updateReviewStatus
    * switches on its code.
    */
   public ReviewStatus reviewStatus = ReviewStatus.UNUSED; 
   /**
    * Null means the slot has no custom image; updateTransform and commitSkinBitmap both treat null
    * as "nothing to place or save".
    */
   public Bitmap customBitmap = null;
   /**
    * Multiplies baseScale for the view scale and multiplies the offsets for the view translation,
    * so the offsets are kept in unzoomed units.
    */
   public float zoomScale = 1f;
   /**
    * Ratio of the image's long side to its short side, for example 2 for a 1000x500 image, so the
    * short side fills the square view.
    */
   public float baseScale = 1f;
   public float offsetX = 0f;
   public float offsetY = 0f;
   /**
    * Stays -1 until a successful "SKIN_MAP" response sets it to 0; a value of 0 or less counts as
    * affordable in the purchase dialog.
    */
   public int skinPrice = -1;
   /**
    * Started in O0 and interrupted in N0, with stopRequested set alongside it.
    */
   public Thread workerThread = null;
   /**
    * Set on an arrow press and reset to -1 on release.
    */
   public long repeatUntilMs = -1;
   public boolean upHeld = false;
   public boolean downHeld = false;
   public boolean leftHeld = false;
   public boolean rightHeld = false;
   /**
    * Selected slot, 1 to 5; every switch in this class branches on it.
    */
   public int slotType = 1;
   public boolean facebookPending = false;
   public boolean googlePending = false;
   /**
    * True once a new image was placed in the current slot; selectSlot clears it, and
    * commitSkinBitmap then zeroes that slot's server skin id.
    */
   public boolean pendingSave = false;
   public boolean petUnlocked = false;
   public boolean blob2Unlocked = false;
   public boolean stopRequested = false;
   /**
    * Offsets scaled into -1..1 by updateTransform relative to the largest allowed shift;
    * commitSkinBitmap uses these rather than the raw offsets.
    */
   public float normalizedX = 0f;
   public float normalizedY = 0f;
   
   /**
    * Result handler for the gallery pick. It clears the picking flag first, so the flag is reset
    * even when the pick is cancelled and the result is null.
    */
   public final ActivityResultLauncher<Intent> pickImageLauncher = W0(
		    result -> {
		    	activity.pickingImage = false;
		    	
		    	if (result == null) 
		    		return;

		    	try 
		    	{
					// The decoded image replaces the current one with pendingSave true, so saving
					// will detach the slot from its server skin.
					setCustomBitmap(DialogHelper.decodeContentUri(result, this.activity, A0(R.string.ERROR)), true);
				} 
		    	catch (Exception e) 
		    	{
		    		// A decode failure is reported in a dialog, and the previous image stays in
		    		// place.
		    		DialogHelper.showDialog(activity, A0(R.string.ERROR), e.getMessage(), A0(R.string.OK), null);
				}
		    },
		    new PickImageContract());
   
   /**
    * On denial nothing happens, and the user has to press the file button again.
    */
   public final ActivityResultLauncher<String> permissionLauncher = W0(
		    isGranted -> {
		        if (isGranted)
		            pickImage(false);   // try again without asking
		    },
		    new RequestPermissionContract(0));

   @Override
   public final View I0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
   {
      // Only the five slot buttons get click listeners here; the remaining listeners are attached
      // in S0.
      View view = inflater.inflate(R.layout.fragment_customize_skin, container, false);

      skinImageView = view.findViewById(R.id.ivCustomSkin);
      saveButton = (Button)view.findViewById(R.id.bSave);
      cancelButton = (Button)view.findViewById(R.id.bCancel);
      enabledCheckBox = (CheckBox)view.findViewById(R.id.cbEnabled);
      fileButton = (Button)view.findViewById(R.id.bFile);
      fbButton = (Button)view.findViewById(R.id.bFB);
      googleButton = (Button)view.findViewById(R.id.bGoogle);
      accountUploadsButton = (Button)view.findViewById(R.id.bAccountUploads);
      clanUploadsButton = (Button)view.findViewById(R.id.bClanUploads);
      uploadStatusView = (TextView)view.findViewById(R.id.tvUploadStatus);
      uploadVisibleView = (TextView)view.findViewById(R.id.tvUploadVisible);
      uploadHiddenView = (TextView)view.findViewById(R.id.tvUploadNotVisible);
      orientableLayout = (LinearLayout)view.findViewById(R.id.llOrientable);
      disabledOverlay = view.findViewById(R.id.bgDisabled);
      enableLayout = (RelativeLayout)view.findViewById(R.id.rlEnableCustomSkin);
      priceView = (TextView)view.findViewById(R.id.tvCustomSkinPrice);
      loadingView = (TextView)view.findViewById(R.id.tvLoading);
      cancelButton2 = (Button)view.findViewById(R.id.bCancel2);
      enableButton = (Button)view.findViewById(R.id.bEnableCustomSkin);
      leftButton = (ImageButton)view.findViewById(R.id.ibLeft);
      rightButton = (ImageButton)view.findViewById(R.id.ibRight);
      upButton = (ImageButton)view.findViewById(R.id.ibUp);
      downButton = (ImageButton)view.findViewById(R.id.ibDown);
      resetButton = (ImageButton)view.findViewById(R.id.ibReset);
      zoomBar = (SeekBar)view.findViewById(R.id.sbZoom);
      blob1Button = (Button)view.findViewById(R.id.bBlob);
      blob1Button.setOnClickListener(this);
      blob2Button = (Button)view.findViewById(R.id.bBlob2);
      blob2Button.setOnClickListener(this);
      // The second blob button reuses the first blob label with " 2" appended.
      blob2Button.setText(blob2Button.getText() + " 2");
      pet1Button = (Button)view.findViewById(R.id.bPet1);
      pet1Button.setOnClickListener(this);
      pet2Button = (Button)view.findViewById(R.id.bPet2);
      pet2Button.setOnClickListener(this);
      particlesButton = (Button)view.findViewById(R.id.bParticles);
      particlesButton.setOnClickListener(this);
      
      // Applies the current orientation at creation time, because onConfigurationChanged is
      // otherwise only called on later changes.
      onConfigurationChanged(x0().getConfiguration());

      return view;
   }

   @Override
   public final void N0() 
   {
      // workerThread is created in O0, so this expects O0 to have run first.
      U = true;
      stopRequested = true;
      workerThread.interrupt();	      
   }
   
   @Override
   public final void O0() 
   {
      // Re-enables the source and slot buttons that the Facebook and Google flows disable. Blob 2
      // and pet 2 stay tied to their unlock flags, and clan uploads require a clan name.
      U = true;
	  
      fileButton.setEnabled(true);
      fbButton.setEnabled(true);
      googleButton.setEnabled(true);

      setButtonEnabled(blob1Button, true);
      setButtonEnabled(blob2Button, blob2Unlocked);
      setButtonEnabled(pet1Button, true);
      setButtonEnabled(pet2Button, petUnlocked);
      setButtonEnabled(particlesButton, true);

      accountUploadsButton.setEnabled(true);
      clanUploadsButton.setEnabled(activity.gameState.clanName != null);
      updateTransform();
      stopRequested = false;
      // A fresh thread is started on each call, paired with the interrupt in N0; stopRequested is
      // cleared first so the new task does not see the old stop request.
      workerThread = new Thread(new WheelAnimationTask(this, 0));
      workerThread.start();
      
      // Without a login ticket, the enable panel and loading text are hidden and the signed-in
      // info is shown instead.
      if (activity.gameState.loginTicket == null)
      {
    	  enableLayout.setVisibility(View.GONE);
    	  loadingView.setVisibility(View.GONE);
    	  activity.showSignedInInfo();
      }
   }

   @Override
   public final void S0(View view, Bundle savedInstanceState) 
   {
      saveButton.setOnClickListener(this);
      cancelButton.setOnClickListener(this);
      fileButton.setOnClickListener(this);
      fbButton.setOnClickListener(this);
      googleButton.setOnClickListener(this);
      accountUploadsButton.setOnClickListener(this);
      clanUploadsButton.setOnClickListener(this);
      cancelButton2.setOnClickListener(this);
      enableButton.setOnClickListener(this);
      enabledCheckBox.setOnCheckedChangeListener(this);
      upButton.setOnTouchListener(this);
      downButton.setOnTouchListener(this);
      leftButton.setOnTouchListener(this);
      rightButton.setOnTouchListener(this);
      resetButton.setOnClickListener(this);
      zoomBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this, 1));
      // The overlay and loading text stay visible until onResponse reports a success.
      disabledOverlay.setVisibility(View.VISIBLE);
      loadingView.setVisibility(View.VISIBLE);
      enableLayout.setVisibility(View.GONE);
      // Restores the slot last stored in pendingSlot, or slot 1 on first use.
      selectSlot(pendingSlot);
   }

   /**
    * Applies zoom and offset to the image view, clamping the offsets so the image always covers
    * the square. Example: a 500x500 view and a 1000x500 bitmap give baseScale 2; at zoom 1 that is
    * maxDx (1000-500)/2 = 250 and maxDy 0, so an offsetX of 300 is clamped to 250, giving
    * normalizedX 1 and translationX 250.
    */
   public final void updateTransform()
   {
      if (customBitmap == null)
      {
         // With no bitmap, the placeholder is shown unscaled and unshifted, and the normalized
         // offsets keep their last values.
         skinImageView.setTranslationX(0);
         skinImageView.setTranslationY(0);
         skinImageView.setScaleX(1f);
         skinImageView.setScaleY(1f);
         return;
      }
      
      skinImageView.setScaleX(zoomScale * baseScale);
      skinImageView.setScaleY(zoomScale * baseScale);
      
 	  int minDimension = Math.min(skinImageView.getWidth(), skinImageView.getHeight());
 	  int scaledWidth = skinImageView.getWidth();
 	  int scaledHeight = skinImageView.getHeight();
	  
	  // The compound assignment truncates to int. Only the long side is stretched by baseScale,
	  // because the short side already matches the view.
	  if (customBitmap.getWidth() > customBitmap.getHeight())
		  scaledWidth *= baseScale;
	  else
		  scaledHeight *= baseScale;
	  
	  // The limit is divided by zoomScale because translation is later multiplied by it, so the
	  // limit applies in unzoomed units.
	  float maxDx = Math.max(0, (float)((zoomScale * scaledWidth) - minDimension) / (zoomScale * 2f));
      float maxDy = Math.max(0, (float)((zoomScale * scaledHeight) - minDimension) / (zoomScale * 2f));

      if (offsetX > maxDx)
      {
         offsetX = maxDx;
      }
      else if (offsetX < -maxDx)
      {
         offsetX = -maxDx;
      }
      
      if (offsetY > maxDy)
      {
         offsetY = maxDy;
      }
      else if (offsetY < -maxDy)
      {
         offsetY = -maxDy;
      }
      
      // A zero limit means the image cannot move on that axis, so the normalized offset is forced
      // to 0 instead of dividing by zero.
      if (maxDx != 0f)
    	 normalizedX = offsetX / maxDx;
      else
    	 normalizedX = 0f;
      
      if (maxDy != 0f)
    	 normalizedY = offsetY / maxDy;
      else
    	 normalizedY = 0f;
      
      skinImageView.setTranslationX(zoomScale * offsetX);
      skinImageView.setTranslationY(zoomScale * offsetY);
   }
   
   /**
    * Opens the system image picker. When checkPermissions is true and read access is missing, it
    * requests the permission instead, and permissionLauncher calls back here with false once
    * access is granted.
    */
   public final void pickImage(boolean checkPermissions)
   {
	   	if (checkPermissions && PermissionCompat.checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) 
	   	{
	   		permissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE);
	   		return;
	   	}
	   	
	   	// Stores the slot before leaving, so S0 reopens this slot when the view is rebuilt.
	   	pendingSlot = slotType;
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        
        try 
        {
        	// Set before launching; the picker result handler clears it again.
        	activity.pickingImage = true;
        	pickImageLauncher.launch(photoPickerIntent);
        }
        catch (ActivityNotFoundException e)
        {
        	DialogHelper.showDialog(activity, A0(R.string.ERROR), A0(R.string.No_file_browser_installed_), A0(R.string.OK), null);            	
        }
        catch (Exception e)
        {
        	DialogHelper.showDialog(activity, A0(R.string.ERROR), e.getMessage(), A0(R.string.OK), null);
        }
   }

   /**
    * Crops the square that is visible in the editor from customBitmap, then saves a scaled copy
    * for the current slot.
    */
   public final void commitSkinBitmap()
   {
	   if (customBitmap == null)
		   return;
	   
	   float normalizedOffsetX = normalizedX;
	   float normalizedOffsetY = normalizedY;
	      
	    // crop the visible square of the image at the current zoom and offset
		float scaledNewSize = Math.min(customBitmap.getWidth(), customBitmap.getHeight()) / (float) zoomScale;
		// normalizedX of 1 shifts by half of the spare width. For a 1000x500 bitmap at zoom 1 this
		// gives 0.5*500 = 250, and the translation becomes 250 + (-1000+500)/2 = 0, so the crop
		// takes the left edge. normalizedX of 0 gives -250, the centred crop.
		float normalizedScaledWidth = (normalizedOffsetX / 2.0f) * (float) (customBitmap.getWidth() - scaledNewSize);
		float normalizedScaledHeight = (normalizedOffsetY / 2.0f) * (float) (customBitmap.getHeight() - scaledNewSize);
		
		Matrix matrix = new Matrix();
		matrix.reset();
		matrix.postTranslate(normalizedScaledWidth + (-customBitmap.getWidth() + (float) scaledNewSize) / 2f, normalizedScaledHeight + (-customBitmap.getHeight() + (float) scaledNewSize) / 2f);
	
		// The scale is applied after the translation. At zoom 2 with a centred 1000x500 bitmap,
		// the translation -375 becomes -750, so source x 375..625 fills the 500-pixel canvas.
		matrix.postScale(this.zoomScale, this.zoomScale);
		
		int minDimension = Math.min(customBitmap.getWidth(), customBitmap.getHeight());
		Bitmap newBitmap = Bitmap.createBitmap(minDimension,  minDimension, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);        	
		canvas.drawBitmap((Bitmap) customBitmap, matrix, null);
		        		  	               	
	   switch (slotType)
	   {
	      case 1:
	      case 2:
	      {
	    	 Bitmap scaledBitmap = Bitmap.createScaledBitmap(newBitmap, 256, 256, true);
	         PlayerSettings.saveLocalSkin(scaledBitmap, this.activity, ViewHelpers.classifyFirst(slotType));
	         
	         // classifyFirst decides which of the two skins this slot writes; when pendingSave is
	         // set, the matching server skin id is reset to 0.
	         if (ViewHelpers.classifyFirst(slotType) == 1)
	         {
	        	 GameView.t = scaledBitmap;
	        	 
	        	 if (pendingSave)
	        		activity.gameState.blobConfig.blobSkinId = 0;
	         }
	         else
	         {
	        	 GameView.u = scaledBitmap;
	        	 
	        	 if (pendingSave)
	        		activity.gameState.blobConfig.blob2SkinId = 0;
	         }
	         
	         break;
	      }
	      case 3:
	      case 4:
	      {
	    	 Bitmap scaledBitmap = Bitmap.createScaledBitmap(newBitmap, 128, 128, true);
	         PlayerSettings.saveLocalPetSkin(scaledBitmap, this.activity,  ViewHelpers.classifySecond(slotType));
	         
	         // Same split for the pet slots through classifySecond, with the pet skin ids reset
	         // when the image is new.
	         if (ViewHelpers.classifySecond(slotType) == 1)
	         {
	        	 GameView.v = scaledBitmap;
	        	 
	        	 if (pendingSave)
	        		activity.gameState.blobConfig.pet1SkinId = 0;
	         }
	         else
	         {
	        	 GameView.w = scaledBitmap;
	        	 
	        	 if (pendingSave)
	        		activity.gameState.blobConfig.pet2SkinId = 0;
	         }
	         
	         break;
	      }
	      case 5:
	      {
	    	 Bitmap scaledBitmap = Bitmap.createScaledBitmap(newBitmap, 64, 64, true);
	         PlayerSettings.saveLocalParticle(scaledBitmap, this.activity);
	         
         	GameView.x = scaledBitmap;
         	
	         if (pendingSave)
	        	activity.gameState.blobConfig.particleSkinId = 0;
	         
	         break;
	      }
	   }
   }

   @Override
   public final void onClick(View v) 
   {
      // The save button commits the bitmap before leaving, because commitSkinBitmap reads the
      // current slot and the normalized offsets.
      if (v == saveButton)
      {
    	  commitSkinBitmap();
          activity.onBackPressed();
      }
      else if (v == resetButton)
      {
         // Resetting the zoom bar and zeroing the offsets recentres the image, and updateTransform
         // applies the change at once.
         zoomBar.setProgress(0);
         offsetX = 0f;
         offsetY = 0f;
         updateTransform();
      }
      else if (v == cancelButton || v == cancelButton2)
      {
          activity.onBackPressed();
      }
      else if (v == fileButton)
      {
    	  pickImage(true);
      }
      else if (v == fbButton)
      {
    	  // Disables the source and slot buttons while the Facebook picture is fetched; O0
    	  // re-enables them. The gallery icon is shown as a placeholder, and because it is
    	  // installed with pendingSave true, the review state is reset.
    	  facebookPending = true;
    	  fbButton.setEnabled(false);
    	  googleButton.setEnabled(false);
    	  fileButton.setEnabled(false);

    	  setButtonEnabled(blob1Button, false);
          setButtonEnabled(blob2Button, false);
          setButtonEnabled(pet1Button, false);
          setButtonEnabled(pet2Button, false);
          
    	  accountUploadsButton.setEnabled(false);
       	  clanUploadsButton.setEnabled(false);  
       	  setCustomBitmap(BitmapFactory.decodeResource(x0(), android.R.drawable.ic_menu_gallery), true);
          NetworkClient networkClient = activity.networkClient;
          try
          {
              networkClient.executor.execute(new FacebookPictureTask(4, this));
          }
          catch (Exception e)
          {
              Level level = Level.SEVERE;
              e.getMessage();
          }
      }
      else if (v == googleButton)
      {
    	  // Same flow as Facebook, but passes the account name from the game state to the Google
    	  // picture task.
    	  googlePending = true;
    	  fbButton.setEnabled(false);
    	  googleButton.setEnabled(false);
    	  fileButton.setEnabled(false);
    	  
    	  setButtonEnabled(blob1Button, false);
          setButtonEnabled(blob2Button, false);
          setButtonEnabled(pet1Button, false);
          setButtonEnabled(pet2Button, false);
          
    	  accountUploadsButton.setEnabled(false);
       	  clanUploadsButton.setEnabled(false);
       	  
       	  setCustomBitmap(BitmapFactory.decodeResource(x0(), android.R.drawable.ic_menu_gallery), true);
          NetworkClient networkClient = activity.networkClient;
          String accountName = networkClient.activity.gameState.accountName;
          try
          {
              networkClient.executor.execute(new GooglePictureTask(accountName, 21, this));
          }
          catch (Exception e)
          {
              Level level = Level.SEVERE;
              e.getMessage();
          }
      }
      else if (v == accountUploadsButton)
      {
    	  // Saves the current edit first, then tells ManageCustomSkinsFragment which category and
    	  // slot to list before sending the request.
    	  commitSkinBitmap(); 

    	  ManageCustomSkinsFragment.uploadTarget = 1;
    	  ManageCustomSkinsFragment.skinOwner = TargetKind.ACCOUNT;   
    	  pendingSlot = slotType;
    	  
	      switch (slotType)
	      {
	         case 1:
	         case 2:
	         {	        	 
	        	 ManageCustomSkinsFragment.skinCategory = ItemCategory.account;
	        	 ManageCustomSkinsFragment.accountSkinSlot = ViewHelpers.classifyFirst(slotType);
	            break;
	         }
	         case 3:
	         case 4:
	         {
	        	 ManageCustomSkinsFragment.skinCategory = ItemCategory.pet;
	        	 ManageCustomSkinsFragment.petSkinSlot = ViewHelpers.classifySecond(slotType);
	            break;
	         }
	         case 5:
	         {
	        	 ManageCustomSkinsFragment.skinCategory = ItemCategory.particle;
	            break;
	         }
	      }
    	  
          activity.sendRequest((byte)45, (byte)0);
      }
      else if (v == clanUploadsButton)
      {
    	  // Same as the account uploads button, but for clan categories and the CLAN owner.
    	  commitSkinBitmap();    	  
    	  
    	  ManageCustomSkinsFragment.uploadTarget = 1;
    	  ManageCustomSkinsFragment.skinOwner = TargetKind.CLAN;
    	  pendingSlot = slotType;
    	  
	      switch (slotType)
	      {
	         case 1:
	         case 2:
	         {	        	 
	        	 ManageCustomSkinsFragment.skinCategory = ItemCategory.clan;
	        	 ManageCustomSkinsFragment.accountSkinSlot = ViewHelpers.classifyFirst(slotType);
	            break;
	         }
	         case 3:
	         case 4:
	         {
	        	 ManageCustomSkinsFragment.skinCategory = ItemCategory.clanPet;
	        	 ManageCustomSkinsFragment.petSkinSlot = ViewHelpers.classifySecond(slotType);
	            break;
	         }
	         case 5:
	         {
	        	 ManageCustomSkinsFragment.skinCategory = ItemCategory.clanParticle;
	            break;
	         }
	      }
          activity.sendRequest((byte)45, (byte)0);
      }
      else if (v == blob1Button)
      {
    	  selectSlot(1);
      }
      else if (v == blob2Button)
      {
    	  selectSlot(2);
      }
      else if (v == pet1Button)
      {
    	  selectSlot(3);
      }
      else if (v == pet2Button)
      {
    	  selectSlot(4);
      }
      else if (v == particlesButton)
      {
    	  selectSlot(5);
      }
      else if (v == enableButton)
      {
	      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	      builder.setIcon(android.R.drawable.ic_dialog_alert);
	      // Counts as affordable when the balance covers the price, or when the price is 0 or the
	      // initial -1.
	      boolean enoughPlasma = activity.plasmaCounter.get() >= skinPrice || skinPrice <= 0;
	      
	      builder.setTitle(activity.gameState.loginTicket == null ? A0(R.string.Not_signed_in_) : (enoughPlasma ? A0(R.string.Confirm_Purchase) : A0(R.string.Not_enough_plasma_)));
	      builder.setMessage(A0(R.string.custom_skin_description) + "\n" + A0(R.string.Cost_) + " " + NumberFormat.getNumberInstance(Locale.getDefault()).format(skinPrice) + " " + A0(R.string.Plasma));   
	
	      // The positive action is purchase or get-plasma when signed in. When signed out, a
	      // sign-in action is offered only if serverGroup is not 0; otherwise only Cancel is
	      // shown.
	      if (activity.gameState.loginTicket != null)
	      {
		       if (enoughPlasma)
		          builder.setPositiveButton(A0(R.string.PURCHASE), new DialogButtonListener4(this, 0));   
		       else
		           builder.setPositiveButton(A0(R.string.GET_PLASMA), new DialogButtonListener4(this, 1));        		   
	      }
	      else if (activity.game.serverGroup != 0)
	      {
	          builder.setPositiveButton(A0(R.string.SIGN_IN), new DialogButtonListener4(this, 2));
	      }
	
	      builder.setNegativeButton(A0(R.string.CANCEL), null);
	      builder.show();
      }
   }
   
   /**
    * Installs a bitmap, or clears the slot on null, and refreshes the transform. A non-null bitmap
    * keeps the current zoom and offsets, so updateTransform clamps them to the new image's limits.
    */
   public final void setCustomBitmap(Bitmap bitmap, boolean pendingSave)
   {
	   if (bitmap == null)
	   {		   
	      customBitmap = null;
	      baseScale = 1f;
	      this.skinImageView.setImageBitmap(BitmapFactory.decodeResource(x0(), R.drawable.x));
	      zoomBar.setProgress(0);
	      offsetX = 0f;
	      offsetY = 0f;
	      updateTransform();
	   }
	   else
	   {
	      customBitmap = Bitmap.createBitmap(bitmap);
	      // Example: 1000x500 gives 2.0, and a square image gives 1.0.
	      baseScale = (float)Math.max(customBitmap.getWidth(), customBitmap.getHeight()) / Math.min(customBitmap.getWidth(), customBitmap.getHeight());
	      this.skinImageView.setImageBitmap(customBitmap);     
	      updateTransform();
	   }
	   
	   // Only images that come from the user mark the slot as changed. selectSlot passes false so
	   // that loading an existing skin does not reset its server link.
	   if (pendingSave)
	   {
		  this.pendingSave = true;
		  reviewStatus = ReviewStatus.UNUSED;
		  updateReviewStatus();
	   }
   }

   /**
    * Switches the editor to slot 1 to 5: highlights its button, loads its bitmap and enabled flag,
    * then asks the server for the review status of the slot's skin id.
    */
   public final void selectSlot(int slot)
   {
	   slotType = slot;
	   pendingSave = false;
	      
	   blob1Button.setBackgroundResource(R.drawable.menu_background_unselected);
	   blob2Button.setBackgroundResource(R.drawable.menu_background_unselected); 
	   pet1Button.setBackgroundResource(R.drawable.menu_background_unselected); 
	   pet2Button.setBackgroundResource(R.drawable.menu_background_unselected); 
	   particlesButton.setBackgroundResource(R.drawable.menu_background_unselected); 	
	   
	   // The listener is detached while the checkbox is set from config, so onCheckedChanged does
	   // not write back. For slot 4 with petUnlocked false, a write-back would clear pet2Enabled.
	   enabledCheckBox.setOnCheckedChangeListener(null);
	   
	   switch (slotType)
	   {
	      case 1:
	      {
	    	  blob1Button.setBackgroundResource(R.drawable.menu_background_selected);
	    	  setCustomBitmap(GameView.t, false);
	    	  enabledCheckBox.setChecked(activity.gameState.blobConfig.blobEnabled);
	         break;
	      }
	      case 2:
	      {
	    	  blob2Button.setBackgroundResource(R.drawable.menu_background_selected);
	    	  setCustomBitmap(GameView.u, false); 
	    	  enabledCheckBox.setChecked(activity.gameState.blobConfig.blob2Enabled);
	         break;
	      }
	      case 3:
	      {
	    	  pet1Button.setBackgroundResource(R.drawable.menu_background_selected);
	    	  setCustomBitmap(GameView.v, false); 
	    	  enabledCheckBox.setChecked(activity.gameState.blobConfig.pet1Enabled);
	         break;
	      }
	      case 4:
	      {
	    	  pet2Button.setBackgroundResource(R.drawable.menu_background_selected);
	    	  setCustomBitmap(GameView.w, false); 
	    	  enabledCheckBox.setChecked(activity.gameState.blobConfig.pet2Enabled);
	         break;
	      }
	      case 5:
	      {
	    	  particlesButton.setBackgroundResource(R.drawable.menu_background_selected);	    	    
	    	  setCustomBitmap(GameView.x, false); 
	    	  enabledCheckBox.setChecked(activity.gameState.blobConfig.particleEnabled);
	    	  break;
	      }
	   }
	   
	   enabledCheckBox.setOnCheckedChangeListener(this);
	   accountUploadsButton.setEnabled(true);
    	clanUploadsButton.setEnabled(activity.gameState.clanName != null);       
      uploadStatusView.setText(A0(R.string.Loading___));
      uploadStatusView.setTextColor(PermissionCompat.getColorCompat(activity, R.color.text_white));
      uploadVisibleView.setVisibility(View.INVISIBLE);
      uploadHiddenView.setVisibility(View.INVISIBLE);
      
      NetworkClient networkClient = activity.networkClient;
      int skinID = 0;
      
      switch (slotType)
      {
         case 1:
         {
        	 skinID = activity.gameState.blobConfig.blobSkinId;
            break;
         }
         case 2:
         {
        	 skinID = activity.gameState.blobConfig.blob2SkinId;
            break;
         }
         case 3:
         {
        	 skinID = activity.gameState.blobConfig.pet1SkinId;
            break;
         }
         case 4:
         {
        	 skinID = activity.gameState.blobConfig.pet2SkinId;
            break;
         }
         case 5:
         {
        	 skinID = activity.gameState.blobConfig.particleSkinId;
            break;
         }
      }

      // The reply goes to SkinStatusCallback together with this fragment; until then the status
      // reads as loading and both visibility labels are hidden.
      networkClient.callApi("GetCustomSkinStatus", NetworkClient.buildParams(skinID, "skinID"), 1, new SkinStatusCallback(networkClient, skinID, this));
   }

   @Override
   public final void onConfigurationChanged(Configuration configuration) 
   {
      U = true;
      
      if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 
      {
         this.orientableLayout.setOrientation(LinearLayout.HORIZONTAL);
      } 
      else 
      { 
         this.orientableLayout.setOrientation(LinearLayout.VERTICAL);
      }
      
      // Clamps the offsets again, since the limits depend on the image view's width and height.
      updateTransform();
   }

   @Override
   public final boolean onTouch(View v, MotionEvent event) 
   {
      // A press moves the offset by one unit and marks the arrow as held; release or cancel clears
      // the mark and calls updateTransform, which clamps the offset. Returning true consumes the
      // event, so these arrows have no click listeners.
      switch (event.getAction()) 
      {
         case MotionEvent.ACTION_DOWN:
            // held arrows start repeating 175 ms after the press
            repeatUntilMs = (System.nanoTime() / 1000000L) + 175;
            if (v == upButton)
            {
            	offsetY++;
            	upHeld = true;
            }
            if (v == downButton)
            {
            	offsetY--;
            	downHeld = true;
            }
            if (v == leftButton)
            {
            	offsetX++;
            	leftHeld = true;
            }
            if (v == rightButton)
            {
            	offsetX--;
            	rightHeld = true;
            }
            return true;
         case MotionEvent.ACTION_UP:
         case MotionEvent.ACTION_CANCEL:
            repeatUntilMs = -1;
            if (v == upButton)
            	upHeld = false;
            if (v == downButton)
            	downHeld = false;
            if (v == leftButton)
            	leftHeld = false;
            if (v == rightButton)
            	rightHeld = false;
            updateTransform();
            return true;
      }
      return false;
   }

   @Override
   public final void onResponse(int id, String message, boolean success) 
   {
	   // Failed responses leave the overlay and loading text in place.
	   if (!success)
		   return;
	   
	   if (message.equals("SKIN_MAP"))
	   {
		   skinPrice = 0;
	   }
	   
	   // Any successful response hides the overlay, the loading text, the enable panel and the
	   // second cancel button.
	   disabledOverlay.setVisibility(View.GONE);
	   loadingView.setVisibility(View.GONE);
	   enableLayout.setVisibility(View.GONE);
	   cancelButton2.setVisibility(View.GONE);
   }
   
   @Override
   public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
   {
	   // Writes the checkbox value into the selected slot's flag. Pet 2 is stored only when
	   // petUnlocked is true, so checking it while locked saves false.
	   switch (slotType)
	   {
	      case 1:
	      {
	    	  activity.gameState.blobConfig.blobEnabled = isChecked;
	          break;
	      }
	      case 2:
	      {
	    	  activity.gameState.blobConfig.blob2Enabled = isChecked;
	          break;
	      }
	      case 3:
	      {
	    	  activity.gameState.blobConfig.pet1Enabled = isChecked;
	          break;
	      }
	      case 4:
	      {
	    	  activity.gameState.blobConfig.pet2Enabled = isChecked && petUnlocked;
	        break;
	      }
	      case 5:
	      {
	    	  activity.gameState.blobConfig.particleEnabled = isChecked;
	    	  break;
	      }
	   }
   }
   
   /**
    * Shows the label and colour for reviewStatus.code. Only code 4 (Approved) shows the visible
    * label; codes 0 to 3 show the hidden one, and any other code leaves the labels unchanged.
    */
   public final void updateReviewStatus()
   {
      switch (reviewStatus.code)
      {
         case 0:
         {
        	uploadStatusView.setText(R.string.Empty);
            uploadStatusView.setTextColor(PermissionCompat.getColorCompat(activity, R.color.text_white));
            skinImageView.invalidate();
            uploadHiddenView.setVisibility(View.VISIBLE);
            uploadVisibleView.setVisibility(View.INVISIBLE);
            break;
         }
         case 1:
         {
        	uploadStatusView.setText(R.string.In_Review);
            uploadStatusView.setTextColor(PermissionCompat.getColorCompat(activity, R.color.Yellow));
            skinImageView.invalidate();
            uploadHiddenView.setVisibility(View.VISIBLE);
            uploadVisibleView.setVisibility(View.INVISIBLE);
            break;
         }
         case 4:
         {
        	uploadStatusView.setText(R.string.Approved);
            uploadStatusView.setTextColor(PermissionCompat.getColorCompat(activity, R.color.LightGreen));
            skinImageView.invalidate();
            uploadHiddenView.setVisibility(View.INVISIBLE);
            uploadVisibleView.setVisibility(View.VISIBLE);            
            break;
         }
         case 3:
         {
        	uploadStatusView.setText(R.string.Rejected);
            uploadStatusView.setTextColor(PermissionCompat.getColorCompat(activity, R.color.Red));
            skinImageView.invalidate();
            uploadHiddenView.setVisibility(View.VISIBLE);
            uploadVisibleView.setVisibility(View.INVISIBLE);            
            break;
         }
         case 2:
         {
        	uploadStatusView.setText(R.string.Refunded);
            uploadStatusView.setTextColor(PermissionCompat.getColorCompat(activity, R.color.Orange));
            skinImageView.invalidate();
            uploadHiddenView.setVisibility(View.VISIBLE);
            uploadVisibleView.setVisibility(View.INVISIBLE);
            break;
         }
      }
      
      // The unlock flags are applied to the blob 2 and pet 2 buttons on every status refresh.
      setButtonEnabled(pet2Button, petUnlocked);
      setButtonEnabled(blob2Button, blob2Unlocked);          
   }  
}
