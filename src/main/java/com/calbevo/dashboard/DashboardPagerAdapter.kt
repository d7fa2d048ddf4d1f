package com.calbevo.dashboard

import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * Pages are virtual, not backed by stored data.
 */
class DashboardPagerAdapter(fragmentActivity: FragmentActivity) : FragmentStateAdapter(fragmentActivity) {
    //virtual screens count
    override fun getItemCount(): Int = 365 * 10
}
