/*
 * Callbacks that deliver stored readings from a device together with sync progress; the parameters
 * for each reading match those of the live CalbevoDelegate callbacks.
 */
package com.calbevo.sdk.communication;

import androidx.annotation.Keep;

/**
 * Past-data callbacks, each naming its source ICalbevo. Activity arrives typed as ActivityType, and
 * sync state as SyncState.
 */
@Keep
public interface CalbevoSynchronizationDelegate {

     /**
      * SyncState tells apart start, end, stop and empty.
      */
     void syncStateDidChange(ICalbevo calbevo, SyncState syncState) ;

     /**
      * The remaining unsynchronized size arrives as a plain int, and the signature gives no unit.
      */
     void didReceiveUnsynchronizedSize(ICalbevo calbevo, int unsynchronizedSize) ;

     void didReceivePastECG(ICalbevo calbevo, long timestamp, float[] ecg) ;

     void didReceivePastRespiration(ICalbevo calbevo, long timestamp, float[] respiration) ;

     void didReceivePastSkinTemperature(ICalbevo calbevo, long timestamp, float skinTemperature) ;

     void didReceivePastSteps(ICalbevo calbevo, long timestamp, long steps) ;

     void didReceivePastActivity(ICalbevo calbevo, long timestamp, ActivityType activity) ;

     void didReceivePastHeartRate(ICalbevo calbevo, long timestamp, int[] intervals, int count) ;

     void didReceivePastRespirationRate(ICalbevo calbevo, long timestamp, int respirationRate) ;
}
