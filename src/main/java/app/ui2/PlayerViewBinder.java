/*
 * Binds a player profile to a PlayerFragment and receives the skin bitmap for it. applyProfile
 * sets the tint, veteran level, badges, view count, styled name, ban labels, challenge flags, skin
 * image and the friend controls for the friendship state, and does nothing once the fragment has
 * no activity. loadBitmap is given a fresh binder as its callback, and that binder's
 * onBitmapLoaded posts the bitmap to the UI thread through a StateChangeRunnable.
 */
package app.ui2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import java.text.NumberFormat;

import app.game.ElementType;
import app.game.RequestState;
import app.res.PermissionCompat;
import app.util.GameUtils;
import settings.BitmapCallback;
import settings.ProfileApplier;
import settings.ProfileVisibility;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

// Profile and skin image callbacks for PlayerFragment
public final class PlayerViewBinder implements ProfileApplier, BitmapCallback
{
    public final PlayerFragment owner;

    public PlayerViewBinder(PlayerFragment fragment)
    {
        this.owner = fragment;
    }

    @Override
    public void applyProfile(String name, byte[] styles, ElementType[] colors, long xp, boolean isMod, boolean chatBanned, boolean arenaBanned, RequestState friendState, int skinId, boolean challengeFfaEnabled, boolean challengeTeamEnabled, boolean challengeDuelEnabled, ProfileVisibility viewCount, boolean hasProfileColor, int profileColor, int level, boolean hasGoldLegend, boolean hasGoldHero, boolean hasGoldChamp, boolean hasSilverSupporter, boolean hasSilverConqueror, boolean hasSilverTrickster, int viewCountValue, boolean hasBronzeMaster, boolean hasBronzeTycoon)
    {
        int defaultMode = PlayerFragment.DEFAULT_MODE;
        PlayerFragment fragment = this.owner;
        MainActivity activity = fragment.activity;

        if (activity == null)
            return;

        // Tinting requires both the profile's own color flag and the local profileColorsEnabled
        // setting.
        if (hasProfileColor && activity.gameState.profileColorsEnabled)
        {
            // Masking with 0xffffff keeps only the RGB bits, so 0x80FF0000 becomes 0xFF0000, which
            // is then ORed with GameUtils.colorTranslucentBlack to supply the upper byte.
            int color = GameUtils.colorTranslucentBlack | (profileColor & 0xffffff);
            fragment.tintView(fragment.mainLayout, color);
        }

        // A level of zero or below hides the label; level 3 shows the VET string followed by 3,
        // coloured by getLevelColor.
        if (level > 0)
        {
            fragment.vetLabel.setText(fragment.A0(R.string.VET) + " " + level);
            fragment.vetLabel.setTextColor(GameUtils.getLevelColor(level));
            fragment.vetLabel.setVisibility(View.VISIBLE);
        }
        else
        {
            fragment.vetLabel.setVisibility(View.GONE);
        }

        fragment.legendLabel.setVisibility(hasGoldLegend ? View.VISIBLE : View.GONE);
        fragment.heroLabel.setVisibility(hasGoldHero ? View.VISIBLE : View.GONE);
        fragment.championLabel.setVisibility(hasGoldChamp ? View.VISIBLE : View.GONE);
        fragment.supporterLabel.setVisibility(hasSilverSupporter ? View.VISIBLE : View.GONE);
        fragment.conquerorLabel.setVisibility(hasSilverConqueror ? View.VISIBLE : View.GONE);
        fragment.trickyLabel.setVisibility(hasSilverTrickster ? View.VISIBLE : View.GONE);
        fragment.masterTamerLabel.setVisibility(hasBronzeMaster ? View.VISIBLE : View.GONE);
        fragment.tycoonLabel.setVisibility(hasBronzeTycoon ? View.VISIBLE : View.GONE);
        // The integer format follows the default locale, so 12345 may read as 12,345.
        fragment.viewCountLabel.setText(NumberFormat.getIntegerInstance().format(viewCountValue));
        fragment.profileLabel.setText(GameUtils.applyPerCharStyles(name, styles, colors, fragment.activity, false));
        fragment.bannedLabel.setVisibility(isMod ? View.VISIBLE : View.GONE);
        fragment.chatBannedLabel.setVisibility(chatBanned ? View.VISIBLE : View.GONE);
        fragment.arenaBannedLabel.setVisibility(arenaBanned ? View.VISIBLE : View.GONE);

        if (skinId != 0)
        {
            // If the loader returns a bitmap, it is shown straight away; a skinId of 0 leaves
            // profileImage as it was.
            Bitmap bitmap = activity.skinBitmapLoader.loadBitmap(skinId, new PlayerViewBinder(fragment));

            if (bitmap != null)
            {
                fragment.profileImage.setImageBitmap(bitmap);
                fragment.profileImage.setVisibility(View.VISIBLE);
            }
        }

        // All friend controls are hidden first, so the switch below only has to reveal the ones
        // for the current state; a code outside 0 to 3 leaves them all hidden.
        fragment.friendLabel.setVisibility(View.GONE);
        fragment.friendRequestReceivedLabel.setVisibility(View.GONE);
        fragment.friendRequestSentLabel.setVisibility(View.GONE);
        fragment.requestFriendButton.setVisibility(View.GONE);
        fragment.removeFriendButton.setVisibility(View.GONE);
        // The challenge flags are stored on the fragment, and the community button appears when at
        // least one of them is true.
        fragment.challengeFfaSelected = challengeFfaEnabled;
        fragment.challengeTeamSelected = challengeTeamEnabled;
        fragment.challengeDuelSelected = challengeDuelEnabled;
        fragment.communityButton.setVisibility(challengeFfaEnabled || challengeTeamEnabled || challengeDuelEnabled ? View.VISIBLE : View.GONE);

        switch (friendState.code)
        {
            // Code 1 shows a received request with Accept and Reject buttons, code 2 a sent
            // request with a Cancel button, code 3 an existing friend with a Remove button, and
            // code 0 only the Request button.
            case 1:
                fragment.friendRequestReceivedLabel.setVisibility(View.VISIBLE);
                fragment.requestFriendButton.setVisibility(View.VISIBLE);
                fragment.requestFriendButton.setText(fragment.C0(R.string.Accept));
                fragment.requestFriendButton.setTextColor(PermissionCompat.getColorCompat(fragment.activity, R.color.Lime));
                fragment.removeFriendButton.setVisibility(View.VISIBLE);
                fragment.removeFriendButton.setText(fragment.A0(R.string.Reject_Invitation));
                fragment.removeFriendButton.setTextColor(PermissionCompat.getColorCompat(fragment.activity, R.color.Red));
                break;
            case 2:
                fragment.friendRequestSentLabel.setVisibility(View.VISIBLE);
                fragment.removeFriendButton.setVisibility(View.VISIBLE);
                fragment.removeFriendButton.setText(fragment.A0(R.string.Cancel_Invitation));
                fragment.removeFriendButton.setTextColor(PermissionCompat.getColorCompat(fragment.activity, R.color.Red));
                break;
            case 3:
                fragment.friendLabel.setVisibility(View.VISIBLE);
                fragment.removeFriendButton.setVisibility(View.VISIBLE);
                fragment.removeFriendButton.setText(R.string.REMOVE_FRIEND);
                // Black text is chosen when the tint is active and the profile color counts as
                // light, otherwise white, so the button stays readable on the tinted background.
                fragment.removeFriendButton.setTextColor(PermissionCompat.getColorCompat(fragment.activity, hasProfileColor && fragment.activity.gameState.profileColorsEnabled && GameUtils.isLightColor(profileColor) ? R.color.Black : R.color.text_white));
                break;
            case 0:
                fragment.requestFriendButton.setVisibility(View.VISIBLE);
                fragment.requestFriendButton.setText(R.string.REQUEST_FRIEND);
                fragment.requestFriendButton.setTextColor(PermissionCompat.getColorCompat(fragment.activity, hasProfileColor && fragment.activity.gameState.profileColorsEnabled && GameUtils.isLightColor(profileColor) ? R.color.Black : R.color.text_white));
        }
    }

    @Override
    public void onBitmapLoaded(int textureIndex, Bitmap bitmap)
    {
        PlayerFragment fragment = this.owner;
        int defaultMode = PlayerFragment.DEFAULT_MODE;
        Activity activity = fragment.activity;

        // The bitmap is posted to the UI thread inside a StateChangeRunnable, and it is dropped
        // when the fragment has no activity.
        if (activity != null)
            activity.runOnUiThread(new StateChangeRunnable(fragment, 15, bitmap));
    }
}
