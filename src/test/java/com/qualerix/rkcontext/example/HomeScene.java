/*
 * Displays one TextView whose text starts as the scene's simple class name and is later replaced
 * by the "text" of received data or of a successful activity result.
 */
package com.qualerix.rkcontext.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qualerix.rkcontext.RKBaseTask;
import com.qualerix.rkcontext.SceneState;

/**
 * The first scene: shows the "text" of the data it receives, or of an activity's result.
 */
public class HomeScene extends SceneState {
    private TextView mText;

    public HomeScene(RKBaseTask baseTask) {
        super(baseTask);
    }

    @Override
    protected View inflateContentView() {
        mText = (TextView) inflate(R.layout.scene);
        // The simple class name lets subclasses show their own name, e.g. "DetailScene", before
        // any data arrives.
        mText.setText(getClass().getSimpleName());
        return mText;
    }

    @Override
    protected void onReceiveData(Bundle data) {
        super.onReceiveData(data);
        // A Bundle without "text" keeps the current text, because the shown text is passed as the
        // default.
        mText.setText(data.getString("text", mText.getText().toString()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes other than RESULT_OK leave the text unchanged.
        if (resultCode == Activity.RESULT_OK) {
            mText.setText(data.getStringExtra("text"));
        }
    }
}
