/*
 * Sizes a ListView to the full height of all its items plus dividers, so it does not scroll on its
 * own. The height is recomputed whenever the view's size changes.
 */
package software.torrozo.nebulous.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;

public class ExpandedListView extends ListView {
  public ExpandedListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public static void setListViewHeightBasedOnChildren(ListView listView) {
    Adapter listAdapter = listView.getAdapter();
    if (listAdapter == null)
      return;

    int totalHeight = 0;
    // AT_MOST with the list's current width lets items wrap within it; the height is left
    // UNSPECIFIED so each item reports its natural height.
    int spec = MeasureSpec.makeMeasureSpec(listView.getWidth(), MeasureSpec.AT_MOST);
    for (int x = 0; x < listAdapter.getCount(); ++x) {
      // Passing null as convertView makes the adapter build a fresh view for each item; null items
      // add nothing.
      View item = listAdapter.getView(x, null, listView);
      if (item != null) {
        item.measure(spec, MeasureSpec.UNSPECIFIED);
        totalHeight += item.getMeasuredHeight();
      }
    }

    ViewGroup.LayoutParams params = listView.getLayoutParams();
    // Dividers sit only between items: 5 items with a 2 px divider add 8 px, and max(0, …) keeps
    // an empty adapter at 0.
    int dividerHeight = listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1);
    params.height = totalHeight + dividerHeight;
    listView.setLayoutParams(params);
    listView.requestLayout();
  }

  @Override
  public final void onSizeChanged(int w, int h, int olw, int oldh) {
    super.onSizeChanged(w, h, olw, oldh);
    // The measure uses getWidth, so it runs after a size change, when the new width is known.
    setListViewHeightBasedOnChildren(this);
  }
}
