/*
 * Defines the four walkthrough pages as an enum whose declaration order is the display order, plus
 * the short alias Page.
 */
package com.calbevo.activities.walkthrough

/**
 * The walkthrough pages in the order they are shown; the screen picks art and text by ordinal.
 */
enum class WalkthroughPage {
    Health,
    Performance,
    Location,
    Account
}

/** The screen's name for the same pages. */
typealias Page = WalkthroughPage
