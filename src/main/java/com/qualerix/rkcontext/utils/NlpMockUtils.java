/*
 * Holds one static flag, false until setMockNlp sets it; isMockedNlp reports it back.
 */
package com.qualerix.rkcontext.utils;

public class NlpMockUtils {
    private static boolean isMockedNlp = false;

    public static void setMockNlp(boolean isMock) {
        isMockedNlp = isMock;
    }

    public static boolean isMockedNlp() {
        return isMockedNlp;
    }
}
