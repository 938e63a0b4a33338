/*
 * Feeds successive home-page JSON versions to GetConfigHandler.homePage with the same context, so
 * each call sees what the earlier calls stored. In the result, object1 is the layout to show,
 * object3 the pending layout, and object4 a JSON carrying is_new_updates_available.
 * homePageApplied records the tap that takes the pending page.
 */
package ecommerce.plobalapps.shopify.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.LayoutModel;

/** The home page's "new updates" rule (GetConfigHandler): a changed page waits for the tap only with tap_to_refresh, until the tap. */
@RunWith(RobolectricTestRunner.class)
public class HomePageUpdatesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a page with the given modified_date and tap_to_refresh flag, holding one banner whose
     * name marks the version.
     */
    private static JSONObject page(String modified, boolean tapToRefresh, String section) throws Exception {
        return new JSONObject("{\"modified_date\": \"" + modified + "\", \"configuration\": {\"tap_to_refresh\": " + tapToRefresh
                + "}, \"elements\": [{\"id\": \"s\", \"type\": \"banner\", \"name\": \"" + section + "\", \"list\": []}]}");
    }

    @SuppressWarnings("unchecked")
    private static String firstSection(Object layouts) {
        return ((ArrayList<LayoutModel>) layouts).get(0).getName();
    }

    @Test
    public void aChangedPageWaitsForTheTapOnlyWithTapToRefresh() throws Exception {
        ConfigModel first = GetConfigHandler.homePage(context, page("1", true, "Old"));
        assertEquals("Old", firstSection(first.object1));
        // For the first page nothing is pending, so it is shown at once.
        assertNull(first.object3);

        ConfigModel same = GetConfigHandler.homePage(context, page("1", true, "Old"));
        assertFalse(((JSONObject) same.object4).optBoolean("is_new_updates_available"));

        // A new modified_date with tap_to_refresh keeps the old layout on screen and offers the
        // new one in object3.
        ConfigModel changed = GetConfigHandler.homePage(context, page("2", true, "New"));
        assertEquals("Old", firstSection(changed.object1));
        assertEquals("New", firstSection(changed.object3));
        assertTrue(((JSONObject) changed.object4).getBoolean("is_new_updates_available"));

        // Receiving the same changed page again keeps the update waiting until the tap.
        ConfigModel again = GetConfigHandler.homePage(context, page("2", true, "New"));
        assertEquals("Old", firstSection(again.object1));
        assertTrue(((JSONObject) again.object4).getBoolean("is_new_updates_available"));
        // After the tap the new page is shown and nothing is pending any more.
        GetConfigHandler.homePageApplied(context);
        ConfigModel applied = GetConfigHandler.homePage(context, page("2", true, "New"));
        assertEquals("New", firstSection(applied.object1));
        assertNull(applied.object3);

        // Without tap_to_refresh the changed page is shown directly, with nothing held back.
        ConfigModel direct = GetConfigHandler.homePage(context, page("3", false, "Newer"));
        assertEquals("Newer", firstSection(direct.object1));
        assertNull(direct.object3);
    }
}
