/*
 * Checks the notifications adapter's loading footer. Showing the footer adds one row that holds no
 * notification, and a newly arriving page of items takes its place. Removing the footer and
 * clearing the adapter bring the count back down. The adapter is built with the real application
 * context that Robolectric provides.
 */
package com.brivadex.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import plobalapps.android.baselib.NotificationModel;

@RunWith(RobolectricTestRunner.class)
public class NotificationsAdapterTest {

    /**
     * Builds a notification with only an id and a title made from it, so id "2" gives the title
     * "Title 2".
     */
    private static NotificationModel notification(String id) {
        NotificationModel model = new NotificationModel();
        model.setNotificationId(id);
        model.setTitle("Title " + id);
        return model;
    }

    @Test
    public void theLoadingFooterIsARowWithoutANotificationAndGoesWhenAPageArrives() {
        NotificationsAdapter adapter = new NotificationsAdapter(RuntimeEnvironment.getApplication(), null);
        adapter.addItems(new ArrayList<>(Arrays.asList(notification("1"), notification("2"))));
        adapter.showFooter();
        // Two notifications plus the footer make 3 rows, and position 2 is the footer, so getItem
        // returns null there.
        assertEquals(3, adapter.getItemCount());
        assertNull(adapter.getItem(2));

        adapter.addItems(new ArrayList<>(Arrays.asList(notification("3"))));
        // The new page replaces the footer: 2 + 1 notifications and no footer still make 3 rows,
        // with the new one last.
        assertEquals(3, adapter.getItemCount());
        assertEquals("3", adapter.getItem(adapter.getItemCount() - 1).getNotificationId());

        adapter.showFooter();
        // Showing the footer and then removing it leaves the count where it was.
        adapter.removeFooter();
        assertEquals(3, adapter.getItemCount());
        adapter.clear();
        assertEquals(0, adapter.getItemCount());
    }
}
