/*
 * Exercises RKBaseTask through ExampleTask: starting, pausing and finishing scenes and cuts,
 * running and stopping back stages, parsing component manifests, and forwarding NLP messages,
 * lifecycle calls, keys and activity results. Each test acts on the task, then compares the
 * library's log messages, caught by a LogUtils listener, with the callbacks expected in their
 * exact order, alongside the current state and the shown view. The listener is attached only after
 * the activity is set up, so startup callbacks never appear in the log.
 */
package com.qualerix.rkcontext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.qualerix.rkcontext.example.DetailScene;
import com.qualerix.rkcontext.example.ExampleTask;
import com.qualerix.rkcontext.example.HomeScene;
import com.qualerix.rkcontext.example.TipCut;
import com.qualerix.rkcontext.example.VoiceBackStage;
import com.qualerix.rkcontext.utils.LogUtils;
import com.qualerix.rkcontext.utils.NlpMockUtils;
import com.qualerix.rkcontext.utils.RegisterUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Drives the example app's ExampleTask through the state machine; the library's own log messages
 * tell which callbacks ran.
 */
@RunWith(RobolectricTestRunner.class)
public class RKBaseTaskTest {
    /**
     * Holds messages only, without tags, in arrival order; tests clear it so they can check one
     * step at a time.
     */
    private final List<String> log = new ArrayList<>();
    private final LogUtils.LogListener listener = (tag, msg) -> log.add(msg);
    private ActivityController<ExampleTask> controller;
    private ExampleTask task;

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume, leaving HomeScene as the
        // current state before any test body runs.
        controller = Robolectric.buildActivity(ExampleTask.class).setup();
        task = controller.get();
        // Listeners are registered through static calls, so this one is removed in tearDown to
        // keep later tests from writing into this list.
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

    /**
     * The test sits in the library's package, which lets it read the task's backstageMap directly;
     * the lookups below show the map is keyed by class name.
     */
    private Map<String, BackStage> backStages() {
        return ((RKBaseTask) task).backstageMap;
    }

    /**
     * Fails unless exactly one view is in the container, so every text check also proves that the
     * previous view was removed.
     */
    private View shown() {
        assertEquals(1, task.mUiViewContainer.getChildCount());
        return task.mUiViewContainer.getChildAt(0);
    }

    private String shownText() {
        return ((TextView) shown()).getText().toString();
    }

    @Test
    public void startStateShowsNewStateThenDeliversData() {
        // Starting a different class by name destroys the current scene before creating the new
        // one, and the data arrives only after onStateCreate.
        task.startState(DetailScene.class.getName(), text("one"));
        QualerixState detail = task.getState();

        assertEquals(DetailScene.class, detail.getClass());
        assertEquals("one", shownText());
        assertEquals(Arrays.asList("HomeScene -- onStateDestroy", "DetailScene -- onStateCreate",
                "DetailScene -- onReceiveData -- Bundle[{text=one}]"), log);

        // A second start of the class already shown, here through the Class overload, keeps the
        // same instance and only delivers the new data.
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

        // Opening a cut pauses the scene beneath it rather than destroying it.
        task.startState(TipCut.class, null);
        assertEquals(TipCut.class, task.getState().getClass());
        assertEquals("Tip", shownText());
        assertEquals(Arrays.asList("HomeScene -- onStatePause", "TipCut -- onStateCreate"), log);

        log.clear();
        // TipCut consumes the back key by finishing, so the same HomeScene object comes back with
        // its original view, not a reinflated one.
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

        // Starting the saved scene's class from a cut ends the cut, resumes the saved scene and
        // then hands it the data; no new HomeScene is created.
        task.startState(HomeScene.class, text("back"));

        assertSame(home, task.getState());
        assertEquals("back", shownText());
        assertEquals(Arrays.asList("TipCut -- onStateDestroy", "HomeScene -- onStateResume",
                "HomeScene -- onReceiveData -- Bundle[{text=back}]"), log);
    }

    /** Components that the example's manifest does not list; only one test registers each. */
    public static class OtherCut extends CutState {
        public OtherCut(RKBaseTask baseTask) {
            super(baseTask);
        }

        @Override
        protected View inflateContentView() {
            return null;
        }
    }

    public static class ParsedScene extends SceneState {
        public ParsedScene(RKBaseTask baseTask) {
            super(baseTask);
        }

        @Override
        protected View inflateContentView() {
            return null;
        }
    }

    public static class ParsedBackStage extends BackStage {
        public ParsedBackStage(RKBaseTask baseTask) {
            super(baseTask);
        }
    }

    /**
     * parseManifest is private, so it is reached through reflection; unwrapping
     * InvocationTargetException lets callers and expected= see the parser's own throwable.
     */
    private static void parseManifest(String json) throws Throwable {
        Method parse = RegisterUtils.class.getDeclaredMethod("parseManifest", String.class);
        parse.setAccessible(true);
        try {
            parse.invoke(null, json);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    @Test
    public void manifestSkipsBadEntriesAndUnregisteredNamesStartNothing() throws Throwable {
        // Prefix of a manifest entry for ParsedScene, completed below with the state value under
        // test.
        String scene = "{\"name\": \"" + ParsedScene.class.getName() + "\", \"state\": ";
        // With "list" as its state value, ParsedScene ends up unregistered, as the checks after
        // the loop show.
        parseManifest("{\"Components\": {\"QualerixState\": [" + scene + "\"list\"}]}}");
        QualerixState home = task.getState();
        // Each name is tried as both a state and a back stage: a class the manifest left
        // unregistered, a class that does not exist, a class that is no component, and a blank
        // name. None of them may change the state, add a back stage or log a callback.
        for (String name : new String[]{ParsedScene.class.getName(), "no.such.Scene", "java.lang.String", " "}) {
            task.startState(name, text(name));
            task.startBackStage(name, text(name));
        }
        assertSame(home, task.getState());
        assertEquals("HomeScene", shownText());
        assertTrue(backStages().isEmpty());
        assertTrue(log.isEmpty());

        // Invalid entries (blank or empty names, non-object items, unknown or non-component
        // classes) are skipped without aborting the parse, so valid entries listed after them
        // still register.
        parseManifest("{\"Components\": {\"QualerixState\": [{\"name\": \" \", \"state\": \"scene\"}, 5,"
                + "{\"name\": \"no.such.Scene\", \"state\": \"scene\"}, " + scene + "\"scene\"}],"
                + "\"BackStage\": [{\"name\": \"\"}, \"x\", {\"name\": \"java.lang.String\"},"
                + "{\"name\": \"" + ParsedBackStage.class.getName() + "\"}]}}");
        assertTrue(QualerixStateFactory.createState(task, ParsedScene.class.getName()) instanceof ParsedScene);
        assertTrue(BackStageFactory.createBackStage(task, ParsedBackStage.class.getName()) instanceof ParsedBackStage);
    }

    /**
     * A truncated document must surface as an Error, which works because the reflective helper
     * rethrows the parser's own throwable.
     */
    @Test(expected = Error.class)
    public void malformedManifestThrowsError() throws Throwable {
        parseManifest("{\"Components\": [");
    }

    @Test
    public void cutToCutKeepsSavedSceneAndOnlyCurrentStateFinishes() {
        // OtherCut is absent from the example manifest, so it is registered by name here.
        QualerixStateFactory.registerQualerixState(OtherCut.class.getName());
        QualerixState home = task.getState();
        task.startState(TipCut.class, null);
        // Finishing the paused scene beneath a cut is ignored: TipCut stays current and nothing is
        // logged for HomeScene.
        home.finish();
        assertEquals(TipCut.class, task.getState().getClass());

        // Going from one cut to another destroys TipCut and creates OtherCut, while the paused
        // HomeScene stays saved and is not resumed in between.
        task.startState(OtherCut.class, null);
        // finishState ends only the current cut and resumes the saved scene.
        task.finishState();

        assertSame(home, task.getState());
        assertEquals("HomeScene", shownText());
        assertEquals(Arrays.asList("HomeScene -- onStatePause", "TipCut -- onStateCreate", "TipCut -- onStateDestroy",
                "OtherCut -- onStateCreate", "OtherCut -- onStateDestroy", "HomeScene -- onStateResume"), log);
    }

    @Test
    public void cutToAnotherSceneDestroysCutAndSavedScene() {
        task.startState(TipCut.class, null);
        log.clear();

        // Leaving a cut for a different scene destroys the saved scene first, then the cut, and
        // only then creates the new scene.
        task.startState(DetailScene.class, null);
        assertEquals(Arrays.asList("HomeScene -- onStateDestroy", "TipCut -- onStateDestroy",
                "DetailScene -- onStateCreate"), log);

        // With nothing saved, finishing the only scene leaves no current state and an empty
        // container.
        task.getState().finish();
        assertNull(task.getState());
        assertEquals(0, task.mUiViewContainer.getChildCount());
    }

    @Test
    public void backStageStartsOnceTakesDataAndStopsByName() {
        // The first start creates the back stage and delivers its data; later starts by name or
        // class reuse that instance and only deliver data.
        task.startBackStage(VoiceBackStage.class, text("a"));
        BackStage voice = backStages().get(VoiceBackStage.class.getName());
        task.startBackStage(VoiceBackStage.class.getName(), text("b"));
        // Null data neither creates anything nor delivers anything, so no onReceiveData line
        // appears for this call.
        task.startBackStage(VoiceBackStage.class, null);
        assertSame(voice, backStages().get(VoiceBackStage.class.getName()));

        // Stopping by name destroys the back stage and removes its map entry.
        task.stopBackStage(VoiceBackStage.class.getName());
        assertTrue(backStages().isEmpty());
        assertEquals(Arrays.asList("VoiceBackStage -- onBackStageCreate",
                "VoiceBackStage -- onReceiveData -- Bundle[{text=a}]",
                "VoiceBackStage -- onReceiveData -- Bundle[{text=b}]", "VoiceBackStage -- onBackStageDestroy"), log);
    }

    @Test
    public void backStageStopsByClassBySelfOnceAndAll() {
        // Three start and stop rounds follow: by class, by stopSelf, and by stopAllBackStage.
        task.startBackStage(VoiceBackStage.class, null);
        task.stopBackStage(VoiceBackStage.class);
        task.startBackStage(VoiceBackStage.class, null);
        BackStage voice = backStages().get(VoiceBackStage.class.getName());
        voice.stopSelf();
        // A second stopSelf on a back stage that is already stopped does nothing; three destroy
        // lines in total prove it was not destroyed again.
        voice.stopSelf();
        task.startBackStage(VoiceBackStage.class, null);
        task.stopAllBackStage();

        assertTrue(backStages().isEmpty());
        assertEquals(3, Collections.frequency(log, "VoiceBackStage -- onBackStageDestroy"));
        assertEquals(3, Collections.frequency(log, "VoiceBackStage -- onBackStageCreate"));
    }

    @Test
    public void nlpMessageReachesSavedSceneCurrentStateAndEveryBackStage() {
        task.startBackStage(VoiceBackStage.class, null);
        task.startState(TipCut.class, null);
        log.clear();

        // NLP messages go first to the scene saved under the cut, then to the current state, then
        // to each running back stage.
        task.onNlpMessage("n", "a", "x");

        String message = " -- onNlpMessage -- nlp:--> n | asr:--> a | action:--> x";
        assertEquals(Arrays.asList("HomeScene" + message, "TipCut" + message, "VoiceBackStage" + message), log);
    }

    @Test
    public void mockNlpBroadcastIsDecodedAndDispatchedOnlyWhileMocking() {
        task.startBackStage(VoiceBackStage.class, null);
        log.clear();
        // The broadcast action carries the package name, and the action extra is Base64-encoded
        // for the receiver to decode.
        Intent mock = new Intent("MOCK_NLP_MESSAGE_ACTION_" + task.getPackageName())
                .putExtra("nlp", "A")
                .putExtra("action", Base64.encodeToString("detail".getBytes(), Base64.DEFAULT));

        task.sendBroadcast(mock);
        // Broadcasts are delivered on the main looper, so it is idled to run the receiver before
        // asserting.
        shadowOf(Looper.getMainLooper()).idle();
        // With mocking off, the receiver ignores the broadcast and no callback is logged.
        assertTrue(log.isEmpty());

        NlpMockUtils.setMockNlp(true);
        // The mock flag is set through a static call, so finally resets it and a failing assertion
        // cannot leave mocking on for other tests.
        try {
            task.sendBroadcast(mock);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            NlpMockUtils.setMockNlp(false);
        }
        // Only the decoded action arrives as text while nlp and asr arrive null; VoiceBackStage's
        // "detail" branch then opens DetailScene.
        assertTrue(log.contains("VoiceBackStage -- onNlpMessage -- nlp:--> null | asr:--> null | action:--> detail"));
        assertEquals(DetailScene.class, task.getState().getClass());
    }

    @Test
    public void lifecycleReachesCurrentStateAndBackStages() {
        task.startBackStage(VoiceBackStage.class, null);
        task.startState(TipCut.class, null);
        log.clear();

        // Pause and resume reach the current state and then each back stage, stop reaches only the
        // current state, and destroy ends both, leaving no state and an empty back-stage map.
        controller.pause().resume().pause().stop().destroy();

        assertEquals(Arrays.asList("TipCut -- onPause", "VoiceBackStage -- onPause", "TipCut -- onResume",
                "VoiceBackStage -- onResume", "TipCut -- onPause", "VoiceBackStage -- onPause", "TipCut -- onStop",
                "TipCut -- onDestroy", "VoiceBackStage -- onDestroy"), log);
        assertNull(task.getState());
        assertTrue(backStages().isEmpty());
    }

    @Test
    public void unconsumedKeysGetActivityAnswerAndResultsReachCurrentStateOnly() {
        // HomeScene does not consume KEYCODE_A, so the activity's own answer, false, is returned.
        assertFalse(task.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        // The scene does not consume back either; the activity's answer here is true, and the
        // scene stays in place.
        assertTrue(task.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(HomeScene.class, task.getState().getClass());

        Intent result = new Intent().putExtra("text", "result");
        task.startState(TipCut.class, null);
        // The result reaches only the current TipCut, so the paused HomeScene keeps its text after
        // the cut finishes.
        task.onActivityResult(1, Activity.RESULT_OK, result);
        task.getState().finish();
        assertEquals("HomeScene", shownText());

        // Once HomeScene is current, the same result replaces its text.
        task.onActivityResult(1, Activity.RESULT_OK, result);
        assertEquals("result", shownText());
    }
}
