package com.pridetor.headsetlauncher;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * A service that monitors the wired headset state and shows or hides the launcher.
 */
public class HeadsetMonitoringService extends Service
        implements HeadsetStateBroadcastReceiver.HeadphoneStateListener {

    /**
     * Runs while the main setting is on. A plug or unplug shows or hides the launcher.
     */
    private HeadsetStateBroadcastReceiver headsetStateReceiver;
    private HeadsetLauncher mAppLauncher = null;
    // To maintain last initial headset connection state.
    // This will avoid showing launcher when the service is started as per last saved state and
    // headset connection state.
    private boolean mInitialConnectionState = false;
    
    // This flag will have responsibility to stop service.
    private boolean mStopService = false;
    
    @Override
    public void onCreate() {
        mAppLauncher = new HeadsetLauncher(getApplicationContext());
        
        // Register for HeadsetAction to check for the initial headset state.
        headsetStateReceiver = new HeadsetStateBroadcastReceiver();
        headsetStateReceiver.setHeadphoneStateListener(this);
        
        IntentFilter headsetFilter = new IntentFilter();
        for (String action : Utils.HEADSET_ACTIONS) {
            headsetFilter.addAction(action);
        }
        
        // The current sticky headset broadcast, or null if there is none, is read before the
        // receiver is registered, because registering delivers that same broadcast to it.
        Intent headsetState = registerReceiver(null, headsetFilter);
        
        mInitialConnectionState = Utils.getWiredHeadsetState(headsetState);
        registerReceiver(headsetStateReceiver, headsetFilter);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY restarts deliver a null intent, which is why it is checked.
        if (intent != null) {
            mStopService = intent.getBooleanExtra("stop_service", false);
            if (mStopService) {
                stopSelf();
            }
        }

        return START_STICKY;
    }
    
    @Override
    public void onDestroy() {
        unregisterReceiver(headsetStateReceiver);
        // The overlay is removed only on an explicit stop request, not when the system kills the
        // service.
        if (mStopService) {
            mAppLauncher.destroyLauncher(false);
        }
        sendBroadcast(new Intent(Utils.SERVICE_KILLED_ACTION));
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConnectStateChange(boolean isConnected) {
        // Set before the initial-state skip, so the activity sees the state even when no launcher
        // is shown.
        AllAppsList.sIsHeadsetConnected = isConnected;
        
        // avoid showing launcher at start when first headsetstate is connected
        if (mInitialConnectionState) {
            mInitialConnectionState = false;
            return;
        }

        if (isConnected) {
            mAppLauncher.createLauncher(true);
        } else {
            mAppLauncher.destroyLauncher(true);
        }
    }
}
