/*
 * Shows a row of chosen apps in an overlay window pinned to the bottom of the screen, and removes
 * it again. createLauncher drops any overlay it still holds, adds a new one, fills it from the
 * provider's stored entries plus one edit entry, and starts a ten second countdown that removes
 * the overlay with a slide-out animation. Pressing on the list pauses the countdown and releasing
 * restarts it; tapping an entry starts that activity and removes the overlay at once, while the
 * back key removes it with the animation. mLauncherView, mAnimation and mDestroyTimer hold the
 * state these paths share.
 */
package com.pridetor.headsetlauncher;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridetor.provider.PlugHeadsetProvider;
import com.pridetor.widget.HorizontalListView;
import com.pridetor.widget.LauncherLayout;

import java.util.ArrayList;

/**
 * Shows and dismisses the launcher on the device.
 */
public class HeadsetLauncher implements AdapterView.OnItemClickListener, View.OnTouchListener,
        LauncherLayout.BackPressListener {
    
    /**
     * AllAppsList passes the application context, so this is not an Activity; it serves the window
     * manager, inflater, resources, content resolver and startActivity.
     */
    private Context mContext = null;
    /**
     * Non-null only while the overlay is attached; removeLauncherFromWM sets it back to null.
     */
    private View mLauncherView = null;
    /**
     * Row positions in the launcher list index straight into this list, and its last entry is
     * always the edit entry appended after the stored data.
     */
    private ArrayList<PlugHeadsetProvider.AppList.AppData> mSelectedAppList = null;
    /**
     * At most one countdown exists at a time, because starting one first cancels the previous one.
     */
    private CountDownTimer mDestroyTimer = null;
    /**
     * The animation currently running on the list, or null once it has ended.
     */
    private Animation mAnimation = null;

    HeadsetLauncher(Context context) {
        mContext = context;
    }
    
    /**
     * Create a launcher for the app and show on device.
     */
    public void createLauncher(boolean animateOnLaunch) {
        // mLauncherView is overwritten in initLauncherUi, so a view still attached from an earlier
        // call must be removed first or it would stay on screen with no reference left to remove
        // it.
        removeLauncherFromWM();
        initLauncherUi(animateOnLaunch);
        startLauncherDestroyTimer();
    }
    
    private void initLauncherUi(boolean animateOnLaunch) {
        // getDimension returns pixels as a float; the cast truncates any fraction.
        int launcherHeight = (int)mContext.getResources().getDimension(R.dimen.launcher_height);
        // Initialize layout params.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                launcherHeight,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | 
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);

        // With full width and bottom-left gravity the strip spans the screen bottom;
        // FLAG_NOT_TOUCH_MODAL lets touches outside the strip reach the windows behind it.
        lp.gravity = Gravity.LEFT | Gravity.BOTTOM;

        // Add the view to Window manager.
        WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        // The layout root must be a LauncherLayout, which forwards the back key to onBackPressed
        // here.
        mLauncherView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.app_launcher, null);
        ((LauncherLayout)mLauncherView).setOnBackPressListener(this);
        
        // A TYPE_PHONE window can only be added when the app is allowed to draw over other apps.
        wm.addView(mLauncherView, lp);

        // The old list is emptied and then replaced by a fresh one read from the provider.
        if (mSelectedAppList != null) {
            mSelectedAppList.clear();
        }
        
        // Retrieve the stored data form DB.
        mSelectedAppList = PlugHeadsetProvider.AppList.getAllData(mContext.getContentResolver());
        
        // And this additional app for editing the app list.
        mSelectedAppList.add(new PlugHeadsetProvider.AppList.AppData(Utils.EDIT_SETTING_PKG_NAME,
                Utils.EDIT_SETTING_CLASS_NAME));

        HorizontalListView hListView = mLauncherView.findViewById(
                R.id.app_launcher_hlist);
        // LauncherAdapter reads mSelectedAppList of this instance directly, so the list is loaded
        // before the adapter is attached.
        hListView.setAdapter(new LauncherAdapter(mContext));
        hListView.setOnItemClickListener(this);
        // The touch listener only pauses and restarts the countdown; onTouch returns false so
        // scrolling and clicks still work.
        hListView.setOnTouchListener(this);
        
        if (animateOnLaunch) {
            Animation animation = getStartAnimation();
            hListView.setVisibility(View.VISIBLE);
            hListView.startAnimation(animation);
        } else {
            hListView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * A pending animation is cancelled before a new one replaces it in mAnimation. Its listener is
     * dropped first, as cancel() calls onAnimationEnd and a stop animation's end would remove the
     * new launcher.
     */
    private Animation getStartAnimation() {
        if (mAnimation != null) {
            mAnimation.setAnimationListener(null);
            mAnimation.cancel();
        }
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.push_left_in);
        // The fixed 300 ms duration applies whatever duration the animation resource declares.
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the field means a later start or stop animation has nothing left to
                // cancel.
                mAnimation = null;
            }
        });
        mAnimation = animation;
        return mAnimation;
    }
    
    private Animation getStopAnimation() {
        // Unlike getStartAnimation, the old listener stays attached, so cancelling an earlier stop
        // animation still schedules its removal, the same end this one leads to.
        if (mAnimation != null) {
            mAnimation.cancel();
        }
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.push_left_out);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                // The removal is posted 10 ms later instead of run inline, so the view is detached
                // outside the animation callback that is running on it.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        removeLauncherFromWM();
                    }
                }, 10);
                mAnimation = null;
            }
        });
        mAnimation = animation;
        return mAnimation;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position is the index into mSelectedAppList, since the adapter builds its
        // rows from that same list.
        PlugHeadsetProvider.AppList.AppData appData = mSelectedAppList.get(position);
        Intent intent = new Intent();
        intent.setClassName(appData.pkg, appData.className);
        // FLAG_ACTIVITY_NEW_TASK is needed because mContext is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        // Tell the edit activity that it was opened from the launcher.
        if (appData.pkg.equals(Utils.EDIT_SETTING_PKG_NAME)) {
            // AllAppsList reads this extra in onCreate and onNewIntent, and with it can create the
            // launcher again when it is closed with back.
            intent.putExtra("from_launcher", true);
        }
        
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The stored app was uninstalled or its activity is gone.
            e.printStackTrace();
        }
        // The overlay is removed without animation whether or not the launch succeeded.
        this.destroyLauncher(false);
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cancelling on press keeps the launcher from vanishing while the user scrolls;
                // release starts a full new 10 second countdown.
                stopLauncherDestroyTimer();
                break;
            case MotionEvent.ACTION_UP:
                startLauncherDestroyTimer();
                break;
        }
        // Return false so that touch is further forwarded to the list view so it can perform its
        // functionality.
        return false;
    }

    /**
     * Adapter for the launcher list.
     */
    class LauncherAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        private PackageManager mPm = null;
        /**
         * This shadows the outer mContext; the adapter is built with that same context.
         */
        private Context mContext = null;
        
        LauncherAdapter(Context context) {
            mContext = context;
            if (context != null) {
                mPm = context.getPackageManager();
            }
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        @Override
        public int getCount() {
            return (mSelectedAppList != null) ? mSelectedAppList.size() : 0; 
        }
        
        @Override
        public Object getItem(int position) {
            return (mSelectedAppList != null &&
                    position < mSelectedAppList.size()) ? mSelectedAppList.get(position) : null;
        }
        
        @Override
        public long getItemId(int position) {
            // Return 0 always.
            return 0;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.launcher_list_row, null);
            }
            
            ImageView icon = convertView.findViewById(R.id.launchericon);
            TextView label = convertView.findViewById(R.id.label);
            // Positions here match those used by onItemClick, so the row shown is the app that a
            // tap will launch.
            initUi(icon, label, mSelectedAppList.get(position));
            return convertView;
        }
        
        private void initUi(ImageView iv, TextView label, PlugHeadsetProvider.AppList.AppData appData) {
            Drawable icon = null;
            CharSequence name = null;
            try {
                // If it the edit app, get the data differently then the other app.
                if (appData.pkg.equals(Utils.EDIT_SETTING_PKG_NAME)) {
                    // The edit entry is not looked up through PackageManager; it gets a bundled
                    // icon and a fixed label.
                    icon = mContext.getResources().getDrawable(R.drawable.edit);
                    name = "Edit";
                } else {
                    ActivityInfo actInfo = mPm.getActivityInfo(
                            new ComponentName(appData.pkg, appData.className), 0);
                    icon = actInfo.loadIcon(mPm);
                    name = actInfo.loadLabel(mPm);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // When the stored app is gone, icon and name stay null, so the row is shown blank
                // but still clickable.
                e.printStackTrace();
            }
            iv.setImageDrawable(icon);
            label.setText(name);
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the LauncherLayout takes the animated removal path.
        destroyLauncher(true);
    }

    /**
     * Start the count down timer for 10 seconds.
     */
    private void startLauncherDestroyTimer() {
        stopLauncherDestroyTimer();
        // With the interval equal to the total time, onTick has no work and only onFinish matters,
        // after 10 s.
        mDestroyTimer = new CountDownTimer(10000, 10000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            
            @Override
            public void onFinish() {
                // Remove the launcher when the timer finishes.
                destroyLauncher(true);
            }
        };
        mDestroyTimer.start();
    }
    
    /**
     * Stops the destroy timer.
     */
    private void stopLauncherDestroyTimer() {
        if (mDestroyTimer != null) {
            mDestroyTimer.cancel();
            mDestroyTimer = null;
        }
    }
    
    /**
     * Remove the Launcher from device.
     */
    public void destroyLauncher(boolean animateOnDestroy) {
        // Cancelling the countdown first stops it from calling destroyLauncher again while the
        // slide-out animation runs.
        stopLauncherDestroyTimer();
        if (mLauncherView != null) {
            // When animating, the view stays attached until the stop animation ends plus the 10 ms
            // delay.
            if (animateOnDestroy) {
                Animation animation = getStopAnimation();
                HorizontalListView hListView = mLauncherView.findViewById(
                        R.id.app_launcher_hlist);
                hListView.startAnimation(animation);
            } else {
                removeLauncherFromWM();
            }
        }
    }
    
    /**
     * The null check makes repeated calls harmless; createLauncher, destroyLauncher and the posted
     * runnable all call this.
     */
    private void removeLauncherFromWM() {
        if (mLauncherView != null) {
            WindowManager wm = (WindowManager)mContext.getSystemService(
                    Context.WINDOW_SERVICE);
            wm.removeView(mLauncherView);
            mLauncherView = null;
        }
    }
}
