/*
 * Binds one row of the alphabetical section, grouping consecutive items by the uppercased first
 * character of their sort letters. bind asks isFirstOfLetter whether the previous item has a
 * different letter, to decide on the letter header. It asks isLastOfLetter whether the next item
 * differs, to hide the divider. Both index into the list the adapter passes, so position must be
 * the index within that list. The first row also carries the section title, whose wording and top
 * fill depend on whether a hot section exists. Icons are loaded on demand and cached on the
 * AppInfo.
 */
package com.elnovan.wxdk.addgame.adapter

import android.content.pm.PackageInfo
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.galtenor.kxqp.util.ResUtil
import com.galtenor.kxqp.util.ViewUtil
import com.elnovan.wxdk.AppInfo
import com.elnovan.wxdk.BackgroundUtil
import com.elnovan.wxdk.GameUtil
import com.elnovan.wxdk.R
import com.elnovan.wxdk.settings.PackageHelper

class SortedViewHolder(view : View) : RecyclerView.ViewHolder(view) {
    private val context = view.context
    private val headerLayout : View
    private val header2Layout : View
    private val itemLayout : View
    private val headerText : TextView
    private val header2Text : TextView
    private val addGameIcon : ImageView
    private val addGameText : TextView
    private val addGameButton : View
    private val divider : View

    private val topFill : View?
    private val header2FillBottom : View?
    private val header2FillTop : View?
    init {
        // The !! throws during construction if the layout lacks a required view. The three fill
        // views below are optional and nullable.
        headerLayout = view.findViewById(R.id.game_item_header_layout)!!;
        header2Layout = view.findViewById(R.id.game_item_header2_layout)!!;
        itemLayout = view.findViewById(R.id.game_item_ll)!!;
        headerText = view.findViewById(R.id.game_item_header)!!;
        header2Text = view.findViewById(R.id.game_item_header2)!!;
        addGameIcon = view.findViewById(R.id.add_game_iv)!!;
        addGameText = view.findViewById(R.id.add_game_tv)!!;
        addGameButton = view.findViewById(R.id.add_game_btn)!!;
        divider = view.findViewById(R.id.list_divider)!!;

        topFill = ViewUtil.findView(com.android.app.util.resource.ResourceUtil.getId(context, "top_fill"), view);
        header2FillBottom = ViewUtil.findView(com.android.app.util.resource.ResourceUtil.getId(context, "game_item_header2_fill_bottom"), view);
        header2FillTop = ViewUtil.findView(com.android.app.util.resource.ResourceUtil.getId(context, "game_item_header2_fill_top"), view);

        addGameIcon.setImageResource(R.drawable.default_icon)
        // The background is cleared before the button type decides whether dn6 becomes its
        // background or its top compound drawable.
        addGameButton.setBackgroundResource(0)
        if (addGameButton is ImageButton) {
            BackgroundUtil.setBackgroundDrawable(R.drawable.dn6, addGameButton, context)
        } else if (addGameButton is Button) {
            addGameButton.setCompoundDrawablesWithIntrinsicBounds(
                null,
                ResourcesCompat.getDrawable(view.resources, R.drawable.dn6, context.theme), null, null
            )
        }

        ViewUtil.setBgDrawable(itemLayout, ResUtil.getDrawable(context, R.drawable.tz1), "itemLl")
    }

    fun getItemView() : View {
        return itemLayout
    }

    /**
     * Example with first letters A, a, B. Row 0 gets header A and the section title. Row 1 has no
     * header and hides its divider because B follows. Row 2 gets header B and keeps its divider,
     * since it is the last row of the list.
     */
    fun bind(data : AppInfo, position : Int, list : List<AppInfo>, hasHot : Boolean) {
        ViewUtil.setVisiable(topFill, View.GONE);
        ViewUtil.setVisiable(header2FillBottom, View.VISIBLE);
        ViewUtil.setVisiable(header2FillTop, View.GONE);
        // A row starting a new letter group shows the letter header. At index 0 the section title
        // is also shown in header2Layout.
        if (isFirstOfLetter(data, list, position)) {
            if(position == 0) {
                headerLayout.visibility = View.VISIBLE
                header2Layout.visibility = View.VISIBLE
                // The header keeps the character's original case, while the grouping checks
                // compare uppercased characters.
                val initial = data.getSortLetters().substring(0, 1);
                headerText.text = initial
                // The count in the title is the size of the whole sorted list: 10 items give the
                // all_app string followed by (10).
                if (!hasHot) {
                    header2Text.text = context.resources.getString(R.string.all_app) +
                        "(" + list.size + ")"
                } else {
                    // topFill is shown only on this first row, and only when hot items exist.
                    // Every bind hides it at the start.
                    ViewUtil.setVisiable(topFill, View.VISIBLE);
                    header2Text.text = context.resources.getString(R.string.other_app) +
                        "(" + list.size + ")"
                }
            } else {
                headerLayout.visibility = View.VISIBLE
                header2Layout.visibility = View.GONE
                val initial = data.getSortLetters().substring(0, 1);
                headerText.text = initial
            }
        } else {
            headerLayout.visibility = View.GONE
            header2Layout.visibility = View.GONE
        }

        if (isLastOfLetter(data, list, position)) {
            divider.visibility = View.GONE;
        } else {
            divider.visibility = View.VISIBLE
        }

        var icon: Drawable? = data.icon
        // The icon is cached on data.icon after the first successful load. A failure is printed,
        // and the next bind tries again.
        if (icon == null) {
            try {
                var packageInfo: PackageInfo?=PackageHelper.getPackageInfo(data.packageName)
                if (packageInfo==null){
                    packageInfo= com.android.pkg.PackageUtil.getPackageInfo(context, data.packageName, false)
                }
                if (packageInfo != null) {
                    data.icon =  GameUtil.loadIcon(packageInfo.applicationInfo, context.packageManager)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        addGameIcon.setImageDrawable(data.icon)
        addGameText.text = data.appName
        // Left non-clickable so taps are handled by the row listener that the adapter sets on
        // itemLayout.
        addGameButton.isClickable = false
    }

    private fun isFirstOfLetter(
        data : AppInfo,
        list : List<AppInfo>,
        position : Int
    ) : Boolean {
        //首字母
        if (position == 0) {
            return true
        }
        // Past the position 0 check, position - 1 is a valid index whenever position lies within
        // the list.
        val prev = list[position - 1]
        val prevLetter = Character.toUpperCase(prev.getSortLetters().get(0));
        val curLetter = Character.toUpperCase(data.getSortLetters().get(0));
        return curLetter != prevLetter
    }

    private fun isLastOfLetter(
        data : AppInfo,
        list : List<AppInfo>,
        position : Int
    ) : Boolean {
        //列表最后一项不算作字母分组的末尾
        if (position == list.size - 1) {
            return false
        }
        // The check above ensures that position + 1 is still within the list.
        val next = list[position + 1]
        val nextLetter = Character.toUpperCase(next.getSortLetters().get(0));
        val curLetter = Character.toUpperCase(data.getSortLetters().get(0));
        return curLetter != nextLetter
    }
}
