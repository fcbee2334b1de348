package com.calvevo.coin.materialripple;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The home banner: pages through the given views and, while looping, moves to the next one every
 * LOOP_DELAY ms, back to the first after the last.
 */
public class BannerView extends ViewPager {

    private static final long LOOP_DELAY = 3000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<View> viewList;
    private boolean loop;
    private Activity currentActivity;
    private View currentView;

    // Shrinks and fades the pages as they slide away from the centre.
    private static final PageTransformer TRANSFORMER = new PageTransformer() {
        @Override
        public void transformPage(View page, float position) {
            // Position 0 is the centred page; the scale floors at 0.85, so at 0.1 away it is 0.9
            // and at 0.5 away it is 0.85.
            float scale = Math.max(0.85f, 1 - Math.abs(position));
            page.setScaleX(scale);
            page.setScaleY(scale);
            // Alpha floors at 0.5, reached once a page is half a width or more away.
            page.setAlpha(Math.max(0.5f, 1 - Math.abs(position)));
        }
    };

    // The loop ends for good once the activity is finishing or the page holding the banner has
    // left the window; a banner started before its views are set just waits for them.
    private final Runnable loopTask = new Runnable() {
        @Override
        public void run() {
            if (!loop || (currentActivity != null && currentActivity.isFinishing())
                    || (currentView != null && !ViewCompat.isAttachedToWindow(currentView))) {
                return;
            }
            if (viewList != null && viewList.size() > 0) {
                // Wraps around: with 3 views, the page after index 2 is 0.
                setCurrentItem((getCurrentItem() + 1) % viewList.size());
            }
            handler.postDelayed(this, LOOP_DELAY);
        }
    };

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Cancels any pending step before posting, so repeated calls never run two loops; false only
     * stops it.
     */
    public void startLoop(boolean start) {
        loop = start;
        handler.removeCallbacks(loopTask);
        if (start) {
            handler.postDelayed(loopTask, LOOP_DELAY);
        }
    }

    /**
     * The adapter reads viewList on every call rather than a copy of it.
     */
    public void setViewList(List<View> views) {
        viewList = views;
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A view can have only one parent, so a page must be removed in destroyItem before
                // it is added again.
                container.addView(viewList.get(position));
                return viewList.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    public void setTransformAnim(boolean anim) {
        // true draws pages in reverse order; null removes the transform.
        setPageTransformer(true, anim ? TRANSFORMER : null);
    }

    /**
     * Lets the loop stop by itself once this activity is finishing.
     */
    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Lets the loop stop by itself once this view leaves the window.
     */
    public void setCurrentView(View view) {
        currentView = view;
    }
}
