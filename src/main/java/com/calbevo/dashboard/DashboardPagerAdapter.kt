package com.calbevo.dashboard

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * Pages are virtual, not backed by stored data.
 */
class DashboardPagerAdapter(fragmentActivity: FragmentActivity) : FragmentStateAdapter(fragmentActivity) {
    //virtual screens count
    override fun getItemCount(): Int = 365 * 10

    // Page n shows the day n days before today.
    override fun createFragment(position: Int): Fragment = DayFragment().apply {
        arguments = bundleOf("ARG_DAY_OFFSET" to -position)
    }
}
