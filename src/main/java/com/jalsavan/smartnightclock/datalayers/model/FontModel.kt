/*
 * Pairs a font name and Int font with a mutable selection flag, and is not Serializable.
 */
package com.jalsavan.smartnightclock.datalayers.model

/**
 * isSelected counts in equals and hashCode, so toggling it changes equality.
 */
data class FontModel(
    val fontName: String,
    val font: Int,
    var isSelected: Boolean
)
