/*
 * The implementation holds both delegates behind getter and setter pairs. Both firmware calls take
 * the firmware server URL, and startFirmwareUpdate also takes the version to install.
 */
package com.calbevo.sdk.internal;

import androidx.annotation.Keep;

/** The device members the app's own managers use beside ICalbevo: delegates and the firmware update. */
@Keep
public interface InternalCalbevo {

    InternalDelegate getInternalDelegate();

    void setInternalDelegate(InternalDelegate delegate);

    InternalUpdateDelegate getUpdateDelegate();

    void setUpdateDelegate(InternalUpdateDelegate delegate);

    void requestForFirmwareInfo(String url);

    void startFirmwareUpdate(String url, String updatableVersion);
}
