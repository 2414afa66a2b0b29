/*
 * Inflates a card layout into this frame and makes the card grow each time it is tapped, scaling
 * from its bottom-left corner. Child views are looked up through a lazily built id-to-view map, so
 * repeated lookups skip findViewById.
 */
package com.jalnoren.plugin.parentcenter.widget.card

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.jalnoren.plugin.parentcenter.R

/**
 * 课程卡片View。
 */
class CourseCardView : FrameLayout {
    private var viewCache: HashMap<Int, View?>? = null

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.view_course_card, this)

        // Posted so it runs after layout, when the card's height is known; the pivot becomes the
        // card's bottom-left corner, and this view's layout width value is raised by 10.
        getCachedView(R.id.rel_card)!!.post(object : Runnable {
            override fun run() {
                getCachedView(R.id.rel_card)!!.pivotX = 0.0f
                getCachedView(R.id.rel_card)!!.pivotY = getCachedView(
                    R.id.rel_card
                )!!.height.toFloat()
                layoutParams.width += 10
            }
        })

        getCachedView(R.id.rel_card)!!.setOnClickListener {
            scaleCard()
        }
    }

    private fun scaleCard() {
        // 卡片放大
        getCachedView(R.id.rel_card)!!.scaleX = getCachedView(R.id.rel_card)!!.scaleX + (0.1f)
        getCachedView(R.id.rel_card)!!.scaleY = getCachedView(R.id.rel_card)!!.scaleY + (0.1f)
    }


    /**
     * 获取缓存View，缓存中没有时通过findViewById查找并加入缓存
     *
     * @param id R.id.x
     * @return 缓存view
     */
    fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A null entry, whether absent or stored after a failed lookup, triggers findViewById
        // again, so only views that were found are reused.
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    /**
     * 清空View缓存
     */
    fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }
}
