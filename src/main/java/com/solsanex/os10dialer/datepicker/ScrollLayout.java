/*
 * Shows a horizontal row of PageItem children as an endless timeline that the user drags or
 * flings. Whenever the scroll drifts more than half an item from center, item contents are shifted
 * by whole items and the offset is pulled back, so the same children are reused. Touch events and
 * the Scroller feed an unbounded currentScroll into updateScroll, which turns its change into the
 * wrapped scrollOffset and reports the time under the view's center to the listener. alignToItem
 * goes the other way, from a time to a scroll. onSizeChanged must run first to set spacing,
 * centering and the anchor.
 */
package com.solsanex.os10dialer.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import unnamed.DateCalc;
import unnamed.PageItem;

public class ScrollLayout extends LinearLayout {
    private static String TAG = "SCROLLLAYOUT";
    private Scroller scroller = new Scroller(getContext());
    private int viewWidth;
    private ScrollListener scrollListener;
    /**
     * Last time passed to alignToItem, reapplied by onSizeChanged after a resize.
     */
    private long lastScrollPosition;
    private boolean touching;
    /**
     * Actual scroll of the view, kept within half an item of centerX by updateScroll.
     */
    private int scrollOffset;
    /**
     * Unbounded logical scroll fed by touch and fling; only its change since lastScrollX moves the
     * view.
     */
    private int currentScroll;
    private int lastScrollX;
    private int itemSpacing;
    /**
     * Middle child; its contents change with shifts, and its times and position give the time
     * under the view's center.
     */
    private PageItem anchorItem;
    private int centerX;
    private DateCalc.DateCalculator calculator;
    private VelocityTracker velocityTracker;
    private int lastTouchX;
    private int maxFlingVelocity;
    private int minFlingVelocity;

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);

        ViewConfiguration config = ViewConfiguration.get(getContext());
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        // Caps flings at 2000 dp per second, converted to pixels with the screen density.
        maxFlingVelocity = (int) (2000 * getContext().getResources().getDisplayMetrics().density);
        calculator = DateCalc.DAY;
    }

    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

        anchorItem = (PageItem) getChildAt(getChildCount() / 2);
        // The items show consecutive days around the center one.
        for (int i = 0; i < getChildCount(); i++) {
            ((PageItem) getChildAt(i)).setTime(calculator.add(anchorItem.getStartTime(), i - getChildCount() / 2));
        }
        // The first child's measured width serves as the spacing for every item.
        itemSpacing = getChildAt(0).getMeasuredWidth();
        viewWidth = itemSpacing * getChildCount();
        // Scroll that puts the row's middle in the view's middle, e.g. seven items of 100 px in a
        // 300 px view give (700 - 300) / 2 = 200.
        centerX = (viewWidth - w) / 2;
        super.scrollTo(centerX, 0);
        currentScroll = centerX;

        // Re-aligns to the last requested time now that sizes and centering are known.
        alignToItem(lastScrollPosition, 0);
    }

    public void alignToItem(long pos, int runID) {
        lastScrollPosition = pos;

        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }

        PageItem centerChild = (PageItem) getChildAt(getChildCount() / 2);

        // runID caps the guessing at three shifts; once it exceeds 2, the call does nothing.
        if (runID <= 2 && (centerChild.getStartTime() > pos || centerChild.getEndTime() < pos)) {
            // Can't align to items that are not on screen.
            // Make a guess about where the date the user wants aligned is
            // will likely be on screen and then align to that

            double width = centerChild.getEndTime() - centerChild.getStartTime();
            double guessPosition = centerChild.getStartTime() + width/2;
            double delta = pos - guessPosition;
            // Whole items between the target and the center item's midpoint, e.g. a target 3.2
            // widths after the midpoint gives shift 3 and so shiftItems(-3).
            int shift = (int) Math.round(delta / width);

            shiftItems(-shift);

            alignToItem(pos, ++runID);
        } else if (runID <= 2) {
            double screenWidth = getWidth();
            double viewScrollPos = (getChildCount() / 2 * itemSpacing);
            double screenScrollPos = viewScrollPos - getScrollX();
            double spacing = itemSpacing;

            double itemTimeOffset = pos - centerChild.getStartTime();
            double width = centerChild.getEndTime() - centerChild.getStartTime();

            // Screen center in item widths from the center child's left edge, minus the target's
            // fraction into that child; times the spacing this gives the pixels to scroll back.
            int delta = (int) Math.round(((screenWidth / 2 - screenScrollPos) / spacing - itemTimeOffset / width) * itemSpacing);
            currentScroll -= delta;

            // Passes false so an alignment made in code does not call the scroll listener.
            updateScroll(currentScroll, 0, false);
        }

    }

    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            currentScroll = scroller.getCurrX();
            updateScroll(currentScroll, 0, true);
            // Keeps requesting frames until the fling animation ends.
            this.postInvalidate();
        }
    }

    /**
     * External scrolls go through updateScroll so items shift and offsets stay in step; internal
     * code calls super.scrollTo directly to bypass this.
     */
    public void scrollTo(int x, int y) {

        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }

        updateScroll(x, y, true);
    }

    protected void updateScroll(int x, int y, boolean update) {

        if (getChildCount() > 0) {
            // Only the change since the last call is applied, so x may grow without bound while
            // scrollOffset stays near center.
            scrollOffset += x - lastScrollX;
            // If scrolled too far forward or back shift view items to within a
            // separator width of being centered again and change the scroll offset
            // to be that amount from center

            if (scrollOffset - centerX > itemSpacing / 2) {
                // E.g. spacing 100 and centerX 50 with scrollOffset 230: the excess of 180 gives a
                // shift of -2 and a new offset of 30, twenty pixels left of center, matching 180 -
                // 200.
                shiftItems(-((scrollOffset - centerX + itemSpacing/2) / itemSpacing));
                scrollOffset = ((scrollOffset - centerX - itemSpacing/2) % itemSpacing) + centerX - itemSpacing / 2;
            } else if (centerX - scrollOffset > itemSpacing / 2) {
                shiftItems((centerX + itemSpacing/2 - scrollOffset) / itemSpacing);
                // Mirror case: with the same numbers, scrollOffset -130 gives shift 2 and offset
                // 70.
                scrollOffset = centerX + itemSpacing / 2 - ((centerX + itemSpacing/2 - scrollOffset) % itemSpacing);
            }
        }

        super.scrollTo(scrollOffset, y);

        if (scrollListener != null && update) {
            double anchorItemPos = (getChildCount() / 2 * itemSpacing);
            double screenPos = anchorItemPos - scrollOffset;
            double screenToAnchor = (getWidth() / 2.0) - screenPos;
            double itemWidths = screenToAnchor / itemSpacing;

            // E.g. the anchor's left edge at screen x 100 in a 300 px view: the center is 0.5
            // widths in, so the time is the anchor's start plus half its duration.
            long time = (long) (anchorItem.getStartTime() + ((anchorItem.getEndTime() - anchorItem.getStartTime()) * itemWidths));

            scrollListener.onScroll(time);

        }

        lastScrollX = x;
    }


    /**
     * A negative shift moves contents toward lower indices and fills the freed right end with
     * items following their left neighbour; a positive shift does the reverse at the left end.
     */
    protected void shiftItems(int shift) {
        if (shift < 0) {
            for (int i = 0; i < getChildCount() + shift; i++) {
                ((PageItem)getChildAt(i)).copyFrom((PageItem) getChildAt(i - shift));
            }

            for (int i = getChildCount() + shift; i > 0 && i < getChildCount(); i++) {
                ((PageItem)getChildAt(i)).setTime(calculator.add(((PageItem) getChildAt(i - 1)).getEndTime(), 1));
            }

            // When the shift covers every child nothing is copied, so each item is instead moved
            // from its own end time.
            if (getChildCount() + shift <= 0) {
                for (int i = 0; i < getChildCount(); i++) {
                    ((PageItem)getChildAt(i)).setTime(calculator.add(((PageItem) getChildAt(i)).getEndTime(), -shift));
                }
            }
        } else if (shift > 0) {
            for (int i = getChildCount() - 1; i >= shift; i--) {
                ((PageItem)getChildAt(i)).copyFrom((PageItem) getChildAt(i - shift));
            }

            for (int i = shift - 1; i >= 0 && i < getChildCount() - 1; i--) {
                ((PageItem)getChildAt(i)).setTime(calculator.add(((PageItem) getChildAt(i + 1)).getEndTime(), -1));
            }

            if (shift >= getChildCount()) {
                for (int i = 0; i < getChildCount(); i++) {
                    ((PageItem)getChildAt(i)).setTime(calculator.add(((PageItem) getChildAt(i)).getEndTime(), -shift));
                }
            }
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        int action = event.getAction();
        int x = (int) event.getX();

        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;

            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
        }

        // Events outside a gesture that began with ACTION_DOWN here go to LinearLayout.
        if (touching == false) {
            result = super.onTouchEvent(event);
        } else {
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }

            velocityTracker.addMovement(event);

            switch (action) {
                case MotionEvent.ACTION_UP:
                    final VelocityTracker vt = velocityTracker;
                    vt.computeCurrentVelocity(1000, maxFlingVelocity);
                    int initialVelocity = (int) Math.min(vt.getXVelocity(), maxFlingVelocity);
                    if (getChildCount() > 0 && Math.abs(initialVelocity) > minFlingVelocity) {
                        // Negated because a finger moving right must lower the scroll.
                        fling(-initialVelocity);
                        break;
                    }
                    // Without a fling the release is handled like a move

                case MotionEvent.ACTION_MOVE:
                    // A finger moving right lowers the scroll, bringing earlier items into view.
                    currentScroll += lastTouchX - x;
                    updateScroll(currentScroll, 0, true);
                    break;

            }

            if (action == MotionEvent.ACTION_UP) {
                touching = false;
                velocityTracker.recycle();
                velocityTracker = null;
            }
            // Recorded on every event, including ACTION_DOWN, so the first move is measured from
            // the touch point.
            lastTouchX = x;
        }

        return result;
    }

    private void fling(int velocityX) {
        if (getChildCount() > 0) {
            // Open bounds let a fling run freely; the wrapping in updateScroll keeps the view's
            // real scroll near center.
            scroller.fling(currentScroll, 0, velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
            invalidate();
        }
    }

    public void setOnScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface ScrollListener {
        public void onScroll(long time);
    }
}
