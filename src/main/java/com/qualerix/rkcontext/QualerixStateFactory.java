/*
 * Keeps a static whitelist of QualerixState class names and builds instances by reflection. When
 * the requested class is already the host's current state, it returns that current instance
 * unchanged. RKBaseTask.startState relies on this to skip the transition and only deliver data.
 * Access is synchronized on the class because the map is static.
 */
package com.qualerix.rkcontext;

import android.text.TextUtils;
import android.util.ArrayMap;

import java.lang.reflect.Constructor;

/**
 * 功能：QualerixState的工厂类。保留所有已注册RokidState的名称，只有包含在其中的名称才可以被创建。
 */

public class QualerixStateFactory {
    private static ArrayMap<String, String> mStateNames = new ArrayMap<>();

    /**
     * 注册RokidState
     *
     * @param stateClassName stateClassName
     */
    public synchronized static void registerQualerixState(final String stateClassName) {
        if (TextUtils.isEmpty(stateClassName)) {
            return;
        }

        Class c = null;
        try {
            c = Class.forName(stateClassName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // A name that loads but is not a QualerixState subclass is dropped silently.
        if (!QualerixState.class.isAssignableFrom(c)) {
            return;
        }
        // Registering the same name twice just rewrites the same entry.
        mStateNames.put(stateClassName, stateClassName);
    }

    /**
     * 创建RokidState，若当前状态已是同一类则直接返回当前状态
     *
     * @param baseTask       RKBaseTask
     * @param stateClassName stateClassName
     * @return QualerixState
     */
    public synchronized static QualerixState createState(RKBaseTask baseTask, final String stateClassName) {
        QualerixState currentState = baseTask.getState();
        if (TextUtils.isEmpty(stateClassName)) {
            return null;
        }
        String stateName = mStateNames.get(stateClassName);
        if (TextUtils.isEmpty(stateName)) {
            return null;
        }
        if (currentState != null) {
            // Matching is by fully qualified name against the current state only. A saved,
            // non-current scene of that class is not matched here, so a fresh instance is built.
            if (currentState.getClass().getName().equals(stateName)) {
                return currentState;
            }
        }
        try {
            Class<?> stateClass = Class.forName(stateName);
            Constructor<?> stateConstructor = stateClass.getConstructor(RKBaseTask.class);
            // Needs a public constructor that takes only RKBaseTask. Any reflection or constructor
            // failure returns null, so the caller leaves the state unchanged.
            return (QualerixState) stateConstructor.newInstance(baseTask);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
