package com.pridetor.headsetlauncher;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pridetor.provider.PlugHeadsetProvider;
import com.pridetor.widget.SortingListView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Settings screen where the user picks and orders the apps the headset launcher shows. The checked
 * apps are written to the provider, in list order, every time the screen pauses.
 */
public class AllAppsList extends Activity implements CompoundButton.OnCheckedChangeListener,
        SortingListView.OnSwapListener {
    
    // Static boolean flag set by the running service.
    public static boolean sIsHeadsetConnected = false;
    
    // This flag is used to monitor if this activity is launched from Launcher.
    private boolean mIsFromLauncher = false;
    
    // This flag is used to monitor if the back button pressed or not.
    private boolean mIsBackButtonPressed = false;
    
    // Adapter for list view.
    private AppListAdapter mAppListAdapter;
    
    /**
     * The adapter must exist before initCustomActionbar attaches the toggle listener, because
     * onCheckedChanged uses mAppListAdapter.
     */
    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.app_list);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // Retrieving if this activity is launched from Launcher.
        mIsFromLauncher = this.getIntent().getBooleanExtra("from_launcher", false);
        
        // Initializing AdMob.
        initAdMob();
        
        // Initialization details.
        List<ResolveData> appList = initData();

        // Initialising application List view.
        initListView(appList);

        // Initializing the custom actionbar.
        initCustomActionbar();
    }
    
    /**
     * Refreshes the flag when an existing instance receives a new launch intent, so onDestroy
     * checks the latest launch source.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Again retrieve the launch from Launcher info.
        mIsFromLauncher = intent.getBooleanExtra("from_launcher", false);
    }
    
    /**
     * This function will initialize AdMob.
     */
    private void initAdMob() {
        final AdView adView = findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        // The ad view is made visible only after an ad has actually loaded.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
        adView.loadAd(adRequest);
    }
    
    /**
     * This function will pull all the installed application resolve info.
     * Resolved info mainly contains package, class to launch and icon.
     * Also make retrieval of previously selected application list so same data can
     * be shown as retrieved from Db.
     */
    private List<ResolveData> initData() {
        PackageManager pm = getPackageManager();
        // Get all application installed in device.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Launcher activities only, so every entry has an icon and a label to show.
        List<ResolveInfo> appListResolveInfo = pm.queryIntentActivities(mainIntent, 0);

        List<ResolveData> appList = new ArrayList<ResolveData>();
        for (int j = 0; j < appListResolveInfo.size(); j++) {
            ResolveInfo r = appListResolveInfo.get(j);
            // Skip this application from list.
            if (r.activityInfo.packageName.equals(Utils.EDIT_SETTING_PKG_NAME)) {
                continue;
            }
            appList.add(new ResolveData(r, false, -1));
        }
        
        List<ResolveData> checkedAppList = null;
        
        // Get the DB app list class name.
        ContentResolver cr = getContentResolver();
        // A stored class that matches no installed launcher activity is dropped here. Matching
        // uses the activity class name only, and the first match wins.
        ArrayList<String> checkedAppListFromDB = PlugHeadsetProvider.AppList.getClass(cr);
        
        // Checked apps keep the order in which the provider returns them and are not sorted by
        // label. Only the unchecked remainder is sorted.
        if (checkedAppListFromDB.size() > 0) {
            checkedAppList = new ArrayList<ResolveData>();
            for (int j, i = 0; i < checkedAppListFromDB.size(); i++) {
                String className = checkedAppListFromDB.get(i);
                for (j = 0; j < appList.size(); j++) {
                    ResolveData resolveData = appList.get(j);
                    if (resolveData.mResolveInfo.activityInfo.name.equals(className)) {
                        // Mark the item as checked.
                        resolveData.isChecked = true;
                        checkedAppList.add(resolveData);
                        // Removing inside the loop is only valid because of the break that follows
                        // it.
                        appList.remove(resolveData);
                        break;
                    }
                }
            }
        }
        
        // Sort the data.
        sortAppList(this, appList);
        
        // Example: 3 stored apps followed by 20 others give positions 0-2 for the checked apps and
        // 3-22 for the label-sorted rest.
        if (checkedAppList != null) {
            // To show previously checked item one the top with sorted order of the list.
            appList.addAll(0, checkedAppList);
        }
        
        // Give sorting positions
        for (int j = 0; j < appList.size(); j++) {
            // sortingPos is set once, after the merge, and stays with the object when rows are
            // swapped. getItemId uses it as a stable row id.
            ResolveData resolveData = appList.get(j);
            resolveData.sortingPos = j;
        }

        return appList;
    }
    
    /**
     * This will initialize the list view.
     */
    private void initListView(List<ResolveData> appList) {
        // Get the main switch state for furthur enabling or disabling setting application.
        // Any non-zero stored state counts as enabled.
        boolean enableState = Utils.getMainSettingsState(this, 0) != 0;
        
        mAppListAdapter = new AppListAdapter(AllAppsList.this, appList, enableState);
        final SortingListView listView = findViewById(android.R.id.list);
        
        if (listView != null) {
            listView.setSwapingState(enableState);
            listView.setChoiceMode(SortingListView.CHOICE_MODE_MULTIPLE);
            listView.setAdapter(mAppListAdapter);
            listView.setOnSwapListener(this);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mAppListAdapter.toggleChecked(position);
                }
            });
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle b) {
        // The stored value is the back-button flag, under the "from_launcher" key.
        super.onSaveInstanceState(b);
        b.putBoolean("from_launcher", this.mIsBackButtonPressed);
    }
    
    @Override
    public void onBackPressed() {
        // super finishes the activity, but onDestroy runs later, so it still sees the flag set
        // here.
        super.onBackPressed();
        this.mIsBackButtonPressed = true;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Get the main setting state.
        int state = Utils.getMainSettingsState(this, 0);
        
        // Condition to show the launcher:
        // If this activity is launched from Launcher.
        // If the headset is connected.
        // Back button is pressed for this activity.
        // Main setting state is on.
        if (mIsFromLauncher && sIsHeadsetConnected && mIsBackButtonPressed && state == 1) {
            HeadsetLauncher appLauncher = new HeadsetLauncher(getApplicationContext());
            appLauncher.createLauncher(false);
        }
    }
    
    /**
     * Saving on every pause means order and check changes are kept however the user leaves.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Might need to update the data base.
        updateDataBase();
    }
    
    /**
     * Rewrites the DB with the checked items in their current list order.
     */
    private void updateDataBase() {
        // The table is cleared first and rebuilt from the adapter, so unchecked or reordered apps
        // leave no stale rows.
        ContentResolver cr = getContentResolver();
        
        // First delete database.
        cr.delete(PlugHeadsetProvider.AppList.CONTENT_URI, null, null);
        
        if (mAppListAdapter != null) {
            List<ResolveData> appList = mAppListAdapter.getAdapterData();
            if (appList != null) {
                
                ResolveData resolveData;
                // Priority starts from 1.
                int priority = 1;
                
                for (int i = 0; i < appList.size(); i++) {
                    resolveData = appList.get(i);
                    if (resolveData.isChecked) {
                        // Priorities are contiguous from 1 in adapter order. Example: checked rows
                        // at positions 0, 4 and 7 get priorities 1, 2 and 3.
                        PlugHeadsetProvider.AppList.add(cr, priority++,
                                resolveData.mResolveInfo.activityInfo.packageName,
                                resolveData.mResolveInfo.activityInfo.name);
                    }
                }
            }
        }
    }
    
    /**
     * Sorts the app list data by application label.
     */
    private static void sortAppList(Context context, List<ResolveData> unsortList) {
        // A null or empty list is left as it is.
        if (context == null || unsortList == null || unsortList.size() <= 0) {
            return;
        }
        // Sort app list data according to name.
        final PackageManager pm = context.getPackageManager();
        // Collator compares labels by locale rules, not by raw char order. Labels are reloaded on
        // every comparison.
        Collections.sort(unsortList, new Comparator<ResolveData>() {
            private final Collator sCollator = Collator.getInstance();

            @Override
            public int compare(ResolveData object1, ResolveData object2) {
                return sCollator.compare(object1.mResolveInfo.loadLabel(pm),
                        object2.mResolveInfo.loadLabel(pm));
            }
        });
    }
    
    /**
     * Sets the app icon.
     */
    private void setAppIcon(PackageManager pm, ImageView iv, ResolveData appInfo) {
        iv.setImageDrawable(appInfo.mResolveInfo.loadIcon(pm));
    }
    
    /**
     * Get the final itenaries which are to be launched, or null if there are none.
     */
    public ArrayList<String> getFinalAppList() {
        // Get the DB app list class name.
        ContentResolver cr = getContentResolver();
        ArrayList<String> pickAppList = PlugHeadsetProvider.AppList.getClass(cr);
        
        // Callers get null, never an empty list, when nothing is stored.
        return (pickAppList.size() > 0) ? pickAppList : null;
    }
    
    /**
     * List adapter for Picking the app.
     * 
     */
    class AppListAdapter extends BaseAdapter {
        final int INVALID_ID = -1;
        private Activity mContext = null;
        private List<ResolveData> mAppList = null;
        private PackageManager pm = null;
        private boolean mMainSettingState;
        
        public AppListAdapter(Activity context, List<ResolveData> applist, boolean mainSettingState) {
            mContext = context;
            mAppList = applist;
            
            if (context != null) {
                pm = context.getPackageManager();
            }
            
            mMainSettingState = mainSettingState;
        }
        
        /**
         * Toggles the existing check state of the specific item in list.
         * 
         * @param position Index in the list to toggle the check state.
         */
        public void toggleChecked(int position) {
            // Clicks are ignored while the main setting is off.
            if (mMainSettingState) {
                ResolveData allAppInfo = (ResolveData)mAppList.get(position);
                allAppInfo.isChecked = !allAppInfo.isChecked;
                notifyDataSetChanged();
            }
        }
        
        /**
         * Enable disable state of all the list item.
         */
        public void updateAllItemState(boolean state) {
            mMainSettingState = state;
            notifyDataSetChanged();
        }
        
        /**
         * Get the adapter data.
         */
        public List<ResolveData> getAdapterData() {
            return mAppList;
        }
        
        @Override
        public int getCount() {
            return (mAppList != null) ? mAppList.size() : 0;
        }
        
        @Override
        public Object getItem(int position) {
            return (mAppList != null && mAppList.size() > position) ? mAppList.get(position) : null;
        }
        
        @Override
        public long getItemId(int position) {
            // Returns -1 for positions out of range.
            return ((position >= 0) && position < mAppList.size()) 
                    ? mAppList.get(position).sortingPos : INVALID_ID;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mContext.getLayoutInflater().inflate(R.layout.app_list_row, null);
            }
            CheckedTextView label = convertView.findViewById(R.id.pickmelabel);
            ImageView icon = convertView.findViewById(R.id.pickmeicon);
            
            ResolveData appInfo = mAppList.get(position);
            
            if (pm != null) {
                label.setText(appInfo.mResolveInfo.loadLabel(pm));
            }
            
            // isChecked is a boxed Boolean, hence the null guard.
            Boolean checked = appInfo.isChecked;
            if (checked != null) {
                label.setChecked(checked);
            }
            
            // Rows are shown disabled, with half-transparent icons, while the main setting is off.
            label.setEnabled(mMainSettingState);
            // if list is not enabled, change icons' alpha to 0.5
            if (mMainSettingState == false) {
                icon.setAlpha(0.5f);
            } else {
                icon.setAlpha(1.0f);
            }
            
            setAppIcon(pm, icon, appInfo);

            return convertView;
        }
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean state) {
        // 1 for checked and 0 for not checked.
        Utils.setMainSettingsState(this, state ? 1 : 0);
        mAppListAdapter.updateAllItemState(state);
        
        // If the setting is checked, start a service to handle headset connect and disconnect
        // cases on device.
        // else stop monitoring the headset connection state
        if (state) {
            Utils.startHeadsetMonitoringService(this);
        } else {
            Utils.stopHeadsetMonitoringService(this);
        }
        
        // set enable or disable swaping
        SortingListView listView = findViewById(android.R.id.list);
        listView.setSwapingState(state);
    }
    
    @Override
    public void onSwap(int startIndex, int endIndex) {
        // Swap the data in adapter when user swaps entries in list
        List<ResolveData> appList = mAppListAdapter.getAdapterData();
        // Only the object order changes. Each object keeps its sortingPos, and the new order is
        // saved at the next onPause.
        Collections.swap(appList, startIndex, endIndex);
    }
    
    /**
     * This will just add a toggle button in actionBar.
     * Used for switching the main setting on and off.
     */
    private void initCustomActionbar() {
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT;
        
        ActionBar ab = getActionBar();
        View view = getLayoutInflater().inflate(R.layout.setting_on_off, null);
        ab.setCustomView(view, params);
        ab.setDisplayShowCustomEnabled(true);
        
        // add listener on switch
        ToggleButton setting = view.findViewById(R.id.actionbar_switch);
        int state = Utils.getMainSettingsState(this, 0);
        
        // The stored state is applied before the listener is attached, so the initial value does
        // not start or stop the service.
        setting.setChecked(state == 1);
        setting.setOnCheckedChangeListener(this);
    }
}
