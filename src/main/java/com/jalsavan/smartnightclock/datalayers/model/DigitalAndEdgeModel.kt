/*
 * Carries mutable Int font, solid color, two gradient and orientation settings, a position, and a
 * Boolean color-selection flag, as Serializable data.
 */
package com.jalsavan.smartnightclock.datalayers.model

import java.io.Serializable

data class DigitalAndEdgeModel(
    var font: Int,
    var solidColor: Int,
    var gradient1: Int,
    var gradient2: Int,
    var orientation: Int,
    var isFromColorSelection: Boolean,
    var position: Int
) : Serializable
