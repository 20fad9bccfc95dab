/*
 * Decodes one avatar icon into a bitmap, taking the drawable from one of the BackgroundResources
 * iconSet tables at the column iconSet fixed in the constructor. setItem wraps a new avatar in an
 * ItemHolder and, only when the avatar differs by reference, invalidates and passes the holder to
 * update. render unwraps the holder and calls decodeIcon. The base class gets the shared
 * DECODE_EXECUTOR of ItemIconLoader.
 */
package app.bitmaps;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.logging.Level;

import app.game.Avatar;
import drawables.BackgroundResources;
import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public final class IconLoader extends TextureCache {

   public final int iconSet;
   public final Resources resources;
   /**
    * Starts at Avatar.NONE, so setItem(Avatar.NONE) does nothing until another avatar has been
    * set.
    */
   public ItemHolder holder = new ItemHolder(Avatar.NONE);

   @Override
   public final Bitmap render(Object o) {
      ItemHolder itemHolder = (ItemHolder)o;
      Bitmap bitmap = null;
      // A null holder, or any exception while decoding, gives a null bitmap.
      if (itemHolder != null) {
         try {
            bitmap = this.decodeIcon(itemHolder.item);
         } catch (Exception e) {
            Level level = Level.SEVERE;
            e.getMessage();
         }
      }

      return bitmap;
   }

   public final Bitmap decodeIcon(Avatar avatar) {
      int avatarKind;
      // Only a fixed set of kind ordinals has its own table. Each table is indexed by iconSet, so
      // iconSet must fall inside every table that is used. All other kinds decode misc_none.
      switch(avatar.kind.ordinal()) {
      case 784:
         avatarKind = BackgroundResources.iconSet0[this.iconSet];
         break;
      case 785:
         avatarKind = BackgroundResources.iconSet1[this.iconSet];
         break;
      case 786:
         avatarKind = BackgroundResources.iconSet2[this.iconSet];
         break;
      case 792:
         avatarKind = BackgroundResources.iconSet3[this.iconSet];
         break;
      case 806:
         avatarKind = BackgroundResources.iconSet4[this.iconSet];
         break;
      case 809:
         avatarKind = BackgroundResources.iconSet5[this.iconSet];
         break;
      case 824:
         avatarKind = BackgroundResources.iconSet6[this.iconSet];
         break;
      case 825:
         avatarKind = BackgroundResources.iconSet7[this.iconSet];
         break;
      case 831:
         avatarKind = BackgroundResources.iconSet8[this.iconSet];
         break;
      case 835:
         avatarKind = BackgroundResources.iconSet9[this.iconSet];
         break;
      case 854:
         avatarKind = BackgroundResources.iconSet10[this.iconSet];
         break;
      case 863:
         avatarKind = BackgroundResources.iconSet11[this.iconSet];
         break;
      case 869:
         avatarKind = BackgroundResources.iconSet12[this.iconSet];
         break;
      case 886:
         avatarKind = BackgroundResources.iconSet13[this.iconSet];
         break;
      case 931:
         avatarKind = BackgroundResources.iconSet14[this.iconSet];
         break;
      case 957:
         avatarKind = BackgroundResources.iconSet15[this.iconSet];
         break;
      case 967:
         avatarKind = BackgroundResources.iconSet16[this.iconSet];
         break;
      case 992:
         avatarKind = BackgroundResources.iconSet17[this.iconSet];
         break;
      default:
         avatarKind = R.drawable.misc_none;
      }

      return BitmapFactory.decodeResource(this.resources, avatarKind, MainActivity.DECODE_OPTIONS);
   }

   public final void setItem(Avatar avatar) {
      // invalidate(false) runs first, which going by clear's contract elsewhere stops the current
      // icon from being drawn, and only then does update get the new holder.
      if (this.holder.item != avatar) {
         this.invalidate(false);
         this.update(this.holder = new ItemHolder(avatar), true);
      }

   }

   public IconLoader(int iconSet, Resources resources) {
      super(ItemIconLoader.DECODE_EXECUTOR);
      this.resources = resources;
      this.iconSet = iconSet;
   }
   
}
