/*
 * The three synchronization states a caller can report.
 */
package com.calbevo.managers

enum class SynchronizationState { Synchronizing, Synced, Disabled }
