/*
 * Tests the app-list provider through the ContentResolver, the way the app reaches it. The first
 * test checks that add() returns the row's uri, that reads come back ordered by id whatever the
 * insert order, the delete counts, and the observer notifications. The second checks that update
 * changes nothing, that getType gives null and that an unknown path is refused.
 */
package com.pridetor.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlugHeadsetProviderTest {
    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
    private final Uri uri = PlugHeadsetProvider.AppList.CONTENT_URI;

    @Test
    public void insertQueryAndDeleteWorkThroughTheResolverAndNotifyObservers() {
        final List<Uri> changes = new ArrayList<Uri>();
        // notifyForDescendants is true, so changes on per-row uris are recorded too.
        cr.registerContentObserver(uri, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri changed) {
                changes.add(changed);
            }
        });

        assertEquals(Uri.withAppendedPath(uri, "2"),
                PlugHeadsetProvider.AppList.add(cr, 2, "org.example.b", "org.example.b.Main"));
        // Rows are inserted as 2, 1, 3 but read back as 1, 2, 3.
        PlugHeadsetProvider.AppList.add(cr, 1, "org.example.a", "org.example.a.Main");
        PlugHeadsetProvider.AppList.add(cr, 3, "org.example.c", "org.example.c.Main");
        assertEquals(Arrays.asList("org.example.a.Main", "org.example.b.Main", "org.example.c.Main"),
                PlugHeadsetProvider.AppList.getClass(cr));
        assertEquals("org.example.a", PlugHeadsetProvider.AppList.getAllData(cr).get(0).pkg);

        assertEquals(1, cr.delete(uri, "pkg = ?", new String[] {"org.example.b"}));
        assertEquals(2, cr.delete(uri, null, null));
        assertEquals(0, PlugHeadsetProvider.AppList.getClass(cr).size());
        // There are five notifications: three inserts and two deletes. The second is the insert of
        // id 1, reported on its own row uri.
        assertEquals(5, changes.size());
        assertEquals(Uri.withAppendedPath(uri, "1"), changes.get(1));
    }

    @Test
    public void updateChangesNothingTypeIsNullAndUnknownTableIsRefused() {
        PlugHeadsetProvider.AppList.add(cr, 1, "org.example.a", "org.example.a.Main");
        ContentValues values = new ContentValues();
        values.put(PlugHeadsetProvider.AppList.PKG, "org.example.other");
        // Update reports no rows and leaves the stored pkg unchanged.
        assertEquals(0, cr.update(uri, values, null, null));
        assertEquals("org.example.a", PlugHeadsetProvider.AppList.getAllData(cr).get(0).pkg);
        assertNull(cr.getType(uri));

        // A path other than the list's is refused with an exception whose message names that path.
        try {
            cr.query(Uri.parse("content://" + PlugHeadsetProvider.AUTHORITY + "/other"),
                    null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("other"));
        }
    }
}
