/*
 * Binds one row of the recently-added section, using the same item layout as the other holders.
 * Construction finds the views and styles the add button once. Each bind resets header, fill and
 * divider visibility, because a recycled row may carry state from another item. The adapter passes
 * an index already reduced by the hot-section size, so index 0 is the first recent row and gets
 * the section title. Missing icons are fetched from package info and cached on the AppInfo itself.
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

class RecentViewHolder(view : View) : RecyclerView.ViewHolder(view) {
    private val context = view.context
    private val headerLayout : View
    private val header2Layout : View
    private val itemLayout : View
    private val header2Text : TextView
    private val addGameIcon : ImageView
    private val addGameText : TextView
    private val addGameButton : View
    private val divider : View

    private val topFill : View?
    private val header2FillBottom : View?
    private val header2FillTop : View?
    init {
        // Each required view is fetched with !!, so a layout without it throws here rather than
        // later in bind.
        headerLayout = view.findViewById(R.id.game_item_header_layout)!!;
        header2Layout = view.findViewById(R.id.game_item_header2_layout)!!;
        itemLayout = view.findViewById(R.id.game_item_ll)!!;
        header2Text = view.findViewById(R.id.game_item_header2)!!;
        addGameIcon = view.findViewById(R.id.add_game_iv)!!;
        addGameText = view.findViewById(R.id.add_game_tv)!!;
        addGameButton = view.findViewById(R.id.add_game_btn)!!;
        divider = view.findViewById(R.id.list_divider)!!;

        // Optional spacers found by resource name; any of them may be null.
        topFill = ViewUtil.findView(com.android.app.util.resource.ResourceUtil.getId(context, "top_fill"), view);
        header2FillBottom = ViewUtil.findView(com.android.app.util.resource.ResourceUtil.getId(context, "game_item_header2_fill_bottom"), view);
        header2FillTop = ViewUtil.findView(com.android.app.util.resource.ResourceUtil.getId(context, "game_item_header2_fill_top"), view);

        addGameIcon.setImageResource(R.drawable.default_icon)
        // The background is cleared first, so the ImageButton or Button branch below decides what
        // the button shows.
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

    fun bind(sg : AppInfo, position : Int, whiteList : List<AppInfo>) {
        ViewUtil.setVisiable(topFill, View.GONE);

        ViewUtil.setVisiable(header2FillBottom, View.VISIBLE);
        ViewUtil.setVisiable(header2FillTop, View.GONE);
        // Only the first recent row shows header2Layout with the recent_added_app title and swaps
        // the top and bottom fills. The letter header stays hidden on every recent row.
        if(position == 0){
            ViewUtil.setVisiable(header2FillBottom, View.GONE);
            ViewUtil.setVisiable(header2FillTop, View.VISIBLE);
            headerLayout.visibility = View.GONE
            header2Layout.visibility = View.VISIBLE
            header2Text.text = context.resources.getString(R.string.recent_added_app);
        } else {
            header2Layout.visibility = View.GONE
            headerLayout.visibility = View.GONE
        }
        // whiteList is the recent list, so the divider is hidden on its last row. With a single
        // item, the divider never shows.
        if (position < (whiteList.size - 1)) {
            divider.visibility = View.VISIBLE
        } else {
            divider.visibility = View.GONE
        }

        var icon: Drawable? = sg.icon
        // The icon is loaded at most once per AppInfo. A successful load is kept in sg.icon. A
        // failure is printed and leaves sg.icon null, so the next bind tries again.
        if (icon == null) {
            try {
                var packageInfo: PackageInfo?=PackageHelper.getPackageInfo(sg.packageName)
                if (packageInfo==null){
                    packageInfo= com.android.pkg.PackageUtil.getPackageInfo(context, sg.packageName, false)
                }
                if (packageInfo != null) {
                    sg.icon =  GameUtil.loadIcon(packageInfo.applicationInfo, context.packageManager)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        addGameIcon.setImageDrawable(sg.icon)
        addGameText.text = sg.appName
        // Left non-clickable so the button does not take the tap. The adapter's listener is
        // attached to itemLayout instead.
        addGameButton.isClickable = false
    }
}
