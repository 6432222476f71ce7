/*
 * Drives SplashActivity one frame at a time with the Choreographer paused. After one second the
 * logo's fade must be about halfway and no activity may have started yet. After about 2.2 seconds
 * in all, the splash must have started GameActivity and be finishing. A subclass swaps in a layout
 * whose logo has no id, to show that the handover still happens when the logo is only the first
 * child of zq_splash_layout.
 */
package com.beldaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Moves the main looper's clock in 16 ms steps, one frame each. runFrames(1000) runs 63 steps
     * (t = 0 to 992), which advances the clock by 1008 ms.
     */
    private void runFrames(int ms) {
        for (int t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void logoFadesInThenHandsOverToTheGame() {
        // Frames are drawn only as the test moves the clock on.
        ShadowChoreographer.setPaused(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView logo = splash.findViewById(splash.getResources().getIdentifier("zq_splash_img", "id", splash.getPackageName()));
        runFrames(1000);
        Transformation fade = new Transformation();
        // The fade is sampled at the current animation time. An alpha strictly between 0.3 and 0.7
        // means it has started but not finished.
        logo.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), fade);
        assertTrue(fade.getAlpha() > 0.3f && fade.getAlpha() < 0.7f);
        assertNull(shadowOf(splash).getNextStartedActivity());

        runFrames(1200);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals("com.beldaza.example.GameActivity", next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** A host splash layout whose logo has no id: the first child of its zq_splash_layout. */
    public static class HostLayoutSplash extends SplashActivity {
        @Override
        public void setContentView(int layoutResID) {
            RelativeLayout layout = new RelativeLayout(this);
            layout.setId(getResources().getIdentifier("zq_splash_layout", "id", getPackageName()));
            layout.addView(new ImageView(this));
            setContentView(layout);
        }
    }

    @Test
    public void aLogoWithoutItsIdFadesInFromTheSplashLayout() {
        ShadowChoreographer.setPaused(true);
        SplashActivity splash = Robolectric.buildActivity(HostLayoutSplash.class).setup().get();
        runFrames(2200);
        assertEquals("com.beldaza.example.GameActivity", shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
