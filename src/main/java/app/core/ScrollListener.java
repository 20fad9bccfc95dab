/*
 * Scroll listener that refreshes indicators on every onScroll by handing the list, header and
 * content views to Bot.updateIndicators.
 */
package app.core;

import android.view.View;
import android.widget.AbsListView;

public final class ScrollListener implements AbsListView.OnScrollListener {

    public final View header;
    public final View content;

    public ScrollListener(View header, View content) {
        this.header = header;
        this.content = content;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Bot.updateIndicators(view, this.header, this.content);
    }

    /**
     * Only position changes refresh the indicators; a state change alone does nothing.
     */
    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
    }

}
