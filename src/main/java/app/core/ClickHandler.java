/*
 * Click listener that switches on kind: kind 0 sends the target's key to its handler as message 1,
 * and any other kind collapses a Toolbar's action view.
 */
package app.core;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

public final class ClickHandler implements View.OnClickListener {

    public final int kind;
    /**
     * Must match kind: a Bot for kind 0 and a Toolbar otherwise, or onClick throws
     * ClassCastException.
     */
    public final Object target;

    public ClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Object key = this.target;
        switch (kind) {
            case 0:
                Bot bot = (Bot) key;
                Button firstButton = bot.firstButton;
                Button secondButton = bot.secondButton;
                Button thirdButton = bot.thirdButton;
                IntKey key2 = bot.key;
                // Queues the message rather than handling it here, so the handler's thread
                // processes it after onClick returns.
                bot.handler.obtainMessage(1, key2).sendToTarget();
                return;
            default:
                // Collapses the toolbar's expanded action view; with none expanded, the click does
                // nothing.
                ((Toolbar) key).collapseActionView();
                return;
        }
    }

}
