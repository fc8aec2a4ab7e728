/*
 * Nothing appears until setViewPager, which moves the page listener and adapter observer from any
 * earlier pager and adapter to the new ones and builds the titles; each adapter change rebuilds
 * them all. updateSelection recolours by the pager's current item and posts a scroll that centres
 * that title: one 100 px wide at left 300 in a 400 px view scrolls to 150. dispatchDraw draws the
 * footer under the same item on every pass.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for ViewPagerIndicator's TitlePageIndicator, on the androidx ViewPager: a scrolling
 * row of TextViews, one per page title of the pager's adapter. The current page's title is drawn
 * in the selected colour with a footer line under it; the others in the text colour. It follows
 * page changes and adapter changes, and a tap on a title selects that page.
 */
public class TitlePageIndicator extends HorizontalScrollView {
    private static final int FOOTER_HEIGHT_DP = 3;

    private final LinearLayout titles;
    private final Paint footerPaint = new Paint();
    private ViewPager viewPager;
    private PagerAdapter adapter;
    private int textColor = Color.GRAY;
    private int selectedColor = Color.BLACK;
    private int titlePadding;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            updateSelection();
        }
    };

    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            buildTitles();
        }
    };

    public TitlePageIndicator(Context context) {
        this(context, null);
    }

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        titles = new LinearLayout(context);
        titles.setOrientation(LinearLayout.HORIZONTAL);
        addView(titles, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        footerPaint.setColor(selectedColor);
    }

    public void setTextColor(int color) {
        textColor = color;
        updateSelection();
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        updateSelection();
    }

    public void setFooterColor(int color) {
        footerPaint.setColor(color);
        invalidate();
    }

    /**
     * Left and right padding of each title, in pixels.
     */
    public void setTitlePadding(float padding) {
        titlePadding = (int) padding;
        for (int i = 0; i < titles.getChildCount(); i++) {
            titles.getChildAt(i).setPadding(titlePadding, 0, titlePadding, 0);
        }
    }

    public void setViewPager(ViewPager pager) {
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        if (adapter != null) {
            adapter.unregisterDataSetObserver(adapterObserver);
        }
        viewPager = pager;
        adapter = pager.getAdapter();
        viewPager.addOnPageChangeListener(pageListener);
        adapter.registerDataSetObserver(adapterObserver);
        buildTitles();
    }

    private void buildTitles() {
        titles.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView title = new TextView(getContext());
            CharSequence text = adapter.getPageTitle(i);
            title.setText(text == null ? "" : text);
            title.setGravity(android.view.Gravity.CENTER);
            title.setPadding(titlePadding, 0, titlePadding, 0);
            final int page = i;
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
            titles.addView(title, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        updateSelection();
    }

    private void updateSelection() {
        int current = viewPager == null ? -1 : viewPager.getCurrentItem();
        for (int i = 0; i < titles.getChildCount(); i++) {
            ((TextView) titles.getChildAt(i)).setTextColor(i == current ? selectedColor : textColor);
        }
        final View selected = current >= 0 ? titles.getChildAt(current) : null;
        if (selected != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
                }
            });
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View selected = viewPager == null ? null : titles.getChildAt(viewPager.getCurrentItem());
        if (selected != null) {
            float footer = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, FOOTER_HEIGHT_DP,
                    getResources().getDisplayMetrics());
            canvas.drawRect(selected.getLeft(), getHeight() - footer, selected.getRight(), getHeight(),
                    footerPaint);
        }
    }
}
