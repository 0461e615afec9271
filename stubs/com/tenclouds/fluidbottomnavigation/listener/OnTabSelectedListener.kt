// Stand-in for com.tenclouds:fluidbottomnavigation (not served by any registry): the listener a
// bottom bar calls with the position of the tab the user selects.
package com.tenclouds.fluidbottomnavigation.listener

interface OnTabSelectedListener {
    fun onTabSelected(position: Int)
}
