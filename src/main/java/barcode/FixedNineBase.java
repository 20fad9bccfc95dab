/*
 * Fixes getRadix at 9 for every subclass, which cannot change it because the method is final.
 */
package barcode;

import drawables.BackgroundResources;

public abstract class FixedNineBase extends BackgroundResources {
    @Override
    public final int getRadix() {
        return 9;
    }
}
