/*
 * Runs the base NLP handling first, then maps the action "detail" to DetailScene and "tip" to
 * TipCut.
 */
package com.qualerix.rkcontext.example;

import com.qualerix.rkcontext.BackStage;
import com.qualerix.rkcontext.RKBaseTask;

/**
 * Listens for voice in the background: the action "detail" opens DetailScene, "tip" shows TipCut.
 */
public class VoiceBackStage extends BackStage {

    public VoiceBackStage(RKBaseTask baseTask) {
        super(baseTask);
    }

    @Override
    protected void onNlpMessage(String nlp, String asr, String action) {
        super.onNlpMessage(nlp, asr, action);
        // Any other action, including null, starts nothing.
        if ("detail".equals(action)) {
            startState(DetailScene.class, null);
        } else if ("tip".equals(action)) {
            startState(TipCut.class, null);
        }
    }
}
