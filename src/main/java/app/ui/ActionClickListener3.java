/*
 * Click handler that asks the adapter to confirm removing one item from one shop section. On click
 * it passes the section's id and name and the item's id and name to showRemoveConfirmation, using
 * the adapter, section and item fixed at construction.
 */
package app.ui;

import android.view.View;

import app.core.MultiTypeArrayAdapter;
import settings.ItemInfo;
import settings.ShopSection;

public final class ActionClickListener3 implements View.OnClickListener {

    /**
     * Chooses one of three branches in onClick: 0, 1, or any other value; each branch makes the
     * same showRemoveConfirmation call.
     */
    public final int mode;

    public final MultiTypeArrayAdapter adapter;

    public final ShopSection section;

    public final ItemInfo item;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int mode = this.mode;

        ItemInfo itemInfo = this.item;

        ShopSection shopSection = this.section;

        MultiTypeArrayAdapter multiTypeArrayAdapter = this.adapter;
        if (mode == 0) {
            int defaultType = MultiTypeArrayAdapter.DEFAULT_TYPE;
            // getClass() dereferences the adapter, so a null adapter throws NullPointerException
            // here, before the dialog call.
            multiTypeArrayAdapter.getClass();
            multiTypeArrayAdapter.showRemoveConfirmation(shopSection.id, itemInfo.id, shopSection.name, itemInfo.name);
        } else if (mode != 1) {
            int defaultType = MultiTypeArrayAdapter.DEFAULT_TYPE;
            multiTypeArrayAdapter.getClass();
            multiTypeArrayAdapter.showRemoveConfirmation(shopSection.id, itemInfo.id, shopSection.name, itemInfo.name);
        } else {
            int defaultType = MultiTypeArrayAdapter.DEFAULT_TYPE;
            multiTypeArrayAdapter.getClass();
            multiTypeArrayAdapter.showRemoveConfirmation(shopSection.id, itemInfo.id, shopSection.name, itemInfo.name);
        }
    }

    public ActionClickListener3(MultiTypeArrayAdapter multiTypeArrayAdapter, ShopSection shopSection, ItemInfo itemInfo, int mode) {
        this.mode = mode;

        this.adapter = multiTypeArrayAdapter;
        this.section = shopSection;
        this.item = itemInfo;
    }
}
