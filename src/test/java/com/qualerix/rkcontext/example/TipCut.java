/*
 * Shows the tip layout as a cut over the current scene and finishes itself on the back key, so the
 * saved scene resumes.
 */
package com.qualerix.rkcontext.example;

import android.view.KeyEvent;
import android.view.View;

import com.qualerix.rkcontext.CutState;
import com.qualerix.rkcontext.RKBaseTask;

/**
 * A tip shown over the current scene; the back key finishes it, and the scene comes back.
 */
public class TipCut extends CutState {

    public TipCut(RKBaseTask baseTask) {
        super(baseTask);
    }

    @Override
    protected View inflateContentView() {
        return inflate(R.layout.tip);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            // Returning false leaves other keys unconsumed, so the task falls back to the
            // activity's own answer.
            return false;
        }
        finish();
        return true;
    }
}
