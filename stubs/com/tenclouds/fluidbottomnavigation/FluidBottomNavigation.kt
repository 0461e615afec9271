// Stand-in for com.tenclouds:fluidbottomnavigation (not served by any registry): a bottom bar of
// equal tabs, icon over title; tapping a tab selects it and calls back its position. The first
// tab starts selected.
package com.tenclouds.fluidbottomnavigation

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.tenclouds.fluidbottomnavigation.listener.OnTabSelectedListener

/**
 * Builds one equal-width TextView per item and dims unselected tabs to half alpha; setItems
 * selects tab 0 without calling the listener, while selectTab ignores out-of-range positions and
 * notifies it.
 */
class FluidBottomNavigation(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var onTabSelectedListener: OnTabSelectedListener? = null
    var selectedTabPosition = 0
        private set

    init {
        orientation = HORIZONTAL
    }

    fun setItems(items: List<FluidBottomNavigationItem>) {
        removeAllViews()
        items.forEachIndexed { position, item ->
            val tab = TextView(context)
            tab.text = item.title
            tab.gravity = Gravity.CENTER
            tab.setCompoundDrawablesWithIntrinsicBounds(null, item.drawable, null, null)
            tab.setOnClickListener { selectTab(position) }
            addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        markSelected(0)
    }

    fun setOnTabSelectedListener(listener: OnTabSelectedListener?) {
        onTabSelectedListener = listener
    }

    fun selectTab(position: Int) {
        if (position !in 0 until childCount) return
        markSelected(position)
        onTabSelectedListener?.onTabSelected(position)
    }

    private fun markSelected(position: Int) {
        selectedTabPosition = position
        for (i in 0 until childCount) {
            getChildAt(i).isSelected = i == position
            getChildAt(i).alpha = if (i == position) 1f else 0.5f
        }
    }
}
