package com.qualerix.rkcontext;

/**
 * 功能：场景状态，为RokidState的子类。
 *
 * 从 SceneState 跳入到Cut的时候，SceneState 被保存。此时SceneState被认为是pause。
 * 如果再从 Cut 状态回到 SceneState 之后，与scene 同类型则 SceneState 被认为是onResume。
 * 如果是不同类型， SceneState 被destory。此时指向新的 SceneState
 *
 */
public abstract class SceneState extends QualerixState {

    /**
     * @param baseTask RKBaseTask
     */
    public SceneState(RKBaseTask baseTask) {
        super(baseTask);
    }


    /**
     * Final, so every subclass reports SCENE. Only SCENE states are saved when a CutState starts.
     */
    @Override
    public final StateEnum getStateEnum() {
        return StateEnum.SCENE;
    }


}
