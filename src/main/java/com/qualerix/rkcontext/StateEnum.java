package com.qualerix.rkcontext;

/**
 * 功能：定义状态的类型：CUT 与 SCENE。
 */

public enum StateEnum {
    /**
     * finishState and setState act only on these two kinds.
     */
    CUT, SCENE;
}
