/*
 * Bundles four mutable Int settings for an analog clock (background, hour, minute, second) as
 * Serializable data.
 */
package com.jalsavan.smartnightclock.datalayers.model

import java.io.Serializable

data class AnalogClockModel(
    var background: Int,
    var hour: Int,
    var min: Int,
    var sec: Int
) : Serializable
