/*
 * Gives CustomTabEntity an empty title and the two icon resource ids it was built with, so the tab
 * bar draws only icons and swaps them on selection.
 */
package com.nc.lib.base.widget

import com.flyco.tablayout.listener.CustomTabEntity

/**
 * An icon-only tab of the setting panel's top bar.
 */
class TabEntity(private val selectedIcon: Int, private val unSelectedIcon: Int) : CustomTabEntity {
    override fun getTabTitle() = ""

    override fun getTabSelectedIcon() = selectedIcon

    override fun getTabUnselectedIcon() = unSelectedIcon
}
