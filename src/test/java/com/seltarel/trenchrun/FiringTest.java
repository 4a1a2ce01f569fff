/*
 * Tests of firing in the main activity: how many beams a tap fires under each pattern, how beams
 * travel and expire, the laser switch, the tap sound, enemy fire and the fallback for unknown
 * stored values. Beams are read from the last frame's draws and split by direction. Beams from
 * earlier taps keep flying, so counts after several taps add up across them. Settings stored with
 * set take effect in the running scene without restarting it.
 */
package com.seltarel.trenchrun;

import static com.seltarel.trenchrun.Scene.beams;
import static com.seltarel.trenchrun.Scene.field;
import static com.seltarel.trenchrun.Scene.frames;
import static com.seltarel.trenchrun.Scene.set;
import static com.seltarel.trenchrun.Scene.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.seltarel.trenchrun.host.HostGLES20;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FiringTest {
    private MyActivity mActivity;

    @Before
    public void setUp() {
        HostGLES20.reset();
        set(R.string.enemy_fire_enabled_key, false);
    }

    /**
     * Builds a new activity, whose surface becomes the one the Scene helpers use, and draws one
     * frame.
     */
    private void start() {
        mActivity = Robolectric.buildActivity(MyActivity.class).setup().get();
        frames(1);
    }

    private void tap() {
        final long now = SystemClock.uptimeMillis();
        mActivity.onTouchEvent(touch(now, now, MotionEvent.ACTION_DOWN, 540, 960));
        mActivity.onTouchEvent(touch(now, now + 40, MotionEvent.ACTION_UP, 540, 960));
    }

    /** Taps once and returns the beams that one frame later fly down the trench. */
    private List<float[]> tapAndFly() {
        tap();
        frames(1);
        return beams(true);
    }

    @Test
    public void aTapFiresBeamsByThePattern() {
        start();
        List<float[]> beams = tapAndFly();
        assertEquals(2, beams.size());
        // one on each side of the camera, below it
        assertTrue(beams.get(0)[0] * beams.get(1)[0] < 0f);
        assertTrue(beams.get(0)[1] < 1.25f && beams.get(1)[1] < 1.25f);

        set(R.string.laserbeam_pattern_key, "2x_alternating");
        // The two default beams are still flying, so each tap under the alternating pattern adds
        // one: 3, then 4.
        final List<float[]> two = tapAndFly();
        assertEquals(3, two.size());
        final List<float[]> three = tapAndFly();
        assertEquals(4, three.size());
        // the newest beam is drawn first, on the other side from the one before
        assertTrue(three.get(0)[0] * two.get(0)[0] < 0f);

        set(R.string.laserbeam_pattern_key, "4x_simultaneous");
        // Four earlier beams plus four from this tap.
        assertEquals(8, tapAndFly().size());
    }

    @Test
    public void beamsFlyAndDiePastZ128() {
        set(R.string.speed_key, "faster");
        // Started at the faster speed, which gives the 109 units a second that the frame count
        // below relies on.
        start();
        final float z = tapAndFly().get(0)[2];
        frames(1);
        assertTrue(beams(true).get(0)[2] > z);
        // 109 units a second at 1/30 s a frame reach 128 in about 36 frames
        frames(40);
        assertEquals(0, beams(true).size());
    }

    @Test
    public void lasersOffFireNothing() {
        set(R.string.laserbeam_enabled_key, false);
        start();
        assertEquals(0, tapAndFly().size());
    }

    @Test
    public void aChosenSoundPlaysOnATap() {
        set(R.string.laserbeam_sound_key, "pew");
        start();
        // Reaches the SoundPool inside the handler's sound player by its private fields, then the
        // list of played sounds kept by its Robolectric shadow. The list is read once, so the
        // later counts rely on the shadow adding to this same list.
        final SoundPool pool = (SoundPool) field(mActivity, "mRendererHandler", "mSoundPlayer", "mSoundPool", "mSoundPool");
        final List<?> played = (List<?>) field(Shadow.extract(pool), "playedSounds");
        assertEquals(0, played.size());
        tap();
        frames(1);
        assertEquals(1, played.size());

        set(R.string.laserbeam_sound_key, "none");
        // With the sound set to none, this tap adds nothing to the list.
        tap();
        frames(1);
        assertEquals(1, played.size());
    }

    @Test
    public void enemyFireComesUpTheTrenchByThePattern() {
        set(R.string.enemy_fire_enabled_key, true);
        start();
        frames(10);
        final int light = beams(false).size();
        assertTrue(light >= 1);

        set(R.string.enemy_fire_pattern_key, "2x_heavy");
        // A second activity is built so the heavy pattern is in effect from the start; its beams
        // come in pairs, hence the even count.
        HostGLES20.reset();
        start();
        frames(10);
        final List<float[]> heavy = beams(false);
        assertTrue(heavy.size() > light && heavy.size() % 2 == 0);
        // every volley starts at the far end, z 128
        assertTrue(heavy.get(heavy.size() - 1)[2] < 128f);

        set(R.string.enemy_fire_enabled_key, false);
        // With enemy fire off, no volleys start, and those already flying leave the trench within
        // 40 frames.
        frames(40);
        assertEquals(0, beams(false).size());
    }

    @Test
    public void aStoredValueThatNoEnumKnowsFallsBackToTheDefault() {
        set(R.string.laserbeam_pattern_key, "seven_at_once");
        set(R.string.laserbeam_color_key, "plaid");
        start();
        // This list is built from the frame drawn by start, before any tap, so it stays empty; the
        // unknown pattern then fires the default two beams.
        final List<HostGLES20.Draw> beams = Scene.draws("u_centerPosition");
        tap();
        frames(1);
        assertEquals(2, Scene.draws("u_centerPosition").size());
        // green's offset into the colour texture
        assertEquals(0f, Scene.draws("u_centerPosition").get(0).uniforms.get("u_widthLengthHalfAndTextureOffset")[2], 0f);
        assertEquals(0, beams.size());
    }
}
