/*
 * Supplies the example's body view and leaves both layout animators to the base task by returning
 * null. It also restarts HomeScene with the extras of every new Intent that arrives.
 */
package com.qualerix.rkcontext.example;

import android.animation.AnimatorSet;
import android.content.Intent;
import android.view.View;

import com.qualerix.rkcontext.RKBaseTask;

/**
 * The example app's task: a dark body under the state container, the default animators, and
 * HomeScene as the first scene, started with the launching Intent's extras.
 */
public class ExampleTask extends RKBaseTask {

    @Override
    protected View initBodyView() {
        return inflate(R.layout.body);
    }

    @Override
    public AnimatorSet getAppearingAnimator() {
        return null;
    }

    @Override
    public AnimatorSet getDisappearingAnimator() {
        return null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When HomeScene is already current, startState keeps that instance and only delivers the
        // new extras, as it does for any class already shown.
        startState(HomeScene.class, intent.getExtras());
    }
}
