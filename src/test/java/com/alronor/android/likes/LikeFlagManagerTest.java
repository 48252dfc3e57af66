/*
 * Checks that LikeFlagManager keeps its flags per id and per kind, so unmarking a comment leaves
 * the feed flag alone, and that marked flags reach the like_flag data file, which is written in
 * the background and so is polled. It also checks NumberUtils' count formatting on either side of
 * ten thousand.
 */
package com.alronor.android.likes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alronor.android.util.FileUtils;
import com.alronor.android.util.NumberUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LikeFlagManagerTest {
    @Test
    public void markedFlagsAreKeptAndStored() throws Exception {
        LikeFlagManager flags = LikeFlagManager.getInstance();
        flags.markFeed("9");
        flags.markComment("9");
        flags.unmarkComment("9");
        assertTrue(flags.isFeed("9"));
        assertFalse(flags.isComment("9"));
        assertFalse(flags.isReply("9"));

        // Starts as an empty string rather than null so the loop runs at least once; it gives up
        // after 200 reads at 20 ms, about four seconds.
        String stored = "";
        // the file is missing (null) until the background save has written it
        for (int i = 0; i < 200 && (stored == null || !stored.contains("feed_9")); i++) {
            Thread.sleep(20);
            stored = FileUtils.readFileText(FileUtils.getDataFile("like_flag"), "utf-8");
        }
        assertTrue(stored, stored.contains("feed_9"));
        assertFalse(stored, stored.contains("comment_9"));
    }

    @Test
    public void countsOverTenThousandGetTheUnit() {
        assertEquals("9999", NumberUtils.formatCount(9999));
        // 12960 is 1.296 ten-thousands, shown to one decimal as 1.3 with the W unit, while 9999
        // stays a plain number.
        assertEquals("1.3W", NumberUtils.formatCount(12960));
    }
}
