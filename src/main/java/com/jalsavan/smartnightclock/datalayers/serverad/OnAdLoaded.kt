/*
 * Single-method callback that passes a Boolean to whatever implements it.
 */
package com.jalsavan.smartnightclock.datalayers.serverad

interface OnAdLoaded {
    fun adLoad(data: Boolean)
}
