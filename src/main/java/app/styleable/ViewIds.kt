package app.styleable

import com.jalsavan.smartnightclock.R

/** The view ids the screens and adapters look up. */
object ViewIds {
    val bottomNavigation = R.id.bottomNavigation
    val edtSearch = R.id.edtSearch
    val emptyView = R.id.emptyView
    val ivBack = R.id.ivBack
    val ivCityAction = R.id.ivCityAction
    val ivSelected = R.id.ivSelected
    val llContent = R.id.llContent
    val llEmptyViewMain = R.id.llEmptyViewMain
    val rlAds = R.id.rlAds
    val rlClock = R.id.rlClock
    val rlClockView = R.id.rlClockView
    val rlFont = R.id.rlFont
    val rlLoader = R.id.rlLoader
    val rvCities = R.id.rvCities
    val rvSelectedCities = R.id.rvSelectedCities
    val tvAddCity = R.id.tvAddCity
    val tvCityAmPm = R.id.tvCityAmPm
    val tvCityName = R.id.tvCityName
    val tvCityTime = R.id.tvCityTime
    val tvCountryName = R.id.tvCountryName
    val tvDay = R.id.tvDay
    val tvEventTime = R.id.tvEventTime
    val tvEventTitle = R.id.tvEventTitle
    val tvFontName = R.id.tvFontName
    val tvMonth = R.id.tvMonth
    val tvRepeat = R.id.tvRepeat
    val tvTimeLeftUnit = R.id.tvTimeLeftUnit
    val tvTimeLeftValue = R.id.tvTimeLeftValue
    val tvToolbarTitle = R.id.tvToolbarTitle
}
