/*
 * Turns each received broadcast into a wired-headset connected flag through
 * Utils.getWiredHeadsetState and hands it to the registered listener, if one is set.
 */
package com.pridetor.headsetlauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HeadsetStateBroadcastReceiver extends BroadcastReceiver {

    private HeadphoneStateListener mListener = null;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean headsetState = Utils.getWiredHeadsetState(intent);
        if (mListener != null) {
            mListener.onConnectStateChange(headsetState);
        }
    }

    /**
     * Only one listener is held; a later call replaces it, and null stops forwarding.
     */
    public void setHeadphoneStateListener(HeadphoneStateListener listener) {
        mListener = listener;
    }
    
    interface HeadphoneStateListener {
        void onConnectStateChange(boolean isConnected);
    }
}
