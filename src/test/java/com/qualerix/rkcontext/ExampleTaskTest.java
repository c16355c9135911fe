/*
 * Launches ExampleTask under Robolectric with a "text" extra and checks what the base task builds
 * at startup. It expects HomeScene as the first state, showing the launch text, and the state
 * container stacked above the body view. It also expects AnimatorSet animators on the container's
 * layout transition, and that the factories can create the components the manifest registers.
 */
package com.qualerix.rkcontext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.content.Intent;
import android.view.ViewGroup;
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
        // The extra reaches HomeScene as its first data, so its view shows "Hello" rather than its
        // class name.
        Intent launch = new Intent().putExtra("text", "Hello");
        ExampleTask task = Robolectric.buildActivity(ExampleTask.class, launch).setup().get();

        assertEquals(HomeScene.class, task.getState().getClass());
        assertEquals(1, task.mUiViewContainer.getChildCount());
        assertEquals("Hello", ((TextView) task.mUiViewContainer.getChildAt(0)).getText().toString());
        // The container and the body view share one parent: the body at index 0, drawn beneath,
        // and the container at index 1, drawn above it.
        ViewGroup content = (ViewGroup) task.mUiViewContainer.getParent();
        assertSame(task.mUiViewContainer, content.getChildAt(1));
        assertEquals(1, ((ViewGroup) content.getChildAt(0)).getChildCount()); // the body view
        LayoutTransition transition = task.mUiViewContainer.getLayoutTransition();
        // ExampleTask returns null from both animator getters, yet both slots hold an AnimatorSet,
        // so the base task fills them in itself.
        assertTrue(transition.getAnimator(LayoutTransition.APPEARING) instanceof AnimatorSet);
        assertTrue(transition.getAnimator(LayoutTransition.DISAPPEARING) instanceof AnimatorSet);
        for (Class<?> c : new Class<?>[]{DetailScene.class, TipCut.class}) {
            assertNotNull(c.getName(), QualerixStateFactory.createState(task, c.getName()));
        }
        assertNotNull(BackStageFactory.createBackStage(task, VoiceBackStage.class.getName()));
        // Asking the factory for the current state's class hands back the live HomeScene instead
        // of a new instance.
        assertSame(task.getState(), QualerixStateFactory.createState(task, HomeScene.class.getName()));
    }
}
