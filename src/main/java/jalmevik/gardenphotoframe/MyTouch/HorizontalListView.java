/*
 * Lays every adapter item side by side at its measured width and the row's full height, starting
 * at minus offset. A GestureDetector turns drags into a change of offset and taps into
 * performItemClick for the child under the finger. offset and contentWidth are shared between the
 * two: each layout places items from offset and records the total width that the next scroll is
 * clamped against.
 */
package jalmevik.gardenphotoframe.MyTouch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * The adapter's views in one row that scrolls sideways; a tapped item goes to the
 * OnItemClickListener. The adapter is asked for its items at each layout, so items added to its
 * data later show too.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * offset is how far, in pixels, the row is scrolled left. contentWidth is the summed width of
     * all items at the last layout.
     */
    private int offset, contentWidth;
    private GestureDetector detector;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // The down must be claimed. Otherwise onTouchEvent returns false and the view gets
                // no later events for a scroll or a tap.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Shifts the laid-out items; no new layout, so the adapter is not asked again.
                int next = Math.max(0, Math.min((int) (offset + dx), contentWidth - getWidth()));
                // Example: items totalling 500 px in a 300 px view allow offsets 0 to 200, so a
                // drag with dx 250 from offset 0 stops at 200. When the content is narrower than
                // the view, the upper bound is negative and the max keeps offset at 0.
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).offsetLeftAndRight(offset - next);
                }
                offset = next;
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        // Child index i is adapter position i because onLayout puts item i in
                        // child i. Only x is tested, so a tap anywhere in an item's column counts.
                        return performItemClick(child, i, adapter.getItemId(i));
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        // Old children are dropped so the new adapter is never handed the previous adapter's views
        // as convertView.
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // With no adapter the count is 0, and the trailing removal below clears every child.
        int count = adapter == null ? 0 : adapter.getCount();
        int height = bottom - top;
        int x = -offset;
        // Child i shows item i; the adapter may reuse the view it showed before.
        for (int i = 0; i < count; i++) {
            View old = getChildAt(i);
            View child = adapter.getView(i, old, this);
            // A different view replaces the old one at the same index. The InLayout calls avoid
            // asking for another layout from inside this one.
            if (child != old) {
                if (old != null) {
                    removeViewInLayout(old);
                }
                addViewInLayout(child, i, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT), true);
            }
            // An unspecified width lets each item take its natural width, while the height is
            // forced to the row's height.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            child.layout(x, 0, x + child.getMeasuredWidth(), height);
            x += child.getMeasuredWidth();
        }
        // Removes the views left over when the adapter now has fewer items.
        if (getChildCount() > count) {
            removeViewsInLayout(count, getChildCount() - count);
        }
        // x started at -offset, so adding offset back gives the total width. Example: offset 100
        // with items 80 and 120 wide ends at x 100, so contentWidth is 200.
        contentWidth = x + offset;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
