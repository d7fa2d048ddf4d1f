/*
 * Two display modes a component can be drawn in.
 */
package com.calbevo.dashboard.componentlist

enum class DisplayMode {
    Default, Inverted
}
