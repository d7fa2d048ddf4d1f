/*
 * Target states for the bar's fade: Visible means opaque, Invisible transparent.
 */
package com.calbevo.view.syncstatus

internal enum class VisibilityState { Visible, Invisible }
