/*
 * States a component publishes; it starts at Unknown until a load finishes.
 */
package com.calbevo.dashboard.componentlist

enum class ComponentState {
    Unknown, NoData, ConnectionError, Current, Historic
}
