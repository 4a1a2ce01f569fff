/*
 * Each case builds the main activity, offers a set of configs to its surface's EGL and draws one
 * frame. That frame runs the config chooser, and its pick is read back as sizes, across cases that
 * walk from an exact 888 match down to 565.
 */
package com.seltarel.trenchrun;

import static com.seltarel.trenchrun.Scene.surface;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.seltarel.trenchrun.host.HostEGL10;
import com.seltarel.trenchrun.host.HostGLES20;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The handler's config chooser picks the surface's config when the surface is made. */
@RunWith(RobolectricTestRunner.class)
public class ConfigChooserTest {
    @Before
    public void setUp() {
        HostGLES20.reset();
    }

    private static int[] chosenFrom(int[]... offered) {
        Robolectric.buildActivity(MyActivity.class).setup();
        surface().getEgl().offer(offered);
        surface().drawFrame();
        return HostEGL10.sizes(surface().getChosenConfig());
    }

    @Test
    public void theLadderPrefers888ExactlyThenLoosensThenFallsBackTo565() {
        final int[] rgb565 = {5, 6, 5, 0, 16, 0, 0};
        final int[] deep888 = {8, 8, 8, 0, 24, 8, 0};
        final int[] exact888 = {8, 8, 8, 0, 16, 0, 0};
        final int[] alpha888 = {8, 8, 8, 8, 24, 8, 4};
        assertArrayEquals(rgb565, chosenFrom(rgb565));
        assertArrayEquals(exact888, chosenFrom(rgb565, deep888, exact888));
        // Without the exact match, the deep config without alpha wins over alpha888, even though
        // alpha888 is offered first.
        assertArrayEquals(deep888, chosenFrom(rgb565, alpha888, deep888));
        assertArrayEquals(alpha888, chosenFrom(rgb565, alpha888));
    }

    @Test
    public void noConfigAtAllIsAnError() {
        try {
            chosenFrom();
            // fail() throws an AssertionError, which the catch below also takes, but its null
            // message then fails the message check.
            fail();
        } catch (Error error) {
            assertEquals("No valid EGL configs available", error.getMessage());
        }
    }
}
