/*
 * Shows thirty custom-skin slots for the skin type and pet number held in static fields. Each slot
 * can be uploaded to, cancelled, moved or selected, and a preview shows the skin currently in use.
 * onResume disables the buttons and asks webApi for server settings and for the skin list. The
 * settings callback fixes the upload price, and the skin-ID callback fills each slot's ID, bitmap
 * and status, fetching bitmaps through skinLoader. Per-slot state lives in parallel arrays indexed
 * 0 to 29, which setSkinBitmap, setSkinStatus and setPrice keep in step with the views.
 */
package software.torrozo.nebulous.application;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.models.ActivityState;
import software.torrozo.nebulous.models.ApiCallbacks;
import software.torrozo.nebulous.models.CustomSkin;
import software.torrozo.nebulous.models.CustomSkinStatus;
import software.torrozo.nebulous.models.SkinBitmaps;
import software.torrozo.nebulous.views.CustomAvatarView;
import software.torrozo.nebulous.views.GameView;
import software.torrozo.nebuluous_engine.ConnectionSettings;
import software.torrozo.nebuluous_engine.ServerSetting;
import logging.Logger;

public class ManageCustomSkinsFragment extends ShopFragment implements ApiCallbacks.CustomSkinsListener, ApiCallbacks.BitmapListener, ApiCallbacks.SkinIdsListener, ApiCallbacks.SkinStatusListener
{
    public static final String TAG = SkinsFragment.class.getName();

    /**
     * These are static, so one set of values is shared by every instance. Callers set them before
     * showing the fragment, which reads them instead of arguments.
     */
    public static Mode mode = Mode.ACCOUNT;
    public static CustomSkin.Type skinType = CustomSkin.Type.ACCOUNT;
    public static int petNumber = 1;
    public static SelectionContext selectionContext = SelectionContext.LOCAL;

    /**
     * -1 means no price is known yet. setPrice and setSkinStatus treat any negative value as
     * unknown and keep upload disabled, except for slots in review.
     */
    int price = -1;
    /**
     * Each array has 30 entries, matching the thirty slot layouts bound in onCreateView; index i
     * is the slot labelled i + 1.
     */
    ImageView[] skinImages = new ImageView[30];
    TextView[] statusViews = new TextView[30];
    TextView[] priceViews = new TextView[30];
    Button[] uploadButtons = new Button[30];
    Button[] moveButtons = new Button[30];
    Button[] selectButtons = new Button[30];
    Button doneButton;
    CustomAvatarView avatarView;
    private Bitmap[] bitmaps = new Bitmap[30];
    /**
     * An ID of 0 marks an empty slot, and its select button stays disabled.
     */
    private int[] skinIds = new int[30];
    private CustomSkinStatus[] skinStatuses = new CustomSkinStatus[30];
    /**
     * Stays null until onViewCreated sets it, and may stay null there. Upload stays disabled while
     * it is null.
     */
    private Bitmap avatarBitmap = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_manage_custom_skins, container, false);

        super.bindViews(view, savedInstanceState);

        // Slots are bound in order, so index 0 maps to iUpload1. Each included layout has the same
        // child IDs, which bindSkinSlot looks up inside that layout.
        bindSkinSlot(0, view.findViewById(R.id.iUpload1));
        bindSkinSlot(1, view.findViewById(R.id.iUpload2));
        bindSkinSlot(2, view.findViewById(R.id.iUpload3));
        bindSkinSlot(3, view.findViewById(R.id.iUpload4));
        bindSkinSlot(4, view.findViewById(R.id.iUpload5));
        bindSkinSlot(5, view.findViewById(R.id.iUpload6));
        bindSkinSlot(6, view.findViewById(R.id.iUpload7));
        bindSkinSlot(7, view.findViewById(R.id.iUpload8));
        bindSkinSlot(8, view.findViewById(R.id.iUpload9));
        bindSkinSlot(9, view.findViewById(R.id.iUpload10));
        bindSkinSlot(10, view.findViewById(R.id.iUpload11));
        bindSkinSlot(11, view.findViewById(R.id.iUpload12));
        bindSkinSlot(12, view.findViewById(R.id.iUpload13));
        bindSkinSlot(13, view.findViewById(R.id.iUpload14));
        bindSkinSlot(14, view.findViewById(R.id.iUpload15));
        bindSkinSlot(15, view.findViewById(R.id.iUpload16));
        bindSkinSlot(16, view.findViewById(R.id.iUpload17));
        bindSkinSlot(17, view.findViewById(R.id.iUpload18));
        bindSkinSlot(18, view.findViewById(R.id.iUpload19));
        bindSkinSlot(19, view.findViewById(R.id.iUpload20));
        bindSkinSlot(20, view.findViewById(R.id.iUpload21));
        bindSkinSlot(21, view.findViewById(R.id.iUpload22));
        bindSkinSlot(22, view.findViewById(R.id.iUpload23));
        bindSkinSlot(23, view.findViewById(R.id.iUpload24));
        bindSkinSlot(24, view.findViewById(R.id.iUpload25));
        bindSkinSlot(25, view.findViewById(R.id.iUpload26));
        bindSkinSlot(26, view.findViewById(R.id.iUpload27));
        bindSkinSlot(27, view.findViewById(R.id.iUpload28));
        bindSkinSlot(28, view.findViewById(R.id.iUpload29));
        bindSkinSlot(29, view.findViewById(R.id.iUpload30));

        // Starts white, the colour used for an unused skin, until a status for the selected skin
        // arrives.
        avatarView = (CustomAvatarView) view.findViewById(R.id.ivCustomSkin);
        avatarView.statusColor = getResources().getColor(R.color.text_white);
        doneButton = (Button) view.findViewById(R.id.bDone);
        doneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mainActivity.onBackPressed();
            }
        });

        return view;
    }

    /**
     * Stores the slot's views at index and attaches the upload, move and select handlers. index is
     * final so that each listener acts on its own slot.
     */
    private void bindSkinSlot(final int index, View view)
    {
        skinImages[index] = (ImageView) view.findViewById(R.id.ivSkin);
        statusViews[index] = (TextView) view.findViewById(R.id.tvStatus);
        priceViews[index] = (TextView) view.findViewById(R.id.tvUploadPrice);
        uploadButtons[index] = (Button) view.findViewById(R.id.bUpload);
        moveButtons[index] = (Button) view.findViewById(R.id.bMove);
        selectButtons[index] = (Button) view.findViewById(R.id.bSelect);

        uploadButtons[index].setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // While the slot is in review, the button acts as cancel after a confirmation.
                // Otherwise it opens the upload preview.
                if (skinStatuses[index] == CustomSkinStatus.IN_REVIEW)
                    new AlertDialog.Builder(mainActivity)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(mainActivity.getString(R.string.Are_You_Sure_))
                            .setMessage(mainActivity.getString(R.string.CANCEL))
                            .setPositiveButton(mainActivity.getString(R.string.OK), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // mainActivity is checked again because the dialog answer
                                    // comes after the click that opened it.
                                    if (mainActivity != null)
                                        mainActivity.webApi.cancelSkinUpload(index, skinType, ManageCustomSkinsFragment.this);
                                }
                            }).setNegativeButton(mainActivity.getString(R.string.CANCEL), null).show();
                else
                {
                    // Upload arguments travel through mainActivity fields, not fragment arguments.
                    // The price is stored as a long. The slot's current bitmap goes along and is
                    // null for an empty slot.
                    Bundle bundle = new Bundle();
                    bundle.putLong("price", price);
                    bundle.putInt("index", index);
                    bundle.putInt("TYPE", skinType.ordinal());
                    bundle.putInt("petNumber", petNumber);
                    mainActivity.uploadArguments = bundle;
                    mainActivity.uploadBitmap = bitmaps[index];
                    mainActivity.setState(ActivityState.UPLOAD_PREVIEW, BackStackOperation.ADD);
                }
            }
        });

        moveButtons[index].setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                builder.setTitle(mainActivity.getString(R.string.New_Position));
                final EditText text = new EditText(mainActivity);
                // Prefills the one-based position; slot index 4 shows "5". The whole text is
                // selected so that typing replaces it.
                text.setText("" + (index + 1));
                text.setInputType(InputType.TYPE_CLASS_NUMBER);
                text.setSelection(0, text.getText().toString().length());
                builder.setView(text);

                builder.setPositiveButton(mainActivity.getString(R.string.OK), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (mainActivity != null)
                        {
                            try
                            {
                                // Converts back to zero-based, so entering 5 moves the skin to
                                // index 4. Empty or non-numeric input makes Integer.valueOf throw
                                // NumberFormatException, which lands in the catch, and the refresh
                                // below is then skipped.
                                mainActivity.webApi.moveSkin(index, Integer.valueOf(text.getText().toString()) - 1, skinType);
                                mainActivity.webApi.requestSkins(skinType, ManageCustomSkinsFragment.this);
                            }
                            catch (Exception ex)
                            {
                                b.a.a.a.a_2.a(mainActivity, getString(R.string.ERROR), ex.getLocalizedMessage(), getString(R.string.OK));
                            }
                        }
                    }
                });
                builder.setNegativeButton(mainActivity.getString(R.string.CANCEL), null);

                AlertDialog dialog = builder.create();
                // The window is kept non-focusable until after show, so the activity's system UI
                // visibility can be copied onto the dialog first. Clearing the flag afterward lets
                // the number field take the keyboard.
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                dialog.show();
                dialog.getWindow().getDecorView().setSystemUiVisibility(mainActivity.getWindow().getDecorView().getSystemUiVisibility());
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        });

        selectButtons[index].setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // LOCAL saves the bitmap and ID into game settings and the static GameView fields.
                // The profile contexts only send the ID to webApi, with no listener. Every branch
                // then goes back.
                switch (selectionContext)
                {
                    case LOCAL:
                        if (skinType.isPetType())
                        {
                            mainActivity.gameSettings.savePetSkin(bitmaps[index], mainActivity, petNumber);
                            // A petNumber of 1 fills the first pet slot, and any other value fills
                            // the second.
                            if (petNumber == 1)
                            {
                                GameView.petSkinBitmap = bitmaps[index];
                                mainActivity.gameSettings.petSkinId = skinIds[index];
                            }
                            else
                            {
                                GameView.secondPetSkinBitmap = bitmaps[index];
                                mainActivity.gameSettings.secondPetSkinId = skinIds[index];
                            }
                        }
                        else
                        {
                            mainActivity.gameSettings.saveSkin(bitmaps[index], mainActivity);
                            GameView.primarySkin = bitmaps[index];
                            mainActivity.gameSettings.customSkinId = skinIds[index];
                        }

                        break;
                    case ACCOUNT_PROFILE:
                        mainActivity.webApi.setAccountProfileSkin(skinIds[index], (ApiCallbacks.AccountSkinSetListener) null);
                        break;
                    case CLAN_PROFILE:
                        mainActivity.webApi.setClanProfileSkin(skinIds[index], (ApiCallbacks.ClanSkinSetListener) null);
                        break;
                }

                mainActivity.onBackPressed();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The preview starts from the bitmap in use for this type, chosen the same way as
        // getSelectedSkinId. It can be null, which falls back to a bundled drawable in
        // setAvatarBitmap.
        setAvatarBitmap(skinType.isPetType() ? (petNumber == 1 ? GameView.petSkinBitmap : GameView.secondPetSkinBitmap) : GameView.primarySkin);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The buttons stay disabled until the server responses arrive and setPrice or
        // setSkinStatus decide each slot.
        for (Button button : selectButtons)
            button.setEnabled(false);
        for (Button button : uploadButtons)
            button.setEnabled(false);

        updateModeOnUiThread(mode);

        // The price and the slot statuses both feed the upload-button state. Each callback
        // recomputes it from what is known then, so whichever result arrives second completes it.
        mainActivity.webApi.requestServerSettings(false, this);
        mainActivity.webApi.requestSkins(skinType, this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * Picks the price setting that matches skinType. Only the loop for the current type can call
     * setPrice, and if several settings match, the last one wins. If none match, the price is
     * unchanged. Example: for PET, an UPLOADED_PET_SKIN setting of 500 calls setPrice(500).
     */
    @Override
    public void onCustomSkinsUpdated(ArrayList<ServerSetting> updatedSettings)
    {
        if (mainActivity == null)
            return;

        for (ServerSetting setting : updatedSettings)
            if (skinType == CustomSkin.Type.ACCOUNT && setting.name.equals("UPLOADED_ACCOUNT_SKIN"))
                setPrice(setting.value);

        for (ServerSetting setting : updatedSettings)
            if (skinType == CustomSkin.Type.CLAN && setting.name.equals("UPLOADED_CLAN_SKIN"))
                setPrice(setting.value);

        for (ServerSetting setting : updatedSettings)
            if (skinType == CustomSkin.Type.PET && setting.name.equals("UPLOADED_PET_SKIN"))
                setPrice(setting.value);

        for (ServerSetting setting : updatedSettings)
            if (skinType == CustomSkin.Type.CLAN_PET && setting.name.equals("UPLOADED_CLAN_PET_SKIN"))
                setPrice(setting.value);

        updateModeOnUiThread(mode);
    }

    /**
     * Writes the formatted price into every slot, or "---" when it is negative. In an English
     * locale, 1500 shows as "1,500".
     */
    private void setPrice(int price)
    {
        this.price = price;

        if (price >= 0)
            for (TextView textView : priceViews)
                textView.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(price));
        else
            for (TextView textView : priceViews)
                textView.setText("---");

        // Upload needs an avatar bitmap and a known price; a slot in review can always cancel.
        for (int i = 0; i < uploadButtons.length; ++i)
            uploadButtons[i].setEnabled(skinStatuses[i] == CustomSkinStatus.IN_REVIEW || (avatarBitmap != null && price >= 0));
    }

    /**
     * Only a successful upload refreshes the skin list; a failed result does nothing here.
     */
    @Override
    public void onSkinUploadResult(boolean success, String link, int errorCode)
    {
        if (mainActivity != null && success)
            mainActivity.webApi.requestSkins(skinType, ManageCustomSkinsFragment.this);
    }

    /**
     * Handles three cases: the placeholder, a real bitmap, or null for an empty slot. The empty
     * case shows the drawable named by ConnectionSettings.defaultSkin, looked up by name at
     * runtime. Exceptions are logged rather than thrown, so one bad slot does not stop the loop in
     * onSkinIdsLoaded.
     */
    private void setSkinBitmap(int index, Bitmap bmp)
    {
        try
        {
            bitmaps[index] = bmp;

            ImageView view = skinImages[index];
            // the placeholder bitmap stands for a skin that is still loading
            if (bmp == SkinBitmaps.placeholder)
                view.setImageResource(android.R.drawable.ic_menu_gallery);
            else if (bmp != null)
                view.setImageDrawable(new BitmapDrawable(getResources(), bmp));
            else
                view.setImageResource(getResources().getIdentifier(ConnectionSettings.defaultSkin.toString(), "drawable", mainActivity.getPackageName()));
        }
        catch (Exception reported)
        {
            Logger.log(Level.SEVERE, reported.getMessage(), reported);
        }
    }

    /**
     * Records the status and refreshes the slot's button, price and label. In review, the upload
     * button becomes an enabled cancel and the price shows negated, so a price of 500 shows as
     * -500. Select is enabled only for a nonzero ID, so skinIds[index] must be set before this is
     * called.
     */
    private void setSkinStatus(int index, CustomSkinStatus status)
    {
        try
        {
            skinStatuses[index] = status;

            TextView statusView = statusViews[index];

            if (status == CustomSkinStatus.IN_REVIEW)
            {
                uploadButtons[index].setText(getString(R.string.CANCEL));
                uploadButtons[index].setEnabled(true);
                priceViews[index].setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(-price));
            }
            else
            {
                uploadButtons[index].setText(getString(R.string.Upload));
                uploadButtons[index].setEnabled(avatarBitmap != null && price >= 0);
                priceViews[index].setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(price));
            }
            selectButtons[index].setEnabled(skinIds[index] == 0 ? false : true);

            // Each status sets the label text and colour. If this slot holds the skin in use (a
            // nonzero ID equal to getSelectedSkinId), the avatar takes the same colour and is
            // redrawn. A null status throws NullPointerException here, which the catch logs.
            switch (status)
            {
                case UNUSED:
                    statusView.setText(R.string.Empty);
                    statusView.setTextColor(getResources().getColor(R.color.text_white));

                    if (skinIds[index] == getSelectedSkinId() && getSelectedSkinId() != 0)
                    {
                        avatarView.statusColor = getResources().getColor(R.color.text_white);
                        avatarView.invalidate();
                    }

                    break;
                case IN_REVIEW:
                    statusView.setText(R.string.In_Review);
                    statusView.setTextColor(getResources().getColor(R.color.Yellow));

                    if (skinIds[index] == getSelectedSkinId() && getSelectedSkinId() != 0)
                    {
                        avatarView.statusColor = getResources().getColor(R.color.Yellow);
                        avatarView.invalidate();
                    }

                    break;
                case REFUNDED:
                    statusView.setText(R.string.Refunded);
                    statusView.setTextColor(getResources().getColor(R.color.Orange));

                    if (skinIds[index] == getSelectedSkinId() && getSelectedSkinId() != 0)
                    {
                        avatarView.statusColor = getResources().getColor(R.color.Orange);
                        avatarView.invalidate();
                    }

                    break;
                case REJECTED:
                    statusView.setText(R.string.Rejected);
                    statusView.setTextColor(getResources().getColor(R.color.Red));

                    if (skinIds[index] == getSelectedSkinId() && getSelectedSkinId() != 0)
                    {
                        avatarView.statusColor = getResources().getColor(R.color.Red);
                        avatarView.invalidate();
                    }

                    break;
                case APPROVED:
                    statusView.setText(R.string.Approved);
                    statusView.setTextColor(getResources().getColor(R.color.LightGreen));

                    if (skinIds[index] == getSelectedSkinId() && getSelectedSkinId() != 0)
                    {
                        avatarView.statusColor = getResources().getColor(R.color.LightGreen);
                        avatarView.invalidate();
                    }

                    break;
            }
        }
        catch (Exception reported)
        {
            Logger.log(Level.SEVERE, reported.getMessage(), reported);
        }
    }

    /**
     * Uses the same choice as the preview bitmap: the first or second pet ID for pet types,
     * otherwise the custom skin ID. 0 means nothing is selected.
     */
    private int getSelectedSkinId()
    {
        return skinType.isPetType() ? (petNumber == 1 ? mainActivity.gameSettings.petSkinId : mainActivity.gameSettings.secondPetSkinId) : mainActivity.gameSettings.customSkinId;
    }

    /**
     * Fills slots from the returned lists, paired by position, up to thirty; any further IDs are
     * ignored. statuses must be at least as long as ids, or get throws.
     */
    @Override
    public void onSkinIdsLoaded(List<Integer> ids, List<CustomSkinStatus> statuses, boolean moreSkins)
    {
        if (mainActivity == null)
            return;

        int index = 0;
        for (; index < skinIds.length && index < ids.size(); ++index)
        {
            // A final copy is needed because the callback runs later, after index has moved on.
            final int slot = index;

            CustomSkinStatus status = statuses.get(index);
            int skinId = ids.get(index);
            skinIds[index] = skinId;

            if (skinId != 0)
            {
                // A non-null return is shown at once. When the callback runs, it sets both the
                // bitmap and the status for the captured slot, replacing what this loop set.
                Bitmap bmp = mainActivity.skinLoader.getSkin(skinId, new ApiCallbacks.SkinBitmapCallback()
                {
                    @Override
                    public void onSkinLoaded(int skinId, Bitmap bitmap, CustomSkinStatus status)
                    {
                        if (mainActivity != null)
                        {
                            setSkinBitmap(slot, bitmap);
                            setSkinStatus(slot, status);
                        }
                    }
                });
                if (bmp != null)
                    setSkinBitmap(index, bmp);
            }
            else
                setSkinBitmap(index, null);

            // The status is set after the ID because setSkinStatus reads skinIds for the select
            // button and the avatar colour.
            setSkinStatus(index, status);
        }

        // The remaining slots are reset. With 3 IDs returned, indexes 3 to 29 become empty and
        // UNUSED.
        for (; index < skinIds.length; ++index)
        {
            setSkinBitmap(index, null);
            setSkinStatus(index, CustomSkinStatus.UNUSED);
        }

        updateModeOnUiThread(mode);
    }

    /**
     * A null bitmap is stored as null, which keeps upload disabled, while the view shows a bundled
     * drawable instead.
     */
    private void setAvatarBitmap(Bitmap bitmap)
    {
        avatarBitmap = bitmap;

        if (bitmap == null)
            avatarView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.x));
        else
            avatarView.setImageBitmap(bitmap);
    }

    /**
     * Only the status array is reset here; the slot's label, image and ID keep their values.
     */
    @Override
    public void onSkinRemoved(int index)
    {
        skinStatuses[index] = CustomSkinStatus.UNUSED;
        updateModeOnUiThread(mode);
    }

    /**
     * Decides where the select button sends the chosen skin: local settings, the account profile
     * or the clan profile.
     */
    public enum SelectionContext
    {
        LOCAL, ACCOUNT_PROFILE, CLAN_PROFILE
    }
}
