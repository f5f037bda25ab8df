package com.cysaza.bianjixingpad.ui.wheel;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.cysaza.bianjixingpad.AttrIds;
import com.cysaza.bianjixingpad.ui.wheel.adapters.WheelTextAdapter;

/**
 * A wheel of text items: the current item sits in the middle, a drag or fling moves the items and
 * changes the current item as they pass the middle, and when the movement ends the wheel snaps so
 * that one item is centred again. Subclasses give the item size and the drawing along their axis.
 */
public abstract class AbstractWheel extends View {
	private static final int SNAP_DURATION = 400;
	private static final int MAX_FLING = 0x7FFFFFFF / 2;

	protected int currentItem = 0;
	protected int visibleItems;
	protected boolean isAllVisible;
	protected int itemOffsetPercent;
	protected int itemsPadding;
	protected int selectionDividerDimmedAlpha;
	protected int selectionDividerActiveAlpha;
	protected android.graphics.drawable.Drawable selectionDivider;
	protected int itemsDimmedAlpha;
	protected boolean isCyclic;

	protected WheelTextAdapter viewAdapter;
	/** offset of the items from their rest position along the axis, |offset| < item size */
	protected int scrollingOffset = 0;
	/** true from the start of a drag or fling until the wheel has snapped to an item */
	protected boolean isScrollingPerformed = false;

	private final List<WheelChangeListener> changingListeners = new ArrayList<WheelChangeListener>();
	private final List<WheelScrollListener> scrollingListeners = new ArrayList<WheelScrollListener>();

	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private final int touchSlop;
	private final int minFlingVelocity;
	private int lastTouchPos;
	private int lastScrollPos;
	private boolean dragging = false;
	private boolean justifying = false;

	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int pos = scroller.getCurrY();
			int delta = pos - lastScrollPos;
			lastScrollPos = pos;
			if (delta != 0) {
				doScroll(delta);
			}
			// a fling that ran into a closed end stops at once
			if (more && !justifying && !isCyclic && atEnd(delta)) {
				scroller.forceFinished(true);
				more = false;
			}
			if (more) {
				postOnAnimation(this);
			} else if (justifying) {
				justifying = false;
				finishScrolling();
			} else {
				justify();
			}
		}
	};

	public AbstractWheel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.AbstractWheelView, defStyle, 0);
		visibleItems = a.getInt(AttrIds.AbstractWheelView_visibleItems, 4);
		isAllVisible = a.getBoolean(AttrIds.AbstractWheelView_isAllVisible, false);
		itemOffsetPercent = a.getInt(AttrIds.AbstractWheelView_itemOffsetPercent, 0);
		itemsPadding = a.getDimensionPixelSize(AttrIds.AbstractWheelView_itemsPadding, 10);
		selectionDividerDimmedAlpha = a.getInt(AttrIds.AbstractWheelView_selectionDividerDimmedAlpha, 70);
		selectionDividerActiveAlpha = a.getInt(AttrIds.AbstractWheelView_selectionDividerActiveAlpha, 70);
		selectionDivider = a.getDrawable(AttrIds.AbstractWheelView_selectionDivider);
		itemsDimmedAlpha = a.getInt(AttrIds.AbstractWheelView_itemsDimmedAlpha, 50);
		isCyclic = a.getBoolean(AttrIds.AbstractWheelView_isCyclic, false);
		a.recycle();
		if (selectionDivider == null) {
			selectionDivider = new android.graphics.drawable.ColorDrawable(0xFF808080);
		}
		scroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
	}

	/** size of one item along the scrolling axis, in pixels, never 0 */
	protected abstract int getItemDimension();

	/** the touch coordinate along the scrolling axis */
	protected abstract int getMotionPos(MotionEvent event);

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setViewAdapter(WheelTextAdapter adapter) {
		viewAdapter = adapter;
		int count = getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Centres the given item. An index outside the items wraps round on a cyclic wheel and is
	 * ignored otherwise.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			index = wrap(index, count);
		}
		if (!isScrollingPerformed) {
			scrollingOffset = 0;
		}
		changeItem(index);
		invalidate();
	}

	/** adds a changing listener */
	public void addChangingListener(WheelChangeListener listener) {
		changingListeners.add(listener);
	}

	/** adds a scrolling listener */
	public void addScrollingListener(WheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	protected int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/** the text of the item at index (wrapped on a cyclic wheel), or null if there is none */
	protected CharSequence getItemText(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return null;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return null;
			}
			index = wrap(index, count);
		}
		return viewAdapter.getItemText(index);
	}

	private static int wrap(int index, int count) {
		index %= count;
		return index < 0 ? index + count : index;
	}

	private void changeItem(int index) {
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (WheelChangeListener listener : new ArrayList<WheelChangeListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (WheelScrollListener listener : new ArrayList<WheelScrollListener>(scrollingListeners)) {
				listener.onScrollingStarted(this);
			}
			invalidate();
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (WheelScrollListener listener : new ArrayList<WheelScrollListener>(scrollingListeners)) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	/** whether a movement by delta pushes against the first or last item of a closed wheel */
	private boolean atEnd(int delta) {
		return (delta > 0 && currentItem == 0 && scrollingOffset > 0)
				|| (delta < 0 && currentItem == getItemsCount() - 1 && scrollingOffset < 0);
	}

	/**
	 * Moves the items by delta pixels (positive shows earlier items) and changes the current item
	 * by the whole items that passed the middle.
	 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int itemSize = getItemDimension();
		scrollingOffset += delta;
		int items = scrollingOffset / itemSize;
		int pos = currentItem - items;
		if (isCyclic) {
			pos = wrap(pos, count);
		} else if (pos < 0) {
			items = currentItem;
			pos = 0;
		} else if (pos >= count) {
			items = currentItem - count + 1;
			pos = count - 1;
		}
		scrollingOffset -= items * itemSize;
		changeItem(pos);
		if (!isCyclic) {
			// past an end the items move at most half an item and come back on snapping
			int limit = itemSize / 2;
			if (pos == 0 && scrollingOffset > limit) {
				scrollingOffset = limit;
			} else if (pos == count - 1 && scrollingOffset < -limit) {
				scrollingOffset = -limit;
			}
		}
		invalidate();
	}

	/** snaps to the item nearest the middle, then reports the end of scrolling */
	private void justify() {
		int itemSize = getItemDimension();
		int offset = scrollingOffset;
		int distance = -offset;
		if (Math.abs(offset) > itemSize / 2) {
			boolean earlier = offset > 0;
			boolean canMove = isCyclic || (earlier ? currentItem > 0 : currentItem < getItemsCount() - 1);
			if (canMove) {
				distance = (earlier ? itemSize : -itemSize) - offset;
			}
		}
		if (distance == 0) {
			finishScrolling();
			return;
		}
		justifying = true;
		lastScrollPos = 0;
		scroller.forceFinished(true);
		scroller.startScroll(0, 0, 0, distance, SNAP_DURATION);
		removeCallbacks(scrollStep);
		postOnAnimation(scrollStep);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		int pos = getMotionPos(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				removeCallbacks(scrollStep);
				scroller.forceFinished(true);
				justifying = false;
				lastTouchPos = pos;
				// a touch that stops a moving wheel drags it on at once
				dragging = isScrollingPerformed;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!dragging && Math.abs(pos - lastTouchPos) > touchSlop) {
					dragging = true;
					lastTouchPos = pos;
					startScrolling();
				}
				if (dragging) {
					int delta = pos - lastTouchPos;
					lastTouchPos = pos;
					if (delta != 0) {
						doScroll(delta);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging || isScrollingPerformed) {
					velocityTracker.computeCurrentVelocity(1000);
					int velocity = (int) getAxisVelocity(velocityTracker);
					dragging = false;
					startScrolling();
					if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(velocity) > minFlingVelocity) {
						lastScrollPos = 0;
						scroller.fling(0, 0, 0, velocity, 0, 0, -MAX_FLING, MAX_FLING);
						postOnAnimation(scrollStep);
					} else {
						justify();
					}
				}
				velocityTracker.recycle();
				velocityTracker = null;
				break;
			default:
				break;
		}
		return true;
	}

	/** the velocity along the scrolling axis */
	protected abstract float getAxisVelocity(VelocityTracker tracker);
}
