/*
 * Robolectric tests that drive MyActivity with touches, preference changes and shadow
 * accelerometer events, then inspect the flying and orbital cameras through the activity's private
 * fields. Each test writes its preferences with set before calling start, which runs the activity
 * up to resumed and then calls frames(1). The main looper is idled instead of sleeping, so a long
 * press costs no real time.
 */
package com.seltarel.trenchrun;

import static com.seltarel.trenchrun.Scene.draws;
import static com.seltarel.trenchrun.Scene.field;
import static com.seltarel.trenchrun.Scene.frames;
import static com.seltarel.trenchrun.Scene.set;
import static com.seltarel.trenchrun.Scene.surface;
import static com.seltarel.trenchrun.Scene.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.seltarel.trenchrun.host.HostGLES20;
import com.sytevel.graphics.OrbitalCamera;
import com.sytevel.input.AccelerometerListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    private ActivityController<MyActivity> mController;
    private MyActivity mActivity;

    @Before
    public void setUp() {
        // Runs before every test and before any activity is built, and turns enemy fire off for
        // all of the tests.
        HostGLES20.reset();
        set(R.string.enemy_fire_enabled_key, false);
    }

    private void start() {
        // setup() takes the activity through create, start, resume and visible, so onResume has
        // already run by the time start returns.
        mController = Robolectric.buildActivity(MyActivity.class).setup();
        mActivity = mController.get();
        frames(1);
    }

    /** @return the flying camera's raw position across (x) and up (y) the trench. */
    private float[] camera() {
        // position receives x then y from the flying camera, reached through the activity's
        // mRendererHandler, then its mRenderer, then mFlyingCamera.
        final float[] position = new float[2];
        ((Camera) field(mActivity, "mRendererHandler", "mRenderer", "mFlyingCamera")).getPositionRawXY(position);
        return position;
    }

    private OrbitalCamera orbital() {
        return (OrbitalCamera) field(mActivity, "mRendererHandler", "mRenderer", "mOrbitalCamera");
    }

    private void longPress() {
        final long now = SystemClock.uptimeMillis();
        mActivity.onTouchEvent(touch(now, now, MotionEvent.ACTION_DOWN, 300, 300));
        // Idling the paused main looper past the long-press timeout, with 50 ms to spare, lets the
        // long-press callback posted on ACTION_DOWN run before ACTION_UP arrives.
        shadowOf(Looper.getMainLooper()).idleFor(ViewConfiguration.getLongPressTimeout() + 50, TimeUnit.MILLISECONDS);
        // The up event keeps the original down time, so it ends the same gesture.
        mActivity.onTouchEvent(touch(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 300, 300));
        frames(1);
    }

    private static MotionEvent twoFingers(long downTime, int action, float left, float right) {
        final MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        final MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; ++i) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? left : right;
            // Both pointers share y = 900, so the distance between them is right minus left.
            coords[i].y = 900;
        }
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 2, properties, coords,
                0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    @Test
    public void aLongPressSwitchesToTheOrbitalViewWhereDragAndPinchSteerIt() {
        set(R.string.cockpit_key, "m");
        start();
        // With cockpit "m", one draw uses the u_TextureRgb sampler in the flying view, and none
        // does after the switch to orbital.
        assertEquals(1, draws("u_TextureRgb").size());
        longPress();
        assertEquals(0, draws("u_TextureRgb").size());

        final float heading = orbital().getHeading();
        final float pitch = orbital().getPitch();
        final long drag = SystemClock.uptimeMillis();
        // The drag runs from (200, 800) to (600, 600), which is 400 px right and 200 px up the
        // screen, in two 20 ms steps.
        mActivity.onTouchEvent(touch(drag, drag, MotionEvent.ACTION_DOWN, 200, 800));
        mActivity.onTouchEvent(touch(drag, drag + 20, MotionEvent.ACTION_MOVE, 400, 700));
        mActivity.onTouchEvent(touch(drag, drag + 40, MotionEvent.ACTION_MOVE, 600, 600));
        mActivity.onTouchEvent(touch(drag, drag + 60, MotionEvent.ACTION_UP, 600, 600));
        frames(1);
        // a drag to the right scrolls by a negative x distance, and up by a positive y one
        assertTrue(orbital().getHeading() < heading);
        assertTrue(orbital().getPitch() < pitch);

        final float zoom = orbital().getZoom();
        final long pinch = SystemClock.uptimeMillis();
        mActivity.onTouchEvent(touch(pinch, pinch, MotionEvent.ACTION_DOWN, 500, 900));
        // The second finger goes down as pointer index 1, which is encoded in the action's pointer
        // index bits.
        mActivity.onTouchEvent(twoFingers(pinch, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 500, 600));
        // The gap between the fingers grows from 100 px to 300 px and then to 500 px across the
        // two moves.
        mActivity.onTouchEvent(twoFingers(pinch, MotionEvent.ACTION_MOVE, 400, 700));
        mActivity.onTouchEvent(twoFingers(pinch, MotionEvent.ACTION_MOVE, 300, 800));
        frames(1);
        // spreading the fingers brings the camera closer
        assertTrue(orbital().getZoom() < zoom);

        // A second long press switches back to the flying view, which restores the single
        // u_TextureRgb draw.
        longPress();
        assertEquals(1, draws("u_TextureRgb").size());
    }

    @Test
    public void slalomMovesTheCameraAndStraightKeepsItCentred() {
        start();
        frames(10);
        // With no camera behavior set, x stays exactly 0 after ten frames, hence the zero
        // tolerance.
        assertEquals(0f, camera()[0], 0f);

        set(R.string.camera_behavior_key, "auto_pilot_slalom");
        // The behavior changes on a running scene, so one frame passes before x is sampled as the
        // baseline.
        frames(1);
        final float x = camera()[0];
        frames(10);
        assertTrue(camera()[0] < x);
    }

    @Test
    public void deviceTiltFliesTheCameraByTheReadingsUntilPaused() {
        final SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        final ShadowSensorManager shadowSensors = shadowOf(sensors);
        final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The shadow sensor is added before start, so getDefaultSensor finds it in onResume and
        // the listener registers.
        shadowSensors.addSensor(accelerometer);
        set(R.string.camera_behavior_key, "device_tilt");
        start();
        final AccelerometerListener listener =
                (AccelerometerListener) field(mActivity, "mRendererHandler", "mAccelerometerListener");
        assertTrue(shadowSensors.hasListener(listener));

        // tilted to the right (x < 0) and leaning back (y grows): right (-x) and up the trench
        final float y = camera()[1];
        // In portrait, (-6, 6, 6) gives horizontal -6 and vertical 6 in AccelerometerListener.
        shadowSensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{-6f, 6f, 6f}).build());
        frames(20);
        assertTrue(camera()[0] < -0.5f);
        assertTrue(camera()[1] > y);

        // in landscape the device's y axis runs across the screen
        surface().setSurfaceSize(1920, 1080);
        // A frame follows the size change before the next reading, since the landscape flag only
        // affects readings that arrive after onSurfaceChanged.
        frames(1);
        // In landscape, (6, -6, 6) gives horizontal 6 and vertical 6, so the camera moves to
        // positive x.
        shadowSensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{6f, -6f, 6f}).build());
        frames(25);
        assertTrue(camera()[0] > 0.5f);

        mController.pause();
        assertFalse(shadowSensors.hasListener(listener));
    }
}
