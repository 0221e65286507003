/*
 * Hosts a two-tab ranking screen: once the view exists it finds a ViewPager and a
 * PagerSlidingTabStrip, creates one RankingListFragment per RankingTab, and binds them through
 * RankingPagerAdapter so the strip shows each tab's title. A receiver is registered in
 * onViewCreated and unregistered in onDestroyView. While registered, it reruns initData whenever
 * the package-prefixed update action arrives, and initData's guards stop those reruns from adding
 * tabs. onDestroyView empties the tab and fragment lists and resets the loaded flag, so a
 * recreated view builds everything afresh.
 */
package com.galtenor.kxqp.yingyongbao.ui.imp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.mibelor.multiaid.support.ScreenUtil;
import com.galtenor.kxqp.ui.BaseFragment;
import com.galtenor.kxqp.yingyongbao.HotItemLoader;
import com.galtenor.kxqp.yingyongbao.HotSource;
import com.galtenor.kxqp.yingyongbao.NewestItemLoader;
import com.galtenor.kxqp.yingyongbao.NewestSource;
import com.galtenor.kxqp.yingyongbao.RankingDataSource;
import com.galtenor.kxqp.yingyongbao.RankingItemLoader;

import java.util.ArrayList;
import java.util.List;

public class RankingGroupFragment extends BaseFragment {
    private ArrayList<RankingTab> tabs = new ArrayList();
    private ViewPager viewPager;
    private List<Fragment> fragments = new ArrayList();
    private PagerSlidingTabStrip tabStrip;
    private MyReceiver receiver = new MyReceiver();
    private List<Integer> pageIds = new ArrayList();
    /**
     * Set by the first initData call and reset only in onDestroyView, so repeated update
     * broadcasts during one view's life do nothing.
     */
    private boolean dataLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return ScreenUtil.inflateLayout(mContext, "ranking_group_fragment");
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registerReceiver call at the end of onViewCreated; each created view
        // registers once and is unregistered once here.
        mContext.unregisterReceiver(receiver);
        // Resetting the flag without clearing the lists would make the next initData append to the
        // old ones, giving four tabs instead of two.
        dataLoaded = false;
        tabs.clear();
        fragments.clear();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            viewPager = (ViewPager) view.findViewById(ScreenUtil.getViewId(mContext, "viewPager"));
            tabStrip = (PagerSlidingTabStrip) view.findViewById(ScreenUtil.getViewId(mContext, "tabs"));
            tabStrip.setShouldExpand(true);

            initData();
        }

        IntentFilter filter = new IntentFilter();
        // The action is prefixed with the package name, and MyReceiver builds the same string to
        // match it.
        filter.addAction(mContext.getPackageName() + ".action.update.page");
        mContext.registerReceiver(receiver, filter);
    }

    /**
     * Builds the two ranking tabs at most once per created view; returns early when the pager
     * already shows more than one child or dataLoaded is set, so an update broadcast does not
     * append duplicate tabs.
     */
    private void initData() {
        Log.d("RankingGroupFragment", "initData: " + viewPager.getChildCount());
        // A second guard besides dataLoaded: a pager that already holds more than one child view
        // is treated as populated.
        if (viewPager.getChildCount() > 1) {
            return;
        }

        if (dataLoaded) {
            return;
        }

        dataLoaded = true;

        tabs.add(new RankingTab("热门应用", 1));
        tabs.add(new RankingTab("装机必备", 0));

        for (int i = 0; i < tabs.size(); i++) {
            RankingTab tab = tabs.get(i);
            RankingListFragment fragment = new RankingListFragment();
            Bundle args = new Bundle();
            // The tab's type (1 or 0) travels to the list fragment as the "key" argument.
            args.putInt("key", tab.type);
            fragment.setArguments(args);
            tab.fragment = fragment;
            fragments.add(fragment);
        }

        RankingPagerAdapter adapter = new RankingPagerAdapter(getChildFragmentManager(), fragments, tabs);
        viewPager.setAdapter(adapter);
        // Up to four pages on each side stay alive, so with two tabs neither page is destroyed
        // when the user swipes.
        viewPager.setOffscreenPageLimit(4);

        // With the two tabs built above, size is 2, so the else branch runs: tabs stretch to fill
        // the width with padding 10.
        if (fragments != null && fragments.size() > 4) {
            tabStrip.setShouldExpand(false);
            tabStrip.setTabPaddingLeftRight(24);
        } else {
            tabStrip.setShouldExpand(true);
            tabStrip.setTabPaddingLeftRight(10);
        }
        tabStrip.setAllCaps(false);
        tabStrip.setDividerColor(Color.TRANSPARENT);
        tabStrip.setIndicatorColor(Color.WHITE);
        // The strip takes its titles and tab count from the pager's adapter, so the adapter must
        // be set before this call.
        tabStrip.setViewPager(viewPager);
        // The listener is given to the strip rather than the pager because the strip installs
        // itself as the pager's listener and forwards the page events.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The bounds check keeps a selected position beyond the entries in pageIds from
                // throwing in get.
                if (position < pageIds.size()) {
                    Log.d("RankingGroupFragment", "rankStatisticsGS onPageSelected: " + position + "\t" + pageIds.get(position));
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Holds the same list objects as the enclosing fragment rather than copies, so clearing them
     * in onDestroyView also changes what getCount and getItem return.
     */
    public class RankingPagerAdapter extends FragmentPagerAdapter {
        List<Fragment> fragments;
        ArrayList<RankingTab> tabs;

        public RankingPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments, ArrayList<RankingTab> tabs) {
            super(fragmentManager);
            this.fragments = fragments;
            this.tabs = tabs;
        }


        @Override
        public int getCount() {
            return fragments.size();
        }


        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the child FragmentManager holds no
            // fragment for the position yet, so the prebuilt instance is handed over.
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).title;
        }
    }

    /**
     * Pairs a display title with a type code; the static factories turn that code into the
     * matching data source and item loader.
     */
    public static class RankingTab {
        public String title;
        public RankingListFragment fragment;
        public int type;

        public RankingTab(String title, int type) {
            this.title = title;
            this.type = type;
        }

        // Unknown tab types fall back to the type 0 implementation
        public static RankingDataSource createDataSource(int type) {
            switch (type) {
                case 0:
                    return new NewestSource();
                case 1:
                    return new HotSource();
                default:
                    return new NewestSource();
            }
        }

        /**
         * Uses the same mapping as createDataSource: 1 gives the hot loader, and 0 or any other
         * value gives the newest loader.
         */
        public static RankingItemLoader createItemLoader(int type) {
            switch (type) {
                case 0:
                    return new NewestItemLoader();
                case 1:
                    return new HotItemLoader();
                default:
                    return new NewestItemLoader();
            }
        }
    }

    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is compared against the string registered in onViewCreated, so any other
            // action leaves the tabs untouched.
            if ((context.getPackageName() + ".action.update.page").equals(action)) {
                initData();
            }
        }
    }
}
