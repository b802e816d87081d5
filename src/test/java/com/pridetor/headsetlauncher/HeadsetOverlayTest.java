/*
 * Robolectric tests of the overlay window that HeadsetMonitoringService shows while a headset is
 * plugged in. Setup saves Zeta at id 1 and Alpha at id 2 and turns the main switch on. headset()
 * sends sticky plug broadcasts, and the size of windows() tells whether the overlay is up. Idle
 * time advances the main looper's clock, which is how the tests reach delayed removal and the
 * timeout.
 */
package com.pridetor.headsetlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridetor.provider.PlugHeadsetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeadsetOverlayTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String alpha, zeta;
    private ServiceController<HeadsetMonitoringService> service;

    @Before
    public void chooseAppsAndSwitchOn() {
        alpha = TestApps.install("org.example.alpha", "Alpha");
        zeta = TestApps.install("org.example.zeta", "Zeta");
        PlugHeadsetProvider.AppList.add(app.getContentResolver(), 1, "org.example.zeta", zeta);
        PlugHeadsetProvider.AppList.add(app.getContentResolver(), 2, "org.example.alpha", alpha);
        Utils.setMainSettingsState(app, 1);
    }

    /**
     * Utils only records a start intent. buildService takes that intent, and create() and
     * startCommand() then run the service's lifecycle by hand, with start id 1.
     */
    private void startService() {
        Utils.startHeadsetMonitoringService(app);
        service = Robolectric.buildService(HeadsetMonitoringService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        TestApps.idle(0);
    }

    private void headset(int state) {
        // The broadcast is sticky, so a receiver registered later still gets the last plug state;
        // the first test relies on this.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
        TestApps.idle(0);
    }

    private List<View> windows() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    private ViewGroup overlayList() {
        return windows().get(0).findViewById(R.id.app_launcher_hlist);
    }

    private void tap(int item) {
        ViewGroup list = overlayList();
        // Down then up with no idle time between them makes a tap, not a long press.
        TestApps.touch(list, list.getChildAt(item), MotionEvent.ACTION_DOWN);
        TestApps.touch(list, list.getChildAt(item), MotionEvent.ACTION_UP);
    }

    @Test
    public void plugShowsTheOverlayAfterStartAndUnplugOrStopRemovesIt() {
        // When the headset is plugged before start, the sticky state reaches the new receiver at
        // once and is expected not to open the overlay.
        headset(1);
        startService();
        assertEquals("the headset already in at start is skipped", 0, windows().size());

        headset(0);
        headset(1);
        assertEquals(1, windows().size());
        headset(0);
        TestApps.idle(1000);
        assertEquals(0, windows().size());

        headset(1);
        assertEquals(1, windows().size());
        // Stopping goes through the same service instance as start id 2, then destroy().
        // Afterwards the overlay must be gone and the last broadcast must be
        // SERVICE_KILLED_ACTION.
        Utils.setMainSettingsState(app, 0);
        Utils.stopHeadsetMonitoringService(app);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2).destroy();
        assertEquals(0, windows().size());
        assertEquals(Utils.SERVICE_KILLED_ACTION,
                shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1)
                        .getAction());
    }

    @Test
    public void overlayListsChosenAppsThenEditAndATapStartsTheAppInANewTask() {
        startService();
        headset(1);
        ViewGroup list = overlayList();
        // The saved order by id puts Zeta before Alpha, and an Edit entry comes last.
        assertEquals(3, list.getChildCount());
        assertEquals("Zeta", ((TextView)list.getChildAt(0).findViewById(R.id.label)).getText());
        assertEquals("Alpha", ((TextView)list.getChildAt(1).findViewById(R.id.label)).getText());
        assertEquals("Edit", ((TextView)list.getChildAt(2).findViewById(R.id.label)).getText());

        tap(1);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(alpha, started.getComponent().getClassName());
        // NEW_TASK is needed to start an activity from a non-activity context such as a service.
        // The tap also removes the overlay.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(0, windows().size());
    }

    @Test
    public void aStyledLabelIsShownAndATapOnAnUninstalledAppOnlyRemovesTheOverlay() {
        String styled = TestApps.install("org.example.styled", null);
        ActivityInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo("org.example.styled").activities[0];
        // A label from a string resource with markup: getText gives a SpannedString, not a String.
        info.labelRes = Resources.getSystem().getIdentifier("autofill_save_title", "string", "android");
        // Ids 3 and 4 add the styled app and a class that was never installed, giving the rows
        // Zeta, Alpha, styled, gone, Edit.
        PlugHeadsetProvider.AppList.add(app.getContentResolver(), 3, "org.example.styled", styled);
        PlugHeadsetProvider.AppList.add(app.getContentResolver(), 4, "org.example.gone",
                "org.example.gone.Main");
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no activity resolves, so tapping the gone row must not let that exception escape.
        shadowOf(app).checkActivities(true);
        startService();
        headset(1);
        assertEquals(Resources.getSystem().getText(info.labelRes).toString(),
                ((TextView)overlayList().getChildAt(2).findViewById(R.id.label)).getText().toString());

        tap(3);
        assertEquals(0, windows().size());
    }

    @Test
    public void backKeyAndOutsideTouchRemoveTheOverlay() {
        startService();
        headset(1);
        windows().get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TestApps.idle(1000);
        assertEquals(0, windows().size());

        headset(0);
        headset(1);
        View overlay = windows().get(0);
        // ACTION_OUTSIDE is dispatched straight to the overlay's root view.
        MotionEvent outside = MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0);
        overlay.dispatchTouchEvent(outside);
        TestApps.idle(1000);
        assertEquals(0, windows().size());
    }

    @Test
    public void overlayGoesAfterTenSecondsUntouchedAndAHeldFingerHoldsTheTimer() {
        startService();
        headset(1);
        ViewGroup list = overlayList();
        // The overlay stays through 15 s while the finger is down. After the up it is still there
        // at 9 s and gone by 11 s, so the timer restarts at the up and ends between those two
        // points.
        TestApps.touch(list, list.getChildAt(0), MotionEvent.ACTION_DOWN);
        TestApps.idle(15000);
        assertEquals(1, windows().size());
        TestApps.touch(list, list.getChildAt(0), MotionEvent.ACTION_UP);
        TestApps.idle(9000);
        assertEquals(1, windows().size());
        TestApps.idle(2000);
        assertEquals(0, windows().size());
    }

    @Test
    public void leavingSettingsOpenedFromEditWithBackShowsTheOverlayAgain() {
        startService();
        headset(1);
        tap(2);
        Intent edit = shadowOf(app).getNextStartedActivity();
        // Edit starts the settings activity with from_launcher set and removes the overlay.
        assertTrue(edit.getBooleanExtra("from_launcher", false));
        assertEquals(0, windows().size());

        ActivityController<AllAppsList> settings =
                Robolectric.buildActivity(AllAppsList.class, edit).setup();
        // After the back press the test drives pause, stop and destroy itself, and the overlay is
        // expected back only once that has run.
        settings.get().onBackPressed();
        settings.pause().stop().destroy();
        assertEquals(1, windows().size());
    }
}
