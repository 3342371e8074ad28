package com.bytedance.sdk.dp.core.business.view.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.sdk.dp.dpsdk_lite.R;

/**
 * Stand-in for the content SDK's channel tab strip: one text tab per page of the bound pager, the
 * selected one in its own colour with an indicator bar under it. A tap selects the page; page
 * changes go on to the listener set with setOnPageChangeListener.
 */
public class NewsPagerSlidingTab extends HorizontalScrollView {

    public static class Tab {
        private String title;
        private final String category;
        private TextView view;

        public Tab(String title, String category) {
            this.title = title;
            this.category = category;
        }

        public String getTitle() {
            return title;
        }

        /** Shown at once when the tab is on a strip. */
        public void setTitle(String title) {
            this.title = title;
            if (view != null) {
                view.setText(title);
            }
        }

        public String getCategory() {
            return category;
        }
    }

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF indicatorRect = new RectF();
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener delegate;
    private int colorNormal = Color.DKGRAY;
    private int colorSelected = Color.BLACK;
    private int indicatorWidth;
    private int textSize;
    private boolean roundCorner;
    private boolean indicatorAnim;
    private int selected;
    private float selectedOffset;

    public NewsPagerSlidingTab(Context context) {
        this(context, null);
    }

    public NewsPagerSlidingTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        textSize = getResources().getDimensionPixelSize(R.dimen.ttdp_news_channel_text_size);
        indicatorPaint.setColor(colorSelected);
    }

    public void setTabTextColorNormal(int color) {
        colorNormal = color;
        updateTabStyles();
    }

    public void setTabTextColorSelected(int color) {
        colorSelected = color;
        updateTabStyles();
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setRoundCornor(boolean round) {
        roundCorner = round;
        invalidate();
    }

    public void setEnableIndicatorAnim(boolean enable) {
        indicatorAnim = enable;
    }

    /** Width of the indicator bar in px; 0 makes it as wide as its tab. */
    public void setIndicatorWidth(int width) {
        indicatorWidth = width;
        invalidate();
    }

    /** Tab text size in px. */
    public void setTextSize(int size) {
        textSize = size;
        updateTabStyles();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegate = listener;
    }

    /** Builds one tab per page of the pager's adapter (a TabPagerAdapter's tabs keep their Tab). */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(pageListener);
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            Tab tab = adapter instanceof TabPagerAdapter ? ((TabPagerAdapter) adapter).getTab(i)
                    : new Tab(String.valueOf(adapter.getPageTitle(i)), null);
            TextView view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            view.setPadding(padding, 0, padding, 0);
            view.setText(tab.getTitle());
            final int position = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tab.view = view;
            tabsContainer.addView(view, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        selected = pager.getCurrentItem();
        selectedOffset = 0;
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView view = (TextView) tabsContainer.getChildAt(i);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            boolean current = viewPager != null && i == viewPager.getCurrentItem();
            view.setTextColor(current ? colorSelected : colorNormal);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(selected);
        if (tab == null) {
            return;
        }
        float center = (tab.getLeft() + tab.getRight()) / 2f;
        View next = tabsContainer.getChildAt(selected + 1);
        if (indicatorAnim && next != null && selectedOffset > 0) {
            center += ((next.getLeft() + next.getRight()) / 2f - center) * selectedOffset;
        }
        float width = indicatorWidth > 0 ? indicatorWidth : tab.getWidth();
        float height = 3 * getResources().getDisplayMetrics().density;
        indicatorRect.set(center - width / 2, getHeight() - height, center + width / 2, getHeight());
        float radius = roundCorner ? height / 2 : 0;
        canvas.drawRoundRect(indicatorRect, radius, radius, indicatorPaint);
    }

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (indicatorAnim) {
                selected = position;
                selectedOffset = positionOffset;
                invalidate();
            }
            if (delegate != null) {
                delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (!indicatorAnim) {
                selected = position;
            }
            updateTabStyles();
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
            if (delegate != null) {
                delegate.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegate != null) {
                delegate.onPageScrollStateChanged(state);
            }
        }
    };
}
