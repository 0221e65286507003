/*
 * Loads two kinds of non-standard ad views and shows them in a grid RecyclerView and in a
 * ViewPollingLayout. loadNonStandardAd checks a chain of gate conditions, then initialises both
 * strategies and asks each one to load. Each strategy's result comes back through a callback that
 * switches to the UI thread, then either hides that strategy's container on an empty result or
 * fills it. The grid uses one adapter that places the returned View objects straight into item
 * layouts. destroy and onPause pass through to both strategies.
 */
package com.android.app.content.avds

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.app.content.avds.banner.view.ViewPollingLayout
import com.galtenor.kxqp.util.AbTestUtil
import com.galtenor.kxqp.util.ThreadUtil
import com.elnovan.wxdk.R
import com.elnovan.wxdk.settings.ActivityCheck
import com.elnovan.wxdk.ad.banner.AdConvertHelper
import com.elnovan.wxdk.ad.banner.CommonRecyclerAdapter
import com.elnovan.wxdk.ad.banner.IconViewHolder
import com.elnovan.wxdk.ad.banner.ShareUtil2
import com.elnovan.wxdk.pay.alipay.PU
import com.elnovan.wxdk.util.LogUtil
import kotlin.math.min

class NonStandardManager(val context: Context, val mGourdRecycler: RecyclerView, val mViewPollingLayout: ViewPollingLayout) {
    /**
     * Both strategies are created on first use, whether that is loadNonStandardAd, destroy or
     * onPause.
     */
    private val mGourdAvdStrategy by lazy { GourdAvdStrategy() }
    private val mThroughAvdStrategy by lazy { ThroughAvdStrategy() }

    /**
     * The items are ready-made Views, not data, so each bind moves the item View into the holder's
     * root layout.
     */
    private val mGourdRecyclerAdapter = object : CommonRecyclerAdapter<View>(context, R.layout.im4, arrayListOf()) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IconViewHolder {
            val holder = super.onCreateViewHolder(parent, viewType)
            val layoutParams = holder.itemView.layoutParams
            // Overrides the inflated size so each item fills the width of its grid cell.
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            return holder
        }

        override fun onBindViewHolder(holder: IconViewHolder, position: Int) {
            val view = mDatas[position]
            // a view can only have one parent, so detach it from the previous holder first
            if (view.parent != null) {
                val parent = view.parent as ViewGroup
                parent.removeView(view)
            }
            val rootView = holder.itemView as ViewGroup

            // A recycled holder may still hold the View from an earlier bind, so it is cleared to
            // hold only the current item.
            rootView.removeAllViews()
            rootView.addView(view, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    companion object {
        private const val TAG = "NonStandardManager"
    }

    // 加载非标准广告
    // 先进行广告开关判断
    fun loadNonStandardAd() {
        // If any gate blocks, the method returns before init, so neither container's visibility is
        // changed.
        if (ActivityCheck.isChecking(context) || PU.isYoungMan(context) || ActivityCheck.isNewMan(context)
            || !ShareUtil2.checkOldMan(context, 10) || !AbTestUtil.isOpen(context)
            || AdConvertHelper().isConverting(context)
        ) return

        mGourdAvdStrategy.init(context)
        mThroughAvdStrategy.init(context)

        //init false
        if (mGourdAvdStrategy.nonSResultMap.isEmpty()) {
            // Hidden up front when init produced no entries; a non-empty load result in the
            // callback makes it visible again.
            mGourdRecycler.visibility = View.GONE
        }
        mGourdAvdStrategy.loadNonStandardAd(context) {
            Log.d(TAG, "mGourdAvdStrategy onResult: $it")

            //load false
            ThreadUtil.runOnUiThread {
                if (it.isEmpty()) {
                    mGourdRecycler.visibility = View.GONE
                    return@runOnUiThread
                }
                mGourdRecycler.visibility = View.VISIBLE
                val spanCount = mGourdAvdStrategy.gourdSpanCount
                LogUtil.debug(TAG, "loadNonStandardAd: spanCount=$spanCount")
                // GridLayoutManager rejects a span count below 1, so a zero count leaves the grid
                // visible with its earlier layout manager and data.
                if (spanCount == 0) {
                    return@runOnUiThread
                }
                // Columns are capped at five: a span count of 8 gives 5 columns, and 3 gives 3.
                val layoutManager = GridLayoutManager(context, min(5, spanCount))
                mGourdRecycler.layoutManager = layoutManager
                mGourdRecycler.adapter = mGourdRecyclerAdapter
                mGourdRecyclerAdapter.upDateData(it)
            }
        }

        //init false
        if (mThroughAvdStrategy.nonSResultMap.isEmpty()) {
            mViewPollingLayout.visibility = View.GONE
        }
        mThroughAvdStrategy.loadNonStandardAd(context) {
            Log.d(TAG, "mThroughAvdStrategy onResult: $it")

            //load false
            ThreadUtil.runOnUiThread {
                if (it.isEmpty()) {
                    mViewPollingLayout.visibility = View.GONE
                    return@runOnUiThread
                }
                mViewPollingLayout.visibility = View.VISIBLE
                // Entries are read by page index from 0 to size - 1, and per-page delays are only
                // set when there are at least two pages; a refresh of 0 keeps that page's default
                // delay.
                val resultList = mThroughAvdStrategy.nonSResultMap
                if (resultList.size > 1) {
                    for (i in 0 until resultList.size) {
                        resultList[i]?.nonStandardBean?.let { bean ->
                            val refresh = bean.refresh
                            LogUtil.debug(TAG, "onPageSelected: refresh=$refresh")
                            if (refresh != 0L) {
                                mViewPollingLayout.setPageDelay(i, refresh)
                            }
                        }
                    }
                }
                // The delays are set before the views are handed over.
                mViewPollingLayout.setViewList(it)
            }
        }
    }

    /**
     * Only hides the containers; the strategies are not paused or destroyed.
     */
    fun hideNonStandardView() {
        mGourdRecycler.visibility = View.GONE
        mViewPollingLayout.visibility = View.GONE
    }

    fun destroy() {
        mGourdAvdStrategy.destroy()
        mThroughAvdStrategy.destroy()
    }

    fun onPause() {
        mGourdAvdStrategy.onPause()
        mThroughAvdStrategy.onPause()
    }

}
