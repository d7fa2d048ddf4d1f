package com.calbevo.activities.walkthrough

import kotlinx.coroutines.flow.MutableStateFlow

class WalkthroughPageState {
    /**
     * The walkthrough always starts on Health.
     */
    val pageFlow = MutableStateFlow(WalkthroughPage.Health)

    // Moves to the next page; returns false when already on the last one.
    fun advancePage(): Boolean {
        // The order is Health, Performance, Location, Account; on Account the value stays
        // unchanged.
        when (pageFlow.value) {
            WalkthroughPage.Health -> pageFlow.value = WalkthroughPage.Performance
            WalkthroughPage.Performance -> pageFlow.value = WalkthroughPage.Location
            WalkthroughPage.Location -> pageFlow.value = WalkthroughPage.Account
            WalkthroughPage.Account -> return false
        }
        return true
    }
}
