/*
 * A QualerixState fixed to the CUT kind, which the host's setState treats as a temporary overlay
 * above a saved scene.
 */
package com.qualerix.rkcontext;

/**
 * 功能：分割状态
 */

public abstract class CutState extends QualerixState {
    @Override
    public final StateEnum getStateEnum() {
        return StateEnum.CUT;
    }

    public CutState(RKBaseTask baseTask) {
        super(baseTask);
    }
}
