/*
 * Draws a vertical picker as a plain View. It gets item views from a WheelViewAdapter, binds them
 * into a fixed set of rows around mCurrentItem, and paints them by moving the canvas, so the views
 * are never attached as children. A finger drag calls doScroll directly. Flings, taps, animated
 * setCurrentItem and the final snap all go through the Scroller and the mScrollStep runnable,
 * which reposts itself every FRAME_DELAY ms and passes each delta to doScroll. doScroll moves
 * mScrollingOffset and changes the current item each time the offset passes half a row, which
 * marks the rows for rebinding in onDraw.
 */
package cc.the6.fitness.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel: shows mVisibleItems item views from the adapter around the current item, which
 * sits in the middle under the foreground drawable. Dragging moves the items and makes the item
 * nearest the middle current; a fling keeps scrolling; when the wheel stops it snaps to the
 * current item. A tap on another item scrolls to it. Every change of the current item goes to the
 * changing listeners.
 */
public class WheelView extends View {

    /**
     * Gap in ms between scroll steps, about sixty steps a second.
     */
    private static final int FRAME_DELAY = 16;
    /**
     * Length in ms of an animated setCurrentItem. justify uses half of it, 200 ms, for the snap
     * back.
     */
    private static final int SCROLL_DURATION = 400;
    /**
     * Smallest row height in dp, turned into px with rounding. For example, density 2 gives 72 px
     * and density 1.5 gives 54 px.
     */
    private static final int MIN_ITEM_HEIGHT_DP = 36;

    private WheelViewAdapter mViewAdapter;
    private int mCurrentItem = 0;
    private int mVisibleItems = 5;
    private boolean mCyclic = false;
    /**
     * 0 means not measured yet. getItemHeight fills it lazily, and setViewAdapter clears it so the
     * next adapter is measured again.
     */
    private int mItemHeight = 0;
    // px the items are moved down from their rest place while dragged or scrolling
    private int mScrollingOffset = 0;
    private Drawable mForeground;

    // Item views by row, from half rows above the current item to half rows below, reused as the
    // adapter's convertView. mSlotIndex holds each row's item index, -1 for an empty row.
    private View[] mSlotViews;
    private int[] mSlotIndex;
    /**
     * Set whenever the current item, the cyclic flag, the size, the row count or the adapter
     * changes. onDraw rebinds the rows only while it is set.
     */
    private boolean mSlotsDirty = true;
    // Parent for inflating item views only; the views are drawn by this view.
    private LinearLayout mItemsParent;

    private GestureDetector mGestureDetector;
    private Scroller mScroller;
    /**
     * The Scroller Y already passed to doScroll. Each step applies only the difference, and every
     * scroll starts from Y 0, so this is reset to 0 before each one.
     */
    private int mLastScrollY;
    /**
     * The finger Y already applied by the drag in onTouchEvent.
     */
    private float mLastTouchY;

    private List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemsParent = new LinearLayout(context);
        mScroller = new Scroller(context);
        // The detector handles only flings and taps. Dragging is handled by onTouchEvent itself.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the detector following the gesture, so it can
                // later report a fling or a tap.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mLastScrollY = 0;
                // The bounds are very large so the Scroller never clamps. A non-cyclic wheel stops
                // at its ends when doScroll returns true inside mScrollStep.
                mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                postStep();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int h = getItemHeight();
                // Row is counted from the middle row. For example, with h 100, height 500 and
                // offset 0, the middle row's top is 200. A tap at y 50 gives floor(-1.5), which is
                // -2, two rows above. A tap at y 250 gives 0, the current item, which is ignored.
                int row = (int) Math.floor((e.getY() - (getHeight() - h) / 2 - mScrollingOffset) / (float) h);
                // itemIndex gives -1 for empty rows beyond the ends of a non-cyclic wheel, so
                // tapping those rows does nothing.
                int index = itemIndex(mCurrentItem + row);
                if (index >= 0 && index != mCurrentItem) {
                    setCurrentItem(index, true);
                }
                return true;
            }
        });
    }

    /**
     * Listeners are called in the order they were added. A listener added twice is called twice.
     */
    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void setVisibleItems(int count) {
        // The row arrays are dropped because their length depends on this count. The measured
        // height also changes, hence requestLayout.
        mVisibleItems = Math.max(count, 1);
        mSlotViews = null;
        mSlotsDirty = true;
        requestLayout();
        invalidate();
    }

    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    /**
     * Drawn over the middle row, marking the current item.
     */
    public void setWheelForeground(int resource) {
        // Only bounds and draw are used on it in onDraw, so any drawable fits. It is stretched
        // over the middle row.
        mForeground = getResources().getDrawable(resource);
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        mCyclic = isCyclic;
        // Wrapping changes which item each edge row shows, so the rows are rebound.
        mSlotsDirty = true;
        invalidate();
    }

    /**
     * Shows a new adapter's items. A running scroll stops; a current item past the new items
     * moves to the last one (0 when there are none), and that change is reported.
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        mViewAdapter = viewAdapter;
        mSlotViews = null;
        // Forces the row height to be measured again from the new adapter's item 0.
        mItemHeight = 0;
        mSlotsDirty = true;
        // Any running scroll and its queued step are stopped, so leftover deltas are not applied
        // to the new items.
        mScroller.forceFinished(true);
        removeCallbacks(mScrollStep);
        mScrollingOffset = 0;
        int count = getItemsCount();
        // For example, current 7 with a new adapter of 5 items becomes 4, and the listeners get
        // (7, 4). Current 3 with an empty adapter becomes 0, and current 0 with an empty adapter
        // is left alone.
        if (mCurrentItem >= count && mCurrentItem != Math.max(count - 1, 0)) {
            changeCurrentItem(Math.max(count - 1, 0));
        }
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Makes index the current item, at once or by scrolling there. An index outside the items is
     * ignored unless the wheel is cyclic, where it wraps round.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        // With no items nothing can be current, so the call is ignored.
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!mCyclic) {
                return;
            }
            // Wraps in both directions. With 5 items, -1 becomes (-1 + 5) % 5, which is 4, and 12
            // becomes 2.
            index = (index % count + count) % count;
        }
        if (animated) {
            mScroller.forceFinished(true);
            mLastScrollY = 0;
            // The distance is the whole rows to move minus what has already moved. From item 2 to
            // item 5 with h 100 and offset 0 it is -300: the items move up three rows, and
            // doScroll steps the current item forward each time half a row is crossed.
            mScroller.startScroll(0, 0, 0, (mCurrentItem - index) * getItemHeight() - mScrollingOffset, SCROLL_DURATION);
            postStep();
        } else {
            // An instant change drops any partial drag offset, so the item lands exactly in the
            // middle.
            mScrollingOffset = 0;
            if (index != mCurrentItem) {
                changeCurrentItem(index);
            }
            invalidate();
        }
    }

    private int getItemsCount() {
        return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
    }

    /**
     * The adapter index shown for a position, wrapped round on a cyclic wheel; -1 for none.
     */
    private int itemIndex(int position) {
        int count = getItemsCount();
        if (count == 0) {
            return -1;
        }
        if (mCyclic) {
            // Adding count before the second modulo keeps negative positions in range. With 5
            // items, position -2 gives 3.
            return (position % count + count) % count;
        }
        // Off a non-cyclic wheel a position shows nothing, which the row binder and the tap
        // handler both treat as empty.
        return position >= 0 && position < count ? position : -1;
    }

    /**
     * Height of one row: the first item's own height, but not less than MIN_ITEM_HEIGHT_DP.
     */
    private int getItemHeight() {
        int minHeight = (int) (MIN_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
        // Only item 0 is measured, with unspecified specs, so it is measured at its own natural
        // height. Every row then uses that height.
        if (mItemHeight == 0 && getItemsCount() > 0) {
            // A null convertView gives a fresh view, so none of the bound row views is disturbed.
            // If the adapter returns null, the height stays 0 and the next call tries again.
            View view = mViewAdapter.getItem(0, null, mItemsParent);
            if (view != null) {
                view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                mItemHeight = Math.max(view.getMeasuredHeight(), minHeight);
            }
        }
        return mItemHeight > 0 ? mItemHeight : minHeight;
    }

    private void changeCurrentItem(int index) {
        int old = mCurrentItem;
        mCurrentItem = index;
        mSlotsDirty = true;
        // Listeners are called on a copy of the list, so one of them may add or remove listeners
        // inside onChanged without breaking the loop.
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    /**
     * Moves the items by delta px. Past half a row the next or previous item becomes current. At
     * the first or last item of a non-cyclic wheel the move stops there and true is returned.
     */
    private boolean doScroll(int delta) {
        int count = getItemsCount();
        if (count == 0) {
            // With nothing to scroll, reporting a stop makes mScrollStep end the scroll at once.
            return true;
        }
        int h = getItemHeight();
        mScrollingOffset += delta;
        // Items moved down bring the previous items to the middle, moved up the next ones.
        while (mScrollingOffset > h / 2 && (mCyclic || mCurrentItem > 0)) {
            mScrollingOffset -= h;
            changeCurrentItem((mCurrentItem - 1 + count) % count);
        }
        while (mScrollingOffset < -h / 2 && (mCyclic || mCurrentItem < count - 1)) {
            mScrollingOffset += h;
            changeCurrentItem((mCurrentItem + 1) % count);
        }
        boolean stopped = false;
        // Here the loops above have stopped at an end, so an offset still pointing past the end is
        // dropped and the caller is told to stop.
        if (!mCyclic && ((mCurrentItem == 0 && mScrollingOffset > 0)
                || (mCurrentItem == count - 1 && mScrollingOffset < 0))) {
            mScrollingOffset = 0;
            stopped = true;
        }
        invalidate();
        return stopped;
    }

    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            // This advances the Scroller to now. It returns false once the scroll has finished,
            // and getCurrY then gives the final position.
            boolean more = mScroller.computeScrollOffset();
            int y = mScroller.getCurrY();
            int delta = y - mLastScrollY;
            mLastScrollY = y;
            // When doScroll reports an end, the Scroller is aborted. The offset is already 0
            // there, so justify finds nothing to do.
            if (delta != 0 && doScroll(delta)) {
                mScroller.forceFinished(true);
                more = false;
            }
            if (more) {
                postDelayed(this, FRAME_DELAY);
            } else {
                // justify's own scroll runs at most half a row back to 0 and then calls justify
                // again, which sees 0 and ends the chain.
                justify();
            }
        }
    };

    private void postStep() {
        // Clearing any queued step first keeps only one step queued, so two starts never run the
        // wheel at double speed.
        removeCallbacks(mScrollStep);
        postDelayed(mScrollStep, FRAME_DELAY);
    }

    /**
     * Snaps the current item back to the middle.
     */
    private void justify() {
        // A justify scroll is never more than half a row, so it never crosses into another item.
        if (mScrollingOffset != 0) {
            mLastScrollY = 0;
            mScroller.startScroll(0, 0, 0, -mScrollingOffset, SCROLL_DURATION / 2);
            postStep();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed even when the wheel is disabled or empty; only the scrolling is
        // skipped.
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        // Flings and taps come from the detector; the drag itself is followed here.
        mGestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchY = event.getY();
                // A new touch stops any running fling or snap, so the finger takes over from the
                // current offset.
                mScroller.forceFinished(true);
                removeCallbacks(mScrollStep);
                if (getParent() != null) {
                    // Keeps scrolling parents from taking over vertical drags that start on the
                    // wheel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int delta = (int) (event.getY() - mLastTouchY);
                if (delta != 0) {
                    // Only the whole-pixel part is applied, so the fraction carries over to the
                    // next move instead of being lost.
                    mLastTouchY += delta;
                    doScroll(delta);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A fling or a tap has started its own scroll; otherwise snap now.
                if (mScroller.isFinished()) {
                    justify();
                }
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 80 dp is used only when the parent sets no width.
        int defaultWidth = (int) (80 * getResources().getDisplayMetrics().density + 0.5f);
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? defaultWidth : MeasureSpec.getSize(widthMeasureSpec);
        // For example, 5 rows of 72 px with 10 px padding top and bottom give 380. resolveSize
        // then applies the parent's limit or exact size.
        int height = getItemHeight() * mVisibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new width changes every row's layout, so the rows are rebound on the next draw.
        mSlotsDirty = true;
    }

    /**
     * Fills every row with its item view, sized to the wheel's width and the row height.
     */
    private void bindSlots() {
        // The extra row on each side keeps items that scroll in by up to half a row already drawn.
        // With 5 visible items, half is 3 and there are 7 rows, showing current-3 to current+3.
        int half = mVisibleItems / 2 + 1;
        if (mSlotViews == null) {
            mSlotViews = new View[half * 2 + 1];
            mSlotIndex = new int[half * 2 + 1];
        }
        int width = Math.max(getWidth() - getPaddingLeft() - getPaddingRight(), 0);
        int h = getItemHeight();
        for (int row = 0; row < mSlotViews.length; row++) {
            int index = itemIndex(mCurrentItem + row - half);
            // Each row passes its previous view back as convertView. An empty row keeps its old
            // view in the array but is marked -1 and skipped when drawn.
            View view = index >= 0 ? mViewAdapter.getItem(index, mSlotViews[row], mItemsParent) : null;
            if (view != null) {
                view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                view.layout(0, 0, width, h);
                mSlotViews[row] = view;
            }
            mSlotIndex[row] = view != null ? index : -1;
        }
        mSlotsDirty = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getItemHeight();
        int centerTop = (getHeight() - h) / 2;
        if (getItemsCount() > 0) {
            if (mSlotsDirty || mSlotViews == null) {
                bindSlots();
            }
            // The array length is 2 * half + 1, so this half equals the one in bindSlots, and row
            // half is the current item.
            int half = mSlotViews.length / 2;
            for (int row = 0; row < mSlotViews.length; row++) {
                if (mSlotIndex[row] < 0) {
                    continue;
                }
                canvas.save();
                // For example, with h 72 and height 380, the middle row's top is 154 plus the
                // offset, and the row above it is at 82 plus the offset.
                canvas.translate(getPaddingLeft(), centerTop + mScrollingOffset + (row - half) * h);
                mSlotViews[row].draw(canvas);
                canvas.restore();
            }
        }
        if (mForeground != null) {
            // The foreground is drawn after the items, so it covers the middle row across the full
            // width, ignoring padding.
            mForeground.setBounds(0, centerTop, getWidth(), centerTop + h);
            mForeground.draw(canvas);
        }
    }
}
