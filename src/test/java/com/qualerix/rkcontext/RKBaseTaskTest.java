package com.qualerix.rkcontext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.qualerix.rkcontext.example.DetailScene;
import com.qualerix.rkcontext.example.ExampleTask;
import com.qualerix.rkcontext.example.HomeScene;
import com.qualerix.rkcontext.example.TipCut;
import com.qualerix.rkcontext.utils.LogUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Drives the example app's ExampleTask through the state machine; the library's own log messages
 * tell which callbacks ran.
 */
@RunWith(RobolectricTestRunner.class)
public class RKBaseTaskTest {
    private final List<String> log = new ArrayList<>();
    private final LogUtils.LogListener listener = (tag, msg) -> log.add(msg);
    private ActivityController<ExampleTask> controller;
    private ExampleTask task;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(ExampleTask.class).setup();
        task = controller.get();
        LogUtils.addLogListener(listener);
    }

    @After
    public void tearDown() {
        LogUtils.removeLogListener(listener);
    }

    private static Bundle text(String text) {
        Bundle data = new Bundle();
        data.putString("text", text);
        return data;
    }

    private View shown() {
        assertEquals(1, task.mUiViewContainer.getChildCount());
        return task.mUiViewContainer.getChildAt(0);
    }

    private String shownText() {
        return ((TextView) shown()).getText().toString();
    }

    @Test
    public void startStateShowsNewStateThenDeliversData() {
        task.startState(DetailScene.class.getName(), text("one"));
        QualerixState detail = task.getState();

        assertEquals(DetailScene.class, detail.getClass());
        assertEquals("one", shownText());
        assertEquals(Arrays.asList("HomeScene -- onStateDestroy", "DetailScene -- onStateCreate",
                "DetailScene -- onReceiveData -- Bundle[{text=one}]"), log);

        log.clear();
        task.startState(DetailScene.class, text("two"));
        assertSame(detail, task.getState());
        assertEquals("two", shownText());
        assertEquals(Arrays.asList("DetailScene -- onReceiveData -- Bundle[{text=two}]"), log);
    }

    @Test
    public void cutPausesSceneAndFinishingItRestoresTheSameSceneAndView() {
        QualerixState home = task.getState();
        View homeView = shown();

        task.startState(TipCut.class, null);
        assertEquals(TipCut.class, task.getState().getClass());
        assertEquals("Tip", shownText());
        assertEquals(Arrays.asList("HomeScene -- onStatePause", "TipCut -- onStateCreate"), log);

        log.clear();
        assertTrue(task.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertSame(home, task.getState());
        assertSame(homeView, shown());
        assertEquals(Arrays.asList("TipCut -- onStateDestroy", "HomeScene -- onStateResume"), log);
    }

    @Test
    public void dataStartingSavedSceneFromCutReachesTheRestoredScene() {
        QualerixState home = task.getState();
        task.startState(TipCut.class, null);
        log.clear();

        task.startState(HomeScene.class, text("back"));

        assertSame(home, task.getState());
        assertEquals("back", shownText());
        assertEquals(Arrays.asList("TipCut -- onStateDestroy", "HomeScene -- onStateResume",
                "HomeScene -- onReceiveData -- Bundle[{text=back}]"), log);
    }
}
