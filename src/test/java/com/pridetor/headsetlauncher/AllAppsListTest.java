/*
 * Robolectric tests of the AllAppsList settings activity. Each test installs launcher apps through
 * TestApps, may seed PlugHeadsetProvider.AppList and the main switch state, and only then calls
 * open(), so the activity starts from that data. Assertions read adapter items and row views to
 * check the order shown, the checked and enabled state of rows, and the service intents the switch
 * sends. controller.pause() is where the checked rows are expected to be saved.
 */
package com.pridetor.headsetlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.pridetor.provider.PlugHeadsetProvider;
import com.pridetor.widget.SortingListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AllAppsListTest {
    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
    private String zeta, alpha, mid;
    private ActivityController<AllAppsList> controller;
    private SortingListView list;

    @Before
    public void installApps() {
        // The install order Zeta, Alpha, Mid differs from label order, and each field keeps the
        // class name that install returns.
        zeta = TestApps.install("org.example.zeta", "Zeta");
        alpha = TestApps.install("org.example.alpha", "Alpha");
        mid = TestApps.install("org.example.mid", "Mid");
    }

    private void open() {
        // idle(0) runs queued main-looper work so the rows exist before a test reads them.
        controller = Robolectric.buildActivity(AllAppsList.class).setup();
        list = controller.get().findViewById(android.R.id.list);
        TestApps.idle(0);
    }

    private ToggleButton mainSwitch() {
        return controller.get().getActionBar().getCustomView().findViewById(R.id.actionbar_switch);
    }

    private List<String> listedClasses() {
        List<String> classes = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            classes.add(((ResolveData)list.getAdapter().getItem(i)).mResolveInfo.activityInfo.name);
        }
        return classes;
    }

    private void drag(int from, int to) {
        TestApps.touch(list, list.getChildAt(from), MotionEvent.ACTION_DOWN);
        // A second of idle time lets the long press fire. The move onto the target row then swaps
        // the two rows only if a drag started.
        TestApps.idle(1000);
        TestApps.touch(list, list.getChildAt(to), MotionEvent.ACTION_MOVE);
        TestApps.touch(list, list.getChildAt(to), MotionEvent.ACTION_UP);
        TestApps.idle(0);
    }

    @Test
    public void listsChosenAppsFirstInSavedOrderThenTheRestByLabel() {
        // Beta is saved nowhere. With Zeta at id 1 and Mid at id 2, the rows are Zeta and Mid,
        // then Alpha and Beta by label, so row 1 (Mid) is checked and row 2 (Alpha) is not.
        TestApps.install("org.example.beta", "Beta");
        PlugHeadsetProvider.AppList.add(cr, 1, "org.example.zeta", zeta);
        PlugHeadsetProvider.AppList.add(cr, 2, "org.example.mid", mid);
        open();

        assertEquals(Arrays.asList(zeta, mid, alpha, "org.example.beta.Main"), listedClasses());
        assertTrue(((CheckedTextView)list.getChildAt(1).findViewById(R.id.pickmelabel)).isChecked());
        assertFalse(((CheckedTextView)list.getChildAt(2).findViewById(R.id.pickmelabel)).isChecked());
    }

    @Test
    public void mainSwitchSavesStateEnablesRowsAndStartsOrStopsTheService() {
        open();
        // The switch is off by default, so rows are disabled and icons are at half alpha.
        View row = list.getChildAt(0);
        assertFalse(row.findViewById(R.id.pickmelabel).isEnabled());
        assertEquals(0.5f, ((ImageView)row.findViewById(R.id.pickmeicon)).getAlpha(), 0f);

        mainSwitch().setChecked(true);
        TestApps.idle(0);
        assertEquals(1, Utils.getMainSettingsState(controller.get(), 0));
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(HeadsetMonitoringService.class.getName(), start.getComponent().getClassName());
        assertFalse(start.getBooleanExtra("stop_service", false));
        row = list.getChildAt(0);
        assertTrue(row.findViewById(R.id.pickmelabel).isEnabled());
        assertEquals(1f, ((ImageView)row.findViewById(R.id.pickmeicon)).getAlpha(), 0f);

        mainSwitch().setChecked(false);
        assertEquals(0, Utils.getMainSettingsState(controller.get(), 0));
        // Turning the switch off is expected to send another start intent, this time carrying
        // stop_service set to true.
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertTrue(stop.getBooleanExtra("stop_service", false));
    }

    @Test
    public void tapTogglesOnlyWhileSwitchIsOnAndPauseSavesCheckedRowsInListOrder() {
        open();
        // This tap comes while the switch is off and must change nothing. Afterwards Mid is tapped
        // twice, so it ends unchecked.
        list.performItemClick(list.getChildAt(0), 0, 0);
        mainSwitch().setChecked(true);
        list.performItemClick(list.getChildAt(2), 2, 2);
        list.performItemClick(list.getChildAt(1), 1, 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Pausing writes the checked rows, numbered from 1 in list order.
        controller.pause();

        // Alpha, Mid, Zeta by label: Alpha and Zeta stay checked.
        android.database.Cursor c = cr.query(PlugHeadsetProvider.AppList.CONTENT_URI, null, null, null, null);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals(1, c.getInt(c.getColumnIndex("_id")));
        assertEquals(alpha, c.getString(c.getColumnIndex("class")));
        c.moveToNext();
        assertEquals(2, c.getInt(c.getColumnIndex("_id")));
        assertEquals(zeta, c.getString(c.getColumnIndex("class")));
        c.close();
    }

    @Test
    public void dragSwapsRowsWhileSwitchIsOnAndTheSavedOrderFollows() {
        // The switch is on before open(), so a long press starts a drag. Alpha at 1 and Zeta at 2
        // give the order Alpha, Zeta, Mid.
        Utils.setMainSettingsState(RuntimeEnvironment.getApplication(), 1);
        PlugHeadsetProvider.AppList.add(cr, 1, "org.example.alpha", alpha);
        PlugHeadsetProvider.AppList.add(cr, 2, "org.example.zeta", zeta);
        open();

        drag(0, 1);
        assertEquals(Arrays.asList(zeta, alpha, mid), listedClasses());
        assertEquals("Zeta", ((CheckedTextView)list.getChildAt(0).findViewById(R.id.pickmelabel))
                .getText().toString());

        mainSwitch().setChecked(false);
        // With the switch off, the long press is not consumed, so no drag starts and the order
        // holds.
        drag(0, 1);
        assertEquals(Arrays.asList(zeta, alpha, mid), listedClasses());

        controller.pause();
        // Mid was never checked, so only Zeta and Alpha are saved, in their dragged order.
        assertEquals(Arrays.asList(zeta, alpha), PlugHeadsetProvider.AppList.getClass(cr));
    }
}
