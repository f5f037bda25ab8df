/*
 * Horizontal pager: onLayout places the non-GONE children side by side and centers each
 * vertically, and the scroll offset decides which one shows, with a page taken to be one view
 * width. A drag scrolls by the finger's movement; on release the velocity picks a page and
 * scrollToPage starts an OverScroller animation that computeScroll steps each frame. While
 * scrolling, onScrollChanged reports the page under the view's center through onPageScrolled. When
 * an animation ends computeScroll commits currentPage and calls onPageSelected if the page
 * changed.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

public class PageScrollView extends ViewGroup {
    private static final int INVALID_POINTER = -1;
    private static final int SNAP_VELOCITY = 500;
    private OverScroller scroller;
    private VelocityTracker velocityTracker;

    private float lastMotionX;
    private int activePointerId = INVALID_POINTER;

    private int maxVelocity;

    private int overscrollDistance;
    private int overflingDistance;

    private boolean dragging = false;
    /**
     * -1 when no page animation is pending; computeScroll turns it into currentPage once the
     * scroller finishes.
     */
    private int targetPage = -1;
    private int currentPage;
    /**
     * Requested page minus currentPage at the start of an animation; zero keeps onPageSelected
     * from firing.
     */
    private int pageDelta;
    /**
     * Last page passed to onPageScrolled, so each page change is reported once.
     */
    private int reportedPage = -1;
    /**
     * Rebuilt on each layout with the non-GONE children in order; slots from visibleCount up stay
     * null.
     */
    private View[] visibleViews;
    private int visibleCount;

    private PageScrollListener listener;

    public PageScrollView(Context context) {
        super(context);
        
        initScroller(context);
    }

    public PageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initScroller(context);
    }
    
    public PageScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        initScroller(context);        
    }

    private void initScroller(Context context) {
        scroller = new OverScroller(context);
        setFocusable(true);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        setWillNotDraw(false);

        final ViewConfiguration configuration = ViewConfiguration.get(context);

        overscrollDistance = configuration.getScaledOverscrollDistance();
        overflingDistance = configuration.getScaledOverflingDistance();

        maxVelocity = configuration.getScaledMaximumFlingVelocity();
        visibleCount = 0;
        visibleViews = null;
    }

    private void onPointerUp(MotionEvent event) {
        final int action = event.getAction();
        final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = event.getPointerId(pointerIndex);

        // When the tracked finger lifts, tracking moves to the other of the first two pointers and
        // lastMotionX restarts from it, so the next move does not jump.
        if (pointerId == activePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastMotionX = event.getX(newPointerIndex);
            activePointerId = event.getPointerId(newPointerIndex);
        }
    }

    private void snapToNearestPage() {
        final int width = getWidth();
        // Rounds to the page whose half-width range holds the offset; with width 400, scrollX 250
        // gives page 1 and 150 gives page 0.
        final int page = (getScrollX() + width / 2) / width;

        scrollToPage(page);
    }

    private int getScrollRange() {
        int range = 0;

        if (visibleCount > 0) {
            final int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            final View tailView = visibleViews[visibleCount - 1];
            // Right edge of the last visible page minus the content width, never below 0; e.g.
            // three 400 px pages in a 400 px view without padding give 800.
            range = Math.max(0, tailView.getRight() - contentWidth);
        }

        return range;
    }

    public void reset() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }

        currentPage = 0;
        // reportedPage is set to 0 before scrollTo, so the jump to page 0 is not reported as a
        // scroll.
        reportedPage = 0;
        targetPage = -1;
        pageDelta = 0;

        scrollTo(0, getScrollY());
    }

    public void scrollToPage(int page) {
        // A request made while an animation runs is ignored.
        if (scroller.isFinished()) {
            pageDelta = page - currentPage;
            // The target is clamped against getChildCount, which counts GONE children too, while
            // pageDelta uses the unclamped request.
            targetPage = Math.max(0, Math.min(page, getChildCount() - 1));
            final int dx = targetPage * getWidth() - getScrollX();
            final int dy = 0;
            // Duration in milliseconds equals the distance in pixels; e.g. scrolling from 0 to
            // page 2 at width 400 moves 800 px over 800 ms.
            scroller.startScroll(getScrollX(), getScrollY(), dx, dy, Math.abs(dx));
            invalidate();
        }
    }

    public void previousPage() {
        if (currentPage > 0) {
            scrollToPage(currentPage - 1);
        }
    }

    public void nextPage() {
        if (currentPage < visibleCount - 1) {
            scrollToPage(currentPage + 1);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            final int oldX = getScrollX();
            final int oldY = getScrollY();
            final int x = scroller.getCurrX();
            final int y = scroller.getCurrY();

            if (oldX != x || oldY != y) {
                // Flings may pass the scroll range by up to overflingDistance; onOverScrolled
                // applies the offset and springs back at the edges.
                overScrollBy(x - oldX, y - oldY, oldX, oldY, getScrollRange(), 0, overflingDistance, 0, false);
                
                // Reports any page change during the animation; reportedPage keeps a repeated call
                // from reporting twice.
                onScrollChanged(getScrollX(), getScrollY(), oldX, oldY);
            }

            // Requests the next frame until the scroller is done.
            postInvalidate();
        }
        else if (targetPage != -1) {
            // Runs on the first computeScroll after the scroller finishes; targetPage is reset so
            // the page is committed once per animation.
            currentPage = Math.max(0, Math.min(targetPage, getChildCount() - 1));
            reportedPage = currentPage;
            targetPage = -1;

            if (pageDelta != 0 && listener != null) {
                listener.onPageSelected(this, currentPage);
            }
        }
    }

    public int getVisibleCount() {
        return visibleCount;
    }

    @Override
    protected void onLayout(boolean changed, int votleft, int votop, int votright, int votbottom) {
        final int width = getWidth();
        final int height = getHeight();
        final int count = getChildCount();
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        int dh = 0;

        visibleCount = 0;
        visibleViews = null;

        if (count > 0) {
            visibleViews = new View[count];

            for (int i = 0; i < count; i++) {
                final View child = getChildAt(i);

                if (child.getVisibility() != View.GONE) {
                    visibleViews[visibleCount] = child;

                    final int w = child.getMeasuredWidth();
                    final int h = child.getMeasuredHeight();
                    // Each child keeps its measured size and is centered vertically; e.g. a 500 px
                    // child in a 600 px view spans 50 to 550.
                    dh = (height - h) / 2;
                    left = right;
                    right = left + w;
                    top = dh;
                    bottom = (h + height) / 2;
                    child.layout(left, top, right, bottom);
                    visibleCount++;
                }
            }
        }

        // If the content now ends before the view's right edge, the offset is pulled back so the
        // last page fills it; e.g. content ending at 800 with width 400 and scrollX 600 moves to
        // 400.
        if (getScrollX() + width > right) {
            super.scrollTo(right - width, getScrollY());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            // Children get the parent's own specs, GONE ones included.
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

        if (!scroller.isFinished()) {
            scrollTo(scrollX, scrollY);

            // When an animation hits an edge of 0..range, springBack starts a return into it.
            if (clampedX) {
                scroller.springBack(scrollX, scrollY, 0, getScrollRange(), 0, 0);
            }
        }
        else {
            scrollTo(scrollX, scrollY);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        final int width = getWidth();
        // Same rounding as snapToNearestPage: the page under the view's center.
        final int page = (getScrollX() + width / 2) / width;

        if (page != reportedPage) {
            reportedPage = page;

            if (listener != null) {
                listener.onPageScrolled(this, page);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        velocityTracker.addMovement(event);

        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        float x;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Returns false on a down with no laid-out (non-GONE) pages, so the rest of the
                // gesture goes to the views below. Otherwise every event is consumed.
                dragging = visibleCount != 0;

                if (!dragging) {
                    return false;
                }

                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }

                lastMotionX = event.getX();
                activePointerId = event.getPointerId(0);
                break;

            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    x = event.getX(event.findPointerIndex(activePointerId));
                    // Positive when the finger moves left, which scrolls toward later pages.
                    final int deltaX = (int)(lastMotionX - x);
                    lastMotionX = x;

                    final int oldX = getScrollX();
                    final int oldY = getScrollY();
                    final int range = getScrollRange();
                    // During a drag the view may go up to overscrollDistance past either end.
                    overScrollBy(deltaX, 0, getScrollX(), 0, range, 0, overscrollDistance, 0, true);
                    onScrollChanged(getScrollX(), getScrollY(), oldX, oldY);
                }

                break;

            case MotionEvent.ACTION_CANCEL:
                if (dragging && getChildCount() > 0) {
                    // A cancelled drag springs back into 0..range without picking a page.
                    if (scroller.springBack(getScrollX(), getScrollY(), 0, getScrollRange(), 0, 0)) {
                        invalidate();
                    }

                    activePointerId = INVALID_POINTER;
                    dragging = false;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (dragging) {
                    final VelocityTracker tracker = velocityTracker;
                    // Velocity in pixels per second, capped at maxVelocity.
                    tracker.computeCurrentVelocity(1000, maxVelocity);
                    final int vx = (int)tracker.getXVelocity();
                    final int width = getWidth();
                    // Index of the page at the view's left edge, truncated; e.g. scrollX 500 at
                    // width 400 gives 1.
                    final int page = getScrollX() / width;

                    // A fast swipe to the right goes to that page, a fast swipe to the left to the
                    // next one, and anything slower snaps to the nearest; continuing the example,
                    // these give pages 1, 2 and 1.
                    if (vx > SNAP_VELOCITY) {
                        if (page >= 0) {
                            scrollToPage(page);
                        }
                        else {
                            snapToNearestPage();
                        }
                    }
                    else if (vx < -SNAP_VELOCITY) {
                        if (page < visibleCount - 1) {
                            scrollToPage(page + 1);
                        }
                        else {
                            snapToNearestPage();
                        }
                    }
                    else {
                        snapToNearestPage();
                    }

                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                }

                activePointerId = INVALID_POINTER;
                dragging = false;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(event);
                break;
        }

        return true;
    }

    public void setOnViewSelectListener(PageScrollListener listener) {
        this.listener = listener;
    }
}
