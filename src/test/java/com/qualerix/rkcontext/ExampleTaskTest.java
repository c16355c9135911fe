package com.qualerix.rkcontext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.widget.TextView;

import com.qualerix.rkcontext.example.DetailScene;
import com.qualerix.rkcontext.example.ExampleTask;
import com.qualerix.rkcontext.example.HomeScene;
import com.qualerix.rkcontext.example.TipCut;
import com.qualerix.rkcontext.example.VoiceBackStage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExampleTaskTest {

    @Test
    public void startsFirstSceneWithComponentsFromManifestAsset() {
        ExampleTask task = Robolectric.buildActivity(ExampleTask.class).setup().get();

        assertEquals(HomeScene.class, task.getState().getClass());
        assertEquals(1, task.mUiViewContainer.getChildCount());
        assertEquals("HomeScene", ((TextView) task.mUiViewContainer.getChildAt(0)).getText().toString());
        for (Class<?> c : new Class<?>[]{DetailScene.class, TipCut.class}) {
            assertNotNull(c.getName(), QualerixStateFactory.createState(task, c.getName()));
        }
        assertNotNull(BackStageFactory.createBackStage(task, VoiceBackStage.class.getName()));
        assertSame(task.getState(), QualerixStateFactory.createState(task, HomeScene.class.getName()));
    }
}
