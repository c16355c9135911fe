/*
 * Keeps a static whitelist of BackStage class names and builds instances by reflection, but only
 * for names on that list. Registration and creation are synchronized on the class, because the
 * ArrayMap is shared across the whole process.
 */
package com.qualerix.rkcontext;

import android.text.TextUtils;
import android.util.ArrayMap;

import java.lang.reflect.Constructor;

/**
 * 功能：BackStage的工厂类。保留所有已注册 BackStage 的名称，只有包含在其中的名称才可以被创建。
 */
public class BackStageFactory {
    /**
     * The key and the value are the same fully qualified class name.
     */
    private static ArrayMap<String, String> mBackStageNames = new ArrayMap<>();

    /**
     * 注册BackStage
     *
     * @param backstageName BackStage
     */
    public synchronized static void registerBackStage(final String backstageName) {
        if (TextUtils.isEmpty(backstageName)) {
            return;
        }

        Class c = null;
        try {
            // Loading the class by name also runs its static initializers.
            c = Class.forName(backstageName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }
        if (!BackStage.class.isAssignableFrom(c)) {
            return;
        }
        mBackStageNames.put(backstageName, backstageName);
    }

    /**
     * 创建BackStage
     *
     * @param baseTask      RKBaseTask
     * @param backstageKey BackStage
     * @return BackStage
     */
    public synchronized static BackStage createBackStage(RKBaseTask baseTask, final String backstageKey) {
        if (TextUtils.isEmpty(backstageKey)) {
            return null;
        }
        String backstageName = mBackStageNames.get(backstageKey);
        if (TextUtils.isEmpty(backstageName)) {
            return null;
        }

        try {
            Class<?> backstageClass = Class.forName(backstageName);
            Constructor<?> backstageConstructor = backstageClass.getConstructor(RKBaseTask.class);
            // Each call returns a new instance; RKBaseTask keeps one per name. If there is no
            // public constructor taking RKBaseTask, or the constructor throws, the result is null.
            return (BackStage) backstageConstructor.newInstance(baseTask);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
