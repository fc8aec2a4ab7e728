/*
 * The library's AbstractWheel is an abstract View that draws its items itself; this one is a
 * concrete LinearLayout holding one slot view per visible row.
 */
package antistatic.spinnerwheel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

/**
 * Stand-in for android-spinnerwheel's wheel (usable in layouts as
 * antistatic.spinnerwheel.AbstractWheel): a vertical column showing the adapter's current item,
 * with visibleItems rows centred on it (all rows when all items are visible). setCurrentItem moves
 * to an item at once; scroll moves by a number of items over a time, passing through the items on
 * the way with the set interpolator, and ends on the target item. A cyclic wheel wraps around;
 * otherwise the item is kept in range. No touch scrolling.
 */
public class AbstractWheel extends LinearLayout {
    private static final int DEFAULT_SCROLL_TIME = 400;

    private NumericWheelAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    private int visibleItems = 1;
    private boolean allItemsVisible;
    private Interpolator interpolator;
    private ValueAnimator scrollAnimator;

    public AbstractWheel(Context context) {
        this(context, null);
    }

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Accepts only a NumericWheelAdapter, where the library's wheel takes any WheelViewAdapter.
     */
    public void setViewAdapter(NumericWheelAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        setCurrentItem(currentItem);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * There are no changing or scrolling listeners here, so moving the wheel notifies nobody,
     * whereas the library's wheel calls its changing listeners.
     */
    public void setCurrentItem(int index) {
        stopScrolling();
        showItem(index);
    }

    public void setCurrentItem(int index, boolean animated) {
        if (!animated || adapter == null || adapter.getItemsCount() == 0) {
            setCurrentItem(index);
            return;
        }
        int count = adapter.getItemsCount();
        int distance = index - currentItem;
        if (cyclic) {
            // The shorter way round.
            distance = ((distance % count) + count) % count;
            if (distance > count / 2) {
                distance -= count;
            }
        }
        scroll(distance, DEFAULT_SCROLL_TIME);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        refresh();
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        refresh();
    }

    public void setAllItemsVisible(boolean visible) {
        allItemsVisible = visible;
        refresh();
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    /**
     * Moves by itemsToScroll items (negative: backwards) over time ms, ending on that item.
     */
    public void scroll(int itemsToScroll, int time) {
        stopScrolling();
        final int start = currentItem;
        final int target = start + itemsToScroll;
        scrollAnimator = ValueAnimator.ofFloat(0f, 1f);
        scrollAnimator.setDuration(Math.max(0, time));
        if (interpolator != null) {
            scrollAnimator.setInterpolator(interpolator);
        }
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                showItem(start + Math.round(fraction * (target - start)));
            }
        });
        scrollAnimator.start();
    }

    private void stopScrolling() {
        if (scrollAnimator != null) {
            ValueAnimator animator = scrollAnimator;
            scrollAnimator = null;
            animator.cancel();
        }
    }

    /**
     * Makes index (wrapped when cyclic, clamped otherwise) the current item and shows it.
     */
    private void showItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count > 0) {
            index = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
        } else {
            index = 0;
        }
        currentItem = index;
        refresh();
    }

    /**
     * Lays out the rows around the current item, reusing the views of the rows already there.
     */
    private void refresh() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getItemsCount();
        int rows = allItemsVisible ? Math.max(count, 1) : visibleItems;
        int first = allItemsVisible ? 0 : currentItem - rows / 2;
        while (getChildCount() > rows) {
            removeViewAt(getChildCount() - 1);
        }
        for (int row = 0; row < rows; row++) {
            int item = first + row;
            if (cyclic && count > 0) {
                item = ((item % count) + count) % count;
            }
            FrameLayout slot;
            if (row < getChildCount()) {
                slot = (FrameLayout) getChildAt(row);
            } else {
                slot = new FrameLayout(getContext());
                addView(slot, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
            }
            View cached = slot.getChildCount() > 0 ? slot.getChildAt(0) : null;
            View itemView = item >= 0 && item < count ? adapter.getItem(item, cached, slot) : null;
            if (itemView != cached) {
                slot.removeAllViews();
                if (itemView != null) {
                    slot.addView(itemView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                }
            }
        }
    }
}
