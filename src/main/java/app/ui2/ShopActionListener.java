/*
 * Handles a button press in a product dialog by running the action code fixed when the listener
 * was built, so the button index passed to onClick is never read. Actions 0 and 3 apply the
 * product as the owner's avatar, and action 1 opens the product's video link. Action 2 points the
 * main activity at the product creator's account and sends request 20, while action 5 asks for the
 * product image with the owner as receiver. Actions 4 and 6 and any other code run an AvatarTask
 * with mode 1, 2 or 0.
 */
package app.ui2;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.game.CustomizationSkinBase;

import software.torrozo.nebulous.application.MainActivity;

public final class ShopActionListener implements DialogInterface.OnClickListener
{
    /**
     * Fixed per instance, so a dialog needs a separate listener for each button that should behave
     * differently.
     */
    public final int action;
    public final AvatarFragment owner;
    public final CustomizationSkinBase product;

    public ShopActionListener(AvatarFragment activity, CustomizationSkinBase product, int action)
    {
        this.action = action;
        this.owner = activity;
        this.product = product;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch (action)
        {
            case 0:
                // A fragment that is no longer attached has a null activity, and the click then
                // does nothing.
                if (owner.activity != null)
                    owner.applyAvatar(product);
                break;
            case 1:
                if (owner.activity != null)
                {
                    try
                    {
                        // Tries the package-restricted intent first; if no app handles it, the
                        // generic ACTION_VIEW below is used, and a second failure is swallowed so
                        // the click ends quietly.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setPackage("com.google.android.youtube");
                        intent.setData(Uri.parse(product.videoUrl));
                        owner.startActivity(intent);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        // YouTube app missing, let any viewer open the link
                        try
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(product.videoUrl));
                            owner.startActivity(intent);
                        }
                        catch (ActivityNotFoundException e1)
                        {
                        }
                    }
                }
                break;
            case 2:
            {
                MainActivity mainActivity = owner.activity;
                if (mainActivity != null)
                {
                    // The viewed-account fields are set before the request goes out; data is
                    // nulled and the name emptied so nothing from a previously viewed account
                    // remains.
                    mainActivity.viewedAccountId = product.creatorAccountId;
                    mainActivity.viewedAccountData = null;
                    mainActivity.viewedAccountName = "";
                    mainActivity.viewedAccountSource = 1;
                    mainActivity.sendRequest((byte) 20, (byte) 0);
                }
                break;
            }
            case 3:
                if (owner.activity != null)
                    owner.applyAvatar(product);
                break;
            case 4:
                // Unlike most other cases, this one and the two below do not check owner.activity
                // first.
                owner.runAvatarTask(new AvatarTask(owner, product, 1));
                break;
            case 5:
            {
                MainActivity mainActivity = owner.activity;
                if (mainActivity != null)
                    mainActivity.requestImage("AVATAR", product.getImageId(), 0, owner);
                break;
            }
            case 6:
                owner.runAvatarTask(new AvatarTask(owner, product, 2));
                break;
            // Any code outside 0 to 6 ends up here and runs mode 0.
            default:
                owner.runAvatarTask(new AvatarTask(owner, product, 0));
                break;
        }
    }
}
