// Stand-in for com.tenclouds:fluidbottomnavigation (not served by any registry): one tab, its
// title and icon.
package com.tenclouds.fluidbottomnavigation

import android.graphics.drawable.Drawable

class FluidBottomNavigationItem(val title: String, val drawable: Drawable?)
