/*
 * Defines a background helper that runs beside the current state inside an RKBaseTask host. The
 * host forwards NLP messages, data bundles and its resume, pause and destroy calls to every
 * running BackStage. The start and stop methods here only delegate back to the host. Subclasses
 * need a public constructor that takes only an RKBaseTask, because BackStageFactory creates them
 * by reflection through that signature.
 */
package com.qualerix.rkcontext;

import android.os.Bundle;

import com.qualerix.rkcontext.utils.LogUtils;

/**
 * 功能：运行于RKBaseTask中的后台辅助类，与当前的RokidState并存。
 * 可接收NLP消息与数据，并可启动状态或其他BackStage。
 */
public abstract class BackStage {
    private final static String TAG = "BackStage";
    /**
     * The host that created this instance; every start and stop request goes through it.
     */
    protected RKBaseTask mBaseTask;

    /**
     * 通过这个Task来操作相关的状态机
     *
     * @param baseTask RKBaseTask
     */
    public BackStage(RKBaseTask baseTask) {
        mBaseTask = baseTask;
    }


    protected void onNlpMessage(final String nlp, final String asr, final String action) {
        LogUtils.v(TAG, getClass().getSimpleName() + " -- onNlpMessage -- nlp:--> " + nlp + " | asr:--> " + asr + " | action:--> " + action);
    }


    /**
     * 收到数据。
     * 请注意，要有完整性校验。此数据有可能由多个模块发送。
     *
     * @param data 数据
     */
    protected void onReceiveData(Bundle data) {
        // When RKBaseTask.startBackStage calls this, the bundle is non-null, because the host
        // skips the call when data is null.
        LogUtils.v(TAG, getClass().getSimpleName() + " -- onReceiveData -- " + data.toString());
    }

    /**
     * 宿主RKBaseTask销毁时调用，记得自己清除自己的引用资源
     */
    protected void onDestroy() {
        // Called from the host's RKBaseTask.onDestroy. It differs from onBackStageDestroy, which
        // runs when this single BackStage is stopped.
        LogUtils.v(TAG, getClass().getSimpleName() + " -- onDestroy");
    }

    /**
     * Called when the host task resumes.
     */
    protected void onResume() {
        LogUtils.v(TAG, getClass().getSimpleName() + " -- onResume");
    }

    /**
     * Called when the host task pauses.
     */
    protected void onPause() {
        LogUtils.v(TAG, getClass().getSimpleName() + " -- onPause");
    }

    protected void onBackStageCreate() {
        // The host calls this once, right after reflective construction, before storing the
        // instance and before delivering any data.
        LogUtils.v(TAG, getClass().getSimpleName() + " -- onBackStageCreate");
    }

    protected void onBackStageDestroy() {
        LogUtils.v(TAG, getClass().getSimpleName() + " -- onBackStageDestroy");
    }


    protected void startState(String stateClassName, Bundle data) {
        mBaseTask.startState(stateClassName, data);
    }

    protected void startState(Class c, Bundle data) {
        mBaseTask.startState(c, data);
    }

    protected void startBackStage(String backstageClassName, Bundle data) {
        mBaseTask.startBackStage(backstageClassName, data);
    }

    protected void startBackStage(Class c, Bundle data) {
        mBaseTask.startBackStage(c, data);
    }

    protected void stopBackStage(String backstageClassName) {
        mBaseTask.stopBackStage(backstageClassName);
    }

    /**
     * stop Self
     */
    public final void stopSelf() {
        // Removes this exact instance from the host's map by identity; it does nothing if the
        // instance was already stopped.
        mBaseTask.stopBackStage(this);
    }
}
