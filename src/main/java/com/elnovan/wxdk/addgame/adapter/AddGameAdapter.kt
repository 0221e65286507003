/*
 * Feeds a RecyclerView with one flat list made of three sections in a fixed order: hot apps, then
 * recently added apps, then an alphabetically grouped list. setData replaces all three lists and
 * redraws. getItemViewType maps a flat position to its section, and onBindViewHolder subtracts the
 * sizes of the earlier sections to reach the index within that section. onAttachedToRecyclerView
 * stores the view so that scrollToLetter can jump to a letter. getSortLetter and scrollToLetter
 * rely on the same section order.
 */
package com.elnovan.wxdk.addgame.adapter

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.elnovan.wxdk.AppInfo
import com.elnovan.wxdk.R
import com.elnovan.wxdk.util.LogUtil
import java.util.ArrayList
import java.util.Locale

class AddGameAdapter : RecyclerView.Adapter<ViewHolder>() {
    private var recyclerView: RecyclerView? = null
    /**
     * Receives the flat adapter position, not the index inside a section, together with the tapped
     * item.
     */
    private var itemClickListener: ((Int, AppInfo) -> Unit)? = null
    fun setOnItemClickListener(listener: ((Int, AppInfo) -> Unit)?) {
        itemClickListener = listener
    }


    private val hotList: ArrayList<AppInfo> = ArrayList()

    private val recentList: ArrayList<AppInfo> = ArrayList()

    private val sortedList: ArrayList<AppInfo> = ArrayList()

    private var hidden: Boolean = false

    @SuppressLint("NotifyDataSetChanged")
    fun setData(
        setSortedList: List<AppInfo>?,
        setHotList: List<AppInfo>?,
        setRecentList: List<AppInfo>?
    ) {
        // Each list is copied into the adapter's own list, so later changes to the caller's lists
        // are not seen until setData runs again. A null argument becomes an empty section.
        sortedList.clear()
        sortedList.addAll(setSortedList ?: emptyList())
        hotList.clear()
        hotList.addAll(setHotList ?: emptyList())
        recentList.clear()
        recentList.addAll(setRecentList ?: emptyList())
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // All three view types inflate the same layout. The holder class alone decides which parts
        // of it are shown.
        val view = inflater.inflate(R.layout.ye6, parent, false)
        when (viewType) {
            TYPE_HOT -> {
                return HotViewHolder(view)
            }
            TYPE_RECENT -> {
                return RecentViewHolder(view)
            }
            else -> return SortedViewHolder(view)
        }
    }

    /**
     * Worked example: with 3 hot, 2 recent and 10 sorted items, position 1 is hot index 1,
     * position 4 is recent index 4-3=1, and position 5 is sorted index 5-3-2=0.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder is SortedViewHolder) {
            val appInfo = sortedList[position - getHotCount2() - getRecentCount2()]
            // hasHot tells the first sorted row which section title to show and whether to show
            // its top fill.
            holder.bind(
                appInfo,
                position - getHotCount2() - getRecentCount2(),
                sortedList,
                hotList.isNotEmpty()
            )
            holder.getItemView().setOnClickListener {
                itemClickListener?.invoke(
                    position,
                    appInfo
                )
            }
        } else if (holder is RecentViewHolder) {
            val appInfo = recentList.get(position - getHotCount2())
            val index = position - getHotCount2()
            holder.bind(appInfo, if (index < 0) 0 else index, recentList)
            holder.getItemView().setOnClickListener {
                itemClickListener?.invoke(position, appInfo)
            }
        } else if (holder is HotViewHolder) {
            val appInfo = hotList[position]
            holder.bind(appInfo, position, hotList)
            holder.getItemView().setOnClickListener {
                itemClickListener?.invoke(position, appInfo)
            }
        }
    }

    override fun getItemCount(): Int {
        // The total is the sum of the three section sizes, which matches the offsets used when
        // binding; the example above gives 15 rows.
        return if (hidden) 0 else sortedList.size + getHotCount2() + getRecentCount2()
    }


    private fun getHotCount2(): Int {
        return hotList.size
    }

    private fun getRecentCount2(): Int {
        return recentList.size
    }

    /**
     * Positions are tested in section order. Positions below the hot count are hot, the next
     * recent-count positions are recent, and everything after is sorted. With no hot and no recent
     * items, every position is TYPE_SORTED.
     */
    override fun getItemViewType(position: Int) = when {
        position < getHotCount2() -> TYPE_HOT
        recentList.isNotEmpty() && position >= getHotCount2() && position < getHotCount2() + getRecentCount2() -> TYPE_RECENT
        else -> TYPE_SORTED
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    /**
     * Finds the first sorted item whose uppercased first sort letter equals selectLetter, then
     * scrolls to it. If no letter matches, or the adapter is not attached yet, the scroll position
     * does not change.
     */
    fun scrollToLetter(selectLetter: String) {
        val recyclerView = this.recyclerView ?: return

        val data = sortedList
        var targetIndex = -1
        for (i in data.indices) {
            val appInfo = data[i]
            val inital = if (!TextUtils.isEmpty(appInfo.getSortLetters()))
                appInfo.getSortLetters().substring(0, 1).uppercase(Locale.getDefault()) else ""

            LogUtil.log(
                "AddGameAdapter",
                "i:_$i inital:_${inital} slideBarSection:_$selectLetter data_size:_${data.size}"
            )
            if (inital == selectLetter) {
                targetIndex = i
                val adapterPosition =
                    i + getHotCount2() + getRecentCount2()//此处要跳过高亮tap和最近添加的tap
                val itemCount = itemCount//越界保护
                if (adapterPosition < itemCount) {
                    targetIndex = adapterPosition
                }
                break
            }

        }
        if (targetIndex == -1) {
            return
        }

        val layoutManager = recyclerView.layoutManager
        if (layoutManager is LinearLayoutManager) {
            // Offset 0 puts the target row at the top edge. The plain scrollToPosition fallback
            // only brings the row into view.
            layoutManager.scrollToPositionWithOffset(targetIndex, 0)
        } else {
            recyclerView.scrollToPosition(targetIndex)
        }
    }

    /**
     * Every position in the hot and recent sections returns the same fixed label. A sorted
     * position returns its item's first sort letter, uppercased, or "" when the item has none or
     * the sorted list is empty.
     */
    fun getSortLetter(position: Int): String {
        if (position < getHotCount2() + getRecentCount2()) {
            return "热"
        }

        val data = sortedList

        if (data.isEmpty()) {
            return ""
        }

        val adapterIndex = position - getHotCount2() - getRecentCount2()
        val item = data[adapterIndex]
        return if (!TextUtils.isEmpty(item.getSortLetters()))
            item.getSortLetters().substring(0, 1).uppercase(Locale.getDefault()) else ""
    }

    /**
     * These values only need to be distinct. getItemViewType produces them and onCreateViewHolder
     * reads them.
     */
    companion object {
        private const val TYPE_SORTED = 1
        private const val TYPE_HOT = 0
        private const val TYPE_RECENT = 2
    }


}
