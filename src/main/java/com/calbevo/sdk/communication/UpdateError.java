/*
 * Update failure kinds without explicit codes, identified only by name and ordinal.
 */
package com.calbevo.sdk.communication;

import androidx.annotation.Keep;

@Keep
public enum UpdateError {
    downloadFail,
    oldFirmware,
    crcError,
    stopped,
    fail,
    unknownResponse
}
