/*
 * Groups mutable Int solid color, font, background and two gradient values for a digital clock, as
 * Serializable data.
 */
package com.jalsavan.smartnightclock.datalayers.model

import java.io.Serializable

data class DigitalClockModel(
    var solidColor: Int,
    var font: Int,
    var background: Int,
    var gradient1: Int,
    var gradient2: Int
) : Serializable
