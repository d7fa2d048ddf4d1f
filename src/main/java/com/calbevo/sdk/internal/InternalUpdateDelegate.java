/*
 * UpdateManager both implements and relays these calls; there, finish and error end an update and
 * progress does not.
 */
package com.calbevo.sdk.internal;

import androidx.annotation.Keep;

import com.calbevo.sdk.communication.UpdateError;

/** Progress of the band's firmware update. */
@Keep
public interface InternalUpdateDelegate {

    void didFinishUpdate();

    void didReceiveUpdateError(UpdateError error);

    void didReceiveUpdateProgress(int progress);
}
