/* Stand-in for the Android Image Slider library (com.smarteist:autoimageslider), which no
 * registry serves: a ViewPager showing a SliderViewAdapter's pages, a dot indicator at the
 * bottom, optional endless paging and a timer that turns the pages. */
package com.smarteist.autoimageslider;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.smarteist.autoimageslider.IndicatorView.PageIndicatorView;
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;

public class SliderView extends FrameLayout {
    /** In endless mode the pager holds the pages this many times over and starts in the middle. */
    private static final int LOOPS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Pages pages = new Pages();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }
    };
    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            int next = pager.getCurrentItem() + 1;
            if (next >= pages.getCount()) next = 0;
            pager.setCurrentItem(next, next != 0);
            handler.postDelayed(this, scrollTimeMs);
        }
    };
    private ViewPager pager;
    private PageIndicatorView indicator;
    private SliderViewAdapter<SliderViewAdapter.ViewHolder> adapter;
    private boolean infinite, autoCycle;
    /** Adapter position of the page on show. */
    private int shown;
    private long scrollTimeMs = 2000;

    public SliderView(Context context) {
        super(context);
        init(context);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        pager = new ViewPager(context);
        pager.setAdapter(pages);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                shown = position % Math.max(1, pages.real());
                indicator.setSelection(shown);
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new PageIndicatorView(context);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    @SuppressWarnings("unchecked")
    public void setSliderAdapter(SliderViewAdapter<?> sliderAdapter) {
        if (adapter != null) adapter.observers.unregisterObserver(observer);
        adapter = (SliderViewAdapter<SliderViewAdapter.ViewHolder>) sliderAdapter;
        adapter.observers.registerObserver(observer);
        refresh();
    }

    /** Lets the pages run on past the last one back to the first, both ways. */
    public void setInfiniteAdapterEnabled(boolean enabled) {
        infinite = enabled;
        refresh();
    }

    /** Every type shows as the same row of dots. */
    public void setIndicatorAnimation(IndicatorAnimationType animation) {
    }

    /** SIMPLETRANSFORMATION, the only one there is, is the pager's own slide. */
    public void setSliderTransformAnimation(SliderAnimations animation) {
        pager.setPageTransformer(false, null);
    }

    public void setScrollTimeInSec(int seconds) {
        scrollTimeMs = seconds * 1000L;
    }

    /** Shows the page of this adapter position. */
    public void setCurrentPagePosition(int position) {
        int n = pages.real();
        int item = pager.getCurrentItem();
        pager.setCurrentItem(infinite && n > 1 ? item - item % n + position : position, true);
    }

    public void startAutoCycle() {
        setAutoCycle(true);
    }

    /** Starts or stops turning the page every scroll time. */
    public void setAutoCycle(boolean enabled) {
        autoCycle = enabled;
        handler.removeCallbacks(cycle);
        if (enabled) handler.postDelayed(cycle, scrollTimeMs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setAutoCycle(autoCycle);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(cycle);
        super.onDetachedFromWindow();
    }

    private void refresh() {
        pages.notifyDataSetChanged();
        int n = pages.real();
        shown = Math.max(0, Math.min(shown, n - 1));
        if (infinite && n > 1) pager.setCurrentItem(n * (LOOPS / 2) + shown, false);
        indicator.setCount(n);
        indicator.setSelection(shown);
    }

    /** Adapts the slider adapter to the pager; in endless mode page p shows position p % count. */
    private class Pages extends PagerAdapter {
        int real() {
            return adapter == null ? 0 : adapter.getCount();
        }

        @Override
        public int getCount() {
            int n = real();
            return infinite && n > 1 ? n * LOOPS : n;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SliderViewAdapter.ViewHolder holder = adapter.onCreateViewHolder(container);
            adapter.onBindViewHolder(holder, position % real());
            container.addView(holder.itemView);
            return holder;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(((SliderViewAdapter.ViewHolder) object).itemView);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return ((SliderViewAdapter.ViewHolder) object).itemView == view;
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt on every change, so a changed list never shows stale pages.
            return POSITION_NONE;
        }
    }
}
