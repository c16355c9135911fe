/*
 * Checks that a LogUtils listener receives the tag and message of all five levels in call order,
 * and nothing once it has been removed.
 */
package com.qualerix.rkcontext.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogUtilsTest {

    @Test
    public void listenerGetsEveryLevelUntilRemoved() {
        List<String> heard = new ArrayList<>();
        LogUtils.LogListener listener = (tag, msg) -> heard.add(tag + ":" + msg);
        LogUtils.addLogListener(listener);
        // Removal sits in finally so that a failing call cannot leave the listener attached for
        // other tests.
        try {
            LogUtils.d("T", "d");
            LogUtils.e("T", "e");
            LogUtils.i("T", "i");
            LogUtils.v("T", "v");
            LogUtils.w("T", "w");
        } finally {
            LogUtils.removeLogListener(listener);
        }
        // This message is logged after removal, so it must not appear in heard.
        LogUtils.d("T", "after");

        assertEquals(Arrays.asList("T:d", "T:e", "T:i", "T:v", "T:w"), heard);
    }
}
