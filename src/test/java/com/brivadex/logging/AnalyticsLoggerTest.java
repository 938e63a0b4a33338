/*
 * Logs five more than MAX_ENTRIES lines, then one more through track, and checks that exactly
 * MAX_ENTRIES remain, with the oldest dropped first.
 */
package com.brivadex.logging;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The breadcrumb log keeps only the last entries, oldest first, whatever name the caller uses. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsLoggerTest {

    @Test
    public void keepsTheLastEntriesInOrder() {
        for (int i = 0; i < AnalyticsLogger.MAX_ENTRIES + 5; i++) {
            AnalyticsLogger.log("step-" + i);
        }
        AnalyticsLogger.track("tracked");
        List<String> entries = AnalyticsLogger.getEntries();
        assertEquals(AnalyticsLogger.MAX_ENTRIES, entries.size());
        // MAX_ENTRIES + 6 entries went in, so step-0 to step-5 fall out and step-6 is the oldest
        // kept.
        assertEquals("step-6", entries.get(0));
        assertEquals("tracked", entries.get(entries.size() - 1));
    }
}
