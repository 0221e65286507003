/*
 * Shows a horizontally swiping carousel of caller-supplied views, with a row of indicator dots
 * centred at the bottom, and advances it page by page on its own. setViewList hands the views to
 * PollingAdapter, which builds one dot per view and puts a snapshot image of the last view in
 * front of the list and one of the first view behind it. Swiping past either end lands on a copy,
 * which the page callback then swaps for the matching real page without animation. Each selected
 * real page goes through selectDot, which highlights its dot and, if a delay was set for that
 * page, posts message 7 to the main-thread handler to move on. Dragging, detaching and
 * stopAutoScroll cancel that pending message.
 */
package com.android.app.content.avds.banner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseLongArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.galtenor.kxqp.util.ImageUtil;
import com.elnovan.wxdk.R;
import com.elnovan.wxdk.common.DensityUtil;
import com.elnovan.wxdk.common.ViewUtil;
import com.elnovan.wxdk.common.adapter.BaseRecyclerAdapter;
import com.elnovan.wxdk.ad.banner.IconViewHolder;
import com.elnovan.wxdk.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 视图轮询布局
 */
public class ViewPollingLayout extends RelativeLayout {

    private static final String TAG = "ViewPollingLayout";

    private Context context;
    private ViewPager2 viewPager;
    private LinearLayout dotLayout;
    private int dotDrawableId;
    /**
     * Copy of the list passed to setViewList, taken before the adapter inserts the two snapshot
     * pages, so it holds only the real views.
     */
    private List<View> viewList;
    /**
     * Auto-advance delay in milliseconds, keyed by real page index (0 is the first real view); a
     * page with no entry reads as 0 and is not advanced automatically.
     */
    private final SparseLongArray pageDelays = new SparseLongArray();
    private ViewPager2.OnPageChangeCallback pageChangeCallback;
    private PollingAdapter adapter;

    public ViewPollingLayout(Context context) {
        this(context, null);
    }

    public ViewPollingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPollingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public ViewPager2 getViewPager2() {
        return viewPager;
    }

    public LinearLayout getDotLayout() {
        return dotLayout;
    }

    private void initViews(Context context) {
        this.context = context;
        viewPager = new ViewPager2(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(viewPager, layoutParams);

        dotLayout = new LinearLayout(context);
        LayoutParams layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The dots sit centred along the bottom edge.
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams2.bottomMargin = DensityUtil.dp2px(context, 5.0f);
        dotLayout.setLayoutParams(layoutParams2);
        addView(dotLayout);
        viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        List<View> datas = new ArrayList<>();
        adapter = new PollingAdapter(context, R.layout.im4, datas);
        viewPager.setAdapter(adapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            // Adapter position where the current drag began, or -1 when no drag is being tracked.
            int dragStartPage = -1;

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    //手动滚动
                    handler.removeMessages(7);
                    dragStartPage = viewPager.getCurrentItem();
                } else if (state == ViewPager2.SCROLL_STATE_IDLE){
                    // If the drag settled back on the page it started from, ViewPager2 reports no
                    // new selection, so onPageSelected is called by hand to re-arm the
                    // auto-advance that was cancelled when the drag began.
                    if (dragStartPage != -1 && dragStartPage == viewPager.getCurrentItem()) {
                        onPageSelected(dragStartPage);
                        dragStartPage = -1;
                    }
                }
                if (pageChangeCallback != null) {
                    pageChangeCallback.onPageScrollStateChanged(state);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeCallback != null) {
                    pageChangeCallback.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                List<View> list = adapter.getDatas();
                // Fewer than 4 items means fewer than two real pages, because a single view gets
                // no snapshot copies, so there is nothing to wrap or highlight.
                if (list == null || list.size() < 4) return;
                int size = list.size();
                // With real views A, B, C the list is [C', A, B, C, A'] and size is 5: landing on
                // 4 (A') jumps to 1, and landing on 0 (C') jumps to size - 2 = 3. The 300 ms delay
                // lets the swipe settle first; dots and the external callback are updated only
                // when the real page reached by the jump is selected.
                if (position == size - 1) {
                    //滑动到了虚拟最后一页，跳到实际第一页
                    viewPager.postDelayed(() -> jumpToFirstPage(), 300L);
                    return;
                } else if (position == 0) {
                    //滑动到了虚拟第一页，跳到实际最后一页
                    viewPager.postDelayed(() -> jumpToPage(size), 300L);
                    return;
                }
                selectDot(position);
                if (pageChangeCallback != null) {
                    pageChangeCallback.onPageSelected(position);
                }
            }

            private void jumpToFirstPage() {
                viewPager.setCurrentItem(1, false);
            }

            // Receives the list size, not a page, and moves to size - 2, the last real view.
            private void jumpToPage(int size) {
                viewPager.setCurrentItem(size - 2, false);
            }
        });
    }

    /**
     * position is the 0-based real view index, the same index as its dot. The delay is read each
     * time the page is selected, so a change applies from that page's next selection.
     */
    public void setPageDelay(int position, long delay) {
        pageDelays.put(position, delay);
    }

    /**
     * Must be set before setViewList, because the dots take their background from this id when
     * they are created.
     */
    public void setDotDrawableId(int dotDrawableId) {
        this.dotDrawableId = dotDrawableId;
    }

    public void setOnPageChangeCallback(ViewPager2.OnPageChangeCallback callback) {
        pageChangeCallback = callback;
    }

    /**
     * Takes an adapter position; the dot index is page - 1 because position 0 is the leading
     * snapshot. For page 2 with 3 dots, dot 1 is selected and the delay stored for real index 1 is
     * scheduled.
     */
    private void selectDot(int page) {
        final int count = dotLayout.getChildCount();
        int selectPosition = page - 1;
        // A position past the last dot, such as the trailing snapshot, leaves the dots unchanged.
        if (count > 0 && selectPosition < count) {
            for (int i = 0; i < count; i++) {
                View childAt = dotLayout.getChildAt(i);
                if (childAt != null) {
                    childAt.setSelected(i == selectPosition);
                }
            }
        }
        long delay = pageDelays.get(selectPosition);
        if (delay != 0) {
            // Removing first keeps at most one advance pending, so repeated selections do not
            // stack timers.
            handler.removeMessages(7);
            Message message = handler.obtainMessage(7);
            // The message carries the page it was scheduled for, so the handler advances from that
            // page rather than from whatever page is current when it fires.
            message.arg1 = page;
            handler.sendMessageDelayed(message, delay);
        }
    }

    /**
     * Uses the main looper because it moves the ViewPager2; what 7 is the only message it acts on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 7) {
                //切换角标
                handler.removeMessages(7);
                if (adapter == null) return;
                List<View> list = adapter.getDatas();
                if (list == null) return;
                // The modulo uses the full list size, snapshots included, so from the last real
                // page (size - 2) it scrolls to the trailing snapshot, which onPageSelected then
                // swaps for page 1.
                viewPager.setCurrentItem((msg.arg1 + 1) % list.size());
            }
        }
    };

    /**
     * An empty list hides the whole layout and leaves the adapter's current pages and dots as they
     * are. With more than one view, the adapter adds the two snapshot pages to the passed list
     * itself.
     */
    public void setViewList(List<View> datas) {
        if (datas.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        viewList = new ArrayList<>(datas);
        setVisibility(VISIBLE);
        // Cancels the timer of the previous list; the adapter re-arms it when it selects page 1.
        handler.removeMessages(7);
        adapter.upDateData(datas);
    }

    /**
     * Only cancels the pending advance; the next page selection, a drag that ends on the same
     * page, or a reattach schedules it again.
     */
    public void stopAutoScroll() {
        handler.removeMessages(7);
    }

    @Override
    protected void onAttachedToWindow() {
        // Re-arms, for whatever page is current, the auto-advance that onDetachedFromWindow
        // cancelled.
        super.onAttachedToWindow();
        List<View> list = adapter.getDatas();
        if (list != null && list.size() >= 4) {
            selectDot(viewPager.getCurrentItem());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The handler runs on the main looper whether or not this view is attached, so without
        // this it would keep moving a pager that is off screen.
        handler.removeMessages(7);
        super.onDetachedFromWindow();
    }

    public List<View> getViewList() {
        return viewList;
    }

    /**
     * 填充适配器
     */
    class PollingAdapter extends BaseRecyclerAdapter<View> {


        public PollingAdapter(Context context, int layoutId, List<View> list) {
            super(context, layoutId, list);
        }

        @Override
        public void upDateData(List<View> datas) {
            int size = datas.size();
            boolean isMultipleData = size > 1;
            // Old dots are removed on every call, so a single-view list leaves no dots from an
            // earlier list behind.
            dotLayout.removeAllViews();
            if (isMultipleData) {
                for (int i = 0; i < size; i++) {
                    View view = new View(context);
                    view.setBackgroundResource(dotDrawableId);
                    view.setSelected(false);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dp2px(mContext, 8), DensityUtil.dp2px(mContext, 8));
                    params.gravity = Gravity.CENTER;
                    params.leftMargin = DensityUtil.dp2px(mContext, 13);
                    view.setLayoutParams(params);
                    dotLayout.addView(view);
                }
                dotLayout.setVisibility(VISIBLE);
                // 前后各创建一张截屏
                List<View> borderList = new ArrayList<>();
                borderList.add(datas.get(size - 1));
                borderList.add(datas.get(0));
                for (int i = 0; i < borderList.size(); i++) { //这个循环只执行两次
                    View view = borderList.get(i);
                    ImageView imageView = new ImageView(context);
                    // The snapshot may come back null, for example for a view that has not been
                    // drawn yet; the ImageView then stays empty and onBindViewHolder fills it when
                    // that copy is bound.
                    fillSimulateView(view, imageView);
                    //将最后一页作为第一页，将第一页作为最后一页
                    if (i == 0) {
                        datas.add(0, imageView);
                    } else {
                        datas.add(imageView);
                    }
                }
            }

            super.upDateData(datas);

            if (isMultipleData) {
                // Starts on the first real view. setCurrentItem reports no selection when position
                // 1 is already current, so selectDot is called directly; because selectDot removes
                // the pending message first, a second call from onPageSelected does not add a
                // second timer.
                viewPager.setCurrentItem(1, false);
                if (viewPager.getCurrentItem() == 1) {
                    selectDot(1);
                }
            }
        }

        private void fillSimulateView(View view, ImageView imageView) {
            // Draws the view into a bitmap; when that yields null, the ImageView is left as it
            // was.
            Bitmap bitmap = ViewUtil.getBitmapFromView(view);
            Log.d(TAG, "fillSimulateView: " + bitmap);
            if (bitmap != null) {
                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                ImageUtil.setImageSrc(imageView, drawable, "simulateView");
            }
        }

        @Override
        public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // ViewPager2 requires each page to fill it, so the item view is forced to MATCH_PARENT
            // whatever the layout resource declares.
            IconViewHolder created = super.onCreateViewHolder(parent, viewType);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            created.itemView.setLayoutParams(params);
            return created;
        }

        @Override
        public void onBindViewHolder(IconViewHolder holder, int position) {
            // Pages are the caller's own View objects, not inflated copies, so each is moved into
            // whichever holder is being bound.
            View view = mDatas.get(position);
            ViewGroup parent = (ViewGroup) view.getParent();
            if (getItemCount() > 1) {
                // Empty snapshots are refilled from their real views: position 0 mirrors the last
                // real view at count - 2, and the last position mirrors the first real view at 1.
                // With 5 items, position 0 copies index 3 and position 4 copies index 1.
                if (position == 0 && view instanceof ImageView) {
                    ImageView imageView = (ImageView) view;
                    if (imageView.getDrawable() == null) {
                        View real = mDatas.get(getItemCount() - 2);
                        fillSimulateView(real, imageView);
                    }
                } else if (position == getItemCount() - 1 && view instanceof ImageView) {
                    ImageView imageView = (ImageView) view;
                    if (imageView.getDrawable() == null) {
                        View real = mDatas.get(1);
                        fillSimulateView(real, imageView);
                    }
                }
            }
            LogUtil.d(TAG, "onBindViewHolder: " + parent + ", " + view + ", " + position);
            // A view can have only one parent, so it is detached from the holder it was last bound
            // to before being added here, and the holder is cleared so it shows this page alone.
            if (parent != null) {
                parent.removeView(view);
            }
            ((ViewGroup) holder.itemView).removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            ((ViewGroup) holder.itemView).addView(view, params);
        }
    }

}
