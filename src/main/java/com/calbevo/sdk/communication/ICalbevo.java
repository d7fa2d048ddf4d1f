package com.calbevo.sdk.communication;

import androidx.annotation.Keep;

import com.calbevo.sdk.internal.InternalCalbevo;

@Keep
public interface ICalbevo {

    public String getFirmwareRevision() ;

    public String getHardwareRevision() ;

    public String getSerialNumber() ;

    public void send(String message) ;

    public String address() ;

    public void disconnect() ;

    public InternalCalbevo getInternalCalbevo() ;

    /**
     * The synchronization delegate is stored per ICalbevo, alongside startSynchronization and
     * stopSynchronization.
     */
    public void setECGFiltrationMethod(ECGFiltrationMethod ecgFiltrationMethod) ;

    public void startSynchronization() ;

    public void stopSynchronization() ;

    public CalbevoSynchronizationDelegate getCalbevoSynchronizationDelegate() ;

    public void setCalbevoSynchronizationDelegate(CalbevoSynchronizationDelegate calbevoSynchronizationDelegate) ;
}
