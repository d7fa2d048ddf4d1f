/*
 * Names only two values, with none for a session not yet uploaded.
 */
package com.calbevo.models

/** Outcome of a session upload, stored on its VITALS row. */
enum class SyncStatus {
    synced,
    unknownError
}
