/*
 * Turns a dialog button press into one of several avatar-screen actions, chosen by the integer
 * fixed at construction rather than by which button was pressed. Each branch reads the owning
 * fragment's activity and does nothing when that is null, so a press that arrives after the
 * fragment has lost its activity is ignored. Depending on the branch, it resyncs a checkbox with
 * game state, starts a purchase using a cost stored on the fragment, resizes the avatar grid,
 * sends a two-byte request through the activity, or navigates back and then sends such a request.
 * Neither the dialog nor the which argument is read.
 */
package app.ui2;

import android.content.DialogInterface;
import android.util.TypedValue;

import settings.ListCategory;
import software.torrozo.nebulous.application.MainActivity;

/**
 * One listener instance is bound to one action, so the same class can serve many dialogs as long
 * as they share the numbering kept in actionId.
 */
public final class SettingsClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the switch branch. Values 0 to 28 each have their own case, and any other value,
     * such as -1 or 29, falls through to the default branch.
     */
    public final int actionId;
    /**
     * Supplies the activity, costs, checkbox, grid and adapter to every branch. It is dereferenced
     * before the activity null check, so it must be non-null.
     */
    public final AvatarFragment fragment;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int actionId = this.actionId;
        // Starts as true. Only case 0 can clear it, and the value is only used there.
        boolean checked = true;
        AvatarFragment fragment = this.fragment;
        switch (actionId) {
            case 0:
                ListCategory listCategory0 = AvatarFragment.defaultCategory;
                MainActivity mainActivity0 = fragment.activity;
                if(mainActivity0 != null) {
                    // Detaching the listener first means the programmatic setChecked below does
                    // not call back into the fragment's own onCheckedChanged as if the user had
                    // toggled it. The listener is reattached right after.
                    fragment.useMultiskinCheck.setOnCheckedChangeListener(null);
                    // Only a rate of exactly 0.0f unchecks the box. Any other value, including a
                    // negative rate or NaN (since NaN == 0.0f is false), leaves it checked.
                    if(mainActivity0.gameState.multiskin.rate == 0.0f) {
                        checked = false;
                    }
                    fragment.useMultiskinCheck.setChecked(checked);
                    fragment.useMultiskinCheck.setOnCheckedChangeListener(fragment);
                    return;
                }
                return;
            case 1:
                ListCategory listCategory1 = AvatarFragment.defaultCategory;
                MainActivity mainActivity1 = fragment.activity;
                if(mainActivity1 != null) {
                    // Reads the price from the fragment at press time, so a cost updated after the
                    // dialog was built is still the one charged.
                    int skinMapCost = fragment.customSkinCost;
                    // The fragment itself is passed as the callback for the purchase result. Case
                    // 5 does the same, while case 27 wraps the fragment instead.
                    mainActivity1.networkClient.purchaseItem("SKIN_MAP", 0, skinMapCost, fragment);
                }
                return;
            case 2:
                ListCategory listCategory2 = AvatarFragment.defaultCategory;
                MainActivity mainActivity2 = fragment.activity;
                if(mainActivity2 != null) {
                    // Cases 2, 8 and 9 pair an avatar size with a column width 10 larger: 80 with
                    // 90, 40 with 50 and 60 with 70. The size is written to game state before the
                    // grid is touched, so cells rebound afterwards see the new value.
                    mainActivity2.gameState.avatarSize = 80.0f;
                    // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so 90 dp is scaled by screen density
                    // and truncated by the int cast. For example, a density of 2.0 gives 180 px,
                    // and 2.625 gives 236.25, which becomes 236 px.
                    fragment.avatarGrid.setColumnWidth(((int)TypedValue.applyDimension(1, 90.0f, mainActivity2.getResources().getDisplayMetrics())));
                    // Forces every visible cell to rebind, so avatars redraw at the size just
                    // stored rather than keeping their old layout.
                    fragment.skinAdapter.notifyDataSetChanged();
                    return;
                }
                return;
            case 3:
                ListCategory listCategory3 = AvatarFragment.defaultCategory;
                MainActivity mainActivity3 = fragment.activity;
                if(mainActivity3 != null) {
                    // Cases 6, 13, 16, 19, 22, 24 and 28 send this same request with no other
                    // step.
                    mainActivity3.sendRequest(((byte) 27), ((byte) 0));
                    return;
                }
                return;
            case 4:
                ListCategory listCategory4 = AvatarFragment.defaultCategory;
                MainActivity mainActivity4 = fragment.activity;
                if(mainActivity4 != null) {
                    // Cases 7 and 10 send this same request directly. Cases 11, 12, 14, 15, 17,
                    // 18, 20, 21, 23, 25 and 26 send it only after a back navigation.
                    mainActivity4.sendRequest(((byte) 12), ((byte) 0));
                    return;
                }
                return;
            case 5:
                ListCategory listCategory5 = AvatarFragment.defaultCategory;
                MainActivity mainActivity5 = fragment.activity;
                if(mainActivity5 != null) {
                    int multiskinPrice = fragment.multiskinCost;
                    // Uses the same purchase call as case 1 but with a different item key and the
                    // fragment's multiskin price. The second argument is 0 in both.
                    mainActivity5.networkClient.purchaseItem("MULTISKIN", 0, multiskinPrice, fragment);
                }
                return;
            case 6:
                ListCategory listCategory6 = AvatarFragment.defaultCategory;
                MainActivity mainActivity6 = fragment.activity;
                if(mainActivity6 != null) {
                    mainActivity6.sendRequest(((byte) 27), ((byte) 0));
                    return;
                }
                return;
            case 7:
                ListCategory listCategory7 = AvatarFragment.defaultCategory;
                MainActivity mainActivity7 = fragment.activity;
                if(mainActivity7 != null) {
                    mainActivity7.sendRequest(((byte) 12), ((byte) 0));
                    return;
                }
                return;
            case 8:
                ListCategory listCategory8 = AvatarFragment.defaultCategory;
                MainActivity mainActivity8 = fragment.activity;
                if(mainActivity8 != null) {
                    mainActivity8.gameState.avatarSize = 40.0f;
                    fragment.avatarGrid.setColumnWidth(((int)TypedValue.applyDimension(1, 50.0f, mainActivity8.getResources().getDisplayMetrics())));
                    fragment.skinAdapter.notifyDataSetChanged();
                    return;
                }
                return;
            case 9:
                ListCategory listCategory9 = AvatarFragment.defaultCategory;
                MainActivity mainActivity9 = fragment.activity;
                if(mainActivity9 != null) {
                    mainActivity9.gameState.avatarSize = 60.0f;
                    fragment.avatarGrid.setColumnWidth(((int)TypedValue.applyDimension(1, 70.0f, mainActivity9.getResources().getDisplayMetrics())));
                    fragment.skinAdapter.notifyDataSetChanged();
                    return;
                }
                return;
            case 10:
                ListCategory listCategory10 = AvatarFragment.defaultCategory;
                MainActivity mainActivity10 = fragment.activity;
                if(mainActivity10 != null) {
                    mainActivity10.sendRequest(((byte) 12), ((byte) 0));
                    return;
                }
                return;
            case 11:
                ListCategory listCategory11 = AvatarFragment.defaultCategory;
                MainActivity mainActivity11 = fragment.activity;
                if(mainActivity11 != null) {
                    // The back navigation runs before the request is sent. The request then goes
                    // through fragment.activity, read again rather than through the local checked
                    // above.
                    mainActivity11.onBackPressed();
                    fragment.activity.sendRequest(((byte) 12), ((byte) 0));
                    return;
                }
                return;
            case 12:
                ListCategory listCategory12 = AvatarFragment.defaultCategory;
                MainActivity mainActivity12 = fragment.activity;
                if(mainActivity12 != null) {
                    mainActivity12.onBackPressed();
                    fragment.activity.sendRequest(((byte) 12), ((byte) 0));
                    return;
                }
                return;
            case 13:
                ListCategory listCategory13 = AvatarFragment.defaultCategory;
                MainActivity mainActivity13 = fragment.activity;
                if(mainActivity13 != null) {
                    mainActivity13.sendRequest(((byte) 27), ((byte) 0));
                    return;
                }
                return;
            case 14:
                ListCategory listCategory14 = AvatarFragment.defaultCategory;
                MainActivity mainActivity14 = fragment.activity;
                if(mainActivity14 != null) {
                    mainActivity14.onBackPressed();
                    fragment.activity.sendRequest(((byte) 12), ((byte) 0));
                    return;
                }
                return;
            case 15:
                ListCategory listCategory15 = AvatarFragment.defaultCategory;
                MainActivity mainActivity15 = fragment.activity;
                if(mainActivity15 != null) {
                    mainActivity15.onBackPressed();
                    fragment.activity.sendRequest(((byte) 12), ((byte) 0));
                    return;
                }
                return;
            case 16:
                ListCategory listCategory16 = AvatarFragment.defaultCategory;
                MainActivity mainActivity16 = fragment.activity;
                if(mainActivity16 != null) {
                    mainActivity16.sendRequest(((byte) 27), ((byte) 0));
                    return;
                }
                return;
            case 17:
                ListCategory listCategory17 = AvatarFragment.defaultCategory;
                MainActivity mainActivity17 = fragment.activity;
                if(mainActivity17 != null) {
                    mainActivity17.onBackPressed();
                    fragment.activity.sendRequest(((byte) 12), ((byte) 0));
                    return;
                }
                return;
            case 18:
                ListCategory listCategory18 = AvatarFragment.defaultCategory;
                MainActivity mainActivity18 = fragment.activity;
                if(mainActivity18 != null) {
                    mainActivity18.onBackPressed();
                    fragment.activity.sendRequest(((byte) 12), ((byte) 0));
                    return;
                }
                return;
            case 19:
                ListCategory listCategory19 = AvatarFragment.defaultCategory;
                MainActivity mainActivity19 = fragment.activity;
                if(mainActivity19 != null) {
                    mainActivity19.sendRequest(((byte) 27), ((byte) 0));
                    return;
                }
                return;
            case 20:
                ListCategory listCategory20 = AvatarFragment.defaultCategory;
                MainActivity mainActivity20 = fragment.activity;
                if(mainActivity20 != null) {
                    mainActivity20.onBackPressed();
                    fragment.activity.sendRequest(((byte) 12), ((byte) 0));
                    return;
                }
                return;
            case 21:
                ListCategory listCategory21 = AvatarFragment.defaultCategory;
                MainActivity mainActivity21 = fragment.activity;
                if(mainActivity21 != null) {
                    mainActivity21.onBackPressed();
                    fragment.activity.sendRequest(((byte) 12), ((byte) 0));
                    return;
                }
                return;
            case 22:
                ListCategory listCategory22 = AvatarFragment.defaultCategory;
                MainActivity mainActivity22 = fragment.activity;
                if(mainActivity22 != null) {
                    mainActivity22.sendRequest(((byte) 27), ((byte) 0));
                    return;
                }
                return;
            case 23:
                ListCategory listCategory23 = AvatarFragment.defaultCategory;
                MainActivity mainActivity23 = fragment.activity;
                if(mainActivity23 != null) {
                    mainActivity23.onBackPressed();
                    fragment.activity.sendRequest(((byte) 12), ((byte) 0));
                    return;
                }
                return;
            case 24:
                ListCategory listCategory24 = AvatarFragment.defaultCategory;
                MainActivity mainActivity24 = fragment.activity;
                if(mainActivity24 != null) {
                    mainActivity24.sendRequest(((byte) 27), ((byte) 0));
                    return;
                }
                return;
            case 25:
                ListCategory listCategory25 = AvatarFragment.defaultCategory;
                MainActivity mainActivity25 = fragment.activity;
                if(mainActivity25 != null) {
                    mainActivity25.onBackPressed();
                    fragment.activity.sendRequest(((byte) 12), ((byte) 0));
                    return;
                }
                return;
            case 26:
                ListCategory listCategory26 = AvatarFragment.defaultCategory;
                MainActivity mainActivity26 = fragment.activity;
                if(mainActivity26 != null) {
                    mainActivity26.onBackPressed();
                    fragment.activity.sendRequest(((byte) 12), ((byte) 0));
                    return;
                }
                return;
            case 27:
                ListCategory listCategory27 = AvatarFragment.defaultCategory;
                MainActivity mainActivity27 = fragment.activity;
                if(mainActivity27 != null) {
                    // Unlike the other two purchases, this one goes through showPurchaseProgress,
                    // and its result is delivered to a new SaveResultListener built around the
                    // fragment rather than to the fragment directly.
                    mainActivity27.showPurchaseProgress("SECOND_PET", 0, fragment.secondPetCost, new SaveResultListener(fragment));
                    return;
                }
                return;
            case 28:
                ListCategory listCategory28 = AvatarFragment.defaultCategory;
                MainActivity mainActivity28 = fragment.activity;
                if(mainActivity28 != null) {
                    mainActivity28.sendRequest(((byte) 27), ((byte) 0));
                    return;
                }
                return;
            default:
                ListCategory listCategory29 = AvatarFragment.defaultCategory;
                MainActivity mainActivity29 = fragment.activity;
                if(mainActivity29 != null) {
                    // Any actionId outside 0 to 28 ends here and switches the fragment's list to
                    // ListCategory.denary. Because of this, a mistyped action id changes the
                    // category instead of failing.
                    fragment.setCategory(ListCategory.denary);
                }
        }
    }

    /**
     * Stores both values without checking them. A null fragment or an unexpected actionId only
     * shows up when the button is pressed.
     */
    public SettingsClickListener(AvatarFragment fragment, int actionId) {
        this.actionId = actionId;
        this.fragment = fragment;
    }
}
