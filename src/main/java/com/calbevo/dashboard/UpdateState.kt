/*
 * Six states an update can be in, from Unknown to Updated or Error.
 */
package com.calbevo.dashboard

enum class UpdateState {
    Unknown,
    NoUpdate,
    Available,
    Updating,
    Updated,
    Error
}
