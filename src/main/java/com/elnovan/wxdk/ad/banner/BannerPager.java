package com.elnovan.wxdk.ad.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elnovan.wxdk.R;

import java.util.ArrayList;
import java.util.List;

/** The home banner carousel: one page per element, turning every 5 s unless paused. */
public class BannerPager extends ViewPager {
    private static final long INTERVAL = 5000;
    private final List<CarouselElement> elements = new ArrayList<>();
    private final CarouselUtil carouselUtil = new CarouselUtil();
    public UpdateListener updateListener;

    public interface UpdateListener {
        void update();
    }

    public static class CarouselUtil {
        public boolean paused;
    }

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (!carouselUtil.paused && elements.size() > 1) {
                setCurrentItem((getCurrentItem() + 1) % elements.size());
            }
            postDelayed(this, INTERVAL);
        }
    };

    public BannerPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return elements.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = elements.get(position).contentView;
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });
    }

    public void setPagerChangeListener(OnPageChangeListener listener) {
        addOnPageChangeListener(listener);
    }

    public CarouselUtil getCarouseUtil() {
        return carouselUtil;
    }

    public int getCount() {
        return elements.size();
    }

    /** The element at position, taken modulo the page count when wrap is set; null if none. */
    public CarouselElement getElement(int position, boolean wrap) {
        if (wrap && !elements.isEmpty()) {
            position = position % elements.size();
        }
        return position >= 0 && position < elements.size() ? elements.get(position) : null;
    }

    /** Adds a page, replacing the one of the same page index and kind (ad or share page), and starts turning. */
    public void addElement(CarouselElement element) {
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i).pageIndex == element.pageIndex && elements.get(i).isAd == element.isAd) {
                elements.remove(i);
                break;
            }
        }
        elements.add(element);
        getAdapter().notifyDataSetChanged();
        if (updateListener != null) {
            updateListener.update();
        }
        removeCallbacks(turn);
        postDelayed(turn, INTERVAL);
    }

    /** Adds a loaded native ad: its view goes into a fresh page container fl_native, and the pages turn. */
    public void addCarouselElement(CarouselElement element) {
        FrameLayout page = new FrameLayout(getContext());
        FrameLayout nativeLayout = new FrameLayout(getContext());
        nativeLayout.setId(R.id.fl_native);
        if (element.adView.getParent() != null) {
            ((ViewGroup) element.adView.getParent()).removeView(element.adView);
        }
        nativeLayout.addView(element.adView);
        page.addView(nativeLayout);
        element.contentView = page;
        element.contentType = 1;
        carouselUtil.paused = false;
        addElement(element);
    }

    public void stopCarousel() {
        removeCallbacks(turn);
    }

    public void clearElements() {
        elements.clear();
        getAdapter().notifyDataSetChanged();
    }
}
