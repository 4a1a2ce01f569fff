/*
 * Robolectric tests that drive the live wallpaper engine, the dream service, the main activity and
 * the wallpaper chooser through their lifecycle and input calls. They then check frames drawn,
 * beams fired, render modes and started activities through the Scene helpers. startWallpaper
 * builds a fresh service and engine into mWallpaper and mEngine, and the tap, fling and camera
 * helpers act on whichever engine it built last. Each test stores enemy fire as off before
 * anything is built, so the scene holds only the beams the test fires.
 */
package com.seltarel.trenchrun;

import static com.seltarel.trenchrun.Scene.beams;
import static com.seltarel.trenchrun.Scene.field;
import static com.seltarel.trenchrun.Scene.frames;
import static com.seltarel.trenchrun.Scene.set;
import static com.seltarel.trenchrun.Scene.surface;
import static com.seltarel.trenchrun.Scene.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.seltarel.trenchrun.host.HostDreamService;
import com.seltarel.trenchrun.host.HostGLES20;
import com.seltarel.trenchrun.host.HostWallpaperEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {
    private MyWallpaperService mWallpaper;
    /**
     * Replaced by every startWallpaper call; touchTap, commandTap, fling and cameraX all send to
     * it or read from it.
     */
    private WallpaperService.Engine mEngine;

    @Before
    public void setUp() {
        HostGLES20.reset();
        set(R.string.enemy_fire_enabled_key, false);
    }

    /**
     * Preview is set on the engine's shadow before onCreate, so the engine has it from its first
     * call. The surface holder comes from the engine itself, and one frame is drawn once the
     * engine is visible, so tests begin with a running scene.
     */
    private void startWallpaper(boolean preview) {
        mWallpaper = Robolectric.buildService(MyWallpaperService.class).create().get();
        mEngine = mWallpaper.onCreateEngine();
        ((HostWallpaperEngine) Shadow.extract(mEngine)).setPreview(preview);
        mEngine.onCreate(mEngine.getSurfaceHolder());
        mEngine.onVisibilityChanged(true);
        frames(1);
    }

    /**
     * A down and an up at the same point 40 ms apart, both with the same down time, form one short
     * tap.
     */
    private void touchTap() {
        final long now = SystemClock.uptimeMillis();
        mEngine.onTouchEvent(touch(now, now, MotionEvent.ACTION_DOWN, 540, 960));
        mEngine.onTouchEvent(touch(now, now + 40, MotionEvent.ACTION_UP, 540, 960));
    }

    /**
     * Sends the tap as a wallpaper command rather than raw touches, at the same point touchTap
     * uses.
     */
    private void commandTap() {
        mEngine.onCommand(WallpaperManager.COMMAND_TAP, 540, 960, 0, null, false);
    }

    /**
     * A down, one move halfway and an up within 20 ms along a fixed row make a fast horizontal
     * swipe. The frame afterwards lets the camera take up the new offset before cameraX reads it.
     */
    private void fling(float fromX, float toX) {
        final long now = SystemClock.uptimeMillis();
        mEngine.onTouchEvent(touch(now, now, MotionEvent.ACTION_DOWN, fromX, 960));
        mEngine.onTouchEvent(touch(now, now + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 960));
        mEngine.onTouchEvent(touch(now, now + 20, MotionEvent.ACTION_UP, toX, 960));
        frames(1);
    }

    /**
     * Follows the private path engine, mRendererHandler, mRenderer, mFlyingCamera with
     * Scene.field, and lets the camera write its raw x into a one-element array.
     */
    private float cameraX() {
        final float[] position = new float[1];
        ((Camera) field(mEngine, "mRendererHandler", "mRenderer", "mFlyingCamera")).getPositionRawX(position);
        return position[0];
    }

    @Test
    public void theWallpaperRendersWhileVisibleAndFiresOnTouchAndCommandTaps() {
        startWallpaper(false);
        assertFalse(surface().isPaused());
        touchTap();
        frames(1);
        // The default pattern fires two beams per tap, and beams from earlier taps are still
        // flying a frame later, so the count grows to 2 and then 4.
        assertEquals(2, beams(true).size());
        commandTap();
        frames(1);
        assertEquals(4, beams(true).size());
        // once taps come as commands, raw touches are ignored
        touchTap();
        frames(1);
        assertEquals(4, beams(true).size());

        // Hiding the wallpaper pauses the surface, and frames reports no frame drawn while it
        // stays paused.
        mEngine.onVisibilityChanged(false);
        assertTrue(surface().isPaused());
        assertEquals(0, frames(1));
        mEngine.onDestroy();
    }

    @Test
    public void flingsMoveTheCameraToTheSideTheOffsetNames() {
        startWallpaper(false);
        assertEquals(0f, cameraX(), 0f);
        // the offset starts at 0.0; flinging left moves it to 0.5, the middle, then 1.0, the right
        fling(900, 100);
        // Before any fling the camera sits at x 0, and offset 0.5 keeps it there; at offset 1.0 it
        // sits a quarter of the trench width toward negative x.
        assertEquals(0f, cameraX(), 1e-6f);
        fling(900, 100);
        assertEquals(-MyRenderer.TRENCH_WIDTH_QUARTER, cameraX(), 1e-6f);
        // Two flings right step the offset back through 0.5 to 0.0, which puts the camera a
        // quarter width toward positive x.
        fling(100, 900);
        fling(100, 900);
        assertEquals(MyRenderer.TRENCH_WIDTH_QUARTER, cameraX(), 1e-6f);
    }

    @Test
    public void theThirdFastTapOpensTheSettingsOnlyWithEasySettingsOnAndNotInPreview() {
        set(R.string.easy_preferences_key, true);
        startWallpaper(false);
        commandTap();
        commandTap();
        commandTap();
        final Intent intent = shadowOf(mWallpaper).getNextStartedActivity();
        assertEquals(MyPreferencesActivity.class.getName(), intent.getComponent().getClassName());

        // Each block builds a new wallpaper and engine, so the three taps count from none, and the
        // engine starts with the preview flag and the setting stored just before it.
        startWallpaper(true);
        commandTap();
        commandTap();
        commandTap();
        assertNull(shadowOf(mWallpaper).getNextStartedActivity());

        set(R.string.easy_preferences_key, false);
        startWallpaper(false);
        commandTap();
        commandTap();
        commandTap();
        assertNull(shadowOf(mWallpaper).getNextStartedActivity());
    }

    @Test
    public void aLongBackPressInTheActivityOpensTheSettings() {
        final MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        // A long press of Back on the activity starts the preferences activity, matched here by
        // component.
        activity.onKeyLongPress(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(new ComponentName(activity, MyPreferencesActivity.class),
                shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void theDreamRendersWhileDreamingAndFiresOnATouch() {
        final MyDreamService dream = Robolectric.buildService(MyDreamService.class).create().get();
        dream.onAttachedToWindow();
        // While attached to a window but not yet dreaming, the dream draws nothing.
        assertEquals(0, frames(1));
        dream.onDreamingStarted();
        assertEquals(1, frames(1));
        // The content view comes from the dream's shadow, and touches go through
        // dispatchTouchEvent as they would from the window.
        final android.view.View view = ((HostDreamService) Shadow.extract(dream)).getContentView();
        final long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(touch(now, now, MotionEvent.ACTION_DOWN, 540, 960));
        view.dispatchTouchEvent(touch(now, now + 40, MotionEvent.ACTION_UP, 540, 960));
        frames(1);
        assertEquals(2, beams(true).size());
        // Once dreaming stops, frames draws none again.
        dream.onDreamingStopped();
        assertEquals(0, frames(1));
        dream.onDetachedFromWindow();
    }

    @Test
    public void performanceModesPickTheRenderMode() throws Exception {
        final ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class).setup();
        final GLSurfaceView view = (GLSurfaceView) field(controller.get(), "mGLSurfaceView");
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, view.getRenderMode());

        // a change takes effect at the next pause and resume
        set(R.string.performance_key, "battery_saver");
        // The stored battery_saver mode switches the view to render only when dirty.
        controller.pause().resume();
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, view.getRenderMode());
        // In this mode frames come from render requests. At least three within 200 ms show that
        // requests keep coming on their own, and frames still draws one when asked.
        Thread.sleep(200);
        assertTrue(surface().getRenderRequests() >= 3);
        assertEquals(1, frames(1));

        controller.pause();
        // The 50 ms wait lets any request already under way land before counting. The count then
        // holding steady over the next 200 ms shows that pausing stops the requests.
        Thread.sleep(50);
        final int requests = surface().getRenderRequests();
        Thread.sleep(200);
        assertEquals(requests, surface().getRenderRequests());
        controller.stop().destroy();
    }

    @Test
    public void theChooserSendsTheUserToTheWallpaperPickerOrFallsBack() {
        final MyWallpaperChooserActivity chooser =
                Robolectric.buildActivity(MyWallpaperChooserActivity.class).create().get();
        // Creating the chooser starts a for-result request to change the live wallpaper, naming
        // this app's wallpaper service as the component; a cancelled result makes the chooser
        // finish.
        final Intent intent = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        assertEquals(new ComponentName(chooser, MyWallpaperService.class),
                intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        shadowOf(chooser).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertTrue(chooser.isFinishing());

        // nothing handles the direct preview, but the generic chooser is there
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        final ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "android";
        picker.activityInfo.name = "Picker";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), picker);
        final MyWallpaperChooserActivity fallback =
                Robolectric.buildActivity(MyWallpaperChooserActivity.class).create().get();
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER,
                shadowOf(fallback).getNextStartedActivityForResult().intent.getAction());
        assertEquals(fallback.getString(R.string.chooser_toast_message, fallback.getString(R.string.app_name)),
                ShadowToast.getTextOfLatestToast());

        // With the generic chooser removed, neither intent resolves, and the activity shows the
        // failure toast instead.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .removeResolveInfosForIntent(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), "android");
        Robolectric.buildActivity(MyWallpaperChooserActivity.class).create();
        assertEquals(fallback.getString(R.string.chooser_toast_failure_message), ShadowToast.getTextOfLatestToast());
    }
}
