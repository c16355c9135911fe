/*
 * Base class for every state the RKBaseTask host can show. The host builds the state's view
 * through initContentView and places it in its container. It then drives two kinds of callbacks.
 * onStateCreate, onStatePause, onStateResume and onStateDestroy follow the state's own life in the
 * state machine. onResume, onPause, onStop and onDestroy mirror the host activity and reach only
 * the current state. The start and stop helpers hand transitions back to the host, so a state
 * never swaps itself in directly.
 */
package com.qualerix.rkcontext;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.qualerix.rkcontext.utils.LogUtils;

/**
 * 功能：状态机中的单一状态，由RKBaseTask承载并负责转换。
 *
 * QualerixState 分为 SceneState和 CutState
 */
public abstract class QualerixState {
    private final static String TAG = "QualerixState";

    /**
     * The host that owns the current-state slot; finish, inflate and all transitions go through
     * it.
     */
    private RKBaseTask mBaseTask;
    protected QualerixState mBackState;

    /**
     * @param baseTask 宿主RKBaseTask
     */
    public QualerixState(RKBaseTask baseTask) {
        mBaseTask = baseTask;

    }

    /**
     * 初始化State Container View
     *
     * @return View
     */

    protected View initContentView() {
        // RKBaseTask.setState calls this after the state has become current. A null result leaves
        // the container's previous view in place.
        return inflateContentView();
    }

    public abstract StateEnum getStateEnum();

    /**
     * 初始化Content view
     *
     * @return View
     */
    protected abstract View inflateContentView();

    /**
     * 被保存的SceneState重新成为当前状态时，此方法回调
     */
    protected void onStateResume() {
        LogUtils.d(TAG, getClass().getSimpleName() + " -- onStateResume");
    }

    /**
     * 当前的SceneState因切换到CutState而被保存时，此方法回调
     */
    protected void onStatePause() {
        LogUtils.d(TAG, getClass().getSimpleName() + " -- onStatePause");
    }

    /**
     * 状态成为当前状态、视图添加之后的回调
     */
    protected void onStateCreate() {
        LogUtils.d(TAG, getClass().getSimpleName() + " -- onStateCreate");
    }

    /**
     * Called when the host task resumes.
     */
    protected void onResume() {
        LogUtils.d(TAG, getClass().getSimpleName() + " -- onResume");
    }

    /**
     * Called when the host task pauses.
     */
    protected void onPause() {
        LogUtils.d(TAG, getClass().getSimpleName() + " -- onPause");
    }

    /**
     * onStop
     */
    protected void onStop() {
        LogUtils.d(TAG, getClass().getSimpleName() + " -- onStop");
    }


    /**
     * onDestroy
     */
    protected void onDestroy() {
        // Called on host teardown; an ordinary transition away from this state calls
        // onStateDestroy instead.
        LogUtils.d(TAG, getClass().getSimpleName() + " -- onDestroy");
    }

    /**
     * onStateDestroy
     */

    protected void onStateDestroy(){
        LogUtils.d(TAG, getClass().getSimpleName() + " -- onStateDestroy");
    }

    /**
     * 收到NLP消息时回调。
     */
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
        LogUtils.d(TAG, getClass().getSimpleName() + " -- onReceiveData -- " + data.toString());
    }

    /**
     * @see android.app.Activity#onActivityResult
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * @see android.app.Activity#onKeyDown(int, KeyEvent)
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false lets RKBaseTask fall back to the default Activity key handling; return
        // true to consume the key.
        return false;
    }

    /**
     * 创建/转换到指定的 QualerixState。通过StateFactory，返回RokidState实例。
     *
     * @param stateClassName QualerixState 的实例名称
     * @param data           bundle
     */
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
     * finish。
     *
     */
    public void finish() {
        // Only the current state can finish itself; a saved scene or an already replaced state
        // calling this does nothing. Example: after scene A starts cut B, A.finish() is ignored,
        // while B.finish() restores A.
        if (mBaseTask.getState() == this) {
            mBaseTask.finishState();
        }
    }

    /**
     * 获取Activity的inflater
     *
     * @param resId resId
     * @return View
     */
    protected View inflate(int resId) {
        // The view is inflated with no parent, so the root's XML layout params are dropped; the
        // host re-adds it with MATCH_PARENT params.
        return mBaseTask.inflate(resId);
    }
}
