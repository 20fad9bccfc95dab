/*
 * Connects to a server named in the mail shown by a ReadMailFragment. Action 0 uses the mail's
 * address and any other action uses its alternate. Both paths clear the stored server entry, set
 * an empty password and send request code 20 through the activity. Nothing happens when no mail is
 * loaded.
 */
package app.ui2;

import android.view.View;

public final class ResourceSelectClickListener implements View.OnClickListener {

    public final int action;
    public final ReadMailFragment owner;

    public ResourceSelectClickListener(ReadMailFragment fragment, int action) {
        this.action = action;
        this.owner = fragment;
    }

    @Override
    public final void onClick(View view) {
        ReadMailFragment fragment = this.owner;
        switch (this.action) {
            case 0:
                if (fragment.mail != null) {
                    // The server fields are filled in before sendRequest is called.
                    fragment.activity.serverAddress = fragment.mail.address;
                    fragment.activity.serverEntry = null;
                    fragment.activity.serverPassword = "";
                    fragment.activity.sendRequest((byte) 20, (byte) 0);
                    break;
                }
                break;
            default:
                if (fragment.mail != null) {
                    // Same steps as case 0, differing only in which of the mail's addresses is
                    // used.
                    fragment.activity.serverAddress = fragment.mail.alternate;
                    fragment.activity.serverEntry = null;
                    fragment.activity.serverPassword = "";
                    fragment.activity.sendRequest((byte) 20, (byte) 0);
                    break;
                }
                break;
        }
    }
}
