/*
 * Pins down the edge cases of the Utils checks. These are the bounds of checkPort, whole-string
 * regex matching, null for text that is not JSON, and which send and server modes are accepted. It
 * also covers empty or null input to the string, collection and stack-trace helpers.
 */
package com.ralvalor.dialer.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void checkPortAcceptsOnly1024To65535() {
        // 1023 and 65536 are rejected while 1024 and 65535 are accepted, so both ends of the range
        // are inclusive.
        assertFalse(Utils.checkPort(1023));
        assertTrue(Utils.checkPort(1024));
        assertTrue(Utils.checkPort(65535));
        assertFalse(Utils.checkPort(65536));
    }

    @Test
    public void checkStringFormatNeedsAWholeMatch() {
        assertTrue(Utils.checkStringFormat("13800138000", "\\d{11}"));
        // "a1" contains a digit yet fails, so the pattern must match the whole string, not just a
        // part of it.
        assertFalse(Utils.checkStringFormat("a1", "\\d"));
    }

    @Test
    public void str2JsonGivesNullForTextThatIsNotJson() {
        // Malformed text yields null instead of an exception, while valid text parses into an
        // object whose fields getIntValue can read.
        assertNull(Utils.str2Json(Constants.LOG_INDEX_TEST, "{not json"));
        assertEquals(7, Utils.str2Json(Constants.LOG_INDEX_TEST, "{\"id\":7}").getIntValue("id"));
    }

    @Test
    public void modeChecksAcceptOnlyDefinedModes() {
        // 1 and 7 fall outside the accepted set, while PULL and PUSH_BROADCAST are inside it.
        assertFalse(Utils.SendMode.checkSendMode(1));
        assertTrue(Utils.SendMode.checkSendMode(Utils.SendMode.PULL));
        assertTrue(Utils.SendMode.checkSendMode(Utils.SendMode.PUSH_BROADCAST));
        assertFalse(Utils.SendMode.checkSendMode(7));

        assertTrue(Utils.checkServerMode(Constants.SERVER_MODE_THREAD_POOL));
        assertTrue(Utils.checkServerMode(Constants.SERVER_MODE_NONBLOCK));
        assertTrue(Utils.checkServerMode(Constants.SERVER_MODE_THREADEDSELECTOR));
        // 0 is not one of the three server modes.
        assertFalse(Utils.checkServerMode(0));
    }

    @Test
    public void emptyAndNullChecks() {
        // A null throwable gives an empty string instead of failing.
        assertEquals("", Utils.getStackTrace(null));
        assertTrue(Utils.getStackTrace(new IllegalStateException("x")).contains("IllegalStateException: x"));
        // Null and empty both count as missing for strings and collections alike.
        assertFalse(Utils.checkString(""));
        assertFalse(Utils.checkString(null));
        assertTrue(Utils.checkString("a"));
        assertFalse(Utils.checkCollection(new ArrayList<String>()));
        assertFalse(Utils.checkCollection(null));
        assertTrue(Utils.checkCollection(Collections.singletonList("a")));
    }
}
