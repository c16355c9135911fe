/*
 * Hosts the state machine inside an Activity. onCreate builds a full-screen body view with a
 * FrameLayout container stacked above it, and a LayoutTransition animates each swap of the state
 * view in that container. startState gets an instance from QualerixStateFactory, and setState
 * applies the SCENE and CUT rules: entering a cut saves the current scene and its view, and
 * leaving the cut either restores that scene or destroys it. Named BackStages run alongside in
 * backstageMap and, like the states, receive NLP messages and lifecycle calls from here. A mock
 * broadcast receiver can inject Base64-encoded NLP messages. The transition methods are
 * synchronized on the activity.
 */
package com.qualerix.rkcontext;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.ArrayMap;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.qualerix.rkcontext.utils.NlpMockUtils;
import com.qualerix.rkcontext.utils.RegisterUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * 功能：用于填充具体的状态机，如 QualerixState。
 * <p>
 * 状态切换时通过 mUiViewContainer 的 LayoutTransition 执行动画。
 * </p>
 */
public abstract class RKBaseTask extends Activity {
    private final static String TAG = "RKBaseTask";
    private RelativeLayout layout;
    private View mBodyView;
    /**
     * 状态机视图的容器，是一个FrameLayout类型的视图，位于 RKBaseTask 的body 上面。
     */
    public FrameLayout mUiViewContainer;
    /**
     * 当前的RokidState
     */
    private QualerixState mQualerixState;


    /**
     * This is an instance field, so the guard only stops a second loadManifest call on this same
     * object.
     */
    private boolean isRegistered = false;

    private IntentFilter mockIntentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isRegistered) {
            // RegisterUtils.loadManifest runs before the views are built and before the posted
            // intent is handled.
            RegisterUtils.loadManifest(this);
            isRegistered = true;
        }
        initContentView();
        Handler handler = new Handler();
        // Posting defers the first onNewIntent call until after onCreate returns, so subclass code
        // that follows super.onCreate has run before the launching intent is handled.
        handler.post(
                new Runnable() {
                    public void run() {
                        // handle action
                        onNewIntent(getIntent());
                    }
                }
        );

        // The action includes this app's package name, so this receiver only matches broadcasts
        // sent with that package-specific action.
        String action = "MOCK_NLP_MESSAGE_ACTION_" + getPackageName();
        Log.d("tester", "action:" + action);
        mockIntentFilter = new IntentFilter(action);
        registerReceiver(mockReceiver, mockIntentFilter);

    }


    protected void onNlpMessage(final String nlp, final String asr, final String action) {
        // 分发给被保存的SceneState、当前状态以及所有BackStage
        if (storeSceneState != null) {
            // A saved scene keeps receiving messages while a cut is on top. The delivery order is
            // the saved scene, then the current state, then the BackStages in map order.
            storeSceneState.onNlpMessage(nlp, asr, action);
        }
        if (mQualerixState != null) {
            mQualerixState.onNlpMessage(nlp, asr, action);
        }

        for (Map.Entry<String, BackStage> back : backstageMap.entrySet()) {
            back.getValue().onNlpMessage(nlp, asr, action);
        }


    }


    /**
     * 创建/转换到指定的 QualerixState。通过StateFactory，返回RokidState实例。
     *
     * @param c    QualerixState 的类
     * @param data bundle
     */
    protected synchronized void startState(Class c, Bundle data) {
        if (c == null) {
            return;
        }
        // Class.getName gives the binary name, which is the same form that registration resolved
        // with Class.forName.
        startState(c.getName(), data);
    }

    /**
     * 创建/转换到指定的 QualerixState。通过StateFactory，返回RokidState实例。
     *
     * @param stateClassName QualerixState 的实例名称
     * @param data           bundle
     */
    protected synchronized void startState(String stateClassName, Bundle data) {
        QualerixState newState = QualerixStateFactory.createState(this, stateClassName);
        if (newState == null) {
            return;
        }
        // The factory returns the current instance when its class is already current. equals then
        // holds, no transition happens, and only the data below is delivered. Example:
        // startState(A, b) while A is current calls only A.onReceiveData(b).
        if (!newState.equals(getState())) {
            newState = setState(newState);
        }
        // Data arrives after setState, so it goes to the state that became current: a new state has
        // already had onStateCreate, a restored scene onStateResume.
        if (data != null) {
            newState.onReceiveData(data);
        }

    }

    private Animator getAppearingDefaultAnimation() {


        AnimatorSet animatorSet = new AnimatorSet();

        // The animator target is null; LayoutTransition applies the animator to each child it adds
        // or removes.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(null, "Alpha", 0.0f, 1.0f)
        );

        return animatorSet;


    }

    private Animator getDisappearingDefaultAnimation() {


        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.playTogether(
                ObjectAnimator.ofFloat(null, "Alpha", 1.0f, 0.0f)
        );

        return animatorSet;
    }

    private Animator getDisappearingChangeAnimation() {
        PropertyValuesHolder pvhLeft = PropertyValuesHolder.ofInt("left", 0, 0);
        PropertyValuesHolder pvhTop = PropertyValuesHolder.ofInt("top", 0, 0);

        PropertyValuesHolder pvhRight = PropertyValuesHolder.ofInt("right", 0, 0);
        PropertyValuesHolder pvhBottom = PropertyValuesHolder.ofInt("bottom", 0, 0);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f, 1f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0f, 1f);
        return ObjectAnimator.ofPropertyValuesHolder(null, pvhLeft, pvhTop, pvhRight, pvhBottom, scaleX, scaleY);
    }

    private Animator getAppearingChangeAnimation() {
        PropertyValuesHolder pvhLeft = PropertyValuesHolder.ofInt("left", 0, 0);
        PropertyValuesHolder pvhTop = PropertyValuesHolder.ofInt("top", 0, 0);

        PropertyValuesHolder pvhRight = PropertyValuesHolder.ofInt("right", 0, 0);
        PropertyValuesHolder pvhBottom = PropertyValuesHolder.ofInt("bottom", 0, 0);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 3f, 1f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 3f, 1f);
        return ObjectAnimator.ofPropertyValuesHolder(null, pvhLeft, pvhTop, pvhRight, pvhBottom, scaleX, scaleY);
    }


    /**
     * 获取 进入 状态 时的动画
     *
     * @return 动画，为null时使用默认动画
     */
    public abstract AnimatorSet getAppearingAnimator();

    /**
     * 获取 退出 状态 时的动画
     *
     * @return 动画，为null时使用默认动画
     */
    public abstract AnimatorSet getDisappearingAnimator();

    private LayoutTransition transition = new LayoutTransition();
    private QualerixState storeSceneState;
    private View storeSceneView;

    private void setTransition() {
        // Subclass animators take priority. If either getter returns null, it falls back to a
        // plain alpha fade: 0 to 1 when appearing, 1 to 0 when disappearing. Only APPEARING and
        // DISAPPEARING are set, so change animations keep the LayoutTransition defaults.
        Animator appearingAnimator = getAppearingAnimator();
        Animator disappearingAnimator = getDisappearingAnimator();
        if (appearingAnimator == null) {
            appearingAnimator = getAppearingDefaultAnimation();

        }
        if (disappearingAnimator == null) {
            disappearingAnimator = getDisappearingDefaultAnimation();
        }
        transition.setAnimator(LayoutTransition.APPEARING, appearingAnimator);
        // With zero delay the new view fades in while the old one fades out, instead of waiting
        // for the removal animation to finish.
        transition.setStartDelay(LayoutTransition.APPEARING, 0);
        transition.setAnimator(LayoutTransition.DISAPPEARING, disappearingAnimator);
    }

    private void initContentView() {
        // requestWindowFeature must be called before setContentView, otherwise Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        layout = new RelativeLayout(this);
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);

        setContentView(layout);

        //添加BodyView
        mBodyView = initBodyView();
        if (mBodyView != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layout.addView(mBodyView, params);
        }

        //添加状态机界面
        mUiViewContainer = new FrameLayout(this);

        setTransition();

        mUiViewContainer.setLayoutTransition(transition);

        // addContentView stacks the container over the RelativeLayout set above, so state views
        // cover the body view.
        addContentView(mUiViewContainer, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Only on API level 15 is the container switched to a software layer, by reflection; on
        // other levels this call does nothing.
        adapt403(mUiViewContainer);
    }

    /**
     * 获取RKBaseTask所属的状态机实例
     *
     * @return QualerixState
     */
    protected QualerixState getState() {
        return mQualerixState;
    }


    /**
     * 完成当前的状态机
     */
    public synchronized void finishState() {
        if (mQualerixState == null) {
            return;
        }
        // For a SCENE, the scene is destroyed and its view removed, which leaves no current state.
        if (mQualerixState.getStateEnum() == StateEnum.SCENE) {
            mQualerixState.onStateDestroy();
            if (mUiViewContainer.getChildAt(0) != null) {
                mUiViewContainer.removeViewAt(0);
            }
            mQualerixState = null;

        } else if (mQualerixState.getStateEnum() == StateEnum.CUT) {
            // For a CUT, the cut's view is removed first. A saved scene, if any, then becomes
            // current again with its saved view and gets onStateResume rather than onStateCreate.
            // Example: scene A starts cut B, and B.finish() makes A current again.
            mQualerixState.onStateDestroy();
            if (mUiViewContainer.getChildAt(0) != null) {
                mUiViewContainer.removeViewAt(0);
            }

            if (storeSceneState != null) {
                mQualerixState = storeSceneState;
                storeSceneState = null;
                replaceContainerView(storeSceneView);
                mQualerixState.onStateResume();
            } else {
                mQualerixState = null;
            }
        }
    }

    /**
     * 设置/转换状态机
     *
     * @param newState new QualerixState
     * @return the state that became current: newState, or the restored scene
     */
    private QualerixState setState(QualerixState newState) {
        if (newState == null) {
            return null;
        }
        if (mQualerixState != null) {
            if (mQualerixState.getStateEnum() == StateEnum.SCENE && newState.getStateEnum() == StateEnum.CUT) {
                // Going from a scene to a cut keeps the scene and its view instead of destroying
                // them, so finishing or leaving the cut can bring them back.
                storeSceneState = mQualerixState;
                try {
                    // Child 0 is the scene's view, because replaceContainerView always keeps the
                    // state view at that index.
                    storeSceneView = mUiViewContainer.getChildAt(0);
                } catch (Exception e) {

                }
                storeSceneState.onStatePause();
            } else if (mQualerixState.getStateEnum() == StateEnum.CUT && newState.getStateEnum() == StateEnum.SCENE) {
                //接下来的state为storeScene的情况
                if (storeSceneState != null && newState.getClass().getName().equals(storeSceneState.getClass().getName())) {
                    mQualerixState.onStateDestroy();
                    mQualerixState = storeSceneState;
                    replaceContainerView(storeSceneView);
                    mQualerixState.onStateResume();
                    storeSceneState = null;
                    return mQualerixState;
                } else {
                    // Going from a cut to a different scene destroys both the saved scene and the
                    // cut.
                    if (storeSceneState != null) {
                        storeSceneState.onStateDestroy();
                        storeSceneState = null;
                    }
                    mQualerixState.onStateDestroy();
                }
            } else {
                // Going from scene to scene, or cut to cut, destroys only the current state. In
                // the cut-to-cut case, any saved scene stays saved.
                mQualerixState.onStateDestroy();
            }

        }

        // mQualerixState is set before initContentView, so getState() already returns the new
        // state during view setup.
        mQualerixState = newState;
        View stateView = mQualerixState.initContentView();
        replaceContainerView(stateView);
        mQualerixState.onStateCreate();
        return newState;
    }

    private synchronized void replaceContainerView(View stateView) {
        // A null view leaves the previous child in place.
        if (stateView == null) {
            return;
        }
        // 添加Ui视图
        if (mUiViewContainer.getChildAt(0) == null) {
            mUiViewContainer.addView(stateView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        } else {
            // Only index 0 is ever used, so removing it before adding keeps a single state view.
            // LayoutTransition animates both the removal and the addition.
            mUiViewContainer.removeViewAt(0);
            mUiViewContainer.addView(stateView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * 初始化主视图
     *
     * @return 主视图
     */
    protected abstract View initBodyView();

    public View inflate(int layoutID) {
        // Uses this activity's inflater and attaches the result nowhere; replaceContainerView
        // attaches it later.
        return LayoutInflater.from(this).inflate(layoutID, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mQualerixState != null) {
            // Activity resume and pause reach only the current state, never a saved scene, and
            // then every BackStage.
            mQualerixState.onResume();
        }
        for (Map.Entry<String, BackStage> back : backstageMap.entrySet()) {
            back.getValue().onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mQualerixState != null) {
            mQualerixState.onPause();
        }
        for (Map.Entry<String, BackStage> back : backstageMap.entrySet()) {
            back.getValue().onPause();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (mQualerixState != null) {
            // BackStages get no stop callback.
            mQualerixState.onStop();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mQualerixState != null) {
            // The current state gets onDestroy here, not onStateDestroy. The BackStages get
            // onDestroy, not onBackStageDestroy, and the map is then emptied.
            mQualerixState.onDestroy();
        }
        mQualerixState = null;
        for (Map.Entry<String, BackStage> back : backstageMap.entrySet()) {
            back.getValue().onDestroy();
        }
        backstageMap.clear();

        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(mockReceiver);
    }

    /**
     * 当前状态对按键进行处理
     *
     * @param keyCode keyCode
     * @param event   event
     * @return result
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The current state handles the key first; if it returns false, or there is no state, the
        // default Activity handling applies.
        if (mQualerixState != null && mQualerixState.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void adapt403(View contentView) {
        try {

            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                Method mdSetLayerType = View.class.
                        getMethod("setLayerType", int.class, Paint.class);
                mdSetLayerType.invoke(contentView, View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mQualerixState != null) {
            // Only the current state receives activity results.
            mQualerixState.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Package-private map from the class name passed to startBackStage to the one live instance
     * for that name.
     */
    ArrayMap<String, BackStage> backstageMap = new ArrayMap<>();

    protected synchronized void startBackStage(Class c, Bundle data) {
        if (c == null) {
            return;
        }
        startBackStage(c.getName(), data);
    }

    protected synchronized void startBackStage(String backstageClassName, Bundle data) {

        // An existing instance is reused, so a second start only delivers data. Example: starting
        // "x.Foo" twice with bundles b1 and b2 builds one instance. It gets onBackStageCreate
        // once, then onReceiveData(b1), then onReceiveData(b2).
        BackStage backStage = backstageMap.get(backstageClassName);
        if (backStage == null) {
            //create
            backStage = BackStageFactory.createBackStage(this, backstageClassName);
            // An unregistered name or a failed construction leaves the map unchanged.
            if (backStage == null) {
                return;
            }
            backStage.onBackStageCreate();
            backstageMap.put(backstageClassName, backStage);
        }
        if (data != null) {
            backStage.onReceiveData(data);
        }
    }

    public synchronized void stopBackStage(Class c) {
        if (c == null) {
            return;
        }
        stopBackStage(c.getName());
    }

    public synchronized void stopBackStage(String backstageClassName) {
        BackStage backStage = backstageMap.get(backstageClassName);
        if (backStage != null) {
            // Unknown names are ignored; a known BackStage gets onBackStageDestroy before it is
            // removed.
            backStage.onBackStageDestroy();
            backstageMap.remove(backstageClassName);
        }
    }

    public synchronized void stopBackStage(BackStage value) {
        if (value == null) {
            return;
        }
        // Lookup is by identity, so an instance that was already removed is ignored.
        if (backstageMap.containsValue(value)) {
            value.onBackStageDestroy();
            for (Map.Entry<String, BackStage> back : backstageMap.entrySet()) {
                if (value == back.getValue()) {
                    backstageMap.remove(back.getKey());
                    // Returning right after the removal stops the loop from continuing over the
                    // map it just changed.
                    return;
                }
            }

        }
    }

    public synchronized void stopAllBackStage() {
        for (Map.Entry<String, BackStage> back : backstageMap.entrySet()) {
            // Every BackStage gets onBackStageDestroy, and all of them are dropped together after
            // the loop.
            back.getValue().onBackStageDestroy();
        }
        backstageMap.clear();
    }

    private BroadcastReceiver mockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Mock messages are ignored unless NlpMockUtils.isMockedNlp() returns true.
            if (!NlpMockUtils.isMockedNlp()) {
                return;
            }
            if (intent == null) {
                return;
            }
            //做一个分发操作，nlp、asr、action 均为Base64编码
            String nlp64 = intent.getStringExtra("nlp");
            // A missing extra comes back as null, and getFromBase64 turns it into null, so
            // handlers can receive null strings.
            String asr64 = intent.getStringExtra("asr");
            String action64 = intent.getStringExtra("action");
            String nlp = getFromBase64(nlp64);
            String asr = getFromBase64(asr64);
            String action = getFromBase64(action64);
            // The receiver was registered without a Handler, so this dispatch runs on the main
            // thread.
            onNlpMessage(nlp, asr, action);
        }
    };


    public static String getFromBase64(String s) {
        String result = null;
        try {
            // The decoded bytes are read as UTF-8. A null input or invalid Base64 throws inside
            // the try, and the method then returns null.
            result = new String(Base64.decode(s.getBytes(), Base64.DEFAULT), "utf-8");
        } catch (Exception e) {
        }
        return result;
    }

}
