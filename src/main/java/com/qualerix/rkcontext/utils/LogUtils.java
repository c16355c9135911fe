/*
 * Wraps android.util.Log so each message first reaches every registered listener and is then
 * written to the system log only while isDebug is true. Listeners live in one static set, and
 * adding, removing and notifying all synchronize on that set, so listeners run on the logging
 * thread while its lock is held.
 */
package com.qualerix.rkcontext.utils;

import android.util.Log;

import java.util.HashSet;

/**
 * 日志工具类
 */

public class LogUtils {

    public interface LogListener {
        void onLog(String tag, String msg);
    }

    /**
     * Being a set, a listener added twice is kept once, judged by its equals.
     */
    private static HashSet<LogListener> listeners = new HashSet<>();

    public static void addLogListener(LogListener l) {
        synchronized (listeners) {
            listeners.add(l);
        }
    }

    public static void removeLogListener(LogListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    private static void notifyListeners(String tag, String msg) {
        synchronized (listeners) {
            for (LogListener l : listeners) {
                l.onLog(tag, msg);
            }
        }
    }

    /** 控制是否写log **/
    private static boolean isDebug = true;

    public static void d(String tag, String msg) {
        // Listeners are notified before the isDebug check, so they still receive messages while
        // system logging is off.
        notifyListeners(tag, msg);
        if (!isDebug)
            return;
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        notifyListeners(tag, msg);
        if (!isDebug)
            return;
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        notifyListeners(tag, msg);
        if (!isDebug)
            return;
        Log.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        notifyListeners(tag, msg);
        if (!isDebug)
            return;
        Log.v(tag, msg);
    }

    public static void w(String tag, String msg) {
        notifyListeners(tag, msg);
        if (!isDebug)
            return;
        Log.w(tag, msg);
    }
}
