/*
 * Deferred task that refreshes the indicators for one of the owner's two views, choosing
 * primaryView for kind 0 and secondaryView for any other kind.
 */
package app.core;

import android.view.View;

public final class ViewRunnable implements Runnable {

    public final int kind;

    public final Bot owner;
    public final View parent;
    public final View view;

    /**
     * The argument order differs from the call: updateIndicators receives the owner's view, then
     * view, then parent, in the same positions ScrollListener uses for list, header and content.
     */
    public ViewRunnable(Bot owner, View view, View parent, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.view = view;
        this.parent = parent;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        View first = this.parent;
        View second = this.view;
        Bot owner = this.owner;
        switch (kind) {
            case 0:
                Bot.updateIndicators(owner.primaryView, second, first);
                return;
            default:
                Bot.updateIndicators(owner.secondaryView, second, first);
                return;
        }
    }

}
