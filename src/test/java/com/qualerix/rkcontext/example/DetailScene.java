/*
 * Gives a second scene with HomeScene's view and data handling, which shows its own class name.
 */
package com.qualerix.rkcontext.example;

import com.qualerix.rkcontext.RKBaseTask;

/**
 * A second scene, shown and fed as HomeScene is.
 */
public class DetailScene extends HomeScene {

    public DetailScene(RKBaseTask baseTask) {
        super(baseTask);
    }
}
