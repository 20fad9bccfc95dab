/*
 * Runnable that installs one loaded bitmap into a static GameView slot chosen by index, then
 * refreshes the skin views of the listener's owner. The index is fixed at construction: 0 is the
 * planet slot, 1 black hole, 2 ship, 3 asteroid, and any other value the star slot.
 */
package app.ui2;

import android.graphics.Bitmap;

import software.torrozo.nebulous.views.GameView;

public final class TextureUpdater implements Runnable {
    public final Bitmap bitmap;
    public TextureUpdater(int index, Bitmap b, BlobSelectListener g) {
        super();
        this.index = index;
        owner = g;
        bitmap = b;
    }
    public final int index;
    public final BlobSelectListener owner;
    @Override

    public final void run() {
        int target = index;
        Bitmap b = bitmap;
        BlobSelectListener listener = owner;

        // Store the loaded bitmap in the matching GameView slot, then refresh the skins
        switch(target) {
            case 1:
                // getClass() throws NullPointerException for a null listener before the static
                // field is written.
                listener.getClass();
                GameView.blackHoleBitmap = b;
                listener.owner.refreshSkinViews();
                break;
            case 0:
                listener.getClass();
                GameView.planetBitmap = b;
                listener.owner.refreshSkinViews();
                break;
            case 2:
                listener.getClass();
                GameView.shipBitmap = b;
                listener.owner.refreshSkinViews();
                break;
            case 3:
                listener.getClass();
                GameView.asteroidBitmap = b;
                listener.owner.refreshSkinViews();
                break;
            default:
                listener.getClass();
                GameView.starBitmap = b;
                listener.owner.refreshSkinViews();
                break;
        }

    }

}
