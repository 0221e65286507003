/*
 * Draws a vertical column of index characters, one per equal-height row, and turns touches on it
 * into row selections. onMeasure splits the measured height evenly over the indexes array. onDraw
 * paints each row in the highlight color or in textColor. dispatchTouchEvent maps the touch's y to
 * a row, stores that character in highlightStart, redraws and notifies the IndexListener. A
 * Chinese character in the first row is drawn as a small triangle instead of text.
 */
package com.galtenor.kxqp.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

/**
 * 自定义侧边字母索引栏
 */
class IndexView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // 自定义接口，处理触摸事件回调
    interface IndexListener {
        /**
         * 手指松开时回调
         */
        fun onTouchReleased()

        /**
         * 字母改变时回调
         *
         * @param letter 改变后的字母
         * @param index 该字母的索引
         */
        fun onLetterChanged(letter: Char, index: Int)
    }

    /**
     * The zero char is not in the default array, so indexOf returns -1 for it and no row counts as
     * highlighted.
     */
    private var highlightStart = 0.toChar() // 手指按下时，高亮的起始字母
    private var highlightEnd = 0.toChar() // 高亮的终止字母，手指抬起时清空

    private var listener: IndexListener? = null // 触摸事件监听接口

    private var viewWidth = 0 // 容器的宽度，即 View 的宽度
    private var viewHeight = 0 // 容器的高度，即 View 的高度
    private var itemHeight = 0 // 每一行字母的高度

    private val textSize = 10 // 普通字体大小，单位：dp

    private var indexes: CharArray = charArrayOf(
        '热',
        'A',
        'B',
        'C',
        'D',
        'E',
        'F',
        'G',
        'H',
        'I',
        'J',
        'K',
        'L',
        'M',
        'N',
        'O',
        'P',
        'Q',
        'R',
        'S',
        'T',
        'U',
        'V',
        'W',
        'X',
        'Y',
        'Z',
        '#'
    )

    /**
     * Row height is derived from the array size only in onMeasure, so a replacement of a different
     * length keeps the old row height until the view is measured again.
     */
    fun setIndexs(indexs: CharArray) {
        indexes = indexs
    }

    fun setmListener(listener: IndexListener?) {
        this.listener = listener
    }

    /**
     * Rows from start through end, inclusive, are highlighted, so ('B', 'D') colors B, C and D; if
     * end is missing or comes before start, only start is colored.
     */
    fun setHighlight(start: Char, end: Char) {
        highlightStart = start
        highlightEnd = end
        invalidate()
    }

    private var textColor: Int = Color.parseColor("#000000") // 普通字体颜色

    /**
     * The new color shows on the next redraw, since this setter does not invalidate.
     */
    fun setTextColor(textColor: Int) {
        this.textColor = textColor
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        MeasureSpec.getMode(widthMeasureSpec)
        MeasureSpec.getMode(heightMeasureSpec)

        viewWidth = MeasureSpec.getSize(widthMeasureSpec)
        viewHeight = MeasureSpec.getSize(heightMeasureSpec)

        // Integer division drops the remainder: 570 px over 28 rows gives 20 px rows and leaves 10
        // px unused at the bottom.
        itemHeight = viewHeight / indexes.size
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawLetters(canvas)
    }

    /**
     * 绘制所有字母
     *
     */
    private fun drawLetters(canvas: Canvas) {
        val paint = Paint()
        paint.textAlign = Paint.Align.CENTER

        val indexOf = indexes.indexOf(highlightStart)
        val lastIndexOf = indexes.indexOf(highlightEnd)
        Log.d("IndexView", "drawLetters: itemHeight:${indexOf}, ${lastIndexOf}, ${highlightStart}, ${highlightEnd}")

        for (i in indexes.indices) {
            if (indexOf != -1 && lastIndexOf != -1 && i >= indexOf && i <= lastIndexOf) {
                paint.color = Color.parseColor("#2196F3")
            } else if (indexOf != -1 && i == indexOf) {
                paint.color = Color.parseColor("#2196F3")
            } else {
                paint.color = textColor
            }

            // Only row 0 can become the triangle, which is drawn in a 6 dp box centered in the
            // view's width and in row 0's height.
            if (ChineseCharChecker.isChineseChar(indexes[i]) && i == 0) {
                val path = Path()
                val rect = Rect(
                    viewWidth / 2 - dipToPx(3), itemHeight / 2 - dipToPx(3),
                    viewWidth / 2 + dipToPx(3), itemHeight / 2 + dipToPx(3)
                )

                path.moveTo((rect.left + rect.right) / 2.toFloat(), rect.top.toFloat())
                path.lineTo(rect.left.toFloat(), rect.bottom.toFloat())
                path.lineTo(rect.right.toFloat(), rect.bottom.toFloat())

                canvas.drawPath(path, paint)

            } else {
                // At density 3 this is 30 px; with itemHeight 40 the baseline of row 0 is then 40
                // - 5 = 35 and that of row 1 is 75.
                paint.textSize = dipToPx(textSize).toFloat()

                // itemHeight * (i + 1) 个字母高度的总体长度
                // - (itemHeight - paint.getTextSize()) / 2 最终字头与基线之间的距离
                // 即一个字母的高度 - 该字字体高度，并乘以 1/2
                canvas.drawText(
                    indexes, i, 1,
                    (viewWidth / 2).toFloat(),
                    itemHeight * (i + 1) - (itemHeight - paint.textSize) / 2, paint
                )
            }
        }
    }

    /**
     * Every path returns true, so the view keeps the whole gesture. With itemHeight 40, y 95 gives
     * row 2, which is 'B' in the default array; a y below the view is clamped to the last row.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        var newY = event.y
        if (newY < 0) newY = 0f

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                var index = (newY / itemHeight).toInt() // 按下的字母索引，第几行
                if (indexes.isNotEmpty() && index >= indexes.size) { // 防止字母集合出现数组越界
                    index = indexes.size - 1
                }
                highlightStart = indexes[index] // 将按下的字母赋给 highlightStart
                listener?.onLetterChanged(highlightStart, index)
                invalidate() // 刷新绘制
                return true
            }

            // Moving within the same row fires no callback and no redraw.
            MotionEvent.ACTION_MOVE -> {
                var index = (newY / itemHeight).toInt() // 当前触摸的字母索引，第几行
                if (indexes.isNotEmpty() && index >= indexes.size) { // 防止字母集合出现数组越界
                    index = indexes.size - 1
                }
                val newChar = indexes[index] // 利用索引指定字母
                // 与之前按下的字母不等时
                if (newChar != highlightStart) {
                    highlightStart = newChar // 将当前字母赋给 highlightStart
                    listener?.onLetterChanged(highlightStart, index)
                    invalidate() // 刷新绘制
                }
            }

            // highlightStart is kept, so the last touched letter stays colored on its own.
            MotionEvent.ACTION_UP -> {
                highlightEnd = 0.toChar()
                invalidate()
                listener?.onTouchReleased()
            }

            else -> {}
        }

        return true
    }

    /**
     * dp 转 px
     *
     * @param dip dp 数字
     * @return 对应 px 值
     */
    private fun dipToPx(dip: Int): Int {
        // Scales by display density and truncates, so 3 dp at density 2.75 gives 8.25 and returns
        // 8.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip.toFloat(), resources.displayMetrics).toInt()
    }

    companion object ChineseCharChecker {
        /**
         * Tests against the CJK Unified Ideographs range U+4E00 to U+9FA5; the regex is compiled
         * on every call.
         */
        fun isChineseChar(char: Char): Boolean {
            val regex = "[\u4e00-\u9fa5]".toRegex()
            return char.toString().matches(regex)
        }
    }
}
